/*
 * Creates a square, pressable icon button and adds it to a Toolbar in its own constructor, so the
 * caller needs no further layout step.
 */
package io.belnetia.common.ui;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import io.belnetia.R;

/** An icon button placed on a page's Toolbar, at its end or its start. */
public class ActionButton extends AppCompatImageView {

    public ActionButton(Toolbar toolbar, int iconRes, boolean atEnd, View.OnClickListener listener) {
        super(toolbar.getContext());
        // The same icon_button dimension gives both width and height; CENTER shows the icon at its
        // own size inside that square.
        int size = getResources().getDimensionPixelSize(R.dimen.icon_button);
        setImageResource(iconRes);
        setScaleType(ScaleType.CENTER);
        setBackgroundResource(R.drawable.bg_pressable);
        setOnClickListener(listener);
        // END or START is combined with CENTER_VERTICAL so the button sits mid-height at the
        // chosen side.
        toolbar.addView(this, new Toolbar.LayoutParams(size, size,
                (atEnd ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL));
    }

    public void setVisibilityState(int visibility) {
        setVisibility(visibility);
    }
}
