/*
 * Fetches info from the server with an InfoRequest as soon as the fragment starts. It hands the
 * InfoSuccessResponse to the hosting activity through InfoCallbacks, then removes itself after
 * success or failure. Unlike the account screens, it requires the activity to implement the
 * callback interface.
 */
package lu.belviria.smartpostcard.features.account;

import android.app.Activity;

import com.octo.android.robospice.persistence.exception.SpiceException;

import lu.belviria.smartpostcard.features.main.AbstractRequestFragment;
import lu.belviria.smartpostcard.models.account.InfoSuccessResponse;
import lu.belviria.smartpostcard.request.InfoRequest;

public class InfoFragment extends AbstractRequestFragment<InfoRequest, InfoSuccessResponse> {

    private InfoCallbacks mInfoCallbacks;

    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    @Override
    protected void onNoNetworkException() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mInfoCallbacks = (InfoCallbacks) activity;
        } catch (ClassCastException ignore) {
            // The rethrown exception names the interface, so attaching to an activity that does
            // not implement InfoCallbacks fails at once.
            throw new ClassCastException("Activity must implement " + InfoCallbacks.class.getSimpleName() + ".");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mInfoCallbacks = null;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        super.onRequestFailure(spiceException);

        // A failure is not passed to the activity; the fragment just removes itself, so the host
        // hears nothing.
        getFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start sends a new request; removal after the answer keeps it from being sent again.
        executeRequest();
    }

    @Override
    protected InfoRequest getRequest() {
        return new InfoRequest();
    }

    @Override
    public void onRequestSuccess(InfoSuccessResponse result) {
        super.onRequestSuccess(result);

        // The null check covers an answer that arrives after onDetach has cleared the callback.
        if (mInfoCallbacks != null)
            mInfoCallbacks.onInfo(result);

        getFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    public interface InfoCallbacks {
        public void onInfo(InfoSuccessResponse infoSuccessResponse);
    }
}
