package lu.belviria.smartpostcard.models.whitepages;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The listing elements sit directly under listings. An empty listings element leaves the list null.
 */
@Root(name = "listings", strict = false)
public class Listings {

	@ElementList(inline = true, entry = "listing", required = false)
	private ArrayList<Listing> listing;

	public ArrayList<Listing> getListing() {
		return listing;
	}

	public void setListing(ArrayList<Listing> listing) {
		this.listing = listing;
	}

}
