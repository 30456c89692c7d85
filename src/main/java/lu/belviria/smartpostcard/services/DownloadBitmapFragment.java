/*
 * Downloads an image from a source URI to a local file on a background task. It reports the
 * destination path, or the failure, to a callback the caller supplies. downloadBitmap stores the
 * callback, cancels any running task, shows a progress dialog and starts a fresh task. The task's
 * onPostExecute dismisses the dialog and invokes the callback. The fragment is retained across
 * configuration changes and remembers the last source and destination, so a repeated request skips
 * the download.
 */
package lu.belviria.smartpostcard.services;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import be.melnenix.djmlibraries.ui.fragment.ProgressDialogFragment;
import be.melnenix.djmlibraries.utils.IOutils;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lu.belviria.smartpostcard.R;

public class DownloadBitmapFragment extends Fragment {

	private DownloadLoadBitmapAsyncTask mTask;
	private ProgressDialogFragment mProgressDialogFragment;
	private String mProgressTitle;
	private String mProgressMessage;
	/**
	 * Read by the task's onPostExecute, so a later downloadBitmap call sends the new task's result
	 * to the new callback.
	 */
	private DownloadLoadBitmapCallbacks mCallbacks;

	/**
	 * Source of the last download attempt; reset to null on an I/O error, a NullPointerException
	 * or cancellation, so the next call with that source downloads again.
	 */
	private String mLastRequest;
	private String mLastDest;
	private String mLastUri;

	public static interface DownloadLoadBitmapCallbacks {
		void onBitmapDownloaded(String mOriginalImageUrl, String mCurrentPath);

		void onBitmapDownloadError(String source, Exception e);
	}

	public DownloadBitmapFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Create a new instance of this fragment
	 * 
	 */
	public static DownloadBitmapFragment newInstance() {
		return new DownloadBitmapFragment();
	}

	protected void dismissProgressDialog() {
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.dismiss();
		}
		mProgressDialogFragment = null;
	}

	/**
	 * Only one download runs at a time; a cancelled task never reaches onPostExecute because
	 * AsyncTask calls onCancelled instead, so the replaced request gets no callback.
	 */
	public void downloadBitmap(final String path, final String dest,
			final DownloadLoadBitmapCallbacks callbacks) {

		mCallbacks = callbacks;

		// If already exists, cancel it
		if (mTask == null) {
			mTask = new DownloadLoadBitmapAsyncTask();
		} else {
			mTask.cancel(true);
			mTask = new DownloadLoadBitmapAsyncTask();
		}
		// Dismissing first keeps a second call from stacking a new dialog on top of the old one.
		dismissProgressDialog();
		showProgressDialog();
		this.mTask.execute(path, dest);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mTask, the callback and the remembered request alive across
		// activity recreation.
		setRetainInstance(true);
		mProgressTitle = getString(R.string.mp_image_editor_load_title);
		mProgressMessage = getString(R.string.mp_image_editor_load_message);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing cancels the download and forgets the task, so a later downloadBitmap starts
		// over.
		cancelTask();
		dismissProgressDialog();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task left running here would wait for an activity that never comes back.
		cancelTask();
	}

	private void cancelTask() {
		if (this.mTask != null) {
			this.mTask.cancel(true);
			this.mTask = null;
		}
	}

	protected void showProgressDialog() {
		mProgressDialogFragment = ProgressDialogFragment.newInstance(
				mProgressTitle, mProgressMessage);
		if (mProgressDialogFragment != null) {
			mProgressDialogFragment.show(getFragmentManager(), null);
		}
	}

	public class DownloadLoadBitmapAsyncTask extends
			AsyncTask<String, Void, Object> {

		private String mCurrentSource = null;
		private String mCurrentDest;

		@Override
		protected void onPostExecute(final Object result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (mCallbacks == null) {
				return;
			}
			if (result == null) {
				mCallbacks.onBitmapDownloadError(mCurrentSource, null);
			}
			if (result instanceof Exception) {
				mCallbacks.onBitmapDownloadError(mCurrentSource,
						(Exception) result);
			}
			if (result instanceof String) {
				mLastDest = (String) result;
				mCallbacks.onBitmapDownloaded(mCurrentSource,
						(String) result);
			}
		}

		@Override
		protected Object doInBackground(final String... params) {
			if ((params == null) || ((mCurrentSource = params[0]) == null)
					|| ((mCurrentDest = params[1]) == null)) {
				throw new IllegalArgumentException("No source file found");
			}

			// A source equal to the previous one, ignoring case, returns the recorded destination
			// at once, even when params[1] differs; e.g. "A.jpg" after "a.jpg" copies nothing.
			if (mLastRequest != null
					&& mLastRequest.equalsIgnoreCase(params[0])) {
				return mLastDest;
			}
			// Recorded before downloading; every failure path below clears mLastRequest again, so
			// the entry only lasts if the copy finishes.
			mLastRequest = params[0];
			mLastDest = params[1];

			FileOutputStream fileOutputStream = null;
			InputStream inputStream = null;
			try {
				// Retry until the downloader can be created
				ImageDownloader imageDownloader = null;
				// Spins on the background thread until the constructor stops throwing
				// NullPointerException, i.e. until the fragment is attached, or until the task is
				// cancelled (on pause or destroy).
				while (imageDownloader == null) {
					if (isCancelled()) {
						mLastRequest = null;
						return null;
					}
					try {
						imageDownloader = new BaseImageDownloader(
								getActivity());
					} catch (final NullPointerException ex) {
						imageDownloader = null;
					}
				}
				// The output is opened before the input, so the destination file is created or
				// truncated even if the source stream then fails.
				fileOutputStream = new FileOutputStream(
						new File(mCurrentDest));
				inputStream = imageDownloader.getStream(
						mCurrentSource, null);
				IOutils.inputStreamToOutputStream(inputStream,
						fileOutputStream);
				if (inputStream != null) {
					inputStream.close();
				}
				fileOutputStream.close();
			} catch (final IOException e) {
				e.printStackTrace();
				mLastRequest = null;
				return e;
			} catch (final NullPointerException e) {
				Log.e("DownloadBitmapFragment", "NullPointerException");
				e.printStackTrace();
				mLastRequest = null;
				return e;
			} finally {
				// Closing again after the explicit closes is harmless and also covers the
				// exception paths.
				IoUtils.closeSilently(inputStream);
				IoUtils.closeSilently(fileOutputStream);
			}

			return mCurrentDest;
		}
	}

}
