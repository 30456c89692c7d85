package lu.belviria.smartpostcard.models.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook album as read from the Graph API (/me/albums): its id and name.
 * Other fields of the Graph object are ignored.
 */
public class Album implements Parcelable {

    private String id;
    private String name;

    public Album() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected Album(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
