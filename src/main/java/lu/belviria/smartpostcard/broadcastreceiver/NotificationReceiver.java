/*
 * Schedules, cancels and handles a repeating alarm that starts NotificationService. Both static
 * methods build the same PendingIntent: request code 0 and an explicit intent to this receiver.
 * That match is what lets removeScheduleNotificationService cancel the alarm set by
 * scheduleNotificationService. Each alarm then arrives in onReceive, which starts the service.
 */
package lu.belviria.smartpostcard.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.services.NotificationService;

public class NotificationReceiver extends BroadcastReceiver {

	// =========================================================================
	// Static methods
	// =========================================================================

	public static void removeScheduleNotificationService(Context context) {
		// FLAG_CANCEL_CURRENT replaces any matching PendingIntent. AlarmManager.cancel matches by
		// intent equality, so the new one still cancels the existing alarm.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationReceiver.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarm.cancel(pintent);

		Log.d("NotificationReceiver", "removeScheduleNotificationService called");
	}

	/**
	 * Add repeat alarm to launch a service at the basket reminder interval of the app config
	 * 
	 * @param context
	 */
	public static void scheduleNotificationService(Context context) {
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationReceiver.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The config value is in seconds. Multiplying by a long literal gives milliseconds without
		// int overflow, so 86400 becomes 86400000.
		long interval = SmartPostcardApplication.getCurrent().getPreferences().getAppConfig().getBasket_reminder() * 1000l;
		// The first alarm fires one full interval from now, and then every interval after that.
		long triggerTime = System.currentTimeMillis() + interval;

		Log.d("NotificationReceiver", "Trigger time: " + triggerTime);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// RTC does not wake the device up
		alarm.setRepeating(AlarmManager.RTC, triggerTime, interval, pintent);

		Log.d("NotificationReceiver", "ScheduleNotificationService called");
	}

	// =========================================================================
	// Methods
	// =========================================================================

	// /////////////////////////////////////////////////////////////////////////
	// Public
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service_intent = new Intent(context, NotificationService.class);
		context.startService(service_intent);
	}
}
