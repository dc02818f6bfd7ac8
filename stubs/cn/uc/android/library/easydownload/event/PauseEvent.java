// Stand-in for the private download library (easydownload): event of a task.
package cn.uc.android.library.easydownload.event;

public class PauseEvent implements java.io.Serializable {
    public final String taskId;

    public PauseEvent(String taskId) {
        this.taskId = taskId;
    }
}
