package lu.belviria.smartpostcard.models.whitepages;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One white pages entry. It travels back to the recipient form as a Parcelable result, where the
 * street address is split into street, number and box.
 */
@Root(name = "listing", strict = false)
public class Listing implements Parcelable {

	@Element(required = false)
	private String firstName;

	@Element(required = false)
	private String lastName;

	/**
	 * Street, number and an optional box in one line, for example "Rue Neuve 12 bte 3".
	 */
	@Element(required = false)
	private String streetAddress = "";

	@Element(required = false)
	private String postalCode;

	@Element(required = false)
	private String city;

	public Listing() {

	}

	public String getCity() {
		return city;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor.
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(streetAddress);
		dest.writeString(postalCode);
		dest.writeString(city);
	}

	public Listing(Parcel source) {
		firstName = source.readString();
		lastName = source.readString();
		streetAddress = source.readString();
		postalCode = source.readString();
		city = source.readString();
	}

	public static final Parcelable.Creator<Listing> CREATOR = new Parcelable.Creator<Listing>() {
		public Listing createFromParcel(Parcel source) {
			return new Listing(source);
		}

		public Listing[] newArray(int size) {
			return new Listing[size];
		}
	};

}
