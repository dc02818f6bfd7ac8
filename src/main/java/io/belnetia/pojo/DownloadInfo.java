package io.belnetia.pojo;

import com.StringDecoder;
import com.google.gson.Gson;
import io.belnetia.analytics.DownloadPayload;

public class DownloadInfo {
    public cn.uc.android.library.easydownload.model.DownloadTask task;
    public String url;
    public String filePath;
    public String fileName;
    public double progress;
    public String md5;
    public boolean finished;
    public boolean hasExtras;

    public DownloadInfo(cn.uc.android.library.easydownload.model.DownloadTask task) {
        this.task = task;
        if (task.l != null) {
            DownloadPayload payload = new Gson().fromJson(task.l, DownloadPayload.class);
            hasExtras = payload.fastDownload;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo otherInfo = (DownloadInfo) o;
        return otherInfo.task.id.equals(task.id);
    }

    @Override
    public int hashCode() {
        return task.id.hashCode();
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + task + StringDecoder.decode(new byte[]{}, "") + progress
                + StringDecoder.decode(new byte[]{}, "") + fileName + ""
                + StringDecoder.decode(new byte[]{}, "") + filePath + ""
                + StringDecoder.decode(new byte[]{}, "") + url + ""
                + StringDecoder.decode(new byte[]{}, "") + md5 + ""
                + StringDecoder.decode(new byte[]{}, "") + finished + "";
    }
}
