// Stand-in for the private download library (easydownload): event of a task.
package cn.uc.android.library.easydownload.event;

public class StartEvent implements java.io.Serializable {
    public final String taskId;

    public StartEvent(String taskId) {
        this.taskId = taskId;
    }
}
