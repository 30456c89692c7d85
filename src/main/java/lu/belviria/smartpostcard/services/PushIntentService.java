package lu.belviria.smartpostcard.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.utils.PushUtils;

/**
 * IntentService handling intents delivered through a WakefulBroadcastReceiver. It turns data
 * pushes carrying a title and a message into notifications.
 */
public class PushIntentService extends IntentService {

	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "PushIntentService";
	private NotificationManager mNotificationManager;

	public PushIntentService() {
		// The name only labels the worker thread.
		super("GcmIntentService");
	}

	private void pushTreating(final Intent intent) {
		// When the user has turned notifications off, the device is unregistered from the backend
		// and the push is dropped. The default of true keeps notifications on until a value is
		// stored.
		if (!SmartPostcardApplication.getCurrent()
				.getPreferences().notify.getValue(true)) {
			PushUtils.deleteRegistrationIdToBackend(getApplicationContext(), 
					"https://push.example/rest/push_notification");
			return;
		}
		
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		final NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final Intent i = new Intent(this,
				SmartPostcardNavigationDrawerActivity.class);

		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				i, 0);
		final String message = extras.getString("message");
		final String title = extras.getString("title");
		// Both title and message are required. Otherwise no notification is shown.
		if (message != null && title != null) {
			final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setContentText(message).setContentTitle(title)
					.setAutoCancel(true).setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.mp_bost_bar);

			mBuilder.setColor(getBaseContext().getResources().getColor(
					R.color.mp_blue));

			// Fixed ID 1, so each push replaces the previous one instead of stacking, and it stays
			// separate from the reminder's ID 0.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should
	 * not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to
	 *            {@link android.content.Context#startService(Intent)}. This may
	 *            be null if the service is being restarted after its process
	 *            has gone away; see
	 *            {@link android.app.Service#onStartCommand} for details.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Runs one intent at a time on the worker thread. Only data messages reach pushTreating;
		// send errors and server deletions are only logged.
		final Bundle extras = intent.getExtras();
		final GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		final String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.i(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.i(TAG, "Deleted messages on server: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				Log.i(TAG, "Received: " + extras.toString());

				// Treating push
				pushTreating(intent);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

}
