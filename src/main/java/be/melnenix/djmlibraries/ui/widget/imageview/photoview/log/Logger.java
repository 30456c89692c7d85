package be.melnenix.djmlibraries.ui.widget.imageview.photoview.log;

/**
 * Simple logging abstraction that appears similar to Log in the Android SDK. Users can provide
 * their own implementation of Logger to wrap whatever logging library they are using.
 */
public interface Logger {

    /**
     * Each method mirrors the android.util.Log method of the same name, so implementations should
     * return the same kind of int result.
     */
    public int v(String tag, String msg);

    public int v(String tag, String msg, Throwable tr);

    public int d(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);
}
