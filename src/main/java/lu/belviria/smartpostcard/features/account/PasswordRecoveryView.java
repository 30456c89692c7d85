/*
 * Holds the password recovery layout's mail field and recover button, and gives the fragment
 * narrow methods to read the mail, set or clear its error, and attach the click listener. Each
 * constructor obtains the root view through ViewHolder and then calls initView. initView fills
 * both fields, so it must run before any other method.
 */
package lu.belviria.smartpostcard.features.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.utils.widget.FieldFormView;

public class PasswordRecoveryView extends ViewHolder {

	// ===========================================================
	// Fields
	// ===========================================================

	protected FieldFormView	mMail;
	protected Button			mRecover;

	// ===========================================================
	// Methods From/For Super Class
	// ===========================================================

	public PasswordRecoveryView(Context context) {
		super(context, R.layout.mp_fragment_password_recovery);
		initView();
	}

	public PasswordRecoveryView(Context context, ViewGroup container) {
		super(context, R.layout.mp_fragment_password_recovery, container);
		initView();
	}

	public PasswordRecoveryView(View view) {
		super(view);
		initView();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void clearError() {
		mMail.setError(null);
	}

	public String getMail() {
		// The text is returned as typed, with no trimming or validation here; the server's reply
		// is what reports a bad address.
		return mMail.getText().toString();
	}

	protected void initView() {
		mMail = (FieldFormView) findViewById(R.id.mp_fragment_password_recovery_mail);
		mRecover = (Button) findViewById(R.id.mp_fragment_password_recovery);
	}

	public void setErrorMail(String errorMessage) {
		// Receives the first message of a mail error parsed by the fragment from the server's
		// reply.
		mMail.setError(errorMessage);
	}

	public void setMail(String mail) {
		mMail.setText(mail);
	}

	public void setOnRecoverClickListener(View.OnClickListener listener) {
		mRecover.setOnClickListener(listener);
	}

}
