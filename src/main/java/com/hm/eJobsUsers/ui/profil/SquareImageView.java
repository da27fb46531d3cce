/*
 * ImageView that makes itself square, using the height from the normal measure pass.
 */
package com.hm.eJobsUsers.ui.profil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SquareImageView(Context context) {
		super(context);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Width follows height. If the parent measured 120 by 80, the view becomes 80 by 80, so
		// the width the layout asked for is dropped.
		int w = getMeasuredHeight();
		int w1 = w;
		setMeasuredDimension(w1, w1);
		
	}

}
