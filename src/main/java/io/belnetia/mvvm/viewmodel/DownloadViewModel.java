/*
 * Keeps an in-memory model of download tasks for a bound list and forwards user actions to
 * DownloadManager's task API. observeTask wires each event tag to one private handler. That
 * handler finds or creates the DownloadInfo in tasksById, recomputes its texts with refreshItem
 * and publishes a change under tasksKey. Native ad items from loadAds enter the same list.
 * Selection is kept both in each row's selected flag and in selectedTasks.
 */
package io.belnetia.mvvm.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.collection.ArraySet;

import cn.uc.android.lib.valuebinding.change.ListChange;
import cn.uc.android.lib.valuebinding.viewmodel.BindingViewModel;
import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.event.FailEvent;
import cn.uc.android.library.easydownload.event.PauseEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easydownload.event.UpdateEvent;
import cn.uc.android.library.easydownload.model.DownloadTask;
import cn.uc.android.library.easylog.EasyLog;
import cn.uc.library.easydownload.util.FileSizeFormatter;

import com.StringDecoder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.disposables.Disposable;
import io.belnetia.R;
import io.belnetia.common.util.FeatureFlags;
import io.belnetia.download.DownloadManager;
import io.belnetia.pojo.DownloadInfo;
import io.belnetia.pojo.AdItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadViewModel extends BindingViewModel {
    public static final String STATE_KEY_TASKS_DEFAULT = StringDecoder.decode(new byte[]{}, "");
    public static final String tasksKey = StringDecoder.decode(new byte[]{}, "");
    public static final String hasTasksKey = StringDecoder.decode(new byte[]{}, "");
    private AdLoader nativeAdLoader;
    /**
     * Ordered list published under tasksKey. It holds task rows from onTasksLoaded and
     * onTaskAdded, with new tasks at index 0, plus AdItem entries appended by addAd.
     */
    private List<Object> adItems = new ArrayList<>();
    /**
     * Maps a task id to its row; each handler that receives an id looks it up here and does
     * nothing when the id is absent.
     */
    private Map<String, DownloadInfo> tasksById = new HashMap();

    /**
     * Holds the very instances stored in tasksById, so a flag flip and set membership stay in
     * step.
     */
    private Set<DownloadInfo> selectedTasks = new ArraySet<>();

    public void pauseAllDownloads() {
        DownloadManager.getTaskApi().pauseAll();
    }

    public void cancelAllDownloads() {
        DownloadManager.getTaskApi().cancelAll();
    }

    /**
     * Only ids known to tasksById are forwarded; startDownload and cancelDownload forward any id
     * without that check.
     */
    public void stopDownload(String taskId) {
        if (tasksById.containsKey(taskId)) {
            DownloadManager.getTaskApi().stop(taskId, 6, false);
        }
    }

    public void startDownload(String taskId) {
        DownloadManager.getTaskApi().start(taskId);
    }

    public void cancelDownload(String taskId) {
        DownloadManager.getTaskApi().cancel(taskId);
    }

    /**
     * Skips loading while FeatureFlags.isBannerEnabled() is false. Otherwise it builds a new
     * loader whose ads go to addAd and whose failures are only logged. It then requests as many
     * ads as a Remote Config long, narrowed to int, allows.
     */
    public void loadAds(Context context) {
        if (!FeatureFlags.isBannerEnabled()) {
            return;
        }
        nativeAdLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id))
                .forUnifiedNativeAd(nativeAd -> addAd(nativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e(StringDecoder.decode(new byte[]{}, ""),
                                StringDecoder.decode(new byte[]{}, ""));
                    }
                })
                .build();
        int maxAdCount = (int) FirebaseRemoteConfig.getInstance()
                .getLong(StringDecoder.decode(new byte[]{}, ""));
        nativeAdLoader.loadAds(new AdRequest.Builder().build(), maxAdCount);
    }

    /**
     * Each ad is announced with change code 2 and then appended, so it follows the rows already in
     * adItems.
     */
    private void addAd(UnifiedNativeAd nativeAd) {
        AdItem adItem = new AdItem(nativeAd, 1);
        setValue(tasksKey, ListChange.of(2, adItem));
        adItems.add(adItem);
    }

    /**
     * Flips the stored row found by info.task.id, not the argument, so a copy from the view still
     * toggles the tracked row; an unknown id is ignored. For example, a row with selected false
     * becomes true, joins selectedTasks and is republished with change code 4.
     */
    public void toggleSelection(DownloadInfo info) {
        DownloadInfo origin = tasksById.get(info.task.id);
        if (origin == null) return;
        origin.selected = !origin.selected;
        if (origin.selected) {
            selectedTasks.add(origin);
        } else {
            selectedTasks.remove(origin);
        }
        setValue(tasksKey, ListChange.of(4, origin));
    }

    /**
     * Several rows change at once, so the whole adItems list is republished instead of one change
     * per row.
     */
    public void clearSelection() {
        Iterator<DownloadInfo> iterator = selectedTasks.iterator();
        while (iterator.hasNext()) {
            iterator.next().selected = false;
        }
        selectedTasks.clear();
        setValue(tasksKey, adItems);
    }

    public int getItemCount() {
        return adItems.size();
    }

    public int getSelectedCount() {
        return selectedTasks.size();
    }

    /**
     * Only requests cancellation and empties the set. The rows keep their selected flag and stay
     * in tasksById and adItems until a removal or clear-all event arrives.
     */
    public void deleteSelected() {
        Iterator<DownloadInfo> iterator = selectedTasks.iterator();
        while (iterator.hasNext()) {
            cancelDownload(iterator.next().task.id);
        }
        selectedTasks.clear();
    }

    // Subscribes the handler that belongs to the given download event tag.
    public Disposable observeTask(String tag) {
        if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTasksLoaded);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskAdded);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskRemoved);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onClearAll);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskStarted);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskUpdated);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskPaused);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskCancelled);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskFailed);
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, ""))) {
            return DownloadManager.subscribe(tag, this::onTaskSizeChanged);
        }
        // Tags are tried in order and the first match wins; any other tag returns null, which
        // callers have to check before disposing.
        return null;
    }

    /**
     * An unknown id changes nothing; otherwise both collections drop the row before change code 5
     * and hasTasksKey are published.
     */
    private void onTaskRemoved(String taskId) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""), taskId);
        DownloadInfo removed = tasksById.remove(taskId);
        if (removed != null) {
            adItems.remove(removed);
            setValue(tasksKey, ListChange.of(5, removed));
            setValue(hasTasksKey, !tasksById.isEmpty());
        }
    }


    private void onClearAll(Void value) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""));
        tasksById.clear();
        adItems.clear();
        setValue(tasksKey, (Object) null);
        setValue(hasTasksKey, false);
    }

    /**
     * Replaces adItems with a fresh list, so earlier ad items leave it. Speed -1 leaves each row's
     * speed and remaining-time texts null before the whole list and hasTasksKey are published.
     */
    private void onTasksLoaded(List<DownloadTask> tasks) {
        adItems = new ArrayList();
        for (DownloadTask task : tasks) {
            DownloadInfo info = new DownloadInfo(task);
            refreshItem(info, -1L);
            tasksById.put(task.id, info);
            adItems.add(info);
        }
        EasyLog.info(StringDecoder.decode(new byte[]{}, ""), adItems.size());
        setValue(tasksKey, adItems);
        setValue(hasTasksKey, !tasksById.isEmpty());
    }

    private void onTaskAdded(DownloadTask task) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadInfo info = new DownloadInfo(task);
        tasksById.put(task.id, info);
        adItems.add(0, info);
        refreshItem(info, -1L);
        setValue(tasksKey, ListChange.of(0, info));
        setValue(hasTasksKey, !tasksById.isEmpty());
    }

    private void onTaskStarted(StartEvent task) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadInfo origin = tasksById.get(task.taskId);
        if (origin != null) {
            refreshItem(origin, -1L);
            updateStatus(origin, 1, 0);
        }
    }

    /**
     * Speed 0 formats a zero speed rather than clearing the texts, unlike the start, pause, cancel
     * and failure handlers.
     */
    private void onTaskUpdated(UpdateEvent progress) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""), progress);
        DownloadInfo info = tasksById.get(progress.taskId);
        if (info != null) {
            info.task.info = progress.info;
            info.task.totalBytes = progress.totalBytes;
            refreshItem(info, 0);
            updateStatus(info, 2, 0);
        }
    }

    /**
     * Progress events leave the status alone, so change code 4 is published here directly instead
     * of through updateStatus.
     */
    private void onTaskSizeChanged(ProgressEvent sizeChange) {
        DownloadInfo info = tasksById.get(sizeChange.taskId);
        if (info != null) {
            info.task.downloadedBytes = sizeChange.downloadedBytes;
            refreshItem(info, sizeChange.speed);
            setValue(tasksKey, ListChange.of(4, info));
        }
    }

    /**
     * updateStatus overwrites downloadedBytes only when the count is positive, so a zero count is
     * kept by the assignment above.
     */
    private void onTaskFailed(FailEvent failed) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""), failed);
        DownloadInfo info = tasksById.get(failed.taskId);
        if (info != null) {
            info.task.error = failed.error;
            info.task.downloadedBytes = failed.downloadedBytes;
            refreshItem(info, -1L);
            updateStatus(info, 3, failed.downloadedBytes);
        }
    }

    private void onTaskPaused(PauseEvent paused) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""), paused);
        DownloadInfo info = tasksById.get(paused.taskId);
        if (info != null) {
            refreshItem(info, -1L);
            updateStatus(info, 0, 0);
        }
    }

    private void onTaskCancelled(CancelEvent cancelled) {
        EasyLog.debug(StringDecoder.decode(new byte[]{}, ""), cancelled);
        DownloadInfo info = tasksById.get(cancelled.taskId);
        if (info != null) {
            refreshItem(info, -1L);
            updateStatus(info, 0, 0);
        }
    }

    // A negative speed clears the speed and remaining-time texts.
    private void refreshItem(DownloadInfo info, long speed) {
        // progressText shows a percent once progress is above 0 and the downloaded size otherwise.
        // sizeText appends a separator and the total only when totalBytes is known. For 5 MB of 20
        // MB, progress is 0.25 and is shown as a percent; with totalBytes 0, progress stays 0 and
        // both texts show the downloaded size.
        if (speed >= 0L) {
            info.speedText = FileSizeFormatter.formatSpeed(speed);
            info.remainingTimeText = FileSizeFormatter.formatRemainingTime(speed, info.task.totalBytes - info.task.downloadedBytes);
        } else {
            info.speedText = null;
            info.remainingTimeText = null;
        }
        info.progress = computeProgress(info);
        info.progressText = info.progress > 0 ? FileSizeFormatter.formatPercent(info.progress) : FileSizeFormatter.formatSize(info.task.downloadedBytes);
        info.sizeText = FileSizeFormatter.formatSize(info.task.downloadedBytes);
        if (info.task.totalBytes > 0) {
            info.sizeText += StringDecoder.decode(new byte[]{}, "") + FileSizeFormatter.formatSize(info.task.totalBytes);
        }
    }

    /**
     * Yields 0 when totalBytes is 0 or negative, avoiding division by zero; 256 of 1024 bytes
     * gives 0.25.
     */
    private double computeProgress(DownloadInfo downloadInfo) {
        double progress = 0;
        if (downloadInfo.task.totalBytes > 0) {
            progress = (double) downloadInfo.task.downloadedBytes / (double) downloadInfo.task.totalBytes;
        }
        return progress;
    }

    private void updateStatus(DownloadInfo downloadInfo, int state, long fileSize) {
        downloadInfo.task.status = state;
        if (fileSize > 0) {
            downloadInfo.task.downloadedBytes = fileSize;
        }
        setValue(tasksKey, ListChange.of(4, downloadInfo));
    }
}
