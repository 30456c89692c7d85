/*
 * Converts between dp and px by scaling with densityDpi/160; for example, 10 dp at 480 dpi gives
 * 30 px, truncated toward zero.
 */
package be.melnenix.djmlibraries.utils;

import android.content.Context;

public class MetricsConverter {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static float pxToDp(Context context, int px) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
