package com.hm.eJobsUsers.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;

import java.util.ArrayList;

/**
 * Rows of keyword suggestions. Local rows (the saved history) show the history icon, remote
 * autocomplete rows the search icon.
 */
public class SearchTermAdapter extends ArrayAdapter<SearchTermContainer> {
    /**
     * Layout of each row; it must contain txt_suggestion and img_suggestion.
     */
    private int resource;
    private boolean local;

    public SearchTermAdapter(Context context, int resource, ArrayList<SearchTermContainer> objects, boolean local) {
        super(context, resource, objects);
        this.resource = resource;
        this.local = local;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is built only for a newly inflated row, so the typeface is set once per view.
        // Recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.txt_suggestion);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_suggestion);
            holder.text.setTypeface(TypeFaces.getMyriadPro());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SearchTermContainer item = getItem(position);
        holder.text.setText(item.term);
        // The adapter's flag decides for the whole list; every item of one list has the same origin.
        if (local) {
            // The icon is set on every bind, because a recycled row may still show the icon of its
            // last use.
            holder.icon.setImageResource(android.R.drawable.ic_menu_recent_history);
        } else {
            holder.icon.setImageResource(android.R.drawable.ic_menu_search);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
