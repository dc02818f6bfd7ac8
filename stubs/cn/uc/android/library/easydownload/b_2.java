// Stand-in for the private download library (easydownload): the task API that clients reach over easyipc.
package cn.uc.android.library.easydownload;

import cn.uc.android.library.easydownload.model.DownloadTask;

public interface b_2 {
    /** Starts added tasks at once. */
    void a(boolean autoStart);

    /** Restarts the tasks that were running when the engine last stopped. */
    void b(boolean resumeInterrupted);

    void setMaxTaskCount(int count);

    /** Adds a task (id given or made here) and returns its id. */
    String add(DownloadTask task);

    /** Publishes the whole task list, newest first (the list screen asks for it each time it shows; running tasks go on). */
    void pauseAll();

    void cancelAll();

    void stop(String taskId, int reason, boolean deleteFile);

    void start(String taskId);

    void cancel(String taskId);
}
