/*
 * Drives the login screen through Robolectric as a logged-out user reaches it from Settings, and
 * checks what each path leaves behind: the result code, the user stored by the application, and
 * the stub server's accounts, sessions and recovery mails. Each test opens screens through
 * openLogin, which records their controllers so closeScreens can tear them down afterwards.
 * Requests run asynchronously, so tests act through clicks and then poll with waitFor until the
 * activity finishes, a field error appears or a toast shows. Field errors are compared as French
 * text because the language is set to French before every test.
 */
package lu.belviria.smartpostcard.features.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.SmartPostcardUser;
import lu.belviria.smartpostcard.features.preferences.ui.SettingsActivity;
import lu.belviria.smartpostcard.models.account.LoginSuccessResponse;
import lu.belviria.smartpostcard.request.SimpleLoginRequest;
import lu.belviria.smartpostcard.services.JacksonXmlSpiceService;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as Settings opens it: log in by mail, Facebook and Google, create an account, recover a password,
 * and the request base's progress dialog and error paths.
 */
public class LoginActivityTest extends AppTest {

	/**
	 * Controllers of every activity a test builds through openLogin, Settings included; JUnit
	 * makes a fresh test instance per method, so the list starts empty for each test.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	/**
	 * Runs before each test so every expected message, such as the French field errors, is
	 * compared in the same language.
	 */
	@Before
	public void inFrench() {
		french();
	}

