/*
 * Crops, rotates, scales and writes a bitmap as a JPEG on a background task while a progress
 * dialog is shown, then reports the outcome to a listener. saveBitmap stores the listener, cancels
 * any running task, swaps in a fresh dialog and starts a SaveBitmapAsyncTask. The inner task works
 * out zoom, rotation and offset from the display matrix to cut the visible area out of the bitmap.
 * Its onPostExecute closes the dialog and calls the listener, reading the outer mCallbacks and
 * dialog fields. onPause cancels the task and closes the dialog.
 */
package lu.belviria.smartpostcard.services;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;
import be.melnenix.djmlibraries.utils.bitmap.BitmapDecoder;
import be.melnenix.djmlibraries.utils.bitmap.BitmapUtils;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lu.belviria.smartpostcard.R;

@Deprecated
public class SaveBitmapFragment extends Fragment {

    // **********************************************************
    // *** FIELDS : LISTENERS ***********************************
    // **********************************************************
    private SaveBitmapCallbacks mCallbacks;

    // **********************************************************
    // *** FIELDS ***********************************************
    // **********************************************************

    private AsyncTask mTask;
    /**
     * The dialog currently shown, or null. dismissProgressDialog clears it, so a second dismiss
     * does nothing, and showProgressDialog replaces it.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * Title and message for the dialog are read from resources in onCreate and stay null until
     * then, so saveBitmap has to come after onCreate for the dialog to have text.
     */
    private String mProgressTitle;
    private String mProgressMessage;

    // **********************************************************
    // *** PUBLIC CONSTRUCTORS **********************************
    // **********************************************************

    public static SaveBitmapFragment newInstance() {
        return new SaveBitmapFragment();
    }

    // **********************************************************
    // *** METHODES *********************************************
    // **********************************************************

    protected void dismissProgressDialog() {
        // The null check lets saveBitmap, onPause and onPostExecute all dismiss without checking
        // first.
        if (mProgressDialogFragment != null)
            mProgressDialogFragment.dismiss();
        mProgressDialogFragment = null;
    }

    // **********************************************************
    // *** METHODES : LIFECYCLE *********************************
    // **********************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressTitle = getString(R.string.mp_image_editor_saving_title);
        mProgressMessage = getString(R.string.mp_image_editor_saving_message);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Interreption de la tache s'il y en a une
        if (mTask != null) {
            // Cancelling with interruption stops the background work, and AsyncTask then skips
            // onPostExecute, so no callback fires for a save interrupted by a pause.
            mTask.cancel(true);
            mTask = null;
        }

        dismissProgressDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // **********************************************************
    // *** METHODES PUBLIQUES : AUTRES MOTHODES *****************
    // **********************************************************

    public void saveBitmap(File source, File cachePath, Bitmap bitmap, Matrix displayMatrix, int width, int height,
                           int finalImageWidth, int finalImageHeight, SaveBitmapCallbacks listener) {

        // The listener is replaced on every call. A task started earlier is cancelled just below,
        // so its result never reaches onPostExecute.
        mCallbacks = listener;
        if (mTask != null)
            mTask.cancel(true);
        // cachePath becomes the task's destination file. The source file is only decoded when
        // bitmap is null or already recycled.
        mTask = new SaveBitmapAsyncTask(source, cachePath, bitmap, displayMatrix, width, height, finalImageWidth, finalImageHeight);
        // Dismissing first keeps a single dialog when saveBitmap is called again while one is
        // still showing.
        dismissProgressDialog();
        showProgressDialog();
        // The empty array only fills the String varargs, which doInBackground ignores.
        mTask.execute(new String[0]);
    }

    protected void showProgressDialog() {
        mProgressDialogFragment = ProgressDialogFragment.newInstance(mProgressTitle, mProgressMessage);
        if (mProgressDialogFragment != null)
            mProgressDialogFragment.show(getFragmentManager(), null);
    }

    // **********************************************************
    // *** INTERFACE ********************************************
    // **********************************************************

    public interface SaveBitmapCallbacks {
        /**
         * Receives the written path and the destination path, which name the same file.
         */
        void onBitmapSaved(String newPath, String oldPath);

        /**
         * Receives the source path, then the destination path, plus the exception the task
         * returned.
         */
        void onBitmapSaveError(String newPath, String oldPath, Exception e);
    }

    // **********************************************************
    // *** CLASSES : ASYNCTASK **********************************
    // **********************************************************

    public class SaveBitmapAsyncTask extends AsyncTask<String, Void, Object> {

        // **********************************************************
        // *** CONSTANTES *******************************************
        // **********************************************************

        public static final int LOAD_BITMAP_DEFAULT_NUMBER = 3;
        /**
         * The size and count given to BitmapDecoder when the source must be decoded from the file.
         */
        public static final int LOAD_BITMAP_DEFAULT_SIZE = 2000;

        // **********************************************************
        // *** FIELDS : ARRAY COPY **********************************
        // **********************************************************

        private Bitmap mBitmap;
        private File mSource;
        private File mDestination;
        private Matrix mMatrix;
        private int mWidth;
        private int mHeight;
        private int mFinalImageWidth;
        private int mFinalImageHeight;

        // **********************************************************
        // *** PUBLIC CONSTRUCTORS **********************************
        // **********************************************************

        public SaveBitmapAsyncTask(File source, File destination, Matrix displayMatrix, int width, int height, int finalImageWidth, int finalImageHeight) {
            // Delegates with a null bitmap, which makes doInBackground decode mSource.
            this(source, destination, null, displayMatrix, width, height, finalImageWidth, finalImageHeight);
        }

