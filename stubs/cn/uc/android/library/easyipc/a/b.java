// Stand-in for the private easyipc library (cn.uc): runs start-up work in the app's main process only
// (Application.onCreate runs again in each service process).
package cn.uc.android.library.easyipc.a;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public final class b {
    private b() {
    }

    public static void a(Context context, Runnable action) {
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        if (name == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        if (name == null || name.equals(context.getPackageName())) {
            action.run();
        }
    }
}
