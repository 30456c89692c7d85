/*
 * An edit text that can show a cancel icon as its right compound drawable and empties its text
 * when a touch is released over that icon. setClearable adds or removes the icon, and the XML
 * constructors call it through initAttrs with the clear attribute, which defaults to false.
 * onTouchEvent checks the right drawable slot rather than mClearable, so any right drawable acts
 * as the clear button.
 */
package be.melnenix.djmlibraries.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import be.melnenix.djmlibraries.R;
import be.melnenix.djmlibraries.ui.widget.swag.SwagEditText;

public class ClearableEditText extends SwagEditText {
    private boolean mClearable;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initClearableComponent() {
        Drawable right = getContext().getResources().getDrawable(R.drawable.ic_action_cancel);

        // Intrinsic bounds give the drawable a real width, which the hit test in onTouchEvent
        // needs.
        setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
    }

    private void removeClearableComponent() {
        // Clears all four compound drawables, not just the right one, so slot 2 becomes null and
        // touches pass straight through.
        setCompoundDrawables(null, null, null, null);
    }

    protected void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
        setClearable(a.getBoolean(R.styleable.ClearableEditText_clear, false));

        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Index 2 is the right drawable, in left, top, right, bottom order.
            if (getCompoundDrawables()[2] != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The hit area runs from the icon's left edge to the right padding and stays
                // within the vertical padding. Example: with width 400, icon 48 and right padding
                // 16, x must be 336 to 384.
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

        // Still called after a clear, so the view gets the cancelled gesture and resets its press
        // state.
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


}
