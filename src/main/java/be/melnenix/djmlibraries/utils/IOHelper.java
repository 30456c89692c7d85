package be.melnenix.djmlibraries.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOHelper {

    /**
     * Reads the whole file into memory in BUFFER_SIZE chunks until read() returns -1. IOExceptions
     * reach the caller unchanged.
     */
    public static byte[] readFile(File fileHandle) throws IOException {
        InputStream fis = new FileInputStream(fileHandle);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];

        for (;;) {
            int len = fis.read(buffer, 0, buffer.length);
            if (len == -1) {
                break;
            }
            baos.write(buffer, 0, len);
        }
        baos.flush();
        fis.close();
        return baos.toByteArray();
    }

    /**
     * Reads an asset entirely into memory. Any IOException, including a missing asset, is rethrown
     * unchecked.
     */
    public static byte[] readFile(Context context, String fileName) {
        try {
            InputStream fis = context.getAssets().open(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];

            try {
                for (;;) {
                    int len = fis.read(buffer, 0, buffer.length);
                    if (len == -1) {
                        break;
                    }
                    baos.write(buffer, 0, len);
                }
            } finally {
                fis.close();
            }
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes the asset as UTF-8 and keeps line breaks. The finally block closes the asset stream
     * even when reading fails.
     */
    public static String readFileAsString(Context context, String fileFullPath) {
        try {
            InputStream input = context.getAssets().open(fileFullPath);

            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(input, "utf-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                input.close();
            }
            return writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * utility method to read the asset in fileFullPath and return its lines
     * joined into a string.
     *
     * @param context      application context
     * @param fileFullPath full path of the file to read
     * @return A string containing the whole file
     */
    public static String readFileFromAsset(Context context, String fileFullPath)
            throws IOException {
        // InputStreamReader uses the platform default charset here, not an explicit UTF-8.
        // readLine() strips terminators, so "a\nb" comes back as "ab".
        BufferedReader in = new BufferedReader(new InputStreamReader(context
                .getAssets().open(fileFullPath)));
        StringBuilder buf = new StringBuilder();
        String line;
        try {
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
        } finally {
            in.close();
        }
        return buf.toString();
    }

    /**
     * utility method to read the asset in fileFullPath and return its lines
     * joined into a string, or throws a runtime exception.
     *
     * @param context      application context
     * @param fileFullPath full path of the file to read
     * @return A string containing the whole file
     */
    public static String readFileFromAssetOrCrash(Context context,
                                                  String fileFullPath) {
        try {
            return readFileFromAsset(context, fileFullPath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a string from an input stream
     *
     * @param input inputstream from which to read
     * @return A string representing the requested input
     */
    public static String readInputStreamAsString(InputStream input) {
        // Decodes as UTF-8 and reads to end of stream. The stream is left open, and closing it is
        // the caller's job.
        Writer writer;
        try {
            writer = new StringWriter();
            char[] buffer = new char[1024];

            Reader reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Read a file in the app using specific name
     *
     * @param context  : application context
     * @param fileName : name of the file
     * @return the whole content of the file 'fileName' into a string
     */
    public static String readPrivateFileAsString(Context context, String fileName) throws IOException {
        // Opens fileName in the app's private files directory. A missing file throws
        // FileNotFoundException, which is an IOException.
        InputStream input = context.openFileInput(fileName);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        input.close();
        return writer.toString();
    }

    /**
     * Read a file in the app using specific name, if an exception is thrown, it
     * is encapsulated in a runtime exception
     *
     * @param context  : application context
     * @param fileName : name of the file
     * @return the whole content of the file 'fileName' into a string
     */
    public static String readPrivateFileAsStringOrCrash(Context context, String fileName) throws IOException {
        // Any IOException from the read is rethrown as a RuntimeException.
        try {
            return readPrivateFileAsString(context, fileName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies content of a file to private storage with throwing exception if
     * fail
     *
     * @param privateFile : file to copy in internal storage
     * @throws IOException
     */
    public static void copyFileToPrivate(Context context, File privateFile,
                                         String fileName) throws IOException {

        // Copy the file into the app's private storage
        FileInputStream src = new FileInputStream(privateFile);
        // MODE_PRIVATE replaces any existing file with the same name instead of appending to it.
        FileOutputStream dest = context.openFileOutput(fileName,
                Context.MODE_PRIVATE);

        // Transfer bytes from in to out
        final byte[] buf = new byte[16384];
        int len;
        // Copies in 16 KiB chunks until the source reports end of stream.
        while ((len = src.read(buf, 0, buf.length)) != -1) {
            dest.write(buf, 0, len);
        }

        src.close();
        dest.close();
    }

    /**
     * 16 KiB chunk size shared by the readFile variants.
     */
    private static final int BUFFER_SIZE = 16384;
}
