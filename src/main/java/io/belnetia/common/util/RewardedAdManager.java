/*
 * Wraps one RewardedVideoAd for the whole app and forwards each of its callbacks to at most one
 * delegate listener. initialize must run first; until it does, or after destroy, rewardedAd is
 * null and the public methods return early. showAd plays a ready ad, or starts a load and shows a
 * non-cancelable dialog. onRewardedVideoAdLoaded then dismisses that dialog and calls showAd
 * again. Closing an ad starts the next load, and a failed load dismisses the dialog.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.StringDecoder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdManager implements RewardedVideoAdListener {
    public static final String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * The single instance is created eagerly at class load, so all callers share the ad, listener,
     * context and dialog.
     */
    private static RewardedAdManager INSTANCE = new RewardedAdManager();

    private RewardedVideoAd rewardedAd;
    /**
     * Only one delegate is kept, and a later setListener call replaces the earlier one.
     */
    private RewardedVideoAdListener listener;

    /**
     * Set by initialize and used to read the ad unit id and to destroy the ad. destroy clears it.
     */
    private Context context;

    private AlertDialog dialog;
    private View dialogView;

    public static RewardedAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * This means initialized and not yet destroyed, not that an ad is ready. Readiness is
     * rewardedAd.isLoaded().
     */
    public boolean isLoaded() {
        return rewardedAd != null;
    }

    /**
     * Calls made before initialize, or after destroy, are ignored and leave the current listener
     * unchanged.
     */
    public void setListener(RewardedVideoAdListener listener) {
        if (!isLoaded()) {
            return;
        }

        this.listener = listener;
    }

    /**
     * Returns -1 when not initialized, 0 when a ready ad was shown, and 1 when a load was started
     * and the waiting dialog opened.
     */
    public int showAd() {
        if (!isLoaded()) {
            return -1;
        }

        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
            return 0;
        } else {
            // The dialog cannot be cancelled by the user. It closes through the close button,
            // onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
            rewardedAd.loadAd(context.getString(io.belnetia.R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
            dialog.show();
            return 1;
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The ad plays on load only while the dialog is showing, meaning a user is waiting after
        // showAd. Preloads started after a close just notify the listener.
        if (dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            showAd();
        }

        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (listener != null) {
            listener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Starts loading the next ad right away, so a later showAd can usually play it without
        // waiting.
        if (rewardedAd != null) {
            rewardedAd.loadAd(context.getString(io.belnetia.R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
        }

        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + rewardItem);
        if (listener != null) {
            listener.onRewarded(rewardItem);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (listener != null) {
            listener.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + i);
        // Dismissing on failure frees the user from the non-cancelable waiting dialog.
        if (dialog != null) {
            dialog.dismiss();
        }

        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(i);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        }
    }

    /**
     * Forwards the host's lifecycle to the ad, and is ignored before initialize or after destroy.
     */
    public void onResume(Context context) {
        if (!isLoaded()) {
            return;
        }

        rewardedAd.resume(context);
    }

    public void onPause(Context context) {
        if (!isLoaded()) {
            return;
        }

        rewardedAd.pause(context);
    }

    /**
     * Initializes the rewarded ad and its loading dialog.
     *
     * @param context the context.
     */
    public void initialize(Context context) {
        // With the flag off nothing is assigned, so isLoaded stays false and showAd returns -1.
        if(!FeatureFlags.isInterstitialEnabled()){
            return;
        }

        this.context = context;

        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        // The listener is attached before loadAd so the first load's callbacks reach this object.
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(context.getString(io.belnetia.R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());

        dialogView = LayoutInflater.from(this.context).inflate(io.belnetia.R.layout.layout_dialog_ad, null);
        dialog = new AlertDialog.Builder(this.context)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        // Closing the dialog does not stop the pending load. When it finishes,
        // onRewardedVideoAdLoaded sees no showing dialog and does not play the ad.
        dialogView.findViewById(io.belnetia.R.id.iv_close).setOnClickListener(v -> onCloseClicked(v));
    }

    private void onCloseClicked(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Release the rewarded ad.
     */
    public void destroy() {
        if (!isLoaded()) {
            return;
        }

        // The listener is detached before destroy so no further callbacks arrive. Nulling
        // rewardedAd makes isLoaded false, which allows initialize to run again.
        rewardedAd.setRewardedVideoAdListener(null);
        rewardedAd.destroy(context);
        rewardedAd = null;

        dialog.dismiss();
        dialog = null;

        context = null;
        dialogView = null;
    }

    /**
     * No-op implementation of {@link RewardedVideoAdListener}.
     */
    public static class RewardedAdAdapter implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Forwards the close event to onClosed, so a subclass can override just that hook.
            onClosed();

        }

        public void onClosed() {
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {

        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    }
}
