/*
 * Holds the credit transfer layout's mail field and transfer button, and exposes methods for
 * reading the mail, setting or clearing its error, and attaching the click listener. Each
 * constructor gets the root view through ViewHolder and then calls initView. initView looks up
 * both widgets, so every other method depends on it having run first.
 */
package lu.belviria.smartpostcard.features.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import be.melnenix.djmlibraries.ui.ViewHolder;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.utils.widget.FieldFormView;

public class TransferCreditView extends ViewHolder {

	// ===========================================================
	// Fields
	// ===========================================================

	protected FieldFormView	mMail;
	protected Button			mTransfer;

	// ===========================================================
	// Methods From/For Super Class
	// ===========================================================

	public TransferCreditView(Context context) {
		super(context, R.layout.mp_fragment_transfer_credit);
		initView();
	}

	public TransferCreditView(Context context, ViewGroup container) {
		super(context, R.layout.mp_fragment_transfer_credit, container);
		initView();
	}

	public TransferCreditView(View view) {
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
		// The text is returned as typed, with no trimming or validation; checking the address is
		// left to the server's reply.
		return mMail.getText().toString();
	}

	protected void initView() {
		mMail = (FieldFormView) findViewById(R.id.mp_fragment_transfer_credit_mail);
		mTransfer = (Button) findViewById(R.id.mp_fragment_transfer_credit_transfer);
	}

	public void setErrorMail(String errorMessage) {
		// Receives the first message of a mail error parsed by the fragment from the server's
		// reply.
		mMail.setError(errorMessage);
	}

	public void setMail(String mail) {
		mMail.setText(mail);
	}

	public void setOnTransferCreditClickListener(View.OnClickListener listener) {
		mTransfer.setOnClickListener(listener);
	}

}
