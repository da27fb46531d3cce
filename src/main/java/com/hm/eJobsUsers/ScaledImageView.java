package com.hm.eJobsUsers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that sizes itself to the drawable's aspect ratio within the offered width and
 * height.
 */
public class ScaledImageView extends ImageView {
        public ScaledImageView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                try {
                        Drawable d = getDrawable();

                        // With no drawable the view measures 0x0.
                        if(d != null) {
                                // fit the drawable's aspect ratio inside the available space
                                float ratio = (1.0f*d.getIntrinsicWidth())/ d.getIntrinsicHeight();

                                // A height spec of 0 gives an infinite or NaN ratio, so the
                                // image then fills the width. A drawable with no intrinsic size
                                // gives a ratio of -1, which the code does not guard against.
                                float myRatio = (1.0f * MeasureSpec.getSize(widthMeasureSpec)) / MeasureSpec.getSize(heightMeasureSpec);

                                // A wider image fills the width. For example, a 200x100 drawable
                                // in a 300x300 space has ratio 2 against 1 and measures 300x150.
                                if (ratio >= myRatio || MeasureSpec.getSize(heightMeasureSpec) == 0) {

                                        int width = MeasureSpec.getSize(widthMeasureSpec);
                                        setMeasuredDimension(width, (int) (width / ratio));
                                } else {

                                        int height = MeasureSpec.getSize(heightMeasureSpec);
                                        setMeasuredDimension((int) (height * ratio), height);
                                }

                        } else
                                setMeasuredDimension(0, 0);
                } catch (Exception e) {
                        // Any failure falls back to the default ImageView measurement.
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

        }
}
