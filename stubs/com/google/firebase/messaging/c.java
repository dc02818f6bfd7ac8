// Stand-in for Firebase Messaging: RemoteMessage under the name c the callers use (a() getData, b() getTtl).
package com.google.firebase.messaging;

import java.util.Map;

public class c {
    private final Map<String, String> data;
    private final int ttl;

    public c(Map<String, String> data, int ttl) {
        this.data = data;
        this.ttl = ttl;
    }

    public Map<String, String> a() {
        return data;
    }

    public int b() {
        return ttl;
    }
}
