package lu.belviria.smartpostcard.models.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type Android.
 */
public class Android implements Parcelable {


    /**
     * Unlike most other models here, this class has no no-argument constructor. Its only
     * constructor takes a Parcel.
     */
    private String version;
    private String required_version;
    private int version_code;
    private int required_version_code;

    /**
     * Instantiates a new Android.
     *
     * @param in the in
     */
    public Android(Parcel in) {
        // Read order must match writeToParcel: the two strings first, then the two ints. Changing
        // one side without the other shifts every later value.
        version = in.readString();
        required_version = in.readString();
        version_code = in.readInt();
        required_version_code = in.readInt();
    }


    /**
     * Gets required version.
     *
     * @return the required version
     */
    public String getRequired_version() {
        return required_version;
    }

    /**
     * Gets required version code.
     *
     * @return the required version code
     */
    public int getRequired_version_code() {
        return required_version_code;
    }

    /**
     * Gets version.
     *
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets version code.
     *
     * @return the version code
     */
    public int getVersion_code() {
        return version_code;
    }

    /**
     * Sets required version.
     *
     * @param required_version the required version
     */
    public void setRequired_version(String required_version) {
        this.required_version = required_version;
    }

    /**
     * Sets required version code.
     *
     * @param required_version_code the required version code
     */
    public void setRequired_version_code(int required_version_code) {
        this.required_version_code = required_version_code;
    }

    /**
     * Sets version.
     *
     * @param version the version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sets version code.
     *
     * @param version_code the version code
     */
    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null. writeString records that, and readString returns null again
        // on the other side.
        dest.writeString(version);
        dest.writeString(required_version);
        dest.writeInt(version_code);
        dest.writeInt(required_version_code);
    }

    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<Android> CREATOR = new Parcelable.Creator<Android>() {
        @Override
        public Android createFromParcel(Parcel source) {
            return new Android(source);
        }

        @Override
        public Android[] newArray(int size) {
            return new Android[size];
        }
    };
}
