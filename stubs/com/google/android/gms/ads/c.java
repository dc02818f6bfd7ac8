// Stand-in for AdMob: AdLoader under the name c the callers use (a(d, int) loadAds), with its Builder c.a_2
// (a(h.a_2) forUnifiedNativeAd, a(b) withAdListener, a() build). Every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.h;

public class c extends AdLoader {
    c(AdListener listener) {
        super(listener);
    }

    public void a(d request, int maxNumberOfAds) {
        loadAds(request, maxNumberOfAds);
    }

    public static class a_2 extends AdLoader.Builder {
        public a_2(Context context, String adUnitId) {
            super(context, adUnitId);
        }

        @Override
        public a_2 a(h.a_2 onLoaded) {
            super.a(onLoaded);
            return this;
        }

        public a_2 a(b listener) {
            withAdListener(listener);
            return this;
        }

        public c a() {
            return new c(listener);
        }
    }
}
