/*
 * Holds one row of a link table that pairs a card id with a destination id. A row is built from a
 * database Cursor or from a Parcel, and goes back out as ContentValues for writing or as a Parcel
 * for passing between Android components. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package lu.belviria.smartpostcard.models.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

public class Relcarddest implements Parcelable {
	
	public int _id;
	public int id_card;
	public int id_dest;
	
	public Relcarddest() {
	
	}

	/**
	 * Reads each column by name, so the cursor's projection must include _id, id_card and id_dest.
	 */
	public Relcarddest(Cursor c) {
		_id = c.getInt(c.getColumnIndex("_id"));
		id_card = c.getInt(c.getColumnIndex("id_card"));
		id_dest = c.getInt(c.getColumnIndex("id_dest"));
	}
	
	public Relcarddest(Parcel source) {
		_id = source.readInt();
		id_card = source.readInt();
		id_dest = source.readInt();
	}
	
	/**
	 * Leaves out _id, so the row key is never written from this method; only the two linked ids go
	 * into the values.
	 */
	public static ContentValues relcarddestToContentValues(Relcarddest relcarddest) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("id_card", relcarddest.id_card);
		contentValues.put("id_dest", relcarddest.id_dest);
		return contentValues;
	}
	
	/**
	 * Fills the array in the collection's iteration order, with one entry per element; an empty
	 * collection gives an empty array.
	 */
	public static ContentValues[] relcarddestToContentValues(Collection<Relcarddest> relcarddests) {
		final ContentValues[] array = new ContentValues[relcarddests.size()];
		int cnt = 0;
		for (final Relcarddest relcarddest: relcarddests) {
			array[cnt++] = relcarddestToContentValues(relcarddest);
		}
		return array;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here, _id, id_card then id_dest, must match the reads in the Parcel
		// constructor.
		dest.writeInt(_id);
		dest.writeInt(id_card);
		dest.writeInt(id_dest);
	}
	
	public static final Parcelable.Creator<Relcarddest> CREATOR = new Creator<Relcarddest>() {

		@Override
		public Relcarddest createFromParcel(Parcel source) {
			return new Relcarddest(source);
		}

		@Override
		public Relcarddest[] newArray(int size) {
			return new Relcarddest[size];
		}
		
	};

}
