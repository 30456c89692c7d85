/*
 * Exercises the basket reminder under Robolectric. Launching the splash schedules a repeating
 * alarm. The tests add unpaid basket cards through the content provider, then run
 * NotificationService either directly or from the service the alarm's receiver started. They read
 * the posted reminder, notification id 0, through the shadow notification manager and check the
 * notified preference, which keeps the reminder from being posted again until it is set back to
 * false.
 */
package lu.belviria.smartpostcard.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardPreferences;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.features.start.SplashscreenActivity;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.entity.Card;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends AppTest {

	/** basket_reminder of the app config the splash stores (seconds), in ms. */
	private static final long INTERVAL = 86400 * 1000L;

	@Test
	public void basketReminderAlarmPostsReminderThatOpensMainScreen() throws Exception {
		// Taken before the launch, so the scheduled trigger time can be bounded on both sides: it
		// must fall between before + INTERVAL and now + INTERVAL, whenever during the launch the
		// alarm was set.
		long before = System.currentTimeMillis();
		launchApp();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(INTERVAL, alarm.interval);
		assertTrue(alarm.triggerAtTime >= before + INTERVAL && alarm.triggerAtTime <= System.currentTimeMillis() + INTERVAL);
		// One card two intervals old and one only a minute old: the text reads "2 card(s)", so the
		// count covers every unpaid basket card, not only the overdue one.
		addBasketCard(System.currentTimeMillis() - 2 * INTERVAL);
		addBasketCard(System.currentTimeMillis() - 60 * 1000L);

		// Sending the alarm's PendingIntent broadcasts to the app's receiver; idling the main
		// looper lets that receiver run, and the service it starts is only recorded until
		// runStartedReminderService runs it.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		runStartedReminderService();

		Notification n = notifications().getNotification(0);
		assertEquals("Your basket is waiting", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("2 card(s) to send in your basket", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Sending contentIntent records the started activity instead of launching it; building
		// that activity with the same intent checks it actually starts from the tap.
		n.contentIntent.send();
		Intent tap = shadowOf(app()).getNextStartedActivity();
		assertEquals(SmartPostcardNavigationDrawerActivity.class.getName(), tap.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class, tap).setup().get());
	}

	@Test
	public void reminderIsDueOnlyOnceTheOldestBasketCardIsOlderThanTheInterval() throws Exception {
		launchApp();
		runReminderService();
		// An empty basket posts nothing.
		assertNull(notifications().getNotification(0));

		// A card one minute short of the interval is not yet due: nothing is posted and the
		// notified flag stays false.
		addBasketCard(System.currentTimeMillis() - INTERVAL + 60 * 1000L);
		runReminderService();
		assertNull(notifications().getNotification(0));
		assertFalse(prefs().notified.getValue(false));

		// Now the oldest card is 86,401,000 ms old, past the 86,400,000 ms interval, so the
		// reminder is posted.
		addBasketCard(System.currentTimeMillis() - INTERVAL - 1000L);
		runReminderService();
		assertNotNull(notifications().getNotification(0));
	}

	@Test
	public void reminderIsPostedOnceUntilTheFlagIsReset() throws Exception {
		launchApp();
		addBasketCard(System.currentTimeMillis() - 2 * INTERVAL);
		runReminderService();
		assertNotNull(notifications().getNotification(0));
		assertTrue(prefs().notified.getValue(false));

		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		// The notification is gone, but notified is still true, so this run must not post it
		// again.
		runReminderService();
		assertNull(notifications().getNotification(0));

		// Clearing the flag makes the overdue card trigger the reminder once more.
		prefs().notified.setValue(false);
		runReminderService();
		assertNotNull(notifications().getNotification(0));
	}

	// ------------------------------------------------------------------ helpers

	/** The splash stores the app config and schedules the reminder. */
	private static void launchApp() {
		Robolectric.buildActivity(SplashscreenActivity.class,
				app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
	}

	/** A card put in the basket at the given time and not paid yet. */
	private static void addBasketCard(long savedDate) {
		// saved = 1 with paid = 0 is what makes the card count as in the basket; saved_date is the
		// time compared with the interval, and the picture path includes it so each card gets its
		// own.
		Card card = new Card();
		card.saved = 1;
		card.saved_date = savedDate;
		card.paid = 0;
		card.saved_picture_path = "bpost_picture_" + savedDate + ".jpg";
		card.message = "Bons baisers";
		SmartPostcardContentProvider.QueryCard.addCard(app().getContentResolver(), card);
	}

	/** The host runs the service the alarm's receiver started. */
	private static void runStartedReminderService() {
		Intent started = shadowOf(app()).getNextStartedService();
		// Other services may have been started before the reminder one; they are skipped. If none
		// is left, getNextStartedService returns null and the test stops with a
		// NullPointerException.
		while (!NotificationService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		// create then startCommand runs onCreate and onStartCommand synchronously on the test
		// thread.
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
	}

	private static void runReminderService() {
		// Runs the service with a plain explicit intent, as if the alarm had fired, without going
		// through the receiver.
		Robolectric.buildService(NotificationService.class, new Intent(app(), NotificationService.class)).create().startCommand(0, 1);
	}

	private static SmartPostcardPreferences prefs() {
		// The notified and notify preferences are fields of SmartPostcardPreferences, hence the
		// cast.
		return (SmartPostcardPreferences) SmartPostcardApplication.getCurrent().getPreferences();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
