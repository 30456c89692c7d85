package lu.belviria.smartpostcard.models.config;

import android.os.Parcel;
import android.os.Parcelable;

import lu.belviria.smartpostcard.models.account.AbstractSuccessResponse;

/**
 * The type App config.
 */
public class AppConfig extends AbstractSuccessResponse implements Parcelable {


    /**
     * Both an AbstractSuccessResponse and a Parcelable. As with Android, its only constructor
     * takes a Parcel.
     */
    private Android android;
    private long basket_reminder;
    /**
     * Both prices are floats, so a value such as 1.10 is held only approximately.
     */
    private float card_price;

    private float card_abroad_price;
    private int file_version;

    /**
     * Instantiates a new App config.
     *
     * @param in the in
     */
    public AppConfig(Parcel in) {
        // The Android class loader is passed so readParcelable can find Android.CREATOR. A null
        // android written by writeParcelable reads back as null.
        android = in.readParcelable(Android.class.getClassLoader());
        basket_reminder = in.readLong();
        card_price = in.readFloat();
        card_abroad_price =in.readFloat();
        file_version = in.readInt();
    }


    /**
     * Gets android.
     *
     * @return the android
     */
    public Android getAndroid() {
        return android;
    }

    /**
     * Gets basket reminder.
     *
     * @return the basket reminder
     */
    public long getBasket_reminder() {
        return basket_reminder;
    }
    /**
     * Gets card abroad price.
     *
     * @return the card abroad price
     */
    public float getCard_abroad_price() {
        return card_abroad_price;
    }

    /**
     * Gets card price.
     *
     * @return the card price
     */
    public float getCard_price() {
        return card_price;
    }

    /**
     * Gets file version.
     *
     * @return the file version
     */
    public int getFile_version() {
        return file_version;
    }

    /**
     * Sets android.
     *
     * @param android the android
     */
    public void setAndroid(Android android) {
        this.android = android;
    }

    /**
     * Sets basket reminder.
     *
     * @param basket_reminder the basket reminder
     */
    public void setBasket_reminder(long basket_reminder) {
        this.basket_reminder = basket_reminder;
    }

    /**
     * Sets card abroad price.
     *
     * @param card_abroad_price the card abroad price
     */
    public void setCard_abroad_price(float card_abroad_price) {
        this.card_abroad_price = card_abroad_price;
    }

    /**
     * Sets card price.
     *
     * @param card_price the card price
     */
    public void setCard_price(float card_price) {
        this.card_price = card_price;
    }

    /**
     * Sets file version.
     *
     * @param file_version the file version
     */
    public void setFile_version(int file_version) {
        this.file_version = file_version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: android, basket_reminder as a long, the two
        // prices as floats, then file_version. A long read where a float was written would misread
        // it and every value after it.
        dest.writeParcelable(android, flags);
        dest.writeLong(basket_reminder);
        dest.writeFloat(card_price);
        dest.writeFloat(card_abroad_price);
        dest.writeInt(file_version);
    }


    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };


}
