/*
 * Responds to two extras in start commands and removes outdated setting entries once the splash
 * screen finishes. A non-empty path extra is logged and opened with a file viewer. A matching
 * action extra launches MainActivity with an extra set. The logging overrides pass errors and
 * events to the ErrorReporter singleton.
 */
package io.belnetia.app;

import android.content.Intent;
import android.text.TextUtils;

import cn.uc.android.library.easyipc.RemoteService;

import com.core.ErrorReporter;

import io.belnetia.analytics.EventLogger;
import io.belnetia.common.util.IntentHelper;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.EntryDao;

import java.io.File;
import java.util.List;

/**
 * A service runs in the main process
 */
public class MainProcessService extends RemoteService implements SplashFinishListener {
    @Override
    protected void a() {
        super.a();
    }

    /**
     * The two extras are checked independently, so one intent can both open a file and launch the
     * activity. A null intent skips both checks and still reaches the superclass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String path = intent.getStringExtra(com.a_2.a(new byte[]{}, ""));
            if(!TextUtils.isEmpty(path)) {
                EventLogger.logEvent(com.a_2.a(new byte[]{}, ""));
                IntentHelper.openFileWithViewer(new File(path), getApplicationContext());
            }

            String action = intent.getStringExtra(com.a_2.a(new byte[]{}, ""));
            if(!TextUtils.isEmpty(action) && com.a_2.a(new byte[]{}, "").equals(action)) {
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                intent1.putExtra(com.a_2.a(new byte[]{}, ""),
                        com.a_2.a(new byte[]{}, ""));
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, not from an activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onSplashFinished() {
        // Entries are selected by observeByKey with the current time in milliseconds; both the
        // query and the deletion run on an io thread.
        EntryDao ed = AppDatabase.getInstance(this).settingDao();
        long now = System.currentTimeMillis();
        //delete all outdated entries
        ed.observeByKey(now).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(list -> deleteEntries(ed, list));
    }

    /**
     * An empty result skips the delete call.
     */
    private static void deleteEntries(EntryDao ed, List list) {
        if (!list.isEmpty()) {
            ed.delete(list);
        }
    }

    @Override
    public void logErrorWithMessage(Throwable error, String message) {
        ErrorReporter.getInstance().reportError(error, message);
    }

    @Override
    public void logError(Throwable error) {
        ErrorReporter.getInstance().reportError(error);
    }

    @Override
    public void logEvent(String eventName, String... extras) {
        ErrorReporter.getInstance().logEvent(eventName, extras);
    }
}
