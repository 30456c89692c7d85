/*
 * Resizes a bitmap to a fixed target width and height using one of four scale modes, each handed
 * to a BitmapResizeUtils helper. The three fields fully define the transform: equals, hashCode,
 * the description and the parcel format all use exactly height, width and mode.
 */
package be.seltetec.photoeditor.transform;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import be.seltetec.photoeditor.utils.bitmap.BitmapResizeUtils;

import java.util.Locale;

public class ResizeTransform extends Transform implements Parcelable {
    public static final Creator<ResizeTransform> CREATOR = new Creator<ResizeTransform>() {
        @Override
        public ResizeTransform createFromParcel(Parcel in) {
            return new ResizeTransform(in);
        }

        @Override
        public ResizeTransform[] newArray(int size) {
            return new ResizeTransform[size];
        }
    };
    public enum ScaleMode {
        ScaleToFill, AspectFit, AspectFill, MinimumSize
    }
    private int height;
    private int width;
    private ScaleMode mode;

    /**
     * Arguments come as width then height, while the fields and the parcel store height first.
     */
    public ResizeTransform(int width, int height, ScaleMode mode) {
        this.height = height;
        this.width = width;
        this.mode = mode;
    }

    /**
     * Falls back to AspectFill when no mode is given.
     */
    private static Bitmap createResizedBitmap(Bitmap bitmap, int width, int height) {
        return createResizedBitmap(bitmap, width, height, ScaleMode.AspectFill);
    }

    private static Bitmap createResizedBitmap(Bitmap bitmap, int width, int height, ScaleMode scaleMode) {
        // Each mode maps to its own helper; the default branch returns the input unchanged.
        switch(scaleMode) {
            case ScaleToFill:
                return BitmapResizeUtils.createScalingFillBitmap(bitmap, width, height);
            case AspectFit:
                return BitmapResizeUtils.createAspectFitBitmap(bitmap, width, height);
            case AspectFill:
                return BitmapResizeUtils.createScalingFillSizeCropBitmap(bitmap, width, height);
            case MinimumSize:
                return BitmapResizeUtils.createMinimumSizeBitmap(bitmap, width, height);
            default:
                return bitmap;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResizeTransform)) return false;
        ResizeTransform that = (ResizeTransform) o;
        if (height != that.height) return false;
        if (width != that.width) return false;
        return mode == that.mode;
    }

    @Override
    public String getDescription() {
        // Width prints before height, e.g. "Resize - mode: AspectFit [640, 480]"; %d follows the
        // default locale's digits.
        return String.format(Locale.getDefault(), "Resize - mode: %s [%d, %d]", mode, width, height);
    }

    @Override
    public String getTitle() {
        return "ResizeTransform";
    }

    @Override
    public int hashCode() {
        // Example: height 100 and width 200 give (100 * 31 + 200) * 31 = 102300, to which the
        // mode's hash is added.
        return ((height * 31 + width) * 31) + mode.hashCode();
    }

    @Override
    public Bitmap performTransformOnImage(Bitmap inputImage) {
        return createResizedBitmap(inputImage, width, height, mode);
    }

    public String toString() {
        return "ResizeTransform{" +
                "height=" + height +
                ", width=" + width +
                ", mode=" + mode +
                '}';
    }

    protected ResizeTransform(Parcel in) {
        super(in);
        height = in.readInt();
        width = in.readInt();
        // Reads height, width, then the mode's constant name, in the order writeToParcel writes
        // them; super(in) consumes nothing.
        mode = ScaleMode.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(height);
        dest.writeInt(width);
        // Storing the name rather than the ordinal means reordering ScaleMode constants does not
        // change which mode is read back, though renaming one breaks older parcels.
        dest.writeString(mode.name());
    }

}
