package com.hm.eJobsUsers.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scroll can be slowed down: the pager's own Scroller is replaced,
 * through reflection, by one that multiplies every scroll duration by a factor.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private ScrollerCustomDuration mScroller = null;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        // Runs from both constructors, so the swap happens before the pager first scrolls.
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Swaps ViewPager's private mScroller, keeping its interpolator. If the fields cannot be
     * reached the pager keeps its normal speed.
     */
    private void postInitViewPager() {
        try {
            // These are ViewPager's private field names. If either is absent, the catch below
            // leaves the stock scroller in place.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // sInterpolator is static, hence get(null).
            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            Log.e("ViewPagerCustomDuration", "scroller not replaced: " + e);
        }
    }

    /**
     * 1 is the normal speed; 14 makes a page change take fourteen times as long.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // mScroller stays null when the swap failed, and the factor is then ignored.
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }

    static class ScrollerCustomDuration extends Scroller {

        private double mScrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The result is truncated to int. For example, 250 ms at factor 1.5 gives 375 ms, and
            // 600 ms at factor 14 gives 8400 ms. A factor of 0 gives no animation time.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
