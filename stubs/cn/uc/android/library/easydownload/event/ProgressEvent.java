// Stand-in for the private download library (easydownload): bytes written so far and speed (bytes/s).
package cn.uc.android.library.easydownload.event;

public class ProgressEvent implements java.io.Serializable {
    public final String taskId;
    public final long downloadedBytes;
    public final long speed;

    public ProgressEvent(String taskId, long downloadedBytes, long speed) {
        this.taskId = taskId;
        this.downloadedBytes = downloadedBytes;
        this.speed = speed;
    }
}
