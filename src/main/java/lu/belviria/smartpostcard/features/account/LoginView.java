/*
 * Holds the widgets of the login layout and lets a fragment attach click listeners, read the typed
 * mail and password, and show or clear errors under the two fields. The widgets are looked up by
 * id once, when any constructor runs. The three constructors differ only in how the base
 * ViewHolder gets its root view: inflated alone, inflated into a parent, or taken from an existing
 * view.
 */
package lu.belviria.smartpostcard.features.account;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.melnenix.djmlibraries.ui.ViewHolder;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.utils.widget.FieldFormView;

public class LoginView extends ViewHolder {

    protected FieldFormView mMail;
    protected FieldFormView mPassword;
    protected Button mPasswordForgot;
    protected Button mCreateAccount;
    protected Button mLogin;
    protected LoginButton mLoginFacebookButton;
    protected SignInButton mLoginGoogleButton;


    /**
     * <p>
     * Create a root LoginView
     *
     * @param context
     */

    public LoginView(Context context) {
        super(context, R.layout.mp_fragment_login);
        initView();
    }

    /**
     * <p>
     * Create a LoginView inflated on a ViewGroup
     *
     * @param context
     * @param parent
     */
    public LoginView(Context context, ViewGroup parent) {
        super(context, R.layout.mp_fragment_login, parent);
        initView();
    }

    /**
     * <p>
     * Create a LoginView
     *
     * @param view
     */
    public LoginView(View view) {
        super(view);
        initView();
    }

    /**
     * Each constructor calls this after the base class holds its view, and the casts assume the
     * layout ids hold these widget types. The Facebook button is set to request the email read
     * permission.
     */
    protected void initView() {
        mMail = (FieldFormView) findViewById(R.id.mp_fragment_login_mail);
        mPassword = (FieldFormView) findViewById(R.id.mp_fragment_login_password);
        mPasswordForgot = (Button) findViewById(R.id.mp_fragment_login_password_forgot);
        mCreateAccount = (Button) findViewById(R.id.mp_fragment_login_create_account);
        mLogin = (Button) findViewById(R.id.mp_fragment_login_login);
        mLoginFacebookButton = (LoginButton) findViewById(R.id.mp_fragment_facebook_login);
        mLoginFacebookButton.setReadPermissions("email");
        mLoginGoogleButton = (SignInButton) findViewById(R.id.mp_fragment_google_login);
    }

    public void setOnPasswordForgotClickListener(final View.OnClickListener onClickListener) {
        mPasswordForgot.setOnClickListener(onClickListener);
    }

    public void setOnCreateAccountClickListener(final View.OnClickListener onClickListener) {
        mCreateAccount.setOnClickListener(onClickListener);
    }

    public void setOnLoginClickListener(final View.OnClickListener onClickListener) {
        mLogin.setOnClickListener(onClickListener);
    }


    /**
     * The Facebook button starts its login from this fragment, so the result is delivered to that
     * fragment's onActivityResult.
     */
    public void setFragmentForFacebook(Fragment fragment) {
        mLoginFacebookButton.setFragment(fragment);
    }

    /**
     * Click handling for the Google sign-in button is left entirely to the given listener.
     */
    public void setLoginGoogleButtonClickListener(final View.OnClickListener onClickListener){ mLoginGoogleButton.setOnClickListener(onClickListener); }

    public void setMail(final String mail) {
        mMail.setText(mail);
    }

    public void setPassword(final String password) {
        mPassword.setText(password);
    }

    /**
     * The message appears under the mail field; the login failure handling passes the first server
     * error here.
     */
    public void setErrorMail(final String error) {
        mMail.setError(error);
    }

    public void setErrorPassword(final String error) {
        mPassword.setError(error);
    }

    /**
     * Passing null removes the error shown on each of the two fields.
     */
    public void clearError() {
        mMail.setError(null);
        mPassword.setError(null);
    }

    /**
     * Converts the current field text to a String on every call, so the value reflects what is
     * typed at that moment.
     */
    public String getMail() {
        return mMail.getText().toString();
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

}
