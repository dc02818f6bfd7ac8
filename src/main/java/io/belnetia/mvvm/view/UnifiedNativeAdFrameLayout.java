package io.belnetia.mvvm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.h;

/** A full page that shows the native ad handed to it. */
public class UnifiedNativeAdFrameLayout extends FrameLayout {

    public UnifiedNativeAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(h ad) {
        UnifiedNativeAdCardView.showAd(this, ad);
    }
}