        public SaveBitmapAsyncTask(File source, File destination, Bitmap bitmap, Matrix displayMatrix, int width, int height, int finalImageWidth, int finalImageHeight) {
            mSource = source;
            mDestination = destination;
            mBitmap = bitmap;
            mMatrix = displayMatrix;
            mWidth = width;
            mHeight = height;
            mFinalImageWidth = finalImageWidth;
            mFinalImageHeight = finalImageHeight;
        }

        // **********************************************************
        // *** METHODES *********************************************
        // **********************************************************

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Runs on the main thread. The result's type picks the callback: an Exception gives
            // the error callback and a String the success one. A null result, from cancellation,
            // triggers neither.
            dismissProgressDialog();

            if (mCallbacks != null) {
                if (result instanceof Exception)
                    mCallbacks.onBitmapSaveError(mSource.getAbsolutePath(), mDestination.getAbsolutePath(), (Exception) result);
                if (result instanceof String)
                    mCallbacks.onBitmapSaved((String) result, mDestination.getAbsolutePath());
            }
        }

        @Override
        protected Object doInBackground(String... params) {

            String path = mDestination.getAbsolutePath();

            // Valeurs en Float
            float[] valuesFloat = new float[9];

            // Récupération de la matrice de transformation
            mMatrix.getValues(valuesFloat);

            // Translation gives the image's offset in the view. Scale is the length of the
            // matrix's first column (sx, kx), so it still equals the zoom when the matrix also
            // rotates.
            float transX = valuesFloat[Matrix.MTRANS_X];
            float transY = valuesFloat[Matrix.MTRANS_Y];
            float sx = valuesFloat[(Matrix.MSCALE_X)];
            float kx = valuesFloat[(Matrix.MSKEW_Y)];
            float scale = (float) Math.sqrt(sx * sx + kx * kx);
            float skewX = valuesFloat[Matrix.MSKEW_X];
            float scaleX = valuesFloat[Matrix.MSCALE_X];
            // atan2(skewX, scaleX) gives the rotation in radians. Multiplying and rounding turns
            // it into whole degrees, so a quarter turn compares exactly with the ±90 and 180 tests
            // below.
            double rotationRadius = Math.atan2(skewX, scaleX);
            float rotationAngle = Math.round(rotationRadius * 57.29577951308232);

            // Cropping
            float y = transY / scale;
            // View coordinates are divided by the zoom to reach bitmap pixels. For example, scale
            // 0.5, transX -100 and mWidth 400 give x = -200 and a crop width of 800. Math.abs
            // below then starts the crop 200 pixels in.
            float x = transX / scale;
            float croppingHeight = mHeight / scale;
            float croppingWidth = mWidth / scale;

            // The bitmap held in memory is used when present and usable; otherwise the source file
            // is decoded.
            if (mBitmap == null || mBitmap.isRecycled())
                mBitmap = BitmapDecoder.getPictureMaxSizeAsPossible(mSource, LOAD_BITMAP_DEFAULT_SIZE, LOAD_BITMAP_DEFAULT_NUMBER, true);

            Bitmap srcRotated = mBitmap;
            if (rotationAngle != 0.0f) {

                Matrix rotationMatrix = new Matrix();

                // For a half turn both offsets are measured from the opposite corner. With a
                // rotated height of 1000 and y = -300, y becomes 700.
                if (Math.abs(rotationAngle) == 180.0f) {
                    rotationMatrix.postRotate(rotationAngle);
                    srcRotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotationMatrix, true);
                    y = srcRotated.getHeight() - Math.abs(y);
                    x = srcRotated.getWidth() - Math.abs(x);
                } else {
                    // Other angles rotate by the negated angle. The ±90 cases then get one offset
                    // mirrored below.
                    rotationMatrix.postRotate(-rotationAngle);
                    srcRotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotationMatrix, true);
                }
            }
            // These tests only match quarter turns. One axis is flipped against the rotated
            // bitmap's size and the other offset is kept as it is.
            if (rotationAngle == -90.0f)
                x = srcRotated.getWidth() - Math.abs(x);
            if (rotationAngle == 90.0f)
                y = srcRotated.getHeight() - Math.abs(y);

            Bitmap cropping;
            try {
                // Offsets are truncated to int and made positive. A crop reaching outside
                // srcRotated makes createBitmap throw IllegalArgumentException, which is caught
                // below and returned as the result.
                cropping = Bitmap.createBitmap(srcRotated, Math.abs((int) x), Math.abs((int) y), (int) croppingWidth, (int) croppingHeight);

                // Recyclage de srcRotated si une rotation avait été appliquée à mBitmap
                if (rotationAngle != 0.0f)
                    srcRotated.recycle();

                // Redimension
                Bitmap resizedBmp = BitmapUtils.getResizedBitmap(cropping, mFinalImageWidth, mFinalImageHeight);

                // Recyclage de cropping
                cropping.recycle();

                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(mDestination);

                    // On enregistre au format JPEG
                    if (!resizedBmp.compress(Bitmap.CompressFormat.JPEG, 100, out))
                        throw new IOException("JPEG not written");
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    // On failure the stream is closed quietly and the resized bitmap freed before
                    // the exception becomes the result.
                    IoUtils.closeSilently(out);
                    resizedBmp.recycle();
                    return e;
                }

                resizedBmp.recycle();

            } catch (IllegalArgumentException e) {
                return e;
            }
            // A task cancelled during the work returns null, which onPostExecute ignores.
            // Otherwise the result is the destination path.
            return isCancelled() ? null : path;
        }
    }
}
