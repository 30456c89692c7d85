/*
 * Resolves which of the app's supported languages is active and stores the choice in the shared
 * language preference. Subclasses supply the supported list and a fallback. The constructor picks
 * a language at once: the stored code if one is set, otherwise the device locale's language, and
 * the fallback when that finds no match. The winner is then written back through the preference.
 * Lookups match codes ignoring case against the list taken at construction, and getLocale and
 * shouldAskUserLanguage reuse the same matching.
 */
package be.melnenix.djmappbase.language;

import android.content.Context;
import android.support.annotation.Nullable;

import be.melnenix.djmappbase.preferences.Preferences;

import java.util.Locale;

public abstract class AbstractLanguage {
    private final Context mContext;
    private final Preferences mPreferences;

    private IAvailableLanguage[] mAvailableLanguage;
    private IAvailableLanguage mCurrentLanguage;

    public AbstractLanguage(Context context, Preferences preferences) throws Exception {
        mContext = context;
        mPreferences = preferences;
        mAvailableLanguage = avalaibleLanguages();

        currentLanguage();
    }


    /**
     * Runs from the constructor and throws when either abstract method yields null, so
     * construction fails rather than leaving no current language; on success the preference holds
     * the chosen language's code.
     */
    private void currentLanguage() throws Exception {
        if (mAvailableLanguage == null) {
            mAvailableLanguage = avalaibleLanguages();

            if (mAvailableLanguage == null)
                throw new Exception("No languages configured for the application, please override AbstractLanguage.avalaibleLanguages() method");
        }

        mCurrentLanguage = getBestLanguage();

        if (mCurrentLanguage == null)
            mCurrentLanguage = getDefaultLanguage();

        if (mCurrentLanguage == null)
            throw new Exception("No default language configured for the application, please override AbstractLanguage.getDefaultLanguage() method");

        setLanguage(mCurrentLanguage);
    }

    protected abstract IAvailableLanguage[] avalaibleLanguages();

    protected abstract IAvailableLanguage getDefaultLanguage();

    public String[] getAvalaiblesLanguagesCode() {
        String[] result = new String[mAvailableLanguage.length];

        for (int i = 0; i < mAvailableLanguage.length; i++)
            result[i] = mAvailableLanguage[i].getCode();

        return result;
    }

    public String[] getAvalaiblesLanguagesName() {
        String[] result = new String[mAvailableLanguage.length];

        for (int i = 0; i < mAvailableLanguage.length; i++)
            result[i] = mContext.getString(mAvailableLanguage[i].getNameRessourceId());

        return result;
    }

    /**
     * A stored code takes precedence, and when one is stored the device language is not tried at
     * all. Example with device "fr" and list {"en","fr"}: nothing stored gives "fr", stored "de"
     * gives null.
     */
    @Nullable
    public IAvailableLanguage getBestLanguage() {
        String languageCode = mContext.getResources().getConfiguration().locale.getLanguage();
        String configuredLanguage = getConfiguredLanguageCode();

        IAvailableLanguage result = null;

        if (configuredLanguage != null) {
            for (int i = 0; i < mAvailableLanguage.length && result == null; i++)
                if (configuredLanguage.equalsIgnoreCase(mAvailableLanguage[i].getCode()))
                    result = mAvailableLanguage[i];
        } else {
            for (int i = 0; i < mAvailableLanguage.length && result == null; i++)
                if (languageCode.equalsIgnoreCase(mAvailableLanguage[i].getCode()))
                    result = mAvailableLanguage[i];
        }


        return result;
    }

    @Nullable
    public IAvailableLanguage getConfiguredLanguage() {
        return getLanguageOfCode(getConfiguredLanguageCode());
    }

    @Nullable
    public String getConfiguredLanguageCode() {
        return mPreferences.language.getValue();
    }

    /**
     * Returns the first entry whose code matches ignoring case, or null when none does.
     */
    @Nullable
    public IAvailableLanguage getLanguageOfCode(String languageCode) {
        IAvailableLanguage result = null;

        for (int i = 0; i < mAvailableLanguage.length && result == null; i++)
            if (languageCode.equalsIgnoreCase(mAvailableLanguage[i].getCode()))
                result = mAvailableLanguage[i];

        return result;
    }

    /**
     * Returns null when no supported language matches, meaning the user should be asked. Otherwise
     * a stored code that differs from the device language wins: device "en" with stored "fr" gives
     * Locale("fr"), and nothing stored gives Locale("en").
     */
    @Nullable
    public Locale getLocale() {
        String locale = mContext.getResources().getConfiguration().locale.getLanguage();
        String configuredLanguage = getConfiguredLanguageCode();

        if (shouldAskUserLanguage())
            return null;
        else if (configuredLanguage != null && !locale.equalsIgnoreCase(configuredLanguage))
            return new Locale(configuredLanguage);
        else
            return new Locale(locale);
    }

    /**
     * Persists only the code; going through setValue notifies any observers registered on the
     * language preference.
     */
    public void setLanguage(IAvailableLanguage language) {
        mPreferences.language.setValue(language.getCode());
    }

    public boolean shouldAskUserLanguage() {
        return getBestLanguage() == null;
    }
}
