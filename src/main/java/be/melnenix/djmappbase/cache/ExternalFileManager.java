/*
 * Tracks and clears the app's external files folder. Size is measured by a background recursive
 * walk whose byte total is written into the cacheSize preference, and getSizeMb reads that stored
 * value rather than walking the disk. Deleting runs on its own background task and starts a new
 * measurement when done. Each start of either task cancels the previous task of the same kind.
 */
package be.melnenix.djmappbase.cache;

import android.content.Context;
import android.os.AsyncTask;

import be.melnenix.djmappbase.preferences.Preferences;
import be.melnenix.djmlibraries.utils.DeviceEnvironment;

import java.io.File;

public class ExternalFileManager {
	private final Context mContext;
	private final File mCacheFolder;
	private CalculateSizeAsyncTask mAsyncTask;
	private DeleteAllAsyncTask mDeleteAsyncTask;
	private final Preferences mPreferences;
	
	public ExternalFileManager(Context context, Preferences preferences) {
		mContext = context;
		mCacheFolder = DeviceEnvironment.getExternalFilesDir(context);
		mPreferences = preferences;
		// Starts a measurement at construction, so the stored size refreshes whenever a manager is
		// built.
		updateSize();
	}

	public void deleteAll() {
		if (mDeleteAsyncTask != null) {
			mDeleteAsyncTask.cancel(true);
			mDeleteAsyncTask = null;
		}
		mDeleteAsyncTask = new DeleteAllAsyncTask();
		mDeleteAsyncTask.execute();
	}
	
	public float getSizeMb() {
		// Converts the stored byte count to decimal megabytes by dividing by 1,000,000.
		return mPreferences.cacheSize.getValue() / 1000000L;
	}

	public class DeleteAllAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Deletes depth first, emptying each subfolder before removing it; the top folder itself
		 * is kept.
		 */
		private void deleteFolder(File fileOrDirectory) {
	        for (File child : fileOrDirectory.listFiles())
	            if (child.isFile()) {
	            	child.delete();
	            }
	            else {
	            	deleteFolder(child);
	            	child.delete();
	            }
	    }

		@Override
		protected Void doInBackground(Void... params) {
			if (mCacheFolder != null && mCacheFolder.exists()) {
				deleteFolder(mCacheFolder);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateSize();
		}
	
	}

	public class CalculateSizeAsyncTask extends AsyncTask<Void, Void, Long> {

		private long folderSize(File directory) {
	        long length = 0;
	        for (File child : directory.listFiles())
	            if (child.isFile())
	                length += child.length();
	            else
	                length += folderSize(child);
	        return length;
	    }

		@Override
		protected Long doInBackground(Void... params) {
			if (mCacheFolder != null && mCacheFolder.exists()) {
				return folderSize(mCacheFolder);
			}
			return (long) 0;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// The size is written only when the task currently held in mAsyncTask is not
			// cancelled.
			if (!mAsyncTask.isCancelled()) {
				mPreferences.cacheSize.setValue(result);
			}
		}
	
	}
	
	public void updateSize() {
		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		mAsyncTask = new CalculateSizeAsyncTask();
		mAsyncTask.execute();
	}
}
