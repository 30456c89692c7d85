/*
 * Gives typed access to the app's stored settings. Each field wraps one MobilePostcardKey string
 * as a string or boolean value in the parent Preferences store. The app configuration is kept as a
 * single JSON string: setAppConfig writes it through Gson and getAppConfig reads it back, so both
 * must use the same format. Seven of the declared keys are bound to fields here; the rest are only
 * declared.
 */
package lu.belviria.smartpostcard;

import android.content.Context;

import be.melnenix.djmappbase.preferences.Preferences;

import com.google.gson.Gson;

import lu.belviria.smartpostcard.models.config.AppConfig;

public class SmartPostcardPreferences extends Preferences {

	// /////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////

	public final StringPrefValue user;

	/**
	 * Session cookie. SmartPostcardUser counts the user as connected only while this value is
	 * non-empty.
	 */
	public final StringPrefValue userCookie;

	public final BooleanPrefValue hitServer;

	public final BooleanPrefValue notify;

	public final BooleanPrefValue notified;

	/**
	 * Private, so the raw JSON is reached only through the AppConfig methods below.
	 */
	private final StringPrefValue config;

	public final StringPrefValue phoneId;

	// =========================================================================
	// Constructors
	// =========================================================================

	public SmartPostcardPreferences(Context context) {
		super(context);

		// Each wrapper is bound to its key string here. Stored values are found by that string, so
		// renaming a key's string value orphans whatever was saved under the old one.
		user = new StringPrefValue(MobilePostcardKey.KEY_USER);
		userCookie = new StringPrefValue(MobilePostcardKey.KEY_USER_COOKIE);
		hitServer = new BooleanPrefValue(MobilePostcardKey.KEY_HIT_SERVER);

		notify = new BooleanPrefValue(MobilePostcardKey.KEY_NOTIFICATION_NOTIFY);

		notified = new BooleanPrefValue(MobilePostcardKey.KEY_NOTIFICATION_NOTIFIED);

		config = new StringPrefValue(MobilePostcardKey.KEY_APPCONFIG);

		phoneId = new StringPrefValue(MobilePostcardKey.KEY_APP_PHONEID);
	}

	// =========================================================================
	// Methods
	// =========================================================================

	// /////////////////////////////////////////////////////////////////////////
	// Public
	// /////////////////////////////////////////////////////////////////////////

	public AppConfig getAppConfig() {
		// A new Gson is built on each call. When nothing is stored, Gson returns null for a null
		// string, so callers that need a config should check hasAppConfig first.
		return new Gson().fromJson(config.getValue(), AppConfig.class);
	}

	public boolean hasAppConfig() {
		// True for any stored string, whether or not it parses as an AppConfig.
		return config.getValue() != null;
	}

	public void setAppConfig(AppConfig appConfig) {
		// The whole configuration is replaced. A null appConfig is written by Gson as the text
		// "null", which then makes hasAppConfig true and getAppConfig return null.
		config.setValue(new Gson().toJson(appConfig));
	}

	// =========================================================================
	// Inner classes
	// =========================================================================

	/**
	 * Store key used in the preference store
	 * 
	 */

	public class MobilePostcardKey extends Key {

		// =========================================================================
		// Constants
		// =========================================================================

		public static final String KEY_ACCOUNT_CATEGORY = "KEY_ACCOUNT_CATEGORY";

		public static final String KEY_ACCOUNT_CHANGE_MAIL = "KEY_ACCOUNT_CHANGE_MAIL";

		public static final String KEY_ACCOUNT_CHANGE_PASSWORD = "KEY_ACCOUNT_CHANGE_PASSWORD";

		public static final String KEY_ACCOUNT_LOGIN = "KEY_ACCOUNT_LOGIN";

		public static final String KEY_ACCOUNT_LOGOUT = "KEY_ACCOUNT_LOGOUT";

		public static final String KEY_APPLICATION_CATEGORY = "KEY_APPLICATION_CATEGORY";

		public static final String KEY_CREDITS = "KEY_CREDITS";

		public static final String KEY_CREDITS_BUY = "KEY_CREDITS_BUY";

		public static final String KEY_CREDITS_CATEGORY = "KEY_CREDITS_CATEGORY";

		public static final String KEY_CREDITS_TRANSFER = "KEY_CREDITS_TRANSFER";

		public static final String KEY_FAQ = "KEY_FAQ";

		public static final String KEY_HIT_SERVER = "KEY_HIT_SERVER";

		public static final String KEY_TUTORIALS = "KEY_TUTORIALS";

		public static final String KEY_APP_VERSION = "KEY_APP_VERSION";

		public static final String KEY_NOTIFICATION_NOTIFY = "KEY_NOTIFICATION_NOTIFY";

		public static final String KEY_NOTIFICATION_NOTIFIED = "KEY_NOTIFICATION_NOTIFIED";

		public static final String KEY_USER = "KEY_USER";

		public static final String KEY_USER_COOKIE = "KEY_USER_COOKIE";

		public static final String KEY_PREFERENCE = "KEY_PREFERENCE";

		/**
		 * The stored string is KEY_APP_CONFIG, which differs from the constant's name. Stored
		 * configs are looked up by this string, so changing it loses them.
		 */
		public static final String KEY_APPCONFIG = "KEY_APP_CONFIG";

		public static final String KEY_APP_PHONEID = "KEY_APP_PHONEID";
	}
}
