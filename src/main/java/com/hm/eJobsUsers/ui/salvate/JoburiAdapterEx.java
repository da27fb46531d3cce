/*
 * Binds saved-job rows in a list and runs a delayed, cancelable quick-apply flow for them. getView
 * fills a recycled viewHolderEx from a SavedJobsResult and decides which panels show: applied,
 * in-progress or none. It does this from the item's applied flag, customTime and after_apply_data,
 * and stores a requestCode on after_apply_data for a later tap to forward. Tapping apply on a job
 * with no external link starts anuleazaCountDown; when that timer finishes, doAplicaRequest posts
 * the application through Volley and onApplyResponse updates the item and calls
 * notifyDataSetChanged to rebind. Apply state lives on the item objects, not the rows, so a
 * countdown survives row recycling and getView re-attaches it.
 */
package com.hm.eJobsUsers.ui.salvate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.CustomTime;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on inherited state not declared here: mImageLoader, mAdapterCallback, cvPercent,
 * isLoggedIn, currentActivity and context. Every user action is either handled in place or
 * forwarded to the FragmentSalvate callback.
 */
public class JoburiAdapterEx extends JoburiAdapter {

    /**
     * Created lazily on the first bind and then reused for every city-name lookup.
     */
    staticData sData;
    /**
     * Screen width in pixels, measured once on first need; 0 means it has not been measured yet.
     */
    int width = 0;

    /**
     * The rid argument is ignored; the superclass always receives the cell_job_new layout.
     */
    public JoburiAdapterEx(Context ct, int rid, ArrayList<SavedJobsResult> saved,
                           FragmentSalvate adapterCallback) {
        super(ct, R.layout.cell_job_new, saved, adapterCallback);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Everything in this block runs only for a freshly inflated row: finding views, setting
        // typefaces, hiding unused buttons and showing the remove icon. Because rows are reused,
        // per-item state further down must be set again on every bind.
        if (convertView == null) {

            convertView = View.inflate(getContext(), R.layout.cell_job_new, null);

            viewHolderEx holder = new viewHolderEx();
            holder.imagine = (NetworkImageView) convertView.findViewById(R.id.elipsa_content);
            holder.imagine.setDefaultImageResId(R.drawable.no_logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img_1);
            holder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img_2);
            holder.txt2 = (TextView) convertView.findViewById(R.id.txt_2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.img_3);
            holder.txt3 = (TextView) convertView.findViewById(R.id.txt_3);
            holder.aplic_ext = (TextView) convertView.findViewById(R.id.aplic_e);
            holder.save_img = (ImageView) convertView.findViewById(R.id.save_img);
            holder.save_txt = (TextView) convertView.findViewById(R.id.save);
            holder.aplica_view = convertView.findViewById(R.id.ll_aplica);
            holder.aplica_view_ext = convertView.findViewById(R.id.ll_ext);
            holder.aplica_txt = (TextView) convertView.findViewById(R.id.aplica_t);
            holder.aplicat_img = (ImageView) convertView.findViewById(R.id.aplica_img);
            holder.aplicat_txt = (TextView) convertView.findViewById(R.id.applied);

            holder.title.setTypeface(TypeFaces.getOpenSansBold());
            holder.subtitle.setTypeface(TypeFaces.getOpenSansSBold());
            holder.txt1.setTypeface(TypeFaces.getOpenSansSBold());
            holder.txt2.setTypeface(TypeFaces.getOpenSansSBold());
            holder.txt3.setTypeface(TypeFaces.getOpenSansSBold());
            holder.ll_aplica_x = convertView.findViewById(R.id.ll_aplica_x);
            holder.aplica_t_x = convertView.findViewById(R.id.aplica_t_x);
            holder.img_a_x = convertView.findViewById(R.id.img_a_x);
            holder.aplic_ext.setTypeface(TypeFaces.getOpenSansSBold());
            holder.save_txt.setTypeface(TypeFaces.getOpenSans());
            holder.aplicat_txt.setTypeface(TypeFaces.getOpenSans());
            holder.aplica_t_x.setTypeface(TypeFaces.getOpenSans());
            holder.aplica_txt.setTypeface(TypeFaces.getMontSerratBold());

            holder.ll_salvare_data = (LinearLayout) convertView.findViewById(R.id.parent_aplicare_data);
            holder.txt_salvare_data = (TextView) convertView.findViewById(R.id.txt_aplicari_data);

            holder.aplica_layout = (LinearLayout) convertView.findViewById(R.id.layout_aplica);
            holder.in_curs_aplicare_layout = (LinearLayout) convertView.findViewById(R.id.layout_in_curs_aplicare);
            holder.aplicat_layout = (LinearLayout) convertView.findViewById(R.id.layout_aplicat);

            holder.remove_img = (ImageView) convertView.findViewById(R.id.img_remove);
            holder.remove_img.setVisibility(View.VISIBLE);
            holder.linie = convertView.findViewById(R.id.linie);
            holder.view_blank = convertView.findViewById(R.id.view_blank);


            holder.aplicat_extern_txt = (TextView) convertView.findViewById(R.id.txt_aplicat_extern);

            holder.anuleaza_txt = (TextView) convertView.findViewById(R.id.txt_anuleaza_aplicare);
            holder.aplicat_success_numar_cerinte_txt = (TextView) convertView.findViewById(R.id.txt_aplicat_success_cerinte);
            holder.vizualizare_angajator_txt = (TextView) convertView.findViewById(R.id.txt_vizualizare_angajator);
            holder.vezi_cerintele_txt = (TextView) convertView.findViewById(R.id.txt_vezi_cerintele);


            //hide buttons not used in this list
            holder.vezi_cerintele_txt.setVisibility(View.GONE);
            holder.vizualizare_angajator_txt.setVisibility(View.GONE);
            holder.save_img.setVisibility(View.GONE);
            holder.save_txt.setVisibility(View.GONE);
            holder.aplica_layout.setVisibility(View.GONE);
            holder.view_blank.setVisibility(View.GONE);


            holder.aplicat_success_numar_cerinte_txt.setVisibility(View.VISIBLE);

            // The resource string is parsed as HTML, so markup in it renders as styled text.
            holder.aplicat_extern_txt.setText(Html.fromHtml(getContext().getString(R.string.aplicat_extern_succes)));
            holder.vizualizare_angajator_txt.setPadding((int) config.convertDpToPixel(30f), 0, 0, 0);

            convertView.setTag(holder);
        }

