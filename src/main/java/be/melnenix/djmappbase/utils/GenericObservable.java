/*
 * Observable whose setChanged is public so PrefValue can flag changes.
 */
package be.melnenix.djmappbase.utils;

import java.util.Observable;

public class GenericObservable extends Observable {
    @Override
    public void setChanged() {
        super.setChanged();
    }
}
