package be.seltetec.photoeditor.utils;

import java.util.ArrayList;

public final class IterableUtils {

    private IterableUtils() {
    }

    /**
     * Copies the items into a new list, in iteration order. The items themselves are shared.
     */
    public static <T> ArrayList<T> makeArrayList(Iterable<? extends T> iterable) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        return list;
    }
}