        final SavedJobsResult rezult = (SavedJobsResult) getItem(position);

        final viewHolderEx holder = (viewHolderEx) convertView.getTag();
        // A null item returns the row unchanged, so it keeps whatever the previous bind left on
        // it.
        if (rezult == null) {
            return convertView;
        }
        // Records which job this row now shows. Timer callbacks compare it with their own job id,
        // so a countdown never redraws a row that has been recycled for another job.
        holder.id = rezult.id;
        ImageView img = (ImageView) convertView.findViewById(R.id.img_a);
        img.setVisibility(View.GONE);
        holder.aplica_txt.setText("APLICĂ RAPID");
        holder.in_curs_aplicare_layout.setVisibility(View.GONE);

        holder.imagine.setOnClickListener(view -> {
            // The company page opens only for non-anonymous items whose company name is not
            // "confidential" in any letter case; it is added on top of the container with a
            // back-stack entry.
            if (!rezult.anonymous && !rezult.companie.equalsIgnoreCase("confidential"))
                try {
                    CompanieFragment cp = new CompanieFragment();
                    cp.id = rezult.cid;
                    FragmentTransaction t = (GlobalSingleton.context).getSupportFragmentManager().beginTransaction();
                    t.add(R.id.container, cp);
                    t.addToBackStack("");
                    t.commitAllowingStateLoss();
                } catch (Exception e) {
                }
        });

        holder.txt2.setText("");
        holder.remove_img.setOnClickListener(view -> {
            // The adapter only reports the position; removing the item is left to the callback.
            mAdapterCallback.onFavoriteTapCallback(position);
        });

        if (sData == null)
            sData = new staticData();

