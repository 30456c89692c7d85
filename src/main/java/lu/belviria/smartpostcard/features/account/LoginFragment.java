/*
 * Signs a user in by one of three routes: mail and password typed into a LoginView, a Facebook
 * access token, or a Google OAuth token. Each route stores one AbstractLoginRequest in mRequest
 * and calls executeRequest, and the result comes back through getRequest, onRequestSuccess or
 * onRequestFailure. The Google route is a chain of callbacks: the client connects in onStart,
 * onConnectionFailed and resolveSignInError launch the resolution intent, onActivityResult
 * reconnects, onConnected fetches a token on a background task, and executeGoogleLogin asks for
 * GET_ACCOUNTS before sending. On success the user is stored and the host activity, which must
 * implement LoginCallbacks, gets onLogin. The cached Google token and the waiting flag survive
 * recreation through the saved instance state.
 */
package lu.belviria.smartpostcard.features.account;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import be.melnenix.djmlibraries.ui.fragment.AlertDialogFragment;
import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.AbstractRequestFragment;
import lu.belviria.smartpostcard.models.account.FailedResponse;
import lu.belviria.smartpostcard.models.account.LoginSuccessResponse;
import lu.belviria.smartpostcard.request.AbstractLoginRequest;
import lu.belviria.smartpostcard.request.FacebookLoginRequest;
import lu.belviria.smartpostcard.request.GooglePlusLoginRequest;
import lu.belviria.smartpostcard.request.SimpleLoginRequest;
import lu.belviria.smartpostcard.utils.incident.IncidentServerException;

import org.springframework.web.client.HttpClientErrorException;

