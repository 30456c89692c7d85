/*
 * Application base that builds the app-wide preferences, language configuration and external and
 * internal file managers once in onCreate, then hands them out through getters. Subclasses supply
 * the preferences and the language; the file-manager factories can be overridden. The constructor
 * stores the instance in a static field for global access.
 */
package be.melnenix.djmappbase;

import android.app.Application;
import android.content.Context;

import be.melnenix.djmappbase.cache.ExternalFileManager;
import be.melnenix.djmappbase.cache.InternalFileManager;
import be.melnenix.djmappbase.language.AbstractLanguage;
import be.melnenix.djmappbase.preferences.Preferences;

public abstract class BaseApplication<TPreferences extends Preferences> extends Application {
	protected TPreferences mPreferences;
	protected AbstractLanguage mLanguage;
    protected ExternalFileManager mExternalFileManager;
    protected InternalFileManager mInternalFileManager;
	protected Context mAppContext;
	protected static BaseApplication sInstance;
	
	public BaseApplication() {
		super();
		// Set before onCreate runs, so sInstance exists even while the managers are still null.
		sInstance = this;
	}
	
	public ExternalFileManager getExternalFileManager() {
		return mExternalFileManager;
	}

	public InternalFileManager getInternalFileManager() {
		return mInternalFileManager;
	}

	public AbstractLanguage getLanguageConfiguration() {
		return mLanguage;
	}

	public TPreferences getPreferences() {
		return mPreferences;
	}
	
	protected abstract AbstractLanguage initAppLanguage(Context context, Preferences preferences) throws Exception;
	
	public ExternalFileManager initExternalFileManager(Context context, Preferences preferences) {
		return new ExternalFileManager(context, preferences);
	}

    public InternalFileManager initInternalFileManager(Context context) {
        return new InternalFileManager(context);
    }
	
	protected abstract TPreferences initPreferences(Context context);
	
	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
		try {
			// Preferences are built first because the language setup and the external file manager
			// both take them.
			mPreferences = initPreferences(mAppContext);
			mLanguage = initAppLanguage(mAppContext, mPreferences);
			mExternalFileManager = initExternalFileManager(mAppContext, mPreferences);
            mInternalFileManager = initInternalFileManager(mAppContext);
            if (mExternalFileManager != null) {
                // The ExternalFileManager constructor already starts a size calculation; this call
                // cancels that one and starts a fresh one.
                mExternalFileManager.updateSize();
            }
		} catch (Exception e) {
			// A failure in any init step skips the steps after it, so their fields stay null; the
			// error is only printed.
			e.printStackTrace();
		}
	}
}
