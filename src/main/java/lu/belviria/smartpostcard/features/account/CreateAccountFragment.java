/*
 * Collects mail, password and confirmation from a CreateAccountView and sends them as a
 * CreateRequest to create an account. The mail may arrive pre-filled through the fragment
 * arguments. A click runs executeRequest from AbstractRequestFragment, which builds the request
 * through getRequest and later calls onRequestSuccess or onRequestFailure. On success, the hosting
 * activity gets the mail and password so it can log in with them, if it implements
 * CreateAccountCallbacks. On an HTTP client error, each server field error is shown on its own
 * field.
 */
package lu.belviria.smartpostcard.features.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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
import lu.belviria.smartpostcard.request.CreateRequest;

import org.springframework.web.client.HttpClientErrorException;

public class CreateAccountFragment extends AbstractRequestFragment<CreateRequest, MessageSuccessResponse> {

    /**
     * Argument key under which newInstance stores the mail to pre-fill, read back in onCreateView.
     */
    public static final String KEY_MAIL = "key_mail";

    private CreateAccountView mCreateAccountView;
    private CreateAccountCallbacks mCreateAccountCallbacks;
    private View.OnClickListener mOnCreateAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCreateAccountClickListener();
        }
    };

    /**
     * The mail goes into a Bundle set with setArguments rather than a constructor parameter,
     * because the framework keeps arguments when it recreates the fragment.
     */
    public static CreateAccountFragment newInstance(String mail) {
        CreateAccountFragment fragment = new CreateAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MAIL, mail);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onCreateAccountClickListener() {
        executeRequest();
    }

    @Override
    protected ProgressDialogFragment getProgressDialogFragment() {
        return ProgressDialogFragment.newInstance(getString(R.string.mp_create_popup_title_running), getString(R.string.mp_create_popup_message_running));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast leaves the callback null; the request still runs, but onRequestSuccess
            // then does nothing further.
            mCreateAccountCallbacks = (CreateAccountCallbacks) activity;
        } catch (ClassCastException ignore) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracked only on first creation, not again when state is restored.
        if (savedInstanceState == null) {
            SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/create");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCreateAccountView = new CreateAccountView(getActivity(), container);
        mCreateAccountView.setOnCreateAccountClickListener(mOnCreateAccountClickListener);

        // The prefill runs only on a first creation, so after recreation the argument is not
        // written back over the field; a null or empty mail leaves the field untouched.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                String mail = getArguments().getString(KEY_MAIL);
                if (!TextUtils.isEmpty(mail))
                    mCreateAccountView.setMail(mail);
            }
        }

        return mCreateAccountView.getView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCreateAccountCallbacks = null;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        super.onRequestFailure(spiceException);

        // Any cause other than an HTTP client error skips parsing and shows the generic error.
        if (spiceException.getCause() instanceof HttpClientErrorException) {
            try {
                String responseIn = ((HttpClientErrorException)(spiceException.getCause())).getResponseBodyAsString();
                Type collectionType = new TypeToken<Collection<FailedResponse>>(){}.getType();
                // The body must be a JSON array of FailedResponse entries; malformed JSON or a
                // null result makes the code throw and end in the generic error below.
                Collection<FailedResponse> failedResponse = new Gson().fromJson(responseIn, collectionType);

                // Entries of a known field set a field error, each with the first message of its
                // errors array, and an unknown one shows the generic error; an empty array throws
                // and falls through to the generic error.
                for (FailedResponse fR : failedResponse) {
                    // For example, a body holding a password entry and a confirm-password entry
                    // sets both field messages and shows no generic error.
                    if (!fR.isUnknowError()){
                        if (fR.isMailError())
                            mCreateAccountView.setErrorMail(fR.getErrors()[0]);
                        else if (fR.isPasswordError())
                            mCreateAccountView.setErrorPassword(fR.getErrors()[0]);
                        else if (fR.isConfirmPasswordError())
                            mCreateAccountView.setErrorConfirmPassword(fR.getErrors()[0]);
                    } else {
                        showUnknowNetworkError();
                    }
                }
                return;
            } catch (Exception ignore) {}
        }
        showUnknowNetworkError();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getActivity().setTitle(R.string.mp_create_account_title);
        } catch (ClassCastException ignore) {}
    }

    @Override
    protected CreateRequest getRequest() {
        // All three values are read from the fields when the request is built, so the request
        // carries what is on screen when the button is pressed.
        return new CreateRequest(mCreateAccountView.getMail(),
                                mCreateAccountView.getPassword(),
                                mCreateAccountView.getPasswordConfirm());
    }

    @Override
    public void onRequestSuccess(MessageSuccessResponse result) {
        super.onRequestSuccess(result);
        // Without a callback activity, the success is neither tracked nor passed on.
        if (mCreateAccountCallbacks != null) {
            SmartPostcardApplication.getMobilePostcardTracker().sendPath("account/created");

            // The password is read back from its field here, as the fragment keeps no copy of what
            // it sent.
            mCreateAccountCallbacks.onAccountCreated(mCreateAccountView.getMail(), mCreateAccountView.getPassword());
        }
    }


    /**
     * Optional contract for the host; LoginActivity implements it to return to its login screen
     * and sign in with the new credentials.
     */
    public interface CreateAccountCallbacks {
        public void onAccountCreated(String mail, String password);
    }
}
