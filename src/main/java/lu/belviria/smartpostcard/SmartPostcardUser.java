/*
 * Keeps the signed-in user's name and session cookie in SmartPostcardPreferences. It also copies
 * the cookie into the WebView cookie store so web content sees the same session. Setting a cookie
 * syncs it at once. Logout removes the stored cookie and signs out of Facebook login, but it keeps
 * the user name.
 */
package lu.belviria.smartpostcard;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.login.LoginManager;

public class SmartPostcardUser {

	// =========================================================================
	// Fields
	// =========================================================================

	private final Context mContext;

	private final SmartPostcardPreferences mPreferences;

	// =========================================================================
	// Constructors
	// =========================================================================

	public SmartPostcardUser(Context context, SmartPostcardPreferences preferences) {
		super();

		mContext = context;
		mPreferences = preferences;
	}

	// =========================================================================
	// Methods
	// =========================================================================

	// /////////////////////////////////////////////////////////////////////////
	// Private
	// /////////////////////////////////////////////////////////////////////////

	private void syncCookieManager() {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		// The whole stored cookie string, as saved by setUserCookie, is applied to the site's
		// host.
		cookieManager.setCookie("https://cards.example", mPreferences.userCookie.getValue());
		// sync flushes the in-memory cookies to persistent storage.
		cookieSyncManager.sync();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Public
	// /////////////////////////////////////////////////////////////////////////

	public String getUser() {
		return mPreferences.user.getValue();
	}

	public String getUserCookie() {
		return mPreferences.userCookie.getValue();
	}

	public boolean isConnected() {
		// Connection depends only on the cookie. For example, a user name with an empty cookie
		// returns false from the second check.
		if (TextUtils.isEmpty(getUser()) && TextUtils.isEmpty(getUserCookie())) {
			return false;
		}

		if (TextUtils.isEmpty(getUserCookie())) {
			return false;
		}

		return true;
	}

	public void logout() {
		mPreferences.userCookie.removeValue();

		LoginManager.getInstance().logOut();
	}

	public void setUser(String user) {
		mPreferences.user.setValue(user);
	}

	public void setUserCookie(String userCookie) {
		mPreferences.userCookie.setValue(userCookie);

		syncCookieManager();
	}

	public void setUser(String user, String userCookie) {
		// The cookie is set first, so the WebView store is synced before the name is saved.
		setUserCookie(userCookie);
		setUser(user);
	}
}
