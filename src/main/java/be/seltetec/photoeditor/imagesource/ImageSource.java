package be.seltetec.photoeditor.imagesource;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import be.seltetec.photoeditor.visitor.IPhotoEditorElement;
import be.seltetec.photoeditor.visitor.IPhotoEditorVisitor;

import java.io.Serializable;

/**
 * Base for image sources, with no fields of its own. Subclasses write their fields after
 * super.writeToParcel and read them after super(in), keeping the order the same.
 */
public abstract class ImageSource implements Parcelable, Serializable, Cloneable, IPhotoEditorElement {

    protected ImageSource() {
    }

    /**
     * Get an instance of UriImageSource.
     *
     * @param uri to be processed.
     * @return An instance of UriImageSource.
     */
    public static ImageSource newInstance(Uri uri) {
        return new UriImageSource(uri);
    }

    /**
     * Get an instance of RawResourcesImageSource.
     *
     * @param fileName of the resource to be processed.
     * @return An instance of RawResourcesImageSource.
     */
    public static ImageSource newInstance(String fileName) {
        return new RawResourcesImageSource(fileName);
    }


    /**
     * Get an instance of BitmapImageSource.
     *
     * @param bitmap to be processed.
     * @return An instance of BitmapImageSource.
     */
    public static ImageSource newInstance(Bitmap bitmap) {
        return new BitmapImageSource(bitmap);
    }

    @Override
    public void accept(IPhotoEditorVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Get the Bitmap created from the handled ImageSource.
     *
     * @return The Bitmap object.
     */
    public abstract Bitmap getBitmap();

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
    }

    protected ImageSource(Parcel in) {
    }
}
