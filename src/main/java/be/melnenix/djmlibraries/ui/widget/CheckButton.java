/*
 * A compound button whose own toggle() does nothing, so a click never flips its checked state;
 * callers flip it with supportToggle(). All three constructors lead into the three-argument one,
 * which reads an optional font asset path from the SwagFont attributes and sets it as the typeface
 * unless the view is in the layout editor.
 */
package be.melnenix.djmlibraries.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import be.melnenix.djmlibraries.R;

public class CheckButton extends CompoundButton {

    public CheckButton(Context context) {
        this(context, null);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyleToggle);
    }

    public CheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        // The typed array is recycled right after the path is read; with no attribute set,
        // assetDir is empty and no typeface is loaded.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwagFont);
        String assetDir = a.getString(R.styleable.SwagFont_swagFontAssetDir);
        a.recycle();

        if (!TextUtils.isEmpty(assetDir) && !this.isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), assetDir);
            this.setTypeface(tf);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Does nothing; use supportToggle() to actually toggle the checked state.
     */
    @Override
    public void toggle() {
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Calls the superclass toggle directly, bypassing the empty override above.
     */
    public void supportToggle() {
        super.toggle();
    }
}
