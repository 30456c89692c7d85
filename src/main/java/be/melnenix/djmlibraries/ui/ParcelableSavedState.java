/*
 * Keeps one extra Parcelable alongside a view's superclass saved state. writeToParcel writes the
 * parent state and then that object, and the private Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package be.melnenix.djmlibraries.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ParcelableSavedState<T extends Parcelable> extends View.BaseSavedState implements Parcelable {

    public static final Parcelable.Creator<ParcelableSavedState> CREATOR = new Parcelable.Creator<ParcelableSavedState>() {
        public ParcelableSavedState createFromParcel(Parcel in) {
            return new ParcelableSavedState(in);
        }

        public ParcelableSavedState[] newArray(int size) {
            return new ParcelableSavedState[size];
        }
    };

    public T parcelableToSave;

    public ParcelableSavedState(Parcelable state) {
        super(state);
    }

    private ParcelableSavedState(Parcel in) {
        super(in);

        // This read has to follow super(in) so it lines up with the write order. This class's
        // loader is used to resolve the stored object's class.
        this.parcelableToSave = in.readParcelable(getClass().getClassLoader());
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeParcelable(this.parcelableToSave, 0);
    }
}
