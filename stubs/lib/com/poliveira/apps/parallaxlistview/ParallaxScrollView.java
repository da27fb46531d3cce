// Stand-in for ParallaxListView (not served by any registry): only the members this app calls.
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** ScrollView whose header (the parallax view) scrolls at half speed. */
public class ParallaxScrollView extends ScrollView {

    private View parallaxView;
    private ParallaxScrollEvent scrollEvent;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses view as the header. A view without a parent is put first in the scroll content
     * (the single child ViewGroup), or becomes the content if there is none yet.
     */
    public void setParallaxView(View view) {
        parallaxView = view;
        if (view == null || view.getParent() != null) {
            return;
        }
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ((ViewGroup) getChildAt(0)).addView(view, 0);
        } else if (getChildCount() == 0) {
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.addView(view);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setScrollEvent(ParallaxScrollEvent event) {
        scrollEvent = event;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        double percentage = 0;
        if (parallaxView != null) {
            parallaxView.setTranslationY(t / 2f);
            int height = parallaxView.getHeight();
            if (height > 0) {
                percentage = Math.max(0d, Math.min(1d, t / (double) height));
            }
        }
        if (scrollEvent != null) {
            scrollEvent.onScroll(percentage, t, parallaxView);
        }
    }
}
