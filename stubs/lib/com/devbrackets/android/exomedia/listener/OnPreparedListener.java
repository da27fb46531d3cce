// Stand-in for ExoMedia (not served by any registry): only the members this app calls.
package com.devbrackets.android.exomedia.listener;

/** Called once the video set with setVideoURI is ready to play. */
public interface OnPreparedListener {
    void onPrepared();
}
