/*
 * Shows NomenclatorItem entries in an AdapterView by writing each item's label into the
 * android.R.id.text1 TextView of the given layout. Rows are recycled through a holder stored as
 * the view's tag, so findViewById runs only when a new row is inflated.
 */
package com.hm.eJobsUsers.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class NomenclatorAdapter extends ArrayAdapter<NomenclatorResult.NomenclatorItem> {

	private LayoutInflater inflater;

	private int layoutResourceId;

	public NomenclatorAdapter(Context context, int layoutResourceId,
	                        NomenclatorResult.NomenclatorItem[] items) {
		super(context, layoutResourceId, items);
		this.inflater = LayoutInflater.from(context);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(convertView, parent, getItem(position));
	}

	public View getItemView(View convertView, ViewGroup parent, NomenclatorResult.NomenclatorItem item) {
		View view = null;
		ItemHolder itemHolder = null;

		// The layout must contain a TextView with id text1. Otherwise the holder's label is null
		// and setText below throws.
		if (convertView == null) {
			view = inflater.inflate(layoutResourceId, parent, false);

			TextView labelView = (TextView)view.findViewById(android.R.id.text1);

			itemHolder = new ItemHolder();
			itemHolder.labelView = labelView;
			view.setTag(itemHolder);

		} else {
			view = convertView;
		}

		// A recycled view reuses the holder from its tag, which assumes convertView was created by
		// this adapter.
		itemHolder = itemHolder != null ? itemHolder : (ItemHolder)view.getTag();
		itemHolder.labelView.setText(item.toString());
		return view;
	}

	private static class ItemHolder {
		private TextView labelView;
	}

}
