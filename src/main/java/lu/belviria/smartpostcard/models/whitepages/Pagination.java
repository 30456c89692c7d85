/*
 * Binds the paging block of a result list from XML: the current page, the page size, totals for
 * pages and results, and a nested pages element. The root is non-strict, so extra elements are
 * skipped.
 */
package lu.belviria.smartpostcard.models.whitepages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "pagination", strict = false)
public class Pagination {

	@Element
	private int currentPage;

	@Element
	private int pageSize;

	/**
	 * Like every element in this class, pages has no required = false, so a response without it
	 * fails to deserialize instead of leaving the field null.
	 */
	@Element
	private Pages pages;

	@Element
	private int totalNumberOfPages;

	@Element
	private int totalNumberOfResults;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Pages getPages() {
		return pages;
	}

	public int getTotalNumberOfPages() {
		return totalNumberOfPages;
	}

	public int getTotalNumberOfResults() {
		return totalNumberOfResults;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPages(Pages pages) {
		this.pages = pages;
	}

	public void setTotalNumberOfPages(int totalNumberOfPages) {
		this.totalNumberOfPages = totalNumberOfPages;
	}

	public void setTotalNumberOfResults(int totalNumberOfResults) {
		this.totalNumberOfResults = totalNumberOfResults;
	}

}
