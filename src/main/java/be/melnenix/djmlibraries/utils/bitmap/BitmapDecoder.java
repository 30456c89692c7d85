package be.melnenix.djmlibraries.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapDecoder {

    public static Bitmap getPictureMaxSizeAsPossible(File file, int maxSize, int attempts) {
        return getPictureMaxSizeAsPossible(file, maxSize, attempts, false);
    }

    /**
     * Decodes the picture so that its longest side is at most maxSize (power-of-two subsampling).
     * When memory runs out, the sample size is doubled and decoding tried again, up to attempts
     * times in all.
     *
     * @param mutable whether the decoded bitmap must be mutable
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap getPictureMaxSizeAsPossible(File file, int maxSize, int attempts, boolean mutable) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        final int longestSide = Math.max(bounds.outWidth, bounds.outHeight);
        while (maxSize > 0 && longestSide / sampleSize > maxSize) {
            sampleSize *= 2;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        for (int attempt = 0; attempt < Math.max(1, attempts); attempt++) {
            options.inSampleSize = sampleSize;
            try {
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                sampleSize *= 2;
            }
        }
        return null;
    }
}
