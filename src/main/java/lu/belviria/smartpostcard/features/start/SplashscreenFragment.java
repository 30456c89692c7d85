/*
 * Shows the splash layout for a set time while loading the tutorial slides and the app
 * configuration, then opens the tutorial with those slides and finishes the activity. onCreate
 * first reads local copies from a backup file or a bundled asset, so both values exist even
 * without the network. It then starts two requests whose successes replace those values. onStart
 * starts the spice manager and posts the timed runnable; when it fires it detaches the listeners
 * and moves on with whatever slides are set then. onStop stops the manager and removes the pending
 * runnable.
 */
package lu.belviria.smartpostcard.features.start;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;
import lu.belviria.smartpostcard.SmartPostcardApplication;
import lu.belviria.smartpostcard.broadcastreceiver.NotificationReceiver;
import lu.belviria.smartpostcard.features.account.HitServerFragment;
import lu.belviria.smartpostcard.models.config.AppConfig;
import lu.belviria.smartpostcard.models.splash.Slides;
import lu.belviria.smartpostcard.request.AppConfigRequest;
import lu.belviria.smartpostcard.request.SplashSlideRequest;
import lu.belviria.smartpostcard.services.JacksonXmlSpiceService;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SplashscreenFragment extends Fragment implements RequestListener<Object> {
	private AppConfig mAppConfig;
	private AppConfigRequest mAppConfigRequest;
	private Slides mSlides;
	private SplashSlideRequest mSplashSlideRequest;
	/**
	 * Created with the fragment, started in onStart and told to stop in onStop.
	 */
	private SpiceManager mSpiceManager = new SpiceManager(
			JacksonXmlSpiceService.class);
	/**
	 * Separate keys so the slide and config requests are tracked as two requests.
	 */
	public static String REQUEST_CACHE_KEY = "request_cache_key";
	public static String REQUEST_CACHE_KEY_2 = "request_cache_key_2";

	private Handler mStartAppHandler;

	/**
	 * Detaches both listeners before leaving, so a late response cannot change the fields after
	 * the tutorial has been started.
	 */
	private Runnable mRunnableStartTutorials = new Runnable() {

		@Override
		public void run() {
			mSpiceManager.dontNotifyRequestListenersForRequest(
					mSplashSlideRequest);
			mSpiceManager.dontNotifyRequestListenersForRequest(
					mAppConfigRequest);
			startNextActivity();
		}
	};

	public static SplashscreenFragment newInstance() {
		return new SplashscreenFragment();
	}

	/**
	 * Passes the slides set last before the timer fired: the downloaded ones if that request
	 * succeeded in time, otherwise the local copy.
	 */
	private void startNextActivity() {
		SmartPostcardActivityStarter.startTutorial(getActivity(), mSlides);
		getActivity().finish();
		getActivity().overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance across configuration changes, so loaded data, requests and the
		// manager carry over to the new activity.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A backup file, when it exists, is read instead of the bundled asset. A parse or read
		// error is only logged, and the bundled asset is read then.
		if (mSlides == null) {

			Serializer serializer = new Persister();
			InputStream is = null;
			try {
				File backupSlideFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getBackupSlideFile();

				if (backupSlideFile.exists())
				{
					is = new FileInputStream(backupSlideFile);
				}
				else
				{
					is = getActivity().getAssets().open("splashViewInfos.xml");
				}
				mSlides = serializer.read(Slides.class, is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				IoUtils.closeSilently(is);
			}
			// A second try from the bundled asset when the first read failed, for example because
			// the backup file could not be parsed; if that fails too, mSlides stays null.
			if (mSlides == null) {
				try {
					is = getActivity().getAssets().open("splashViewInfos.xml");
					mSlides = serializer.read(Slides.class, is);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IoUtils.closeSilently(is);
				}
			}
		}

		if (mAppConfig == null) {
			InputStream is = null;
			try {

				Gson gson = new Gson();
				File backupAppConfigFile = SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getBackupAppConfigFile();

				if (backupAppConfigFile.exists())
				{
					is = new FileInputStream(backupAppConfigFile);
				}
				else
				{
					is = getActivity().getAssets().open("appconfig.json");
				}
				JsonReader reader = new JsonReader(new InputStreamReader(is));

				mAppConfig = gson.fromJson(reader, AppConfig.class);

				// A stored config is replaced only by a newer file_version: stored 3 and loaded 4
				// replaces it, while loaded 3 keeps it; with nothing stored the loaded config is
				// saved.
				if (SmartPostcardApplication.getCurrent().getPreferences().hasAppConfig())
				{
					if (SmartPostcardApplication.getCurrent().getPreferences().getAppConfig().getFile_version() < mAppConfig.getFile_version() )
					{
						SmartPostcardApplication.getCurrent().getPreferences().setAppConfig(mAppConfig);
					}
				}
				else
				{
					SmartPostcardApplication.getCurrent().getPreferences().setAppConfig(mAppConfig);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				IoUtils.closeSilently(is);
			}
		}

		// Both requests get the same backup file paths that the local reads above use.
		mSplashSlideRequest = new SplashSlideRequest(SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getBackupSlideFile().getAbsolutePath());
		mAppConfigRequest = new AppConfigRequest(SmartPostcardApplication.getCurrent().getMobilePostcardFolderManager().getBackupAppConfigFile().getAbsolutePath());
		// ALWAYS_EXPIRED treats any cached copy as stale, so each run goes to the network; results
		// reach onRequestSuccess only once the manager is started in onStart.
		mSpiceManager.execute(mSplashSlideRequest, REQUEST_CACHE_KEY, DurationInMillis.ALWAYS_EXPIRED, (RequestListener) this);
		mSpiceManager.execute(mAppConfigRequest, REQUEST_CACHE_KEY_2, DurationInMillis.ALWAYS_EXPIRED, (RequestListener) this);

		// Schedule the notification service
		NotificationReceiver.scheduleNotificationService(getActivity());
		
		// The hit-server fragment is added without a container or tag, and only while the
		// preference is still false.
		if (!SmartPostcardApplication.getCurrent()
				.getPreferences().hitServer.getValue())
		{
			// Add the HitServerFragment to the Activity
			getFragmentManager().beginTransaction().add(HitServerFragment.newInstance(), null).commit();
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.mp_fragment_splashscreen, container, false);
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		// A failure is only logged; the fields keep the local values loaded in onCreate.
		Log.d("TutorialsActivity", "On request failure");
	}

	@Override
	public void onRequestSuccess(Object result) {
		// Both requests report here and are told apart by the result type.
		if(result instanceof Slides){
			mSlides = (Slides)result;
		}
		
		if (result instanceof AppConfig)
		{
			mAppConfig = (AppConfig)result;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mSpiceManager.start(getActivity());
		// The delay is read from an integer resource; each start posts the runnable again with the
		// full delay.
		mStartAppHandler = new Handler();
		mStartAppHandler.postDelayed(mRunnableStartTutorials, getResources()
				.getInteger(R.integer.mp_splashscreen_duration));
	}

	@Override
	public void onStop() {
		mSpiceManager.shouldStop();
		super.onStop();
		// Removing the runnable keeps the tutorial from opening while stopped; the next onStart
		// restarts the whole delay.
		mStartAppHandler.removeCallbacks(mRunnableStartTutorials);
	}
}
