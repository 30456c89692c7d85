/*
 * Switches a view's layer type between software, hardware and none. Below Honeycomb, where
 * setLayerType does not exist, each method does nothing.
 */
package be.melnenix.djmlibraries.ui;

import android.os.Build;
import android.view.View;

public class ViewUtils {

    public static void setLayerTypeSoftware(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // The paint argument is null, so the layer is drawn with default paint.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void setLayerTypeHardware(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {

            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public static void setLayerTypeNone(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {

            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
