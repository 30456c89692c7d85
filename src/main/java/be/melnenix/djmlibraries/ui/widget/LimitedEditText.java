/*
 * An edit text with optional caps on line count, total characters and characters per line, where
 * -1 means no cap. A LimitedTextWatcher records the text and cursor before each edit and puts them
 * back afterward if any set cap is exceeded. With a per-line width, lines and characters are
 * measured through StringUtils using that width; otherwise lines are split on newlines and
 * newlines are not counted as characters. The Context constructor attaches the watcher, and
 * inflated views attach it in onFinishInflate.
 */
package be.melnenix.djmlibraries.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import be.melnenix.djmlibraries.R;
import be.melnenix.djmlibraries.ui.widget.swag.SwagEditText;
import be.melnenix.djmlibraries.utils.StringUtils;

/**
 * Packages : djmlibraries
 */
public class LimitedEditText extends SwagEditText {

    /**
     * Each cap is disabled only by exactly -1; every check compares against -1.
     */
    protected int mMaxCharactersPerLines = -1;
    protected int mMaxLines = -1;
    protected int mMaxCharacters = -1;


    public LimitedEditText(Context context) {
        super(context);
        addTextChangedListener(new LimitedTextWatcher());
    }

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public LimitedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LimitedEditText);
        mMaxCharacters = a.getInt(R.styleable.LimitedEditText_maxCharacters, -1);
        mMaxCharactersPerLines = a.getInt(R.styleable.LimitedEditText_maxCharactersPerLine, -1);
        mMaxLines = a.getInt(R.styleable.LimitedEditText_maxLines, -1);

        a.recycle();
    }

    public int getMaxCharactersPerLines() {
        return mMaxCharactersPerLines;
    }

    /**
     * Returns this class's own cap, not TextView's line limit.
     */
    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    public int getMaxTotalCharacters() {
        return mMaxCharacters;
    }

    /**
     * With a per-line width, counting goes to StringUtils; otherwise newlines are dropped, so
     * "ab\ncd" counts 4.
     */
    public int getTotalWritedCharacters() {
        if (mMaxCharactersPerLines != -1) {
            return StringUtils.countCharLimitedByLength(getText().toString(), mMaxCharactersPerLines);
        } else {
            return getText().toString().replace("\n", "").length();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Attached after inflation; a view created in code with the Context constructor gets its
        // watcher there.
        addTextChangedListener(new LimitedTextWatcher());
    }

    public void setMaxCharactersPerLines(int maxCharactersPerLines) {
        mMaxCharactersPerLines = maxCharactersPerLines;
    }

    /**
     * Does not call super, so TextView's own line limit stays unchanged; only the watcher enforces
     * this value.
     */
    @Override
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }

    public void setMaxTotalCharacters(int maxCharacters) {
        mMaxCharacters = maxCharacters;
    }

    private class LimitedTextWatcher implements TextWatcher {

        private int mPreviousCursorPosition;
        private String mText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the full text and where the edit starts, used to undo an edit that
            // breaks a cap.
            mText = s.toString();
            mPreviousCursorPosition = start;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Detached while it may call setText, so putting the snapshot back doesn't run this
            // method again.
            removeTextChangedListener(this);

            if (mMaxCharactersPerLines == -1) {
                if ((getMaxLines() != -1 && editable.toString().split("\n", -1).length > getMaxLines()) ||
                        (getMaxTotalCharacters() != -1 && editable.toString().replace("\n", "").length() > getMaxTotalCharacters())) {
                    setText(mText);
                    // The cursor goes back to where the rejected edit began.
                    setSelection(mPreviousCursorPosition);
                }
            } else {
                if ((getMaxLines() != -1 && StringUtils.countLinesNumberLimitedByLength(editable.toString(), getMaxCharactersPerLines()) > getMaxLines()) ||
                        (getMaxTotalCharacters() != -1 && StringUtils.countCharLimitedByLength(editable.toString(), getMaxCharactersPerLines()) > getMaxTotalCharacters())) {
                    setText(mText);
                    setSelection(mPreviousCursorPosition);
                }

            }

            // Re-attached so the next edit is checked again.
            addTextChangedListener(this);


        }
    }

}
