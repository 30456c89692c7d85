/*
 * Base activity for the app's fragment screens. It takes its language code from the application's
 * language configuration and shows the action bar's up arrow instead of the home icon. A tap on
 * that arrow becomes a back press. Menu items go to the parent class first, and only the home item
 * is handled here.
 */
package lu.belviria.smartpostcard;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import be.melnenix.djmappbase.activity.FragmentBaseActionBarActivity;

public class SmartPostcardFragmentActionBarActivity extends FragmentBaseActionBarActivity {

	// =========================================================================
	// Methods
	// =========================================================================

	// /////////////////////////////////////////////////////////////////////////
	// Protected
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected String getConfiguredAppLanguageCode() {
		return SmartPostcardApplication.getCurrent().getLanguageConfiguration().getConfiguredLanguageCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With the home icon hidden and up enabled, the arrow is the only home control, and its
		// taps arrive in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returning true marks the item as consumed. Subclasses can override this to change what the
	 * up arrow does.
	 */
	protected boolean onHomeClick() {
		onBackPressed();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The parent class gets the first chance at every item. The home case below runs only when
		// the parent returns false.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case android.R.id.home:
				return onHomeClick();
		}

		return false;
	}

	// =========================================================================
	// Getters & Setters
	// =========================================================================

	@Override
	protected int getFragmentContainerId() {
		// Id of the view that holds the fragments, as the parent class asks for it.
		return R.id.main_container;
	}
}
