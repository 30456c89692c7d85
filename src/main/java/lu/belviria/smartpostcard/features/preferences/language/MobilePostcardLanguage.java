/*
 * Supplies AbstractLanguage with the app's language choices, French, English, German and
 * Letzeburgesch, and with French as the default. It also adds checks for Dutch, French or German.
 * The instance checks test the configured language code, while the static overloads take a
 * language or a bare code and compare it with that class's CODE, ignoring case.
 */
package lu.belviria.smartpostcard.features.preferences.language;

import android.content.Context;

import be.melnenix.djmappbase.language.AbstractLanguage;
import be.melnenix.djmappbase.language.IAvailableLanguage;
import be.melnenix.djmappbase.preferences.Preferences;

public class MobilePostcardLanguage extends AbstractLanguage {

    /**
     * Any exception from the base constructor, which receives the context and preferences,
     * propagates to the caller.
     */
    public MobilePostcardLanguage(Context pContext, Preferences pPreferences)
	    throws Exception {
	super(pContext, pPreferences);
    }

    @Override
    protected IAvailableLanguage[] avalaibleLanguages() {
	return new IAvailableLanguage[] { new French(), new English(), new German(), new Letzeburgesch() };
    }

    @Override
    protected IAvailableLanguage getDefaultLanguage() {
	return new French();
    }
    
    public boolean isDutch()
    {
    	return isDutch(getConfiguredLanguageCode());
    }
    
    public boolean isFrench()
    {
    	return isFrench(getConfiguredLanguageCode());
    }
    
    public boolean isGerman()
    {
    	return isGerman(getConfiguredLanguageCode());
    }
    
    /**
     * Passes the language's code on, so a language object is matched by its code, not by its
     * class.
     */
    public static boolean isDutch(IAvailableLanguage pLanguage)
    {
    	return isDutch(pLanguage.getCode());
    }
    
    public static boolean isFrench(IAvailableLanguage pLanguage)
    {
    	return isFrench(pLanguage.getCode());
    }
    
    public static boolean isGerman(IAvailableLanguage pLanguage)
    {
    	return isGerman(pLanguage.getCode());
    }
    
    public static boolean isDutch(String pCode)
    {
    	// A null code throws NullPointerException, because equalsIgnoreCase is called on it; "NL"
    	// and "nl" both match.
    	return pCode.equalsIgnoreCase(Dutch.CODE);
    }
    
    public static boolean isFrench(String pCode)
    {
    	return pCode.equalsIgnoreCase(French.CODE);
    }
    
    public static boolean isGerman(String pCode)
    {
    	return pCode.equalsIgnoreCase(German.CODE);
    }
}
