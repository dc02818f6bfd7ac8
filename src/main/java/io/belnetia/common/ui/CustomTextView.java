/*
 * Builds a TextView from XML attributes read once in the constructor: its background is a state
 * list of rounded, stroked GradientDrawables, and its text colour changes when the view is pressed
 * or selected. The constructor stores the stroke width and corner radius in fields before it calls
 * addPressedState and addNormalState, because both go through applyCorners and applyInsets, which
 * read those fields. The pressed or selected entry is added before the normal one because
 * StateListDrawable uses the first entry that matches, and the normal entry's empty state set
 * matches every state. An optional bitmap can be shown as the text through an ImageSpan.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.StringDecoder;

import io.belnetia.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Kept as a field so that setSolidColor can recolour the normal background after construction.
     */
    private GradientDrawable normalDrawable;
    private GradientDrawable pressedDrawable;
    private StateListDrawable stateListDrawable;
    /**
     * Read by addNormalState, addPressedState and applyInsets, so it must be assigned before those
     * run; a value of 0 gives no stroke and no insets.
     */
    private int strokeWidth;
    /**
     * A non-zero value overrides the four per-corner radii in applyCorners.
     */
    private int cornerRadius;

    /**
     * Replaces the text with a single ImageSpan of the given resource, and a resId of 0 leaves the
     * text unchanged. The resource must be a BitmapDrawable because it is cast to one. The span
     * runs from 0 to str.length(), so it covers that many leading characters of the spannable
     * text.
     */
    public void setTextDrawable(int resId) {
        if (resId != 0) {
            ImageSpan imageSpan = new ImageSpan(getContext(),
                    ((BitmapDrawable) getResources().getDrawable(resId)).getBitmap());
            String str = StringDecoder.decode(new byte[] {}, "");
            SpannableString spannableString = new SpannableString(StringDecoder.decode(new byte[] {}, ""));
            spannableString.setSpan(imageSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
    }

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet,
                R.styleable.customTextView);
        // Every colour defaults to 0, which the code below treats as unset: a pressed solid colour
        // of 0 adds no pressed layer, and a text colour of 0 skips the colour list.
        int strokeColor = obtainStyledAttributes.getColor(R.styleable.customTextView_ctvStrokeColor, 0);
        this.cornerRadius = obtainStyledAttributes.getDimensionPixelSize(R.styleable.customTextView_ctvRadius, 0);
        int topLeftRadius = obtainStyledAttributes.getDimensionPixelSize(R.styleable.customTextView_ctvLeftTopRadius, 0);
        int bottomLeftRadius = obtainStyledAttributes.getDimensionPixelSize(R.styleable.customTextView_ctvLeftBottomRadius, 0);
        int topRightRadius = obtainStyledAttributes.getDimensionPixelSize(R.styleable.customTextView_ctvRightTopRadius, 0);
        int bottomRightRadius = obtainStyledAttributes.getDimensionPixelSize(R.styleable.customTextView_ctvRightBottomRadius, 0);
        this.strokeWidth = obtainStyledAttributes.getDimensionPixelSize(R.styleable.customTextView_ctvStrokeWidth, 0);
        int textColor = obtainStyledAttributes.getColor(R.styleable.customTextView_ctvNormalTextColor, 0);
        int selectedTextColor = obtainStyledAttributes.getColor(R.styleable.customTextView_ctvSelectedTextColor, 0);
        int solidColor = obtainStyledAttributes.getColor(R.styleable.customTextView_ctvNormalSolidColor, 0);
        int pressedSolidColor = obtainStyledAttributes.getColor(R.styleable.customTextView_ctvPressedSolidColor, 0);
        boolean selectMode = obtainStyledAttributes.getBoolean(R.styleable.customTextView_ctvIsSelectMode, false);
        boolean hideLeftStroke = obtainStyledAttributes.getBoolean(R.styleable.customTextView_ctvNoLeftStroke, false);
        boolean hideRightStroke = obtainStyledAttributes.getBoolean(R.styleable.customTextView_ctvNoRightStroke, false);
        boolean hideTopStroke = obtainStyledAttributes.getBoolean(R.styleable.customTextView_ctvNoTopStroke, false);
        boolean hideBottomStroke = obtainStyledAttributes.getBoolean(R.styleable.customTextView_ctvNoBottomStroke, false);
        Drawable drawable = obtainStyledAttributes.getDrawable(R.styleable.customTextView_ctvDrawable);
        // The TypedArray is recycled only after every value, including the drawable, has been
        // copied out of it.
        obtainStyledAttributes.recycle();
        this.stateListDrawable = new StateListDrawable();
        this.normalDrawable = new GradientDrawable();
        this.pressedDrawable = new GradientDrawable();
        // The order matters here: the pressed or selected entry must be registered before the
        // catch-all normal entry, or it would never be chosen.
        addPressedState(topLeftRadius, bottomLeftRadius, bottomRightRadius, topRightRadius, strokeColor,
                pressedSolidColor, hideLeftStroke, hideRightStroke, hideTopStroke, hideBottomStroke, selectMode);
        addNormalState(topLeftRadius, bottomLeftRadius, bottomRightRadius, topRightRadius, strokeColor,
                solidColor, hideLeftStroke, hideRightStroke, hideTopStroke, hideBottomStroke);
        setBackgroundDrawable(this.stateListDrawable);
        // Builds the same ImageSpan text as setTextDrawable, but from the XML drawable, which must
        // also be a BitmapDrawable.
        if (drawable != null) {
            ImageSpan imageSpan = new ImageSpan(getContext(), ((BitmapDrawable) drawable).getBitmap());
            String str = StringDecoder.decode(new byte[] {}, "");
            SpannableString spannableString = new SpannableString(StringDecoder.decode(new byte[] {}, ""));
            spannableString.setSpan(imageSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
        }
        // The colour list and clickability need both text colours to be non-zero. If either is 0,
        // the view stays non-clickable and keeps its default text colour.
        if (textColor == 0 || selectedTextColor == 0) {
            setClickable(false);
            return;
        }
        setClickable(true);
        // In select mode only state_selected picks selectedTextColor; otherwise either selected or
        // pressed picks it. The empty set comes last as the fallback, so a pressed but unselected
        // view in select mode shows textColor.
        setTextColor(selectMode ? new ColorStateList(new int[][] {
                new int[]{android.R.attr.state_selected}, new int[0] }, new int[]{selectedTextColor, textColor }) : new ColorStateList(new int[][] {
                new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed}, new int[0] }, new int[]{
                selectedTextColor, selectedTextColor, textColor }));
    }

    /**
     * Adds the default background under an empty state set, which matches every state, so it must
     * be the last entry added.
     */
    private void addNormalState(int topLeft, int bottomLeft, int bottomRight, int topRight, int strokeColor,
            int solidColor, boolean hideLeft, boolean hideRight, boolean hideTop, boolean hideBottom) {
        this.normalDrawable.setColor(solidColor);
        this.normalDrawable.setStroke(this.strokeWidth, strokeColor);
        applyCorners(this.normalDrawable, topLeft, bottomLeft, bottomRight, topRight);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { this.normalDrawable });
        applyInsets(layerDrawable, 0, hideLeft, hideRight, hideTop, hideBottom);
        this.stateListDrawable.addState(new int[0], layerDrawable);
    }

    private void addPressedState(int topLeft, int bottomLeft, int bottomRight, int topRight, int strokeColor,
            int solidColor, boolean hideLeft, boolean hideRight, boolean hideTop, boolean hideBottom,
            boolean selectMode) {
        // A pressed solid colour of 0 skips this layer, so the view keeps its normal background
        // when pressed or selected.
        if (solidColor != 0) {
            this.pressedDrawable.setColor(solidColor);
            this.pressedDrawable.setStroke(this.strokeWidth, strokeColor);
            applyCorners(this.pressedDrawable, topLeft, bottomLeft, bottomRight, topRight);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { this.pressedDrawable });
            applyInsets(layerDrawable, 0, hideLeft, hideRight, hideTop, hideBottom);
            // In select mode the layer shows while the view is selected rather than while it is
            // pressed, which matches the text colour rule in the constructor.
            if (selectMode) {
                this.stateListDrawable.addState(new int[] { android.R.attr.state_selected }, layerDrawable);
            } else {
                this.stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, layerDrawable);
            }
        }
    }

    /**
     * A uniform cornerRadius takes priority. Otherwise any non-zero corner switches to per-corner
     * radii, and if all four are zero the drawable keeps square corners.
     */
    private void applyCorners(GradientDrawable drawable, int topLeft, int bottomLeft, int bottomRight,
            int topRight) {
        int radius = this.cornerRadius;
        if (radius != 0) {
            drawable.setCornerRadius(radius);
        } else if (topLeft != 0 || bottomLeft != 0 || topRight != 0 || bottomRight != 0) {
            // GradientDrawable takes eight values, an x and a y radius for each corner, in the
            // order top-left, top-right, bottom-right, bottom-left; topLeft 8 with the rest 0
            // gives {8,8,0,0,0,0,0,0}.
            float[] radii = new float[8];
            radii[1] = radii[0] = topLeft;
            radii[3] = radii[2] = topRight;
            radii[5] = radii[4] = bottomRight;
            radii[7] = radii[6] = bottomLeft;
            drawable.setCornerRadii(radii);
        }
    }

    // Negative insets move the stroke of a hidden edge outside the visible bounds
    private void applyInsets(LayerDrawable drawable, int index, boolean hideLeft, boolean hideRight,
            boolean hideTop, boolean hideBottom) {
        // With strokeWidth 2 and hideLeft set, the left inset is -2, so the layer extends exactly
        // one stroke width past the left edge while the other edges keep an inset of 0.
        int left = hideLeft ? -this.strokeWidth : 0;
        int right = hideRight ? -this.strokeWidth : 0;
        drawable.setLayerInset(index, left, hideTop ? -this.strokeWidth : 0, right,
                hideBottom ? -this.strokeWidth : 0);
    }

    /**
     * Sets the normal drawable directly as the background, replacing the state list and layer
     * insets built in the constructor, so pressed or selected backgrounds and hidden-edge insets
     * no longer apply.
     */
    public void setSolidColor(int i) {
        this.normalDrawable.setColor(i);
        setBackgroundDrawable(this.normalDrawable);
    }
}
