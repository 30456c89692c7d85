/*
 * A labelled text input built from a layout, with a title view above an edit field. Both take the
 * same name, as label and as hint. XML attributes are applied after inflation, so initView must
 * run before initAttrs. The typed text is saved and restored by this layout through
 * StringSavedState, not by the inner field. The other public methods forward straight to the edit
 * field.
 */
package lu.belviria.smartpostcard.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import be.melnenix.djmlibraries.ui.StringSavedState;
import be.melnenix.djmlibraries.ui.widget.swag.SwagEditText;
import be.melnenix.djmlibraries.ui.widget.swag.SwagTextView;

import lu.belviria.smartpostcard.R;

public class FieldFormView extends RelativeLayout {

    protected SwagTextView mTitle;
    protected SwagEditText mField;

    public FieldFormView(Context context) {
        super(context);
        initView();
    }

    /**
     * Only the XML constructors call initAttrs. The one-argument constructor leaves the field with
     * the layout's defaults.
     */
    public FieldFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initAttrs(attrs);
    }

    public FieldFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initAttrs(attrs);
    }

    public Editable getText() {
        return mField.getText();
    }

    protected void initAttrs(AttributeSet attrs) {
        // Any attribute missing from the XML falls back to the default passed to its getter: no
        // password, a null name, IME_NULL and input type 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.mp_FieldFormView);
        setPassword(a.getBoolean(R.styleable.mp_FieldFormView_password, false));
        setFieldName(a.getString(R.styleable.mp_FieldFormView_fieldName));
        mField.setImeOptions(a.getInt(R.styleable.mp_FieldFormView_android_imeOptions, EditorInfo.IME_NULL));
        // This runs after setPassword, so the type set here is the one the field ends up with.
        mField.setInputType(a.getInt(R.styleable.mp_FieldFormView_android_inputType, 0));
        a.recycle();
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mp_view_field_form, this, true);
        mTitle = (SwagTextView) findViewById(R.id.mp_view_field_form_title);
        mField = (SwagEditText) findViewById(R.id.mp_view_field_form_field);
        // Every instance inflates children with the same ids. If the field saved its own state,
        // several FieldFormViews on one screen would restore one another's text, so this layout
        // does the saving instead.
        mField.setSaveEnabled(false);
        this.setSaveEnabled(true);
    }

    @Override
    public void onRestoreInstanceState(Parcelable in) {
        // State that onSaveInstanceState did not build goes straight to the superclass, and the
        // text is left as it is.
        if (!(in instanceof StringSavedState)) {
            super.onRestoreInstanceState(in);
            return;
        }

        StringSavedState ss = (StringSavedState) in;
        super.onRestoreInstanceState(ss.getSuperState());
        mField.setText(ss.stringToSave);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        StringSavedState ss = new StringSavedState(super.onSaveInstanceState());
        // Only the text is kept. Error, enabled flag and input type are not saved.
        ss.stringToSave = mField.getText().toString();
        return ss;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner field changes. This layout's own enabled flag is untouched because super
        // is not called.
        mField.setEnabled(enabled);
    }

    public void setError(CharSequence error) {
        mField.setError(error);
    }

    public void setError(CharSequence error, Drawable icon) {
        mField.setError(error, icon);
    }

    public void setFieldName(String fieldName) {
        mTitle.setText(fieldName);
        mField.setHint(fieldName);
    }

    public void setPassword(boolean password) {
        // Passing false leaves the current input type unchanged; it does not clear a password
        // type.
        if (password)
            mField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setText(String text) {
        mField.setText(text);
    }

}
