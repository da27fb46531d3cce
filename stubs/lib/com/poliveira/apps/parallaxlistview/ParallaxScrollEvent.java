// Stand-in for ParallaxListView (not served by any registry): only the members this app calls.
package com.poliveira.apps.parallaxlistview;

import android.view.View;

/**
 * Scroll report from ParallaxScrollView: percentage is the scroll as a share of the parallax
 * view's height (0..1), value is the scroll position in pixels.
 */
public interface ParallaxScrollEvent {
    void onScroll(double percentage, double value, View parallaxView);
}