        holder.txt2.setText("");
        // City label, with names looked up by stringified id. {5} shows the name for 5; {5,7}
        // makes cati 2, then 1, giving "A, B"; {5,7,9} makes cati 2 after the decrement, giving "A
        // si alte 2 orase"; more than 10 ids shows "Toate orasele".
        if (rezult.orase != null) {
            if (rezult.orase.length > 0) {
                String display = sData.getContainerBasedOnid(sData.getOrase(), rezult.orase[0] + "").numeRo;
                int cati = rezult.orase.length;
                if (cati > 1) {
                    if (rezult.orase.length == 0 || rezult.orase.length > 10) {
                        display = "Toate orasele";

                    } else {
                        cati--;
                        if (cati == 1) {
                            String ori = sData.getContainerBasedOnid(sData.getOrase(), rezult.orase[1] + "").numeRo;

                            display += ", " + ori;
                        } else
                            display += " si alte " + cati + " orase";
                    }

                }
                holder.txt2.setText(display);

                holder.txt2.setVisibility(View.VISIBLE);

            } else {
                holder.img2.setVisibility(View.GONE);
                holder.txt2.setVisibility(View.GONE);
            }
        } else {
            holder.img2.setVisibility(View.GONE);
            holder.txt2.setVisibility(View.GONE);
        }

        holder.aplic_ext.setVisibility(View.VISIBLE);
        // The added date is always shown; for external applications it gets a prefix label
        // separated by " | ".
        holder.aplic_ext.setText(config.getDayMonthYearFromString(rezult.data_adaugare, true));

        if (rezult.external_aplication != null && rezult.external_aplication.equals("true")) {
            holder.aplic_ext.setText("Aplicare externă" + " | " + config.getDayMonthYearFromString(rezult.data_adaugare, true));
        }

        holder.ll_aplica_x.setVisibility(View.GONE);
        holder.subtitle.setText(rezult.companie);
        holder.title.setText(rezult.titlu);

        holder.aplica_view_ext.setVisibility(View.GONE);
        holder.linie.setVisibility(View.VISIBLE);

        holder.aplica_layout.setVisibility(View.GONE);

