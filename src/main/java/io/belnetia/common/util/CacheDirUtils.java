/*
 * Stores the user's download folder as a path in the download_settings preferences file and
 * resolves it for new downloads.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import io.belnetia.app.MainApplication;

import java.io.File;

public class CacheDirUtils {
    private static final String PREFS = "download_settings";
    private static final String KEY_DOWNLOAD_DIR = "download_dir";

    // The folder that new downloads are written into: the one chosen by the user, else the app's download folder
    public static File getDownloadDir() {
        Context context = MainApplication.getAppContext();
        String path = prefs(context).getString(KEY_DOWNLOAD_DIR, null);
        if (path != null) {
            // The stored path is used as given, without checking that it exists.
            return new File(path);
        }
        // Falls back to the app's external Downloads folder, which is null when shared storage is
        // unavailable.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static void setDownloadDir(String path) {
        // Passing null removes the key, so getDownloadDir returns to the default folder.
        prefs(MainApplication.getAppContext()).edit().putString(KEY_DOWNLOAD_DIR, path).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
