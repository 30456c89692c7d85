/*
 * Decodes a local image file into a Bitmap on a background task while a progress dialog is shown,
 * then hands the bitmap or the failure to a callback the caller supplies. loadBitmap replaces any
 * running task, and onPostExecute dismisses the dialog and picks the callback method by the
 * result's type. The fragment is retained and keeps the last decoded bitmap with its path. Asking
 * again for the same path returns that bitmap without decoding, as long as it has not been
 * recycled.
 */
package lu.belviria.smartpostcard.services;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;
import be.melnenix.djmlibraries.utils.bitmap.BitmapDecoder;

import java.io.File;

import lu.belviria.smartpostcard.R;

public class LoadBitmapFragment extends Fragment {

	private LoadBitmapAsyncTask mTask;
	private ProgressDialogFragment mProgressDialogFragment;
	private String mProgressTitle;
	private String mProgressMessage;
	private LoadBitmapCallbacks mCallbacks;

	private String mLastRequest;
	/**
	 * Owned by this fragment and recycled before the next decode, so callers must stop using a
	 * bitmap once they request a different path.
	 */
	private Bitmap mLastBitmap;

	public static interface LoadBitmapCallbacks {
		void onBitmapLoaded(String mOriginalImageUrl, Bitmap result);
		
		void onBitmapError(String source, Exception e);
	}

	public LoadBitmapFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Create a new instance of this fragment
	 * 
	 */
	public static LoadBitmapFragment newInstance() {
		return new LoadBitmapFragment();
	}

	protected void dismissProgressDialog() {
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.dismiss();
		}
		mProgressDialogFragment = null;
	}

	public void loadBitmap(final String path,
			final LoadBitmapCallbacks callbacks) {

		mCallbacks = callbacks;

		// If already exists, cancel it
		if (mTask == null) {
			mTask = new LoadBitmapAsyncTask();
		} else {
			mTask.cancel(true);
			mTask = new LoadBitmapAsyncTask();
		}
		dismissProgressDialog();
		showProgressDialog();
		this.mTask.execute(path);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mProgressTitle = getString(R.string.mp_image_editor_load_title);
		mProgressMessage = getString(R.string.mp_image_editor_load_message);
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

	/**
	 * Leaves the field set; the cache check in doInBackground relies on isRecycled to notice a
	 * recycled bitmap.
	 */
	public void recyleLastBitmap() {
		if (mLastBitmap != null) {
			mLastBitmap.recycle();
		}

	}

	protected void showProgressDialog() {
		mProgressDialogFragment = ProgressDialogFragment.newInstance(
				mProgressTitle, mProgressMessage);
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.show(getFragmentManager(), null);
		}
	}

	public class LoadBitmapAsyncTask extends AsyncTask<String, Void, Object> {

		/**
		 * Passed unchanged to BitmapDecoder.getPictureMaxSizeAsPossible by the no-argument
		 * constructor, which loadBitmap uses.
		 */
		public final static int LOAD_BITMAP_DEFAULT_SIZE = 2000;
		public final static int LOAD_BITMAP_DEFAULT_NUMBER = 2;
		
		private final int mSize;
		private final int mNumber;
		
		private String mCurrentSource = null;

		public LoadBitmapAsyncTask() {
			this(LOAD_BITMAP_DEFAULT_SIZE, LOAD_BITMAP_DEFAULT_NUMBER);
		}

		public LoadBitmapAsyncTask(int size, int number) {
			mSize = size;
			mNumber = number;
		}

		@Override
		protected void onPostExecute(final Object result) {
			
			super.onPostExecute(result);
			dismissProgressDialog();
			// With no callback to receive it, the bitmap is recycled, even when it is the cached
			// mLastBitmap; the next request then decodes again because isRecycled is true.
			if (mCallbacks == null) {
				if (result instanceof Bitmap) {
					((Bitmap) result).recycle();
				}
				return;
			}
			if (result == null) {
				mCallbacks.onBitmapError(mCurrentSource, null);
			}
			if (result instanceof Exception) {
				mCallbacks.onBitmapError(mCurrentSource, (Exception) result);
			}
			if (result instanceof Bitmap) {
				mLastBitmap = (Bitmap) result;
				mCallbacks.onBitmapLoaded(mCurrentSource, (Bitmap) result);
			}
		}

		@Override
		protected Object doInBackground(final String... params) {
			// Every exception, including the IllegalArgumentException for a missing path, is
			// returned and reaches onBitmapError.
			try {
				Bitmap result;
				if ((params == null) || ((mCurrentSource = params[0]) == null)) {
					throw new IllegalArgumentException("No source file found");
				}
				
				if (mLastRequest != null
						&& mLastRequest.equalsIgnoreCase(params[0])
						&& mLastBitmap != null && !mLastBitmap.isRecycled()) {
					return mLastBitmap;
				}
				
				recyleLastBitmap();
				// Set before decoding; if decoding fails, mLastBitmap is already recycled, so the
				// cache check fails and the next request decodes again.
				mLastRequest = params[0];
				
				result = BitmapDecoder.getPictureMaxSizeAsPossible(
						new File(params[0]), mSize, mNumber, true);
				return (isCancelled()) ? null : result;
			} catch (final Exception e) {
				return e;
			}
		}
	}

}
