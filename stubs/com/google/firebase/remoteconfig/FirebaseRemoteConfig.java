// Stand-in for Firebase Remote Config: FirebaseRemoteConfig. Nothing is fetched from a server;
// every value is the default set from the XML resource (a_2.a(int)), 0 / "" when the key has none.
package com.google.firebase.remoteconfig;

import java.util.Collections;
import java.util.Map;

public class FirebaseRemoteConfig {
    volatile Map<String, String> defaults = Collections.emptyMap();

    FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return a_2.a();
    }

    public long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // getLong
    public long d(String key) {
        return getLong(key);
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
