// Stand-in for the private easylog library (cn.uc): formatted debug/info logging.
package cn.uc.android.library.easylog;

import android.util.Log;

public final class EasyLog {
    private static final String TAG = "EasyLog";

    private EasyLog() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }
}
