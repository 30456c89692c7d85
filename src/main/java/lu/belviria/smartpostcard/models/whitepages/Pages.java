package lu.belviria.smartpostcard.models.whitepages;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The page elements sit directly under pages, in page order from 1, so page n is at index n - 1.
 */
@Root(name = "pages", strict = false)
public class Pages {

	@ElementList(inline = true, entry = "page", required = false)
	private List<Page> pages;

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

}
