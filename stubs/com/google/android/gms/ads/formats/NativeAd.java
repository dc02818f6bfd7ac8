// Stand-in for AdMob: NativeAd, here only for its Image (an ad's picture) that UnifiedNativeAd hands out.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
