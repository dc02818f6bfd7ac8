/*
 * Checks that BadgeImageView draws its number into its drawable, widens the drawable for longer
 * numbers and hides itself at zero.
 */
package io.belnetia.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Captures the last string passed to drawText by drawing onto a Canvas subclass that overrides
     * it. The drawable is given 60x40 bounds first. Returns null if no text was drawn.
     */
    private static String drawnText(Drawable drawable) {
        // One-slot array because the anonymous Canvas cannot assign to a local variable.
        String[] text = {null};
        drawable.setBounds(0, 0, 60, 40);
        drawable.draw(new Canvas() {
            @Override
            public void drawText(String t, float x, float y, Paint paint) {
                text[0] = t;
            }
        });
        return text[0];
    }

    @Test
    public void badgeShowsItsNumberAndHidesAtZero() {
        BadgeImageView badge = new BadgeImageView(app, null);
        badge.setBadgeNumber(7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", drawnText(badge.getDrawable()));
        // The one-digit width, compared below with the width for five digits.
        int narrow = badge.getDrawable().getIntrinsicWidth();
        badge.setBadgeNumber(12345);
        assertEquals("12345", drawnText(badge.getDrawable()));
        assertTrue(badge.getDrawable().getIntrinsicWidth() > narrow);
        // Zero hides the view instead of drawing 0.
        badge.setBadgeNumber(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

}
