/*
 * Sends a credit transfer request for the mail address typed in the screen's view and reacts to
 * the server's answer. onCreateView builds a TransferCreditView; its button clears the previous
 * field error and then calls the inherited executeRequest, for which getRequest builds the request
 * from the typed mail. On success the fragment shows a toast, tracks the event and tells the
 * activity. On failure, a client error body is parsed as a list of FailedResponse so a mail error
 * can be placed on the field. The activity is held as the callback only while attached, and only
 * if it implements TransferCreditCallbacks.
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
import lu.belviria.smartpostcard.request.TransferCreditRequest;

import org.springframework.web.client.HttpClientErrorException;

public class TransferCreditFragment extends AbstractRequestFragment<TransferCreditRequest, MessageSuccessResponse> {

	/**
	 * Implemented by the hosting activity and told once a transfer has succeeded; unlike password
	 * recovery, it receives no mail.
	 */
	public interface TransferCreditCallbacks {
		void onTransferedCredit();
	}

	// ===========================================================
	// Static methods
	// ===========================================================

	public static TransferCreditFragment newInstance() {
		return new TransferCreditFragment();
	}

	// ===========================================================
	// Fields
	// ===========================================================

	private TransferCreditCallbacks	mTransferCreditCallbacks;

	/**
	 * Created in onCreateView and read by getRequest, the failure handler and the click handler,
	 * which all assume it exists.
	 */
	private TransferCreditView		mTransferCreditView;

	// ===========================================================
	// Methods from/for super Class
	// ===========================================================

	@Override
	protected ProgressDialogFragment getProgressDialogFragment() {
		// Title and message of the progress dialog used while the transfer request runs.
		return ProgressDialogFragment.newInstance(getString(R.string.mp_transfer_credit_title_running), getString(R.string.mp_transfer_credit_message_running));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface leaves the field null, so
			// onRequestSuccess then skips its toast, tracking and callback.
			mTransferCreditCallbacks = (TransferCreditCallbacks) activity;
		} catch (ClassCastException cce) {
			// don't do anything
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Track Page View
		if (savedInstanceState == null) {
			// Skipped when restoring from saved state, so a recreated screen is not tracked twice.
			SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/credit/transfer");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mTransferCreditView = new TransferCreditView(getActivity(), container);
		mTransferCreditView.setOnTransferCreditClickListener(mOnTransferCreditClickListener);

		return mTransferCreditView.getView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so a late response cannot call into an activity that is no longer attached.
		mTransferCreditCallbacks = null;
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		super.onRequestFailure(spiceException);
		// Only HTTP client errors (4xx) are parsed; any other failure cause shows the generic
		// message.
		if (spiceException.getCause() instanceof HttpClientErrorException) {
			try {
				HttpClientErrorException httpClientErrorException = (HttpClientErrorException) spiceException.getCause();
				String json = httpClientErrorException.getResponseBodyAsString();
				// The TypeToken keeps the generic type so Gson creates FailedResponse elements.
				Type collectionType = new TypeToken<Collection<FailedResponse>>() {
				}.getType();
				Gson gson = new Gson();
				// Example: a reply holding a single mail error with messages ["a", "b"] puts "a"
				// on the field. A body that cannot be read as a JSON array throws, and the catch
				// shows the generic message.
				Collection<FailedResponse> errors = gson.fromJson(json, collectionType);
				for (FailedResponse failedResponse : errors) {
					// A mail error reaches the field, using its first message; an unknown error is
					// reported as such.
					if (!failedResponse.isUnknowError()) {
						if (failedResponse.isMailError()) {
							mTransferCreditView.setErrorMail(failedResponse.getErrors()[0]);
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
			// Set on every resume, so the title is restored when the user comes back from another
			// screen.
			getActivity().setTitle(R.string.mp_transfer_title);
		} catch (ClassCastException cce) {
			// don't do anything
		}
	}

	// ===========================================================
	// Methods from/for super Interface
	// ===========================================================

	@Override
	protected TransferCreditRequest getRequest() {
		// The typed mail is the transfer request's only input.
		return new TransferCreditRequest(mTransferCreditView.getMail());
	}

	@Override
	public void onRequestSuccess(MessageSuccessResponse result) {
		super.onRequestSuccess(result);
		if (mTransferCreditCallbacks != null) {
			// Inform transfer done
			showToast(R.string.mp_transfer_credit_confirm_toast);

			// And track it
			SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/transfered");
			// Called after the toast and tracking, so the activity may leave this screen without
			// losing them.
			mTransferCreditCallbacks.onTransferedCredit();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private View.OnClickListener mOnTransferCreditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onTransferCreditClick();
		}
	};

	private void onTransferCreditClick() {
		// Removes the error from a previous failed attempt before sending, so only errors from
		// this response stay on the field.
		mTransferCreditView.clearError();
		executeRequest();
	}

}
