/*
 * Binds saved jobs (SavedJobsResult) to list rows: company and title, the deadline or the date
 * added, the number of openings, the logo, and buttons for favourite, quick apply and delete. The
 * ViewHolder is built once per inflated view and kept in the tag. Data, visibility and click
 * handlers are reset on every bind so recycled rows don't keep old state. Favourite and apply taps
 * go to the FragmentSalvate callback passed to the constructor; delete taps go to joburiListeners;
 * a logo tap opens the company page.
 */
package com.hm.eJobsUsers.ui.salvate;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.search.CellButtonsClick;

import java.util.ArrayList;

public class JoburiAdapter extends BaseAdapter {
    /**
     * Loader from VolleySingleton that NetworkImageView uses to fetch logos.
     */
    public ImageLoader mImageLoader;
    /**
     * The FragmentSalvate passed to the constructor; it receives favourite and quick-apply taps by
     * position.
     */
    public CellButtonsClick mAdapterCallback;
    /**
     * When true, txt1 shows data_adaugare instead of the deadline. The check runs last in getView,
     * so it overrides the deadline.
     */
    public boolean saved = false;

    public JoburiAdapter(Context context, int resource, ArrayList objects, FragmentSalvate mAC) {
        super(context, resource, objects);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        mAdapterCallback = mAC;
    }
    /**
     * Receives delete taps and must be set before rows can be tapped.
     */
    public joburiListeners listeners;

    public void setListeners(joburiListeners listeners) {
        this.listeners = listeners;
    }

    public boolean isLoggedIn;
    Context context;
    public interface joburiListeners {
        public void onDelete(int position);
    }

