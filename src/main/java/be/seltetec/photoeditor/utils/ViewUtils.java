package be.seltetec.photoeditor.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    /**
     * Generate a value suitable for use as a view id. This value will not collide with ID values generated at build
     * time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread took the value first, it retries. Ids run from 1
        // to 0x00FFFFFF and then repeat.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
}
