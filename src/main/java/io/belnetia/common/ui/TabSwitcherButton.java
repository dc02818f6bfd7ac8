/*
 * Image button whose drawable is a BadgeDrawable; setCount forwards the number to that drawable,
 * which it draws as the view's image.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TabSwitcherButton extends AppCompatImageView {
    private final BadgeDrawable countDrawable;

    public TabSwitcherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        countDrawable = new BadgeDrawable(context);
        setImageDrawable(countDrawable);
    }

    public void setCount(int count) {
        countDrawable.setCount(count);
    }
}
