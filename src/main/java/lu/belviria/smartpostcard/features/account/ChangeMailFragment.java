/*
 * Sends a change-of-email request with the address typed into a ChangeMailView and reports the
 * outcome. A click clears the field error and calls executeRequest from AbstractRequestFragment.
 * That base class asks getRequest for the request to send and later calls onRequestSuccess or
 * onRequestFailure. On success, the hosting activity receives the new address if it implements
 * ChangeMailCallbacks. On an HTTP client error, the server's JSON body is read to put a message on
 * the mail field.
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
import lu.belviria.smartpostcard.request.ChangeMailRequest;

import org.springframework.web.client.HttpClientErrorException;

public class ChangeMailFragment extends AbstractRequestFragment<ChangeMailRequest, MessageSuccessResponse> {

    private ChangeMailView mChangeMailView;
    /**
     * Set in onAttach only when the activity implements ChangeMailCallbacks and cleared in
     * onDetach, so it may be null and every use checks it first.
     */
    private ChangeMailCallbacks mChangeMailCallbacks;
    private View.OnClickListener mOnChangeMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onChangeMailClick();
        }
    };

    public static ChangeMailFragment newInstance() {
        return new ChangeMailFragment();
    }

    /**
     * Clearing first means an error left from an earlier attempt does not stay on screen while the
     * new request runs.
     */
    private void onChangeMailClick() {
        mChangeMailView.clearError();

        executeRequest();
    }

    @Override
    protected ProgressDialogFragment getProgressDialogFragment() {
        return ProgressDialogFragment.newInstance(getString(R.string.mp_change_mail_title_running), getString(R.string.mp_change_mail_message_running));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is swallowed and leaves the callback null; the request still works,
            // but onRequestSuccess then skips its tracking, toast and callback.
            mChangeMailCallbacks = (ChangeMailCallbacks) activity;
        } catch (ClassCastException ignore) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a first creation, so the screen path is tracked once rather than
        // again after each recreation such as a rotation.
        if (savedInstanceState == null) {
            SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/changeEmail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder is built against the container and its root is returned as this fragment's
        // view; getRequest and the error handlers rely on mChangeMailView having been set here.
        mChangeMailView = new ChangeMailView(getActivity(), container);
        mChangeMailView.setOnChangeMailClickListener(mOnChangeMailClickListener);
        return mChangeMailView.getView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mChangeMailCallbacks = null;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        super.onRequestFailure(spiceException);

        // Only HTTP client errors carry a body worth parsing; any other cause goes straight to the
        // generic error at the end.
        if (spiceException.getCause() instanceof HttpClientErrorException) {
            try {
                String responseIn = ((HttpClientErrorException)(spiceException.getCause())).getResponseBodyAsString();
                Type collectionType = new TypeToken<Collection<FailedResponse>>(){}.getType();
                // The body is expected to be a JSON array of FailedResponse entries. Malformed
                // JSON, a null result that makes the loop throw, or an entry with an empty errors
                // array all land in the catch and reach the generic error below.
                Collection<FailedResponse> failedResponse = new Gson().fromJson(responseIn, collectionType);

                // For example, two entries, a mail error and an unknown one, set the mail field
                // message and show the generic error once before returning.
                for (FailedResponse fR : failedResponse) {
                    if (!fR.isUnknowError()){
                        if (fR.isMailError())
                            mChangeMailView.setErrorMail(fR.getErrors()[0]);
                        else if (fR.isConfirmPasswordError()) {}
                    } else {
                        showUnknowNetworkError();
                    }
                }
                // Reached only when every entry was read, which skips a second generic error.
                return;
            } catch (Exception ignore) {}
        }
        showUnknowNetworkError();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getActivity().setTitle(R.string.mp_change_mail_title);
        } catch (ClassCastException ignore) {}
    }


    @Override
    protected ChangeMailRequest getRequest() {
        // The address is read from the field when the request is built, so it matches what was on
        // screen when the button was pressed.
        return new ChangeMailRequest(mChangeMailView.getMail());
    }

    @Override
    public void onRequestSuccess(MessageSuccessResponse result) {
        super.onRequestSuccess(result);

        // With no callback activity nothing is tracked or shown, even though the request
        // succeeded.
        if (mChangeMailCallbacks != null) {
            SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/emailChanged");
            showToast(R.string.mp_change_mail_confirm_toast);
            // The address handed to the activity is read from the field again at this point, as
            // the fragment keeps no copy of what it sent.
            mChangeMailCallbacks.onMailChanged(mChangeMailView.getMail());
        }
    }

    /**
     * Contract for the hosting activity; implementing it is optional, since onAttach ignores a
     * failed cast.
     */
    public interface ChangeMailCallbacks {
        public void onMailChanged(String mail);
    }
}
