package lu.belviria.smartpostcard.models.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;

/**
 * The type Card.
 */
public class Card implements Parcelable {


    /**
     * The Id.
     */
    public int _id;
    /**
     * The Server id.
     */
    public String server_id;
    /**
     * The Message.
     */
    public String message;
    /**
     * The Source picture path.
     */
    public String source_picture_path;
    /**
     * The Saved picture path.
     */
    public String saved_picture_path;
    /**
     * The Saved.
     */
    public int saved;
    /**
     * The Saved date.
     */
    public long saved_date;
    /**
     * The Paid.
     */
    public int paid;
    /**
     * The Sended date.
     */
    public long sended_date;
    /**
     * The Matrix.
     */
    public String matrix;
    /**
     * The Transforms.
     */
    public byte[] transforms;

    /**
     * Instantiates a new Card.
     */
    public Card() {
    }


    /**
     * Card to content values content values.
     *
     * @param card the card
     * @return the content values
     */
    public static ContentValues cardToContentValues(Card card){
        // _id is not put, so these values never set or change the row id. Keys must match the
        // column names read in the Cursor constructor.
        ContentValues cv = new ContentValues();
        cv.put("server_id",card.server_id);
        cv.put("message",card.message);
        cv.put("source_picture_path",card.source_picture_path);
        cv.put("saved_picture_path",card.saved_picture_path);
        cv.put("saved",card.saved);
        cv.put("saved_date",card.saved_date);
        cv.put("paid",card.paid);
        cv.put("sended_date",card.sended_date);
        cv.put("matrix",card.matrix);
        cv.put("transforms",card.transforms);
        return cv;
    }


    /**
     * Card to content values content values [ ].
     *
     * @param cards the cards
     * @return the content values [ ]
     */
    public static ContentValues[] cardToContentValues(Collection<Card> cards){
        // Sized from cards.size() and filled in iteration order. An empty collection gives an
        // empty array.
        ContentValues[] contentValuesArray = new ContentValues[cards.size()];
        int i = 0;
        for (Card c : cards) {
            contentValuesArray[i++] = Card.cardToContentValues(c);
        }
        return contentValuesArray;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field.
        dest.writeInt(this._id);
        dest.writeString(this.server_id);
        dest.writeString(this.message);
        dest.writeString(this.source_picture_path);
        dest.writeString(this.saved_picture_path);
        dest.writeInt(this.saved);
        dest.writeLong(this.saved_date);
        dest.writeInt(this.paid);
        dest.writeLong(this.sended_date);
        dest.writeString(this.matrix);
        // A null array is written as a single length -1. Otherwise the length comes first so the
        // reader can allocate a buffer of that size. readByteArray only fills an array whose
        // length matches what was written.
        if (this.transforms == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(this.transforms.length);
            dest.writeByteArray(this.transforms);
        }
    }




    /**
     * Instantiates a new Card.
     *
     * @param in the in
     */
    public Card(Parcel in) {
        this._id = in.readInt();
        this.server_id = in.readString();
        this.message = in.readString();
        this.source_picture_path = in.readString();
        this.saved_picture_path = in.readString();
        this.saved = in.readInt();
        this.saved_date = in.readLong();
        this.paid = in.readInt();
        this.sended_date = in.readLong();
        this.matrix = in.readString();
        int transformsLen = in.readInt();
        // A length of -1 leaves transforms null, so a card written with no transforms reads back
        // with null. An empty array still reads the length writeByteArray wrote.
        if (transformsLen >= 0) {
            this.transforms = new byte[transformsLen];
            in.readByteArray(this.transforms);
        }
    }

    /**
     * The constant CREATOR.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };



    /**
     * Instantiates a new Card.
     *
     * @param cursor the cursor
     */
    public Card(Cursor cursor){
        // getColumnIndex gives -1 for a missing column, so the cursor must include every column
        // named here. It must also already be positioned on a row.
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.server_id = cursor.getString(cursor.getColumnIndex("server_id"));
        this.message = cursor.getString(cursor.getColumnIndex("message"));
        this.source_picture_path = cursor.getString(cursor.getColumnIndex("source_picture_path"));
        this.saved_picture_path = cursor.getString(cursor.getColumnIndex("saved_picture_path"));
        this.saved = cursor.getInt(cursor.getColumnIndex("saved"));
        this.saved_date = cursor.getLong(cursor.getColumnIndex("saved_date"));
        this.paid = cursor.getInt(cursor.getColumnIndex("paid"));
        this.sended_date = cursor.getLong(cursor.getColumnIndex("sended_date"));
        this.matrix = cursor.getString(cursor.getColumnIndex("matrix"));
        // A NULL transforms column gives null here, the same value a parcelled card without
        // transforms reads back.
        this.transforms = cursor.getBlob(cursor.getColumnIndex("transforms"));
    }
}
