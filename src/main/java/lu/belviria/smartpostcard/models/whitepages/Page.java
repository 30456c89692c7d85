/*
 * Binds one page entry of a paged result list from XML with the Simple XML framework. The root is
 * non-strict, so unknown child elements are ignored.
 */
package lu.belviria.smartpostcard.models.whitepages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "page", strict = false)
public class Page {

	@Element
	private boolean currentPage;

	@Element
	private boolean lastPage;

	@Element
	private int pageNumber;

	/**
	 * Only url may be absent, and then getUrl returns null; the three other elements are required,
	 * so leaving any of them out makes parsing fail.
	 */
	@Element(required = false)
	private String url;

	public int getPageNumber() {
		return pageNumber;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCurrentPage() {
		return currentPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setCurrentPage(boolean currentPage) {
		this.currentPage = currentPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
