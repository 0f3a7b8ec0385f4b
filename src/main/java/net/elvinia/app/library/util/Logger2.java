/*
 * Thin wrappers over android.util.Log at info, warn and error levels. Methods without a tag log
 * under "AIRing", and the others pass the caller's tag through.
 */
package net.elvinia.app.library.util;

import android.util.Log;

/**
 * The app's log (logcat). Calls without a tag use "AIRing".
 */
public class Logger2 {

    private static final String TAG = "AIRing";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorThrowable(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void errorWithTagThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, Throwable t) {
        // A throwable without a message logs the text "null".
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
