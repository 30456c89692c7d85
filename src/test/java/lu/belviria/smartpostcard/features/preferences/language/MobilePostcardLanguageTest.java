/*
 * Checks which languages the app offers, in order and under their own names, and how the
 * configured language is chosen from the stored preference and the device locale, switching the
 * Robolectric locale qualifier between runs.
 */
package lu.belviria.smartpostcard.features.preferences.language;

import android.app.Application;

import be.melnenix.djmappbase.preferences.Preferences;

import lu.belviria.smartpostcard.AppTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(AppTest.Runner.class)
public class MobilePostcardLanguageTest {

	@Test
	public void offersFrEnDeLbAndFallsBackToFrench() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Preferences prefs = new Preferences(app);
		MobilePostcardLanguage language = new MobilePostcardLanguage(app, prefs);
		assertEquals(Arrays.asList("fr", "en", "de", "lb"), Arrays.asList(language.getAvalaiblesLanguagesCode()));
		assertEquals(Arrays.asList("Français", "English", "Deutsch", "Lëtzebuergesch"),
				Arrays.asList(language.getAvalaiblesLanguagesName()));

		// Nothing stored: the device language when offered, else French; the result is stored.
		assertEquals("de", firstRun(app, prefs, "de-rDE"));
		assertEquals("lb", firstRun(app, prefs, "lb"));
		// Dutch is not offered, so the choice falls back to French, and that result is then
		// stored.
		assertEquals("fr", firstRun(app, prefs, "nl-rBE"));
		assertEquals("fr", prefs.language.getValue());

		// A stored choice wins over the device language; a stored code no longer offered gives French.
		RuntimeEnvironment.setQualifiers("de-rDE");
		prefs.language.setValue("en");
		assertEquals("en", new MobilePostcardLanguage(app, prefs).getConfiguredLanguageCode());
		prefs.language.setValue("nl");
		// A stored code outside the offered list gives French, even though the device is German.
		assertEquals("fr", new MobilePostcardLanguage(app, prefs).getConfiguredLanguageCode());
	}

	/**
	 * Clears the stored language before building a new instance, so each call behaves as a first
	 * run under the given device locale.
	 */
	private static String firstRun(Application app, Preferences prefs, String deviceLocale) throws Exception {
		RuntimeEnvironment.setQualifiers(deviceLocale);
		prefs.language.removeValue();
		return new MobilePostcardLanguage(app, prefs).getConfiguredLanguage().getCode();
	}
}
