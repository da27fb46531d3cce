package com.hm.eJobsUsers.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The city line of the search screens; a plain TextView declared under this name in the
 * layouts.
 */
public class Typewriter extends TextView {

    public Typewriter(Context context) {
        super(context);
    }

    /**
     * Layout inflation needs this constructor; without it the layouts that declare this view fail
     * to inflate.
     */
    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
