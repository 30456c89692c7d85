package lu.belviria.smartpostcard;

import be.melnenix.djmappbase.activity.FragmentBaseActivity;

/**
 * Base activity for screens without the app's action bar handling (splash, tutorial, white pages
 * finder). The language comes from the application, like in SmartPostcardActionBarActivity.
 */
public class SmartPostcardActivity extends FragmentBaseActivity {

	/**
	 * Get the language code configured for the app
	 */
	@Override
	protected String getConfiguredAppLanguageCode() {
		return SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode();
	}
}
