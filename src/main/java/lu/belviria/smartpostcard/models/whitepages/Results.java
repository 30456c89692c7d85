/*
 * Top-level XML binding of a result response: optional listings plus required pagination, with
 * unknown elements ignored.
 */
package lu.belviria.smartpostcard.models.whitepages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "results", strict = false)
public class Results {

	/**
	 * Optional, so a response with no listings still parses and getListings returns null.
	 */
	@Element(required = false)
	private Listings listings;

	@Element
	private Pagination pagination;

	public Listings getListings() {
		return listings;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setListings(Listings listing) {
		this.listings = listing;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

}
