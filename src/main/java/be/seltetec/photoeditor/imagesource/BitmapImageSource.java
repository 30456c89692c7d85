/*
 * Wraps an in-memory Bitmap as an image source. getBitmap hands out the held Bitmap itself, clone
 * copies its pixels into a new Bitmap, and equals accepts either the same Bitmap or one whose
 * pixels match, which is why hashCode is built from the size alone. Parcelling writes the
 * superclass data and then the Bitmap, and the Parcel constructor reads them back in that order.
 */
package be.seltetec.photoeditor.imagesource;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

class BitmapImageSource extends ImageSource {

    protected Bitmap bitmap;

    /**
     * Constructor of BitmapImageSource.
     *
     * @param bitmap The Bitmap object to be processed.
     */
    public BitmapImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void accept(IPhotoEditorVisitor visitor) {
        // Overriding here gives visit a BitmapImageSource as its static type, so overload
        // resolution picks the visit chosen for this subclass instead of the one for ImageSource.
        visitor.visit(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BitmapImageSource bitmapImageSource = (BitmapImageSource) super.clone();
        // super.clone shares the Bitmap reference; copying with the same config and mutability
        // gives the clone its own pixels, so drawing on one leaves the other untouched. A null
        // bitmap throws NullPointerException here.
        bitmapImageSource.bitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        return bitmapImageSource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BitmapImageSource)) {
            return false;
        }

        final BitmapImageSource that = (BitmapImageSource) o;

        // sameAs compares dimensions, config and pixel data, so two distinct Bitmaps with
        // identical content count as equal.
        return bitmap != null
                ? (bitmap.equals(that.bitmap)) || bitmap.sameAs(that.bitmap)
                : that.bitmap == null;
    }

    @Override
    public Bitmap getBitmap() {
        // Returns the held Bitmap, not a copy, so changes made to it show up in this source and in
        // its equality.
        return bitmap;
    }

    @Override
    public int hashCode() {
        // Built from the size alone, which equal sources share whether equals matched the
        // instance or the pixels.
        return bitmap != null
                ? 31 * bitmap.getWidth() + bitmap.getHeight()
                : 0;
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
        // Must stay after super.writeToParcel, since the Parcel constructor reads the superclass
        // data first and the Bitmap second.
        dest.writeParcelable(bitmap, flags);
    }

    protected BitmapImageSource(Parcel in) {
        super(in);
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public static final Parcelable.Creator<BitmapImageSource> CREATOR = new Parcelable.Creator<BitmapImageSource>() {
        @Override
        public BitmapImageSource createFromParcel(Parcel source) {
            return new BitmapImageSource(source);
        }

        @Override
        public BitmapImageSource[] newArray(int size) {
            return new BitmapImageSource[size];
        }
    };
}
