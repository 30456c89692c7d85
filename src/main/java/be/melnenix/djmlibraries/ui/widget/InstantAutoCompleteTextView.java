/*
 * An auto-complete field that can show suggestions with no typed text and can carry the same
 * tap-to-clear cancel icon as ClearableEditText. The threshold is mirrored in mThreshold because
 * the platform setter turns values of 0 or less into 1. A stored 0 makes enoughToFilter always
 * true and starts filtering on the current text when the field gains focus. The XML constructors
 * read the threshold (default 2) and the clearable flag through initAttrs.
 */
package be.melnenix.djmlibraries.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import be.melnenix.djmlibraries.R;
import be.melnenix.djmlibraries.ui.widget.swag.SwagAutoCompleteTextView;

/**
 * Packages : djmlibraries
 */
public class InstantAutoCompleteTextView extends SwagAutoCompleteTextView {

    /**
     * Set by setClearable and reported by isClearable; the touch handling checks the right
     * drawable instead.
     */
    protected boolean mClearable;
    /**
     * Holds the threshold exactly as passed to setThreshold, including 0.
     */
    protected int mThreshold;

    public InstantAutoCompleteTextView(Context context) {
        super(context);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initClearableComponent() {
        Drawable right = getContext().getResources().getDrawable(R.drawable.ic_action_cancel);

        setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
    }

    private void removeClearableComponent() {
        // Clears all four compound drawables, which also turns off the clear hit test.
        setCompoundDrawables(null, null, null, null);
    }

    @Override
    public boolean enoughToFilter() {
        // A zero threshold allows suggestions even for empty text; otherwise the platform's length
        // check applies.
        if (mThreshold == 0) return true;
        else return super.enoughToFilter();
    }

    @Override
    public int getThreshold() {
        // Returns the raw value, so this can be 0 where the platform would report 1.
        return mThreshold;
    }

    /**
     * Sets the InstantAutoCompleteTextView attributes as defined in the XML file
     * @param attrs
     */
    protected void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InstantAutoCompleteTextView);
        setThreshold(a.getInt(R.styleable.InstantAutoCompleteTextView_completionThreshold, 2)); // default is 2
        setClearable(a.getBoolean(R.styleable.InstantAutoCompleteTextView_clearable, false));

        a.recycle();
    }

    public boolean isClearable() {
        return mClearable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mThreshold == 0 && focused) {
            // Filters as soon as the field gains focus, before any typing.
            performFiltering(getText(), getThreshold());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (getCompoundDrawables()[2] != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Same hit area as ClearableEditText: from the icon's left edge to the right
                // padding, inside the vertical padding.
                if (x >= (getWidth() - getPaddingRight() - getCompoundDrawables()[2].getBounds().width())
                        && x <= (getWidth() - getPaddingRight())
                        && y >= getPaddingTop()
                        && y <= (getHeight() - getPaddingBottom())) {
                    setText("");

                    // Turn the release into a cancel so super.onTouchEvent doesn't handle it as a tap
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setClearable(boolean clearable) {
        mClearable = clearable;
        if (clearable) {
            initClearableComponent();
        } else {
            removeClearableComponent();
        }
    }

    @Override
    public void setThreshold(int threshold) {
        // Super is called first so the platform keeps its own clamped copy, while the raw value,
        // possibly 0, is kept here.
        super.setThreshold(threshold);
        this.mThreshold = threshold;
    }
}
