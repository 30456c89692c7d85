/*
 * Converts lists of Parcelable objects to and from raw bytes, with a pooled Parcel in between;
 * writing and reading the elements is delegated to be.seltetec.photoeditor.utils.ParcelableUtils.
 */
package lu.belviria.smartpostcard.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelableUtils {

    public static <T extends Parcelable> byte[] marshall(Iterable<T> parceable) {
        Parcel parcel = Parcel.obtain();
        be.seltetec.photoeditor.utils.ParcelableUtils.writeToParcel(parcel, 0, parceable);
        byte[] bytes = parcel.marshall();
        // recycle comes only after marshall, because a parcel must not be touched once it is back
        // in the pool.
        parcel.recycle();

        return bytes;
    }

    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0); // rewind so the parcel can be read from the start

        return parcel;
    }

    public static <T extends Parcelable> List<T> unmarshallArray(byte[] bytes) {
        // Null input yields an empty list rather than an exception.
        if (bytes == null) {
            return new ArrayList<T>();
        }
        Parcel parcel = unmarshall(bytes);
        return be.seltetec.photoeditor.utils.ParcelableUtils.readFromParcel(parcel);
    }

    /**
     * Java picks this overload for ArrayList arguments, since it is more specific than the
     * Iterable one.
     */
    public static <T extends Parcelable> byte[] marshall(ArrayList<T> listLine) {
        Parcel parcel = Parcel.obtain();
        be.seltetec.photoeditor.utils.ParcelableUtils.writeToParcel(parcel, 0, listLine);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
