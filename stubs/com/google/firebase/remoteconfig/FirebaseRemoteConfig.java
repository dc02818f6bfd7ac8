// Stand-in for Firebase Remote Config: FirebaseRemoteConfig. Nothing is fetched from a server;
// every value is the default set from the XML resource (setDefaults(int)), 0 / "" when the key has none.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> defaults = Collections.emptyMap();

    FirebaseRemoteConfig() {
    }

    /**
     * Firebase throws IllegalStateException here if the default FirebaseApp has not been
     * initialized; this stub hands back its single static instance unconditionally.
     */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Firebase, where these settings shape later fetches, the stub ignores them.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    // reads the <entry><key>..</key><value>..</value></entry> pairs of an XML resource
    public void setDefaults(int defaultsResId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = appContext().getResources().getXml(defaultsResId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        parsed.put(key, value);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        defaults = parsed;
    }

    // there is no server, so the fetch completes at once with nothing new
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    // nothing was fetched
    public boolean activateFetched() {
        return false;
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

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    private static Context appContext() {
        try {
            // Firebase gets its context from the initialized FirebaseApp. This stub instead
            // reaches the running Application through ActivityThread.currentApplication by
            // reflection, and wraps a failed lookup in IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
