package be.melnenix.djmlibraries.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOutils {

    /**
     * Both streams are closed by inputStreamToOutputStream once the copy ends; the source also
     * when the destination cannot be opened.
     */
    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(src));
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));

            inputStreamToOutputStream(in, out);
        } finally {
            in.close();
        }
    }

    public static void copyFileFromAssets(Context context, String source, File dest) throws IOException {
        InputStream in = context.getAssets().open(source);

        try {
            // Create the file and its parent directories if missing
            if (!dest.exists()) {
                // dest must have a parent path, because getParentFile() returns null for a bare name.
                dest.getParentFile().mkdirs();
                dest.createNewFile();
            }

            OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
            inputStreamToOutputStream(in, out);
        } finally {
            in.close();
        }
    }

    /**
     * Deletes all of the folder's content, the folder itself is kept
     *
     * @param folder
     */
    public static void deleteFolder(File folder) {
        // folder must be an existing, listable directory, because listFiles() returns null
        // otherwise.
        File[] files = folder.listFiles(); // Get all of its content
        for (File f : files) {

            if (f.isFile()) {
                f.delete();
            } else {
                // Children are emptied first, because File.delete() fails on a non-empty
                // directory.
                deleteFolder(f);
                f.delete();
            }
        }
    }

    /**
     * Copies to end of stream, then flushes and closes both streams, also when the copy fails, so
     * callers must not reuse them.
     */
    public static void inputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }
}
