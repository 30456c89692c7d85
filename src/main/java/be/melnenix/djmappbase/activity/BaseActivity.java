package be.melnenix.djmappbase.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import be.melnenix.appbase.R;
import be.melnenix.djmappbase.utils.ActivityUtils;

/**
 * Base of the activities without action bar: applies the app language on create, and recreates the
 * activity on resume when the language preference changed meanwhile.
 */
public abstract class BaseActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private boolean mLanguageChanged = false;

	protected abstract String getConfiguredAppLanguageCode();

	protected boolean isDeviceTabs() {
		return getResources().getBoolean(R.bool.device_is_tabs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//-- Turn on the selected language.
		ActivityUtils.changeLanguage(getBaseContext(), getConfiguredAppLanguageCode());
		//-- Register the preferences listener.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		//-- Unregister the preferences listener.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLanguageChanged) {
			mLanguageChanged = false;
			ActivityUtils.changeLanguage(getBaseContext(), getConfiguredAppLanguageCode());
			onPreLanguageChangeRecreate();
			recreate();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		//-- Check to see if the language has been changed.
		if ("KEY_LANGUAGE".equalsIgnoreCase(key)) {
			mLanguageChanged = true;
		}
	}

	/**
	 * Called on resume, right before the activity is recreated for a new language.
	 */
	protected void onPreLanguageChangeRecreate() { }
}
