// Stand-in for YTPlayer (not served by any registry): only the members this app calls.
package com.jaedongchicken.ytplayer.model;

/** Player parameters; the app only creates one and never reads it, so it holds nothing. */
public class YTParams {

    public YTParams() {
    }
}
