// Stand-in for ExoMedia (not served by any registry): only the members this app calls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Video view backed by a MediaPlayer drawing into this SurfaceView. A URI whose path starts
 * with /android_asset/ (with no scheme or the file scheme) is read from the app's assets.
 */
public class EMVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String ASSET_PREFIX = "/android_asset/";

    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EMVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    /** Drops any current video and starts preparing the new one; onPrepared follows. */
    public void setVideoURI(Uri uri) {
        releasePlayer();
        if (uri == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (startWhenPrepared && player == p && !p.isPlaying()) {
                p.start();
            }
            startWhenPrepared = false;
        });
        mp.setOnCompletionListener(p -> {
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        try {
            String path = uri.getPath();
            String scheme = uri.getScheme();
            if ((scheme == null || "file".equals(scheme)) && path != null && path.startsWith(ASSET_PREFIX)) {
                try (AssetFileDescriptor fd = getContext().getAssets().openFd(path.substring(ASSET_PREFIX.length()))) {
                    mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                mp.setDataSource(getContext(), uri);
            }
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                mp.setDisplay(getHolder());
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e("EMVideoView", "Cannot open " + uri, e);
            releasePlayer();
        }
    }

    /** Starts playing, or starts as soon as the video is prepared. */
    public void start() {
        if (player == null) {
            return;
        }
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Stops and releases the player; setVideoURI must be called again to play. */
    public void stopPlayback() {
        if (player != null && prepared) {
            player.stop();
        }
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        releasePlayer();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The player scales to the surface by itself; nothing to do.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
