/*
 * Supplies a single-page pager showing one image. instantiateItem inflates the page layout, adds
 * it to the container and sets the drawable as the ImageView's background. destroyItem removes the
 * view, and identity matching works because the page view is its own key.
 */
package com.hm.eJobsUsers.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.hm.eJobsUsers.R;

public class LayerPageAdapterS extends PagerAdapter {

	Context context;

	public LayerPageAdapterS(Context c) {
		this.context = c;
	}

	public LayerPageAdapterS(Context c, String[] texts) {
		this.context = c;
		this.texts = texts;
	}

	public String[] texts;

	@Override
	public int getCount() {
		// One page only, so position is always 0 and the default branch is never taken.
		return 1;
	}

	public Object instantiateItem(ViewGroup container, int position) {

		View view = View.inflate(context, R.layout.page_home_pager, null);

		container.addView(view);

		int pos = -1;

		switch (position) {
		case 0:
			pos = R.drawable.img_logat;
			break;

		default:
			break;
		}

		ImageView img = (ImageView) view.findViewById(R.id.img);
		// The drawable is set as a background here, not as the image source as in
		// LayerPageAdapter, so it stretches to the view's bounds.
		img.setBackgroundResource(pos);

		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);

	}
}
