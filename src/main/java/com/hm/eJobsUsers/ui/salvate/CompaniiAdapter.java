/*
 * Binds favourite companies (FavCompaniesResult) to list rows, showing the name, active job count
 * and a toggle icon. Toggle, delete and row taps are forwarded by position to companieListeners.
 * Row views are cached in a ViewHolder stored in the view tag, and listeners are attached again on
 * every bind.
 */
package com.hm.eJobsUsers.ui.salvate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;

import java.util.ArrayList;

public class CompaniiAdapter extends ArrayAdapter {

    int res;
    public CompaniiAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        res = resource;
    }

    private companieListeners listeners;

    public void setListeners(companieListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row; recycled rows reuse the tagged holder.
        if (convertView == null) {
            convertView = View.inflate(getContext(), res, null);
            TextView nume = convertView.findViewById(R.id.nume);
            TextView subtitu = convertView.findViewById(R.id.subtitle);
            ImageView img_favorite = convertView.findViewById(R.id.selector);
            ImageView rubbish = convertView.findViewById(R.id.gunoi);

            ViewHolder holder = new ViewHolder(nume,subtitu, img_favorite, rubbish);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final FavCompaniesResult fcf = (FavCompaniesResult) getItem(position);

        // The toggle image mirrors fcf.checked; the adapter only reports taps and never changes
        // checked itself.
        if (fcf.checked) {
            holder.btn.setImageResource(R.drawable.toggle_on);
        }else {
            holder.btn.setImageResource(R.drawable.toggle_ff);
        }
        holder.nume.setText(fcf.companie);
        // The plural suffix is always used, so a count of 1 shows "1 joburi".
        holder.subtitlu.setText(fcf.activeAdsCount+" joburi");
        // Every tap handler calls listeners without a null check, so setListeners must run before
        // the user can tap a row.
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.onEnable(position);
            }
        });
        holder.rubbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.onDelete(position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.onSelected(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView btn, rubbish;
        TextView nume, subtitlu;

        public ViewHolder(TextView nume, TextView stitlu, ImageView b, ImageView r) {
            this.nume = nume;
            this.btn = b;
            subtitlu = stitlu;
            rubbish = r;
        }
    }

    /**
     * Callbacks by adapter position for the whole row, the gunoi view and the toggle image.
     */
    public interface companieListeners {
        void onSelected(int position);
        void onDelete(int position);
        void onEnable(int position);
    }
}
