/*
 * Wraps the app's default SharedPreferences with typed getters and setters, each setter committing
 * synchronously. Nested PrefValue subclasses bind one key to one type. Being inner classes, they
 * read the outer instance's SharedPreferences directly and write through its put methods. The
 * language and cacheSize values are built in the constructor. Observables made by
 * PrefValue.observe are kept here, so one stopObserve call can detach an observer from all of
 * them.
 */
package be.melnenix.djmappbase.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class Preferences {
    /**
     * Storage keys used by the predefined values; each names one entry in the default preferences.
     */
    public static class Key {
        public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
        public static final String KEY_CACHE_SIZE = "KEY_CACHE_SIZE";
    }

    private final SharedPreferences mSharedPreferences;
    /**
     * Filled by registerObservable as values are first observed, and never emptied.
     */
    private ArrayList<Observable> mObservables = new ArrayList<>();

    public Preferences(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        language = new StringPrefValue(Key.KEY_LANGUAGE);
        cacheSize = new LongPrefValue(Key.KEY_CACHE_SIZE);
    }

    public final StringPrefValue language;
    public final LongPrefValue cacheSize;

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes before returning; its success flag is ignored, as in the other put
        // methods.
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public void registerObservable(Observable observable) {
        mObservables.add(observable);
    }

    /**
     * Removing a key bypasses PrefValue.setValue, so observers are not told about it.
     */
    public void remove(String key) {
        mSharedPreferences.edit().remove(key).commit();
    }

    /**
     * Removes the observer from every observable registered so far.
     */
    public void stopObserve(Observer observer) {
        for (Observable o : mObservables)
            o.deleteObserver(observer);
    }

    /**
     * Inner rather than static: each value needs an enclosing Preferences, which its constructor
     * passes up as the owner.
     */
    public class BooleanPrefValue extends PrefValue<Boolean> {

        public BooleanPrefValue(String key) {
            super(Preferences.this, key);
        }

        @Override
        public Boolean getValue() {
            // A missing key reads as false.
            return getValue(false);
        }

        @Override
        public void removeValue() {
            Preferences.this.remove(getKey());
        }

        public Boolean getValue(boolean defaultValue) {
            // Lets the caller choose the result for an absent key.
            return mSharedPreferences.getBoolean(getKey(), defaultValue);
        }

        @Override
        protected void putValue(Boolean value) {
            Preferences.this.putBoolean(getKey(), value);
        }
    }

    public class IntPrefValue extends PrefValue<Integer> {

        public IntPrefValue(String key) {
            super(Preferences.this, key);
        }

        @Override
        public Integer getValue() {
            // A missing key reads as 0, and the same holds for LongPrefValue.
            return mSharedPreferences.getInt(getKey(), 0);
        }

        @Override
        public void removeValue() {
            Preferences.this.remove(getKey());
        }

        @Override
        protected void putValue(Integer item) {
            Preferences.this.putInt(getKey(), item);
        }
    }

    public class LongPrefValue extends PrefValue<Long> {

        public LongPrefValue(String key) {
            super(Preferences.this, key);
        }

        @Override
        public Long getValue() {
            return mSharedPreferences.getLong(getKey(), 0);
        }

        @Override
        public void removeValue() {
            Preferences.this.remove(getKey());
        }

        @Override
        protected void putValue(Long item) {
            Preferences.this.putLong(getKey(), item);
        }
    }

    public class StringPrefValue extends PrefValue<String> {

        public StringPrefValue(String key) {
            super(Preferences.this, key);
        }

        @Nullable
        @Override
        public String getValue() {
            // A missing key reads as null, which AbstractLanguage treats as no stored language.
            return mSharedPreferences.getString(getKey(), null);
        }

        @Override
        public void removeValue() {
            Preferences.this.remove(getKey());
        }

        @Override
        protected void putValue(String item) {
            Preferences.this.putString(getKey(), item);
        }
    }
}
