/*
 * Application subclass that sets up process-wide helpers at startup and hands them out to the rest
 * of the app. attachBaseContext installs MultiDex before anything else runs. onCreate then
 * initialises the Facebook SDK, opens the database helper, creates the folder manager, user and
 * tracker objects, and configures the image loader with two sets of display options. The helpers
 * live in static fields, so their getters return null until onCreate has run, and getCurrent casts
 * the base class's shared instance.
 */
package lu.belviria.smartpostcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.Log;

import be.melnenix.djmappbase.BaseApplication;
import be.melnenix.djmappbase.language.AbstractLanguage;
import be.melnenix.djmappbase.preferences.Preferences;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import lu.belviria.smartpostcard.features.preferences.language.MobilePostcardLanguage;
import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;
import lu.belviria.smartpostcard.models.SmartPostcardDb;
import lu.belviria.smartpostcard.utils.SmartPostcardUpload;

public class SmartPostcardApplication extends BaseApplication<SmartPostcardPreferences> {
    /**
     * Static so that the static getters can reach them without an instance; they are assigned in
     * onCreate and shared by every caller.
     */
    private static SmartPostcardDb mSmartPostcardDb;
    private static SmartPostcardFolderManager mSmartPostcardFolderManager;
    private static SmartPostcardTracker mSmartPostcardTracker;
    private static SmartPostcardUser mSmartPostcardUser;

	private DisplayImageOptions mDisplayImageOptionsForSmallPreview;
	private DisplayImageOptions mDisplayImageOptionsForTutorial;

    public static SmartPostcardApplication getCurrent() {
        return (SmartPostcardApplication) BaseApplication.sInstance;
    }

    public static SmartPostcardDb getMobilePostcardDb() {
        return mSmartPostcardDb;
    }

    public static SmartPostcardTracker getMobilePostcardTracker() {
        return mSmartPostcardTracker;
    }

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		// Small previews skip the memory cache, decode to RGB_565 (two bytes per pixel instead of
		// four for ARGB_8888) and scale exactly to the view; resetting the view first stops a
		// reused view from showing its old image while loading.
		mDisplayImageOptionsForSmallPreview = new DisplayImageOptions.Builder().cacheInMemory(false)
				.displayer(new FadeInBitmapDisplayer(250)).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();
        // Tutorial images are cached both in memory and on disk, so a slide shown again loads
        // without being fetched a second time.
        mDisplayImageOptionsForTutorial = new DisplayImageOptions.Builder().cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(250)).cacheOnDisc(true).build();
	}

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load on older runtimes.
        MultiDex.install(this);
    }

    /**
     * Clears both stored picture paths and the card rows through the content provider; it relies
     * on onCreate having created the folder manager.
     */
    public void clearApplication() {
        mSmartPostcardFolderManager.clearSavedPicturePath();
        mSmartPostcardFolderManager.clearSourcePicturePath();
        SmartPostcardContentProvider.QueryCard.clearCard(getContentResolver());
    }

	public DisplayImageOptions getDisplayImageOptionsForSmallPreview() {
		return mDisplayImageOptionsForSmallPreview;
	}

    public DisplayImageOptions getDisplayImageOptionsForTutorial() {
        return mDisplayImageOptionsForTutorial;
    }


    public SmartPostcardFolderManager getMobilePostcardFolderManager() {
            return mSmartPostcardFolderManager;
    }

    public SmartPostcardUser getMobilePostcardUser() {
        return mSmartPostcardUser;
    }

    public String getPhoneId() {
        // The id is created and stored on the first call when the preference is null, so later
        // calls and restarts return that same stored value.
        String phoneId = getCurrent().getPreferences().phoneId.getValue();
        if (phoneId == null) {
            Log.d("SmartPostcardApp", "PhoneId doesn't exist, create one");
            phoneId = SmartPostcardUpload.createPhoneId(getBaseContext());
            getCurrent().getPreferences().phoneId.setValue(phoneId);
        }
        Log.d("SmartPostcardApp", "phoneId = " + phoneId);
        return phoneId;
    }

    @Override
    protected AbstractLanguage initAppLanguage(Context context, Preferences preferences) throws Exception {
        return new MobilePostcardLanguage(context, preferences);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Facebook SDK is set up before any of the helpers below are built.
        FacebookSdk.sdkInitialize(getApplicationContext());

        mSmartPostcardDb = SmartPostcardDb.getHelperInstance(mAppContext);
        // Opening the database here does its setup at startup instead of on first use.
        mSmartPostcardDb.getReadableDatabase();
        mSmartPostcardFolderManager = new SmartPostcardFolderManager(mAppContext);
        // mAppContext and mPreferences are base-class fields, read here only after super.onCreate
        // has run.
        mSmartPostcardUser = new SmartPostcardUser(mAppContext, mPreferences);
        mSmartPostcardTracker = new SmartPostcardTracker(mAppContext);
        // Runs last; the display-option getters return null until this has run.
        initImageLoader();
    }

    @Override
    protected SmartPostcardPreferences initPreferences(Context context) {
        return new SmartPostcardPreferences(context);
    }
}
