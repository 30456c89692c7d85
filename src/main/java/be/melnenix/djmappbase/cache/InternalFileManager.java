package be.melnenix.djmappbase.cache;

import android.content.Context;

import be.melnenix.djmlibraries.utils.DeviceEnvironment;
import be.melnenix.djmlibraries.utils.IOutils;

import java.io.File;

/**
 * Class that handles cached data that is stored in the internal file system of the android device.
 *
 * @see DeviceEnvironment#getInternalFilesDir(Context)
 */
public class InternalFileManager {
    private final Context mContext;
    private final File mInternalFileDir;

    public InternalFileManager(Context context) {
        mContext = context;
        // The parent of the files dir is used, so clearing covers every sibling folder too.
        mInternalFileDir = DeviceEnvironment.getInternalFilesDir(context).getParentFile();
    }

    /**
     * Clears all stored files that are stored in the internal file system.
     */
    public void clearInternalFile() {
        // Do a check if the mInternalFileDir exists.
        if (mInternalFileDir.exists()) {
            // Loop over the files and delete each of them.
            File[] files = mInternalFileDir.listFiles();
            // Each top-level entry, file or folder, goes to IOutils.deleteFolder.
            for(File f: files){
                IOutils.deleteFolder(f);
            }
        }
    }
}
