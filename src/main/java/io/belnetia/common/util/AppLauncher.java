/*
 * Opens another installed app by its package name, or its store page through a market: link.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLauncher {

    public static boolean launchApp(Context context, String packageName) {
        // null when the package is not installed or has no launchable activity; then false is
        // returned and nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app on the device handles market: links.
        context.startActivity(intent);
    }
}
