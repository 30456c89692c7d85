/*
 * Holds one postal recipient and moves it between a database cursor, ContentValues, a Parcel and a
 * copy of another recipient. The ContentValues hold every field except _id. equals treats two
 * recipients as the same when their ids match and their text fields match ignoring case. hashCode
 * uses only the id, which keeps it consistent with equals. The Parcel write and read list the
 * fields in the same order: an int, ten strings, then a long.
 */
package lu.belviria.smartpostcard.models.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

/**
 * The type Recipient.
 */
public class Recipient implements Parcelable {


    /**
     * The Id.
     */
    public int _id;
    /**
     * The First name.
     */
    public String first_name;
    /**
     * The Last name.
     */
    public String last_name;
    /**
     * The Street.
     */
    public String street;
    /**
     * The Number.
     */
    public String number;
    /**
     * The Society.
     */
    public String society;
    /**
     * The Box.
     */
    public String box;
    /**
     * The Zip.
     */
    public String zip;
    /**
     * The City.
     */
    public String city;
    /**
     * The Country.
     */
    public String country;
    /**
     * The State.
     */
    public String state;
    /**
     * The Last used date.
     */
    public long last_used_date;

    /**
     * Instantiates a new Recipient.
     */
    public Recipient() {

    }

    /**
     * Instantiates a new Recipient.
     *
     * @param recipient the recipient
     */
    public Recipient(Recipient recipient){
        // Copies every field, including _id and last_used_date, so the copy is equal to the
        // source. The strings are shared, but a String cannot change, so assigning a new value to
        // a field of one recipient leaves the other unchanged.
        this._id = recipient._id;
        this.first_name = recipient.first_name;
        this.last_name = recipient.last_name;
        this.street = recipient.street;
        this.number = recipient.number;
        this.society = recipient.society;
        this.box = recipient.box;
        this.zip = recipient.zip;
        this.city = recipient.city;
        this.country = recipient.country;
        this.state = recipient.state;
        this.last_used_date = recipient.last_used_date;
    }

    /**
     * Recipient to content values content values.
     *
     * @param recipient the recipient
     * @return the content values
     */
    public static ContentValues recipientToContentValues(Recipient recipient){
        // _id is left out, so these values never set the row id. last_used_date is stored as a
        // long.
        ContentValues cv = new ContentValues();
        cv.put("first_name",recipient.first_name);
        cv.put("last_name",recipient.last_name);
        cv.put("street",recipient.street);
        cv.put("number",recipient.number);
        cv.put("society",recipient.society);
        cv.put("box",recipient.box);
        cv.put("zip",recipient.zip);
        cv.put("city",recipient.city);
        cv.put("country",recipient.country);
        cv.put("state",recipient.state);
        cv.put("last_used_date",recipient.last_used_date);
        return cv;
    }

    /**
     * Recipient to content values content values [ ].
     *
     * @param recipients the recipients
     * @return the content values [ ]
     */
    public static ContentValues[] recipientToContentValues(Collection<Recipient> recipients){
        // The array is sized from the collection and filled in iteration order; an empty
        // collection gives an empty array.
        ContentValues[] contentValuesArray = new ContentValues[recipients.size()];
        int i = 0;
        for (Recipient r : recipients) {
            contentValuesArray[i++] = Recipient.recipientToContentValues(r);
        }
        return contentValuesArray;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. A subclass instance can
        // still compare equal.
        if(!(obj instanceof Recipient))
            return false;

        Recipient other = (Recipient) obj;

        // The id is checked first; two recipients with the same address but different ids are not
        // equal.
        if(other._id != this._id)
            return false;
        // Text fields compare ignoring case, so "Main St" equals "MAIN ST"; a null field equals
        // only null. last_used_date is not compared, so recipients that differ only in when they
        // were last used are equal.
        if(!equalsIgnoreCase(other.first_name, this.first_name))
            return false;
        if(!equalsIgnoreCase(other.last_name, this.last_name))
            return false;
        if(!equalsIgnoreCase(other.street, this.street))
            return false;
        if(!equalsIgnoreCase(other.number, this.number))
            return false;
        if(!equalsIgnoreCase(other.society, this.society))
            return false;
        if(!equalsIgnoreCase(other.box, this.box))
            return false;
        if(!equalsIgnoreCase(other.zip, this.zip))
            return false;
        if(!equalsIgnoreCase(other.city, this.city))
            return false;
        if(!equalsIgnoreCase(other.country, this.country))
            return false;
        if(!equalsIgnoreCase(other.state, this.state))
            return false;
        // Reached only when the id and all ten text fields match.
        return true;
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        // If a is null, the result is true only when b is also null. If a is not null and b is
        // null, String.equalsIgnoreCase returns false. So ("x", null) and (null, "x") both give
        // false.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Recipients with the same id but different addresses get the same hash yet stay unequal,
     * which hash sets and maps allow.
     */
    @Override
    public int hashCode() {
        // Equal recipients share their _id.
        return _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match Recipient(Parcel): _id, the ten strings from first_name to
        // state, then last_used_date.
        dest.writeInt(this._id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.street);
        dest.writeString(this.number);
        dest.writeString(this.society);
        dest.writeString(this.box);
        dest.writeString(this.zip);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.state);
        dest.writeLong(this.last_used_date);
    }


    /**
     * Instantiates a new Recipient.
     *
     * @param in the in
     */
    public Recipient(Parcel in) {
        // Reads by position in the order writeToParcel used; adding a field means adding it at the
        // same place on both sides.
        this._id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.street = in.readString();
        this.number = in.readString();
        this.society = in.readString();
        this.box = in.readString();
        this.zip = in.readString();
        this.city = in.readString();
        this.country = in.readString();
        this.state = in.readString();
        this.last_used_date = in.readLong();
    }

    /**
     * The constant CREATOR.
     */
    public static final Creator<Recipient> CREATOR = new Creator<Recipient>() {
        // Parcel calls this to rebuild a Recipient and calls newArray when it unpacks a typed
        // array.
        @Override
        public Recipient createFromParcel(Parcel source) {
            return new Recipient(source);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };


    /**
     * Instantiates a new Recipient.
     *
     * @param cursor the cursor
     */
    public Recipient(Cursor cursor){
        // Columns are looked up by name, so the cursor must contain all twelve of them, including
        // _id and last_used_date.
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.first_name = cursor.getString(cursor.getColumnIndex("first_name"));
        this.last_name = cursor.getString(cursor.getColumnIndex("last_name"));
        this.street = cursor.getString(cursor.getColumnIndex("street"));
        this.number = cursor.getString(cursor.getColumnIndex("number"));
        this.society = cursor.getString(cursor.getColumnIndex("society"));
        this.box = cursor.getString(cursor.getColumnIndex("box"));
        this.zip = cursor.getString(cursor.getColumnIndex("zip"));
        this.city = cursor.getString(cursor.getColumnIndex("city"));
        this.country = cursor.getString(cursor.getColumnIndex("country"));
        this.state = cursor.getString(cursor.getColumnIndex("state"));
        this.last_used_date = cursor.getLong(cursor.getColumnIndex("last_used_date"));
    }
}
