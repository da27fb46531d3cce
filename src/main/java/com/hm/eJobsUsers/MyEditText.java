/*
 * Edit text whose three constructors all apply the same styling: a fixed left padding and a
 * drawable background.
 */
package com.hm.eJobsUsers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

    public MyEditText(final Context context) {
        super(context);
        init();
    }

    public MyEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int old_padding_top = getPaddingTop();
        int old_padding_bottom = getPaddingBottom();
        // Top, right and bottom padding become 0; left is 15 dp converted to pixels by
        // config.convertDpToPixel.
        setPadding((int) config.convertDpToPixel(15), 0, 0, 0);

        setBackgroundResource(R.drawable.shape_date_pers_edt);

    }

}
