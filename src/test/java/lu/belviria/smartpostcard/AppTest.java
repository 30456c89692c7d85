package lu.belviria.smartpostcard;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.octo.android.robospice.XmlSpringAndroidSpiceService;

import java.util.concurrent.TimeUnit;

import lu.belviria.smartpostcard.models.SmartPostcardDb;
import lu.belviria.smartpostcard.services.JacksonXmlSpiceService;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the replacement server answers the hosts the code names, and the
 * RoboSpice services are bound to their real classes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startHost() throws Exception {
		server = new StubServer().start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
		bind(shadowApp, JacksonXmlSpiceService.class);
		bind(shadowApp, XmlSpringAndroidSpiceService.class);
	}

	@After
	public void stopHost() {
		LoginManager.getInstance().logOut();
		SmartPostcardDb.getHelperInstance(RuntimeEnvironment.getApplication()).close();
		server.stop();
	}

	private static void bind(ShadowApplication shadowApp, Class<? extends Service> service) {
		Service s = Robolectric.setupService(service);
		Application app = RuntimeEnvironment.getApplication();
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, service),
				s.onBind(new Intent(app, service)));
	}

	/** Runs the main looper, and background work posting to it, until the condition holds or the time is out. */
	protected static void waitFor(java.util.concurrent.Callable<Boolean> condition, long seconds) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("condition not met in " + seconds + " s");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The activity the given one started last, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