public class LoginFragment extends AbstractRequestFragment <AbstractLoginRequest, LoginSuccessResponse>
             implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the cached Google token and the waiting
     * flag; onCreate reads them back.
     */
    public static final String              KEY_GOOGLE_TOKENS                = "key_google_tokens";
    public static final String              KEY_WAITING_USER                 = "key_waiting_user";

    /**
     * Request codes told apart in onActivityResult and onRequestPermissionsResult: REQUEST_SIGN_IN
     * follows the connection resolution intent, REQUEST_CODE_AUTH the consent intent from a
     * UserRecoverableAuthException, and REQUEST_CODE_PERMISSION the GET_ACCOUNTS request.
     */
    private static final int                REQUEST_SIGN_IN                  =9002;
    private static final int                REQUEST_CODE_AUTH                = 9001;
    private static final int                REQUEST_CODE_PERMISSION          = 100;

    /**
     * Created in onCreateView; the request callbacks read the mail from it and write field errors
     * into it.
     */
    private LoginView                       mLoginView;
    /**
     * Set from the host activity in onAttach and cleared in onDetach, so every use checks it for
     * null first.
     */
    private LoginCallbacks                  mLoginCallbacks;

    /**
     * Receives the activity results forwarded from onActivityResult so the Facebook login button
     * can finish its flow; the token tracker then reacts to the new token.
     */
    private CallbackManager                 mFacebookCallbackManager;
    private AccessTokenTracker              mFacebookAccessTokenTracker;

      /* Google Sign In*/
    private GoogleApiClient                 mGoogleApiClient;  /* Google Plus API Client*/
    /**
     * Last failure reported by onConnectionFailed; resolveSignInError reads its resolution to
     * start the sign-in intent.
     */
    private ConnectionResult                mConnectionResult;
    private boolean                         mIntentInProgress;/*Flag to indicate if the signin flow is in progress*/
    private boolean                         mSignInClicked;/* Flag to indicate if the user clicked on the google sign in button*/
    /* Set while waiting for the user to answer the Google auth intent*/
    private boolean                         mIsWaitingUser;
    /**
     * OAuth token fetched by getGoogleTokenAndLogAsync; while it is non-null the fetch is skipped
     * and the cached value is sent again. It is reset to null after success and on the generic
     * failure path.
     */
    private String                          mGoogleAccessToken;
    /**
     * Shared progress dialog, dismissed when the token task finishes.
     */
    private ProgressDialog                  mConnectionProgressDialog;


    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Constructor
     */
    public LoginFragment() {
        super();
    }

    /**
     * Fails fast with a ClassCastException if the host activity does not implement LoginCallbacks,
     * since login results reach the host only through it.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mLoginCallbacks = (LoginCallbacks) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement LoginCallbacks.");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Google Sign In
        if (savedInstanceState != null) {
            // Restores the Google state, so a recreated fragment reuses its token and does not
            // start a second fetch while the consent screen is still open.
            mGoogleAccessToken = savedInstanceState.getString(KEY_GOOGLE_TOKENS);
            mIsWaitingUser = savedInstanceState.getBoolean(KEY_WAITING_USER);
        }
        //Facebook
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        mFacebookCallbackManager = CallbackManager.Factory.create();
        // Each change of the current Facebook access token triggers a login. A null token shows a
        // network error toast; otherwise the token is sent with a user id made of "facebook-" plus
        // the phone id.
        mFacebookAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    if(currentAccessToken==null) {
                        Crashlytics.log("facebook token is null : currentAccessToken is null");
                        Toast.makeText(getContext(),R.string.mp_generals_network_error,Toast.LENGTH_SHORT).show();
                    }else{
                        final String userid = "facebook-" + SmartPostcardApplication.getCurrent().getPhoneId();
                        final String key = currentAccessToken.getToken();
                        executeFacebookLogin(userid, key);
                    }
            }
        };

        // Setup Google Connection
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // One dialog for the whole fragment; onPostExecute of the token task dismisses it.
        mConnectionProgressDialog = new ProgressDialog(getActivity());
        mConnectionProgressDialog.setMessage(getString(R.string.mp_login_popup_message_running));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated into the container and each button is wired to this fragment. The
        // Facebook button gets the fragment, so its result arrives in this fragment's
        // onActivityResult.
        mLoginView = new LoginView(getActivity(), container);
        mLoginView.setOnCreateAccountClickListener(mOnCreateAccountClickListener);
        mLoginView.setOnPasswordForgotClickListener(mOnPasswordForgotClickListener);
        mLoginView.setOnLoginClickListener(mOnLoginClickListener);
        mLoginView.setFragmentForFacebook(this);
        mLoginView.setLoginGoogleButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at once with the Play services error dialog when Google Play services are
                // not usable on the device.
                final int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                if(available != ConnectionResult.SUCCESS){
                    GooglePlayServicesUtil.getErrorDialog(available, getActivity(), 0).show();
                    return;
                }

                // Without the GET_ACCOUNTS permission, executeGoogleLogin asks for it and the
                // grant arrives in onRequestPermissionsResult. The click does not return here and
                // goes on to the sign-in step below.
                if( ContextCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED ){
                    executeGoogleLogin();
                }

                // Marks that the user asked to sign in, so a later onConnectionFailed also
                // resolves, then resolves the last stored connection result. This is skipped while
                // a connection attempt is still running.
                if(!mGoogleApiClient.isConnecting()){
                    mSignInClicked = true;
                    resolveSignInError();
                }
            }
        });

        return mLoginView.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            getActivity().setTitle(R.string.mp_login_title);
        }catch(ClassCastException e){}

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tracker created in onCreate, so Facebook token changes no longer trigger
        // logins once the fragment is destroyed.
        mFacebookAccessTokenTracker.stopTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so no callback reaches a detached activity.
        mLoginCallbacks = null;
    }

    @Override
    public void onRequestSuccess(final LoginSuccessResponse response) {
        super.onRequestSuccess(response);

        // When the response mail is null or empty, the text of the mail field is stored instead.
        final String email =  TextUtils.isEmpty(response.getEmail()) ? this.mLoginView.getMail() : response.getEmail();
        // Stores the chosen mail and the session cookie from the response as the current user.
        SmartPostcardApplication.getCurrent().getMobilePostcardUser().setUser(email, response.getCookie());

        SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath("account/login");
        // The default Google account is cleared only while the client is connected, and the cached
        // token is dropped so the next Google login fetches a new one.
        if(mGoogleApiClient.isConnected()){
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        }
        mGoogleAccessToken = null;

        if (mLoginCallbacks != null) {
            mLoginCallbacks.onLogin();
        }
    }

    @Override
    protected AbstractLoginRequest getRequest() {
        // The execute methods set mRequest just before calling executeRequest; reaching this
        // before any of them throws.
        if(mRequest==null) throw new NullPointerException("LoginRequest not set, please call 'executeSimpleLoginRequest()', " +
                "'executeFacebookLogin(...)' or set request before executeRequest()");
        return mRequest;
    }
    @Override
     public void onRequestFailure(final SpiceException spiceException) {
        super.onRequestFailure(spiceException);
        // A server incident takes precedence over other causes: its project and message are shown
        // in an alert dialog, and the stored user is not logged out.
        if(spiceException.getCause() instanceof IncidentServerException){
            AlertDialogFragment.newInstance(((IncidentServerException) spiceException.getCause()).mIncidentServer.getProject(),
                    ((IncidentServerException) spiceException.getCause()).mIncidentServer.getMessage()).show(getFragmentManager(), "alert_dialog");
            return;
        }else if(spiceException.getCause() instanceof HttpClientErrorException){
            // A client error body is parsed as a JSON array of FailedResponse. Each mail or
            // password error puts its first message on the matching field, and each unknown error
            // shows the generic network message. Any exception while parsing or applying falls
            // through to the generic handling below.
            try {
                final String body = ((HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();
                final Type collectionType = new TypeToken<Collection<FailedResponse>>() {}.getType();
                final Collection<FailedResponse> failedResponses = new Gson().fromJson(body, collectionType);
                for (FailedResponse response : failedResponses) {
                    if (!response.isUnknowError()) {
                        if (response.isMailError()) {
                            mLoginView.setErrorMail(response.getErrors()[0]);
                        } else if (response.isPasswordError()) {
                            mLoginView.setErrorPassword(response.getErrors()[0]);
                        }
                    } else {
                        showUnknowNetworkError();
                    }
                }
                return;
            }catch(Exception e){ }
        }
        // In all other cases, clear user info
        SmartPostcardApplication.getCurrent().getMobilePostcardUser().logout();
        // Same Google reset as on success, so the next Google attempt starts without a cached
        // token.
        if(mGoogleApiClient.isConnected())  Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        mGoogleAccessToken = null;
        showUnknowNetworkError();

    }
    /**
     * Builds the progress dialog with the login title and running message.
     */
    protected ProgressDialogFragment getProgressDialogFragment() {
        return ProgressDialogFragment.newInstance(getString(R.string.mp_login_popup_title_running), getString(R.string.mp_login_popup_message_running));
    }

    /**
     * Fills both fields, clears old errors and sends a mail-and-password login, so a caller can
     * log in with given credentials without the user typing them.
     */
    public void loginWith(String mail, String password) {
        mLoginView.setMail(mail);
        mLoginView.setPassword(password);
        mLoginView.clearError();
        executeSimpleLoginRequest();
    }

    /*=============================================================  Google Sign In ================================================================= */

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Every result is first handed to the Facebook callback manager so the Facebook button's
        // flow can complete.
        super.onActivityResult(requestCode, responseCode, intent);
        mFacebookCallbackManager.onActivityResult(requestCode, responseCode, intent);
        // After the sign-in resolution screen closes, whatever its result, the in-progress flag is
        // cleared and the client reconnects. That leads to onConnected or to another
        // onConnectionFailed.
        if (requestCode == REQUEST_SIGN_IN) {
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
        // After the consent screen the waiting flag is cleared. Only RESULT_OK retries the token
        // fetch; a cancel leaves the login idle.
        if (requestCode == REQUEST_CODE_AUTH) {
            mIsWaitingUser = false;
            if (responseCode == Activity.RESULT_OK) {
                    getGoogleTokenAndLogAsync();
            }
        }
    }

    /**
     * Launches the resolution intent of the last connection result through the activity. It is
     * flagged in progress so onConnectionFailed does not overwrite the result meanwhile. If the
     * intent cannot be sent, the flag is reset and the client reconnects to get a fresh result; a
     * result without a resolution does nothing.
     */
    private void resolveSignInError() {
        if(mConnectionResult.hasResolution()){
            try{
                mIntentInProgress = true;
                getActivity().startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(),
                        REQUEST_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // A connected client fetches a token right away unless the consent screen is still open;
        // in that case the answer arrives in onActivityResult instead.
        if(!mIsWaitingUser){
            getGoogleTokenAndLogAsync();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Results are ignored while a resolution intent is running. Otherwise the result is
        // stored, and resolved at once only if the user already clicked the Google button.
        if (!mIntentInProgress) {
            mConnectionResult = connectionResult;
            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once whatever the cause of the suspension.
        mGoogleApiClient.connect();
    }

    /**
     * Sends the cached token when there is one. Otherwise it fetches a token off the main thread,
     * using the account name of the connected client and the profile and email scopes.
     */
    public void getGoogleTokenAndLogAsync() {
        if (mGoogleAccessToken != null) {
            executeGoogleLogin();
        } else {
            new AsyncTask<Void, Void, String>() {
               // Exception caught in the background, read in onPostExecute.
               Exception e;
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        return GoogleAuthUtil.getToken(getActivity(), Plus.AccountApi.getAccountName(mGoogleApiClient) + "",
                                "oauth2: https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
                    } catch (UserRecoverableAuthException userRecoverableException) {
                        // Consent is needed: the consent screen is started, and the empty string
                        // tells onPostExecute to mark the fragment as waiting.
                        startActivityForResult(userRecoverableException.getIntent(), REQUEST_CODE_AUTH);
                        return "";
                    } catch (IOException | GoogleAuthException | SecurityException exception) {
                        exception.printStackTrace();
                        e = exception;
                        // Null marks a failure; onPostExecute then only dismisses the dialog,
                        // unless the failure was a SecurityException.
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(final String token) {
                    super.onPostExecute(token);
                    mConnectionProgressDialog.dismiss();
                    // There are three outcomes. A SecurityException goes to executeGoogleLogin,
                    // which asks for GET_ACCOUNTS when it is missing. A non-empty token is cached
                    // and sent. An empty token means the consent screen is open, so mIsWaitingUser
                    // stops onConnected from fetching again.
                    if(e instanceof SecurityException){
                        executeGoogleLogin(); //Try again
                    }else if (token != null) {
                        if (!token.equalsIgnoreCase("")) {
                            mGoogleAccessToken = token;
                            executeGoogleLogin();
                        } else {
                            mIsWaitingUser = true;
                        }
                    }
                }
            }.execute((Void) null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only when the first grant result is granted, with the token fetched again
        // when none is cached. A denial or an empty result leaves the login idle.
        if(requestCode == REQUEST_CODE_PERMISSION && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            getGoogleTokenAndLogAsync();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
            // Connects on every start; onStop disconnects, so the connection lives only between
            // onStart and onStop.
            mGoogleApiClient.connect();
    }


    // Lifecycle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values go into the state so onCreate can restore them after recreation; the token
        // may be null.
        outState.putString(KEY_GOOGLE_TOKENS, mGoogleAccessToken);
        outState.putBoolean(KEY_WAITING_USER, mIsWaitingUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /*=================================================================== REQUEST ==========================================================*/
    private AbstractLoginRequest mRequest = null;

    /**
     * Each execute method replaces mRequest before sending, so getRequest returns the request
     * built last.
     */
    private void executeSimpleLoginRequest() {
        mRequest = new SimpleLoginRequest(mLoginView.getMail(), mLoginView.getPassword());
        executeRequest();
    }

    /**
     * login is the user id built in the token tracker, and key is the Facebook access token.
     */
    private void executeFacebookLogin(String login, String key) {
        mRequest = new FacebookLoginRequest(login, key);
        executeRequest();
    }

    private void executeGoogleLogin(){
        // Google login needs GET_ACCOUNTS. When it is missing it is requested, and on grant
        // onRequestPermissionsResult calls getGoogleTokenAndLogAsync, which comes back here with
        // the cached token or a fresh one.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED ){
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS} , REQUEST_CODE_PERMISSION);
        } else{
            executeGoogleLoginWithPermissions();
        }
    }

    private void executeGoogleLoginWithPermissions(){
        // The user id is "google-" plus the phone id and the key is the cached token.
        // executeRequest is called with false here, unlike in the mail and Facebook routes.
        mRequest = new GooglePlusLoginRequest("google-" +SmartPostcardApplication.getCurrent().getPhoneId(),
                mGoogleAccessToken);
        executeRequest(false);
    }

    /*================================================================== LISTENER =============================================================*/
    private View.OnClickListener mOnCreateAccountClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCreateAccountClick();
        }
    };

    /**
     * Passes the currently typed mail to the host; nothing happens while detached.
     */
    private void onCreateAccountClick() {
        if(mLoginCallbacks !=null) mLoginCallbacks.onCreateAccountClick(mLoginView.getMail());
    }

    private View.OnClickListener mOnPasswordForgotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPasswordForgotClick();
        }
    };

    /**
     * Same as onCreateAccountClick, but reports a forgotten password with the typed mail.
     */
    private void onPasswordForgotClick() {
        if(mLoginCallbacks !=null) mLoginCallbacks.onForgotPasswordClick(mLoginView.getMail());
    }

    private View.OnClickListener mOnLoginClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onLoginClick();
        }
    };

    /**
     * Old field errors are cleared first, so only the errors from this attempt's response are
     * shown.
     */
    private void onLoginClick() {
        mLoginView.clearError();
        executeSimpleLoginRequest();
    }

    /*=======================================================================================INTERFACE========================================== */
    public static interface LoginCallbacks {
        /**
         * Notify when login success
         */
        public void onLogin();

        /**
         * Notify when createAccount button is pressed
         */
        public void onCreateAccountClick(final String email);

        /**
         * Notify when forgotPassword button is pressed
         */
        public void onForgotPasswordClick(final String email);
    }


}
