/*
 * Wraps the change-email layout in a ViewHolder and exposes its one mail field and its button, so
 * the fragment never touches view ids directly. Each constructor hands its source to ViewHolder
 * and then calls initView, so both widgets are looked up before any other method runs.
 */
package lu.belviria.smartpostcard.features.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.utils.widget.FieldFormView;

public class ChangeMailView extends ViewHolder {

    protected FieldFormView mMail;
    protected Button mChangeMail;

    public ChangeMailView(Context context) {
        super(context, R.layout.mp_fragment_change_mail);
        initView();
    }

    public ChangeMailView(Context context, ViewGroup parent) {
        super(context, R.layout.mp_fragment_change_mail, parent);
        initView();
    }

    public ChangeMailView(View view) {
        super(view);
        initView();
    }

    protected void initView() {
        mMail = (FieldFormView) findViewById(R.id.mp_fragment_change_mail_mail);
        mChangeMail = (Button) findViewById(R.id.mp_fragment_change_mail_change);
    }

    /**
     * Passing null to setError removes any message the field shows.
     */
    public void clearError() {
        mMail.setError(null);
    }

    public void setErrorMail(String error) {
        mMail.setError(error);
    }

    /**
     * Returns the field's current text converted to a String, without trimming.
     */
    public String getMail() {
        return mMail.getText().toString();
    }

    public void setMail(String mail) {
        mMail.setText(mail);
    }

    public void setOnChangeMailClickListener(View.OnClickListener onChangeMailClickListener) {
        mChangeMail.setOnClickListener(onChangeMailClickListener);
    }

}
