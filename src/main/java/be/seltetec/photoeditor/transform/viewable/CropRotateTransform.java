/*
 * Combines a rotation and a normalized crop into one step. initTransforms places a RotateTransform
 * at index 0 and a CropTransform at index 1 of the child list. The rotate and crop fields point at
 * those same objects, and clone and the Parcel constructor recover them by position.
 * performTransformOnImage maps the crop rectangle into source pixels, then crops and rotates in a
 * single Bitmap.createBitmap call.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class CropRotateTransform extends ViewableCompoundTransform<IViewableTransform> {
    public static final Creator<CropRotateTransform> CREATOR = new Creator<CropRotateTransform>() {
        @Override
        public CropRotateTransform createFromParcel(Parcel in) {
            return new CropRotateTransform(in);
        }

        @Override
        public CropRotateTransform[] newArray(int size) {
            return new CropRotateTransform[size];
        }
    };
    CropTransform crop;
    RotateTransform rotate;

    public CropRotateTransform() {
    }

    /**
     * rotate and crop must already exist here. The fields have no initializers, so the values
     * initTransforms assigned during superclass construction persist.
     */
    public CropRotateTransform(int rotation, RectF croppedRect) {
        rotate.setDegrees(rotation);
        crop.setNormalizedCropRect(croppedRect);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CropRotateTransform clone = (CropRotateTransform)super.clone();
        clone.rotate = (RotateTransform) clone.transforms.get(0);
        clone.crop = (CropTransform)clone.transforms.get(1);
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CropRotateTransform)) return false;
        if (!super.equals(o)) return false;
        CropRotateTransform that = (CropRotateTransform) o;
        if (!crop.equals(that.crop)) return false;
        return rotate.equals(that.rotate);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + crop.hashCode();
        result = 31 * result + rotate.hashCode();
        return result;
    }

    @Override
    protected Iterable<? extends IViewableTransform> initTransforms() {
        rotate = new RotateTransform();
        crop = new CropTransform();

        return new ArrayList<IViewableTransform>() {
            {
                add(rotate);
                add(crop);
            }
        };
    }

    @Override
    public Bitmap performTransformOnImage(Bitmap inputImage) {
        double width = inputImage.getWidth();
        double height = inputImage.getHeight();

        RectF cropRect = crop.getNormalizedCropRect();

        // Map the normalized crop rect back into the unrotated source image's pixel space
        Matrix m = new Matrix();
        // Rotating by the negative angle about the unit square's center undoes the rotation before
        // scaling to pixels. Example: at 90°, crop (0,0)-(0.5,1) on a 200x100 image maps to
        // (0,50)-(200,100).
        m.postRotate(-rotate.getDegrees(),0.5f,0.5f);
        m.postScale((float)width, (float)height);

        RectF newCropRect = new RectF();
        m.mapRect(newCropRect,cropRect);
        Log.d("CropRotateTransform", "[x:"+newCropRect.left+",y:"+newCropRect.top+"][w:"+newCropRect.width()+",h:"+newCropRect.height()+"] "+rotate.getDegrees()+"°");
        Rect newRect = new Rect();
        // Rounds each edge to the nearest pixel; Bitmap.createBitmap throws if the resulting
        // region falls outside the input's bounds.
        newCropRect.round(newRect);

        Matrix rotationMatrix = new Matrix();
        // The region is cut from the unrotated source and then rotated by the full angle, so the
        // example's 200x50 region comes out 50 wide and 200 tall.
        rotationMatrix.postRotate(rotate.getDegrees());

        Bitmap cropped = Bitmap.createBitmap(inputImage, newRect.left, newRect.top, newRect.width(), newRect.height(), rotationMatrix, true);
        return cropped;
    }

    @Override
    public String toString() {
        return "CropRotateTransform{" +
                "crop=" + crop +
                ", rotate=" + rotate +
                '}';
    }

    protected CropRotateTransform(Parcel in) {
        super(in);
        this.rotate = (RotateTransform) this.transforms.get(0);
        this.crop = (CropTransform) this.transforms.get(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the child list is written; the Parcel constructor recovers rotate and crop from its
        // first two entries.
        super.writeToParcel(dest, flags);
    }
}
