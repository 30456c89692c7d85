package lu.belviria.smartpostcard;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.login.LoginManager;
import com.octo.android.robospice.XmlSpringAndroidSpiceService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lu.belviria.smartpostcard.features.upload.PaymentFragment;
import lu.belviria.smartpostcard.models.SmartPostcardDb;
import lu.belviria.smartpostcard.services.JacksonXmlSpiceService;
import lu.belviria.smartpostcard.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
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
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

	/**
	 * The upload and the share use httpclient 4.5 (SSLConnectionSocketFactory): the sandbox would take the few
	 * org.apache.http classes android-all also holds from android-all, so httpclient's own come from the class path,
	 * as the app bundles them. Every test class runs with it, since the sandbox that the first test class makes is
	 * shared with the others.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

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
		Intent intent = new Intent(app, service);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), s.onBind(intent));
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

	/**
	 * What a browser does with the page the WebView was given: it starts the page, and follows each redirect the
	 * server answers through shouldOverrideUrlLoading, until a page answers without redirecting.
	 */
	protected static void browse(PaymentFragment payment) throws Exception {
		WebView webView = payment.getView().findViewById(R.id.mp_fragment_payment_webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String url = shadowOf(webView).getLastLoadedUrl();
		client.onPageStarted(webView, url, null);
		for (int hops = 0; hops < 10; hops++) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			int status = c.getResponseCode();
			String location = c.getHeaderField("Location");
			c.disconnect();
			if (status / 100 != 3 || location == null) {
				client.onPageFinished(webView, url);
				return;
			}
			url = new URL(new URL(url), location).toString();
			client.shouldOverrideUrlLoading(webView, url);
		}
		throw new AssertionError("too many redirects");
	}

	/** The views of the given type under root, in layout order. */
	protected static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}
}
