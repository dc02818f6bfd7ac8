package io.belnetia.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.belnetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String drawnText(Drawable drawable) {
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
        int narrow = badge.getDrawable().getIntrinsicWidth();
        badge.setBadgeNumber(12345);
        assertEquals("12345", drawnText(badge.getDrawable()));
        assertTrue(badge.getDrawable().getIntrinsicWidth() > narrow);
        badge.setBadgeNumber(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void tabButtonShowsTheCountUpToTwoDigits() {
        TabSwitcherButton button = new TabSwitcherButton(app, null);
        button.setCount(42);
        assertEquals("42", drawnText(button.getDrawable()));
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.tab_switch_size),
                button.getDrawable().getIntrinsicWidth());
        // three digits show the overflow label, a hidden string "" (BadgeDrawable:137)
        button.setCount(100);
        assertEquals("", drawnText(button.getDrawable()));
    }

    @Test
    public void customTextViewReadsItsStyleable() {
        CustomTextView plain = new CustomTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctvNormalTextColor, "#ff0000ff").build());
        assertFalse(plain.isClickable());

        CustomTextView colored = new CustomTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctvNormalTextColor, "#ff0000ff")
                .addAttribute(R.attr.ctvSelectedTextColor, "#ffff0000").build());
        assertTrue(colored.isClickable());
        int[] pressed = {android.R.attr.state_pressed};
        int[] selected = {android.R.attr.state_selected};
        assertEquals(0xffff0000, colored.getTextColors().getColorForState(selected, 0));
        assertEquals(0xffff0000, colored.getTextColors().getColorForState(pressed, 0));
        assertEquals(0xff0000ff, colored.getTextColors().getDefaultColor());

        CustomTextView selectMode = new CustomTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctvNormalTextColor, "#ff0000ff")
                .addAttribute(R.attr.ctvSelectedTextColor, "#ffff0000")
                .addAttribute(R.attr.ctvIsSelectMode, "true").build());
        assertEquals(0xff0000ff, selectMode.getTextColors().getColorForState(pressed, 0));
        assertEquals(0xffff0000, selectMode.getTextColors().getColorForState(selected, 0));
    }
}
