/*
 * Holds the parts of a postal address and splits free-text fields into those parts with regular
 * expressions. Constructors fill the fields from strings, an Android Address or a contacts cursor
 * row. resolv then picks a parser based on which fields are still empty. toString builds the query
 * that PostalResolverTask sends to the geocoder. Every parser swallows its exceptions and leaves
 * the fields unchanged when nothing matches.
 */
package lu.belviria.smartpostcard.utils;

import android.database.Cursor;
import android.location.Address;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostalAddress {

	private String mNumber;
	private String mStreet;
	private String mBox;
	private String mZipcode;
	private String mCity;

	private String mCountry;
	private String mState;

	public PostalAddress() {}

	private void clear() {
		mStreet = null;
		mNumber = null;
		mBox = null;
		mZipcode = null;
		mCity = null;
		mCountry = null;
		mState = null;
	}

	/**
	 * Zipcode, number and box are ignored here, so an address holding only a zipcode counts as
	 * empty.
	 */
	private boolean isAddressEmpty() {
		return (TextUtils.isEmpty(mStreet) && TextUtils.isEmpty(mCity) && TextUtils.isEmpty(mCountry));
	}

	private void regexAddress(String str_adr) {
		try {
			// Groups: 1 is the street (lazy, so it ends as early as the rest allows), 2 the house
			// number, 3 an optional box of 1-5 characters after an optional bte/box/bus marker, 4
			// the zipcode digits and 5 the city. "Main Street 12 1000 Springfield" gives street
			// "Main Street", number "12", no box, zipcode "1000" and city "Springfield".
			Pattern regex = Pattern
					.compile("^(.+?)[\\s,]*(\\d+)\\s*(?:(?:(?:[bB]te)|(?:[bB]ox)|(?:[bB]us))?\\.?\\s*(.{1,5}?))?(?:\\s+(\\d+)\\s+(\\w.*?))?$");
			// A null string throws here; the catch swallows it and the fields keep their previous
			// values.
			Matcher regexMatcher = regex.matcher(str_adr);
			if (regexMatcher.find()) {
				if (regexMatcher.group(5) != null) {
					mStreet = regexMatcher.group(1);
					mNumber = regexMatcher.group(2);
					mBox = regexMatcher.group(3);
					mZipcode = regexMatcher.group(4);
					mCity = regexMatcher.group(5);
				} else {
					// Without zipcode and city, group 3 is the box.
					mStreet = regexMatcher.group(1);
					mNumber = regexMatcher.group(2);
					mBox = regexMatcher.group(3) == null ? "" : regexMatcher.group(3);
				}
			}
		} catch (Exception e) {

		}
	}

	private void regexBox(String str_adr) {
		try {
			// Parses a combined number-and-box field: "12 bte 3" gives number "12" and box "3",
			// "12A" gives "12" and "A", and a bare "12" leaves the box null.
			Pattern regex = Pattern.compile("^(\\d+)(?:\\s*(?:(?:[bB]te)|(?:[bB]ox)|(?:[bB]us)|b)?\\.?\\s*(.+?))?$");
			Matcher regexMatcher = regex.matcher(str_adr);
			if (regexMatcher.find()) {
				mNumber = regexMatcher.group(1);
				mBox = regexMatcher.group(2);
			}
		} catch (Exception e) {

		}
	}

	private void regexStreet(String street) {
		try {
			// Works like regexAddress without zipcode and city: "Main Street 12 box 3" gives "Main
			// Street", "12" and "3". With no box text, group 3 is an empty string rather than
			// null.
			Pattern regex = Pattern.compile("^(.+?)[\\s,]*(\\d+)\\s*(?:(?:[bB]te)|(?:[bB]ox)|(?:[bB]us)|b)?\\.?\\s*(.*)$");
			Matcher regexMatcher = regex.matcher(street);
			if (regexMatcher.find()) {
				mStreet = regexMatcher.group(1);
				mNumber = regexMatcher.group(2);
				mBox = regexMatcher.group(3);
			}
		} catch (Exception e) {

		}
	}

	public String getBox() {
		return mBox;
	}

	public String getCity() {
		return mCity;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getNumber() {
		return mNumber;
	}

	public String getState() {
		return mState;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getZipcode() {
		return mZipcode;
	}

	public boolean isOnlyStreetAddress() {
		return (!TextUtils.isEmpty(mStreet) && TextUtils.isEmpty(mCity) && TextUtils.isEmpty(mCountry));
	}

	/**
	 * If only the street is filled, it is parsed as a full address. If the number is missing, a
	 * non-empty box is parsed as number-and-box text; otherwise the street is split into street,
	 * number and box. If a number is already set, nothing is parsed.
	 */
	public void resolv() {
		// if the street, city and country are null do nothing
		if (isAddressEmpty()) {
			// do nothing
		} else if (isOnlyStreetAddress()) {
			// all street address in only a field to parse
			regexAddress(mStreet);
		} else if (mNumber == null) {
			if (mBox != null && !TextUtils.isEmpty(mBox)) {
				// number is null and box is not null to parse
				regexBox(mBox);
			} else {
				// complete address but in the street part
				regexStreet(mStreet);
			}

		}
	}

	public void setBox(String mBox) {
		this.mBox = mBox;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}

	public void setNumber(String mNumber) {
		this.mNumber = mNumber;
	}

	public void setState(String mState) {
		this.mState = mState;
	}

	public void setStreet(String mStreet) {
		this.mStreet = mStreet;
	}

	public void setZipcode(String mZipcode) {
		this.mZipcode = mZipcode;
	}

	@Override
	public String toString() {
		return (mStreet == null ? "" : mStreet) + " " + (mNumber == null ? "" : mNumber + " ") + (mBox == null ? "" : mBox)
				+ " " + (mZipcode == null ? "" : mZipcode) + " " + (mCity == null ? "" : mCity)
				+ " " + (mCountry == null ? "" : mCountry) + " " + (mState == null ? "" : mState);
	}

	public PostalAddress(String adress) {
		regexAddress(adress);
	}

	public PostalAddress(String street, String zipcode, String city) {
		regexStreet(street);
		mZipcode = zipcode;
		mCity = city;
	}

	public PostalAddress(String street, String numberAndBox, String zipcode, String city) {
		regexBox(numberAndBox);
		mStreet = street;
		mZipcode = zipcode;
		mCity = city;
	}

	public PostalAddress(String street, String number, String box, String zipcode, String city) {
		mStreet = street;
		mNumber = number;
		mBox = box;
		mZipcode = zipcode;
		mCity = city;
	}

	public PostalAddress(Address adress) {
		mStreet = adress.getThoroughfare();
		mNumber = adress.getSubThoroughfare();
		mZipcode = adress.getPostalCode();
		mCity = adress.getLocality();
		mCountry = adress.getCountryName();
		mState = adress.getAdminArea();
	}

	public PostalAddress(Cursor cursor) {
		clear();
		setBox(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
		setStreet(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
		setCity(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
		setZipcode(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
		setCountry(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
		setState(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));

		// The street is split only when a city or country is also present, and a match overwrites
		// the PO box read above; a lone street is left whole for resolv to parse.
		if (!isOnlyStreetAddress() && !isAddressEmpty()) {
			regexStreet(mStreet);
		}
	}
}
