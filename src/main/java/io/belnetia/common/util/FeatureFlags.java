/*
 * Static helpers around two stores: a launch counter kept in preferences through the application
 * context, and three ad switches read from Firebase Remote Config. A switch is on only when its
 * remote long value is exactly 1; any other value, including 0 for a missing key, means off.
 */
package io.belnetia.common.util;

import android.content.Context;

import com.StringDecoder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.belnetia.app.MainApplication;

/**
 * Launch counter and switches read from Firebase Remote Config.
 */
public class FeatureFlags {
    public static final String LAUNCH_COUNT_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String BANNER_FLAG_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String INTERSTITIAL_FLAG_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String NATIVE_FLAG_KEY = StringDecoder.decode(new byte[]{}, "");

    public static void incrementLaunchCount() {
        Context ctx = MainApplication.getAppContext();
        // The count starts from 0 when none is stored, so the first call stores 1.
        int prevLaunchCount = PrefsHelper.getIntWithDefault(ctx, LAUNCH_COUNT_KEY, 0);
        PrefsHelper.putInt(ctx, LAUNCH_COUNT_KEY, prevLaunchCount + 1);
    }

    public static boolean isBannerEnabled() {
        FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
        return firebaseConfig.getLong(StringDecoder.decode(new byte[]{}, "")) == 1;
    }

    public static boolean isInterstitialEnabled() {
        FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
        return firebaseConfig.getLong(StringDecoder.decode(new byte[]{}, "")) == 1;
    }

    public static boolean isNativeAdEnabled() {
        FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
        return firebaseConfig.getLong(StringDecoder.decode(new byte[]{}, "")) == 1;
    }

    public static int getLaunchCount() {
        Context ctx = MainApplication.getAppContext();
        // Returns 0 until incrementLaunchCount has run once.
        return PrefsHelper.getIntWithDefault(ctx, LAUNCH_COUNT_KEY, 0);
    }
}
