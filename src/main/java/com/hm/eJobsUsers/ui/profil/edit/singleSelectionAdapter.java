/*
 * Supplies rows for a list of staticContainer items, each showing an English or Romanian name
 * chosen by GlobalSingleton's cv_lang. Items with prechecked set get dark text and a checked icon;
 * the rest get light grey text and an empty icon. isSingleSelected chooses between round,
 * radio-style icons and checkbox icons. Rows are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.staticContainer;

import java.util.ArrayList;

public class singleSelectionAdapter extends BaseAdapter {


    /**
     * A raw list; getView casts each element to staticContainer, so any other type throws
     * ClassCastException.
     */
    private ArrayList listData;
    private LayoutInflater layoutInflater;
    /**
     * Defaults to false, so the two-argument constructor gives checkbox-style icons.
     */
    private boolean isSingleSelected = false;
    private Context context;

    public singleSelectionAdapter(Context ctx, ArrayList l, boolean issingle) {
        listData = l;
        context = ctx;
        layoutInflater = LayoutInflater.from(ctx);
        isSingleSelected = issingle;
    }

    public singleSelectionAdapter(Context ctx, ArrayList logData) {
        listData = logData;
        context = ctx;
        layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids shift when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated and given a holder only when no recycled view is passed in; a
        // recycled view keeps its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_filter, null);

            TextView t = (TextView) convertView.findViewById(R.id.txt);
            t.setTypeface(TypeFaces.getOpenSans());

            ImageView i = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(new ViewHolder(i, t));
        }

        staticContainer item = ((staticContainer) listData.get(position));

        ViewHolder holder = (ViewHolder) convertView.getTag();
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkMultiselect);

        // A cv_lang of "en" in any case shows numeEn; every other value shows numeRo.
        if(GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
            holder.text.setText(item.numeEn );
        } else {
            holder.text.setText(item.numeRo  );
        }

        // In single mode a prechecked item shows checked_black and an unchecked one round_black;
        // multi mode uses check51 and blank32.
        if(item.prechecked){
            holder.text.setTextColor(Color.parseColor("#363636"));
            if(isSingleSelected) {
                holder.image.setImageResource(R.drawable.checked_black);
            }else {
                holder.image.setImageResource(R.drawable.check51);
            }
        }else{
            holder.text.setTextColor(Color.parseColor("#b3b3b3"));
            if(isSingleSelected) {
                holder.image.setImageResource(R.drawable.round_black);
            }else{
                holder.image.setImageResource(R.drawable.blank32);
            }
        }

        return convertView;

    }

    /**
     * Caches the text and icon views so a recycled row needs no lookup for them.
     */
    class ViewHolder {
        TextView text;
        ImageView image;

        public ViewHolder(ImageView image, TextView text) {
            this.image = image;
            this.text = text;
        }
    }

}
