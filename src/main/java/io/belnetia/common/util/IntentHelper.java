/*
 * Two static helpers: one opens a downloaded file in another app through a view intent, the other
 * asks the package manager whether a package is installed.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.StringDecoder;

import java.io.File;

public class IntentHelper {

    public static void openFileWithViewer(File downloadedFile, Context ctx) {
        // A missing file or a null context returns without starting anything.
        if (!downloadedFile.exists() || ctx == null) {
            return;
        }

        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, ""));
        // Before API 24 a plain file uri works and NEW_TASK lets a non-Activity context start the
        // viewer; from API 24 a file uri raises FileUriExposedException, so a FileProvider content
        // uri with read permission is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri uri = Uri.fromFile(downloadedFile);
            String mimeType = StringDecoder.decode(new byte[]{}, "");

            intent.setDataAndType(uri, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = StringDecoder.decode(new byte[]{}, "");
            String mimeType = StringDecoder.decode(new byte[]{}, "");
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(ctx, authority, downloadedFile);
            intent.setDataAndType(uri, mimeType);
        }

        ctx.startActivity(intent);
    }

    /**
     * Checks for whether a given application is installed
     *
     * @param packageName package name of the application
     * @return true if the application installed, false otherwise
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo app;
        // getPackageInfo throws NameNotFoundException for an unknown package; that and every other
        // exception count as not installed.
        try {
            app = ctx.getPackageManager().getPackageInfo(packageName, 0);
            if (app != null) {
                return true;
            }
        } catch (Exception ignored) {}

        return false;
    }
}
