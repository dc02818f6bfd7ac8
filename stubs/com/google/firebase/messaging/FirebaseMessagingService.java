// Stand-in for Firebase Messaging: FirebaseMessagingService. No push service exists here, so it delivers
// nothing by itself; a message handed to onMessageReceived is handled by the subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
