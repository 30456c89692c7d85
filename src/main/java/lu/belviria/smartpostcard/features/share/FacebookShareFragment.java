/*
 * Asks Facebook for the publish permission, then sends the granted access token with the order,
 * phone and password values to a share endpoint on a background task. It shows a toast with the
 * outcome and closes itself. onCreate sets up the callback manager and an access-token tracker,
 * then either reads the arguments and starts the login (fresh start) or takes the values back from
 * the saved state (restore). Login results come in through onActivityResult, and when the current
 * token changes the tracker either asks for the permission again or calls publish. publish
 * replaces any running task, and onStop cancels it.
 */
package lu.belviria.smartpostcard.features.share;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.net.ssl.SSLContext;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.HttpClientBuilder;

public class FacebookShareFragment extends ProgressDialogFragment
{
	/**
	 * Checked against the permissions of the current token in the tracker to decide between
	 * another login and publishing.
	 */
	public static final String FACEBOOK_PUBLISH_PERMISSION = "publish_actions";
	private static final String ORDER_ID_KEY = "order_id";
	private static final String PASSWORD_KEY = "password";
	private static final String PENDING_OPENING_KEY = "pendingOpening";
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final String PHONE_ID_KEY = "phone_id";

	private AccessTokenTracker mFacebookAccessTokenTracker;
	private CallbackManager mFacebookCallbackManager;
	private String mFacebookTokens;
	private String mOrderId;
	private boolean mPendingOpening = false;
	private boolean mPendingPublishReauthorization = false;
	private String mPassword;
	private String mPhoneId;
	private AsyncTask mTask;

	/**
	 * Builds a new single-entry list on each call, passed to every publish-permission login
	 * request this fragment makes.
	 */
	private Collection<String> getUserPhotosPermissions()
	{
		final Collection <String> permissions = new ArrayList<>();
		permissions.add ("publish_actions");
		return permissions;
	}

	/**
	 * Copies the three values that newInstance stored; with no arguments the fields stay null and
	 * are sent that way.
	 */
	private void initArgs()
	{
		final Bundle arguments = getArguments();
		if (arguments != null)
		{
		    mOrderId = arguments.getString(ORDER_ID_KEY);
		    mPhoneId = arguments.getString(PHONE_ID_KEY);
		    mPassword = arguments.getString(PASSWORD_KEY);
		}
	}

	/**
	 * Keeps the values in the argument bundle so a fragment re-created by the system still has
	 * them; onCreate reads them through initArgs on a fresh start.
	 */
	public static FacebookShareFragment newInstance(String orderId, String phoneId, String password)
	{
	    final FacebookShareFragment fragment = new FacebookShareFragment();
	    final Bundle args = new Bundle();
	    args.putString(PHONE_ID_KEY, phoneId);
	    args.putString(ORDER_ID_KEY, orderId);
	    args.putString(PASSWORD_KEY, password);
	    fragment.setArguments(args);
	    return fragment;
	}

	/**
	 * Returns its input so onCreate can tell a fresh start (null) from a restore; on a restore the
	 * values come from the saved state instead of the arguments.
	 */
	private Bundle onRestoreInstanceState(Bundle savedInstanceState)
	{
	    if (savedInstanceState != null)
	    {
	        mPendingPublishReauthorization =
	            savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
	        mPendingOpening = savedInstanceState.getBoolean(PENDING_OPENING_KEY, false);
	        mPhoneId = savedInstanceState.getString(PHONE_ID_KEY);
	        mOrderId = savedInstanceState.getString(ORDER_ID_KEY);
	        mPassword = savedInstanceState.getString(PASSWORD_KEY);
	    }

	    return savedInstanceState;
	}

	/**
	 * Asks any earlier task to cancel before starting another, so only the newest task shows its
	 * toast. The token goes into a field that the task reads when it builds its URL, so it is set
	 * before execute.
	 */
	private void publish(AccessToken newToken)
	{
		if(mTask != null)
		{
			mTask.cancel(true);
		}
		mFacebookTokens = newToken.getToken();
		mTask = new ShareAsyncTask();
		mTask.execute();
		// The share path is reported as soon as the task starts, before its result is known.
		SmartPostcardApplication.getCurrent().getMobilePostcardTracker().sendPath( "basket/shared" );
	}

