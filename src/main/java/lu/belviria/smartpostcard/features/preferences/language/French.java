/*
 * Describes French as a selectable app language: code "fr", culture "fr_FR", and the string
 * resource naming it; MobilePostcardLanguage also uses it as default.
 */
package lu.belviria.smartpostcard.features.preferences.language;

import be.melnenix.djmappbase.language.IAvailableLanguage;

import lu.belviria.smartpostcard.R;

public class French implements IAvailableLanguage {

	public final static String CODE = "fr";
	public final static String CULTURE = "fr_FR";

	@Override
	public int getNameRessourceId() {
		return R.string.language_fr;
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
