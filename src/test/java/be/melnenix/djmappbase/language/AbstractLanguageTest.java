package be.melnenix.djmappbase.language;

import android.app.Application;
import android.preference.PreferenceManager;

import be.melnenix.djmappbase.preferences.Preferences;

import lu.belviria.smartpostcard.AppTest;
import lu.belviria.smartpostcard.features.preferences.language.MobilePostcardLanguage;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The app's language (fr, en, de, lb; French by default) as MobilePostcardLanguage works it out at
 * start: a stored choice, else the device's language, else the default; the result is stored.
 */
@RunWith(AppTest.Runner.class)
@Config(qualifiers = "de-rDE")
public class AbstractLanguageTest {

	private Application app;

	@Before
	public void nothingStored() {
		app = RuntimeEnvironment.getApplication();
		// The application's own start already stored a language: start from none.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
	}

	private AbstractLanguage start() throws Exception {
		return new MobilePostcardLanguage(app, new Preferences(app));
	}

	@Test
	public void deviceLanguageIsTakenAndStoredWhenNothingIsStored() throws Exception {
		AbstractLanguage language = start();

		assertEquals("de", language.getConfiguredLanguage().getCode());
		assertEquals("de", new Preferences(app).language.getValue());
		assertEquals(new Locale("de"), language.getLocale());
	}

	@Test
	public void storedChoiceWinsOverTheDeviceLanguage() throws Exception {
		AbstractLanguage before = start();
		before.setLanguage(before.getLanguageOfCode("lb"));

		AbstractLanguage language = start();

		assertEquals("lb", language.getConfiguredLanguageCode());
		assertEquals(new Locale("lb"), language.getLocale());
	}

	@Test
	@Config(qualifiers = "it-rIT")
	public void frenchWhenTheDeviceLanguageIsNotOffered() throws Exception {
		AbstractLanguage language = start();

		assertEquals("fr", language.getConfiguredLanguageCode());
		assertEquals(new Locale("fr"), language.getLocale());
	}
}
