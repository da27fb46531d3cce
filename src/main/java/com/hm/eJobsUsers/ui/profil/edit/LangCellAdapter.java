/*
 * Renders each LangCellContainer as a row showing its name and an icon that reflects its checked
 * flag. Rows are inflated once, then reused through a ViewHolder kept in the view's tag. The icon
 * and text colour follow one of three styles: bullets, signup, or the default.
 */
package com.hm.eJobsUsers.ui.profil.edit;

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

public class LangCellAdapter extends ArrayAdapter<LangCellContainer> {

	int res;
    /**
     * Public and only set from outside after construction; it is read only when isBullets is
     * false.
     */
    public boolean isFromSignup;

    boolean isBullets;

	public LangCellAdapter(Context context, int resource, List<LangCellContainer> objects) {
		super(context, resource, objects);
		res = resource;
	}

	public LangCellAdapter(Context context, int resource, List<LangCellContainer> objects, boolean isBullets) {
		super(context, resource, objects);
		res = resource;
		this.isBullets = isBullets;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its views cached only when there is no recycled view; a reused
		// row gets its holder back from the tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(), res, null);

			TextView txt = convertView.findViewById(R.id.txt);
			txt.setTypeface(TypeFaces.getMontSerrat());
			ImageView img = convertView.findViewById(R.id.img);

			holder = new ViewHolder(img, txt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LangCellContainer obj = getItem(position);

		holder.text.setText(obj.nume);

		// Both colour and icon are set on every call, so a recycled row never keeps the state of
		// the item it showed before.
		if (isBullets) {
			if (obj.checked) {
				holder.text.setTextColor(Color.parseColor("#363636"));
				holder.image.setImageResource(R.drawable.checked_black);
			} else {
				holder.text.setTextColor(Color.parseColor("#b3b3b3"));
				holder.image.setImageResource(R.drawable.round_black);
			}
		} else {
			if (obj.checked) {
                // The signup style keeps the text white in both states, and only the icon shows
                // the selection.
                if (isFromSignup) {
                    holder.image.setImageResource(R.drawable.icon_round_checked);
                    holder.text.setTextColor(Color.WHITE);
                } else {
                    holder.text.setTextColor(Color.parseColor("#363636"));
					holder.image.setImageResource(R.drawable.check51);
                }
			} else {
                if (isFromSignup) {
                    holder.image.setImageResource(R.drawable.icon_round_unchecked);
                    holder.text.setTextColor(Color.WHITE);
                } else {
                    holder.text.setTextColor(Color.parseColor("#b3b3b3"));
					holder.image.setImageResource(R.drawable.blank32);
                }
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView text;

		public ViewHolder(ImageView img, TextView name) {
			image = img;
			text = name;
		}
	}
	
}
