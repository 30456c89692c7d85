package lu.belviria.smartpostcard;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen-view hits to Google Analytics through one tracker created on first use.
 */
public class SmartPostcardTracker {

	// /////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////

	private Context mContext;

	private Tracker mTracker;

	// =========================================================================
	// Constructors
	// =========================================================================

	public SmartPostcardTracker(Context context) {
		mContext = context;
	}

	// =========================================================================
	// Methods
	// =========================================================================

	// /////////////////////////////////////////////////////////////////////////
	// Public
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getTracker() {
		// Synchronized so concurrent first calls share one tracker instead of each creating its
		// own. Its settings come from the ga_tracker XML resource.
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.ga_tracker);
		}

		return mTracker;
	}

	/**
	 * Send the {@link String} path event to Google analytics.
	 * 
	 * @param path
	 *            the representation of the path
	 */
	public void sendPath(String path) {
		// Called for its side effect: it makes sure mTracker exists before the lines below use it.
		getTracker();

		// The screen name stays set on the tracker, so later hits sent through it also carry this
		// path until another path is sent.
		mTracker.setScreenName(path);
		// The hit reports the screen name set just above.
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	// =========================================================================
	// Inner classes
	// =========================================================================

	/**
	 * Representation of the paths to apply to each respective controller.
	 */
	public class Path {

		// /////////////////////////////////////////////////////////////////////
		// Constants
		// /////////////////////////////////////////////////////////////////////

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Splash}.
		 */
		public static final String SPLASH = "splash";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Home}.
		 */
		public static final String HOME = "home";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Basket}.
		 */
		public static final String BASKET_ADD = "basket/add";

		/**
		 * Represents the {@link String} event when the user upload in the
		 * {@link Basket}.
		 */
		public static final String BASKET_UPLOAD = "basket/upload";

		/**
		 * Represents the {@link String} event when the user has been uploaded in the
		 * {@link Basket}.
		 */
		public static final String BASKET_UPLOADED = "basket/uploaded";

		/**
		 * Represents the {@link String} event when the user has been shared in the
		 * {@link Basket}.
		 */
		public static final String BASKET_SHARED = "basket/shared";

		/**
		 * Represents the {@link String} event when the user has been paid in the
		 * {@link Basket}.
		 */
		public static final String BASKET_PAID = "basket/paid";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Account/create}.
		 */
		public static final String ACCOUNT_CREATE = "account/create";

		/**
		 * Represents the {@link String} event when the user has been created
		 * in the {@link Account}.
		 */
		public static final String ACCOUNT_CREATED = "account/created";

		/**
		 * Represents the {@link String} event when the user change the mail in the
		 * {@link Account/changeMail}.
		 */
		public static final String ACCOUNT_CHANGE_MAIL = "account/changeEmail";

		/**
		 * Represents the {@link String} event when the user has change the mail in the
		 * {@link Account}.
		 */
		public static final String ACCOUNT_MAIL_CHANGED = "account/emailChanged";

		/**
		 * Represents the {@link String} event when the user change the password in the
		 * {@link Account/changePassword}.
		 */
		public static final String ACCOUNT_CHANGE_PASSWORD = "account/changePassword";

		/**
		 * Represents the {@link String} event when the user change the password in the
		 * {@link Account}.
		 */
		public static final String ACCOUNT_PASSWORD_CHANGED = "account/passwordChanged";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Account/credit/buy}.
		 */
		public static final String ACCOUNT_CREDIT_BUY = "account/credit/buy";

		/**
		 * Represents the {@link String} event when the user has been bought the credits in the
		 * {@link Account}.
		 */
		public static final String ACCOUNT_CREDIT_BOUGHT = "account/credit/bought";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Account/credit/transfer}.
		 */

		public static final String ACCOUNT_CREDIT_TRANSFER = "account/credit/transfer";

		/**
		 * Represents the {@link String} event when the user has been transfered the credits in the
		 * {@link Account}.
		 */
		public static final String ACCOUNT_TRANSFERED = "account/transfered";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Account/login}.
		 */
		public static final String ACCOUNT_LOGIN = "account/login";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Account/logout}.
		 */
		public static final String ACCOUNT_LOGOUT = "account/logout";

		/**
		 * Represents the {@link String} event when the user is in the
		 * {@link Faq}.
		 */
		public static final String FAQ = "faq";

	}
}
