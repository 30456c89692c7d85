/*
 * Robolectric tests of the Settings screen against the StubServer that AppTest supplies as
 * `server`. They cover the account and credit entries when logged in, the language dialog that
 * recreates the screens in German and registers push again, the notification switch that cancels
 * or schedules the daily reminder, the FAQ and tutorial entries, and the credit shop page.
 * Robolectric records started activities instead of launching them, so each hop builds the next
 * activity from the intent that was recorded. The helpers find entries in the preference list by
 * key, because the list's adapter items are the Preference objects in display order.
 */
package lu.belviria.smartpostcard.features.preferences.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.features.account.LoginActivity;
import lu.belviria.smartpostcard.features.faq.FaqActivity;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;
import lu.belviria.smartpostcard.features.start.SplashscreenActivity;
import lu.belviria.smartpostcard.features.start.TutorialsActivity;
import lu.belviria.smartpostcard.features.upload.PaymentFragment;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	@Test
	public void creditButtonOpensLoginThenSettingsWithAccountAndCredits() throws Exception {
		// An account holding 12.5 credits; the login below uses the same mail and password.
		server.addAccount("anna@example.lu", "secret12", 12.5f, true);
		ListView list = list(openSettingsLoggedIn("anna@example.lu", "secret12"));
		// Credits arrive from the server after the screen opens, so the test polls the summary
		// until it shows the account's balance.
		waitFor(() -> "12.5 credit(s)".equals(String.valueOf(pref(list, "KEY_CREDITS").getSummary())), 10);
		List<String> keys = keys(list);
		// Once logged in, the login entry is gone and the account and credit entries are listed.
		assertFalse(keys.contains("KEY_ACCOUNT_LOGIN"));
		assertTrue(keys.containsAll(Arrays.asList("KEY_ACCOUNT_CHANGE_MAIL", "KEY_ACCOUNT_CHANGE_PASSWORD",
				"KEY_ACCOUNT_LOGOUT", "KEY_CREDITS_BUY", "KEY_CREDITS_TRANSFER")));
		assertEquals("My account: anna@example.lu", String.valueOf(pref(list, "KEY_ACCOUNT_CATEGORY").getTitle()));
		assertEquals("1.1.3", String.valueOf(pref(list, "KEY_APP_VERSION").getSummary()));
	}

	@Test
	public void languageChoiceRecreatesScreensInThatLanguageAndRegistersPushAgain() throws Exception {
		ActivityController<SmartPostcardNavigationDrawerActivity> main = Robolectric.buildActivity(
				SmartPostcardNavigationDrawerActivity.class, new Intent(app(), SmartPostcardNavigationDrawerActivity.class)).setup();
		// The basket button starts in English, so the later German label proves the main screen
		// was rebuilt in the new language.
		assertEquals("Manage", String.valueOf(
				((TextView) main.get().findViewById(R.id.mp_fragment_basket_textview_button_manage)).getText()));
		SmartPostcardActivityStarter.startSettingActivity(main.get());
		// The main screen is paused and stopped as it would be behind Settings, so that it can be
		// restarted later.
		main.pause().stop();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		ListView list = list(controller.get());
		assertEquals("English", String.valueOf(pref(list, "KEY_LANGUAGE").getSummary()));

		click(list, "KEY_LANGUAGE");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Lets the dialog's list fill in before its adapter is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView choices = dialog.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			names.add(String.valueOf(choices.getAdapter().getItem(i)));
		}
		assertEquals(Arrays.asList("Français", "English", "Deutsch", "Lëtzebuergesch"), names);
		SettingsActivity english = controller.get();
		// Position 2 is Deutsch, following the order checked just above.
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// The language choice recreates Settings, so the controller now holds a new activity.
		assertTrue(controller.get() != english);
		ListView german = list(controller.get());
		assertEquals("Sprache", String.valueOf(pref(german, "KEY_LANGUAGE").getTitle()));
		assertEquals("Deutsch", String.valueOf(pref(german, "KEY_LANGUAGE").getSummary()));
		assertEquals("Einstellungen", String.valueOf(controller.get().getTitle()));
		// Push registration is sent again with the new language; the server records it later, so
		// the test polls.
		waitFor(() -> registration("de") != null, 10);

		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		// Coming back to the main screen shows it in German too.
		main.restart().start().resume();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Verwalten", String.valueOf(
				((TextView) main.get().findViewById(R.id.mp_fragment_basket_textview_button_manage)).getText()));
	}

	@Test
	public void notificationsOffCancelsReminderAndUnregisters_onSchedulesAndRegisters() throws Exception {
		launchApp();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Launching the app scheduled the reminder alarm.
		assertNotNull(alarms.getNextScheduledAlarm());
		ListView list = list(openSettingsLoggedOut().get());

		// The switch starts checked, so the first tap turns notifications off.
		click(list, "KEY_NOTIFICATION_NOTIFY");
		assertFalse(((CheckBoxPreference) pref(list, "KEY_NOTIFICATION_NOTIFY")).isChecked());
		// Turning notifications off removes every push registration on the server and cancels the
		// alarm.
		waitFor(() -> server.registrations.isEmpty(), 10);
		assertNull(alarms.getNextScheduledAlarm());

		click(list, "KEY_NOTIFICATION_NOTIFY");
		waitFor(() -> registration("en") != null, 10);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The reminder repeats once a day: 86400 seconds times 1000 gives 86,400,000 milliseconds.
		assertEquals(86400 * 1000L, alarm.interval);
	}

	@Test
	public void faqAndTutorialEntriesOpenTheirScreens() throws Exception {
		SettingsActivity settings = openSettingsLoggedOut().get();
		ListView list = list(settings);

		click(list, "KEY_FAQ");
		// The tap starts the FAQ screen directly.
		assertNotNull(next(settings, FaqActivity.class));

		click(list, "KEY_TUTORIALS");
		// The tutorial starts a moment later, so the test peeks and leaves the recorded intent for
		// next() to take.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 10);
		TutorialsActivity tutorial = next(settings, TutorialsActivity.class);
		TextView cancel = (TextView) tutorial.findViewById(R.id.mp_activity_tutorials_skip_button);
		// When opened from Settings, the tutorial's skip button reads Close; it finishes the
		// tutorial without starting another screen.
		assertEquals("Close", String.valueOf(cancel.getText()));
		cancel.performClick();
		assertTrue(tutorial.isFinishing());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
	}

	@Test
	public void buyCreditsOpensShopTopUpAndEndsUnpaid() throws Exception {
		StubServer.Account anna = server.addAccount("anna@example.lu", "secret12", 12.5f, true);
		SettingsActivity settings = openSettingsLoggedIn("anna@example.lu", "secret12");
		ListView list = list(settings);
		waitFor(() -> "12.5 credit(s)".equals(String.valueOf(pref(list, "KEY_CREDITS").getSummary())), 10);

		click(list, "KEY_CREDITS_BUY");
		ShadowLooper.idleMainLooper();
		// The payment fragment replaces the settings fragment in the same container.
		Fragment payment = settings.getSupportFragmentManager().findFragmentById(R.id.mp_settings_fragment_contener);
		WebView web = payment.getView().findViewById(R.id.mp_fragment_payment_webview);
		// The shop page is opened with this phone's id.
		assertEquals("https://shop.example/en/Card/TopUp?phoneId=" + SmartPostcardApplication.getCurrent().getPhoneId(),
				shadowOf(web).getLastLoadedUrl());

		// The billing stand-in ends on its Canceled page: nothing credited, onCreditsPaid not reached (it would go back)
		browse((PaymentFragment) payment);
		// The payment ends on a result page with a canceled top-up: the credits stay at 12.5 and
		// the payment page stays shown.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://shop.example/en/Card/TopUpResult/"));
		assertEquals("Canceled", server.topUps.get(0).state);
		assertEquals(12.5f, anna.credits, 0f);
		assertSame(payment, settings.getSupportFragmentManager().findFragmentById(R.id.mp_settings_fragment_contener));

		// Up leaves the shop page: Settings shows the same credits
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		ShadowLooper.idleMainLooper();
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.mp_settings_fragment_contener) instanceof SettingsFragment);
		waitFor(() -> "12.5 credit(s)".equals(String.valueOf(pref(list(settings), "KEY_CREDITS").getSummary())), 10);
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in through the basket's button and the login screen, then opens Settings by the same button. */
	private static SettingsActivity openSettingsLoggedIn(String mail, String password) throws Exception {
		// Builds the main screen; while the user is logged out, the basket's button starts the
		// login screen.
		SmartPostcardNavigationDrawerActivity main = Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class,
				new Intent(app(), SmartPostcardNavigationDrawerActivity.class)).setup().get();
		main.findViewById(R.id.mp_fragment_basket_textview_button_manage).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		field(login, R.id.mp_fragment_login_mail).setText(mail);
		field(login, R.id.mp_fragment_login_password).setText(password);
		login.findViewById(R.id.mp_fragment_login_login).performClick();
		// The login screen finishes once the server accepts the credentials, and the test polls
		// for that.
		waitFor(login::isFinishing, 10);
		// Now that the user is logged in, the same button starts Settings.
		main.findViewById(R.id.mp_fragment_basket_textview_button_manage).performClick();
		return next(main, SettingsActivity.class);
	}

	/** Logged out, the basket's button opens Login: Settings is reached only through the intent its starter builds. */
	private static ActivityController<SettingsActivity> openSettingsLoggedOut() {
		SmartPostcardNavigationDrawerActivity main = Robolectric.buildActivity(SmartPostcardNavigationDrawerActivity.class,
				new Intent(app(), SmartPostcardNavigationDrawerActivity.class)).setup().get();
		SmartPostcardActivityStarter.startSettingActivity(main);
		// Robolectric only records the started intent, so Settings is built from that intent and
		// set up.
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Starts the app from the launcher: the splash stores the app config, schedules the reminder and registers push. */
	private void launchApp() throws Exception {
		// The launcher intent of this package starts the splash screen.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage("lu.belviria.smartpostcard");
		Robolectric.buildActivity(SplashscreenActivity.class, launcher).setup();
		// Push registration reaches the server asynchronously; once a registration appears, the
		// launch counts as done.
		waitFor(() -> !server.registrations.isEmpty(), 10);
	}

	private StubServer.Registration registration(String lang) {
		// Reads under the map's lock, since the polls above read it while registrations arrive;
		// returns the first registration in that language, or null when there is none.
		synchronized (server.registrations) {
			for (StubServer.Registration r : server.registrations.values()) {
				if (lang.equals(r.lang)) {
					return r;
				}
			}
		}
		return null;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static EditText field(android.app.Activity activity, int formId) {
		// Each form entry is a view holding its own EditText under a shared id, so the lookup goes
		// through the entry's view.
		return (EditText) activity.findViewById(formId).findViewById(R.id.mp_view_field_form_field);
	}

	private static ListView list(android.app.Activity settings) {
		// Settings lists its preferences in the platform's standard list view id.
		return (ListView) settings.findViewById(android.R.id.list);
	}

	private static List<String> keys(ListView list) {
		List<String> keys = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Every adapter item is a Preference, categories included, so the keys come back in
		// display order.
		for (int i = 0; i < a.getCount(); i++) {
			keys.add(((Preference) a.getItem(i)).getKey());
		}
		return keys;
	}

	private static Preference pref(ListView list, String key) {
		// Gives null when the key is not listed, as with the login entry once the user is logged
		// in.
		int i = keys(list).indexOf(key);
		return i < 0 ? null : (Preference) list.getAdapter().getItem(i);
	}

	/** Taps the entry of this key in the settings list. */
	private static void click(ListView list, String key) {
		// The key must be listed; the click goes through the list, so the preference's own click
		// handling runs.
		int i = keys(list).indexOf(key);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}
}
