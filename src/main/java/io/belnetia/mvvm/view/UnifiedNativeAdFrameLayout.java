/*
 * Frame layout that fills itself from a native ad through UnifiedNativeAdCardView.showAd, so it
 * needs the same child view ids.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** A full page that shows the native ad handed to it. */
public class UnifiedNativeAdFrameLayout extends FrameLayout {

    public UnifiedNativeAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        UnifiedNativeAdCardView.showAd(this, ad);
    }
}
