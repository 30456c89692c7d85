package be.melnenix.djmappbase.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities without action bar. FragmentBaseActivity applies the language it names.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected abstract String getConfiguredAppLanguageCode();
}
