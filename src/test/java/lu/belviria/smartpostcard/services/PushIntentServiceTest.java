/*
 * Exercises push messages under Robolectric. receivePush broadcasts a GCM receive intent, lets the
 * app's receiver start PushIntentService, and runs that service. A message then shows as
 * notification id 1, apart from the reminder's id 0, and tapping it opens the main screen. With
 * the notify preference off, the registration held by the test server is removed and nothing is
 * posted.
 */
package lu.belviria.smartpostcard.services;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushIntentServiceTest extends AppTest {

	@Test
	public void pushMessagePostsNotificationThatOpensMainScreen() throws Exception {
		receivePush("Nouveau", "Les cartes de Noël sont là");

		// The notification is not necessarily there when startCommand returns, so the test polls
		// for it before reading it.
		waitFor(() -> notifications().getNotification(1) != null, 10);
		Notification n = notifications().getNotification(1);
		assertEquals("Nouveau", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Les cartes de Noël sont là", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		n.contentIntent.send();
		Intent tap = shadowOf(app()).getNextStartedActivity();
		assertEquals(SmartPostcardNavigationDrawerActivity.class.getName(), tap.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class, tap).setup().get());
	}

	@Test
	public void pushWhileNotificationsAreOffDeletesTheRegistrationAndShowsNothing() throws Exception {
		// Launching the splash registers the device with the push server; the wait makes sure that
		// registration exists before notifications are turned off.
		Robolectric.buildActivity(SplashscreenActivity.class,
				app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
		waitFor(() -> !server.registrations.isEmpty(), 10);
		// Notifications were turned off while the push server could not be reached.
		((SmartPostcardPreferences) SmartPostcardApplication.getCurrent().getPreferences()).notify.setValue(false);

		receivePush("Nouveau", "Les cartes de Noël sont là");

		// Removal of the registration is the sign the service has handled the message; only after
		// it is the absence of any notification meaningful.
		waitFor(() -> server.registrations.isEmpty(), 10);
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	// ------------------------------------------------------------------ helpers

	/** GCM hands the message to the app's receiver, which passes it on to the service; the host runs that service. */
	private static void receivePush(String title, String message) {
		// The RECEIVE action and the package category address the app's GCM receiver; the title
		// and message extras become the notification's title and text.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
				.putExtra("title", title).putExtra("message", message).putExtra("from", "123456789");
		app().sendBroadcast(gcm);
		// Lets the receiver run; the service it starts is only recorded, not run.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app()).getNextStartedService();
		// Skips any other services started on the way until the push service's intent; the intent
		// is kept so its extras reach the service.
		while (!PushIntentService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
