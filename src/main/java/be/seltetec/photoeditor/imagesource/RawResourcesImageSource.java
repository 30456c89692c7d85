/*
 * Refers to an image by a file name under res/raw on the class loader's resource path and decodes
 * it only when getBitmap runs; the instance holds nothing but that name. Cloning, equality,
 * hashing, toString and parcelling all work on that one string, so two sources with the same name
 * are interchangeable. accept dispatches with this subclass as the static type, and writeToParcel
 * writes the superclass data then the name, which the Parcel constructor reads back in the same
 * order.
 */
package be.seltetec.photoeditor.imagesource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import java.io.IOException;
import java.io.InputStream;

class RawResourcesImageSource extends ImageSource {

    String fileName;

    /**
     * Constructor of RawResourcesImageSource.
     *
     * @param fileName The file name of the raw resource.
     */
    public RawResourcesImageSource(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void accept(IPhotoEditorVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RawResourcesImageSource rawResourcesImageSource = (RawResourcesImageSource) super.clone();
        // Strings are immutable, so sharing the name is enough; super.clone has already copied
        // this same reference.
        rawResourcesImageSource.fileName = fileName;
        return rawResourcesImageSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RawResourcesImageSource)) {
            return false;
        }

        RawResourcesImageSource that = (RawResourcesImageSource) o;

        // Two null names are equal, which matches hashCode returning 0 for a null name.
        return fileName != null ? fileName.equals(that.fileName) : that.fileName == null;

    }

    @Override
    public Bitmap getBitmap() {
        // Builds the path "res/raw/" + fileName, so "a.png" is read from "res/raw/a.png". A new
        // Bitmap is decoded on every call, and its stream is closed after. decodeStream returns
        // null when the data cannot be decoded.
        try (InputStream stream = RawResourcesImageSource.class.getClassLoader().getResourceAsStream("res/raw/" + fileName)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // Only closing the stream can throw IOException here; that case also yields null,
            // discarding any Bitmap already decoded.
            return null;
        }
    }

    @Override
    public int hashCode() {
        return fileName != null
                ? fileName.hashCode()
                : 0;
    }

    @Override
    public String toString() {
        return "RawResourcesImageSource{" +
                "fileName='" + fileName + '\'' +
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
        dest.writeString(fileName);
    }

    protected RawResourcesImageSource(Parcel in) {
        super(in);
        // Reads the name after the superclass data, the same order writeToParcel writes them.
        this.fileName = in.readString();
    }

    public static final Parcelable.Creator<RawResourcesImageSource> CREATOR = new Parcelable.Creator<RawResourcesImageSource>() {
        @Override
        public RawResourcesImageSource createFromParcel(Parcel source) {
            return new RawResourcesImageSource(source);
        }

        @Override
        public RawResourcesImageSource[] newArray(int size) {
            return new RawResourcesImageSource[size];
        }
    };
}
