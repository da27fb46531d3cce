/*
 * Binds SearchResult items to rows of a search results list, keeping a viewHolder in each row's
 * tag so recycled rows skip the findViewById lookups. Each getView call fills in the company and
 * title, the date, new or applied state, the number of positions, the logo, the favorite heart and
 * the salary. It also wires the favorite and quick-apply buttons to the fragment's
 * CellButtonsClick callbacks by position. The row bound for the final list item is remembered so
 * that showLoadMore and hideLoadMore can toggle that row's progress bar.
 */
package com.hm.eJobsUsers.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.networking.VolleySingleton;

import java.util.List;

public class ResultsAdapterOLD extends ArrayAdapter<SearchResult> {

    /**
     * Receives button taps; the constructor assigns the ResultsFragment here, so that fragment
     * must implement CellButtonsClick.
     */
    private CellButtonsClick mAdapterCallback = null;
    /**
     * Row most recently bound at the final position of obj; stays null until such a row is bound.
     */
    private View lastView;
    private ImageLoader mImageLoader;
    int resource;
    /**
     * Same list handed to super; used here only to detect the last position.
     */
    List<SearchResult> obj;
    RequestQueue rq;

    public ResultsAdapterOLD(Context context, int resource, List<SearchResult> objects, ResultsFragment fragment) {
        super(context, resource, objects);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.resource = resource;
        this.obj = objects;
        this.mAdapterCallback = fragment;

        rq = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Cached child views of one row layout, created once per inflation and stored with setTag.
     */
    class viewHolder {
        NetworkImageView imagine;
        TextView title;
        TextView subtitle;
        ImageView img1;
        TextView txt1;
        ImageView img2;
        TextView txt2;
        ImageView img3;
        TextView txt3;
        RelativeLayout btn_quickApply;
        RelativeLayout btn_favorite;
        ImageView imgv_favorite;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Only freshly inflated rows build a holder and set typefaces; a recycled convertView
        // already carries its holder in the tag.
        if (row == null) {
            row = View.inflate(getContext(), resource, null);

            final viewHolder holder = new viewHolder();
            holder.imagine = (NetworkImageView) row.findViewById(R.id.elipsa_content);
            // NetworkImageView shows this drawable until the logo loads or when no URL is set.
            holder.imagine.setDefaultImageResId(R.drawable.no_logo);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
            holder.img1 = (ImageView) row.findViewById(R.id.img_1);
            holder.txt1 = (TextView) row.findViewById(R.id.txt_1);
            holder.img2 = (ImageView) row.findViewById(R.id.img_2);
            holder.txt2 = (TextView) row.findViewById(R.id.txt_2);
            holder.img3 = (ImageView) row.findViewById(R.id.img_3);
            holder.txt3 = (TextView) row.findViewById(R.id.txt_3);

            holder.title.setTypeface(TypeFaces.getMyriadPro());
            holder.subtitle.setTypeface(TypeFaces.getOpenSansBold());
            holder.txt1.setTypeface(TypeFaces.getOpenSans());
            holder.txt2.setTypeface(TypeFaces.getOpenSans());
            holder.txt3.setTypeface(TypeFaces.getOpenSans());

            holder.imgv_favorite = (ImageView) row.findViewById(R.id.imgv_searchResult_heart);
            holder.btn_favorite = (RelativeLayout) row.findViewById(R.id.btn_searchResult_favorite);
            holder.btn_quickApply = (RelativeLayout) row.findViewById(R.id.btn_searchResult_quickApply);
            row.setTag(holder);
        }

        final SearchResult rezult = getItem(position);
        final viewHolder holder = (viewHolder) row.getTag();

        // company must be non-null or this throws a NullPointerException.
        holder.title.setText((rezult.company).getName());
        holder.subtitle.setText(rezult.title);

        // Applied results always show the formatted date with the green applied icon and applied
        // button background, whatever is_new says.
        if (rezult.aplicat == 1) {

            String saptDayMonth = config.getDayAndMonthFromFormattedDateString(rezult.data_formatata, true);
            holder.txt1.setText(saptDayMonth);
            holder.txt1.setTextColor(Color.rgb(33, 147, 162));

            holder.img1.setImageResource(R.drawable.icon_aplicat_small_green);

            holder.btn_quickApply.setBackgroundResource(R.drawable.btn_applied);

        } else {

            holder.btn_quickApply.setBackgroundResource(R.drawable.btn_quickapply);

            if (rezult.data_formatata != null) {
                // New unapplied results show the word "Nou" in orange instead of the date.
                if (rezult.is_new) {
                    holder.txt1.setTextColor(Color.rgb(242, 101, 60));
                    holder.img1.setImageResource(R.drawable.search_clock_orange);
                    holder.txt1.setText("Nou");
                } else {
                    String saptDayMonth = config.getDayAndMonthFromFormattedDateString(rezult.data_formatata, true);
                    holder.txt1.setText(saptDayMonth);
                    holder.txt1.setTextColor(Color.rgb(179, 179, 179));
                    holder.img1.setImageResource(R.drawable.search_clock_gray);
                }
            }
        }

        // positions is a numeric string and parseInt throws on anything else; "3" gives "3
        // posturi", while "1" and "0" both give the singular "post".
        holder.txt2.setText(rezult.positions + ((Integer.parseInt(rezult.positions) > 1) ? " posturi" : " post"));


        // The shared Volley ImageLoader fetches and caches the logo for this row.
        holder.imagine.setImageUrl((rezult.company).getLogo(), mImageLoader);

        // Set correct favorite state:
        if (rezult.isFavorite()) {
            holder.imgv_favorite.setImageResource(R.drawable.icon_heart_orange);
        } else {
            holder.imgv_favorite.setImageResource(R.drawable.home_heart_orange);
        }

        /**
         * Set actions on FAVORITE & QUICK APPLY buttons
         */

        holder.btn_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new listener is set on every bind, so a recycled row reports the position it
                // currently shows.
                mAdapterCallback.onFavoriteTapCallback(position);

            }
        });

        holder.btn_quickApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps on rows already applied to (aplicat == 1) do nothing; the field is read at
                // click time from the captured result.
                if (rezult.aplicat == 0) {
                    mAdapterCallback.onAplicaTapCallback(position);

                }


            }
        });


        // save the last view to show/hide the loading footer
        if (obj != null && position == obj.size() - 1) {
            // With an empty list size() - 1 is -1, so no row is stored.
            lastView = row;
        }

        // POSTURI: hidden when there is a single position
        View parentLocation = row.findViewById(R.id.parent_joburi);
        // Visibility is set in both branches because a recycled row may keep the state left by a
        // previous item; layouts without parent_joburi are skipped.
        if (Integer.parseInt(rezult.positions) == 1 && parentLocation != null) {
            parentLocation.setVisibility(View.GONE);
        } else if (parentLocation != null) {
            parentLocation.setVisibility(View.VISIBLE);
        }

        // SALARIU:
        View parentSalary = row.findViewById(R.id.parent_4);
        if (rezult.salary != null) {
            // Salary is shown only when it is non-empty and matches none of these placeholder
            // phrases, compared ignoring case; INVISIBLE keeps the row height unchanged, unlike
            // GONE.
            if (rezult.salary.length() != 0 && !rezult.salary.equalsIgnoreCase("unspecified") &&
                    !rezult.salary.equalsIgnoreCase("nespecificat") &&
                    !rezult.salary.equalsIgnoreCase("Negociat in urma interviului") &&
                    !rezult.salary.equalsIgnoreCase("Se va negocia in urma interviului")) {
                // parent_4 and txt_4 are assumed present in the layout, unlike parent_joburi,
                // which is null-checked.
                TextView txt_salary = (TextView) row.findViewById(R.id.txt_4);
                txt_salary.setText(rezult.salary);
                parentSalary.setVisibility(View.VISIBLE);
            } else {
                parentSalary.setVisibility(View.INVISIBLE);
            }
        } else {
            parentSalary.setVisibility(View.INVISIBLE);
        }


        return row;
    }

    /**
     * Has no effect until a row for the last item has been bound; that row's layout must contain
     * progress_bar.
     */
    public void showLoadMore() {
        if (lastView != null) {
            lastView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the progress bar from the layout, so the row shrinks back to its normal height.
     */
    public void hideLoadMore() {
        if (lastView != null) {
            lastView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }
}
