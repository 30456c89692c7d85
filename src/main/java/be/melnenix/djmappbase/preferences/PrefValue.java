/*
 * Typed wrapper around one preference key, with subclasses doing the actual reads and writes.
 * Observers are notified after each setValue through an observable created on the first observe
 * call and registered with Preferences.
 */
package be.melnenix.djmappbase.preferences;

import be.melnenix.djmappbase.utils.GenericObservable;

import java.util.Observer;

public abstract class PrefValue<TValue> {
    private final String mKey;
    private final Preferences mPreferences;

    private GenericObservable mObservable;

    public PrefValue(Preferences preferences, String key) {
        mKey = key;
        mPreferences = preferences;
    }

    protected String getKey() {
        return mKey;
    }

    protected Preferences getPreferences() {
        return mPreferences;
    }


    /**
     * Because creation is lazy, setValue notifies nobody until observe has run once; registering
     * lets Preferences.stopObserve detach observers here too.
     */
    public void observe(Observer observer) {
        if (mObservable == null) {
            mObservable = new GenericObservable();
            mPreferences.registerObservable(mObservable);
        }
        mObservable.addObserver(observer);
    }

    public abstract TValue getValue();

    public abstract void removeValue();

    protected abstract void putValue(TValue item);

    /**
     * The write happens before notification, so observers that call getValue see the new value.
     */
    public void setValue(TValue value) {
        putValue(value);

        if (mObservable != null) {
            mObservable.setChanged();
            mObservable.notifyObservers();
        }
    }

    public void stopObserve(Observer observer) {
        if (mObservable != null) {
            mObservable.deleteObserver(observer);
        }
    }


}
