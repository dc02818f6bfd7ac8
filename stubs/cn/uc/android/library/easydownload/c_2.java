// Stand-in for the private download library (easydownload): the service API that clients reach over easyipc.
package cn.uc.android.library.easydownload;

public interface c_2 {
    cn.uc.android.library.easydownload.c.a_2 getTaskInfo();
}
