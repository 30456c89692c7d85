/*
 * Tints an image with one ARGB color, both when rendering a bitmap and live in the editor.
 * applyOnPhotoEditorView adds a full-size colored view to the overlays layer and returns it as the
 * handle that disapplyPhotoEditorView later removes. startEditingPhotoEditorView adds a button to
 * the editor overlay that picks a random color, updates this transform and repaints that overlay
 * view; stopEditingPhotoEditorView removes the button again. Only the color is parceled, compared
 * and hashed.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.support.percent.PercentRelativeLayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.seltetec.photoeditor.PhotoEditorView;

import java.util.Random;

public class ColorOverlayTransform extends ViewableTransform {
    public static final Creator<ColorOverlayTransform> CREATOR = new Creator<ColorOverlayTransform>() {
        @Override
        public ColorOverlayTransform createFromParcel(Parcel in) {
            return new ColorOverlayTransform(in);
        }

        @Override
        public ColorOverlayTransform[] newArray(int size) {
            return new ColorOverlayTransform[size];
        }
    };
    int color;

    public ColorOverlayTransform(int color) {
        this.color = color;
    }

    private Bitmap colorImage(Bitmap inputImage) {
        // Copies to a mutable ARGB_8888 bitmap so the input is left untouched and the canvas can
        // draw on it. drawColor blends source-over, so a translucent color tints the pixels rather
        // than replacing them.
        Bitmap resultImage = inputImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(resultImage);
        c.drawColor(color);
        return resultImage;
    }

    @Override
    public Object applyOnPhotoEditorView(PhotoEditorView view) {
        View overlay = new View(view.getContext());
        overlay.setBackgroundColor(color);

        overlay.setLayoutParams(new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.getOverlaysView().addView(overlay);

        return overlay;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void disapplyPhotoEditorView(PhotoEditorView view, Object transformInfo) {
        // transformInfo is the view that applyOnPhotoEditorView returned.
        View overlay = (View)transformInfo;
        view.getOverlaysView().removeView(overlay);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColorOverlayTransform)) return false;
        ColorOverlayTransform that = (ColorOverlayTransform) o;
        return color == that.color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String getDescription() {
        // Masks off alpha before formatting, e.g. 0x80FF0000 yields "color : #FF0000".
        return "color : " + String.format("#%06X", (0xFFFFFF & color));
    }

    @Override
    public String getTitle() {
        return "Color Overlay";
    }

    @Override
    public int hashCode() {
        return color;
    }

    @Override
    public Bitmap performTransformOnImage(Bitmap inputImage) {
        return colorImage(inputImage);
    }

    public void setColor(int color) {
        // Returning early keeps changed() from firing when the color stays the same.
        if (this.color == color) {
            return;
        }
        this.color = color;
        changed();
    }

    @Override
    public Object startEditingPhotoEditorView(PhotoEditorView view, Object savedData) {
        Button button = new Button(view.getContext());
        button.setText("Change Color");
        button.setLayoutParams(new PercentRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random rnd = new Random();
                // nextInt(255) yields 0 to 254, so no channel, alpha included, ever reaches 255.
                int color = Color.argb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
                // After the update, savedData is repainted with the new color; it must be the
                // overlay view returned by applyOnPhotoEditorView, or the cast fails.
                setColor(color);
                ((View) savedData).setBackgroundColor(ColorOverlayTransform.this.color);
            }
        });
        view.getEditorOverlayView().addView(button);

        return button;
    }

    @Override
    public void stopEditingPhotoEditorView(PhotoEditorView view, Object transformInfo, Object savedData) {
        // Here savedData is the button returned by startEditingPhotoEditorView, not the overlay.
        Button button = (Button)savedData;
        view.getEditorOverlayView().removeView(button);
    }

    public String toString() {
        return "ColorOverlayTransform{" +
                "color=" + color +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the color, the single value the Parcel constructor reads back.
        dest.writeInt(color);
    }

    protected ColorOverlayTransform(Parcel in) {
        this.color = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
