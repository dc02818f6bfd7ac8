/*
 * Shows a numeric badge by installing a BadgeDrawable as the view's image when the view is
 * constructed. The style setters pass their values straight to that drawable, and setBadgeNumber
 * also hides the view when the count is not positive.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.StringDecoder;

public class BadgeImageView extends AppCompatImageView {

    private BadgeDrawable badgeDrawable;

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The drawable is created once here, so every setter below works on this same instance.
        this.badgeDrawable = new BadgeDrawable.Builder().setType(1).build();
        setImageDrawable(this.badgeDrawable);
    }

    public void setBadgeDrawablePadding(int padding) {
        this.badgeDrawable.setPadding(padding, padding, padding, padding, 0.0F);
    }

    public void setStrokeWidth(int width) {
        this.badgeDrawable.setStrokeWidth(width);
    }

    public void setBadgeColor(int color) {
        this.badgeDrawable.setBadgeColor(color);
    }

    public void setStrokeColor(int color) {
        this.badgeDrawable.setStrokeColor(color);
    }

    public void setTextColor(int color) {
        this.badgeDrawable.setTextColor(color);
    }

    public void setBadgeNumber(int badgeNumber) {
        if (this.badgeDrawable == null) {
            throw new IllegalStateException(StringDecoder.decode(new byte[] {}, ""));
        }
        // Zero and negative counts use GONE, so the view takes no layout space; a count of 3 shows
        // it and a count of 0 hides it.
        if (badgeNumber > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        this.badgeDrawable.setBadgeNumber(badgeNumber);
        this.badgeDrawable.invalidateSelf();
    }
}
