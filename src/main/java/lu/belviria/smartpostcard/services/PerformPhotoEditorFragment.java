/*
 * Renders an edited photo through a chain of photo-editor transforms into a JPEG file on a
 * background task. A progress dialog is shown meanwhile, and the saved path or the error is
 * reported to a callback. The entry that takes transforms wraps them in a PhotoEditor with an
 * added resize to the target size. It then delegates to the entry that takes a PhotoEditor, which
 * cancels any running task and starts a new one. The task draws onto a blank white bitmap of the
 * target size, writes it, and deletes the file on failure.
 */
package lu.belviria.smartpostcard.services;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import be.seltetec.photoeditor.PhotoEditor;
import be.seltetec.photoeditor.transform.ITransform;
import be.seltetec.photoeditor.transform.ResizeTransform;
import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lu.belviria.smartpostcard.R;

public class PerformPhotoEditorFragment extends Fragment {

	private PerformPhotoEditorAsyncTask mTask;
	private ProgressDialogFragment mProgressDialogFragment;
	private String mProgressTitle;
	private String mProgressMessage;
	private PerformPhotoEditorCallback mCallbacks;

	public static interface PerformPhotoEditorCallback {

		public void onBitmapSaved(final String mCurrentPath);

		public void onBitmapSaveError(String mCurrentPath, Exception e);
	}

	public PerformPhotoEditorFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Create a new instance of this fragment
	 * 
	 */
	public static PerformPhotoEditorFragment newInstance() {
		return new PerformPhotoEditorFragment();
	}

	protected void dismissProgressDialog() {
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.dismiss();
		}
		mProgressDialogFragment = null;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProgressTitle = getString(R.string.mp_image_editor_saving_title);
		mProgressMessage = getString(R.string.mp_image_editor_saving_message);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (this.mTask != null) {
			this.mTask.cancel(true);
			this.mTask = null;
		}
		dismissProgressDialog();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void performPhotoEditor(File mPathNew,
			Iterable<? extends ITransform> bitmapTransforms, int mImageWidth,
			int mImageHeight, PerformPhotoEditorCallback callbacks) {
		PhotoEditor photoEditor = new PhotoEditor(bitmapTransforms);
		// Scale-to-fill resize to the requested width and height, inserted at index 1 of the
		// editor's transform list.
		final ITransform resizeTransform = new ResizeTransform(mImageWidth,
				mImageHeight, ResizeTransform.ScaleMode.ScaleToFill);
		photoEditor.insertTransform(resizeTransform, 1);
		performPhotoEditor(mPathNew, photoEditor, mImageWidth, mImageHeight,
				callbacks);
	}

	protected void showProgressDialog() {
		mProgressDialogFragment = ProgressDialogFragment.newInstance(
				mProgressTitle, mProgressMessage);
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.show(getFragmentManager(), null);
		}
	}

	public void performPhotoEditor(File destination,
			PhotoEditor photoEditor, int fw, int fh,
			PerformPhotoEditorCallback callbacks) {

		this.mCallbacks = callbacks;

		// if already busy, cancel and recreate
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new PerformPhotoEditorAsyncTask(destination, photoEditor, fw, fh);
		dismissProgressDialog();
		showProgressDialog();
		// The parameter is ignored; the task takes everything it needs from its constructor.
		mTask.execute(new Object[] { null });
	}

	public class PerformPhotoEditorAsyncTask extends AsyncTask<Object, Void, Void> {

		private File mDestination;
		private boolean mFailed;
		private Exception exception;
		private PhotoEditor mPhotoEditor;
		private int mFinalImageWidth;
		private int mFinalImageHeight;


		public PerformPhotoEditorAsyncTask(File destination,
				PhotoEditor photoEditor, int fw, int fh) {
			super();
			mDestination = destination;
			mPhotoEditor = photoEditor;
			mFinalImageWidth = fw;
			mFinalImageHeight = fh;
		}

		@Override
		protected Void doInBackground(final Object... params) {

			mFailed = false;
			
			// The canvas starts white at the final size, e.g. 1800 x 1200 at 4 bytes per pixel is
			// 8,640,000 bytes; the transforms must draw the photo onto it.
			final Bitmap finalBitmap = Bitmap.createBitmap(mFinalImageWidth,
					mFinalImageHeight, android.graphics.Bitmap.Config.ARGB_8888);
			(new Canvas(finalBitmap)).drawColor(Color.WHITE);
			final Bitmap originalBitmap = finalBitmap;
			final Bitmap processedBitmap = mPhotoEditor
					.applyTransformsOnImage(originalBitmap);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(mDestination);
				// A false return from compress is turned into an IOException, so it takes the same
				// cleanup path as a stream error.
				if (!processedBitmap.compress(CompressFormat.JPEG, 100, out))
					throw new IOException("JPEG not written");
				out.flush();
				out.close();
			} catch (final IOException | NullPointerException e) {
				e.printStackTrace();
				IoUtils.closeSilently(out);
				// A partial file would count as a save in the editor's cleanup.
				mDestination.delete();
				this.exception = e;
				mFailed = true;
			}
			// Both bitmaps are released whether or not the write succeeded; originalBitmap is the
			// same object as finalBitmap.
			processedBitmap.recycle();
			originalBitmap.recycle();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// mFailed selects the callback; on failure the path passed is that of the already
			// deleted file.
			if (mCallbacks != null) {
				if (!mFailed)
					mCallbacks.onBitmapSaved(mDestination.getAbsolutePath());
				else
					mCallbacks.onBitmapSaveError(
							mDestination.getAbsolutePath(),
							this.exception);
			}
		}

	}

}
