package lu.belviria.smartpostcard.features.start;

import android.content.Intent;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.features.main.SmartPostcardNavigationDrawerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTest {

	@Test
	public void launcherReachesMainScreen() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("lu.belviria.smartpostcard");
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launcher).setup().get();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		TutorialsActivity tutorial = next(splash, TutorialsActivity.class);
		assertNotNull(tutorial);
	}
}
