/*
 * Wraps a download task with display strings, progress, a selection flag and a fast-download flag
 * read from the task's JSON payload. Equality and hashing both use only the task id, so two
 * wrappers around tasks with the same id match in sets and maps.
 */
package io.belnetia.pojo;

import com.StringDecoder;
import com.google.gson.Gson;
import io.belnetia.analytics.DownloadPayload;

public class DownloadInfo {
    public cn.uc.android.library.easydownload.model.DownloadTask task;
    public String progressText;
    public String remainingTimeText;
    public String speedText;
    public double progress;
    public String sizeText;
    public boolean selected;
    public boolean fastDownload;

    public DownloadInfo(cn.uc.android.library.easydownload.model.DownloadTask task) {
        this.task = task;
        // When task.l is null, fastDownload keeps its default false. Otherwise the string is
        // parsed with Gson as a DownloadPayload and its flag is copied.
        if (task.l != null) {
            DownloadPayload payload = new Gson().fromJson(task.l, DownloadPayload.class);
            fastDownload = payload.fastDownload;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo otherInfo = (DownloadInfo) o;
        // Both tasks must have a non-null id, or this throws a NullPointerException.
        return otherInfo.task.id.equals(task.id);
    }

    @Override
    public int hashCode() {
        return task.id.hashCode();
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + task + StringDecoder.decode(new byte[]{}, "") + progress
                + StringDecoder.decode(new byte[]{}, "") + speedText + ""
                + StringDecoder.decode(new byte[]{}, "") + remainingTimeText + ""
                + StringDecoder.decode(new byte[]{}, "") + progressText + ""
                + StringDecoder.decode(new byte[]{}, "") + sizeText + ""
                + StringDecoder.decode(new byte[]{}, "") + selected + "";
    }
}
