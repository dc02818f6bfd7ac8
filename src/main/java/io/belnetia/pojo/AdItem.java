/*
 * Holds a Google Mobile Ads unified native ad together with an integer position set by its
 * constructor.
 */
package io.belnetia.pojo;

public class AdItem {
    public com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd;
    public int position = 0;
    public AdItem(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, int position) {
        this.nativeAd = nativeAd;
        this.position = position;
    }
}
