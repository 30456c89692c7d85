package lu.belviria.smartpostcard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.http.HttpStatus;

/**
 * GCM registration helper. It keeps the registration id, app version and send flag in the
 * "PushUtilsPref" preferences.
 */
public class PushUtils {

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	public static boolean checkPlayServices(Activity context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			// Only recoverable errors show a dialog; false is returned either way.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, context, 456456).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Sends a DELETE to url/<regid>. The stored id is cleared only on HTTP 200, so a failure keeps
	 * it for another try. Nothing is sent when no id is stored.
	 */
	public static void deleteRegistrationIdToBackend(final Context context, final String url) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				HttpClient httpClient = new DefaultHttpClient();

				SharedPreferences prefs = getSharedPreferences(context);
				String registrationId = prefs.getString(PROPERTY_REG_ID, null);
				if (registrationId != null) {
					String urlsend = url + "/" + registrationId;
					HttpDelete del = new HttpDelete(urlsend);

					try {
						// create an HTTP response object
						HttpResponse httpResponse;

						// send the DELETE, receive a response
						httpResponse = httpClient.execute(del);
						Log.i("SettingsFragment", httpResponse.toString());
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.OK.value()) {
							prefs.edit().putString(PROPERTY_REG_ID, null).commit();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute(null, null, null);

	}

	/**
	 * A stored id counts only if it was saved under the current app version and the backend POST
	 * succeeded. Otherwise "" is returned to trigger registration.
	 */
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getSharedPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, null);
		if (TextUtils.isEmpty(registrationId)) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, getAppVersion());
		boolean isSuccessSend = prefs.getBoolean(PROPERTY_IS_SUCCESSFULLY_SEND, false);
		if (registeredVersion != getAppVersion()) {
			Log.i(TAG, "App version changed.");
			return "";
		} else if (!isSuccessSend) {
			Log.d(TAG, "Fail to send the regid to server");
			return "";
		}
		return registrationId;
	}

	private static SharedPreferences getSharedPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return context.getSharedPreferences("PushUtilsPref", Context.MODE_PRIVATE);
	}

	/**
	 * This overload always forces a new registration.
	 */
	public static void initializePush(Activity context, String apiKey, String senderId, String url, String lang) {
		initializePush(context, apiKey, senderId, url, lang, true);
	}

	/**
	 * Registers with GCM, starts the backend POST as a separate task, and then stores the version
	 * and id. The success flag is written by that other task, so its timing relative to these
	 * writes is not fixed.
	 */
	private static void registerInBackground(final Context context, final String apiKey, final String senderId,
			final String url, final String lang) {
		new AsyncTask<Object, Object, String>() {
			@Override
			protected void onPostExecute(String msg) {

				super.onPostExecute(msg);
			}

			@Override
			protected String doInBackground(Object... params) {
				String msg = "";
				try {

					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					String regid;
					regid = gcm.register(senderId);
					msg = "Device registered, registration ID=" + regid;
					Log.d(TAG, "Device registered");

					// Send the regID to the server over HTTP so it can push
					// messages to this app.

					// Save the regid - no need to register again.
					sendRegistrationIdToBackend(context, url, apiKey, regid, lang);
					// These are written even if the backend POST later fails; getRegistrationId
					// keeps returning "" until the success flag is set.
					SharedPreferences prefs = getSharedPreferences(context);
					prefs.edit().putInt(PushUtils.PROPERTY_APP_VERSION, getAppVersion()).commit();
					prefs.edit().putString(PushUtils.PROPERTY_REG_ID, regid).commit();

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					// No retry here; registration is attempted again on the
					// next call to initializePush.
				}
				return msg;
			}

		}.execute(null, null, null);

	}

	/**
	 * Posts type, token, lang and api_key as a form. Only HTTP 200 sets the success flag; other
	 * statuses or IO errors leave it as it was.
	 */
	private static void sendRegistrationIdToBackend(final Context context, final String url, final String apiKey,
			final String regid, final String lang) {
		Log.d(TAG, "sendRegistrationIdToBackend");
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(url);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("type", "android"));
				nameValuePairs.add(new BasicNameValuePair("token", regid));
				nameValuePairs.add(new BasicNameValuePair("lang", lang));
				nameValuePairs.add(new BasicNameValuePair("api_key", apiKey));

				try {
					// add data to the HTTP POST
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// create an HTTP response object
					HttpResponse httpResponse;

					// send the POST, receive a response
					httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.OK.value()) {
						SharedPreferences prefs = getSharedPreferences(context);
						prefs.edit().putBoolean(PROPERTY_IS_SUCCESSFULLY_SEND, true).commit();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute(null, null, null);

	}

	public static void initializePush(Activity context, String apiKey, String senderId, String url, String lang,
			boolean forceRegister) {
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices(context)) {
			String regid = getRegistrationId(context);

			// With forceRegister, registration runs even when a valid id exists.
			if (regid.isEmpty() || forceRegister) {
				registerInBackground(context, apiKey, senderId, url, lang);
			}
		}

	}

	/**
	 * Renaming these keys loses the stored values, which forces a new registration.
	 */
	private static final String PROPERTY_REG_ID = "pushUtils_regid";
	private static final String PROPERTY_APP_VERSION = "pushUtils_registeredVersion";
	private static final String PROPERTY_IS_SUCCESSFULLY_SEND = "pushUtils_successRegidSend";

	private static final String TAG = "PushUtils";

	/**
	 * Changing this value makes stored ids count as outdated at the next check, which forces
	 * registration again.
	 */
	private static int getAppVersion() {
		return 8;
	}
}
