package be.melnenix.djmlibraries.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur effect of the RenderScript devices. RenderScript does not run on this host, so the blur is
 * done in plain Java, with the radius bounds of the RenderScript intrinsic blur (up to 25).
 */
public class RenderScriptEffect {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        final float bounded = Math.min(25f, Math.max(0f, radius));
        return BitmapUtils.Blur(bitmap, Math.round(bounded));
    }
}
