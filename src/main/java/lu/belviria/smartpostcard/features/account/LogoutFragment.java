/*
 * Logs the user out as soon as the fragment starts: onStart sends a new LogoutRequest through the
 * base request fragment. Success and failure alike clear the stored user, tell the host activity
 * through LogoutCallbacks and remove this fragment. The host therefore sees a logout whatever the
 * server answers.
 */
package lu.belviria.smartpostcard.features.account;

import android.app.Activity;
import android.os.Bundle;

import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;

import com.octo.android.robospice.persistence.exception.SpiceException;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.AbstractRequestFragment;
import lu.belviria.smartpostcard.models.account.MessageSuccessResponse;
import lu.belviria.smartpostcard.request.LogoutRequest;

public class LogoutFragment extends AbstractRequestFragment<LogoutRequest, MessageSuccessResponse> {

    private LogoutCallbacks mLogoutCallbacks;

    /**
     * Constructor
     */
    public LogoutFragment() {
        super();
    }

    public static LogoutFragment newInstance() {
        return new LogoutFragment();
    }

    @Override
    protected ProgressDialogFragment getProgressDialogFragment() {
        return ProgressDialogFragment.newInstance(getString(R.string.mp_logout_popup_title_running), getString(R.string.mp_logout_popup_message_running));
    }

    /**
     * Fails fast with a ClassCastException if the host activity does not implement
     * LogoutCallbacks.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mLogoutCallbacks = (LogoutCallbacks) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement LogoutCallbacks.");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logout path is tracked only on first creation, not again after recreation.
        if (savedInstanceState == null) {
            SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("account/logout");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLogoutCallbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request is sent on every start, so a fragment restarted before it is removed sends
        // another logout.
        executeRequest();
    }

    @Override
    protected LogoutRequest getRequest() {
        // A fresh request is built on every call.
        return new LogoutRequest();
    }


    @Override
    public void onRequestSuccess(final MessageSuccessResponse response) {
        super.onRequestSuccess(response);

        // Clears the stored user, notifies the host, then removes this fragment so no later start
        // sends the request again.
        clearUserInfo();
        if (mLogoutCallbacks != null) {
            mLogoutCallbacks.onLoggedOut();
        }
        getFragmentManager().beginTransaction().remove(LogoutFragment.this).commit();
    }

    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        super.onRequestFailure(spiceException);
        // Local user data is cleared even when the server call fails, so the app still ends up
        // logged out.
        clearUserInfo();
        if (mLogoutCallbacks != null) {
            mLogoutCallbacks.onLoggedOut();
        }
        getFragmentManager().beginTransaction().remove(LogoutFragment.this).commit();
    }

    /**
     * Overridden with an empty body, so nothing extra is done here when there is no network.
     */
    @Override
    protected void onNoNetworkException() {
    }

    private void clearUserInfo() {
        SmartPostcardApplication.getCurrent().getMobilePostcardUser().logout();
    }
    /*================================================== INTERFACE ==============================================================================*/

    /**
     * Callbacks for when logged out.
     */
    public static interface LogoutCallbacks {
        /**
         * Notify when user is logged out.
         */
        public void onLoggedOut();
    }



}
