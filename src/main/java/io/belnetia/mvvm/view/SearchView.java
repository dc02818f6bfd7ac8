/*
 * Auto-complete text field that reports taps on its left and right compound drawables to a single
 * listener, passing index 0 or 2.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** The address bar: typed text with suggestions, and clicks on its left (0) and right (2) drawables. */
public class SearchView extends AppCompatAutoCompleteTextView {

    public interface OnDrawableClickListener {
        void onDrawableClick(View view, int index);
    }

    private OnDrawableClickListener drawableClickListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Despite its name, this listener receives taps on both the left and the right drawable.
     */
    public void setOnRightDrawableClickListener(OnDrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is checked; when no listener is set, every event goes to the normal
        // text handling.
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            // Right hit zone: with a width of 500, right padding of 20 and a drawable 48 wide, any
            // x >= 432 counts. The right zone is tested first, so it wins wherever the two zones
            // overlap.
            if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                drawableClickListener.onDrawableClick(this, 2);
                // Returning true consumes the lift, so the text view does not also handle it.
                return true;
            }
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                drawableClickListener.onDrawableClick(this, 0);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
