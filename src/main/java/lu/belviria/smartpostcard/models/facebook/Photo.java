package lu.belviria.smartpostcard.models.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook photo as read from the Graph API (/{album-id}/photos): its id and its optional caption (name).
 * Other fields of the Graph object are ignored.
 */
public class Photo implements Parcelable {

    private String id;
    private String name;

    public Photo() {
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

    protected Photo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
