/*
 * ViewPager subclass with only a context constructor, adding no behaviour of its own.
 */
package io.belnetia.common.ui;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

public class TouchViewPaper extends ViewPager {

    public TouchViewPaper(Context context) {
        super(context);
    }
}
