/*
 * Crops a source image to the area shown in a zoomable view and writes it as a full-quality JPEG.
 * The caller must call setMatrix with the view's image matrix before save. Its scale and
 * translation turn the view bounds into a rectangle in the decoded bitmap, which is cropped,
 * resized to the target size and written to the destination file.
 */
package be.melnenix.djmlibraries.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import be.melnenix.djmlibraries.ui.widget.imageview.photoview.PhotoView;
import be.melnenix.djmlibraries.utils.bitmap.BitmapDecoder;
import be.melnenix.djmlibraries.utils.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditedImageSaver {
    protected File mDestinationFile;
    protected Matrix mMatrix;
    protected int mOrientation = 0;

    protected File mSourceFile;

    public EditedImageSaver(File sourceBitmapFile, File destinationFile) {
        mSourceFile = sourceBitmapFile;
        mDestinationFile = destinationFile;
    }

    public void save(int horizontalBound, int verticalBound, int targetHorizontalSize, int targetVerticalSize) throws IOException {
        float[] values = new float[9];
        mMatrix.getValues(values);

        float scale = Math.max(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);

        // Translation divided by scale gives the view's top-left corner in bitmap pixels. It is
        // negative when the image is panned, hence the negation below. Example: scale 2,
        // translation (-100,-50) and a 400x300 view crop a 200x150 region from (50,25).
        int destY = (int) (values[Matrix.MTRANS_Y] / scale);
        int destX = (int) (values[Matrix.MTRANS_X] / scale);

        Bitmap sourceBitmap = BitmapDecoder.getPictureMaxSizeAsPossible(mSourceFile, 2000, 2);
        Bitmap finalBitmap = Bitmap.createBitmap(sourceBitmap, destX * -1, destY * -1, (int) (horizontalBound / scale), (int) (verticalBound / scale));
        // Each intermediate bitmap is recycled as soon as it is no longer needed, to limit memory
        // use.
        sourceBitmap.recycle();

        Bitmap resized = BitmapUtils.getResizedBitmap(finalBitmap, targetHorizontalSize, targetVerticalSize);
        finalBitmap.recycle();

        FileOutputStream fos = new FileOutputStream(mDestinationFile);

        try {
            resized.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }

        resized.recycle();
    }

    public void setMatrix(Matrix matrix) {
        mMatrix = matrix;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void save(PhotoView view, int targetHorizontalSize, int targetVerticalSize) throws IOException {
        save(view.getMeasuredWidth(), view.getMeasuredHeight(), targetHorizontalSize, targetVerticalSize);
    }
}
