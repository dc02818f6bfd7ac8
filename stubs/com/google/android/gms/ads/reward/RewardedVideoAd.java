// Stand-in for AdMob: RewardedVideoAd. There is no ad server: each load posts
// onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper and nothing is ever paid,
// unless a test calls setTestReward: then loads fill and each show plays the ad and pays that reward.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static volatile RewardItem testReward;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    // For tests only: null (the default) is no fill.
    public static void setTestReward(RewardItem reward) {
        testReward = reward;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        post(() -> {
            if (testReward == null) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                loaded = true;
                listener.a();
            }
        });
    }

    // show: opened, started, completed, rewarded, closed
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        RewardItem reward = testReward;
        post(() -> {
            listener.b();
            listener.c();
            listener.f();
            if (reward != null) {
                listener.onRewarded(reward);
            }
            listener.d();
        });
    }

    // resume
    public void b(Context context) {
    }

    // pause
    public void a(Context context) {
    }

    // destroy
    public void c(Context context) {
        loaded = false;
    }

    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }
}
