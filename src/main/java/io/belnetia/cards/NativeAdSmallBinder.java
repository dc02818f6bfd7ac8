/*
 * Binds the small native ad card. It supplies the small ad layout, a predicate that accepts only
 * AdItem values at position 0, and a bind step that gives the item's UnifiedNativeAd to the card
 * view.
 */
package io.belnetia.cards;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.belnetia.R;
import io.belnetia.mvvm.view.UnifiedNativeAdCardView;
import io.belnetia.pojo.AdItem;

/**
 * Value binder for unified native small ad cards
 */
public class NativeAdSmallBinder implements cn.uc.android.lib.valuebinding.a.c.c_2<Object> {
    @Override
    public int a() {
        return R.layout.layout_native_ad_unified_small;
    }

    @Override
    public cn.uc.android.lib.valuebinding.a.c.i b() {
        // b() returns null, so this binder supplies no object for that slot.
        return null;
    }

    @Override
    public cn.uc.android.lib.valuebinding.a.c.e<Object> c() {
        return NativeAdSmallBinder::bindAdCard;
    }

    @Override
    public cn.uc.android.lib.valuebinding.a.c.h<Object> d() {
        return NativeAdSmallBinder::isSmallAd;
    }

    /**
     * The casts rely on the predicate having matched: data must be an AdItem and page.a() must
     * return a UnifiedNativeAdCardView, or a ClassCastException is thrown. The view and position
     * arguments are not used.
     */
    private static void bindAdCard(RecyclerView view, cn.uc.android.lib.valuebinding.a.c.f page, Object data, int position) {
        AdItem item = (AdItem) data;
        UnifiedNativeAd nativeAd = item.nativeAd;

        UnifiedNativeAdCardView cardView = (UnifiedNativeAdCardView) page.a();
        cardView.setNativeAd(nativeAd);
    }

    /**
     * Position 0 selects the small card; position 1 is taken by NativeAdMediumBinder. Other
     * positions and non-AdItem values are rejected.
     */
    private static boolean isSmallAd(Object data) {
        if (data instanceof AdItem) {
            AdItem item = (AdItem) data;
            return item.position == 0;
        } else {
            return false;
        }
    }
}
