// Stand-in for the private download library (easydownload): a task ended; error is null when it finished.
package cn.uc.android.library.easydownload.event;

public class FailEvent implements java.io.Serializable {
    public final String taskId;
    public final String error;
    public final long downloadedBytes;

    public FailEvent(String taskId, String error, long downloadedBytes) {
        this.taskId = taskId;
        this.error = error;
        this.downloadedBytes = downloadedBytes;
    }
}
