/*
 * Adapts a list of CellFilter items to ListView rows that show the label and a state icon. The two
 * public flags are read on every bind and pick the look. With isFromSignup the text is white and a
 * separate icon set is used. Otherwise checked rows are dark grey and unchecked rows light grey.
 * Within each case, isMultiSelect picks one of two icon sets. A flag change shows only after the
 * rows rebind, for example through notifyDataSetChanged.
 */
package com.hm.eJobsUsers.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;

import java.util.List;

public class CellFilterAdapter extends ArrayAdapter<CellFilter>
{
	public boolean isFromSignup;
	public  boolean isMultiSelect=true;
	private int res;

	public CellFilterAdapter(Context context, int resource, List<CellFilter> objects)
	{
		super(context, resource, objects);
		this.res = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflation, view lookup and the typeface happen only for new rows; recycled rows reuse
		// the ViewHolder kept in the tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(), res, null);
			TextView t = (TextView) convertView.findViewById(R.id.txt);
			t.setTypeface(TypeFaces.getOpenSans());
			ImageView i = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(new ViewHolder(i, t));
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		CellFilter c = getItem(position);
		holder.text.setText(c.label);
		// Every branch sets both the text color and the image, since a recycled row still shows
		// the previous item's state.
		if(c.checked){
			if(isFromSignup){
				holder.text.setTextColor(Color.WHITE);
				if(isMultiSelect) {
					holder.image.setImageResource(R.drawable.ic_selected_j);
				}else{
					holder.image.setImageResource(R.drawable.icon_round_checked);
				}
			}else {
				holder.text.setTextColor(Color.parseColor("#363636"));
				if(isMultiSelect) {
					holder.image.setImageResource(R.drawable.check51);
				}else{
					holder.image.setImageResource(R.drawable.icon_checked_black);
				}
			}

		}else{
			if(isFromSignup) {
				holder.image.setImageResource(R.drawable.icon_round_unchecked);
				holder.text.setTextColor(Color.WHITE);
				if(isMultiSelect) {
					holder.image.setImageResource(R.drawable.ic_unselected_j);
				}else{
					holder.image.setImageResource(R.drawable.icon_round_unchecked);
				}
			}else {
				holder.text.setTextColor(Color.parseColor("#b3b3b3"));
				if(isMultiSelect) {
					holder.image.setImageResource(R.drawable.blank32);
				}else{
					holder.image.setImageResource(R.drawable.icon_unchecked_black);
				}
			}
		}

		return convertView;
	}

	class ViewHolder
	{
		ImageView image;
		TextView  text;

		ViewHolder(ImageView image, TextView text)
		{
			this.image = image;
			this.text = text;
		}
	}
}
