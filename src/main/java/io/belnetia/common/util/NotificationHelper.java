/*
 * Turns incoming data messages into stored notification entries and posts them as system
 * notifications, either at once or at a scheduled time. parseMessage builds a CachedEntry whose
 * firstNumber is the show time and secondNumber its lifetime, both in milliseconds, and
 * onNotificationReceived then stores, schedules or shows it. Scheduled jobs show the entry on an
 * IO thread, and showPending posts whatever the DAO reports as due. The entry's flag, saved in the
 * database, records that it was shown, so later paths skip it.
 */
package io.belnetia.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.core.ErrorReporter;

import io.reactivex.Completable;
import io.belnetia.R;
import io.belnetia.analytics.EventLogger;
import io.belnetia.app.MainActivity;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.EntryDao;
import io.belnetia.db.cache.CachedEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {

    public static final String KEY_ID = com.a_2.a(new byte[]{}, "");
    public static final String KEY_TITLE = com.a_2.a(new byte[]{}, "");
    public static final String KEY_TEXT = com.a_2.a(new byte[]{}, "");
    public static final String KEY_SUBTITLE = com.a_2.a(new byte[]{}, "");
    public static final String KEY_IMAGE = com.a_2.a(new byte[]{}, "");
    public static final String KEY_ICON = com.a_2.a(new byte[]{}, "");
    public static final String KEY_TIMESTAMP = com.a_2.a(new byte[]{}, "");

    private static final String TAG = com.a_2.a(new byte[]{}, "");
    /**
     * Seeded with the current epoch seconds so ids issued after a process restart are unlikely to
     * repeat earlier ones; incrementAndGet keeps them distinct across threads. With a seed of 5000
     * the first id is 5001.
     */
    private static final AtomicInteger nextNotificationId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /**
     * Posts every entry that findAllByKey returns for the current time and sets its flag, then
     * writes all changed rows back in one updateAll call; the empty check skips that write when
     * nothing was returned.
     */
    private static void showPending(EntryDao dao, Context context) {
        List<CachedEntry> unnotified = dao.findAllByKey(
                System.currentTimeMillis());
        List<CachedEntry> updated = new ArrayList<>();
        for (CachedEntry not : unnotified) {
            showNotification(context, not);
            not.flag = true;
            updated.add(not);
        }
        if (!updated.isEmpty()) {
            dao.updateAll(updated);
        }
    }

    /**
     * For each entry from findAllByKeyCopy it re-registers the entry's job and then flushes
     * pending entries, so showPending runs once per due entry rather than once overall.
     */
    public static void showAllDue(Context context) {
        EntryDao dao = AppDatabase.getInstance(context).settingDao();
        List<CachedEntry> dueNow = dao.findAllByKeyCopy(
                System.currentTimeMillis());

        Log.i(TAG, com.a_2.a(new byte[]{}, "") + dueNow.size());

        for (CachedEntry entry : dueNow) {
            processItem(context, dao, entry);
        }
    }

    private static void processItem(Context context, EntryDao dao, CachedEntry entry) {
        scheduleNotification(context, entry, dao);
        showPending(dao, context);
    }

    /**
     * If the stored copy is already flagged, it only flushes pending entries. Otherwise a future
     * firstNumber stores and schedules the entry. A passed show time still within firstNumber plus
     * secondNumber shows it now and saves it flagged, and anything older is dropped. Example:
     * firstNumber 1,000,000, secondNumber 60,000 and now 1,030,000 give postponed false and active
     * true, so the entry is shown at once.
     */
    public static void onNotificationReceived(Context context, CachedEntry entry) {
        EntryDao dao = AppDatabase.getInstance(context).settingDao();
        CachedEntry fromDB = dao.findById(entry.id);
        if (fromDB != null && fromDB.flag) {
            showPending(dao, context);
        } else {
            boolean postponed = entry.firstNumber > System.currentTimeMillis();
            boolean active = entry.firstNumber + entry.secondNumber >= System.currentTimeMillis();
            if (postponed) {
                dao.insert(entry);
                scheduleNotification(context, entry, dao);
                showPending(dao, context);
            } else if (active) {
                showNotification(context, entry);
                // A new entry is inserted already flagged, while an existing unflagged row is
                // updated in place rather than inserted again.
                if (fromDB == null) {
                    entry.flag = true;
                    dao.insert(entry);
                } else if (!fromDB.flag) {
                    fromDB.flag = true;
                    dao.update(fromDB);

                }
            }
        }
    }

    /**
     * Registers a job keyed by entry.id whose callback shows the entry unless it was shown in the
     * meantime. Removing the job first lets a rescheduled entry replace its older job instead of
     * adding a second one. The interval is the time left until firstNumber, for example 300,000 ms
     * when the show time is five minutes ahead.
     */
    private static void scheduleNotification(Context context, CachedEntry entry, EntryDao dao) {
        io.hypertrack.smart_scheduler.SmartScheduler.JobScheduledCallback application = (context1, jobParameters) -> {
            showIfNotShown(dao, entry, context, context1, jobParameters);
        };

        io.hypertrack.smart_scheduler.SmartScheduler smartScheduler = io.hypertrack.smart_scheduler.SmartScheduler.getInstance(context);

        smartScheduler.removeJob(entry.id);
        smartScheduler.addJob(new io.hypertrack.smart_scheduler.Job.Builder(entry.id, application, 0,
                com.a_2.a(new byte[]{}, ""))
                .setRequiredNetworkType(2).setRequiresCharging(false).setIntervalMillis(entry.firstNumber
                - System.currentTimeMillis()).build());
    }

    /**
     * Moves the work to the RxJava IO scheduler because both the DAO lookup and the bitmap
     * downloads in showNotification block.
     */
    private static void showIfNotShown(EntryDao dao, CachedEntry entry,
                                       Context context, Context context1,
                                       io.hypertrack.smart_scheduler.Job jobParameters) {
        Completable.fromAction(() -> {
            markShownAndShow(dao, entry, context);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    /**
     * Re-reads the row so that an entry flagged by another path after scheduling is not shown
     * twice; only a missing or unflagged row leads to showing and flagging.
     */
    private static void markShownAndShow(EntryDao dao, CachedEntry entry,
                                         Context context) {
        CachedEntry fromDB = dao.findById(entry.id);
        if (fromDB == null || !fromDB.flag) {
            showNotification(context, entry);
            entry.flag = true;
            dao.update(entry);
        }
    }

    /**
     * Builds and posts one notification with firstText as title and thirdText as text, plus an
     * image (fourthText) and an icon (fifthText) when they download. With an image, the
     * big-picture style carries the icon; without one, the icon becomes the plain large icon. It
     * logs which layout was used and then a final post event.
     */
    private static void showNotification(Context context, CachedEntry entry) {
        NotificationManager notificationManager = getNotificationManager(context);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                com.a_2.a(new byte[]{}, ""))
                .setSmallIcon(R.drawable.icon_small)
                .setOnlyAlertOnce(true)
                .setContentTitle(entry.firstText)
                .setContentText(entry.thirdText)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);

        NotificationCompat.BigPictureStyle style = null;
        Bitmap bitmap = loadBitmap(context, entry.fourthText);
        if (bitmap != null) {
            style = new NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(entry.firstText)
                    .setSummaryText(entry.thirdText);
            style.bigPicture(bitmap);
        }

        Bitmap icon = loadBitmap(context, entry.fifthText);
        if (icon != null) {
            if (style != null) {
                style.bigLargeIcon(icon);
            } else {
                builder.setLargeIcon(icon);
            }
        }

        if (style != null) {

            EventLogger.logEvent(com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""));

            builder.setStyle(style);
        } else {
            EventLogger.logEvent(com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""),
                    com.a_2.a(new byte[]{}, ""));
        }

        // click event
        Intent intent = new Intent(context, MainActivity.class);
        // The entry's sixthText reaches MainActivity inside a nested Bundle that is stored as a
        // single extra.
        Bundle extras = new Bundle();
        extras.putString(
                com.a_2.a(new byte[]{}, ""), entry.sixthText);
        intent.putExtra(com.a_2.a(new byte[]{}, ""), extras);

        // One fresh id serves as both the PendingIntent request code and the notification id;
        // distinct request codes stop a new notification's intent from matching, and reusing the
        // extras of, an earlier one.
        int notificationId = nextId();
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        notificationManager.notify(notificationId, notification);

        EventLogger.logEvent(com.a_2.a(new byte[]{}, ""));
    }

    private static int nextId() {
        return nextNotificationId.incrementAndGet();
    }

    /**
     * Returns null after reporting the error when the id is missing or not an integer. The
     * timestamp arrives in seconds and becomes milliseconds, so "1700" gives 1,700,000. A missing
     * or malformed timestamp stays 0, so onNotificationReceived does not postpone the entry. The
     * TTL, also in seconds, becomes the lifetime in milliseconds.
     */
    public static CachedEntry parseMessage(com.google.firebase.messaging.RemoteMessage message) {
        Map<String, String> data = message.getData();

        Map<String, String> extras = message.getData();
        long timestamp = 0;
        if (extras != null) {
            String val = extras.get(KEY_TIMESTAMP);
            if (val != null) {
                try {
                    timestamp = Long.parseLong(val);
                    timestamp *= 1000;
                } catch (Exception excp) {
                    //ignored
                }
            }
        }

        try {

            CachedEntry entry = new CachedEntry();
            entry.id = Integer.parseInt(data.get(KEY_ID));
            entry.secondText = data.get(KEY_SUBTITLE);
            entry.firstText = data.get(KEY_TITLE);
            entry.thirdText = data.get(KEY_TEXT);
            entry.fourthText = data.get(KEY_IMAGE);
            entry.fifthText = data.get(KEY_ICON);
            entry.sixthText = data.get(com.a_2.a(new byte[]{}, ""));
            entry.secondNumber = message.getTtl() * 1000L;
            entry.firstNumber = timestamp;

            return entry;
        } catch (Exception excp) {
            excp.printStackTrace();
            ErrorReporter.getInstance().report(excp, com.a_2.a(new byte[]{}, ""));
        }

        return null;
    }

    /**
     * Blocks until Glide delivers the bitmap, so it has to run off the main thread. An empty url
     * returns null without a request, and any load failure is reported with the url and also
     * yields null.
     */
    private static Bitmap loadBitmap(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit().get();
        } catch (Exception excp) {
            ErrorReporter.getInstance().report(excp, url);
        }

        return null;
    }

    /**
     * On Android O and later, notifications need a channel, so the channel is created on every
     * call; creating one whose id already exists does not add a second channel.
     */
    private static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(com.a_2.a(new byte[]{}, ""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = com.a_2.a(new byte[]{}, "");
            String description = com.a_2.a(new byte[]{}, "");
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(com.a_2.a(new byte[]{}, ""), name, importance);
            mChannel.setDescription(description);

            notificationManager.createNotificationChannel(mChannel);
        }

        return notificationManager;
    }
}
