package be.melnenix.djmappbase.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class ActivityUtils {

	private ActivityUtils() { }

	/**
	 * Applies the given language code (e.g. "fr") to the context's resources and as default locale.
	 * A null or empty code leaves the current language.
	 */
	@SuppressWarnings("deprecation")
	public static void changeLanguage(Context context, String languageCode) {
		if (context == null || languageCode == null || languageCode.length() == 0) {
			return;
		}
		final Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		final Resources resources = context.getResources();
		final Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
