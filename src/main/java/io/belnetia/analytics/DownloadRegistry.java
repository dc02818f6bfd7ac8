/*
 * Builds a DownloadTask from one MediaTrack of a FilterResult and hands it to the download engine
 * on an I/O thread. A private preferences file maps each downloaded url to its task id, and an
 * in-memory set marks task ids not yet started. init must run once before getInstance returns
 * anything but null.
 */
package io.belnetia.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.uc.android.library.easydownload.model.DownloadTask;

import com.google.gson.Gson;
import com.net.FilterResult;
import com.net.MediaTrack;

import io.belnetia.common.util.CacheDirUtils;
import io.belnetia.download.DownloadManager;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Turns a chosen track of a found video into a task of the download engine, and remembers which tracks were taken.
 */
public class DownloadRegistry {
    private static final String PREFS = "download_registry";

    private static DownloadRegistry instance;

    private final SharedPreferences downloadedUrls;
    // Tasks made here that are still being handed to the engine
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<>());

    private DownloadRegistry(Context context) {
        downloadedUrls = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Later calls keep the first instance; the application context is kept so no activity is
        // held.
        if (instance == null) {
            instance = new DownloadRegistry(context.getApplicationContext());
        }
    }

    public static DownloadRegistry getInstance() {
        return instance;
    }

    public void download(FilterResult result, int trackIndex) {
        download(result, trackIndex, false);
    }

    public void download(FilterResult result, int trackIndex, boolean fastDownload) {
        // trackIndex must be a valid index into tracks and the track needs at least one url, or
        // this throws before anything is recorded. Only the first url is downloaded.
        MediaTrack track = result.tracks.get(trackIndex);
        String url = track.getUrls()[0];
        DownloadTask task = new DownloadTask();
        task.id = UUID.randomUUID().toString();
        task.url = url;
        // Header lines are looked up by that exact url and are null when none were stored.
        task.headers = track.getHeaders(url);
        // An empty or null title falls back to the url, which newFile then cleans for use as a
        // file name.
        task.title = TextUtils.isEmpty(result.title) ? url : result.title;
        task.iconUrl = result.thumbnail;
        task.sourceUrl = result.url;
        task.filePath = newFile(task.title, extension(url, track)).getAbsolutePath();
        task.l = new Gson().toJson(new DownloadPayload(fastDownload));

        // Both marks are set before the engine gets the task, so isRegistered and isDownloaded
        // answer true as soon as this returns. A second download of the same url overwrites its
        // stored task id.
        pending.add(task.id);
        downloadedUrls.edit().putString(url, task.id).apply();
        Schedulers.io().scheduleDirect(() -> {
            // add runs before start, and the id leaves the pending set only after start returns.
            DownloadManager.getTaskApi().start(DownloadManager.getTaskApi().add(task));
            pending.remove(task.id);
        });
    }

    public boolean isDownloaded(FilterResult result, int position) {
        // Looks only at the first url of the track at position.
        return downloadedUrls.contains(result.tracks.get(position).getUrls()[0]);
    }

    public boolean isRegistered(String taskId) {
        return pending.contains(taskId);
    }

    private static String extension(String url, MediaTrack track) {
        // Tries the url's extension first. If there is none, a suffix with a slash is treated as a
        // MIME type (video/mp4 gives mp4) and anything else is used as the extension. The result
        // can be null or empty, which leaves the file without an extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension) && track.getSuffix() != null) {
            extension = track.getSuffix().contains("/")
                    ? MimeTypeMap.getSingleton().getExtensionFromMimeType(track.getSuffix())
                    : track.getSuffix();
        }
        return extension;
    }

    // A file in the download folder named after the title that no other download uses
    private static File newFile(String title, String extension) {
        // Runs of characters not allowed in file names, and whitespace, become one underscore: "My
        // clip: part 1?" becomes "My_clip_part_1_". The name is then cut to 80 characters.
        String base = title.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        if (base.length() > 80) {
            base = base.substring(0, 80);
        }
        String suffix = TextUtils.isEmpty(extension) ? "" : "." + extension;
        File dir = CacheDirUtils.getDownloadDir();
        File file = new File(dir, base + suffix);
        // If "My_clip_part_1_.mp4" exists, tries "My_clip_part_1_(1).mp4", then (2), until a free
        // name is found.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + suffix);
        }
        return file;
    }
}
