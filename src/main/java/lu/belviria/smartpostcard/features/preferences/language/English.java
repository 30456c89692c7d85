/*
 * Describes English as a selectable app language through IAvailableLanguage: code "en", British
 * culture "en_GB", and the string resource that names it.
 */
package lu.belviria.smartpostcard.features.preferences.language;

import be.melnenix.djmappbase.language.IAvailableLanguage;

import lu.belviria.smartpostcard.R;

/**
 * Standard English
 * 
 */
public class English implements IAvailableLanguage {

	public final static String CODE = "en";
	public final static String CULTURE = "en_GB";
	
	@Override
	public int getNameRessourceId() {
		return R.string.language_en;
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
