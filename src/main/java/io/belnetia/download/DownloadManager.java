/*
 * Process-wide singleton that opens an IPC client to FusionDownloadService and obtains proxies for
 * three interfaces through it. init must run before getInstance, getTaskApi or subscribe: until
 * then getInstance returns null and the static helpers throw NullPointerException.
 */
package io.belnetia.download;

import android.content.Context;

import cn.uc.android.library.easydownload.b_2;
import cn.uc.android.library.easydownload.c_2;
import cn.uc.android.library.easyipc.d;
import cn.uc.android.library.easyipc.e;

import io.reactivex.disposables.Disposable;
import io.belnetia.util.StringDecoder;

public class DownloadManager {

    private b_2 taskApi;
    private c_2 serviceApi;
    private e ipcClient;
    private StringDecoder settingsApi;

    private static DownloadManager instance;

    private boolean videoListOpened;

    private DownloadManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // Activity.
        this.ipcClient = new e(context.getApplicationContext(), FusionDownloadService.class, true);
        this.taskApi = ipcClient.a(b_2.class);
        this.taskApi.a(true);
        this.taskApi.b(true);
        this.serviceApi = ipcClient.a(c_2.class);
        this.settingsApi = ipcClient.a(StringDecoder.class);
    }

    public static void init(Context context) {
        // Checked twice so only the first init builds the manager; later calls, whatever context
        // they pass, change nothing.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public cn.uc.android.library.easydownload.c.a_2 getTaskInfo() {
        // Forwards to the service proxy over IPC.
        return serviceApi.getTaskInfo();
    }

    public void setVideoListOpened(boolean opened) {
        videoListOpened = opened;
    }

    public static b_2 getTaskApi() {
        return instance.taskApi;
    }

    /**
     * The returned Disposable must be disposed by the caller to stop the callback.
     */
    public static <T> Disposable subscribe(String key, d<T> callback) {
        return instance.ipcClient.a(key, callback);
    }
}
