// Stand-in for AdMob: RewardedVideoAd. There is no ad server: each load posts
// onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper: no ad is shown and nothing is paid.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A class here; the SDK's RewardedVideoAd is an interface, got from
 * MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        post(() -> listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    // no ad is ever loaded
    public void show() {
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }

    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }
}