	/**
	 * Pauses, stops and destroys each recorded activity not already destroyed, so a test's screens
	 * do not outlive it and a screen destroyed during the test is not torn down a second time.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : controllers) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	/**
	 * A known account logs in by mail: the screen must finish with RESULT_OK, and the session id
	 * in the stored cookie must map on the server to the very account object that was added, not
	 * merely an equal one.
	 */
	@Test
	public void mailLoginStoresSessionAndReturnsOk() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 3f, true);
		LoginActivity login = openLogin();

		type(login, R.id.mp_fragment_login_mail, "anne@example.lu");
		type(login, R.id.mp_fragment_login_password, "secret1");
		login.findViewById(R.id.mp_fragment_login_login).performClick();
		waitFor(login::isFinishing, 20);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		SmartPostcardUser user = SmartPostcardApplication.getCurrent().getMobilePostcardUser();
		assertEquals("anne@example.lu", user.getUser());
		// sid strips the stored cookie down to its id so it can key the server's session map.
		assertSame(server.account("anne@example.lu"), server.sessions.get(sid(user.getUserCookie())));
		// The card pages' WebView gets the session too
		assertEquals("SID=" + sid(user.getUserCookie()), CookieManager.getInstance().getCookie("https://cards.example"));
	}

	/**
	 * No mail or password is typed; the click alone must produce a server account keyed by the
	 * phone id that holds the Facebook access token current on the device.
	 */
	@Test
	public void facebookLoginOpensSessionForTheIdentity() throws Exception {
		LoginActivity login = openLogin();

		login.findViewById(R.id.mp_fragment_facebook_login).performClick();
		waitFor(login::isFinishing, 20);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		String uniqueId = "facebook-" + SmartPostcardApplication.getCurrent().getPhoneId();
		StubServer.Account account = server.account(uniqueId);
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), account.token);
		SmartPostcardUser user = SmartPostcardApplication.getCurrent().getMobilePostcardUser();
		assertEquals(uniqueId, user.getUser());
		assertSame(account, server.sessions.get(sid(user.getUserCookie())));
	}

	/**
	 * googleAccountOnDevice grants the accounts permission first, so the picker result goes
	 * straight into the login without a permission request.
	 */
	@Test
	public void googleLoginAfterPickingAnAccount() throws Exception {
		googleAccountOnDevice();
		LoginActivity login = openLogin();

		byGoogle(login);
		waitFor(login::isFinishing, 20);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		String uniqueId = "google-" + SmartPostcardApplication.getCurrent().getPhoneId();
		StubServer.Account account = server.account(uniqueId);
		assertTrue(account.token.startsWith("ya29."));
		SmartPostcardUser user = SmartPostcardApplication.getCurrent().getMobilePostcardUser();
		assertSame(account, server.sessions.get(sid(user.getUserCookie())));
	}

	/** Without the accounts permission, the login waits for it and then sends a fetched token. */
	@Test
	public void googleLoginAfterAllowingAccountsReadsToken() throws Exception {
		// The account is added without granting GET_ACCOUNTS, unlike googleAccountOnDevice, so the
		// screen has to ask for the permission after the pick.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("anne@gmail.com", "com.google"));
		LoginActivity login = openLogin();
		byGoogle(login);
		// The permission request the screen made is answered with its own request code and
		// permission list after the shadow grants the permission, as the system would answer it.
		ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		waitFor(login::isFinishing, 20);

		// Finishing alone is not enough: the unknown-error toast must not have shown and the user
		// must be connected.
		assertFalse(ShadowToast.showedToast(login.getString(R.string.mp_generals_unknown_error)));
		assertTrue(SmartPostcardApplication.getCurrent().getMobilePostcardUser().isConnected());
	}

	/** A request given one retry fails after it, instead of retrying for ever. */
	@Test
	public void requestFailsOnceItsRetriesAreUsed() throws Exception {
		// With the server stopped the request cannot succeed, so only the failure callback can end
		// the wait; the test passes once it fires within the wait with one retry allowed.
		server.stop();
		SimpleLoginRequest request = new SimpleLoginRequest("anne@example.lu", "secret1");
		request.setRetryCount(1);
		// A SpiceManager of its own, started on the application context rather than tied to an
		// activity, and told to stop at the end.
		SpiceManager spice = new SpiceManager(JacksonXmlSpiceService.class);
		spice.start(RuntimeEnvironment.getApplication());
		List<SpiceException> failures = new ArrayList<>();
		spice.execute(request, new RequestListener<LoginSuccessResponse>() {
			public void onRequestFailure(SpiceException e) {
				failures.add(e);
			}

			public void onRequestSuccess(LoginSuccessResponse r) {
			}
		});
		waitFor(() -> !failures.isEmpty(), 20);
		spice.shouldStop();
	}

	@Test
	public void createdAccountLogsIn() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.mp_fragment_login_mail, "paul@example.lu");
		login.findViewById(R.id.mp_fragment_login_create_account).performClick();
		// Idling the main looper lets the switch to the create-account form run before its fields
		// are read.
		ShadowLooper.idleMainLooper();

		// The mail typed on the login screen is carried over
		assertEquals("paul@example.lu", field(login, R.id.mp_fragment_create_account_mail).getText().toString());
		type(login, R.id.mp_fragment_create_account_password, "motdepasse");
		type(login, R.id.mp_fragment_create_account_password_confirm, "motdepasse");
		login.findViewById(R.id.mp_fragment_create_account_create).performClick();
		waitFor(login::isFinishing, 20);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		StubServer.Account account = server.account("paul@example.lu");
		assertEquals("motdepasse", account.password);
		SmartPostcardUser user = SmartPostcardApplication.getCurrent().getMobilePostcardUser();
		assertEquals("paul@example.lu", user.getUser());
		assertSame(account, server.sessions.get(sid(user.getUserCookie())));
	}

	/**
	 * The wait needs both the mail recorded by the server and the login form back in the frame,
	 * since the screen returns to it after the confirmation while staying open.
	 */
	@Test
	public void passwordRecoveryIsSentForKnownMail() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 0f, true);
		LoginActivity login = openLogin();
		login.findViewById(R.id.mp_fragment_login_password_forgot).performClick();
		ShadowLooper.idleMainLooper();

		type(login, R.id.mp_fragment_password_recovery_mail, "anne@example.lu");
		login.findViewById(R.id.mp_fragment_password_recovery).performClick();
		waitFor(() -> !server.recoveryMails.isEmpty() && fragment(login) instanceof LoginFragment, 20);

		assertEquals(Collections.singletonList("anne@example.lu"), server.recoveryMails);
		assertTrue(ShadowToast.showedToast(login.getString(R.string.mp_password_recovery_confirm_toast)));
		assertFalse(login.isFinishing());
	}

	/**
	 * Both errors come from the server's answer: each lands on its own field, the other field's
	 * error is cleared, no session is created and the user stays logged out.
	 */
	@Test
	public void serverFieldErrorsShowOnTheirFields() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 0f, true);
		LoginActivity login = openLogin();

		// Wrong password
		type(login, R.id.mp_fragment_login_mail, "anne@example.lu");
		type(login, R.id.mp_fragment_login_password, "secret2");
		login.findViewById(R.id.mp_fragment_login_login).performClick();
		waitFor(() -> field(login, R.id.mp_fragment_login_password).getError() != null, 20);
		assertEquals("Mot de passe incorrect.", field(login, R.id.mp_fragment_login_password).getError().toString());
		assertNull(field(login, R.id.mp_fragment_login_mail).getError());

		// Unknown e-mail
		type(login, R.id.mp_fragment_login_mail, "nobody@example.lu");
		// Only the mail changes here; the password still holds secret2, so the password error from
		// the first attempt has to be cleared for the null check below to pass.
		login.findViewById(R.id.mp_fragment_login_login).performClick();
		waitFor(() -> field(login, R.id.mp_fragment_login_mail).getError() != null, 20);
		assertEquals("Aucun compte pour cette adresse.", field(login, R.id.mp_fragment_login_mail).getError().toString());
		assertNull(field(login, R.id.mp_fragment_login_password).getError());
		assertFalse(login.isFinishing());
		assertTrue(server.sessions.isEmpty());
		assertFalse(SmartPostcardApplication.getCurrent().getMobilePostcardUser().isConnected());

		// Password recovery for the unknown e-mail
		login.findViewById(R.id.mp_fragment_login_password_forgot).performClick();
		// Recovery for the unknown mail reports the same message on the recovery form's mail field
		// and records no mail on the server.
		ShadowLooper.idleMainLooper();
		type(login, R.id.mp_fragment_password_recovery_mail, "nobody@example.lu");
		login.findViewById(R.id.mp_fragment_password_recovery).performClick();
		waitFor(() -> field(login, R.id.mp_fragment_password_recovery_mail).getError() != null, 20);
		assertEquals("Aucun compte pour cette adresse.", field(login, R.id.mp_fragment_password_recovery_mail).getError().toString());
		assertTrue(server.recoveryMails.isEmpty());
	}

	/**
	 * The first attempt is refused for a taken mail and leaves the stored password unchanged; the
	 * second changes the mail and makes the confirmation differ by one letter, so the mismatch
	 * error shows and no account is created for the new mail.
	 */
	@Test
	public void createAccountRefusesTakenMailAndMismatchedPasswords() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 0f, true);
		LoginActivity login = openLogin();
		login.findViewById(R.id.mp_fragment_login_create_account).performClick();
		ShadowLooper.idleMainLooper();

		type(login, R.id.mp_fragment_create_account_mail, "anne@example.lu");
		type(login, R.id.mp_fragment_create_account_password, "motdepasse");
		type(login, R.id.mp_fragment_create_account_password_confirm, "motdepasse");
		login.findViewById(R.id.mp_fragment_create_account_create).performClick();
		waitFor(() -> field(login, R.id.mp_fragment_create_account_mail).getError() != null, 20);
		assertEquals("Un compte existe déjà pour cette adresse.",
				field(login, R.id.mp_fragment_create_account_mail).getError().toString());
		assertEquals("secret1", server.account("anne@example.lu").password);

		type(login, R.id.mp_fragment_create_account_mail, "paul@example.lu");
		type(login, R.id.mp_fragment_create_account_password_confirm, "motdepasso");
		login.findViewById(R.id.mp_fragment_create_account_create).performClick();
		waitFor(() -> field(login, R.id.mp_fragment_create_account_password_confirm).getError() != null, 20);
		assertEquals("Les mots de passe diffèrent.",
				field(login, R.id.mp_fragment_create_account_password_confirm).getError().toString());
		assertNull(server.account("paul@example.lu"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void requestShowsProgressThenNoNetworkOrUnknownError() throws Exception {
		server.addAccount("anne@example.lu", "secret1", 0f, true);
		LoginActivity login = openLogin();
		type(login, R.id.mp_fragment_login_mail, "anne@example.lu");
		type(login, R.id.mp_fragment_login_password, "secret1");

		// No network: the progress dialog shows, then goes with a "no network" message; nothing reaches the server
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the mobile and the Wi-Fi network are marked disconnected, so no network type is
		// left connected.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
		login.findViewById(R.id.mp_fragment_login_login).performClick();
		// The progress dialog is a fragment; executing pending transactions adds it before its
		// dialog is checked.
		login.getSupportFragmentManager().executePendingTransactions();
		assertTrue(progressDialog(login).getDialog().isShowing());
		// The dialog has gone once the lookup by tag returns null.
		waitFor(() -> progressDialog(login) == null, 20);
		assertTrue(ShadowToast.showedToast(login.getString(R.string.mp_generals_no_network)));
		assertTrue(server.sessions.isEmpty());

		// Network back, server unreachable: the unknown error
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi is connected again but the server is stopped, so the request gets past the network
		// check and fails on the connection instead.
		server.stop();
		// Clears recorded toasts so the earlier no-network toast cannot satisfy the next check.
		ShadowToast.reset();
		login.findViewById(R.id.mp_fragment_login_login).performClick();
		waitFor(() -> ShadowToast.showedToast(login.getString(R.string.mp_generals_unknown_error)), 20);
		assertNull(progressDialog(login));
		assertFalse(login.isFinishing());
		assertFalse(SmartPostcardApplication.getCurrent().getMobilePostcardUser().isConnected());
	}

	// ---------------------------------------------------------------- helpers

	/** A Google account on the device, which the app may read. */
	static void googleAccountOnDevice() {
		// The permission is granted on the application shadow along with the account, so the app
		// can read the account when the picker returns.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("anne@gmail.com", "com.google"));
	}

	/** The screen waits for the Google button, which opens the account picker; the device's account is picked. */
	static void byGoogle(LoginActivity login) {
		// Idling first lets the screen finish setting itself up before the Google button is
		// clicked; it must still be open at this point.
		ShadowLooper.idleMainLooper();
		assertFalse(login.isFinishing());

		login.findViewById(R.id.mp_fragment_google_login).performClick();
		// The picker is launched through an IntentSender, so the shadow's last IntentSender
		// request holds its request code; the result goes back under that code with the account
		// name, as the picker would return it.
		ShadowActivity.IntentSenderRequest picker = shadowOf(login).getLastIntentSenderRequest();
		assertNotNull(picker);
		shadowOf(login).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "anne@gmail.com"));
	}

	/** French chosen (as on the splash screen). */
	static void french() {
		SmartPostcardApplication app = SmartPostcardApplication.getCurrent();
		// Looks up the language whose code is fr and makes it the application's current language.
		app.getLanguageConfiguration().setLanguage(app.getLanguageConfiguration().getLanguageOfCode("fr"));
	}

	/** Settings, logged out: the "log in" entry opens the login screen. */
	private LoginActivity openLogin() {
		// setup() takes Settings through create, start and resume so its preference list exists;
		// the controller is recorded for teardown.
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
		controllers.add(settings);
		clickPreference(settings.get(), "KEY_ACCOUNT_LOGIN");
		// The intent Settings started is reused to build the login, so the login gets exactly the
		// component and extras of the real entry, and that component must be LoginActivity.
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
		controllers.add(login);
		return login.get();
	}

	/**
	 * Clicks the row of the first preference with the given key in Settings' list as a user would;
	 * throws AssertionError when no row holds that key.
	 */
	static void clickPreference(Activity activity, String key) {
		// Idling first lets the list get its adapter rows.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
				// A fresh row view is made from the adapter for the click, with the row's position
				// and id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	static android.support.v4.app.Fragment fragment(LoginActivity login) {
		// The fragment currently in the login screen's frame, which tells which form is shown.
		return login.getSupportFragmentManager().findFragmentById(R.id.mp_activity_login_framelayout);
	}

	/** The progress dialog of the running request, or null. */
	static DialogFragment progressDialog(android.support.v4.app.FragmentActivity activity) {
		// Looks the dialog up by the tag it is added under; null when no request dialog is shown
		// or it has been removed.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("request_progress_dialog");
	}

	static EditText field(Activity activity, int fieldFormId) {
		// Each form field is a container with its own id holding an EditText under a shared id, so
		// the EditText is looked up inside the container to pick the right one.
		return (EditText) activity.findViewById(fieldFormId).findViewById(R.id.mp_view_field_form_field);
	}

	static void type(Activity activity, int fieldFormId, String text) {
		// Sets the text directly; no key events are sent.
		field(activity, fieldFormId).setText(text);
	}

	/** The session id of a stored cookie ("SID=...; path=/; HttpOnly"). */
	static String sid(String cookie) {
		// Takes the part before the first ';' and returns what follows its first '='; for
		// "SID=abc; path=/; HttpOnly" that is "abc", and the limit of 2 keeps any later '=' in the
		// value, so "SID=a=b" gives "a=b". A first part without '=' throws
		// ArrayIndexOutOfBoundsException.
		return cookie.split(";")[0].split("=", 2)[1];
	}
}
