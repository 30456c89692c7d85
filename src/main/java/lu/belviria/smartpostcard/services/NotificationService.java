/*
 * On each start command, posts at most one reminder notification about saved but unsent cards once
 * enough time has passed since the timestamp the content provider returns. The notified preference
 * makes the reminder one-shot: after the notification is posted the flag is set, and later starts
 * return at once. The notification text includes the number of unsent cards, and tapping it opens
 * the navigation drawer activity.
 */
package lu.belviria.smartpostcard.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardPreferences;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;

public class NotificationService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {

		Log.d("NotificationService", "onStartCommand");

		SmartPostcardPreferences preferences = SmartPostcardApplication
				.getCurrent().getPreferences();

		if (preferences.notified.getValue(false)) {
			return super.onStartCommand(intent, flags, startId);
		}

		long timestamp = SmartPostcardContentProvider.QueryCard
				.getLongestCreatedTimeCard(this.getContentResolver());

		Log.d("NotificationService", "timestamp= " + timestamp);

		// No card to send
		if (timestamp == -1) {
			return super.onStartCommand(intent, flags, startId);
		}

		Cursor cAll = SmartPostcardContentProvider.QueryCard
				.getAllCardSavedAndNotSended(this.getContentResolver());
		// Stays 0 if the query returns no cursor; the cursor is closed right after counting.
		int mailboxSize = 0;
		if (cAll != null) {
			mailboxSize = cAll.getCount();
			cAll.close();
		}

		// Basket reminder delay is configured in seconds
		if (System.currentTimeMillis() >= (timestamp + SmartPostcardApplication
				.getCurrent().getPreferences().getAppConfig()
				.getBasket_reminder() * 1000L)) {

			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent i = new Intent(this, SmartPostcardNavigationDrawerActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,
					0);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setContentTitle(
							getString(R.string.mp_notification_title))
					.setContentText(
							getString(R.string.mp_notification_text,
									mailboxSize)).setAutoCancel(true)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.mp_bost_bar);

			mBuilder.setColor(getBaseContext().getResources().getColor(
					R.color.mp_blue));

			// Id 0 means a later notify with the same id replaces this notification instead of
			// adding another.
			mNotificationManager.notify(0, mBuilder.build());

			// Set only after posting, so starts before the delay has elapsed keep checking.
			preferences.notified.setValue(true);
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
