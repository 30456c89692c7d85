/*
 * Keeps one string alongside a view's superclass saved state. writeToParcel writes the parent
 * state first and the string after it, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that order.
 */
package be.melnenix.djmlibraries.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class StringSavedState extends View.BaseSavedState implements Parcelable {

    public static final Parcelable.Creator<StringSavedState> CREATOR = new Parcelable.Creator<StringSavedState>() {
        public StringSavedState createFromParcel(Parcel in) {
            return new StringSavedState(in);
        }

        public StringSavedState[] newArray(int size) {
            return new StringSavedState[size];
        }
    };

    public String stringToSave;

    public StringSavedState(Parcelable state) {
        super(state);
    }

    private StringSavedState(Parcel in) {
        super(in);

        // This must come after super(in) so the string is read from where writeToParcel put it.
        this.stringToSave = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(this.stringToSave);
    }
}
