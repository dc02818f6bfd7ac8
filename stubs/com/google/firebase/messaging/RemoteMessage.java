// Stand-in for Firebase Messaging: RemoteMessage.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final int ttl;

    public RemoteMessage(Map<String, String> data, int ttl) {
        this.data = data;
        this.ttl = ttl;
    }

    /**
     * Gives the map as passed in, null included; the SDK's getData gives an empty map when the
     * message has no data.
     */
    public Map<String, String> getData() {
        return data;
    }

    public int getTtl() {
        return ttl;
    }
}
