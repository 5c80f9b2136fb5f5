/*
 * Forwards to android.util.Log with the same level and arguments, but only when LOG is true; with
 * it false, as here, every call does nothing.
 */
package com.mivitra.taxi.library.util;

public class Log {
    /**
     * A compile-time constant, so the guarded calls can be dropped by the compiler; set it true to
     * restore output.
     */
    static final boolean LOG = false;

    public static void i(String tag, String string) {
        if (LOG) android.util.Log.i(tag, string);
    }

    public static void e(String tag, String string) {
        if (LOG) android.util.Log.e(tag, string);
    }

    public static void e(String tag, String string, Throwable tr) {
        if (LOG) android.util.Log.e(tag, string, tr);
    }

    public static void d(String tag, String string) {
        if (LOG) android.util.Log.d(tag, string);
    }

    public static void v(String tag, String string) {
        if (LOG) android.util.Log.v(tag, string);
    }

    public static void w(String tag, String string) {
        if (LOG) android.util.Log.w(tag, string);
    }
    
    public static void w(String tag, String msg, Throwable tr) {
        if (LOG) android.util.Log.w(tag,msg, tr);
    }
}
