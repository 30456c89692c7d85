/*
 * Maps a postal code and its city between a database Cursor row, ContentValues for writes, and a
 * Parcel for passing between Android components. Data flows from a Cursor or Parcel into the
 * object, then out as ContentValues or a Parcel. The Parcel constructor must read _id, code and
 * city in the exact order writeToParcel writes them.
 */
package lu.belviria.smartpostcard.models.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

public class Zipcode implements Parcelable {

    public int _id;
    public int code;
    public String city;

    public Zipcode() {

    }

    /**
     * Looks up each column by name, so the projection must include _id, code and city. Because
     * code is read as an int, a stored code such as 01234 comes back as 1234.
     */
    public Zipcode(Cursor c) {
        _id = c.getInt(c.getColumnIndex("_id"));
        code = c.getInt(c.getColumnIndex("code"));
        city = c.getString(c.getColumnIndex("city"));
    }

    public Zipcode(Parcel source) {
        _id = source.readInt();
        code = source.readInt();
        city = source.readString();
    }

    /**
     * Writes only code and city and never sets _id from this object. A null city is stored in the
     * values as null.
     */
    public static ContentValues zipcodeToContentValues(Zipcode zipcode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("code", zipcode.code);
        contentValues.put("city", zipcode.city);
        return contentValues;
    }

    /**
     * The output array has the collection's size and follows its iteration order; an empty
     * collection yields an empty array.
     */
    public static ContentValues[] zipcodeToContentValues(Collection<Zipcode> zipcodes) {
        final ContentValues[] array = new ContentValues[zipcodes.size()];
        int cnt = 0;
        for (final Zipcode zipcode : zipcodes) {
            array[cnt++] = zipcodeToContentValues(zipcode);
        }
        return array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order _id, code, city; the Parcel constructor reads the same sequence.
        parcel.writeInt(_id);
        parcel.writeInt(code);
        parcel.writeString(city);
    }

    public static final Parcelable.Creator<Zipcode> CREATOR = new Creator<Zipcode>() {

        @Override
        public Zipcode createFromParcel(Parcel source) {
            return new Zipcode(source);
        }

        @Override
        public Zipcode[] newArray(int size) {
            return new Zipcode[size];
        }

    };
}
