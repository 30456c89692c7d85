/*
 * Holds one country row with a name for each of five languages and moves it between a database
 * cursor, ContentValues and a Parcel. The cursor constructor and countryToContentValues use the
 * same column names, though the ContentValues leave out _id. getCountry picks the name for the
 * device language. writeToParcel and the Parcel constructor must list the fields in the same
 * order, because a Parcel is read back by position, not by name.
 */
package lu.belviria.smartpostcard.models.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

/**
 * The type Country.
 */
public class Country implements Parcelable {

    /**
     * The Id.
     */
    public int _id;
    /**
     * The Iso.
     */
    public String iso;
    /**
     * The Name fr.
     */
    public String name_fr;
    /**
     * The Name nl.
     */
    public String name_nl;
    /**
     * The Name en.
     */
    public String name_en;
    /**
     * The Name de.
     */
    public String name_de;
    /**
     * The Name lb.
     */
    public String name_lb;
    /**
     * The State.
     */
    public int state;

    /**
     * Instantiates a new Country.
     */
    public Country() {

    }


    /**
     * Country to content values content values.
     *
     * @param country the country
     * @return the content values
     */
    public static ContentValues countryToContentValues(Country country){
        // _id is not put, so these values never set the row id; only the cursor and Parcel paths
        // carry it.
        ContentValues cv = new ContentValues();
        cv.put("iso",country.iso);
        cv.put("name_fr",country.name_fr);
        cv.put("name_nl",country.name_nl);
        cv.put("name_en",country.name_en);
        cv.put("name_de",country.name_de);
        cv.put("name_lb",country.name_lb);
        cv.put("state",country.state);
        return cv;
    }


    /**
     * Gets country.
     *
     * @param ctx the ctx
     * @return the country
     */
    public String getCountry(Context ctx) {
        // The locale's language code is compared ignoring case, so "de" matches "DE" and returns
        // name_de. Each branch reads the configuration again rather than caching the language.
        if (ctx.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("FR")) {
            return name_fr;
        } else if (ctx.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("NL")) {
            return name_nl;
        } else if (ctx.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("EN")) {
            return name_en;
        } else if (ctx.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("DE")) {
            return name_de;
        } else if (ctx.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("LB")) {
            return name_lb;
        } else {
            // Any language not listed, for example "it", falls back to the French name, the same
            // result as a French locale.
            return name_fr;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight values are written in this order: an int, six strings, then an int.
        // Country(Parcel) reads them in the same order.
        dest.writeInt(this._id);
        dest.writeString(this.iso);
        dest.writeString(this.name_fr);
        dest.writeString(this.name_nl);
        dest.writeString(this.name_en);
        dest.writeString(this.name_de);
        dest.writeString(this.name_lb);
        dest.writeInt(this.state);
    }


    /**
     * Instantiates a new Country.
     *
     * @param in the in
     */
    public Country(Parcel in) {
        // Reads in the exact order writeToParcel wrote; moving a line on either side would shift
        // every later field into the wrong member.
        this._id = in.readInt();
        this.iso = in.readString();
        this.name_fr = in.readString();
        this.name_nl = in.readString();
        this.name_en = in.readString();
        this.name_de = in.readString();
        this.name_lb = in.readString();
        this.state = in.readInt();
    }


    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };


    /**
     * Instantiates a new Country.
     *
     * @param cursor the cursor
     */
    public Country(Cursor cursor){
        // Columns are looked up by name, so their order in the query does not matter, but every
        // named column must be present in the cursor.
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.iso = cursor.getString(cursor.getColumnIndex("iso"));
        this.name_fr = cursor.getString(cursor.getColumnIndex("name_fr"));
        this.name_nl = cursor.getString(cursor.getColumnIndex("name_nl"));
        this.name_en = cursor.getString(cursor.getColumnIndex("name_en"));
        this.name_de = cursor.getString(cursor.getColumnIndex("name_de"));
        this.name_lb = cursor.getString(cursor.getColumnIndex("name_lb"));
        this.state = cursor.getInt(cursor.getColumnIndex("state"));
    }

    /**
     * Country to content values content values [ ].
     *
     * @param countries the countries
     * @return the content values [ ]
     */
    public static ContentValues[] countryToContentValues(Collection<Country> countries){
        // The array is sized from the collection and filled in iteration order, so an empty
        // collection gives an empty array.
        ContentValues[] contentValuesArray = new ContentValues[countries.size()];
        int i = 0;
        for (Country c : countries) {
            contentValuesArray[i++] = Country.countryToContentValues(c);
        }
        return contentValuesArray;
    }
}
