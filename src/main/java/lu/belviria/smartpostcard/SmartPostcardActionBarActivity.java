/*
 * Base activity that takes its language from the application's language configuration and turns
 * the action bar's home button into back navigation. onCreate hides the app icon and shows the up
 * arrow. onOptionsItemSelected lets the superclass handle an item first, and only falls through to
 * onHomeClick when the superclass did not consume it and the item is the home id.
 */
package lu.belviria.smartpostcard;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import be.melnenix.djmappbase.activity.BaseActionBarActivity;

public class SmartPostcardActionBarActivity extends BaseActionBarActivity {

	/**
	 * Get the language code configured for the app
	 */
	@Override
	protected String getConfiguredAppLanguageCode() {
		return SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Subclasses can override this to change what the up arrow does; returning true marks the
	 * click as handled.
	 */
	protected boolean onHomeClick() {
		onBackPressed();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		if (result == true) {
			return true;
		}
		int id = item.getItemId();
		if (id == android.R.id.home) {
			return onHomeClick();
		}
		return false;
	}
}
