/*
 * Holds a rotation angle in degrees and applies it in two ways. performTransformOnImage builds a
 * rotated copy of a bitmap. On the editor view, applyOnPhotoEditorView sets the photo view's
 * orientation, and disapplyPhotoEditorView resets it to 0. setDegrees reports a change through
 * ViewableTransform.changed when the value differs. Equality, hash and parceling use the angle
 * alone.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import be.seltetec.photoeditor.PhotoEditorView;

import java.util.Locale;

public class RotateTransform extends ViewableTransform {

    private static final String TAG = RotateTransform.class.getSimpleName();

    /**
     * The angle is not normalised: values such as 450 or -90 reach Matrix.setRotate and
     * setOrientation as given.
     */
    protected int degrees;

    public RotateTransform() {
        this(0);
    }

    public RotateTransform(int degrees) {
        this.degrees = degrees;
    }

    /*
     * **************************** GETTERS/SETTERS ****************************
     */

    public int getDegrees() {
        return degrees;
    }

    public void setDegrees(int degrees) {
        // The early return means that setting the same angle logs nothing and notifies no
        // delegate.
        if (this.degrees == degrees) {return;}
        this.degrees = degrees;
        changed();
    }

    /*
     * **************************** INTERFACE IMPLEMENTATION ****************************
     */

    @Override
    public Object clone() throws CloneNotSupportedException {
       return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike ViewableTransform.equals, this ignores the delegate, so two rotations of 90 are
        // equal whichever delegates they report to.
        if (!(o instanceof RotateTransform)) return false;

        RotateTransform that = (RotateTransform) o;

        return degrees == that.degrees;
    }

    @Override
    public int hashCode() {
        // The hash is the angle itself, which is consistent with equals.
        return degrees;
    }

    @Override
    public String toString() {
        return "RotateTransform{" +
                "degrees=" + degrees +
                '}';
    }

    /*
     * **************************** VIEWABLE TRANSFORM ****************************
     */

    @Override
    public String getTitle() {
        return "Rotate";
    }

    @Override
    public String getDescription() {
        // For example, degrees 90 gives "Rotate(90°)".
        return String.format(Locale.getDefault(), "Rotate(%s\u00b0)", degrees);
    }

    @Override
    public Bitmap performTransformOnImage(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // setRotate rotates about the origin, and createBitmap sizes the result to the rotated
        // bounds, so a 100x50 bitmap at 90 degrees becomes 50x100; passing true enables filtering
        // when pixels are resampled.
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public Object startEditingPhotoEditorView(PhotoEditorView photoEditorView, Object previousContext) {
        photoEditorView.getPhotoView();

        // The editor view itself is returned as the editing context; previousContext is not used.
        return photoEditorView;
    }

    @Override
    public Object applyOnPhotoEditorView(PhotoEditorView photoEditorView) {
        // Returns null because disapplyPhotoEditorView needs no context to undo this.
        photoEditorView.getPhotoView().setOrientation(degrees);
        return null;
    }

    @Override
    public void stopEditingPhotoEditorView(PhotoEditorView photoEditorView, Object context, Object editingContext) {

    }

    @Override
    public void disapplyPhotoEditorView(PhotoEditorView photoEditorView, Object context) {
        // Sets the orientation back to 0 whatever it was before apply, and ignores context.
        photoEditorView.getPhotoView().setOrientation(0);
    }

    /*
     * **************************** PARCELABLE ****************************
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the angle is parceled; the delegate is not, so a restored instance reports nowhere
        // until setDelegate is called.
        dest.writeInt(this.degrees);
    }

    protected RotateTransform(Parcel in) {
        this.degrees = in.readInt();
    }

    public static final Parcelable.Creator<RotateTransform> CREATOR = new Parcelable.Creator<RotateTransform>() {
        @Override
        public RotateTransform createFromParcel(Parcel source) {
            return new RotateTransform(source);
        }

        @Override
        public RotateTransform[] newArray(int size) {
            return new RotateTransform[size];
        }
    };
}
