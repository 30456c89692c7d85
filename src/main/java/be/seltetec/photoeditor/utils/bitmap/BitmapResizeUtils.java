package be.seltetec.photoeditor.utils.bitmap;

import android.graphics.Bitmap;

/**
 * Resizes bitmaps to a target size. Each method returns a new bitmap and leaves the source as it
 * is.
 */
public final class BitmapResizeUtils {

    private BitmapResizeUtils() {
    }

    /**
     * Exactly width x height, the aspect ratio is not kept.
     */
    public static Bitmap createScalingFillBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Keeps the aspect ratio and fits the whole image inside width x height.
     */
    public static Bitmap createAspectFitBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return createScaledBitmap(bitmap, scale);
    }

    /**
     * Keeps the aspect ratio, covers width x height and crops the overflow around the centre, so
     * the result is exactly width x height.
     */
    public static Bitmap createScalingFillSizeCropBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = createScaledBitmap(bitmap, scale);
        int cropWidth = Math.min(width, scaled.getWidth());
        int cropHeight = Math.min(height, scaled.getHeight());
        Bitmap cropped = Bitmap.createBitmap(scaled,
                (scaled.getWidth() - cropWidth) / 2,
                (scaled.getHeight() - cropHeight) / 2,
                cropWidth,
                cropHeight);
        if (cropped != scaled) {
            scaled.recycle();
        }
        return cropped;
    }

    /**
     * Keeps the aspect ratio, scaled so that both sides are at least width and height.
     */
    public static Bitmap createMinimumSizeBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return createScaledBitmap(bitmap, scale);
    }

    private static Bitmap createScaledBitmap(Bitmap bitmap, float scale) {
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
