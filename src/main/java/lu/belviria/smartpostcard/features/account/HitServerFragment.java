/*
 * Sends one HitServerRequest carrying the phone id and the app version name. It records in the
 * hitServer preference whether the request succeeded. It then removes itself from its fragment
 * manager once an answer or a failure arrives.
 */
package lu.belviria.smartpostcard.features.account;

import com.octo.android.robospice.persistence.exception.SpiceException;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.AbstractRequestFragment;
import lu.belviria.smartpostcard.models.account.PhoneIdSuccessResponse;
import lu.belviria.smartpostcard.request.HitServerRequest;
import lu.belviria.smartpostcard.utils.SmartPostcardUpload;

public class HitServerFragment extends AbstractRequestFragment<HitServerRequest, PhoneIdSuccessResponse> {

    public static HitServerFragment newInstance() {
        return new HitServerFragment();
    }

    @Override
    protected void onNoNetworkException() {}

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        super.onRequestFailure(spiceException);

        // Removing itself ends the fragment's work; after a failure, the preference keeps the
        // false value written in onStart.
        getFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before the request starts and set back to true only on success, so a
        // failure, or an exit before an answer, leaves it false.
        SmartPostcardApplication.getCurrent().getPreferences().hitServer.setValue(false);

        // The request is sent from onStart, so it runs each time the fragment starts while it is
        // still added.
        executeRequest();
    }

    @Override
    protected HitServerRequest getRequest() {
        // The phone id comes from the application object and the version name is read through the
        // activity, so this needs the fragment to be attached.
        return new HitServerRequest(SmartPostcardApplication.getCurrent().getPhoneId(), SmartPostcardUpload.getVersionName(getActivity()));
    }

    @Override
    public void onRequestSuccess(PhoneIdSuccessResponse result) {
        super.onRequestSuccess(result);

        SmartPostcardApplication.getCurrent().getPreferences().hitServer.setValue(true);

        getFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

}
