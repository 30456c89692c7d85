/*
 * Drives SettingsActivity against the stub server; each test first logs in through loggedIn, which
 * opens LoginActivity from the login preference, lets a Consumer perform the login, waits for the
 * login screen to finish and returns to Settings once the credits summary is shown. Assertions
 * read the server's accounts and sessions, toasts, and the preferences of the SettingsFragment in
 * the settings container; screen, preference and summary give null instead of failing while
 * another fragment is shown. Every activity controller made is kept, so closeScreens can destroy
 * those still alive after each test.
 */
package lu.belviria.smartpostcard.features.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardUser;
import lu.belviria.smartpostcard.features.preferences.ui.SettingsActivity;
import lu.belviria.smartpostcard.features.preferences.ui.SettingsFragment;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static lu.belviria.smartpostcard.features.account.LoginActivityTest.clickPreference;
import static lu.belviria.smartpostcard.features.account.LoginActivityTest.sid;
import static lu.belviria.smartpostcard.features.account.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings once logged in: the credits, change of e-mail, credit transfer, log out, and an expired session.
 */
public class AccountSettingsTest extends AppTest {

	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void inFrench() {
		LoginActivityTest.french();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : controllers) {
			// Login screens are already destroyed inside loggedIn, so only the ones still alive
			// are torn down here.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	@Test
	public void infoShowsCredits() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 7f, true);
		SettingsActivity settings = loggedIn(byMail("anne@example.lu", "secret1"));

