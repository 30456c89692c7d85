/*
 * Describes the language coded "lb", culture "lb_LU", as a selectable app language, with the
 * string resource that gives its display name.
 */
package lu.belviria.smartpostcard.features.preferences.language;

import be.melnenix.djmappbase.language.IAvailableLanguage;

import lu.belviria.smartpostcard.R;

public class Letzeburgesch implements IAvailableLanguage {

	public final static String CODE = "lb";
	public final static String CULTURE = "lb_LU";

	@Override
	public String getCode() {
		return CODE;
	}

	@Override
	public String getCulture() {
		return CULTURE;
	}

	@Override
	public int getNameRessourceId() {
		return R.string.language_lb;
	}

}
