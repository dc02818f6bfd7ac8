/*
 * Holds at most one interstitial ad for the app and shows it either at once or when it loads.
 * loadAd replaces any earlier ad; showOrWait and showAd leave a flag or listener that onLoaded
 * consumes once, and releaseAd clears all of them.
 */
package io.belnetia.common.util;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad and shows it now or as soon as it has loaded.
 */
public class InterstitialAdManager {
    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();

    private InterstitialAd interstitialAd;
    /**
     * Notified once at the next load, then cleared.
     */
    private AdListener loadListener;
    /**
     * Set by showOrWait when the ad is not ready yet.
     */
    private boolean showWhenLoaded;

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public void loadAd(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(io.belnetia.R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onLoaded();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void onLoaded() {
        // Clears the field before calling, so a listener that stores a new one during the call is
        // not wiped.
        AdListener listener = loadListener;
        loadListener = null;
        if (listener != null) {
            listener.onAdLoaded();
        }
        if (showWhenLoaded) {
            showWhenLoaded = false;
            showIfLoaded();
        }
    }

    public boolean isAdLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void showIfLoaded() {
        if (isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Only stores the listener; no ad is shown here, and a later call replaces the earlier
     * listener.
     */
    public void showAd(AdListener listener) {
        loadListener = listener;
    }

    public void showOrWait() {
        if (isAdLoaded()) {
            showIfLoaded();
        } else {
            showWhenLoaded = true;
        }
    }

    public void releaseAd() {
        if (interstitialAd != null) {
            // Detaching the listener means a load still in flight no longer reaches onLoaded.
            interstitialAd.setAdListener(null);
        }
        interstitialAd = null;
        loadListener = null;
        showWhenLoaded = false;
    }
}
