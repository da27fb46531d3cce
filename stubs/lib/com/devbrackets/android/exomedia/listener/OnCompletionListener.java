// Stand-in for ExoMedia (not served by any registry): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/** Called when playback reaches the end of the video. */
public interface OnCompletionListener {
    void onCompletion();
}
