/*
 * Refers to an image by Uri and decodes it on each getBitmap call, reading the Uri's path as a
 * local file path; the instance holds only the Uri. It keeps the inherited accept and a shallow
 * clone, and equals, hashCode and toString all rest on the Uri alone.
 */
package be.seltetec.photoeditor.imagesource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UriImageSource extends ImageSource implements Parcelable {

    Uri uri;

    /**
     * Constructor of UriImageSource.
     *
     * @param uri The uri carrying the image.
     */
    public UriImageSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone shares the Uri object, which is immutable, so neither copy can change it under
        // the other; setUri on one replaces only that instance's field.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UriImageSource)) {
            return false;
        }

        UriImageSource that = (UriImageSource) o;

        return uri != null ? uri.equals(that.uri) : that.uri == null;
    }

    @Override
    public Bitmap getBitmap() {
        // A null uri throws NullPointerException, and decodeFile returns null when the file is
        // missing or is not a decodable image.
        return BitmapFactory.decodeFile(this.uri.getPath());
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        return uri != null
                ? uri.hashCode()
                : 0;
    }

    public void setUri(Uri uri) {
        // Changing the Uri changes equals and hashCode, so avoid it while the instance is a key in
        // a hash-based collection.
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "UriImageSource{" +
                "uri=" + uri +
                '}';
    }

    /*
    ------------------------------------------------------------
    |          PARCELABLE
    ------------------------------------------------------------
    */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(uri, flags);
    }

    protected UriImageSource(Parcel in) {
        super(in);
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Parcelable.Creator<UriImageSource> CREATOR = new Parcelable.Creator<UriImageSource>() {
        @Override
        public UriImageSource createFromParcel(Parcel source) {
            return new UriImageSource(source);
        }

        @Override
        public UriImageSource[] newArray(int size) {
            return new UriImageSource[size];
        }
    };
}
