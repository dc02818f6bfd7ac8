/*
 * Draws a small badge in one of two modes, chosen by which constructor ran. The Context
 * constructor loads a square icon and centres a count over it at a fixed size taken from
 * resources. The private constructor used by Builder leaves the icon null and draws a rounded,
 * optionally stroked pill whose size follows the text and padding. draw, getIntrinsicWidth and
 * getIntrinsicHeight all branch on icon being null, so the two modes share the text paint but size
 * themselves differently, and every setter calls invalidateSelf so the host view redraws.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import io.belnetia.R;

public class BadgeDrawable extends Drawable {
    /**
     * Null only for Builder-made badges; this null is the mode switch that draw and both
     * intrinsic-size methods test.
     */
    private final Drawable icon;
    private final Paint paint;
    /**
     * Square edge reported as intrinsic width and height in icon mode; pill mode sets it to twice
     * the font size, but its sizing methods do not read it.
     */
    private final int size;
    private final int fontSize;
    /**
     * Text size used once a count needs more than two characters; pill mode sets it equal to
     * fontSize.
     */
    private final int smallFontSize;

    private String text;

    // Number badges (built by Builder) have no icon: a filled, stroked pill with the number in it
    private int type;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as an int beside strokePaint because badgeHeight and badgeWidth add it once per side
     * and drawBadge insets by half of it.
     */
    private int strokeWidth;
    private float paddingLeft, paddingTop, paddingRight, paddingBottom, cornerRadius;

    /**
     * Pill-mode setup: 10 sp bold sans-serif white text on a red fill, converted with the system
     * display metrics since no Context is available, starting with the text "0".
     */
    private BadgeDrawable(int type) {
        this.type = type;
        icon = null;
        fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                Resources.getSystem().getDisplayMetrics());
        smallFontSize = fontSize;
        size = fontSize * 2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        fillPaint.setColor(0xffe53935);
        strokePaint.setStyle(Paint.Style.STROKE);
        text = Integer.toString(0);
    }

    /**
     * Carries only the type into the private constructor; colours, padding and stroke are applied
     * afterwards through the setters.
     */
    public static class Builder {
        private int type;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(type);
        }
    }

    /**
     * Only type 1 shows the number; any other type clears the text, so badgeWidth usually falls
     * back to badgeHeight and the pill becomes round.
     */
    public void setBadgeNumber(int number) {
        text = type == 1 ? Integer.toString(number) : "";
        invalidateSelf();
    }

    /**
     * A cornerRadius of zero or less makes drawBadge use half the shorter side, giving fully
     * rounded ends.
     */
    public void setPadding(float left, float top, float right, float bottom, float cornerRadius) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setBadgeColor(int color) {
        fillPaint.setColor(color);
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Text line height plus vertical padding, truncated, plus the stroke on both edges. Example:
     * line height 13.4, padding 2 and 2, stroke 1 gives (int) 17.4 + 2 = 19.
     */
    private int badgeHeight() {
        return (int) (paint.descent() - paint.ascent() + paddingTop + paddingBottom) + 2 * strokeWidth;
    }

    /**
     * Width never drops below height. Example: text width 6, padding 4 and 4, stroke 1 gives 14 +
     * 2 = 16, so the height of 19 wins and a single digit sits in a circle.
     */
    private int badgeWidth() {
        return Math.max(badgeHeight(), (int) (paint.measureText(text) + paddingLeft + paddingRight) + 2 * strokeWidth);
    }

    private void drawBadge(Canvas canvas) {
        // The stroke is centred on the path, so insetting by half its width keeps the whole stroke
        // inside the bounds.
        RectF r = new RectF(getBounds());
        r.inset(strokeWidth / 2f, strokeWidth / 2f);
        float radius = cornerRadius > 0 ? cornerRadius : Math.min(r.width(), r.height()) / 2;
        canvas.drawRoundRect(r, radius, radius, fillPaint);
        if (strokeWidth > 0) {
            canvas.drawRoundRect(r, radius, radius, strokePaint);
        }
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // until the glyphs are vertically centred in r.
        float y = r.centerY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, r.centerX(), y, paint);
    }

    public BadgeDrawable(Context context) {
        Resources res = context.getResources();
        size = res.getDimensionPixelSize(R.dimen.tab_switch_size);
        fontSize = res.getDimensionPixelSize(R.dimen.tab_switch_font_size);
        smallFontSize = res.getDimensionPixelSize(R.dimen.tab_switch_font_small_size);
        // mutate gives this badge its own drawable state, so the alpha and colour filter set later
        // do not reach other users of the same resource.
        icon = ContextCompat.getDrawable(context, R.drawable.ic_crop_square_black_24dp).mutate();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        text = Integer.toString(0);
    }

    /**
     * Counts needing more than two characters, such as 100 or -10, are replaced by a fixed string
     * drawn at smallFontSize; 99 stays "99" at fontSize.
     */
    public final void setCount(int count) {
        text = Integer.toString(count);
        if (text.length() > 2) {
            text = com.a_2.a(new byte[]{}, "");
            paint.setTextSize(smallFontSize);
        } else {
            paint.setTextSize(fontSize);
        }
        invalidateSelf();
    }

    @Override
    public final void draw(Canvas canvas) {
        if (icon == null) {
            drawBadge(canvas);
            return;
        }
        // The centre is half of right and bottom, which matches the bounds centre when the bounds
        // start at the origin. Example: bounds 0,0,48,48 with a 24 px icon gives ix = iy = 12.
        Rect b = getBounds();
        int w = b.right;
        int h = b.bottom;
        int iw = icon.getIntrinsicWidth();
        int ih = icon.getIntrinsicHeight();
        int ix = w / 2 - iw / 2;
        int iy = h / 2 - ih / 2;
        icon.setBounds(ix, iy, ix + iw, iy + ih);
        icon.draw(canvas);
        float y = h / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, w / 2f, y, paint);
    }

    @Override
    public final int getIntrinsicWidth() {
        if (icon == null) {
            return badgeWidth();
        }
        return size;
    }

    @Override
    public final int getIntrinsicHeight() {
        if (icon == null) {
            return badgeHeight();
        }
        return size;
    }

    @Override
    public final void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        icon.setColorFilter(cf);
        paint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
