/*
 * Builds the settings screen from a preferences resource and connects each entry to the host
 * activity, which must implement SettingsCallbacks. onCreate looks up every preference once by
 * key, fills the language list and sets the click and change listeners, which forward taps to the
 * host. The notify checkbox is handled here directly: it turns local scheduled notifications and
 * push registration on or off. On each resume refresh() shows or hides the account entries and the
 * credits category by login state, and, when logged in, asks the host for the credit balance,
 * which the host later passes back through setCredit.
 */
package lu.belviria.smartpostcard.features.preferences.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import be.melnenix.djmlibraries.utils.AndroidUtils;
import be.melnenix.support.v4.preference.PreferenceFragment;

import java.text.DecimalFormat;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.broadcastreceiver.NotificationReceiver;
import lu.belviria.smartpostcard.utils.PushUtils;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	// This class's callbacks
	private SettingsCallbacks mSettingsCallbacks;

	// Ui
	private Context mContext;
	/**
	 * All preference fields keep their references even while a preference is removed from its
	 * group, so refresh() can add the same object back later.
	 */
	private PreferenceScreen mPreferenceScreen;
	private PreferenceCategory mApplicationCategory;
	private ListPreference mLanguageListPreference;
	private Preference mFaq;
	private Preference mSlides;
	private CheckBoxPreference mNotify;
	private Preference mAppVersion;

	private PreferenceCategory mAccountCategory;
	private Preference mAccountLogin;
	private Preference mAccountLogout;
	private Preference mAccountChangeMail;
	private Preference mAccountChangePassword;

	private PreferenceCategory mCreditsCategory;
	private Preference mCreditsNumber;
	private Preference mCreditsBuy;
	private Preference mCreditsTransfer;

	// ---------------------------------------------------------------------------------------------------
	// -------------------------------------------- ACTIONS VALUES
	// -----------------------------------------------
	// ---------------------------------------------------------------------------------------------------

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	// ---------------------------------------------------------------------------------------------------
	// ---------------------------------------- ANDROID METHODS -----------------------------------------
	// ---------------------------------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time if the host does not implement SettingsCallbacks, so
			// later listener calls can use the field without a type check.
			mSettingsCallbacks = (SettingsCallbacks) activity;
			mContext = activity.getApplicationContext();
		} catch (ClassCastException e) {
			// Rethrown with a clearer message; the fragment cannot work without a host that
			// implements the callbacks.
			throw new ClassCastException("Activity must implement SettingsCallbacks.");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep callbacks in order to keep the state and reference on methods implemented in the parent
		this.setRetainInstance(true);
		// Add preferences
		addPreferencesFromResource(R.xml.preferences);
		// Retrieve reference for root preference
		mPreferenceScreen = (PreferenceScreen) findPreference("KEY_PREFERENCE");

		// Add preferences of application category
		mApplicationCategory = (PreferenceCategory) findPreference("KEY_APPLICATION_CATEGORY");
		// Retrieve reference for language, faq, slides, notify, app version
		mLanguageListPreference = (ListPreference) mApplicationCategory.findPreference("KEY_LANGUAGE");
		mLanguageListPreference.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Entry values (language codes) and entries (display names) are paired by index, so both
		// arrays must list the languages in the same order.
		mLanguageListPreference.setEntryValues(SmartPostcardApplication.getCurrent().getLanguageConfiguration().getAvalaiblesLanguagesCode());
		mLanguageListPreference.setEntries(SmartPostcardApplication.getCurrent().getLanguageConfiguration().getAvalaiblesLanguagesName());
		mLanguageListPreference.setDefaultValue(SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getCode());
		// The summary comes from a string resource id, so it shows the configured language's
		// localized name rather than its code.
		mLanguageListPreference.setSummary(SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguage().getNameRessourceId());
		mFaq = mApplicationCategory.findPreference("KEY_FAQ");
		mFaq.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onFaqClick();
				// Returning true marks the click as handled.
				return true;
			}
		});
		mSlides = mApplicationCategory.findPreference("KEY_TUTORIALS");
		mSlides.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onSlidesClick();
				return true;
			}
		});
		mNotify = (CheckBoxPreference) mApplicationCategory.findPreference("KEY_NOTIFICATION_NOTIFY");
		mNotify.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the new checked state; returning true below lets the checkbox store
				// it.
				if ((Boolean) newValue) {
					// User wants to be notified
					NotificationReceiver.scheduleNotificationService(getActivity());
					// Clears the flag when notifications are turned back on, before push is set up
					// again with the current language code.
					SmartPostcardApplication.getCurrent().getPreferences().notified.setValue(false);
					PushUtils.initializePush(getActivity(), getString(R.string.push_api_key), getString(R.string.google_project_number), "https://backend.example/rest/push_notification", SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode(), true);
				}
				else {
					// User no longer wants to be notified
					NotificationReceiver.removeScheduleNotificationService(getActivity());
					// Uses the application context because this listener may run after the
					// activity reference has changed.
					PushUtils.deleteRegistrationIdToBackend(mContext, "https://backend.example/rest/push_notification");
				}

				return true;
			}
		});
		mAppVersion = mApplicationCategory.findPreference("KEY_APP_VERSION");
		mAppVersion.setSummary("1.1.3");

		// Add preferences in account category
		mAccountCategory = (PreferenceCategory) findPreference("KEY_ACCOUNT_CATEGORY");
		// Add account preferences
		mAccountLogin = mAccountCategory.findPreference("KEY_ACCOUNT_LOGIN");
		mAccountLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onLoginClick();
				return true;
			}
		});
		mAccountLogout = mAccountCategory.findPreference("KEY_ACCOUNT_LOGOUT");
		mAccountLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onLogoutClick();
				return true;
			}
		});
		mAccountChangeMail = mAccountCategory.findPreference("KEY_ACCOUNT_CHANGE_MAIL");
		mAccountChangeMail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onChangeMailClick();
				return true;
			}
		});
		mAccountChangePassword = mAccountCategory.findPreference("KEY_ACCOUNT_CHANGE_PASSWORD");
		mAccountChangePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onPasswordChangeClick();
				return true;
			}
		});

		// Add preferences in credits category with number of credits, buy or transfert action
		mCreditsCategory = (PreferenceCategory) findPreference("KEY_CREDITS_CATEGORY");
		// Add credits preferences
		mCreditsNumber = mCreditsCategory.findPreference("KEY_CREDITS");
		mCreditsBuy = mCreditsCategory.findPreference("KEY_CREDITS_BUY");
		mCreditsBuy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onBuyCreditClick();
				return true;
			}
		});
		mCreditsTransfer = mCreditsCategory.findPreference("KEY_CREDITS_TRANSFER");
		mCreditsTransfer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mSettingsCallbacks.onTransferCreditClick();
				return true;
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment does not keep a reference to the detached activity.
		mSettingsCallbacks = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so login or logout done on another screen shows up when the user
		// returns here.
		AndroidUtils.hideKeyboard(getActivity());
		// Update actionbar
		try {
			// setTitle is wrapped in a try block; a ClassCastException there is ignored, and the
			// title is left as it was.
			getActivity().setTitle(R.string.mp_settings_title);
		} catch (ClassCastException e) {}
		this.refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// ---------------------------------------------------------------------------------------------------
	// ---------------------------------------- REFRESH DATA --------------------------------------------
	// ---------------------------------------------------------------------------------------------------
	public void refresh() {
		// Refresh account preference category
		boolean isLoggedIn = SmartPostcardApplication.getCurrent().getMobilePostcardUser().isConnected();
		if (isLoggedIn) {
			// Title becomes the account heading, the colon string and the user name, for example
			// "My account: alice" if the resources hold those texts.
			mAccountCategory.setTitle(getString(R.string.mp_settings_my_account) + getString(R.string.mp_generals_colon) + SmartPostcardApplication.getCurrent().getMobilePostcardUser().getUser());
			// Logged in: the login entry is removed and change mail, change password and logout
			// are added; the logged-out branch does the opposite.
			mAccountCategory.removePreference(mAccountLogin);
			mAccountCategory.addPreference(mAccountChangeMail);
			mAccountCategory.addPreference(mAccountChangePassword);
			mAccountCategory.addPreference(mAccountLogout);
		}
		else {
			mAccountCategory.setTitle(getString(R.string.mp_settings_my_account));
			mAccountCategory.addPreference(mAccountLogin);
			mAccountCategory.removePreference(mAccountChangeMail);
			mAccountCategory.removePreference(mAccountChangePassword);
			mAccountCategory.removePreference(mAccountLogout);
		}

		// Refresh credits preference category
		if (!isLoggedIn) {
			// The whole credits category is removed when logged out, not only its entries.
			mPreferenceScreen.removePreference(mCreditsCategory);
		}
		else {
			// Display the view and request the user credit
			mPreferenceScreen.addPreference(mCreditsCategory);
			// The balance is not read here; the host is asked for it and is expected to answer
			// through setCredit.
			mSettingsCallbacks.onRequestCredit();
		}
	}

	@Deprecated
	// Does not use int anymore
	public void setCredit(int credit) {
		// mCreditsNumber is set only in onCreate, so a call before that changes nothing.
		if (mCreditsNumber != null) {
			mCreditsNumber.setSummary(credit + " " + getString(R.string.mp_settings_credits));
		}
	}

	public void setCredit(Float credit) {
		if (mCreditsNumber != null) {
			// Pattern "0.#" keeps at most one decimal and drops a zero fraction: 12.5 shows as
			// "12.5 credits", 10.0 as "10 credits", 3.14 as "3.1 credits".
			DecimalFormat decimalFormat = new DecimalFormat("0.#");
			mCreditsNumber.setSummary(decimalFormat.format(credit) + " " + getString(R.string.mp_settings_credits));
		}
	}

	/**
	 * Contract the host activity implements; each click callback matches one preference, and
	 * onRequestCredit is called from refresh() while logged in.
	 */
	public interface SettingsCallbacks {

		public void onFaqClick();

		public void onSlidesClick();

		public void onLoginClick();

		public void onLogoutClick();

		public void onChangeMailClick();

		public void onPasswordChangeClick();

		public void onBuyCreditClick();

		public void onTransferCreditClick();

		public void onRequestCredit();
	}

	// ---------------------------------------------------------------------------------------------------
	// ------------------------------------- ONSHAREDPREFRENCECHANGE ------------------------------------
	// ---------------------------------------------------------------------------------------------------
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}
}
