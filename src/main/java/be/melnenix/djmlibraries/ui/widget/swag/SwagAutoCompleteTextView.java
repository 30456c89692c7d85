/*
 * Autocomplete text field that applies a font loaded from the app asset path given in the layout's
 * swagFontAssetDir attribute.
 */
package be.melnenix.djmlibraries.ui.widget.swag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import be.melnenix.djmlibraries.R;

/**
 * A custom AutoCompleteTextView that reads the string attr swagFontAssetDir and
 * sets that as it's font.
 *
 */
public class SwagAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Instances created in code skip initAttrs, so they keep the default typeface.
     */
    public SwagAutoCompleteTextView(Context context) {
        super(context);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray array = getContext()
                .obtainStyledAttributes(attrs, R.styleable.SwagFont);
        String swagFontAssetDir = array
                .getString(R.styleable.SwagFont_swagFontAssetDir);
        // The path string has already been copied out, so the TypedArray can be recycled before
        // the path is used.
        array.recycle();

        // A missing or empty attribute, or the layout editor preview, leaves the inherited
        // typeface in place.
        if (!TextUtils.isEmpty(swagFontAssetDir) && !isInEditMode()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    swagFontAssetDir));
        }
    }

    public SwagAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public SwagAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

}
