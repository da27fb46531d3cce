package com.hm.eJobsUsers.addons;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.hm.eJobsUsers.config;

/**
 * NetworkImageView that shows its loaded bitmap clipped to a circle. The clipped bitmap is set as
 * a normal BitmapDrawable, so callers can still read it back through getDrawable().
 */
public class CircularNetworkImageView extends NetworkImageView {

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap clears the image, since there is nothing to clip.
        if (bm == null) {
            super.setImageBitmap(null);
            return;
        }
        // Every bitmap set, by Volley or by a caller, is clipped before it is shown.
        super.setImageBitmap(config.GetBitmapClippedCircle(bm));
    }
}
