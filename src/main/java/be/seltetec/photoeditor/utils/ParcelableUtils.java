package be.seltetec.photoeditor.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Writes and reads Parcelables together with their class, so lists mixing several transform
 * classes can be read back without knowing their types.
 */
public final class ParcelableUtils {

    private ParcelableUtils() {
    }

    /**
     * Writes one item with its class name; null is written as null.
     */
    public static void writeToParcel(Parcel dest, int flags, Parcelable item) {
        dest.writeParcelable(item, flags);
    }

    /**
     * Reads back an item written by {@link #writeToParcel(Parcel, int, Parcelable)}.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T genericReadFromParcel(Parcel in) {
        return (T) in.readParcelable(ParcelableUtils.class.getClassLoader());
    }

    /**
     * Writes the number of items (-1 for null), then each item with its class.
     */
    public static void writeToParcel(Parcel dest, int flags, Iterable<? extends Parcelable> items) {
        if (items == null) {
            dest.writeInt(-1);
            return;
        }

        ArrayList<Parcelable> list = IterableUtils.makeArrayList(items);
        dest.writeInt(list.size());
        for (Parcelable item : list) {
            writeToParcel(dest, flags, item);
        }
    }

    /**
     * Reads back a list written by {@link #writeToParcel(Parcel, int, Iterable)}, in the same
     * order; null when null was written.
     */
    public static <T extends Parcelable> ArrayList<T> readFromParcel(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }

        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            T item = genericReadFromParcel(in);
            list.add(item);
        }
        return list;
    }
}
