/*
 * Drives the FAQ screen against the stub server from AppTest. A served question shows in the
 * WebView inside the page template, and the parsed fragment is written to a private file. With the
 * server stopped the screen falls back to that file, and once the file is deleted it falls back to
 * the parsed bundled asset. A link that no app can open is swallowed. Each test opens the screen
 * through the app's starter and reads what the WebView last received through its Robolectric
 * shadow.
 */
package lu.belviria.smartpostcard.features.faq;

import android.app.Activity;
import android.webkit.WebView;

import be.melnenix.djmlibraries.utils.IOHelper;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.R;
import lu.belviria.smartpostcard.SmartPostcardActivityStarter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FaqTest extends AppTest {

	@Test
	public void showsTheServerPageInTheTemplateAndCachesIt() throws Exception {
		server.faq.get("en").add(new String[] {"Can I send abroad?", "Yes, <b>everywhere</b>."});
		FaqActivity faq = openFaq();

		waitFor(() -> shown(faq).contains("Can I send abroad?"), 10);
		// With this base URL, relative references in the template resolve inside the app's assets.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(faq)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", page.baseUrl);
		assertTrue(page.data.startsWith("<!DOCTYPE html>"));
		assertTrue(page.data.contains("<title>FAQ</title>"));
		assertTrue(page.data.contains("<h3 class=\"question\">How do I send a card?</h3>"));
		assertFalse(page.data.contains("{{"));
		// Exactly one body tag means the served page was stripped before it went into the
		// template, so it does not bring a body of its own.
		assertEquals(1, count(page.data, "<body>"));
		String cached = IOHelper.readPrivateFileAsString(faq, "faq-en.html");
		// The cache holds the parsed fragment, not the templated page.
		assertTrue(cached.startsWith("<div class=\"faq\">"));
		assertTrue(cached.contains("Yes, <b>everywhere</b>."));
	}

	@Test
	public void serverDownShowsTheCachedCopyElseTheBundledOne() throws Exception {
		server.faq.get("en").add(new String[] {"Can I send abroad?", "Yes."});
		FaqActivity first = openFaq();
		waitFor(() -> shown(first).contains("Can I send abroad?"), 10);
		server.stop();

		FaqActivity cached = openFaq();
		// The request to the stopped server fails away from the main thread, so settle gives the
		// failure time to be posted back before the check.
		settle();
		assertTrue(shown(cached).contains("Can I send abroad?"));

		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "faq-en.html").delete());
		FaqActivity bundled = openFaq();
		// The expected text is run through the same parse as the screen's, so it can be found as a
		// substring of the templated page.
		String asset = new FaqParser().parse(IOHelper.readFileFromAssetOrCrash(bundled, "faq/faq-en.html"));
		assertTrue(shown(bundled).contains(asset));
		assertFalse(shown(bundled).contains("Can I send abroad?"));
	}

	/** A link no installed app opens is not followed, and the FAQ stays. */
	@Test
	public void linkNoAppOpensIsDropped() throws Exception {
		FaqActivity faq = openFaq();
		// With checkActivities on, Robolectric refuses to start an activity that nothing resolves,
		// so the tel: link has no handler.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// True means the WebView does not try to load the URL itself.
		assertTrue(shadowOf(webView(faq)).getWebViewClient().shouldOverrideUrlLoading(webView(faq), "tel:+35212345678"));
		assertFalse(faq.isFinishing());
	}

	private static FaqActivity openFaq() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		SmartPostcardActivityStarter.startFaqActivity(from);
		return next(from, FaqActivity.class);
	}

	/** Lets the failed request come back to the main looper. */
	private static void settle() throws Exception {
		// Twenty-five rounds of 20 ms, about half a second, with the main looper drained after
		// each sleep.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static WebView webView(Activity faq) {
		return (WebView) faq.findViewById(R.id.webView);
	}

	/** The HTML last handed to the WebView. */
	private static String shown(Activity faq) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(faq)).getLastLoadDataWithBaseURL();
		return page == null ? "" : page.data;
	}

	private static int count(String s, String part) {
		int n = 0;
		// Each search starts one past the last hit, so overlapping matches are counted too.
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
