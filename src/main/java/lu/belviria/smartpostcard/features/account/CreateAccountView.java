/*
 * Holds the account-creation layout and exposes its three form fields and its create button
 * through getters, setters and error methods. This lets the fragment work with values rather than
 * view ids. Every constructor passes its source to ViewHolder and then calls initView, which looks
 * up all four widgets; the other methods assume that lookup found them.
 */
package lu.belviria.smartpostcard.features.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.utils.widget.FieldFormView;

public class CreateAccountView extends ViewHolder {

    protected FieldFormView mMail;
    protected FieldFormView mPassword;
    protected FieldFormView mConfirmPassword;

    protected Button mCreateAccount;

    /**
     * Builds from the layout resource without a parent; the next constructor also passes a parent,
     * and the one after wraps a view that is already built.
     */
    public CreateAccountView(Context context) {
        super(context, R.layout.mp_fragment_create_account);
        initView();
    }

    public CreateAccountView(Context context, ViewGroup parent) {
        super(context, R.layout.mp_fragment_create_account, parent);
        initView();
    }

    public CreateAccountView(View view) {
        super(view);
        initView();
    }

    protected void initView() {
        mMail = (FieldFormView) findViewById(R.id.mp_fragment_create_account_mail);
        mPassword = (FieldFormView) findViewById(R.id.mp_fragment_create_account_password);
        mConfirmPassword = (FieldFormView) findViewById(R.id.mp_fragment_create_account_password_confirm);

        mCreateAccount = (Button) findViewById(R.id.mp_fragment_create_account_create);
    }

    /**
     * Clears the messages on all three fields at once by passing null to each setError.
     */
    public void clearError() {
        mMail.setError(null);
        mPassword.setError(null);
        mConfirmPassword.setError(null);
    }

    public void setErrorMail(String error) {
        mMail.setError(error);
    }

    public void setErrorPassword(String error) {
        mPassword.setError(error);
    }

    public void setErrorConfirmPassword(String error) {
        mConfirmPassword.setError(error);
    }

    /**
     * Returns the current field text as a String, untrimmed; getPassword and getPasswordConfirm
     * work the same way on their own fields.
     */
    public String getMail() {
        return mMail.getText().toString();
    }

    /**
     * Used by CreateAccountFragment to pre-fill an address passed in its arguments.
     */
    public void setMail(String mail) {
        mMail.setText(mail);
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

    public String getPasswordConfirm() {
        return mConfirmPassword.getText().toString();
    }

    public void setOnCreateAccountClickListener(View.OnClickListener onCreateAccountClickListener) {
        mCreateAccount.setOnClickListener(onCreateAccountClickListener);
    }

}
