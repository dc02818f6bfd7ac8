// Stand-in for the private download library (easydownload): a task got its response (content type, length).
package cn.uc.android.library.easydownload.event;

public class UpdateEvent implements java.io.Serializable {
    public final String taskId;
    public final String info;
    public final long totalBytes;

    public UpdateEvent(String taskId, String info, long totalBytes) {
        this.taskId = taskId;
        this.info = info;
        this.totalBytes = totalBytes;
    }
}
