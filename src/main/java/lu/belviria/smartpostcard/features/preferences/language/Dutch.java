/*
 * Describes Dutch as a selectable app language through IAvailableLanguage: its code, its
 * language_region culture, and the string resource that names it.
 */
package lu.belviria.smartpostcard.features.preferences.language;

import be.melnenix.djmappbase.language.IAvailableLanguage;

import lu.belviria.smartpostcard.R;

public class Dutch implements IAvailableLanguage {

	public final static String CODE = "nl";
	public final static String CULTURE = "nl_BE";
	
	@Override
	public int getNameRessourceId() {
		return R.string.language_nl;
	}

	@Override
	public String getCode() {
		return CODE;
	}

	@Override
	public String getCulture() {
		return CULTURE;
	}
}
