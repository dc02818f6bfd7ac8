// Stand-in for the private download library (easydownload): event of a task.
package cn.uc.android.library.easydownload.event;

public class CancelEvent implements java.io.Serializable {
    public final String taskId;

    public CancelEvent(String taskId) {
        this.taskId = taskId;
    }
}
