// Stand-in for AdMob: UnifiedNativeAd under the name h the callers use, with its loaded-ad listener h.a_2.
// It is what the ad views show. The ad stand-ins never fill, so no instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class h {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract void destroy();

    public interface a_2 {
        void a(h ad);
    }
}
