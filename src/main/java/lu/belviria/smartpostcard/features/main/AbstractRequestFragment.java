package lu.belviria.smartpostcard.features.main;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.models.account.AbstractSuccessResponse;
import lu.belviria.smartpostcard.request.AbstractRequest;
import lu.belviria.smartpostcard.services.JacksonXmlSpiceService;

/**
 * Fragment running one kind of server request through RoboSpice. The SpiceManager is started in onStart and
 * stopped in onStop, so requests are executed and answered only while the fragment is started. While a request
 * runs, the dialog given by getProgressDialogFragment() is shown; it is dismissed on the answer.
 *
 * @param <TRequest> the request built by getRequest()
 * @param <TResult>  its success response
 */
public abstract class AbstractRequestFragment<TRequest extends AbstractRequest<TResult>, TResult extends AbstractSuccessResponse>
        extends Fragment implements RequestListener<TResult> {

    private static final String PROGRESS_DIALOG_TAG = "request_progress_dialog";

    protected SpiceManager mSpiceManager = new SpiceManager(JacksonXmlSpiceService.class);

    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * @return the request to execute, built at each execution
     */
    protected abstract TRequest getRequest();

    /**
     * @return the dialog shown while the request runs, or null for none
     */
    protected ProgressDialogFragment getProgressDialogFragment() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Executes getRequest() with the progress dialog.
     */
    protected void executeRequest() {
        executeRequest(true);
    }

    /**
     * Executes getRequest(); the progress dialog is shown only when showProgress is true.
     */
    protected void executeRequest(boolean showProgress) {
        if (showProgress) {
            showProgressDialog();
        }
        mSpiceManager.execute(getRequest(), this);
    }

    @Override
    public void onRequestSuccess(TResult result) {
        dismissProgressDialog();
    }

    /**
     * Dismisses the progress dialog; a missing network goes to onNoNetworkException(). Other errors are for the
     * subclasses.
     */
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        dismissProgressDialog();
        if (spiceException instanceof NoNetworkException) {
            onNoNetworkException();
        }
    }

    /**
     * Called when a request failed because there is no network: tells the user so.
     */
    protected void onNoNetworkException() {
        showToast(R.string.mp_generals_no_network);
    }

    /**
     * Tells the user that the server could not be reached or gave no usable answer.
     */
    protected void showUnknowNetworkError() {
        showToast(R.string.mp_generals_unknown_error);
    }

    protected void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    private void showProgressDialog() {
        dismissProgressDialog();
        mProgressDialogFragment = getProgressDialogFragment();
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.show(getFragmentManager(), PROGRESS_DIALOG_TAG);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.dismissAllowingStateLoss();
            mProgressDialogFragment = null;
        }
    }
}
