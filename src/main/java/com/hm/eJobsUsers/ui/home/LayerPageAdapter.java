/*
 * Supplies a fixed three-page pager of full-page images. instantiateItem inflates a page layout,
 * adds it to the container and sets the drawable chosen by position. destroyItem removes that same
 * view, and isViewFromObject compares by identity because the returned key is the view itself.
 */
package com.hm.eJobsUsers.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.hm.eJobsUsers.R;

public class LayerPageAdapter extends PagerAdapter {

	Context context;

	public LayerPageAdapter(Context c) {
		this.context = c;
	}

	public LayerPageAdapter(Context c, String[] texts) {
		this.context = c;
		this.texts = texts;
	}

	public String[] texts;

	@Override
	public int getCount() {
		// Must stay at three, since only positions 0 to 2 are given a drawable in instantiateItem.
		return 3;
	}

	public Object instantiateItem(ViewGroup container, int position) {

		View view = View.inflate(context, R.layout.page_home_pager, null);

		// The page must be added to the container here; destroyItem later removes the same view.
		container.addView(view);

		int pos = -1;

		switch (position) {
		case 0:
			pos = R.drawable.img_nelogat_1;
			break;
		case 1:
			pos = R.drawable.img_nelogat_2;
			break;
		case 2:
			pos = R.drawable.img_nelogat_3;
			break;

		default:
			break;
		}

		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setImageResource(pos);

		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// Identity comparison works because instantiateItem returns the page view as its key.
		return v == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);

	}
}
