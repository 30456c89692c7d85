/*
 * Carries a string and shows it in two ways. textifyImage draws the string in black 12-pixel text
 * at the top left of the bitmap. applyOnPhotoEditorView adds a TextView to the editor's overlay
 * view and returns that view as the context. disapplyPhotoEditorView removes the view it is given.
 * Equality, hash and parceling use the text alone.
 */
package be.seltetec.photoeditor.transform.viewable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.seltetec.photoeditor.PhotoEditorView;

public class TextOverlayTransform extends ViewableTransform {

    /**
     * May be null for equals, hashCode and toString, but textifyImage needs it to be non-null.
     */
    String text;

    public TextOverlayTransform(String text) {
        this.text = text;
    }

    /*
     * **************************** GETTERS/SETTERS ****************************
     */

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Unlike RotateTransform.setDegrees, this does not call changed(), so the delegate hears
        // nothing and a TextView already shown keeps its old text.
        this.text = text;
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
        if (!(o instanceof TextOverlayTransform)) return false;

        TextOverlayTransform that = (TextOverlayTransform) o;

        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "TextOverlayTransform{" +
                "text='" + text + '\'' +
                '}';
    }

    /*
     * **************************** INTERNAL ****************************
     */

    @Override
    public String getTitle() {
        return "Text Overlay";
    }

    @Override
    public String getDescription() {
        return "text : " + text;
    }

    private Bitmap textifyImage(Bitmap image) {
        // The Canvas draws into the passed bitmap itself, so the caller's bitmap is changed and
        // returned rather than copied; Android throws an IllegalStateException here for an
        // immutable bitmap.
        Canvas canvas = new Canvas(image);
        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tPaint.setColor(Color.BLACK);
        // The size is a fixed 12 pixels, whatever the size of the image.
        tPaint.setTextSize(12);
        Rect bounds = new Rect();
        // drawText takes the baseline as y, so using the bounds height as the baseline places the
        // top of the text near row 0; for example, a bounds height of 9 draws with its baseline at
        // y 9.
        tPaint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, 0, bounds.height(), tPaint);
        return image;
    }

    /*
     * **************************** EDIT INTERFACE ****************************
     */

    @Override
    public Bitmap performTransformOnImage(Bitmap bitmap) {
        return textifyImage(bitmap);
    }

    @Override
    public Object startEditingPhotoEditorView(PhotoEditorView photoEditorView, Object context) {
        // No editing context is needed, and stopEditingPhotoEditorView does nothing with it.
        return null;
    }

    @Override
    public Object applyOnPhotoEditorView(PhotoEditorView photoEditorView) {
        // Each call creates and adds a new wrap_content TextView, so applying twice shows two
        // views, and each must be removed with its own returned context.
        TextView textView = new TextView(photoEditorView.getContext());
        textView.setText(this.text);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        photoEditorView.getOverlaysView().addView(textView);
        return textView;
    }

    @Override
    public void stopEditingPhotoEditorView(PhotoEditorView photoEditorView, Object context, Object editingContext) {

    }

    @Override
    public void disapplyPhotoEditorView(PhotoEditorView photoEditorView, Object context) {
        // context must be the TextView returned by applyOnPhotoEditorView; any other type throws a
        // ClassCastException.
        View view = (View) context;
        photoEditorView.getOverlaysView().removeView(view);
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
        // Only the text is parceled; the delegate is not.
        dest.writeString(this.text);
    }

    protected TextOverlayTransform(Parcel in) {
        this.text = in.readString();
    }

    public static final Parcelable.Creator<TextOverlayTransform> CREATOR = new Parcelable.Creator<TextOverlayTransform>() {
        @Override
        public TextOverlayTransform createFromParcel(Parcel source) {
            return new TextOverlayTransform(source);
        }

        @Override
        public TextOverlayTransform[] newArray(int size) {
            return new TextOverlayTransform[size];
        }
    };
}
