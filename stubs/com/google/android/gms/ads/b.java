// Stand-in for AdMob: AdListener under the name b the callers use (a() onAdLoaded, a(int) onAdFailedToLoad).
package com.google.android.gms.ads;

public abstract class b extends AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    @Override
    public void onAdLoaded() {
        a();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }
}
