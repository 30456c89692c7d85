/*
 * Button built on CompoundButton, so it carries a checked state, whose font is loaded from the
 * asset path in swagFontAssetDir.
 */
package be.melnenix.djmlibraries.ui.widget.swag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import be.melnenix.djmlibraries.R;

/**
 * A custom Button that reads the string attr swagFontAssetDir and
 * sets that as it's font.
 *
 */
public class SwagButton extends CompoundButton {

    public SwagButton(Context context) {
        super(context);
    }

    /**
     * Resolves the attribute from attrs and the theme only; defStyle is not passed here, so a
     * style given that way cannot supply the font.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray array = getContext()
                .obtainStyledAttributes(attrs, R.styleable.SwagFont);
        String swagFontAssetDir = array
                .getString(R.styleable.SwagFont_swagFontAssetDir);
        array.recycle();

        if (!TextUtils.isEmpty(swagFontAssetDir) && !isInEditMode()) {
            // Each view builds its own Typeface from assets, with no caching between instances.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    swagFontAssetDir));
        }
    }

    public SwagButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public SwagButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

}
