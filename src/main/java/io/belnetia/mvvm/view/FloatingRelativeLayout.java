/*
 * A relative layout with a short pulse animation.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Holds the floating button and its badge; highlight() pulses it to draw the eye. */
public class FloatingRelativeLayout extends RelativeLayout {

    public FloatingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void highlight() {
        // Canceling first drops any pending shrink, because an end action runs only when its
        // animation ends normally, and the new pulse starts from the current scale. A full pulse
        // grows to 1.25x over 150 ms and returns over another 150 ms.
        animate().cancel();
        animate().scaleX(1.25f).scaleY(1.25f).setDuration(150)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(150));
    }
}