        // The same threshold of 60 that greys the button here also makes the apply tap below do
        // nothing.
        if (cvPercent < 60) {

            holder.aplica_view.setBackgroundResource(R.drawable.gray_round_5d);
        } else {
            holder.aplica_view.setBackgroundResource(R.drawable.orange_round_5dp);
        }
        // Applied branch: the text under the row depends on check_steps_after_apply and
        // check_steps_before_apply. requestCode records what a tap on the applied panel should
        // open: -1 nothing, 0 requirements, 1 Romanian CV, 2 English CV, 3 mini-interview, 4 cover
        // letter.
        if (rezult.applied == 1) {
            holder.aplicat_layout.setVisibility(View.VISIBLE);
            holder.aplicat_img.setVisibility(View.VISIBLE);
            holder.aplicat_txt.setVisibility(View.VISIBLE);
            holder.linie.setVisibility(View.VISIBLE);
            holder.aplica_layout.setVisibility(View.GONE);

            // The external panel shows only for a non-empty URL that is not a mailto link.
            if (rezult.urlExtern != null && rezult.urlExtern.length() > 0 && !rezult.urlExtern.startsWith("mailto"))
                holder.aplica_view_ext.setVisibility(View.VISIBLE);

            if (rezult.after_apply_data != null) {
                if (rezult.after_apply_data.check_steps_after_apply != null && !rezult.after_apply_data.check_steps_after_apply.isEmpty()) {
                    // With both counts "0" there is nothing to follow up, so the text is the bare
                    // success message and requestCode is -1.
                    if (rezult.after_apply_data.check_steps_after_apply.equals("0") && rezult.after_apply_data.check_steps_before_apply.equals("0")) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                        rezult.after_apply_data.requestCode = -1;
                    } else if (rezult.after_apply_data.check_steps_after_apply.equals("0")) {

                        // Nothing is left after applying, but one step came before. The row links
                        // to that cover letter (state 1) or mini-interview (state 1), checked in
                        // that order.
                        if (rezult.after_apply_data.check_steps_before_apply.equals("1")) {

                            if (rezult.after_apply_data.getCoverLetterRequestState() == 1) {
                                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi scrisoare"));
                                rezult.after_apply_data.requestCode = 4;
                            } else if (rezult.after_apply_data.getMiniInterviewRequestState() == 1) {
                                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi mini-interviu"));
                                rezult.after_apply_data.requestCode = 3;
                            } else {
                                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                                rezult.after_apply_data.requestCode = -1;
                            }

                        } else {
                            // This branch is reached when after is "0" and before is neither "0"
                            // nor "1", for example "2": every requirement is met and requestCode
                            // is 0.
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai îndeplinit toate cerințele angajatorului."));
                            rezult.after_apply_data.requestCode = 0;
                        }

                    } else if (rezult.after_apply_data.check_steps_after_apply.equals("1") && rezult.after_apply_data.check_steps_before_apply.equals("1")) {
                        // With one step both before and after, the first pending item is reported,
                        // in this order: cover letter, mini-interview, English CV, Romanian CV.
                        // Both CV checks are skipped when cv_request is "all", and if nothing is
                        // pending, neither the text nor requestCode is set here.
                        if (rezult.after_apply_data.getCoverLetterRequestState() == 0) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să atașezi scrisoarea de intenție!"));
                            rezult.after_apply_data.requestCode = 4;
                        } else if (rezult.after_apply_data.getMiniInterviewRequestState() == 0) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi mini-interviul!"));
                            rezult.after_apply_data.requestCode = 3;
                        } else if (rezult.after_apply_data.getCVEnRequestState() == 0 && !rezult.after_apply_data.cv_request.equals("all")) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în engleză!"));
                            rezult.after_apply_data.requestCode = 2;
                        } else if (rezult.after_apply_data.getCVRoRequestState() == 0 && !rezult.after_apply_data.cv_request.equals("all")) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în română!"));
                            rezult.after_apply_data.requestCode = 1;
                        }


                    } else if (rezult.after_apply_data.check_steps_after_apply.equals("1")) {
                        // This is reached when after is "1" and before is some other value.
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai o cerință de la angajator!"));
                        rezult.after_apply_data.requestCode = 0;
                    } else if (Integer.parseInt(rezult.after_apply_data.check_steps_after_apply) == Integer.parseInt(rezult.after_apply_data.check_steps_before_apply)) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai " + rezult.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                        rezult.after_apply_data.requestCode = 0;
                    } else {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai " + rezult.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                        rezult.after_apply_data.requestCode = 0;
                    }
                } else {
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                    rezult.after_apply_data.requestCode = -1;
                }

            } else {
                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
            }

            // External applications and jobs past their deadline lose the applied panel and the
            // external panel, and the separator is hidden but still takes space.
            if (rezult.external_aplication != null && rezult.external_aplication.equals("true")) {
                holder.linie.setVisibility(View.INVISIBLE);
                holder.aplica_view_ext.setVisibility(View.GONE);
                holder.aplicat_layout.setVisibility(View.GONE);
            }

            if (rezult.datalimita != null && isJobInactive(rezult.datalimita)) {
                holder.linie.setVisibility(View.INVISIBLE);
                holder.aplica_view_ext.setVisibility(View.GONE);
                holder.aplicat_layout.setVisibility(View.GONE);
            }
        } else if (rezult.customTime == null || System.currentTimeMillis() - rezult.customTime.getMilisecondsStart() > 9000) {
            holder.aplicat_layout.setVisibility(View.GONE);
            holder.aplicat_img.setVisibility(View.GONE);
            holder.aplicat_txt.setVisibility(View.GONE);
            holder.linie.setVisibility(View.INVISIBLE);

            if (rezult.data_adaugare != null) {
                String data = config.getDayAndMonthFromString(rezult.data_adaugare, true);
                holder.txt1.setText(data);
                holder.txt1.setTextColor(Color.rgb(179, 179, 179));
                holder.img1.setImageResource(R.drawable.search_clock_gray);
            }
            if (width == 0) {
                // The size is read from config.context's default display, not from this adapter's
                // context.
                Display display = ((WindowManager) config.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            }
            // For inactive jobs, img_a_x is hidden when the screen is narrower than 800 px and
            // shown otherwise.
            if (!rezult.isActiv()) {
                if (width < 800) {
                    holder.img_a_x.setVisibility(View.GONE);
                } else {
                    holder.img_a_x.setVisibility(View.VISIBLE);
                }
            }
        }


        // posturi is parsed as an integer, so null or non-numeric text throws here. With one
        // position or fewer, the count icon and text are hidden.
        if (Integer.parseInt(rezult.posturi) <= 1) {
            holder.img3.setVisibility(View.GONE);
            holder.txt3.setVisibility(View.GONE);
        }

        // The NetworkImageView loads the logo through the shared image loader; no_logo, set at
        // inflation, is shown until it loads or if it fails.
        holder.imagine.setImageUrl(rezult.imgurl, mImageLoader);

        // The save icon and text were hidden at inflation, but they still get a label and
        // listeners here.
        holder.save_img.setImageResource(R.drawable.heart_e_2);
        holder.save_txt.setText("Salvat");
        holder.save_txt.setOnClickListener(v -> {
            mAdapterCallback.onFavoriteTapCallback(position);
        });
        holder.save_img.setOnClickListener(v -> {
            mAdapterCallback.onFavoriteTapCallback(position);
        });
        holder.aplica_view.setOnClickListener(v -> {
            // Only items not yet applied react. A logged-out user makes the callback receive -1,
            // an incomplete CV makes the tap do nothing, and an item with an external link is
            // forwarded with its position. Every other item starts the 4-second in-row countdown.
            if (rezult.aplicat == 0) {

                if (!isLoggedIn) {
                    mAdapterCallback.onAplicaTapCallback(-1);
                } else if (cvPercent < 60) {
                    // CV not complete enough to apply
                } else if (rezult.external == null || rezult.external.length() <= 0) {
                    holder.aplica_layout.setVisibility(View.GONE);
                    holder.in_curs_aplicare_layout.setVisibility(View.VISIBLE);
                    holder.aplicat_layout.setVisibility(View.GONE);

                    // The start time and the timer are stored on the item. This lets getView
                    // restore the countdown on rebind and lets the 9000 ms check above recognise
                    // an apply in progress.
                    rezult.customTime = new CustomTime(System.currentTimeMillis(), anuleazaCountDown(holder, rezult, (long) (4000)));
                } else {
                    mAdapterCallback.onAplicaTapCallback(position);
                }
            }
        });

        // requestCode is the value last chosen while binding the applied branch above.
        holder.aplicat_layout.setOnClickListener(v-> {
            if(rezult.after_apply_data!= null){
                mAdapterCallback. onClickCerinte(position, rezult.after_apply_data .requestCode);
            }
        });

        View toti_aplicanti = convertView.findViewById(R.id.parent_joburi);
        // posturi is parsed again here; the applicants block is hidden only when exactly one
        // position is listed.
        if (Integer.parseInt(rezult.posturi) == 1 && toti_aplicanti != null) {
            toti_aplicanti.setVisibility(View.GONE);
        } else if (toti_aplicanti != null) {
            toti_aplicanti.setVisibility(View.VISIBLE);
        }


        View parent_4 = convertView.findViewById(R.id.parent_4);

        if (rezult.salariu != null) {
            // Empty salaries and the listed placeholder phrases, compared in any letter case, hide
            // the salary block; any other text is shown as is.
            if (rezult.salariu.length() == 0 || rezult.salariu.equalsIgnoreCase("unspecified")
                    || rezult.salariu.equalsIgnoreCase("nespecificat")
                    || rezult.salariu.equalsIgnoreCase("Negociat in urma interviului")
                    || rezult.salariu.equalsIgnoreCase("Se va negocia in urma interviului")) {
                parent_4.setVisibility(View.GONE);
            } else {
                ((TextView) convertView.findViewById(R.id.txt_4)).setText(rezult.salariu);
                parent_4.setVisibility(View.VISIBLE);
            }
        } else {
            parent_4.setVisibility(View.GONE);
        }

        // Whether the date is shown, and its text, are already computed on the item.
        if (rezult.willShowDate) {
            holder.ll_salvare_data.setVisibility(View.VISIBLE);
            holder.txt_salvare_data.setText(rezult.formatedDate);
        } else {
            holder.ll_salvare_data.setVisibility(View.GONE);
        }

        // restart the cancel countdown for a recycled row that is still within its window
        if (rezult.customTime != null) {
            // For example, a countdown started 1500 ms ago gets a new 2500 ms timer. The old timer
            // is cancelled first, so only one timer per item reaches onFinish and sends the
            // request, and any failure to cancel is only logged.
            long elapsed = System.currentTimeMillis() - rezult.customTime.getMilisecondsStart();
            if (elapsed < 4000) {
                long millis = 4000 - elapsed;
                try {
                    rezult.customTime.getTimer().cancel();
                } catch (Exception e) {
                    Log.e("Crash", e.getMessage());
                }
                rezult.customTime.setTimer( anuleazaCountDown(holder, rezult, millis));
            }
        }

        return convertView;
    }

    /**
     * Shows the in-progress panel and starts a timer that ticks every second. The label shows
     * whole seconds through integer division: 4000 gives 4 and 2500 gives 2. Unless it is
     * cancelled, the timer sends the application when it finishes. The started timer is returned
     * so the caller can keep it in CustomTime.
     */
    public CountDownTimer anuleazaCountDown(viewHolderEx holder, SavedJobsResult rezult, long millis) {

        Log.e("testing", "id | " + rezult.id + " | start | " + millis);

        holder.in_curs_aplicare_layout.setVisibility(View.VISIBLE);
        holder.aplica_layout.setVisibility(View.GONE);
        holder.aplicat_layout.setVisibility(View.GONE);

        holder.anuleaza_txt.setText(String.valueOf("ANULEAZĂ (" + millis / 1000 + " sec)"));
        CountDownTimer ct = new CountDownTimer(millis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The holder may have been rebound to another job since the timer started; in that
                // case the timer only hides its in-progress panel.
                if (holder.id == rezult.id) {
                    Log.e("testing", "id | " + rezult.id + " | continue | " + millisUntilFinished);

                    holder.anuleaza_txt.setText(String.valueOf("ANULEAZĂ (" + millisUntilFinished / 1000 + " sec)"));
                    holder.aplica_layout.setVisibility(View.GONE);
                    holder.aplicat_layout.setVisibility(View.GONE);
                } else {
                    holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFinish() {
                if (holder.id == rezult.id) {
                    holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                    holder.aplica_layout.setVisibility(View.GONE);
                    holder.aplicat_layout.setVisibility(View.GONE);
                }

                // The request is keyed to the item, not the row, so it is sent even when the row
                // now shows another job.
                doAplicaRequest(rezult, context);
            }
        };

        ct.start();

        // The cancel button belongs to the row, so each new countdown replaces this listener and
        // only the latest timer can be cancelled from it.
        holder.anuleaza_txt.setOnClickListener(v -> {

            ct.cancel();
            // Clearing customTime makes the next bind treat the item as idle rather than in
            // progress.
            rezult.customTime = null;

            if (holder.id == rezult.id) {
                holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                holder.aplica_layout.setVisibility(View.VISIBLE);
            }
        });

        return ct;

    }


    /**
     * Builds a bold dark success prefix followed by the given text in orange. The text goes into
     * the HTML unescaped, and an empty string leaves only the prefix visible.
     */
    Spanned formatSuccesCerinteText(String text) {
        return Html.fromHtml("<b><font color=\"#111111\">Ai aplicat cu succes. </font></b><font color= \"#f2653c\">"
                + text + " </font>");
    }

    /**
     * Parses the deadline with config.getDateFromString, reuses the same Calendar to convert it to
     * milliseconds, and returns true once the current time is past it.
     */
    boolean isJobInactive(String dataLimitaString) {
        Calendar now = Calendar.getInstance();
        long currentTime = now.getTimeInMillis();
        Date dataLimita = config.getDateFromString(dataLimitaString);
        now.setTime(dataLimita);
        return currentTime > now.getTimeInMillis();
    }

    /**
     * Holds view references found once per inflated row, plus the id of the job currently bound to
     * it.
     */
    class viewHolderEx {
        int id;
        TextView aplica_txt;
        TextView aplica_t_x;
        ImageView img1, img2, img3, aplicat_img, save_img, remove_img;
        TextView txt1, txt2, txt3, txt_salvare_data, save_txt, aplic_ext, companie_txt, aplicat_txt, aplicat_success_numar_cerinte_txt, aplicat_extern_txt, anuleaza_txt, vizualizare_angajator_txt, vezi_cerintele_txt;
        NetworkImageView imagine;
        View img_a_x, linie, aplica_view, aplica_view_ext, view_blank, ll_aplica_x;

        TextView title, subtitle;
        LinearLayout aplica_layout, aplicat_layout, in_curs_aplicare_layout, ll_salvare_data;
    }

    /**
     * The rating screen is added only while the activity is alive and RateDTHandler reports that a
     * rating prompt is available.
     */
    private void rateApp() {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            if (RateDTHandler.checkRateAvailable()) {
                FragmentManager fm = currentActivity.getSupportFragmentManager();
                FragmentTransaction t = fm.beginTransaction();
                t.add(R.id.container, new RateFragmentStars());
                t.addToBackStack(null);
                t.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Request payload; the request's toString output is sent as the "json" form parameter. The
     * default location is overwritten with "3" before sending.
     */
    protected class RequestAplica extends RequestObject {
        String anuntid;
        String limba;
        String device = "4";
        String location = "0";
        boolean isQuickApply;
    }

    /**
     * Posts a quick-apply in Romanian; the language is also recorded globally as the last applied
     * language. The request is not cached and uses config.TIMEOUT_MS with one retry and a backoff
     * multiplier of 1.0.
     */
    private void doAplicaRequest(final SavedJobsResult rezult, Context context) {

        RequestAplica request = new RequestAplica();
        request.anuntid = String.valueOf(rezult.id);
        request.limba = "ro";
        request.location = "3";
        GlobalSingleton.getInstance().setLastAppliedLang(request.limba);
        request.isQuickApply = true;

        String body = request.toString();

        HashMap<String, String> paramsTry = new HashMap<>();
        paramsTry.put("json", body);

        String url = context.getResources().getString(R.string.APPLY_2_JOB);


        GsonRequest<ApplyResponse> gsonRequest = new GsonRequest<ApplyResponse>(Request.Method.POST, url,
                ApplyResponse.class, null, paramsTry, onApplyResponse(rezult),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure resets the item to not-applied, clears its countdown,
                        // rebinds the rows and queues a failure alert.
                        VolleyLog.e("crash", error.getMessage());
                        rezult.aplicat = 0;
                        rezult.customTime = null;
                        notifyDataSetChanged();
                        AlertMaster.addToAlertQueue("Aplicatia nu a putut fi inregistrata.");
                    }
                });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));

        VolleySingleton.getInstance(context).getRequestQueue().add(gsonRequest);
    }

    /**
     * Status 200 marks the item applied, copies after_apply_data, logs an analytics purchase event
     * for the job id and may prompt for a rating. Status "310" or an "already applied" message is
     * treated as applied too, and that message is shown. Any other response resets aplicat and
     * shows the server message, and any exception, such as a non-numeric status_code, shows a
     * generic failure alert.
     */
    private Response.Listener<ApplyResponse> onApplyResponse(final SavedJobsResult rezult) {
        return new Response.Listener<ApplyResponse>() {
            @Override
            public void onResponse(ApplyResponse response) {
                try {
                    if (Integer.parseInt(response.status_code) == 200) {
                        rezult.aplicat = rezult.applied = 1;
                        rezult.after_apply_data = response.after_apply_data;
                        notifyDataSetChanged();
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "job");
                        eventValue.put(AFInAppEventParameterName.CONTENT_ID, rezult.id + "");
                        AppsFlyerLib.getInstance().logEvent(getContext(), AFInAppEventType.PURCHASE, eventValue);
                        rateApp();
                    } else if (response.status_code.equalsIgnoreCase("310") || response.status_message.equalsIgnoreCase("Aplicatia nu a putut fi inregistrata, eroarea a fost: Ai aplicat deja la acest job.")

                            || response.status_message.contains("Ai aplicat deja la acest job")) {

                        rezult.aplicat = rezult.applied = 1;
                        rezult.after_apply_data = response.after_apply_data;
                        notifyDataSetChanged();
                        AlertMaster.addToAlertQueue(response.status_message);
                        rateApp();
                    } else {
                        rezult.aplicat = 0;
                        notifyDataSetChanged();
                        AlertMaster.addToAlertQueue(response.status_message);
                    }

                } catch (Exception e) {
                    rezult.aplicat = 0;
                    notifyDataSetChanged();
                    AlertMaster.addToAlertQueue("Aplicatia nu a putut fi inregistrata.");
                }
            }
        };
    }

    /**
     * Extends the base response with the follow-up data that the applied branch in getView reads.
     */
    public static class ApplyResponse extends BaseResponse {
        public AfterApplyData after_apply_data;
    }
}
