/*
 * Builds an ACTION_SEND intent for a finished download and opens the system chooser with a
 * broadcast callback.
 */
package io.belnetia.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.file.manager.util.FileUtils;

import io.belnetia.broadcastreceiver.ChooserItemBroadcastReceiver;

import java.io.File;

public class FileShareUtils {

    // Shares the downloaded file (or, when it is gone, its source url) through the chooser; the chosen app is
    // reported to ChooserItemBroadcastReceiver
    public static void shareFile(Context context, String sourceUrl, String filePath) {
        Intent send = new Intent(Intent.ACTION_SEND);
        File file = filePath == null ? null : new File(filePath);
        if (file != null && file.exists()) {
            // The authority is the package name plus .fileprovider. FileProvider throws
            // IllegalArgumentException if no provider has that authority or the file lies outside
            // its configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            String mimeType = FileUtils.getMimeType(file);
            // An unknown type falls back to the match-all MIME type so receiving apps still see a
            // file.
            send.setType(mimeType == null ? "*/*" : mimeType);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the chosen app read the content uri without holding storage permission.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        // The source url goes along as text in both cases, alone when there is no file.
        send.putExtra(Intent.EXTRA_TEXT, sourceUrl);

        Intent chosen = new Intent(context, ChooserItemBroadcastReceiver.class)
                .setAction(ChooserItemBroadcastReceiver.CHOOSER_ACTION);
        // Request code 0 and FLAG_UPDATE_CURRENT make every share reuse one PendingIntent.
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, chosen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        context.startActivity(Intent.createChooser(send, null, callback.getIntentSender()));
    }
}
