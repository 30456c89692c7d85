package be.melnenix.djmlibraries.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
Represents a postal address as:
street
number
box
zipcode
city
*/
public class PostalAddressHelper {

    /**
     * -1 marks an unknown number, and toString omits it. mZipcode starts at 0, and only -1 is
     * omitted there.
     */
    private int mNumber = -1;
    private int mZipcode;
    private String mCity;
    private String mStreet;
    private String mBox;

    public PostalAddressHelper() {
    }

    /**
     * Constructor takes a full address string and tries to split it into
     * street, number, box, zipcode and city.
     *
     * @param streetAndNumber address string
     */
    public PostalAddressHelper(String streetAndNumber) {
        // The fields stay at their defaults when the pattern finds no house number.
        regexAddress(streetAndNumber);
    }

    public PostalAddressHelper(String street, int zipCode, String city) {
        // Splits street into street, number and box, so "Main street 12 b 3" gives "Main street",
        // 12 and "3". With no number, these three fields keep their defaults.
        regexStreet(street);
        mZipcode = zipCode;
        mCity = city;
    }

    public PostalAddressHelper(String street, String box, int zipCode, String city) {
        // The box string is expected to start with the house number, so "12 b 3" gives number 12
        // and box "3".
        regexBox(box);
        mStreet = street;
        mZipcode = zipCode;
        mCity = city;
    }

    public PostalAddressHelper(String street, int number, String box, int zipCode, String city) {
        mStreet = street;
        mNumber = number;
        mBox = box;
        mZipcode = zipCode;
        mCity = city;
    }

    private void regexAddress(String streetAndNumber) {
        // The pattern is compiled on every call. streetAndNumber must not be null, because
        // matcher(null) throws.
        Matcher matcher = Pattern.compile("^(.+?)[\\s,]*(\\d+)\\s*(?:(?:(?:[bB]te)|(?:[bB]ox)|(?:[bB]us))?\\.?\\s*(.{1,5}?))?(?:\\s+(\\d+)\\s+(\\w.*?))?$").matcher(streetAndNumber);
		/*
		^ 			= start of line
		(.+?)		= street (non greedy)
		[\s,]*		= spaces or commas (many)
		(\d+) 		= number
		\s*			= space (many)
		(?:
			(?:
				(?:[bB]te)			= Bte
				| (?:[bB]ox)		= Box
				| (?:[bB]us)		= Bus
			)?
			\.?			= point (dot) 0 or 1
			\s*			= space (many)
			(.{1,5}?) 	= box (1 to 5 chars)
		)?			= optional
		(?:
			\s+			= space (at least one)
			(\d+)		= Zipcode
			\s+			= space (at least one)
			(\w.*?)		= City (non greedy)
		)?			= optional
		$			= end of line
		 */
        if (matcher.find()) {
            if (matcher.group(5) == null) {
                mStreet = matcher.group(1);
                try {
                    mNumber = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    mNumber = -1;
                }
                try {
                    mZipcode = Integer.parseInt(matcher.group(4));
                } catch (NumberFormatException e) {
                    mZipcode = -1;
                }
                mCity = matcher.group(5);
                mBox = matcher.group(3) == null ? "" : matcher.group(3);
            } else {
                // With a city present, number, box, zipcode and city come from groups 2 to 5. Any
                // part that is not numeric is stored as -1.
                mStreet = matcher.group(1);
                try {
                    mNumber = Integer.parseInt(matcher.group(2));
                } catch (NumberFormatException e) {
                    mNumber = -1;
                }
                mBox = matcher.group(3);
                try {
                    mZipcode = Integer.parseInt(matcher.group(4));
                } catch (NumberFormatException e) {
                    mZipcode = -1;
                }
                mCity = matcher.group(5);
            }
        }
    }

    private void regexBox(String box) {
        Matcher matcher = Pattern.compile("^(\\d+)\\s*(?:(?:b|Bte)|(?:b|Box)|(?:b|Bus))?\\.?\\s*(.+?)$").matcher(box);
		/*
		 ^				=  start of new line
		 (\d+)			=  number
		 \s*			=  whitespace (0..n)
		 (?:			=  start groep
		 	(?:			=  Start groep
		 		(?:b|Bte)	= Bte
		 	)			
		 	|(?:		= or
		 		(?:b|Box)	= Box
		 	)
		 	|(?:		 
		 		(?:b|Bus)	= Bus
		 	)
		 )?				=  end of groep, optional
		 \.?			=  punt
		 \s*			=  whitespace (0..n)	
		 (.+?)			=  box
		 $				=  end of line	
		 */
        if (matcher.find()) {
            try {
                mNumber = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                mNumber = -1;
            }
            mBox = matcher.group(2);
        }
    }

    private void regexStreet(String street) {
        // The street must contain a digit run for a match. A run too large for int makes parseInt
        // below throw NumberFormatException, which is not caught here.
        Matcher matcher = Pattern.compile("^(.+?)[\\s,]*(\\d+)\\s*(?:(?:b|Bte)|(?:b|Box)|(?:b|Bus))?\\.?\\s*(.*)$").matcher(street);
		/*
		 ^ 			=  begin of a new line
		 (.+?)		=  street
		 [\s,]*		=  whitespace or commas (many or none)
		 (\d+)		=  number
		 \s*		=  whitsespace (many or none)  		
		 (?:
		 	(?:
		 		(?:b|Bte)
		 	)			
		 	| (?:		
		 			(?:b|Box)
		 		)
		 	| (?:
		 			(?:b|Bus)
		 		)
		 )?			=  this is an optional groep
		 \.?		=  point
		 \s*		=  many or none whitespaces
		 (.*)		=  rest - box
		 $			=  end of line
		 */
        if (matcher.find()) {
            mStreet = matcher.group(1);
            mNumber = Integer.parseInt(matcher.group(2));
            mBox = matcher.group(3);
        }
    }

    public String getBox() {
        return mBox;
    }

    public String getCity() {
        return mCity;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getStreet() {
        return mStreet;
    }

    public int getZipcode() {
        return mZipcode;
    }

    /**
     * Without a city, mStreet is reparsed as a full address, so it must not be null. Otherwise the
     * number is derived only when it is still -1, from the box if one is set and from the street
     * if not.
     */
    public void resolv() {
        if (mCity == null || TextUtils.isEmpty(mCity)) {
            regexAddress(mStreet);
        } else if (mNumber == -1) {
            if (mBox == null || TextUtils.isEmpty(mBox)) {
                regexStreet(mStreet);
            } else {
                regexBox(mBox);
            }
        }
    }

    public void setBox(String box) {
        mBox = box;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setZipcode(int zipcode) {
        mZipcode = zipcode;
    }

    @Override
    public String toString() {
        // Street "Main", number 12, box "3", zipcode 1000 and city "X" print as "Main 12 3 1000
        // X". A -1 number or zipcode is left out.
        return mStreet + " " +
                (mNumber == -1 ? "" : mNumber + " ") +
                "" + mBox +
                " " + (mZipcode == -1 ? "" : mZipcode + " ") +
                mCity;
    }
}
