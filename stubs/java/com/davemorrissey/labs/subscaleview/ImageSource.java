/*
 * Stand-in for com.davemorrissey.labs.subscaleview.ImageSource of the SubsamplingScaleImageView
 * fork the photo editor was built on (not served). Written from its callers in
 * be.seltetec.photoeditor: only the members they call.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where SubsamplingScaleImageView takes its image from: a uri (file, content or android.resource),
 * an asset, or a bitmap the caller keeps.
 */
public final class ImageSource {

    private final Uri uri;
    private final String asset;
    private final Bitmap bitmap;

    private ImageSource(Uri uri, String asset, Bitmap bitmap) {
        this.uri = uri;
        this.asset = asset;
        this.bitmap = bitmap;
    }

    public static ImageSource uri(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageSource(uri, null, null);
    }

    public static ImageSource asset(String assetName) {
        if (assetName == null) {
            throw new NullPointerException("Asset name must not be null");
        }
        return new ImageSource(null, assetName, null);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(null, null, bitmap);
    }

    /**
     * The bitmap given to {@link #bitmap(Bitmap)}, or null when the image has to be decoded.
     */
    Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Decodes the image, subsampled so neither side of the result is above maxSize; the full size
     * is written into size (width, height). Runs off the UI thread.
     */
    Bitmap decode(Context context, int maxSize, int[] size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(context);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + this);
        }
        size[0] = options.outWidth;
        size[1] = options.outHeight;

        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSize || options.outHeight / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = open(context);
        try {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IOException("Cannot decode " + this);
            }
            return decoded;
        } finally {
            in.close();
        }
    }

    private InputStream open(Context context) throws IOException {
        if (asset != null) {
            return context.getAssets().open(asset);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    @Override
    public String toString() {
        return "ImageSource{" + (uri != null ? uri : asset != null ? "asset:" + asset : bitmap) + '}';
    }
}
