package lu.belviria.smartpostcard;

import android.content.Context;

import be.melnenix.djmlibraries.utils.DeviceEnvironment;

import java.io.File;

import lu.belviria.smartpostcard.models.SmartPostcardContentProvider;

/**
 * Owns the on-disk layout under the app's external files folder: the "source", "saved" and
 * "overlays" picture folders and the two backup files.
 */
public class SmartPostcardFolderManager {

	// =========================================================================
	// Constants
	// =========================================================================

	public static final String BACKUP_APP_CONFIG_FILE_NAME = "appconfig.json";

	private static final String BACKUP_SLIDE_FILE = "splashViewInfos.xml";

	private static final String OVERLAY_PATH = "overlays";

	private static final String SAVED_PICTURE_PATH = "saved";

	private static final String SOURCE_PICTURE_PATH = "source";

	// =========================================================================
	// Fields
	// =========================================================================

	private Context mContext;

	// Last time stamp handed out for a picture name, so that no two calls get the same name.
	private static long sLastPictureTime;

	// =========================================================================
	// Constructors
	// =========================================================================

	public SmartPostcardFolderManager(Context context) {
		super();

		mContext = context;

		// Creates the three picture folders up front, so files built by the create/get methods
		// below have an existing parent folder.
		createPathIfNecessary(getSourcePicturePath());
		createPathIfNecessary(getSavedPicturePath());
		createPathIfNecessary(getOverlaysPath());

	}

	// =========================================================================
	// Methods
	// =========================================================================

	// /////////////////////////////////////////////////////////////////////////
	// Private
	// /////////////////////////////////////////////////////////////////////////

	private static synchronized long nextPictureTime() {
		sLastPictureTime = Math.max(System.currentTimeMillis(), sLastPictureTime + 1);
		return sLastPictureTime;
	}

	private void createPathIfNecessary(File path) {
		if (path == null)
			return;

		if (!path.exists()) {
			path.mkdirs();
		}
	}

	// Deletes the files inside the folder and its sub folders; the folders themselves are kept.
	private static void deleteFolderRecursive(File fileOrDirectory) {
		if (fileOrDirectory == null) {
			return;
		}

		if (fileOrDirectory.exists()) {
			for (File child : fileOrDirectory.listFiles()) {
				if (child.isDirectory()) {
					deleteFolderRecursive(child);
				} else {
					child.delete();
				}
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Public
	// /////////////////////////////////////////////////////////////////////////

	public void cleanSavedPicturePath() {
		deleteFolderRecursive(getSavedPicturePath());
	}

	public void cleanSourcePIcturePath() {
		deleteFolderRecursive(getSourcePicturePath());
	}

	/**
	 * Only the top-level entries are checked. Each is deleted only when the content provider
	 * allows that file name, unlike cleanSavedPicturePath, which removes every file.
	 */
	public void clearSavedPicturePath() {
		File[] files = getSavedPicturePath().listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (SmartPostcardContentProvider.QueryCard.canDeleteSavedPicture(mContext.getContentResolver(),
					files[i].getName())) {
				files[i].delete();
			}
		}
	}

	/**
	 * Same rule as clearSavedPicturePath, checked against the source-picture rule of the content
	 * provider.
	 */
	public void clearSourcePicturePath() {
		File[] files = getSourcePicturePath().listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (SmartPostcardContentProvider.QueryCard.canDeleteSourcePicture(mContext.getContentResolver(),
					files[i].getName())) {
				files[i].delete();
			}
		}
	}

	/**
	 * Create the associated file in the saved folder for a new picture
	 * 
	 * @return return a write-able file
	 */
	public File createSavedPictureFile() {
		// The name comes from the current time in milliseconds, moved on by one when a previous
		// call already used it. Only the path is built; nothing is written to disk.
		return new File(getSavedPicturePath(), "bpost_picture_" + nextPictureTime() + ".jpg");
	}

	/**
	 * Create the associated file in the source folder for a new picture
	 * 
	 * @return return a write-able file
	 */
	public File createSourcePictureFile() {
		return new File(getSourcePicturePath(), "bpost_picture_" + nextPictureTime() + ".jpg");
	}

	public File getBackupAppConfigFile() {
		return new File(DeviceEnvironment.getExternalFilesDir(mContext), BACKUP_APP_CONFIG_FILE_NAME);
	}

	public File getBackupSlideFile() {
		return new File(DeviceEnvironment.getExternalFilesDir(mContext), BACKUP_SLIDE_FILE);
	}

	public File getOverlaysPath() {
		return new File(DeviceEnvironment.getExternalFilesDir(mContext), OVERLAY_PATH);
	}

	public File getSavedPictureFile(String filename) {
		return new File(getSavedPicturePath(), filename);
	}

	public File getSavedPicturePath() {
		return new File(DeviceEnvironment.getExternalFilesDir(mContext), SAVED_PICTURE_PATH);
	}

	public File getSourcePictureFile(String filename) {
		return new File(getSourcePicturePath(), filename);
	}

	public File getSourcePicturePath() {
		return new File(DeviceEnvironment.getExternalFilesDir(mContext), SOURCE_PICTURE_PATH);
	}

}
