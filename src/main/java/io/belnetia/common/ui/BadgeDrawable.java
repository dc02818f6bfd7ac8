package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import io.belnetia.R;

public class BadgeDrawable extends Drawable {
    private final Drawable icon;
    private final Paint paint;
    private final int size;
    private final int fontSize;
    private final int smallFontSize;

    private String text;

    public BadgeDrawable(Context context) {
        Resources res = context.getResources();
        size = res.getDimensionPixelSize(R.dimen.tab_switch_size);
        fontSize = res.getDimensionPixelSize(R.dimen.tab_switch_font_size);
        smallFontSize = res.getDimensionPixelSize(R.dimen.tab_switch_font_small_size);
        icon = ContextCompat.getDrawable(context, R.drawable.ic_crop_square_black_24dp).mutate();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        text = Integer.toString(0);
    }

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
        return size;
    }

    @Override
    public final int getIntrinsicHeight() {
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
