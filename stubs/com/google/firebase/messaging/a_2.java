// Stand-in for Firebase Messaging: FirebaseMessaging under the name a_2 the callers use
// (a() getInstance, a(String) subscribeToTopic). There is no server: a subscription completes at once.
package com.google.firebase.messaging;

import com.google.android.gms.c.h;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public h<Void> a(String topic) {
        return h.forResult(null);
    }
}
