/*
 * Fragment-hosting activity like the action-bar variant, but with a default container and support
 * for IDoBackFragment, whose doBack result decides whether a back press pops the stack or falls
 * through to the default handling. Fragments go into the container through setFragment. The
 * configured language is applied in onCreate and, after a language preference change, reapplied
 * with a recreate on the next onResume. The preference listener is registered in onCreate and
 * removed in onDestroy.
 */
package be.melnenix.djmappbase.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import be.melnenix.appbase.R;
import be.melnenix.djmappbase.fragment.DoBackFragment;
import be.melnenix.djmappbase.fragment.IDoBackFragment;
import be.melnenix.djmappbase.utils.ActivityUtils;

public abstract class FragmentBaseActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private boolean mLanguageChanged = false;

	public void clearBackStack() {
	  final FragmentManager manager = getSupportFragmentManager();
	  // Each pass calls doBack on whichever of the two back interfaces the current fragment
	  // implements, on both if it implements both; pops are queued, so the loop runs once per
	  // entry present at the start.
	  for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
	   final Fragment fragment = manager.findFragmentById(getFragmentContainerId());
	   if(fragment instanceof DoBackFragment) {
	    ((DoBackFragment) fragment).doBack();
	   }
	   if (fragment instanceof IDoBackFragment) {
		   ((IDoBackFragment) fragment).doBack();
	   }
	   manager.popBackStack();
	  }
	}
	
	@Override
	protected abstract String getConfiguredAppLanguageCode();
	
	protected int getFragmentContainerId() {
		// Subclasses can override this to host fragments in another view.
		return R.id.djmappbase_container;
	}
	
	protected boolean isDeviceTabs() {
		return getResources().getBoolean(R.bool.device_is_tabs);
	}
	
	@Override
	public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
            // Three cases: a DoBackFragment is notified and popped; an IDoBackFragment returning
            // true is popped, while false passes the press to the default handling; any other
            // fragment is simply popped.
            if (fragment instanceof DoBackFragment) {
                ((DoBackFragment) fragment).doBack();
                fragmentManager.popBackStack();
            }
            if (fragment instanceof IDoBackFragment) {
            	final boolean handled = ((IDoBackFragment) fragment).doBack();
            	if (!handled) {
            		super.onBackPressed();
            	} else {
            		fragmentManager.popBackStack();
            	}
            } else if (!(fragment instanceof DoBackFragment)) {
                fragmentManager.popBackStack();
            }
        } else {
            super.onBackPressed();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//-- Turn on the selected language.
		ActivityUtils.changeLanguage(getBaseContext(), getConfiguredAppLanguageCode());
		//-- Register the preferences listener.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		//-- Unregister the preferences listener.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// recreate yields a new instance whose flag starts false, so this runs once per change.
		if (mLanguageChanged) {
			ActivityUtils.changeLanguage(getBaseContext(), getConfiguredAppLanguageCode());
			onPreLanguageChangeRecreate();
			recreate();
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		//-- Check to see if the language has been changed.
		if (key.equalsIgnoreCase("KEY_LANGUAGE")) {
			// Only the language key matters; the recreate waits until onResume so a change made on
			// another screen takes effect on return.
			mLanguageChanged = true;
		}
	}
	
	protected void onPreLanguageChangeRecreate() { }
	
	@Override
	public void recreate() {
		// Older platforms lack Activity.recreate, so the activity finishes and restarts from its
		// intent without its saved instance state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    super.recreate();
		} else {
			final Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}
	
	public void setFragment(Fragment fragment) {
		setFragment(fragment, true);
	}
	
	public void setFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(getFragmentContainerId(), fragment);
		// Without a back-stack entry the replaced fragment cannot be restored by back or
		// clearBackStack.
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		} else {
			fragmentTransaction.disallowAddToBackStack();
		}
		fragmentTransaction.commit();
	}
}