	/**
	 * A cancelled result, such as backing out of the Facebook login, closes the dialog; any other
	 * result goes to the callback manager, which finishes the login.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED)
			dismiss();
		else
			mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The SDK is initialised before the callback manager and the tracker are created; the
		// tracker listens from construction until onDestroy stops it.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		mFacebookCallbackManager = CallbackManager.Factory.create();
		mFacebookAccessTokenTracker = new AccessTokenTracker() {

			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				// A token that is gone or lacks the permission starts another login, so each
				// change repeats the request until the permission is granted or the login is
				// cancelled.
				if (currentAccessToken == null || !currentAccessToken.getPermissions().contains(FACEBOOK_PUBLISH_PERMISSION))
				{ // No token with the publish permission
					LoginManager.getInstance().logInWithPublishPermissions(FacebookShareFragment.this, getUserPhotosPermissions());
				}
				else
				{ // Access token is valid
					publish(currentAccessToken);
				}
			}
		};

		// The login starts only on a fresh start; after a restore it is not started again.
		if (onRestoreInstanceState(savedInstanceState) == null)
		{
		    initArgs();
		    LoginManager.getInstance().logInWithPublishPermissions(FacebookShareFragment.this, getUserPhotosPermissions());
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mFacebookAccessTokenTracker.stopTracking();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(PENDING_PUBLISH_KEY, mPendingPublishReauthorization);
	    outState.putBoolean(PENDING_OPENING_KEY, mPendingOpening);
	    outState.putString(ORDER_ID_KEY, mOrderId);
	    outState.putString(PHONE_ID_KEY, mPhoneId);
	    outState.putString(PASSWORD_KEY, mPassword);
	}

	/**
	 * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a stopped fragment shows
	 * no toast and does not dismiss from the task.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (mTask != null)
		{
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * An inner class, so it reads the order, phone, password and token fields of the fragment at
	 * the time it runs.
	 */
	public class ShareAsyncTask extends AsyncTask<Object , Void , Object>
	{
	    @Override
	    protected Object doInBackground(Object... params)
	    {
		    // The configured language code is the first path segment; the other four values go
		    // into the query in this order.
		    final String uri = String.format( "https://cards.example/%s/Share/Do?orderId=%s&phoneId=%s&password=%s&fb_token=%s",
		    		SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getCode(),
		    		mOrderId,
		    		mPhoneId,
		    		mPassword,
		    		mFacebookTokens);
	
		    // Uses the system default TLS setup with browser-compatible hostname checking for the
		    // post.
		    SSLContext sslcontext = SSLContexts.createSystemDefault();
		    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
		            sslcontext,
		            SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		    HttpClient httpclient = HttpClientBuilder.create()
		            .setSSLSocketFactory(sslsf)
		            .build();
	
		    HttpPost post = new HttpPost(uri);
		    // Only the status is read, and the client is closed with its connection. A failure or
		    // an error status is returned, so onPostExecute shows the network error instead of the
		    // shared toast.
		    try
		    {
		        HttpResponse response = httpclient.execute(post);
		        // Only codes below 300 count as success, so a 302 redirect also returns the status
		        // line and shows the network error.
		        if (response.getStatusLine().getStatusCode() >= 300)
		        {
		            return response.getStatusLine();
		        }
		    }
		    catch (IOException e)
		    {
		        e.printStackTrace();
		        return e;
		    }
		    finally
		    {
		        HttpClientUtils.closeQuietly(httpclient);
		    }
	
		    return null;
	    }
	
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// A null result means success and shows the shared message; any returned status line
			// or exception shows the network error.
			Toast.makeText(getActivity(), result == null ? R.string.mp_paid_shared : R.string.mp_generals_network_error, Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}
}
