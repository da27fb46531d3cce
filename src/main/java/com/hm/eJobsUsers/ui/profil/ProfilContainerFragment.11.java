package com.hm.eJobsUsers.ui.profil;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.GsonBuilder;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NoExperince;
import com.hm.eJobsUsers.data.ProfessionalExperience;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragmentInterviu;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {

    public class CvRequestObiective extends RequestObject {
        Integer[] nivelcariera;
        Integer[] nivelstudii;
        String obiectiv;
        String disponibil;
        Integer[] tipjob;
        Integer[] departament;
        Integer[] oraslucru;
        Integer[] industrie_id;
        int salariu_moneda;
        String salariu_valoare;
        String beneficii;

        String limba;
    }

    public static class EasyApplyDataResponse extends BaseResponse {
        public EasyApplyDataResult results;
    }

    public static class EasyApplyDataResult implements Serializable {
        public String lastId;
    }

    protected class RequestEasyApplyData extends RequestObject {
        String method;
        ProfessionalExperience input;
    }

    protected class RequestEasyApplyDataNoExperience extends RequestObject {
        String method;
        NoExperince input;
    }

    protected class CvRequest extends RequestObject {
        public int golive;
        public int phone_confirmed;
        String limba;
    }

    protected class DRequest extends RequestObject {
        String limba;
        int id;
    }

    protected class PhotoRequest extends RequestObject {
        String image;
        String imagetype;
        String firma;
    }

    private class DoFavoriteRequest extends RequestObject {
        String anuntid;
    }

    private class FavoriteRequest extends RequestObject {
        String type;
        String fav_status;

        private FavoriteRequest() {
            this.fav_status = "1";
            this.type = "all";
        }
    }

    class viewHolderNew {
        TextView aplic_ext;
        View aplica_view;
        View aplica_view_ext;
        TextView aplicat_txt;
        ImageView aplicat_img;
        TextView aplica_txt;
        TextView companie_txt;
        TextView title;
        TextView subtitle;
        NetworkImageView imagine;
        ImageView save_img;
        TextView save_txt;

        TextView txt1;
        TextView txt2;
        TextView txt3;
        ImageView img1;
        ImageView img2;
        ImageView img3;
    }

    RelativeLayout rootView;
    ArrayList<String> motivations;

    LinearLayout orderLayoutDate;
    int pageDate = 1;
    ArrayList<InterviuContainer> containersDate;

    LinearLayout orderLayoutUpdate;
    int pageUpdated = 1;
    ArrayList<InterviuContainer> containersUpdate;

    ArrayList<InterviuContainer> globalInterviewsDate;
    ArrayList<InterviuContainer> globalInterviewsUpdate;

    private void UpdateInterviewViewReorder(InterviuContainer interviuContainer, View view2) {
        UpdateInterviuView(interviuContainer, view2);
    }

    /**
     * Binds one interview row to its current status and returns the same view; it is called again
     * on an existing row after a status change, so every branch must set visibility both ways
     * rather than relying on the inflated defaults.
     */
    private View UpdateInterviuView(final InterviuContainer intervius, View view) {
        final TextView date = (TextView) view.findViewById(R.id.txt_aplicari_data);
        final View parent_date = view.findViewById(R.id.parent_aplicare_data);

        final TextView txt1 = (TextView) view.findViewById(R.id.intv_txt1);
        final TextView txt2 = (TextView) view.findViewById(R.id.intv_txt2);
        final TextView txt3 = (TextView) view.findViewById(R.id.intv_txt3);
        final TextView txt4 = (TextView) view.findViewById(R.id.intv_txt4);
        final TextView txt5 = (TextView) view.findViewById(R.id.intv_txt5);
        final TextView txt6 = (TextView) view.findViewById(R.id.intv_txt6);

        final ImageView img1 = (ImageView) view.findViewById(R.id.intv_img1);
        final ImageView img2 = (ImageView) view.findViewById(R.id.intv_img2);
        final ImageView img3 = (ImageView) view.findViewById(R.id.intv_img3);

        txt1.setTypeface(TypeFaces.getOpenSansSBold());
        txt2.setTypeface(TypeFaces.getOpenSansBold());
        txt3.setTypeface(TypeFaces.getOpenSansBold());
        txt4.setTypeface(TypeFaces.getOpenSans());
        txt5.setTypeface(TypeFaces.getOpenSansBold());
        txt6.setTypeface(TypeFaces.getOpenSansSBold());

        View.OnClickListener anuleaza = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anuleaza_interviu(intervius);
            }
        };

        View.OnClickListener confirma = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirma_interviu(intervius);
            }
        };

        View.OnClickListener motiveaza = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motiveaza_interviu(intervius);
            }
        };

        // drawables of the two action buttons (0 = hidden)
        int locbtn1 = 0;
        int locbtn2 = 0;

        int colorR = Color.BLACK; //culoare vezi
        String textObservatie = "Vezi motivația ta"; //text observatie

        String textStatus = "";
        int colorStatus = Color.BLACK;
        int imgStatus = R.drawable.vezi_interviu_rosu;

        // Observation stays null unless the status has something for the candidate to view; null
        // hides the observation row entirely.
        String observation = null;
        // An unrecognised status falls through with an empty status text and no buttons or
        // observation; a null status throws NullPointerException from the string switch.
        switch (intervius.status) {
            case "scheduled": //programat

                textStatus = "Programat".toUpperCase();
                colorStatus = Color.parseColor("#f2653c");

                if (intervius.observations != null) {
                    observation = "Vezi observatiile angajatorului";
                    colorR = Color.parseColor("#f2653c");
                    imgStatus = R.drawable.vezi_interviu_orange;
                }

                locbtn1 = R.drawable.interviu_anuleaza;
                locbtn2 = R.drawable.interviu_confirma;

                // Listeners are attached before visibility is decided, and a reused view keeps
                // listeners from a previous status, but the button is then made INVISIBLE, so it
                // cannot be tapped.
                img2.setOnClickListener(anuleaza);
                img3.setOnClickListener(confirma);
                break;

            case "confirmed": //confirmat
                imgStatus = R.drawable.vezi_interviu_orange;

                textStatus = "Confirmat".toUpperCase();
                colorStatus = Color.parseColor("#36d269");

                if (intervius.observations != null) {
                    colorR = Color.parseColor("#f2653c");
                    observation = "Vezi observațiile angajatorului";
                }

                // A confirmed interview can still be cancelled, using the right-hand slot.
                locbtn2 = R.drawable.interviu_anuleaza;

                img3.setOnClickListener(anuleaza);
                break;

            case "canceled_by_aplicant": //anulat de candidat
                textStatus = "Anulat de candidat".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");

                if (intervius.motivation != null) {
                    observation = textObservatie;
                    colorR = Color.parseColor("#ef253d");
                    imgStatus = R.drawable.vezi_interviu_rosu;
                }
                break;

            case "canceled_by_employer": //anulat de angajator
                textStatus = "Anulat de Angajator".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");

                if (intervius.motivation != null) {
                    observation = "Vezi motivația angajatorului";
                    imgStatus = R.drawable.vezi_interviu_rosu;
                    colorR = Color.parseColor("#ef253d");
                }
                break;

            case "canceled_by_both": //anulat de comun acord
                textStatus = "Anulat de comun acord".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");
                break;

            case "candidate_not_present": //candidat neprezentat

                textStatus = "Candidat neprezentat".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");

                if (intervius.motivation != null) {
                    observation = "Vezi motivația ta";
                    colorR = Color.parseColor("#ef253d");
                    imgStatus = R.drawable.vezi_interviu_rosu;
                } else {
                    // The "motivate" button appears only while no motivation has been given yet;
                    // once a motivation exists the row shows it instead.
                    locbtn2 = R.drawable.interviu_motiveza;
                    img3.setOnClickListener(motiveaza);
                }
                break;

            case "candidate_present": //candidat prezent

                textStatus = "A avut loc".toUpperCase();
                colorStatus = Color.parseColor("#36d269");

                if (intervius.feedback != null) {
                    observation = "Vezi feedback-ul angajatorului";
                    colorR = Color.parseColor("#36d269");
                    imgStatus = R.drawable.vezi_interviu_verde;
                }
                break;
        }

        txt1.setText(textStatus);
        txt1.setTextColor(colorStatus);


        String display_date = extractDate(intervius.date);
        String display_time = extractTime(intervius.date);
        txt2.setText(display_date);
        txt3.setText(display_time);
        // The header date text is always set, but its container shows only for rows flagged
        // willShowDate, so rows in the same day group do not repeat the header.
        date.setText(display_date);
        if (intervius.willShowDate) {
            parent_date.setVisibility(View.VISIBLE);
            date.setText(display_date);
        } else {
            parent_date.setVisibility(View.GONE);
        }

        if (intervius.company_name != null) {
            txt4.setText(intervius.company_name);
        } else {
            txt4.setText("-");
        }

        if (intervius.job_name != null) {
            txt5.setText(intervius.job_name);
        } else {
            txt5.setText("-");
        }

        if (observation != null) {
            txt6.setText(observation);
            txt6.setTextColor(colorR);
            img1.setImageResource(imgStatus);

            int viz = View.VISIBLE;
            view.findViewById(R.id.parent_obs).setVisibility(viz);
        } else {
            int inv = View.GONE;
            view.findViewById(R.id.parent_obs).setVisibility(inv);
        }

        if (locbtn1 == 0 && locbtn2 == 0) {
            int inv = View.GONE;
            view.findViewById(R.id.parent_btns).setVisibility(inv);
            view.findViewById(R.id.bar_btns).setVisibility(inv);
        } else {
            int viz = View.VISIBLE;
            view.findViewById(R.id.parent_btns).setVisibility(viz);
            view.findViewById(R.id.bar_btns).setVisibility(viz);

            if (locbtn1 != 0) {
                img2.setImageResource(locbtn1);
                img2.setVisibility(viz);
            } else {
                // INVISIBLE rather than GONE keeps the remaining button in its own slot instead of
                // shifting it.
                img2.setVisibility(View.INVISIBLE);
            }

            if (locbtn2 != 0) {
                img3.setImageResource(locbtn2);
                img3.setVisibility(viz);
            } else {
                img3.setVisibility(View.INVISIBLE);
            }
        }

        final String final_display_date = display_date;
        final String final_display_time = display_time;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobDetailFragmentInterviu frg = new JobDetailFragmentInterviu();

                Bundle args = new Bundle();
                args.putString("job_id", intervius.job_id + "");
                args.putBoolean("isFavorit", false);
                frg.extAplicat = 1;
                frg.setArguments(args);
                frg.setParent(ProfilContainerFragment.this);

                frg.company_id = intervius.company_id + "";
                frg.parent = ProfilContainerFragment.this;
                frg.interviu = intervius;
                frg.temp_name = "";
                frg.temp_title = "";
                frg.date = final_display_date;
                frg.time = final_display_time;

                // After the detail screen changes this interview, every row with the same id is
                // redrawn in both lists, since one interview has a separate view in the by-date
                // and the by-update list.
                frg.listenerz = new JobDetailFragmentInterviu.RefreshListeners() {

                    @Override
                    public void didRequestRefresh(InterviuContainer interviu) {
                        for (InterviuContainer c : globalInterviewsDate) {
                            if (c.id == interviu.id) {
                                UpdateInterviuView(c, c.view);
                            }
                        }

                        for (InterviuContainer c : globalInterviewsUpdate) {
                            if (c.id == interviu.id) {
                                UpdateInterviewViewReorder(c, c.view);
                            }
                        }
                    }
                };

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                transaction.add(R.id.container, frg);
                transaction.addToBackStack("");
                // State loss is allowed so a tap arriving after the activity saved its state still
                // opens the detail screen instead of throwing.
                transaction.commitAllowingStateLoss();
            }
        });

        return view;
    }

    /**
     * Fetches the list of motivation texts once and caches it in motivations; only String values
     * under "rezultate" are kept, and the order follows the JSON key iteration order.
     */
    public void downloadMotivationsMap(final InterviuContainer interviu) {
        String url = getString((R.string.api_normal)) + "?c=candidateInterview&f=getMotivations";
        JSONObject done = new JSONObject();
        try {
            done.put("language", "ro");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        gs.startSimpleRequest(url, done, new GlobalSingleton.simpleJsonReqDelegate() {

            @Override
            public void receivedJSON(JSONObject a) {
                // The list is replaced before parsing, so a malformed response leaves an empty but
                // non-null list and later taps skip the download.
                motivations = new ArrayList<String>();

                try {
                    JSONObject jo = a.getJSONObject("rezultate");
                    Iterator<String> iter = jo.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (jo.get(key) instanceof String) {
                            motivations.add(jo.getString(key));
                        }
                    }

                    // The motivation screen opens only after a successful parse; on failure or a
                    // network error nothing is shown to the user.
                    continueMotivation(interviu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed() {


            }
        });
    }

    /**
     * Downloads the motivations on first use and reuses the cached list afterwards.
     */
    private void motiveaza_interviu(final InterviuContainer interviu) {
        if (motivations == null) {
            downloadMotivationsMap(interviu);
        } else {
            continueMotivation(interviu);
        }

    }

    private void continueMotivation(final InterviuContainer interviu) {
        MotivationsFragment motiv = new MotivationsFragment();

        motiv.listenerz = new MotivationsFragment.ResponseListenersMot() {

            @Override
            public void didReceiveResponse(String val) {
                updateInterviu(interviu, "candidate_not_present", val);
            }
        };
        motiv.motivations = motivations;
        addFragment(motiv);
    }

    /**
     * Cancelling asks for an optional text; the reply is sent with status "canceled_by_aplicant",
     * the spelling the server expects.
     */
    private void anuleaza_interviu(final InterviuContainer interviu) {
        MotivationTextFragment motiv = new MotivationTextFragment();
        motiv.text1 = "Oferă un motiv pentru anularea interviului (opţional):";
        motiv.text2 = "Informatiile adaugate aici vor fi vizibile angajatorului";
        motiv.willShowCheck = false;
        motiv.listenerz = new MotivationTextFragment.ResponseListenersTxt() {

            @Override
            public void didReceiveResponse(String val) {
                updateInterviu(interviu, "canceled_by_aplicant", val);
            }
        };
        addFragment(motiv);
    }

    private void confirma_interviu(final InterviuContainer interviu) {
        updateInterviu(interviu, "confirmed", null);
    }

    /**
     * Sends a status change for one interview and, on success, copies the server's status and
     * messages back into the same container object and redraws its rows; status and motivation are
     * sent only when non-null.
     */
    public void updateInterviu(final InterviuContainer interviu, final String statusz, final String motivationz) {
        String url = getString((R.string.api_normal)) + "?c=candidateInterview&f=updateInterview";
        JSONObject done = new JSONObject();
        try {
            done.put("id", interviu.id + "");
            done.put("language", "ro");

            if (statusz != null) {
                done.put("status", statusz);
            }

            if (motivationz != null) {
                done.put("motivation", motivationz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        showLoading();
        gs.startSimpleRequest(url, done, new GlobalSingleton.simpleJsonReqDelegate() {

            @Override
            public void receivedJSON(JSONObject a) {
                // Loading is hidden on success only; onFailed leaves it to the shared loading
                // handling.
                hideLoading();

                try {
                    JSONObject jo = a.getJSONObject("rezultate");
                    GsonBuilder builder = new GsonBuilder();
                    builder.create();

                    String observationMsg = jo.getString("observationMsg");
                    String motivationMsg = jo.getString("motivationMsg");
                    // Feedback is read from the "observationMsg" key, so feedback and observations
                    // always hold the same value here.
                    String feedbackMsg = jo.getString("observationMsg");
                    String status = jo.getString("status");

                    // A missing key throws before any field is assigned, so the interview is
                    // either fully updated or left as it was, and the error is ignored.
                    interviu.status = status;
                    interviu.observations = observationMsg;
                    interviu.motivation = motivationMsg;
                    interviu.feedback = feedbackMsg;


                    // Rows are matched by id, not by reference, because the same interview may be
                    // held by different container objects in the two lists.
                    for (InterviuContainer c : globalInterviewsDate) {
                        if (c.id == interviu.id) {
                            UpdateInterviuView(c, c.view);
                        }
                    }

                    for (InterviuContainer c : globalInterviewsUpdate) {
                        if (c.id == interviu.id) {
                            UpdateInterviewViewReorder(c, c.view);
                        }
                    }

                } catch (Exception e) {

                }

            }

            @Override
            public void onFailed() {

            }
        });

    }

    private String extractTime(String time) {
        // Expects "date T time [+offset]"; the offset after "+" is dropped, so the time shown is
        // the local wall time sent by the server, not converted to the device zone.
        String[] parts = time.split("T");
        if (parts.length != 2) {
            return "";
        }
        // A negative offset such as "-02:00" is not split off, and then the strict parse below
        // fails only if the parser rejects trailing text; SimpleDateFormat accepts trailing text,
        // so "10:30:00-02:00" still gives "10:30".
        time = parts[1].split("\\+")[0];

        // Source format uses Locale.ENGLISH so parsing digits does not depend on the device
        // locale; output uses the default locale.
        DateFormat srcDf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        // parse the string
        Date date = null;
        DateFormat destDf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        try {
            date = srcDf.parse(time);
            time = destDf.format(date);
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns "" on any parse failure, so callers always get a non-null string.
        return "";
    }

    private String extractDate(String date) {
        // The input must be an ISO-like "yyyy-MM-ddTHH:mm:ss..." string; anything without exactly
        // one "T" yields "", and a date part with fewer than three "-" fields throws
        // ArrayIndexOutOfBoundsException below.
        String[] parts = date.split("T");
        if (parts.length != 2) {
            return "";
        }
        date = parts[0];

        // Year only appears in the output when it differs from the device's current year, e.g.
        // "2023-03-05T10:00:00" gives "5 Martie" in 2023 and "5 Martie 2023" in any other year.
        String currentyear = Calendar.getInstance().get(Calendar.YEAR) + "";

        String year = date.split("-")[0];
        String month = date.split("-")[1];

        if (month.startsWith("0")) {
            month = month.substring(1);
        }

        String day = date.split("-")[2];

        if (day.startsWith("0")) {
            day = day.substring(1);
        }

        // A non-numeric month or day throws NumberFormatException; a month outside 1..12 leaves
        // the month name empty, so the result is just the day followed by a space.
        int imonth = Integer.parseInt(month);
        int iday = Integer.parseInt(day);

        month = "";
        switch (imonth) {
            case 1:
                month = "Ianuarie";
                break;

            case 2:
                month = "Februarie";
                break;

            case 3:
                month = "Martie";
                break;

            case 4:
                month = "Aprilie";
                break;

            case 5:
                month = "Mai";
                break;

            case 6:
                month = "Iunie";
                break;

            case 7:
                month = "Iulie";
                break;

            case 8:
                month = "August";
                break;

            case 9:
                month = "Septembrie";
                break;

            case 10:
                month = "Octombrie";
                break;

            case 11:
                month = "Noiembrie";
                break;

            case 12:
                month = "Decembrie";
                break;
        }

        // Day is printed without a leading zero because of the stripping above, e.g. "07" becomes
        // 7.
        date = iday + "" + " " + month;
        if (!currentyear.equalsIgnoreCase(year)) {
            date += " " + year;
        }

        return date;
    }

    /**
     * On the first page the list is cleared before adding; later pages append, so pageUpdated must
     * be set before this call.
     */
    private void putInterviewsUpdatedinInterface(ArrayList<InterviuContainer> interviuri) {
        checkBlankSlateInterviuri();

        if (pageUpdated == 1) {
            orderLayoutUpdate.removeAllViews();
        }

        for (InterviuContainer c : interviuri) {
            c.view = getInterviuView(c);
            orderLayoutUpdate.addView(c.view);
        }
    }

    /**
     * Same paging rule as the update list, driven by pageDate.
     */
    private void putInterviewsDateinInterface(ArrayList<InterviuContainer> interviuri) {
        checkBlankSlateInterviuri();

        if (pageDate == 1) {
            orderLayoutDate.removeAllViews();
        }
        for (InterviuContainer c : interviuri) {
            c.view = getInterviuView(c);
            orderLayoutDate.addView(c.view);
        }
    }

    /**
     * Decides on the empty-state view only after both lists have loaded; until then it leaves the
     * empty-state view unchanged.
     */
    private void checkBlankSlateInterviuri() {
        if (containersDate == null || containersUpdate == null) {
            return;
        }

        hideInterviuBlankSlate();

        // The empty state shows only when both lists are empty.
        if (containersUpdate.size() + containersDate.size() == 0) {
            showInterviuBlankSlate();
        } else {
            hideInterviuBlankSlate();
        }
    }

    View blank_interviuri;

    /**
     * The empty-state view is looked up lazily from rootView, so rootView must already be
     * inflated.
     */
    private void showInterviuBlankSlate() {
        if (blank_interviuri == null) {
            blank_interviuri = rootView.findViewById(R.id.blank_interviuri);
        }
        blank_interviuri.setVisibility(View.VISIBLE);
    }

    private void hideInterviuBlankSlate() {
        if (blank_interviuri == null) {
            blank_interviuri = rootView.findViewById(R.id.blank_interviuri);
        }
        blank_interviuri.setVisibility(View.GONE);
    }

    private void changeHeader(float percentage) {
    }

    @Override
    public void onOk() {
    }

    @Override
    public void onCancel() {
    }

    public void gotoEdit(boolean b, boolean c) {
    }

    public void loadMoreUpdated() {
    }

    public void loadModeDate() {
    }

    public void startImageRequest(String string) {
    }

    public void performInterviuChange(int i) {
    }

}
