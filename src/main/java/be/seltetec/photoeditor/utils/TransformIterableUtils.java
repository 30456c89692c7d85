package be.seltetec.photoeditor.utils;

import be.seltetec.photoeditor.transform.ITransform;

import java.util.ArrayList;

public final class TransformIterableUtils {

    private TransformIterableUtils() {
    }

    /**
     * Copies the transforms into a new list, in iteration order, each one cloned, so the new list
     * shares no transform with the given one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ITransform> ArrayList<T> makeTransformArrayList(Iterable<? extends T> transforms) {
        ArrayList<T> list = new ArrayList<>();
        for (T transform : transforms) {
            try {
                list.add((T) transform.clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
        return list;
    }
}
