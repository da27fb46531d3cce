package com.hm.eJobsUsers.ui.profil;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import at.grabner.circleprogress.CircleProgressView;

/**
 * Subclass of {@link CircleProgressView} that always uses a fixed bar color scheme.
 */
public class ColorCircleProgressView extends CircleProgressView {

    public ColorCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the current value of the progress circle and reapplies the fixed bar colors.
     * @param value
     */

    @Override
    public void setValue(float value) {
        // The value is applied first, then the bar colors are set again on every call, so a color
        // set elsewhere lasts only until the next value arrives.
        super.setValue(value);
        int color = Color.parseColor("#d55636");
        // The first and last gradient stops share one color and the middle stop differs.
        setBarColor(color, Color.parseColor("#4d2d64"), color);
    }

}
