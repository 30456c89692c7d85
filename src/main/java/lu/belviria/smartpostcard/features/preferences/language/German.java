/*
 * Describes German as a selectable app language through IAvailableLanguage: code "de", culture
 * "de_DE", and the string resource that names it.
 */
package lu.belviria.smartpostcard.features.preferences.language;

import be.melnenix.djmappbase.language.IAvailableLanguage;

import lu.belviria.smartpostcard.R;

public class German implements IAvailableLanguage {

	public final static String CODE = "de";
	public final static String CULTURE = "de_DE";
	
	@Override
	public int getNameRessourceId() {
		return R.string.language_de;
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
