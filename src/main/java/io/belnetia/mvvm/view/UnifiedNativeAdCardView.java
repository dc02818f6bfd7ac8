/*
 * Fills a card with the text and icon of a native ad. The static showAd holds the filling logic so
 * that UnifiedNativeAdFrameLayout can reuse it.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.belnetia.R;

/** A card that shows the native ad handed to it: icon, headline, body and call to action. */
public class UnifiedNativeAdCardView extends FrameLayout {
    public UnifiedNativeAdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        showAd(this, ad);
    }

    /**
     * root must contain views with the ids ad_headline, ad_body, ad_call_to_action and ad_icon,
     * each of the type it is cast to here.
     */
    static void showAd(View root, UnifiedNativeAd ad) {
        ((TextView) root.findViewById(R.id.ad_headline)).setText(ad.getHeadline());
        ((TextView) root.findViewById(R.id.ad_body)).setText(ad.getBody());
        TextView action = root.findViewById(R.id.ad_call_to_action);
        action.setText(ad.getCallToAction());
        // A missing call to action makes the button invisible but keeps its space, while a missing
        // icon is removed from the layout entirely.
        action.setVisibility(ad.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        ImageView icon = root.findViewById(R.id.ad_icon);
        if (ad.getIcon() != null) {
            icon.setImageDrawable(ad.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        root.setVisibility(View.VISIBLE);
    }
}
