// Stand-in for AdMob: UnifiedNativeAd under the name h the callers use, with its loaded-ad listener h.a_2.
package com.google.android.gms.ads.formats;

public abstract class h extends UnifiedNativeAd {
    public interface a_2 extends UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        void a(h ad);

        @Override
        default void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
            a((h) ad);
        }
    }
}
