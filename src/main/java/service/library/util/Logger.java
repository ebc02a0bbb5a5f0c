/*
 * Wraps android.util.Log so that info, error and debug calls are dropped unless the static DEBUG
 * flag is set. The one-argument variants log under the tag "Logger".
 */
package service.library.util;

import android.util.Log;

public class Logger {



    /**
     * This flag starts as true, so logging stays on until setDebug(false) is called, and it
     * applies across the whole process.
     */
    private static boolean DEBUG = true;

    public static void setDebug(boolean debug) {
        Logger.DEBUG = debug;
    }

    public static void i(String group, String text) {
        if (DEBUG) {
            Log.i(group, text);
        }
    }

    public static void i(String text) {
        if (DEBUG) {
            Log.i("Logger", text);
        }
    }

    public static void e(String group, String text) {
        if (DEBUG) {
            Log.e(group, text);
        }
    }


    public static void e(String text) {
        if (DEBUG) {
            Log.e("Logger",text);
        }
    }

    public static void d(String group, String text) {
        if (DEBUG) {
            Log.d(group, text);
        }
    }

    public static void d(String text) {
        if (DEBUG) {
            Log.d("Logger", text);
        }
    }
}
