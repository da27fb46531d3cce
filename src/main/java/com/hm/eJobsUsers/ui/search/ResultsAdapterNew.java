/*
 * Binds a list of SearchResult job ads to recycled rows, caching each row's views in a viewHolder
 * kept in the row tag. Row 0 doubles as a header: it shows the jobs text and optional phone and CV
 * prompts. Under "geo" sorting with location permission or services off, or while updating, it
 * replaces the job content with a prompt, and getCount drops to 1. Tapping quick apply on a
 * non-external job starts a cancelable countdown held in the result's CustomTime; when it ends,
 * doAplicaRequest posts the application through Volley, and onApplyResponse sets aplicat and
 * after_apply_data, then calls notifyDataSetChanged to redraw. Other taps are forwarded to
 * mAdapterCallback and sListeners.
 */
package com.hm.eJobsUsers.ui.search;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.CustomTime;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ResultsAdapterNew extends ArrayAdapter<SearchResult> {
    /**
     * The same list handed to the ArrayAdapter superclass in the constructor.
     */
    List<SearchResult> obj;
    /**
     * resource is the layout id given to the constructor. cvPercent gates quick apply: below 50
     * the apply tap goes to the callback instead of the countdown, and a logged-in user sees the
     * CV prompt in the header row.
     */
    int resource,cvPercent;
    Context context;
    MainActivity currentActivity;
    /**
     * When true, getView shows the applied-jobs switch on each bound row. When false, an apply tap
     * reports -1 to the callback instead of a position.
     */
    public boolean isLoggedIn;
    /**
     * Read from GlobalSingleton in the constructor and again on every notifyDataSetChanged, so
     * getCount and the header row see current values.
     */
    boolean hasPermissions = true;
    boolean hasLocationEnabled = true;
    /**
     * Only ever checked at row 0. When false, the phone prompt is hidden.
     */
    boolean hasPhoneUnconfirmed = true;
    /**
     * Text shown in the header row at position 0.
     */
    public String jobs;
    /**
     * updating makes getCount return 1 under any sort. getView only replaces row 0 with the
     * updating layout when sorting by "geo".
     */
    boolean hideAppliedStatus,updating = false;
    HashMap<Integer, CustomTime> hashMap = new HashMap<>();

    ResultsAdapterNew(Context context, int resource, List<SearchResult> obj, ResultsFragment rf) {
        super(context, resource, obj);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.resource = resource;
        this.obj = obj;
        this.mAdapterCallback = rf;
        hasPermissions = GlobalSingleton.isPermissionEnabled();
        hasLocationEnabled = GlobalSingleton.isLocationEnabled();
        rq = VolleySingleton.getInstance(context).getRequestQueue();
        // nextInt(100000) is never negative, so the modulo always lands in 0..3, a valid index
        // into the four-element banner arrays below.
        idx_banner = new Random().nextInt(100000) % 4;
        // One less than the list size, capped at 4. For example, 10 items give 4 and 2 items give
        // 1; an empty list gives -1.
        idx_show_banner = Math.min(obj.size()-1,4);
    }

    @Override
    public int getCount() {
        if (updating) {
            return 1;
        }
        // Under "geo" sorting (compared case-insensitively) without location permission or with
        // location off, only the header row carrying the prompt is shown. For example, 20 results
        // with permissions denied give a count of 1.
        if(sorttype.equalsIgnoreCase("geo") && (!hasLocationEnabled || !hasPermissions)) {
            return 1;
        }
        return super.getCount();
    }

    /**
     * All three banner getters index with the same idx_banner, so the image, tablet image and text
     * chosen for one adapter stay matched.
     */
    private int getBannerImage() {
        int[] arr = {R.drawable.banner_1,R.drawable.banner_2,R.drawable.banner_3,R.drawable.banner_4};
        return arr[idx_banner];
    }

    private int getBannerImageTablet() {
        int[] arr = {R.drawable.banner_1_t,R.drawable.banner_2_t,R.drawable.banner_3_t,R.drawable.banner_4_t};
        return arr[idx_banner];
    }

    private String getBannerTxt() {
        String[] arr = {"...chiar dacă nu ai experiență.","...chiar dacă ai dubii că meriți jobul.","...chiar dacă vârsta pare un obstacol.","...chiar dacă simți că nu ești candidatul ideal."};
        return arr[idx_banner];
    }

    @Override
    public void notifyDataSetChanged() {
        hasPermissions = GlobalSingleton.isPermissionEnabled();
        hasLocationEnabled = GlobalSingleton.isLocationEnabled();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        viewHolder holder = null;
        // Inflates and caches view lookups only for a new row. One-time defaults are set here, so
        // later binds must not rely on them staying unchanged.
        if (null == convertView) {
            row = View.inflate(getContext(), R.layout.cell_job_new, null);
            holder = new viewHolder();
            holder.imagine = (NetworkImageView)row.findViewById(R.id.elipsa_content);
            holder.imagine.setDefaultImageResId(R.drawable.no_logo);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
            holder.img1 = (ImageView) row.findViewById(R.id.img_1);
            holder.txt1 = (TextView) row.findViewById(R.id.txt_1);
            holder.img2 = (ImageView) row.findViewById(R.id.img_2);
            holder.txt2 = (TextView) row.findViewById(R.id.txt_2);
            holder.img3 = (ImageView) row.findViewById(R.id.img_3);
            holder.txt3 = (TextView) row.findViewById(R.id.txt_3);
            holder.txt9 = (TextView) row.findViewById(R.id.txt_9);
            holder.aplic_ext = (TextView) row.findViewById(R.id.aplic_e);
            holder.save_img = (ImageView) row.findViewById(R.id.save_img);
            holder.save_txt = (TextView) row.findViewById(R.id.save);
            holder.aplica_view = row.findViewById(R.id.ll_aplica);
            holder.aplica_view_ext = row.findViewById(R.id.ll_ext);
            holder.aplica_txt = (TextView) row.findViewById(R.id.aplica_t);
            holder.aplicat_img = (ImageView) row.findViewById(R.id.aplica_img);
            holder.aplicat_txt = (TextView) row.findViewById(R.id.applied);
            holder.aplica_layout = (LinearLayout) row.findViewById(R.id.layout_aplica);
            holder.in_curs_aplicare_layout = (LinearLayout) row.findViewById(R.id.layout_in_curs_aplicare);
            holder.aplicat_layout = (LinearLayout) row.findViewById(R.id.layout_aplicat);
            holder.aplicat_extern_layout = (LinearLayout) row.findViewById(R.id.layout_aplicat_extern);
            holder.aplicat_extern_txt = (TextView) row.findViewById(R.id.txt_aplicat_extern);
            holder.anuleaza_txt = (TextView) row.findViewById(R.id.txt_anuleaza_aplicare);
            holder.middle_line_view = row.findViewById(R.id.view_middle_line);
            holder.ascunde_txt = (TextView) row.findViewById(R.id.txt_hide);
            holder.ascuns_layout = (LinearLayout) row.findViewById(R.id.parent_hide);
            holder.ascuns_job_txt = (TextView) row.findViewById(R.id.txt_job_hide);
            holder.afiseaza_txt = (TextView) row.findViewById(R.id.txt_unhide);
            holder.aplicat_success_numar_cerinte_txt = (TextView) row.findViewById(R.id.txt_aplicat_success_cerinte);
            holder.vezi_cerintele_txt = (TextView) row.findViewById(R.id.txt_vezi_cerintele);
            holder.vizualizare_angajator_txt = (TextView) row.findViewById(R.id.txt_vizualizare_angajator);
            holder.layout_switch_joburi_aplicate = (View) row.findViewById(R.id.layout_switch_joburi_aplicate);
            holder.view_blank = (View) row.findViewById(R.id.view_blank);
            // These are hidden once at inflation. Later binds only ever turn the applied-jobs
            // switch visible (when isLoggedIn) and never hide it again.
            holder.layout_switch_joburi_aplicate.setVisibility(View.GONE);
            holder.vezi_cerintele_txt.setVisibility(View.GONE);
            holder.vizualizare_angajator_txt.setVisibility(View.GONE);
            holder.view_blank.setVisibility(View.VISIBLE);
            holder.aplicat_extern_txt.setText(Html.fromHtml(context.getString(R.string.aplicat_extern_succes)));
            holder.title.setTypeface(TypeFaces.getOpenSansBold());
            holder.subtitle.setTypeface(TypeFaces.getOpenSansSBold());
            holder.txt1.setTypeface(TypeFaces.getOpenSansSBold());
            holder.txt2.setTypeface(TypeFaces.getOpenSansSBold());
            holder.txt3.setTypeface(TypeFaces.getOpenSansSBold());
            holder.txt9.setTypeface(TypeFaces.getOpenSansSBold());
            holder.aplic_ext.setTypeface(TypeFaces.getOpenSansSBold());
            holder.save_txt.setTypeface(TypeFaces.getOpenSans());
            holder.aplicat_txt.setTypeface(TypeFaces.getOpenSans());
            holder.aplica_txt.setTypeface(TypeFaces.getMontSerratBold());
            row.setTag(holder);
        } else {
            // A recycled row brings its holder back, including the id of the job it last showed.
            // The countdown timers compare that id.
            holder = (viewHolder) row.getTag();
        }

        // Header views are looked up on every bind rather than cached in the holder.
        TextView txt_jobs = (TextView) row.findViewById(R.id.txt_jobs);
        View picker = row.findViewById(R.id.parent_picker);
        View permisiuni = row.findViewById(R.id.parent_permission);
        View on = row.findViewById(R.id.parent_on);
        View updating_layout = row.findViewById(R.id.parent_updating);
        View parent_main = row.findViewById(R.id.parent_main);
        View phone = row.findViewById(R.id.parent_phone);
        View cv_percent = row.findViewById(R.id.parent_cv_percent);
        Button enable = (Button) row.findViewById(R.id.btn_enable_location);
        Button permission = (Button) row.findViewById(R.id.btn_permission_location);
        // Clears any listener left on the picker from an earlier bind of this row.
        picker.setOnClickListener(null);

        // Position 0 is the header row. It hides every prompt first, then turns on only the ones
        // that apply.
        if(position == 0) {
            txt_jobs.setVisibility(View.VISIBLE);
            txt_jobs.setText(jobs);
            parent_main.setVisibility(View.VISIBLE);
            picker.setVisibility(View.GONE);
            permisiuni.setVisibility(View.GONE);
            on.setVisibility(View.GONE);
            updating_layout.setVisibility(View.GONE);

            // No else branch here, so when the phone is unconfirmed and the user is logged in, the
            // prompt keeps whatever visibility the row already had.
            if (!hasPhoneUnconfirmed || !GlobalSingleton.getInstance().isLoggedIn()) {
                phone.setVisibility(View.GONE);
            }

            // The CV prompt is hidden from 50 percent up or when logged out. Otherwise its
            // visibility is left as it was.
            if (cvPercent >= 50 || !GlobalSingleton.getInstance().isLoggedIn()) {
                cv_percent.setVisibility(View.GONE);
            }

            // Both buttons forward to sListeners, and nothing happens if no listener is set.
            enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sListeners != null) {
                        sListeners.didClickEnable();
                    }
                }
            });
            permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sListeners != null) {
                        sListeners.didClickPermissions();
                    }
                }
            });

            // An empty listener makes the updating layout clickable, so taps on it are consumed
            // and never reach the row's own didClickCell listener.
            updating_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Checked in this order: missing permission wins over location off, which wins over
            // updating. Each returns early under "geo" sorting, leaving the job content hidden.
            // For example, with permission granted, location off and "geo" sort, only the `on`
            // prompt is shown.
            if (!hasPermissions) {
                if (sorttype.equalsIgnoreCase("geo")) {
                    permisiuni.setVisibility(View.VISIBLE);
                    parent_main.setVisibility(View.GONE);
                    return row;
                }

            } else if (!hasLocationEnabled) {
                if (sorttype.equalsIgnoreCase("geo")) {
                    on.setVisibility(View.VISIBLE);
                    parent_main.setVisibility(View.GONE);
                    return row;
                }

            } else if (updating) {
                if (sorttype.equalsIgnoreCase("geo")) {
                    updating_layout.setVisibility(View.VISIBLE);
                    parent_main.setVisibility(View.GONE);
                    return row;
                }

            }
        } else {
            // Non-header rows reset every header view, so a row recycled from position 0 does not
            // carry the header's prompts or jobs text.
            picker.setVisibility(View.GONE);
            permisiuni.setVisibility(View.GONE);
            on.setVisibility(View.GONE);
            updating_layout.setVisibility(View.GONE);
            parent_main.setVisibility(View.VISIBLE);
            phone.setVisibility(View.GONE);
            cv_percent.setVisibility(View.GONE);
            txt_jobs.setVisibility(View.GONE);
        }

        // Guards against binding a row when the adapter reports no items.
        if (getCount() == 0) {
            return row;
        }

        final viewHolder finalHolder = holder;
        final SearchResult rezult;

        // getItem can throw when the position is past the list, for example while updating with an
        // empty list, where getCount is 1. In that case only the header is returned.
        try {
            rezult = (SearchResult) getItem(position);
            if (rezult == null) {
                return row;
            }
        } catch (Exception e) {
            return row;
        }

        // Records which job this row now shows. Pending timers compare this id with their own job
        // and stop touching the row once it has been recycled for another job.
        finalHolder.id = rezult.id;

        if(isLoggedIn) {
            finalHolder.layout_switch_joburi_aplicate.setVisibility(View.VISIBLE);
        }

        ImageView img_a = (ImageView) row.findViewById(R.id.img_a);
        img_a.setVisibility(View.GONE);
        // Resets the label a recycled external job may have left. External jobs overwrite it again
        // below.
        finalHolder.aplica_txt.setText("APLICĂ RAPID");
        finalHolder.in_curs_aplicare_layout.setVisibility(View.GONE);

        // Tapping the logo opens the company page unless the name is "confidential" (any case).
        // The page is added over R.id.container with a back-stack entry. commitAllowingStateLoss
        // lets the commit go through even after the activity's state was saved.
        finalHolder.imagine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rezult.company.getName().equalsIgnoreCase("confidential")) {
                    try {
                        CompanieFragment cf = new CompanieFragment();
                        cf.id = rezult.company.id;
                        FragmentTransaction tran = GlobalSingleton.context.getSupportFragmentManager()
                                .beginTransaction();
                        tran.add(R.id.container, cf);
                        tran.addToBackStack("");
                        tran.commitAllowingStateLoss();
                    } catch (Exception e) {
                        Log.e("catch", "ResultsAdapterNew: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });

        finalHolder.txt2.setText("");
        // Location text rules: null map hides the line; empty map or 10 or more cities gives
        // "toate orașele"; one city gives its name; two give "A, B"; three to nine give the first
        // plus a count. For example, 4 cities give the first name + " si alte 3 orase". "First"
        // means the first key returned by keySet.
        if (rezult.cities != null) {
            if (rezult.cities.size() > 0) {
                if (rezult.cities.size() >= 10) {
                    finalHolder.txt2.setText("toate orașele");
                    finalHolder.txt2.setVisibility(View.VISIBLE);
                } else {
                    Object[] arr = rezult.cities.keySet().toArray();
                    String localitate = rezult.cities.get(arr[0]);
                    if (rezult.cities.size() > 1) {
                        int countCityes = rezult.cities.size() - 1;
                        if (countCityes == 1) {
                            localitate += ", " + rezult.cities.get(arr[1]);
                        } else {
                            localitate += " si alte " + countCityes + " orase";
                        }
                    }
                    finalHolder.txt2.setText(localitate);
                    finalHolder.txt2.setVisibility(View.VISIBLE);
                }

            } else {
                finalHolder.txt2.setText("toate orașele");
                finalHolder.txt2.setVisibility(View.VISIBLE);
            }

        } else {
            finalHolder.img2.setVisibility(View.GONE);
            finalHolder.txt2.setVisibility(View.GONE);
        }

        // date formatare
        finalHolder.aplic_ext.setText(rezult.data_formatata);
        finalHolder.aplic_ext.setTextColor(Color.rgb(179, 179, 179));

        // A non-empty external link marks an external application. It changes the label and date
        // prefix, shows img_a, and makes the external-applied layout open the link with
        // ACTION_VIEW. Any failure to start that activity is swallowed.
        if (rezult.external != null && rezult.external.length() > 0) {
            finalHolder.aplic_ext.setText("Aplicare externă | " + rezult.data_formatata);
            finalHolder.aplica_txt.setText("APLICĂ EXTERN");
            finalHolder.aplic_ext.setTextColor(Color.rgb(179, 179, 179));
            img_a.setVisibility(View.VISIBLE);
            finalHolder.aplicat_extern_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = rezult.external;
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getContext().startActivity(i);
                    } catch (Exception e) {

                    }
                }
            });
        }

        if (rezult.company != null) {
            if (rezult.company.getName() != null) {
                finalHolder.subtitle.setText(rezult.company.getName().trim());
            } else {
                finalHolder.subtitle.setText("");
            }
        }

        finalHolder.title.setText(rezult.title);

        // Every apply-state layout is hidden first. The branches below then show exactly the one
        // that fits aplicat and customTime.
        finalHolder.aplica_view_ext.setVisibility(View.GONE);
        finalHolder.aplicat_extern_layout.setVisibility(View.GONE);
        finalHolder.aplica_layout.setVisibility(View.GONE);

        // Applied branch. Besides the message, it sets after_apply_data.requestCode, which the
        // applied-layout tap later passes to onClickCerinte: -1 for nothing to show, 0 for generic
        // requirements, and 1 to 4 for the specific item named in the inline comments.
        if (rezult.aplicat == 1) {
            String dateApplied = config.getDayAndMonthFromFormattedDateString(rezult.data_formatata, true);
            finalHolder.txt1.setText(dateApplied);
            finalHolder.aplicat_layout.setVisibility(View.VISIBLE);
            finalHolder.aplicat_img.setVisibility(View.VISIBLE);
            finalHolder.aplicat_txt.setVisibility(View.VISIBLE);
            finalHolder.aplica_layout.setVisibility(View.GONE);
            finalHolder.in_curs_aplicare_layout.setVisibility(View.GONE);

            if (rezult.after_apply_data != null) {
                // A missing or empty step count gives the plain success line and leaves
                // requestCode untouched.
                if(rezult.after_apply_data.check_steps_after_apply == null || rezult.after_apply_data.check_steps_after_apply.isEmpty() || rezult.after_apply_data.check_steps_before_apply == null || rezult.after_apply_data.check_steps_before_apply.isEmpty()) {
                    finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                } else {
                    // Both counts "0" means nothing was ever required, so requestCode is set to
                    // -1.
                    if (rezult.after_apply_data.check_steps_after_apply.equals("0") && rezult.after_apply_data.check_steps_before_apply.equals("0")) {
                        finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                        rezult.after_apply_data.requestCode = -1;
                    } else if (rezult.after_apply_data.check_steps_after_apply.equals("0")) {
                        if(rezult.after_apply_data.check_steps_before_apply.equals("1")) {
                            if (rezult.after_apply_data.getCoverLetterRequestState() == 1) {
                                //Scrisoare
                                finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi scrisoare"));
                                rezult.after_apply_data.requestCode = 4;
                            } else if (rezult.after_apply_data.getMiniInterviewRequestState() == 1) {
                                //MiniInterivu
                                finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi mini-interviu"));
                                rezult.after_apply_data.requestCode = 3;
                            } else {
                                finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                                rezult.after_apply_data.requestCode = -1;
                            }
                        } else {
                            finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai îndeplinit toate cerințele angajatorului."));
                            rezult.after_apply_data.requestCode = 0;
                        }
                    } else if (rezult.after_apply_data.check_steps_after_apply.equals("1") && rezult.after_apply_data.check_steps_before_apply.equals("1")) {
                        if (rezult.after_apply_data.getCoverLetterRequestState() == 0) {
                            //Scrisoare
                            finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să atașezi scrisoarea de intenție!"));
                            rezult.after_apply_data.requestCode = 4;
                        } else if (rezult.after_apply_data.getMiniInterviewRequestState() == 0) {
                            //MiniInterivu
                            finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi mini-interviul!"));
                            rezult.after_apply_data.requestCode = 3;

                        } else if (rezult.after_apply_data.getCVEnRequestState() == 0 && !rezult.after_apply_data.cv_request.equals("all")) {
                            //CV englez
                            finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în engleză!"));
                            rezult.after_apply_data.requestCode = 2;
                        } else if (rezult.after_apply_data.getCVRoRequestState() == 0 && !rezult.after_apply_data.cv_request.equals("all")) {
                            //CV RO
                            finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în română!"));
                            rezult.after_apply_data.requestCode = 1;
                        }
                    } else if (rezult.after_apply_data.check_steps_after_apply.equals("1")) {
                        finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai o cerință de la angajator!"));
                        rezult.after_apply_data.requestCode = 0;
                    } else {
                        // Both counts must be numeric strings here. Equal counts mean nothing was
                        // done yet; different counts report what remains. For example, after "3"
                        // and before "3" gives "Ai 3 cerințe…", while after "2" and before "3"
                        // gives "Mai ai 2 cerințe…".
                        if (Integer.parseInt(rezult.after_apply_data.check_steps_after_apply) == Integer.parseInt(rezult.after_apply_data.check_steps_before_apply)) {
                            finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai " + rezult.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                        } else {
                            finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai " + rezult.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                        }

                        rezult.after_apply_data.requestCode = 0;
                    }

                }
            } else {
                finalHolder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
            }

            // An applied external job uses the external-applied layout instead of the regular
            // applied one.
            if (rezult.external != null && rezult.external.length() > 0) {
                finalHolder.aplicat_extern_layout.setVisibility(View.VISIBLE);
                finalHolder.aplica_view_ext.setVisibility(View.GONE);
                finalHolder.aplicat_layout.setVisibility(View.GONE);
            }

        } else {

            // Shows the apply button unless a quick apply was started within the last 9000 ms.
            // Cancel and failure reset the start to 0, so the difference becomes huge and the
            // button returns. For example, a tap 6 s ago (past the 4 s countdown, request in
            // flight) leaves none of the apply layouts visible.
            if (rezult.customTime == null || System.currentTimeMillis() - rezult.customTime.getMilisecondsStart() > 9000) {
                finalHolder.aplica_layout.setVisibility(View.VISIBLE);
                finalHolder.in_curs_aplicare_layout.setVisibility(View.GONE);
                finalHolder.aplicat_layout.setVisibility(View.GONE);
                finalHolder.aplicat_extern_layout.setVisibility(View.GONE);
                finalHolder.aplicat_img.setVisibility(View.GONE);
                finalHolder.aplicat_txt.setVisibility(View.GONE);

                if (rezult.data_formatata != null) {
                    // New jobs get orange "Nou" text and an orange clock. Otherwise the formatted
                    // day and month are shown in gray.
                    if (rezult.is_new) {
                        finalHolder.txt1.setTextColor(Color.rgb(242, 101, 60));
                        finalHolder.img1.setImageResource(R.drawable.search_clock_orange);
                        finalHolder.txt1.setText("Nou");
                        finalHolder.aplic_ext.setTextColor(Color.rgb(242, 101, 60));
                        finalHolder.aplic_ext.setText("NOU");
                    } else {
                        String dateNotApplied = config.getDayAndMonthFromFormattedDateString(rezult.data_formatata, true);
                        finalHolder.txt1.setText(dateNotApplied);
                        finalHolder.txt1.setTextColor(Color.rgb(179, 179, 179));
                        finalHolder.img1.setImageResource(R.drawable.search_clock_gray);
                    }
                } else {
                    if (rezult.is_new) {
                        finalHolder.txt1.setTextColor(Color.rgb(242, 101, 60));
                        finalHolder.img1.setImageResource(R.drawable.search_clock_orange);
                        finalHolder.txt1.setText("Nou");
                    }
                }
            }
        }

        // positions must be a numeric string. For example, "3" gives "3 posturi" and "1" gives "1
        // post", and a single position hides the line entirely.
        finalHolder.txt3.setText((rezult.positions) + ((Integer.parseInt(rezult.positions) > 1) ? " posturi" : " post"));
        if (rezult.positions.equalsIgnoreCase("1")) {
            finalHolder.img3.setVisibility(View.GONE);
            finalHolder.txt3.setVisibility(View.GONE);
        } else {
            finalHolder.img3.setVisibility(View.VISIBLE);
            finalHolder.txt3.setVisibility(View.VISIBLE);
        }

        // Under "geo" sorting the spacer grows from 40 to 56 dp to fit the distance.
        // distance_compensat is divided by 1000 and formatted with up to two decimals, so "1500"
        // gives "1.5 km". A parse failure is swallowed.
        if (sorttype.equalsIgnoreCase("geo")) {
            finalHolder.txt9.setVisibility(View.VISIBLE);
            try {
                ViewGroup.LayoutParams params = finalHolder.view_blank.getLayoutParams();
                params.height = (int) config.convertDpToPixel(56);
                finalHolder.view_blank.setLayoutParams(params);
                DecimalFormat df = new DecimalFormat("#.##");
                String dstString = df.format((float) (Integer.parseInt(rezult.distance_compensat) / 1000f));
                finalHolder.txt9.setText(dstString + " km");
            } catch (Exception e) {

            }
        } else {
            finalHolder.txt9.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = finalHolder.view_blank.getLayoutParams();
            params.height = (int) config.convertDpToPixel(40);
            finalHolder.view_blank.setLayoutParams(params);
        }
        // Loads the logo through the shared Volley ImageLoader. The no_logo default set at
        // inflation shows until the image arrives.
        finalHolder.imagine.setImageUrl(rezult.company.getLogo(),  mImageLoader);

        if (rezult.isFavorite()) {
            finalHolder.save_img.setImageResource(R.drawable.img_heart_save);
            finalHolder.save_img.setVisibility(View.VISIBLE);
            finalHolder.save_txt.setText("Salvat");
            finalHolder.save_txt.setTextSize(14);
            finalHolder.save_txt.setTextColor(getContext().getResources().getColor(R.color.black));
        } else {
            finalHolder.save_img.setVisibility(View.GONE);
            finalHolder.save_txt.setText("Salvează");
            finalHolder.save_txt.setTextSize(13);
            finalHolder.save_txt.setTextColor(getContext().getResources().getColor(R.color.colorGray));
        }

        // Both the text and the heart only report the position to the callback. The adapter itself
        // does not toggle the favorite state here.
        finalHolder.save_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onFavoriteTapCallback(position);
            }
        });
        finalHolder.save_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onFavoriteTapCallback(position);
            }
        });

        // Only acts when not yet applied. Logged-out users report -1. A CV below 50 percent or an
        // unconfirmed phone reports the position. External links longer than 3 characters that are
        // not mailto also report the position. All other cases start a 4000 ms cancelable quick
        // apply on this row.
        finalHolder.aplica_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rezult.aplicat == 0) {
                    if (!isLoggedIn) {
                        mAdapterCallback.onAplicaTapCallback(-1);
                        return;
                    }
                    if (cvPercent < 50 || !GlobalSingleton.getInstance().phone_confirmed) {
                        mAdapterCallback.onAplicaTapCallback(position);
                        return;
                    }

                    if (rezult.external == null || rezult.external.length() <= 3 || rezult.external.startsWith("mailto")) {
                        finalHolder.in_curs_aplicare_layout.setVisibility(View.VISIBLE);
                        finalHolder.aplica_layout.setVisibility(View.GONE);
                        finalHolder.aplicat_layout.setVisibility(View.GONE);
                        finalHolder.aplicat_extern_layout.setVisibility(View.GONE);
                        // CustomTime keeps the start time and the running timer, so later binds
                        // can hide the apply button and resume or replace the countdown after the
                        // row is recycled.
                        rezult.customTime = new CustomTime(System.currentTimeMillis(), anuleazaCountDown(finalHolder, rezult, 4000));
                    } else {
                        mAdapterCallback.onAplicaTapCallback(position);
                    }
                }
            }
        });

        // Tapping the applied layout passes the requestCode chosen during binding. Nothing happens
        // without after_apply_data.
        finalHolder.aplicat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rezult.after_apply_data != null) {
                    mAdapterCallback.onClickCerinte(position,rezult.after_apply_data.requestCode);
                }
            }
        });

        // Hiding is only visual on this row and sends nothing. The next bind makes parent_main
        // visible and hides this notice again.
        finalHolder.ascuns_layout.setVisibility(View.GONE);
        finalHolder.ascunde_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_main.setVisibility(View.GONE);
                finalHolder.ascuns_layout.setVisibility(View.VISIBLE);
                String s = "Jobul <b>" + rezult.title + "</b> publicat de către <b>" + rezult.company.getName() + "</b> a fost ascuns. Acesta nu va mai aparea în căutările tale.";
                finalHolder.ascuns_job_txt.setText(Html.fromHtml(s));
            }
        });


        // The empty listener consumes taps on the notice so they do not open the job through the
        // row listener.
        finalHolder.ascuns_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        finalHolder.afiseaza_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent_main.setVisibility(View.VISIBLE);
                finalHolder.ascuns_layout.setVisibility(View.GONE);
            }
        });

        View parent4 = row.findViewById(R.id.parent_4);
        parent4.setVisibility(View.INVISIBLE);
        // Empty, unspecified or "negotiated" placeholder salaries hide the salary line. Any other
        // value is shown as given.
        if (rezult.salary != null) {
            if (rezult.salary.length() == 0
                    || rezult.salary.equalsIgnoreCase("unspecified")
                    || rezult.salary.equalsIgnoreCase("nespecificat")
                    || rezult.salary.equalsIgnoreCase("Negociat in urma interviului")
                    || rezult.salary.equalsIgnoreCase("Se va negocia in urma interviului")) {
                parent4.setVisibility(View.GONE);
            } else {
                TextView txt4 = (TextView) row.findViewById(R.id.txt_4);
                txt4.setText(rezult.salary);
                parent4.setVisibility(View.VISIBLE);
            }
        } else {
            parent4.setVisibility(View.GONE);
        }

        // The whole-row tap reports the position to sListeners when one is set.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sListeners != null) {
                    sListeners.didClickCell(position);

                }
            }
        });

        // Resumes a countdown on rebind. The old timer is cancelled, and a cancelled
        // CountDownTimer never calls onFinish, so only the new timer sends the request. For
        // example, a tap 1500 ms ago gives val = 2500, which anuleazaCountDown clamps to 1000.
        if (rezult.customTime != null) {
            long start = System.currentTimeMillis() - rezult.customTime.getMilisecondsStart();
            if (start < 4000) {
                long val = 4000 - start;
                try {
                    rezult.customTime.getTimer().cancel();
                } catch (Exception e) {
                    Log.e("Crash", e.getMessage());
                }
                rezult.customTime.setTimer(anuleazaCountDown(finalHolder, rezult, val));
            }
        }

        // The banner block is hidden on every row.
        View v = row.findViewById(R.id.parent_banner);
        v.setVisibility(View.GONE);

        return row;
    }

    private void showVideo() {
        try {
            FragmentVideoBanner fvb = new FragmentVideoBanner();
            FragmentTransaction tran = GlobalSingleton.getInstance().context.getSupportFragmentManager().beginTransaction();
            tran.add(R.id.container, fvb);
            tran.addToBackStack("aplica");
            tran.commitAllowingStateLoss();
        } catch (Exception e) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "VtHmpUGGU34"));
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + "VtHmpUGGU34"));
            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                context.startActivity(webIntent);
            }
        }
    }

    /**
     * Builds the success line: a fixed dark bold prefix followed by the given text in orange.
     * Passing "" leaves only the prefix.
     */
    Spanned formatSuccesCerinteText (String success) {
        String tempTxt = "<b><font color=\"#111111\">Ai aplicat cu succes. </font></b><font color= \"#f2653c\">" + success +" </font>";
        return Html.fromHtml(tempTxt);
    }
    /**
     * Shows the in-progress layout and starts a one-second-tick timer. A remainder of at least
     * 3000 ms runs unchanged with a "3 sec" label. From 1000 to 2999 ms it is cut to 1000 with a
     * "1 sec" label. Below 1000 it runs as given with the label left untouched. The returned timer
     * is stored in CustomTime by the caller.
     */
    public CountDownTimer anuleazaCountDown(final viewHolder vh, final SearchResult rezult, long millis) {
        Log.e("testing", "id | " + rezult.id + " | start | " + millis);
        vh.in_curs_aplicare_layout.setVisibility(View.VISIBLE);
        vh.aplica_layout.setVisibility(View.GONE);
        vh.aplicat_layout.setVisibility(View.GONE);
        vh.aplicat_extern_layout.setVisibility(View.GONE);

        if (millis >= 3000) {
            vh.anuleaza_txt.setText("ANULEAZĂ (3 sec)");
            vh.middle_line_view.setVisibility(View.VISIBLE);
            vh.anuleaza_txt.setVisibility(View.VISIBLE);
        } else if (millis >= 1000) {
            vh.anuleaza_txt.setText("ANULEAZĂ (1 sec)");
            vh.middle_line_view.setVisibility(View.VISIBLE);
            vh.anuleaza_txt.setVisibility(View.VISIBLE);
            millis = 1000;
        }

        // For a 4000 ms run, ticks arrive at roughly 3999, 2998, 1997 and 996 ms left. Integer
        // division turns these into 3, 2 and 1 sec, and the cancel label is hidden on the last
        // tick.
        final CountDownTimer countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long l) {

                // If the row has been recycled for another job, the timer only hides the
                // in-progress layout and leaves the new job's views alone.
                if (vh.id == rezult.id) {
                    Log.e("testing", "id | " + rezult.id + " | continue | " + l);
                    if (l >= 3000) {
                        vh.anuleaza_txt.setVisibility(View.VISIBLE);
                        vh.middle_line_view.setVisibility(View.VISIBLE);
                        vh.anuleaza_txt.setText("ANULEAZĂ (3 sec)");
                    } else if (l >= 1000) {
                        vh.anuleaza_txt.setVisibility(View.VISIBLE);
                        vh.middle_line_view.setVisibility(View.VISIBLE);
                        vh.anuleaza_txt.setText(String.valueOf("ANULEAZĂ (" + l / 1000 + " sec)"));
                    } else {
                        vh.anuleaza_txt.setVisibility(View.GONE);
                        vh.middle_line_view.setVisibility(View.GONE);
                    }
                    vh.aplica_layout.setVisibility(View.GONE);
                    vh.aplicat_layout.setVisibility(View.GONE);
                    vh.aplicat_extern_layout.setVisibility(View.GONE);
                } else {
                    vh.in_curs_aplicare_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                if (vh.id == rezult.id) {
                    vh.anuleaza_txt.setVisibility(View.GONE);
                    vh.middle_line_view.setVisibility(View.GONE);
                    vh.aplica_layout.setVisibility(View.GONE);
                    vh.aplicat_layout.setVisibility(View.GONE);
                    vh.aplicat_extern_layout.setVisibility(View.GONE);
                }
                doAplicaRequest(rezult, context);
            }
        }.start();

        // Cancelling stops the timer before onFinish, so no request is sent. It resets the start
        // time to 0 so later binds show the apply button, and restores the button at once if this
        // row still shows the job.
        vh.anuleaza_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                if (rezult.customTime != null) {
                    rezult.customTime.setMilisecondsStart(0);
                }
                if (vh.id == rezult.id) {
                    vh.in_curs_aplicare_layout.setVisibility(View.GONE);
                    vh.aplicat_layout.setVisibility(View.GONE);
                    vh.aplica_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        return countDownTimer;
    }

    /**
     * Implemented by whoever sets sListeners. getView calls didClickCell, didClickEnable and
     * didClickPermissions, always after a null check.
     */
    public static interface SortCallbacks {
        public void didClickCell(int tag);

        public void setSort(String s);

        public void didClickPhone();

        public void didClickEnable();

        public void didClickPermissions();

        public void didClickProfile();

        public void didChangeSwitch(boolean b);
    }

    public SortCallbacks sListeners;

    /**
     * Cached views for one row. id is the job currently bound, used by countdown timers to detect
     * recycling.
     */
    class viewHolder {
        int id;
        NetworkImageView imagine;
        TextView title;
        TextView subtitle;
        ImageView img1;
        TextView txt1;
        ImageView img2;
        TextView txt2;
        ImageView img3;
        TextView txt3;
        TextView companie_txt;
        TextView txt9;
        TextView aplic_ext;
        ImageView save_img;
        TextView save_txt;
        View aplica_view;
        View aplica_view_ext;
        TextView aplica_txt;
        ImageView aplicat_img;
        TextView aplicat_txt;
        LinearLayout aplica_layout;
        LinearLayout aplicat_extern_layout;
        LinearLayout in_curs_aplicare_layout;
        LinearLayout aplicat_layout;
        TextView aplicat_extern_txt;
        TextView anuleaza_txt;
        View middle_line_view;
        TextView ascunde_txt;
        TextView afiseaza_txt;
        LinearLayout ascuns_layout;
        TextView ascuns_job_txt;
        public TextView aplicat_success_numar_cerinte_txt;
        public TextView vezi_cerintele_txt;
        public TextView vizualizare_angajator_txt;
        View layout_switch_joburi_aplicate;
        View view_blank;
    }

    int idx_banner = 0;
    private ImageLoader mImageLoader;
    private View lastView;
    private CellButtonsClick mAdapterCallback;
    int idx_show_banner=0;
    /**
     * Compared case-insensitively with "geo" in getCount and getView. It starts as "brelevance".
     */
    String sorttype = "brelevance";
    RequestQueue rq;

    /**
     * Parsed apply response. Its after_apply_data replaces the result's copy on success or on an
     * already-applied reply.
     */
    public static class ApplyResponse extends BaseResponse {
        public AfterApplyData after_apply_data;
    }

    /**
     * doAplicaRequest fills this and sends requestData.toString() as the "json" form parameter.
     * device keeps its default "4"; location is overwritten with "3".
     */
    protected class RequestAplica extends RequestObject {
        String anuntid;
        String limba, device = "4", location = "0";
        boolean isQuickApply;
    }

    /**
     * Opens the star-rating screen over R.id.container only when an activity is set, is not
     * finishing, and RateDTHandler allows a prompt.
     */
    private void rateApp() {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            if (RateDTHandler.checkRateAvailable()) {
                FragmentTransaction tran = currentActivity.getSupportFragmentManager()
                        .beginTransaction();
                tran.add(R.id.container, new RateFragmentStars());
                tran.addToBackStack(null);
                tran.commitAllowingStateLoss();
            }
        }
    }

    private void deleteEvent(ContentResolver cur, Uri evnetUri, int calendarId) {
        Cursor eventCursor;
        if (Build.VERSION.SDK_INT <= 7) {
            eventCursor = cur.query(evnetUri, new String[]{"_id"}, "Calendars._id=" + calendarId, null, null);
        } else {
            eventCursor = cur.query(evnetUri, new String[]{"_id"}, "calendar_id=" + calendarId, null, null);
        }

        while (eventCursor.moveToNext()) {
            long eventId = eventCursor.getLong(eventCursor.getColumnIndex("_id"));
            Uri uri = ContentUris.withAppendedId(evnetUri, eventId);
            cur.delete(uri, null, null);
        }
        eventCursor.close();
    }


    /**
     * Posts a quick application for rezult as language "ro", recording that language in
     * GlobalSingleton first. The request is not cached, is retried once after config.TIMEOUT_MS,
     * and goes on the shared Volley queue. On a network error the job is marked not applied, the
     * countdown start is reset so the apply button returns, the list is redrawn and an alert is
     * queued.
     */
    private void doAplicaRequest(final SearchResult rezult, final Context context) {
        RequestAplica requestData = new RequestAplica();
        requestData.anuntid = String.valueOf(rezult.id);
        requestData.limba = "ro";
        requestData.location = "3";
        GlobalSingleton.getInstance().setLastAppliedLang(requestData.limba);
        requestData.isQuickApply = true;
        String jsonData = requestData.toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("json", jsonData);
        String url = context.getResources().getString(R.string.APPLY_2_JOB);
        GsonRequest<ApplyResponse> request = new GsonRequest<ApplyResponse>(
                Request.Method.POST,
                url,
                ApplyResponse.class,
                null,
                params,
                onApplyResponse(rezult),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e("crash", error.getMessage());
                        rezult.aplicat = 0;
                        if (rezult.customTime != null) {
                            rezult.customTime.setMilisecondsStart(0);
                        }
                        notifyDataSetChanged();
                        AlertMaster.addToAlertQueue("Aplicatia nu a putut fi inregistrata.");
                    }
                });

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).getRequestQueue().add(request);

    }

    /**
     * Status 200 marks the job applied, stores the follow-up data, redraws, may prompt for a
     * rating, logs an AppsFlyer purchase event with the job id and reports the job's list index to
     * the callback. Code 310 or an already-applied message also marks it applied and shows the
     * server message. Any other status, or an exception such as a non-numeric status_code, resets
     * the job and queues an alert.
     */
    private Response.Listener<ApplyResponse> onApplyResponse(final SearchResult rezult) {
        return new Response.Listener<ApplyResponse>() {

            @Override
            public void onResponse(ApplyResponse response) {
                try {
                    if (Integer.parseInt(response.status_code) == 200) {
                        rezult.aplicat = 1;
                        rezult.after_apply_data = response.after_apply_data;
                        notifyDataSetChanged();
                        rateApp();

                        HashMap<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("af_content_type", "job");
                        eventValue.put("af_content_id", "" + rezult.id);

                        AppsFlyerLib.getInstance().logEvent(getContext(), AFInAppEventType.PURCHASE, eventValue);

                        mAdapterCallback.onAplicaTapCallback(getPosition(rezult));

                    } else if (response.status_code.equalsIgnoreCase("310") || response.status_message.equalsIgnoreCase("Aplicatia nu a putut fi inregistrata, eroarea a fost: Ai aplicat deja la acest job.")
                            | response.status_message.contains("Ai aplicat deja la acest job")) {
                        rezult.aplicat = 1;
                        rezult.after_apply_data = response.after_apply_data;
                        notifyDataSetChanged();
                        AlertMaster.addToAlertQueue(response.status_message);
                        rateApp();

                    } else {
                        rezult.aplicat = 0;
                        rezult.after_apply_data = null;
                        notifyDataSetChanged();

                        AlertMaster.addToAlertQueue(response.status_message);

                    }
                } catch (Exception e) {

                    rezult.aplicat = 0;
                    rezult.after_apply_data = null;
                    notifyDataSetChanged();

                    AlertMaster.addToAlertQueue("Aplicatia nu a putut fi inregistrata.");
                }
            }
        };
    }

    /**
     * Shows or hides the progress bar inside lastView. Both methods do nothing while lastView is
     * null.
     */
    public void showLoadMore() {
        if (lastView != null)
            lastView.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public void hideLoadMore() {
        if (lastView != null)
            lastView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

}
