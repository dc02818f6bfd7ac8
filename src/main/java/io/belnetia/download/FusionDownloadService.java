/*
 * Download service built on the library's DefaultDownloadService. Setup in b() binds a proxy to
 * the main-process service, registers a global event handler that turns progress events into one
 * notification, and caches the app name. Each start command ensures a single timer that calls the
 * main-process proxy every 15 minutes until onDestroy disposes it. d() gives the base class the
 * listener field.
 */
package io.belnetia.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.TaskStackBuilder;

import cn.uc.android.library.easydownload.service.DefaultDownloadService;
import cn.uc.android.library.easyipc.e;
import cn.uc.android.library.easyipc.g;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.belnetia.R;
import io.belnetia.app.MainProcessService;
import io.belnetia.app.SplashFinishListener;

import java.util.concurrent.TimeUnit;

public class FusionDownloadService extends DefaultDownloadService {

    private Disposable timerSubscription;
    private SplashFinishListener appService;

    /**
     * Created once with the service and handed out by d().
     */
    private io.b.a.a_2 listener = new io.b.a.a_2();

    private String appName;

    private static final String EXTRA_ACTION = com.a_2.a(new byte[]{}, "");
    private static final String EXTRA_VALUE = com.a_2.a(new byte[]{}, "");

    @Override
    protected void b() {
        // onTick reads appService, so this setup has to run before the timer's first tick.
        appService = new e(this, MainProcessService.class).a(SplashFinishListener.class);
        g.a().a((key, value) -> {
            onEvent(key, value);
        });
        appName = getResources().getString(R.string.app_name);
    }

    private void onEvent(String key, Object value) {
        // Only one event key is handled; its value is cast to the progress type, so a value of
        // another type under that key throws ClassCastException.
        if (com.a_2.a(new byte[]{}, "").equals(key)) {
            cn.uc.android.library.easydownload.c.a_2 message = (cn.uc.android.library.easydownload.c.a_2) value;
            // The first argument is fields a plus b, which showNotification treats as the percent.
            showNotification(message.a + message.b, message.c, message.d);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ping the main process every 15 minutes
        if (timerSubscription == null)
            timerSubscription = Observable
                .interval(0L, 15L, TimeUnit.MINUTES)
                .doOnNext(this::onTick)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
        // After the process is killed, the system does not recreate the service by itself.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer is null if onStartCommand never ran.
        if (timerSubscription != null)
            timerSubscription.dispose();
        super.onDestroy();
    }

    private void onTick(Long tick) {
        appService.onSplashFinished();
    }

    public void showNotification(int percent, int completeSize, int speed){
        // A fixed ID makes each call replace the same notification instead of adding one.
        final int NOTIFICATION_ID = 1;
        Context context = getApplicationContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(com.a_2.a(new byte[]{}, ""));
        // Returns quietly when the system service is unavailable.
        if(nm == null ) return;
        final String CHANNEL_ID = com.a_2.a(new byte[]{}, "");

        // Channels exist from Android O on; recreating one that exists does not reset its sound or
        // badge settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    com.a_2.a(new byte[]{}, ""), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setBypassDnd(false);
            nm.createNotificationChannel(channel);
        }

        Intent startApp = new Intent(context, MainProcessService.class);
        startApp.putExtra(com.a_2.a(new byte[]{}, ""),
                com.a_2.a(new byte[]{}, ""));
        TaskStackBuilder.create(context).addNextIntent(startApp);

        // With FLAG_UPDATE_CURRENT, a pending intent that already exists for request code 1 keeps
        // its identity but takes this intent's extras.
        PendingIntent contentIntent = PendingIntent.getService(context,NOTIFICATION_ID, startApp, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new androidx.core.app.NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_small).setContentTitle(appName)
                .setContentText(com.a_2.a(new byte[]{}, "") + percent
                        + com.a_2.a(new byte[]{}, "") + completeSize
                        + com.a_2.a(new byte[]{}, "") + speed + com.a_2.a(new byte[]{}, ""))
                .setContentIntent(contentIntent)
                .setOngoing(percent > 0)
                .setAutoCancel(!(percent > 0))
                .build();
        nm.notify(NOTIFICATION_ID, notification);
    }

    @Override
    protected cn.uc.library.easydownload.a_2.d d() {
        return listener;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FusionDownloadService.class);
        intent.putExtra(EXTRA_ACTION, EXTRA_VALUE);
        // Starts the service only below Android O, where a background startService call is
        // allowed; on O and later this method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
        }
    }


}
