/*
 * Sends a password recovery request for the mail address typed in the screen's view and reacts to
 * the server's answer. onCreateView builds a PasswordRecoveryView and wires its button to
 * executeRequest, inherited from AbstractRequestFragment. getRequest supplies the request, built
 * from the field's current text. On success the fragment shows a toast, tracks the event and hands
 * the mail to the hosting activity. On failure, a client error body is parsed as a list of
 * FailedResponse so a mail error can be shown on the field. The activity is held as the callback
 * only while attached, and only if it implements PasswordRecoveryCallbacks.
 */
package lu.belviria.smartpostcard.features.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.lang.reflect.Type;
import java.util.Collection;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.AbstractRequestFragment;
import lu.belviria.smartpostcard.models.account.FailedResponse;
import lu.belviria.smartpostcard.models.account.MessageSuccessResponse;
import lu.belviria.smartpostcard.request.PasswordRecoverySendRequest;

import org.springframework.web.client.HttpClientErrorException;

public class PasswordRecoveryFragment extends AbstractRequestFragment<PasswordRecoverySendRequest, MessageSuccessResponse> {

	/**
	 * Implemented by the hosting activity, which receives the typed mail once the recovery request
	 * has succeeded.
	 */
	public interface PasswordRecoveryCallbacks {
		void onPasswordRecoveryClick(String mail);
	}

	// ===========================================================
	// Static methods
	// ===========================================================

	public static PasswordRecoveryFragment newInstance(String mail) {
		return new PasswordRecoveryFragment();
	}

	// ===========================================================
	// Fields
	// ===========================================================

	private PasswordRecoveryCallbacks	mPasswordRecoveryCallbacks;

	/**
	 * Created in onCreateView; getRequest, onRequestFailure and onRequestSuccess all read it, so
	 * they assume the view already exists.
	 */
	private PasswordRecoveryView		mPasswordRecoveryView;

	// ===========================================================
	// Methods from/for super Class
	// ===========================================================

	@Override
	protected ProgressDialogFragment getProgressDialogFragment() {
		// Title and message of the progress dialog used while the recovery request runs.
		return ProgressDialogFragment.newInstance(getString(R.string.mp_password_recovery_title_running), getString(R.string.mp_password_recovery_message_running));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface leaves the field null, which makes
			// onRequestSuccess skip its toast, tracking and callback.
			mPasswordRecoveryCallbacks = (PasswordRecoveryCallbacks) activity;
		} catch (ClassCastException cce) {
			// don't do anything
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Track Page View
		if (savedInstanceState == null) {
			// Tracked only on first creation, so recreating the fragment from saved state, for
			// example on rotation, does not count a second page view.
			SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/changePassword");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mPasswordRecoveryView = new PasswordRecoveryView(getActivity(), container);
		mPasswordRecoveryView.setOnRecoverClickListener(mOnRecoverClickListener);

		return mPasswordRecoveryView.getView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a response that arrives after detach does not call into the old activity.
		mPasswordRecoveryCallbacks = null;
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		super.onRequestFailure(spiceException);
		// Only an HTTP client error (4xx) carries a body worth parsing; any other cause, such as a
		// missing connection, falls through to the generic message.
		if (spiceException.getCause() instanceof HttpClientErrorException) {
			try {
				HttpClientErrorException httpClientErrorException = (HttpClientErrorException) spiceException.getCause();
				String json = httpClientErrorException.getResponseBodyAsString();
				// The TypeToken keeps the generic type, so Gson builds FailedResponse elements
				// instead of untyped maps.
				Type collectionType = new TypeToken<Collection<FailedResponse>>() {
				}.getType();
				Gson gson = new Gson();
				// Example: a body with one mail error and one unknown entry sets the field error
				// and also shows the unknown-error message. A body that is not a JSON array makes
				// Gson throw, and the catch turns that into the generic message.
				Collection<FailedResponse> errors = gson.fromJson(json, collectionType);
				for (FailedResponse failedResponse : errors) {
					// A mail error is shown on the field, using its first message; an unknown
					// error is reported as such. An entry with an empty errors array throws into
					// the catch.
					if (!failedResponse.isUnknowError()) {
						if (failedResponse.isMailError()) {
							mPasswordRecoveryView.setErrorMail(failedResponse.getErrors()[0]);
						}
					} else {
						showUnknowNetworkError();
					}
				}
			} catch (Exception ex) {
				// Unknown error
				showUnknowNetworkError();
			}
		} else {
			// Unknown error
			showUnknowNetworkError();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Set on every resume, so the title replaces whatever the previous screen left on the
			// activity.
			getActivity().setTitle(R.string.mp_password_recovery_title);
		} catch (ClassCastException cce) {
			// don't do anything
		}
	}

	// ===========================================================
	// Methods from/for super Interface
	// ===========================================================

	@Override
	protected PasswordRecoverySendRequest getRequest() {
		// The field is read when the request is built, so the mail sent is whatever was typed at
		// the moment the button was pressed.
		return new PasswordRecoverySendRequest(mPasswordRecoveryView.getMail());
	}

	@Override
	public void onRequestSuccess(MessageSuccessResponse result) {
		super.onRequestSuccess(result);
		if (mPasswordRecoveryCallbacks != null) {
			// Inform recovery done
			showToast(R.string.mp_password_recovery_confirm_toast);

			// And track it
			SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/passwordChanged");
			// The mail is read back from the field rather than from the request, so it is the
			// field's current text.
			mPasswordRecoveryCallbacks.onPasswordRecoveryClick(mPasswordRecoveryView.getMail());
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private View.OnClickListener mOnRecoverClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRecoverClick();
		}
	};

	private void onRecoverClick() {
		executeRequest();
	}

}