    public int cvPercent;
    MainActivity currentActivity;
    @Override
    public View getView(final int position,  View view,  ViewGroup parent) {
        // Typefaces are set only when a row is inflated, because they do not depend on the item.
        if (view == null) {
            view = View.inflate(getContext(), resourceId, null);
            viewHolder holder = new viewHolder();
            holder.imagine = (NetworkImageView) view.findViewById(R.id.elipsa_content);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            holder.img1 = (ImageView) view.findViewById(R.id.img_1);
            holder.txt1 = (TextView) view.findViewById(R.id.txt_1);
            holder.img2 = (ImageView) view.findViewById(R.id.img_2);
            holder.txt2 = (TextView) view.findViewById(R.id.txt_2);
            holder.img3 = (ImageView) view.findViewById(R.id.img_3);
            holder.txt3 = (TextView) view.findViewById(R.id.txt_3);
            holder.title.setTypeface(TypeFaces.getMyriadPro());
            holder.subtitle.setTypeface(TypeFaces.getOpenSansBold());
            holder.txt1.setTypeface(TypeFaces.getOpenSans());
            holder.txt2.setTypeface(TypeFaces.getOpenSans());
            holder.txt3.setTypeface(TypeFaces.getOpenSans());

           holder.btn_delete = view.findViewById(R.id.btn_remove_saved_job);
           holder.imgv_favorite = view.findViewById(R.id.imgv_salvate_heart);
           holder.btn_favorite = view.findViewById(R.id.btn_salvate_favorite);
           holder.btn_quickApply = view.findViewById(R.id.btn_salvate_quickApply);
           holder.ll_salvare_data = view.findViewById(R.id.parent_aplicare_data);
           holder.txt_salvare_data = view.findViewById(R.id.txt_aplicari_data);
            view.setTag(holder);
        }
        final View parent_main = view.findViewById(R.id.parent_joburi);

        final SavedJobsResult rezult = (SavedJobsResult) getItem(position);

        viewHolder vh = (viewHolder) view.getTag();

        // Anonymous or confidential companies get no page, so their logo tap does nothing.
        // Otherwise a CompanieFragment for the company is added over R.id.container and pushed on
        // the back stack.
        vh.imagine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rezult.anonymous || rezult.companie.equalsIgnoreCase("confidential")) {
                }else  {
                    try {
                        CompanieFragment maFragment = new CompanieFragment();
                        maFragment.id = rezult.companie;
                        FragmentTransaction fragmentTransaction = GlobalSingleton.context.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.container, maFragment);
                        fragmentTransaction.addToBackStack("");
                        // commitAllowingStateLoss does not throw when the activity state has
                        // already been saved; any other error is only logged.
                        fragmentTransaction.commitAllowingStateLoss();
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // Every row gets the same orange heart icon.
        vh.imgv_favorite.setImageResource(R.drawable.icon_heart_orange);
        vh.btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onFavoriteTapCallback(position);
            }
        });

        // When willShowDate is false the date strip is hidden explicitly, so a recycled row does
        // not keep it showing.
        if (rezult.willShowDate) {
            vh.ll_salvare_data.setVisibility(View.VISIBLE);
            vh.txt_salvare_data.setText(rezult.formatedDate);
        }else {
            vh.ll_salvare_data.setVisibility(View.GONE);
        }

        vh.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listeners.onDelete(position);
            }
        });
        vh.title.setText(rezult.companie);
        vh.subtitle.setText(rezult.titlu);
        // Both branches show the deadline from datalimita with a gray clock and differ only in the
        // quick-apply button. Applied jobs get the applied background and no listener. Active jobs
        // call onAplicaTapCallback. Inactive ones get a no-op listener, which replaces any handler
        // left on a recycled row.
        if (rezult.applied == 1) {
            String data = config.getDayAndMonthFromString(rezult.datalimita, true);
            vh.txt1.setText(data);
            vh.txt1.setTextColor(Color.parseColor("#b3b3b3"));
            vh.img1.setImageResource(R.drawable.search_clock_gray);
            // applied for this job
            vh.btn_quickApply.setBackgroundResource(R.drawable.btn_applied);
            vh.btn_quickApply.setOnClickListener(null);
        }else {
            String data = config.getDayAndMonthFromString(rezult.datalimita, true);
            vh.txt1.setText(data);
            vh.txt1.setTextColor(Color.parseColor("#b3b3b3"));
            vh.img1.setImageResource(R.drawable.search_clock_gray);
            if (rezult.isActiv()) {
                vh.btn_quickApply.setBackgroundResource(R.drawable.btn_quickapply);
                vh.btn_quickApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mAdapterCallback.onAplicaTapCallback(position);
                    }
                });
            }else {
                vh.btn_quickApply.setBackgroundResource(R.drawable.cantapply);
                vh.btn_quickApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // cannot apply
                    }
                });
            }
        }

        // posturi must be a decimal integer string, or parseInt throws NumberFormatException.
        // Counts up to 1 take "post", for example "0 post" and "1 post", while "3" gives "3
        // posturi".
        vh.txt2.setText(rezult.posturi+(((Integer.parseInt(rezult.posturi)<=1)?" post":" posturi")));
        // Only the count 1 hides parent_main; other counts show it again on a recycled row.
        if (Integer.parseInt(rezult.posturi) == 1) {
            if (parent_main != null) {
                parent_main.setVisibility(View.GONE);
            }
        } else {
            if (parent_main != null) {
                parent_main.setVisibility(View.VISIBLE);
            }
        }

        // When imgurl is null the image is cleared and parent_main is made visible.
        if (rezult.imgurl != null) {
            vh.imagine.setImageUrl(rezult.imgurl, mImageLoader);
        }else {
            // Passing null clears a logo left from a recycled row. This runs after the openings
            // check, so a row with no logo stays visible even when posturi is 1.
            vh.imagine.setImageUrl(null, mImageLoader);
            if (parent_main != null) {
                parent_main.setVisibility(View.VISIBLE);
            }
        }

        // Replaces the deadline text set above; the clock icon stays.
        if (saved) {
            String data = config.getDayAndMonthFromString(rezult.data_adaugare, true);
            vh.txt1.setText(data);
        }

        return view;
    }
    /**
     * Holds the row's views. The delete, favourite and quick-apply fields are typed as FrameLayout
     * and RelativeLayout, so the layout's views must have those types.
     */
    class viewHolder {
        NetworkImageView imagine;
        TextView title, subtitle, txt1, txt2, txt3, txt_salvare_data;
        ImageView img1, img2, img3, imgv_favorite;
        FrameLayout btn_delete;
        RelativeLayout btn_favorite,btn_quickApply;
        LinearLayout ll_salvare_data;

    }
}
