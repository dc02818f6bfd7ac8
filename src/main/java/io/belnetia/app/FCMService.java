/*
 * Handles each incoming Firebase push message. A null message is dropped. Otherwise an event is
 * logged and the message is parsed into a CachedEntry, and only a parsed entry is passed to
 * NotificationHelper with this service as context.
 */
package io.belnetia.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.belnetia.analytics.EventLogger;
import io.belnetia.common.util.NotificationHelper;
import io.belnetia.db.cache.CachedEntry;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        // Logged before parsing, so messages that fail to parse are still counted.
        EventLogger.logEvent(com.a_2.a(new byte[]{}, ""));

        CachedEntry entry = NotificationHelper.parseMessage(remoteMessage);
        if (entry == null) {
            return;
        }

        NotificationHelper.onNotificationReceived(this, entry);
    }
}