		// 7f credits show as "7 " followed by the credits string, with no decimals; the balance
		// comes from a request, hence the wait.
		waitFor(() -> ("7 " + settings.getString(R.string.mp_settings_credits)).equals(summary(settings, "KEY_CREDITS")), 20);
	}

	@Test
	public void changeMailMovesTheAccount() throws Exception {
		StubServer.Account anne = server.addAccount("anne@example.lu", "secret1", 0f, true);
		SettingsActivity settings = loggedIn(byMail("anne@example.lu", "secret1"));

		clickPreference(settings, "KEY_ACCOUNT_CHANGE_MAIL");
		ShadowLooper.idleMainLooper();
		type(settings, R.id.mp_fragment_change_mail_mail, "anne.m@example.lu");
		settings.findViewById(R.id.mp_fragment_change_mail_change).performClick();
		// The change is done once the settings container holds SettingsFragment again.
		waitFor(() -> screen(settings) instanceof SettingsFragment, 20);

		// assertSame: the very same Account object now answers to the new address, so it was moved
		// rather than recreated.
		assertSame(anne, server.account("anne.m@example.lu"));
		assertNull(server.account("anne@example.lu"));
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.mp_change_mail_confirm_toast)));
		// Settings and the stored user show the new address
		assertEquals("anne.m@example.lu", SmartPostcardApplication.getCurrent().getMobilePostcardUser().getUser());
		assertTrue(preference(settings, "KEY_ACCOUNT_CATEGORY").getTitle().toString().endsWith("anne.m@example.lu"));
	}

	@Test
	public void transferMovesCreditsToTheOtherAccount() throws Exception {
		StubServer.Account anne = server.addAccount("anne@example.lu", "secret1", 5f, true);
		StubServer.Account paul = server.addAccount("paul@example.lu", "secret2", 1f, true);
		SettingsActivity settings = loggedIn(byMail("anne@example.lu", "secret1"));

		clickPreference(settings, "KEY_CREDITS_TRANSFER");
		ShadowLooper.idleMainLooper();
		type(settings, R.id.mp_fragment_transfer_credit_mail, "paul@example.lu");
		settings.findViewById(R.id.mp_fragment_transfer_credit_transfer).performClick();
		waitFor(() -> screen(settings) instanceof SettingsFragment, 20);

		assertEquals(0f, anne.credits, 0f);
		// Anne's 5 credits all go over: 5 - 5 = 0 for her and 1 + 5 = 6 for Paul.
		assertEquals(6f, paul.credits, 0f);
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.mp_transfer_credit_confirm_toast)));
		// Back on Settings, the balance is asked again
		waitFor(() -> ("0 " + settings.getString(R.string.mp_settings_credits)).equals(summary(settings, "KEY_CREDITS")), 20);
	}

	@Test
	public void transferWithServerDownTellsTheUser() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 5f, true);
		SettingsActivity settings = loggedIn(byMail("anne@example.lu", "secret1"));

		clickPreference(settings, "KEY_CREDITS_TRANSFER");
		ShadowLooper.idleMainLooper();
		type(settings, R.id.mp_fragment_transfer_credit_mail, "paul@example.lu");
		// Stopped after typing but before the click, so only the transfer request meets a server
		// that is down.
		server.stop();
		settings.findViewById(R.id.mp_fragment_transfer_credit_transfer).performClick();
		waitFor(() -> ShadowToast.showedToast(settings.getString(R.string.mp_generals_unknown_error)), 20);
		// On failure the transfer screen stays shown so the user can try again.
		assertTrue(screen(settings) instanceof TransferCreditFragment);
	}

	@Test
	public void logoutEndsServerAndFacebookSessions() throws Exception {
		// Logging in through the Facebook button leaves both a server session and a Facebook
		// access token, checked below.
		SettingsActivity settings = loggedIn(login -> login.findViewById(R.id.mp_fragment_facebook_login).performClick());
		SmartPostcardUser user = SmartPostcardApplication.getCurrent().getMobilePostcardUser();
		// sid takes the session id out of the user's cookie; server.sessions maps it to the
		// account.
		String sid = sid(user.getUserCookie());
		assertNotNull(server.sessions.get(sid));
		assertNotNull(AccessToken.getCurrentAccessToken());

		logOut(settings);

		assertNull(server.sessions.get(sid));
		assertFalse(user.isConnected());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void mailLoginAfterLogoutOfGoogleLogin() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 0f, true);
		LoginActivityTest.googleAccountOnDevice();
		// A Google login and logout first; the mail login after it must replace the stored user
		// and get a session for the mail account.
		logOut(loggedIn(LoginActivityTest::byGoogle));

		loggedIn(byMail("anne@example.lu", "secret1"));

		SmartPostcardUser user = SmartPostcardApplication.getCurrent().getMobilePostcardUser();
		assertEquals("anne@example.lu", user.getUser());
		assertSame(server.account("anne@example.lu"), server.sessions.get(sid(user.getUserCookie())));
	}

	@Test
	public void expiredSessionFailsChangeButStillLogsOut() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 0f, true);
		SettingsActivity settings = loggedIn(byMail("anne@example.lu", "secret1"));
		// With every session cleared, the logged-in cookie no longer matches anything on the
		// server.
		server.sessions.clear();

		clickPreference(settings, "KEY_ACCOUNT_CHANGE_MAIL");
		ShadowLooper.idleMainLooper();
		type(settings, R.id.mp_fragment_change_mail_mail, "anne.m@example.lu");
		settings.findViewById(R.id.mp_fragment_change_mail_change).performClick();
		waitFor(() -> ShadowToast.showedToast(settings.getString(R.string.mp_generals_unknown_error)), 20);
		// The change screen stays and neither address moves on the server.
		assertTrue(screen(settings) instanceof ChangeMailFragment);
		assertNotNull(server.account("anne@example.lu"));
		assertNull(server.account("anne.m@example.lu"));

		// Back returns to the settings screen, where log out must still work although the server
		// no longer knows the session.
		settings.onBackPressed();
		ShadowLooper.idleMainLooper();
		logOut(settings);
		assertFalse(SmartPostcardApplication.getCurrent().getMobilePostcardUser().isConnected());
	}

	// ---------------------------------------------------------------- helpers

	private static Consumer<LoginActivity> byMail(String mail, String password) {
		// Fills the mail and password fields of the login screen, then presses its login button.
		return login -> {
			type(login, R.id.mp_fragment_login_mail, mail);
			type(login, R.id.mp_fragment_login_password, password);
			login.findViewById(R.id.mp_fragment_login_login).performClick();
		};
	}

	/** Settings, from which the user logs in (as given) and comes back. */
	private SettingsActivity loggedIn(Consumer<LoginActivity> how) throws Exception {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
		controllers.add(settings);
		clickPreference(settings.get(), "KEY_ACCOUNT_LOGIN");
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		// Settings is paused and stopped while login is on top, as on a device, then restarted and
		// resumed after login so it goes through its return.
		settings.pause().stop();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		controllers.add(login);
		how.accept(login.get());
		// The login screen finishes itself once logged in; the test waits up to 20 s for that.
		waitFor(login.get()::isFinishing, 20);
		login.pause().stop().destroy();
		settings.restart().resume();
		// The logout preference is shown only once Settings sees the user logged in.
		assertNotNull(preference(settings.get(), "KEY_ACCOUNT_LOGOUT"));
		// The user goes on once the balance asked on return is shown. Before that, the next request could overlap the
		// info request: when the info screen removes itself, RoboSpice may clear the answers its service still has
		// queued for other screens (the requests have no cache key), and an error answer to the info shows a toast.
		waitFor(() -> summary(settings.get(), "KEY_CREDITS") != null, 20);
		return settings.get();
	}

	/** "Log out", confirmed in its dialog; waits until Settings offers to log in again. */
	private static void logOut(SettingsActivity settings) throws Exception {
		clickPreference(settings, "KEY_ACCOUNT_LOGOUT");
		ShadowLooper.idleMainLooper();
		// The confirmation is the latest dialog shown, opened by the logout click.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login preference comes back only when the logout is complete, so this wait marks its
		// end.
		waitFor(() -> preference(settings, "KEY_ACCOUNT_LOGIN") != null, 20);
		assertNull(preference(settings, "KEY_ACCOUNT_LOGOUT"));
	}

	private static Fragment screen(SettingsActivity settings) {
		return settings.getSupportFragmentManager().findFragmentById(R.id.mp_settings_fragment_contener);
	}

	private static Preference preference(SettingsActivity settings, String key) {
		Fragment f = screen(settings);
		// Null while another fragment, such as the change-mail or transfer screen, fills the
		// container.
		return f instanceof SettingsFragment ? ((SettingsFragment) f).findPreference(key) : null;
	}

	private static String summary(SettingsActivity settings, String key) {
		Preference p = preference(settings, key);
		// Null until a summary is set, which is what loggedIn waits on for the credits.
		return p == null || p.getSummary() == null ? null : p.getSummary().toString();
	}
}
