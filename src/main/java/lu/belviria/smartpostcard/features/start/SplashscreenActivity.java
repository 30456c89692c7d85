/*
 * Launch screen that starts crash reporting, registers for push notifications with the configured
 * language code, and hosts the splash fragment. The fragment is added only when the container is
 * empty, so a re-created activity keeps the existing one instead of stacking a second. The splash
 * path is reported only on first creation.
 */
package lu.belviria.smartpostcard.features.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivity;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.utils.PushUtils;

public class SplashscreenActivity extends SmartPostcardActivity {
	private Fragment mSplashscreenFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.mp_activity_splashscreen);

		PushUtils.initializePush(this,
				getString(R.string.push_api_key),
				getString(R.string.google_project_number),
				"https://notify.example/rest/push_notification",
				SmartPostcardApplication.getCurrent().getLanguageConfiguration()
				.getConfiguredLanguageCode());

		mSplashscreenFragment = getSupportFragmentManager()
				.findFragmentById(R.id.mp_activity_splashscreen_fragment);

		// On re-creation the fragment manager has already restored the fragment into this
		// container, so this lookup finds it and nothing is added.
		if (mSplashscreenFragment == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.mp_activity_splashscreen_fragment,
							SplashscreenFragment.newInstance()).commit();
		}
		// A saved state means a re-creation such as a rotation, which is not counted as a new
		// visit.
		if (savedInstanceState == null) {
			SmartPostcardApplication.getCurrent().getMobilePostcardTracker()
					.sendPath("splash");
		}
	}
}
