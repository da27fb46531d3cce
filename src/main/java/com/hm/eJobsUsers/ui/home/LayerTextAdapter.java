/*
 * Pages through an array of strings two at a time, each page showing a bold title over a
 * regular-weight subtitle. The page count comes from the array length, and instantiateItem picks
 * the pair for each position. Pages are inflated, added to the container and removed again in
 * destroyItem, with the page view serving as its own key.
 */
package com.hm.eJobsUsers.ui.home;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;

public class LayerTextAdapter extends PagerAdapter {

	Context context;

	public LayerTextAdapter(Context c) {
		this.context = c;
	}

	public LayerTextAdapter(Context c, String[] texts) {
		this.context = c;
		this.texts = texts;
	}

	public String[] texts;

	@Override
	public int getCount() {

		// Integer division means an odd-length array drops its last entry: 6 strings give 3 pages,
		// and 7 also give 3.
		return texts.length / 2;
	}

	public Object instantiateItem(ViewGroup container, int position) {

		View view = View.inflate(context, R.layout.page_home_pager_text, null);

		container.addView(view);

		TextView txtTop = (TextView) view.findViewById(R.id.txt_top);
		txtTop.setTypeface(TypeFaces.getOpenSansBold());
		TextView txtBottom = (TextView) view.findViewById(R.id.txt_bottom);
		txtBottom.setTypeface(TypeFaces.getOpenSans());

		if (texts == null) {

			txtTop.setText("");
			txtBottom.setText("");

		} else {
			// Each page shows two consecutive entries: a title and a subtitle
			int ind = position * 2;

			// Html.fromHtml renders any markup in the entries, so HTML tags appear as formatting
			// rather than literal text.
			txtTop.setText(Html.fromHtml(texts[ind]));
			txtBottom.setText(Html.fromHtml(texts[ind + 1]));
		}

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
