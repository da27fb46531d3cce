/*
 * Runs the job-application screen: the user picks the Romanian or English CV, may attach a cover
 * letter, and then either applies at once or goes on to a mini-interview. On creation it asks for
 * the CV completion percentages (only when logged in) and, when opened from a swipe, for the job
 * details, which carry per-language rejection messages and interview questions. Each response
 * calls updateWarnings, which works out again which CV is blocked and auto-selects an allowed one.
 * A 200 reply to the apply request leads to goToSuccesAplica, which shows a success banner and,
 * three seconds later, goback reports the success and opens the rating screen or goes back. All
 * requests share the requestRunning flag, and every step reads cv_selected.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.DetaliiJobResponse;
import com.hm.eJobsUsers.ui.jobs.DetaliiJobResult;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.profil.ScrisoriResult;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;
import com.hm.eJobsUsers.ui.search.ResultsFragment;

import java.util.HashMap;
import java.util.Map;

public class AplicaFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * True when that CV may not be used for this job. updateWarnings clears both and sets them
     * again from the percentages and the rejection strings.
     */
    private boolean enRej, roRej;
    /**
     * Interview questions, in order. When this array is non-empty, the Next button opens the
     * mini-interview instead of sending the application.
     */
    public String miniinterviu[];
    /**
     * Codes passed to doAplicaRequest and goToWarningWithLanguage. They differ from the
     * cv_selected codes, where 1 means Romanian and 2 means English.
     */
    public static final int LANG_EN = 0;
    public static final int LANG_RO = 1;
    View successView;
    private ImageView icon_addScrisoare, icon_removeScrisoare;
    private TextView txt_scrisoareSelectata;
    private RelativeLayout view_addScrisoare;
    TextView txt_aplica_success;
    Handler handler;
    private ImageView imgv_selection_en, imgv_selection_ro;
    private TextView txt_percentEn,txt_percentRo, txt_rejection_en, txt_rejection_ro;
    private ImageButton btn_pasUrmator;
    private DetaliiJobResult rezult;
    /**
     * Form parameters of the latest request. Each request builder replaces this map and puts its
     * request object's toString under the single key "json".
     */
    protected Map<String, String> mParams;
    public String jobid, jobCompany, jobName;
    /**
     * Cover letter attached to the application. Its content is sent as lof, and null means no
     * letter.
     */
    public ScrisoriResult scrisoare_selectata;
    /**
     * cv_selected is 0 when no CV is chosen, 1 for the Romanian CV and 2 for the English one. Both
     * percentages stay 0 until the percentage response sets them.
     */
    private int cv_percent_ro , cv_percent_en, cv_selected = 0;
    private int currentLang = 1;
    /**
     * isFromSwipe makes onCreateView fetch the job details itself. isFromQuickApply only changes
     * the label of the success event.
     */
    public boolean isFromSwipe, isFromQuickApply = false;
    /**
     * When set before the view is created, onCreateView goes straight to the success state.
     */
    public boolean already_applied = false;
    /**
     * Sent as-is with the success event. It keeps this default unless a caller sets it.
     */
    public String listing = "not set";
    /**
     * Set by updateWarnings when a CV is under 60% complete. No other method here reads them.
     */
    private String str_warningEn, str_warningRo;
    /**
     * Server rejection messages per language. Any non-null value blocks that CV, and the warning
     * screen shows it.
     */
    public String str_rejectionsEn,str_rejectionsRo;
    private LinearLayout ll_cvChild_ro, ll_cvChild_en;
    /**
     * Never assigned in this class, so a caller must set them before any
     * make...Available/Unavailable method runs.
     */
    public View innerContainerRo;
    public View innerContainerEn;
    View rootView;
    /**
     * Read by gobackSimple to tell whether a back press happens after a successful application.
     */
    public boolean applied = false;
    private ImageView btn_warningEn, btn_warningRo;
    /**
     * Cached cover-letter list handed to the letter picker. It is cleared after going to the
     * profile editor or after a success, so the next picker gets none.
     */
    public ScrisoriResult[] scrisori;
    /**
     * Compared with ResultsFragment.MODE_CARDS to label the success event as "carousel" or "list".
     */
    public int APPLIED_TYPE;

    /**
     * Told to refresh the applied job after a success, and passed on to the mini-interview.
     */
    public BaseFragment myparent;

    /**
     * Soft-input mode saved in onStart and put back in onStop.
     */
    int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

    @Override
    public void onStart()
    {
        super.onStart();
        // Saves the current mode first, so onStop can undo the switch to ADJUST_RESIZE made on the
        // next line.
        mode = getActivity().getWindow().getAttributes().softInputMode;
        gs.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        gs.context.getWindow().setSoftInputMode(mode);
    }

    /**
     * Callback for whoever opened this screen. In this class it is called only from
     * goToSuccesAplica, always with true.
     */
    public interface AplicatListener
    {
        public void onAplicat(boolean isSuccess);
    }

    AplicatListener listener;

    public void setListener(AplicatListener listener) {
        this.listener = listener;
    }

    public AplicaFragment()
    {

    }

    /**
     * Touches views, so it must only be called after onCreateView has run.
     */
    public void setScrisoare_selectata(ScrisoriResult scrisoare_selectata) {
        this.scrisoare_selectata = scrisoare_selectata;
        setScrisoareSelectataUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view gets this fragment as click listener. A clickable view consumes taps, so
        // taps on empty areas stay on this screen and do not reach views behind it.
        rootView = inflater.inflate(R.layout.fragment_aplica, null);

        rootView.setOnClickListener(this);
        sendViewAplicareEvent();
        successView = rootView.findViewById(R.id.success);
        txt_aplica_success = (TextView) rootView.findViewById(R.id.txt_aplicare_success);
        //view for remove scrisoare
        txt_scrisoareSelectata = (TextView) rootView.findViewById(R.id.txt_aplicaScrisoareName);
        //icons for remove and add scrisoare
        icon_addScrisoare = (ImageView) rootView.findViewById(R.id.icon_aplicaScrisoare_add);
        icon_removeScrisoare = (ImageView) rootView.findViewById(R.id.icon_aplicaScrisoare_x);
        // Starts with no letter attached, so only the add icon shows.
        icon_removeScrisoare.setVisibility(View.INVISIBLE);
        icon_removeScrisoare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                removeScrisoareSelectata();
            }
        });

        view_addScrisoare = (RelativeLayout) rootView.findViewById(R.id.btn_addScrisoare);
        view_addScrisoare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                addScrisoare();
            }
        });

        //btn pasurmator
        txt_rejection_en = (TextView) rootView.findViewById(R.id.txt_aplica_rejection_en);
        txt_rejection_ro = (TextView) rootView.findViewById(R.id.txt_aplica_rejection_ro);
        btn_pasUrmator = (ImageButton) rootView.findViewById(R.id.btn_aplica_pasUrmator);
        btn_pasUrmator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // cv_selected is 1 for the Romanian CV and sends tip 1 (LANG_RO, "ro"). It is 2
                // for the English CV and sends tip 0 (LANG_EN, "en"). With questions present, the
                // mini-interview runs first instead.
                if(cv_selected > 0)
                {
                    if(miniinterviu!=null && miniinterviu.length > 0)
                    {
                        showMiniinterviewFragment();
                    }
                    else {
                        if(cv_selected == 1) doAplicaRequest(1);
                        else if(cv_selected == 2) doAplicaRequest(0);
                    }
                }
                else
                {
                    AlertMaster.addToAlertQueue("Trebuie să selectezi un CV");
                }

            }
        });
        // Questions can already be set by the caller before the view exists. The job-details
        // response makes the same image swap when they arrive later.
        if(miniinterviu!=null && miniinterviu.length > 0)
        {
            btn_pasUrmator.setImageResource(R.drawable.btn_miniinterviu);
        }

        //ro
        rootView.findViewById(R.id.ll_cv_ro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                doSelectCvRo();
            }
        });

        //en
        rootView.findViewById(R.id.ll_cv_en).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                doSelectCvEn();
            }
        });
        //close FRAGMENT
        ((ImageView)rootView.findViewById(R.id.btn_aplicaClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        //editeaza profilul ro

        (rootView.findViewById(R.id.btn_aplica_editareCVRo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goToEditareProfil(false);
            }
        });

        //en cv edit
        (rootView.findViewById(R.id.btn_aplica_editareCVEn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goToEditareProfil(true);
            }
        });

        //percent
        txt_percentEn = (TextView)rootView.findViewById(R.id.txt_aplica_percentEn);
        txt_percentRo = (TextView)rootView.findViewById(R.id.txt_aplica_percentRo);
        imgv_selection_ro = (ImageView) rootView.findViewById(R.id.imgv_aplica_cvRo);
        imgv_selection_en = (ImageView) rootView.findViewById(R.id.imgv_aplica_cvEn);
        ll_cvChild_ro = (LinearLayout) rootView.findViewById(R.id.ll_child_cv_ro);
        ll_cvChild_en = (LinearLayout) rootView.findViewById(R.id.ll_child_cv_en);
        // The warning next to a blocked CV explains the rejection on its own screen.
        btn_warningRo = (ImageView) rootView.findViewById(R.id.btn_aplica_warningRo);
        btn_warningRo.setOnClickListener(v -> goToWarningWithLanguage(LANG_RO));
        btn_warningEn = (ImageView) rootView.findViewById(R.id.btn_aplica_warningEn);
        btn_warningEn.setOnClickListener(v -> goToWarningWithLanguage(LANG_EN));

        // Logged in: the percentage response runs updateWarnings. Logged out: updateWarnings runs
        // now, with only the rejection strings able to block a CV.
        if(gs.isLoggedIn())//daca esti logat se face request
        {
            getCVPercentajes();
        }else{//daca nu esti logat
            hidePercentViews();
        }


        Typeface boldfont = TypeFaces.getMontSerratBold();
        ((TextView)rootView.findViewById(R.id.textView17)).setTypeface(boldfont);
        ((TextView)rootView.findViewById(R.id.textView21)).setTypeface(boldfont);
        txt_scrisoareSelectata.setTypeface(TypeFaces.getOpenSansSBold());

        if(isFromSwipe)
        {
            // getCVPercentajes just set the shared requestRunning flag, and doGetJobDetail would
            // skip its request while that flag is set. Clearing it lets both requests go out.
            requestRunning = false;
            showLoading();
            doGetJobDetail();
        }
        // Jumps to the success banner. This also notifies the listener and logs the purchase event
        // again for an earlier application.
        if(already_applied){
            goToSuccesAplica();
        }
        return rootView;
    }

    /**
     * Does nothing when the Romanian CV is blocked. Otherwise it selects it and shows the English
     * CV as deselected, or as unavailable when that one is blocked.
     */
    private void doSelectCvRo()
    {
        if(!roRej)
        {
            cv_selected = 1;
            selectCVImageView(imgv_selection_ro);
            if(!enRej)
            {
                deselectCVImageView(imgv_selection_en);
            }else{
                unavailableCVImageView(imgv_selection_en);
            }
        }
    }

    /**
     * Mirror of doSelectCvRo for the English CV, using cv_selected 2.
     */
    private void doSelectCvEn()
    {
        if(!enRej)
        {
            cv_selected = 2;
            selectCVImageView(imgv_selection_en);
            if(!roRej)
            {
                deselectCVImageView(imgv_selection_ro);
            }else{
                unavailableCVImageView(imgv_selection_ro);
            }
        }
    }

    private void selectCVImageView(ImageView imgv)
    {
        imgv.setImageResource(R.drawable.icon_cv_selected);
        //TODO adauga animatie
    }

    private void deselectCVImageView(ImageView imgv)
    {
        imgv.setImageResource(R.drawable.icon_cv_notselected);
    }

    private void unavailableCVImageView(ImageView imgv)
    {
        imgv.setImageResource(R.drawable.icon_cv_unavailable);
    }

    /**
     * Clears only the choice. Any cached letter list in scrisori is kept for the next picker.
     */
    private void removeScrisoareSelectata()
    {
        scrisoare_selectata = null;
        removeScrisoareSelectataUI();
    }

    /**
     * Hands the picker a fresh copy holding only content and titlu, so the picker works on a
     * separate object from scrisoare_selectata. myparent points back here so the picker can reach
     * this screen. The picker is added on top of the container with a back-stack entry, so back
     * returns here.
     */
    private void addScrisoare()
    {
        ScrisoriAplicaFragment scrisoriAplicaFragment = new ScrisoriAplicaFragment();
        if(scrisori!=null)
        {
            scrisoriAplicaFragment.scrisori = scrisori;
        }
        if(scrisoare_selectata!=null)
        {
            scrisoriAplicaFragment.selectedScrisoare = new ScrisoriResult();
            scrisoriAplicaFragment.selectedScrisoare.content = scrisoare_selectata.content;
            scrisoriAplicaFragment.selectedScrisoare.titlu = scrisoare_selectata.titlu;
        }

        scrisoriAplicaFragment.myparent = AplicaFragment.this;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, scrisoriAplicaFragment);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Swaps the add icon for the remove icon even when scrisoare_selectata is null. A null title
     * becomes "", so the label reads "Ai selectat: " with nothing after it.
     */
    private void setScrisoareSelectataUI()
    {
        icon_addScrisoare.setVisibility(View.INVISIBLE);
        icon_removeScrisoare.setVisibility(View.VISIBLE);
        if(scrisoare_selectata!=null)
        {
            if(scrisoare_selectata.titlu == null)
            {
                scrisoare_selectata.titlu ="";
            }
            txt_scrisoareSelectata.setText("Ai selectat: "+scrisoare_selectata.titlu);
        }
    }

    private void removeScrisoareSelectataUI()
    {
        icon_addScrisoare.setVisibility(View.VISIBLE);
        icon_removeScrisoare.setVisibility(View.INVISIBLE);
        txt_scrisoareSelectata.setText("Adaugă o scrisoare");
    }

    private void hidePercentViews()
    {
        txt_percentEn.setVisibility(View.INVISIBLE);
        txt_percentRo.setVisibility(View.INVISIBLE);
        updateWarnings();
    }

    /**
     * Recomputes both blocks from scratch, so percentage and job-detail responses can arrive in
     * either order. Example: logged in, Romanian at 45% and English at 80%, no rejection messages:
     * roRej is true, enRej is false, and the English CV gets selected. Before the percentages
     * arrive both values are 0, so a logged-in user sees both CVs blocked.
     */
    private void updateWarnings()
    {
        enRej = false;
        roRej = false;

        // The 60% minimum applies only to logged-in users. Logged out, both percentages are
        // ignored.
        if(gs.isLoggedIn())
        {
            if(cv_percent_ro < 60)
            {
                str_warningRo = "Nu poți aplica cu acest CV. Completarea minimă a CV-ului este de 60%";
                roRej = true;
            }
            if(cv_percent_en < 60)
            {
                str_warningEn = "Nu poți aplica cu acest CV. Completarea minimă a CV-ului este de 60%";
                enRej = true;
            }
        }
        // A server rejection blocks the CV whatever its completion.
        if(str_rejectionsEn!=null)
        {
            enRej = true;
        }
        if(str_rejectionsRo!=null)
        {
            roRej = true;
        }
        updateWarningsUI();
    }

    /**
     * The Romanian CV is handled first, so when neither is chosen and both are allowed, Romanian
     * wins. English is auto-selected only when Romanian is blocked. A blocked CV is dimmed to half
     * opacity and shows its rejection text.
     */
    private void updateWarningsUI()
    {
        btn_warningRo.setVisibility(roRej ? View.VISIBLE : View.GONE);
        btn_warningEn.setVisibility(enRej ? View.VISIBLE : View.GONE);
        if(roRej)
        {
            ll_cvChild_ro.setAlpha(0.5f);
            imgv_selection_ro.setAlpha(0.5f);
            txt_rejection_ro.setText(str_rejectionsRo);
            imgv_selection_ro.setImageResource(R.drawable.icon_cv_unavailable);
            // A CV chosen before it turned out blocked (the job's rejections arrive after the
            // percentages) is no longer chosen.
            if(cv_selected == 1) cv_selected = 0;
        }
        else// nu e rejected
        {
            ll_cvChild_ro.setAlpha(1f);
            imgv_selection_ro.setAlpha(1f);
            txt_rejection_ro.setText("");

            // Resets the icon to "not selected" before the auto-select check. doSelectCvRo then
            // sets the selected icon only when nothing was chosen.
            imgv_selection_ro.setImageResource(R.drawable.icon_cv_notselected);
            //selectam automat cv varianta Ro
            if(cv_selected == 0 && !roRej)
            {
                doSelectCvRo();
            }

        }
        if(enRej)
        {
            ll_cvChild_en.setAlpha(0.5f);
            imgv_selection_en.setAlpha(0.5f);
            txt_rejection_en.setText(str_rejectionsEn);
            imgv_selection_en.setImageResource(R.drawable.icon_cv_unavailable);
            if(cv_selected == 2) cv_selected = 0;
        }
        else// nu e reject
        {
            ll_cvChild_en.setAlpha(1f);
            imgv_selection_en.setAlpha(1f);
            txt_rejection_en.setText("");
            // This overwrites the English icon that doSelectCvRo may have just set. The outcome is
            // still "not selected", since Romanian holds the selection in that case.
            imgv_selection_en.setImageResource(R.drawable.icon_cv_notselected);
            //selectam automat cv varianta En
            if(cv_selected == 0 && !enRej)
            {
                doSelectCvEn();
            }

        }
    }


    /**
     * These four dim the caller-supplied containers to 0.6 opacity or restore them to full
     * opacity. They do not change roRej, enRej or cv_selected.
     */
    private void makeCVRoUnavailable()
    {
        innerContainerRo.setAlpha(0.6f);
    }

    private void makeCVEnUnavailable()
    {
        innerContainerEn.setAlpha(0.6f);
    }

    private void makeCVRoAvailable()
    {
        innerContainerRo.setAlpha(1f);
    }

    private void makeCVEnAvailable()
    {
        innerContainerEn.setAlpha(1f);
    }

    /**
     * Opens the profile editor in the requested CV language on top of this screen. Because
     * scrisori is dropped first, the letter picker will get no cached list afterwards.
     */
    public void goToEditareProfil(boolean shouldOpenEngleza)
    {
        scrisori = null;
        ProfilContainerFragment profilContainerFragment = new ProfilContainerFragment();
        //limba CV-ului deschis
        profilContainerFragment.shouldOpenEngleza = shouldOpenEngleza;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, profilContainerFragment);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Any value other than LANG_EN or LANG_RO leaves str_error unset. When a CV is blocked only by
     * the 60% rule, its rejection string is null, so str_error gets null.
     */
    private void goToWarningWithLanguage(int language)
    {
        //language == 0 pt en
        //language == 1 pt ro
        FragmentFailed fragmentFailed = new FragmentFailed();

        if(language == LANG_EN)//lang en
        {
            fragmentFailed.str_error = str_rejectionsEn;
        }else if (language == LANG_RO)
        {
            fragmentFailed.str_error = str_rejectionsRo;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, fragmentFailed);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Sets applied before anything else, so a back press during the banner goes through
     * gobackSimple's success path. It then notifies the listener, shows the banner and logs an
     * AppsFlyer PURCHASE event of content type "job", with the job id as content id.
     */
    public void goToSuccesAplica()
    {
        applied = true;
        scrisori=null;
        if(listener != null) listener.onAplicat(true);
        initSuccessView();
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "job");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, ""+jobid);
        AppsFlyerLib.getInstance().logEvent(gs.context,
                AFInAppEventType.PURCHASE, eventValue);
    }

    //region request for apply
    private void doAplicaRequest(int tip)
    {
        // Checked before building the request. Offline, the screen is replaced by the home screen
        // and nothing is sent.
        if(!gs.isConnected())
        {
            Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            hideLoading();
            replaceFragment(new HomeFragment());
            return;
        }

        String json;
        RequestAplica rs = new RequestAplica();
        rs.anuntid = jobid;
        if(tip == LANG_RO)
        {
            rs.limba = "ro";
        }else if(tip == LANG_EN)
        {
            rs.limba = "en";
        }
        else
        {
            // Any tip other than 0 or 1 shows a debug toast and sends nothing.
            UIconfig.context = getActivity();
            UIconfig.makeDebugToast("Nu ai selectat limba CV-ului");
            return;
        }

        //retinem limba aleasa pentru aceasta aplicare
        gs.getInstance().setLastAppliedLang(rs.limba);
        if(scrisoare_selectata!=null)
        {
            rs.lof = scrisoare_selectata.content;
        }
        UIconfig.context = getActivity();
        json = rs.toString();
        mParams = new HashMap<String, String>();
        mParams.put("json", json);
        // Only one apply request at a time. A second tap while one is pending only logs.
        if (!requestRunning) {
            requestRunning = true;
            url = getResources().getString(R.string.APPLY_2_JOB);
            GsonRequest<BaseResponse> gsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    BaseResponse.class, null, mParams,
                    onApplyResponse(), this);
            // No caching, so each apply is a real POST to the server.
            gsObjRequest.setShouldCache(false);
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(gsObjRequest);

        } else {
            Log.i("ScrisoriFragment", "request is already running");
        }
    }

    private Response.Listener<BaseResponse> onApplyResponse() {
        return new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Only a status code parsing to 200 counts as success. Any other code, or a null
                // one, shows status_message in the alert queue, and any exception from that call
                // is ignored.
                if (response.status_code != null) {
                    if (Integer.parseInt(response.status_code) == 200) { //response OK
                        goToSuccesAplica();
                    } else {
                        String err = response.status_message;
                        try {
                            AlertMaster.addToAlertQueue(
                                    response.status_message);
                        } catch (Exception e) {

                        }

                    }
                } else {
                    String err = response.status_message;
                    try {
                        AlertMaster.addToAlertQueue(response.status_message);
                    } catch (Exception e) {

                    }

                }
                // Cleared on both the success and the error branch, so Next works again after a
                // failed attempt.
                requestRunning = false;

            }
        };
    }//===============================
    /**
     * Null names become "", so the message still builds. Example: job "X" at company "Y" appends
     * "Ai aplicat cu succes la jobul de X pentru Y", with X and Y in bold. Text is appended after
     * whatever the view already holds.
     */
    public void initSuccessView()
    {
        if (jobCompany == null)
        {
            jobCompany = "";
        }
        if (jobName == null)
        {
            jobName = "";
        }
        SpannableString text_job = new SpannableString(jobName);
        text_job.setSpan(new StyleSpan(Typeface.BOLD), 0, text_job.length(), 0);

        SpannableString text_comp = new SpannableString(jobCompany);
        text_comp.setSpan(new StyleSpan(Typeface.BOLD), 0, text_comp.length(), 0);


        // Found again when needed, because this can run before onCreateView has stored the view.
        if(txt_aplica_success == null) txt_aplica_success = (TextView) rootView.findViewById(R.id.txt_aplicare_success);

        String str_succes_message = "Ai aplicat cu succes la jobul de ";
        txt_aplica_success.append(str_succes_message);
        txt_aplica_success.append(text_job);
        txt_aplica_success.append(" pentru ");
        txt_aplica_success.append(text_comp);


        successView.setVisibility(View.VISIBLE);
        // Kept in a field so gobackSimple can cancel the 3000 ms auto-close when the user goes
        // back first.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                goback();
            }
        }, 3000);
    }

//region request sa vedem care e percentajul de completare al cv-urilor (ROEN)
    private void getCVPercentajes()
    {
        String json = new CVPercentajeRequest().toString();
        mParams = new HashMap<String, String>();
        mParams.put("json", json);
        // Set without checking the flag first. onCreateView clears it again when the job-detail
        // request must follow.
        requestRunning = true;
        url = getString(R.string.api_normal) + "?c=user&f=getPercentCVS";
        GsonRequest<CVPercentajeResponse> gsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                CVPercentajeResponse.class, null, mParams,
                onCVPercentajeResponse(), this);
        // This request may be answered from Volley's cache, unlike the apply request.
        gsObjRequest.setShouldCache(true);
        gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //execute the request
        requestQueue.add(gsObjRequest);
    }

    private Response.Listener<CVPercentajeResponse> onCVPercentajeResponse() {
        return new Response.Listener<CVPercentajeResponse>() {
            @Override
            public void onResponse(CVPercentajeResponse response) {
                Log.i("GetCVPercentaje", "onResponse");
                requestRunning = false;
                if (Integer.parseInt(response.status_code) == 200) { //response OK
                    Log.i("Service response status", response.status_message);
                    // Values come as decimal strings and are cut to whole numbers, so "87.9"
                    // becomes 87. A missing language keeps its previous value, which starts at 0.
                    if(response.rezultate.en!=null)//avem valoarea pentru engleza
                        cv_percent_en = (int)Double.parseDouble(response.rezultate.en);
                    if(response.rezultate.ro!=null)//avem cea de romana
                        cv_percent_ro = (int)Double.parseDouble(response.rezultate.ro);
                    updateCvPercentaje();
                }
                else {
                    Log.i("Service response status", response.status_message);
                    try {
                        AlertMaster.addToAlertQueue(
                                response.status_message);
                    } catch (Exception e) {

                    }
                }

            }
        };

    }

    /**
     * Example: Romanian 72 and English 40 give "Completat 72%" and "Completat 40%". After that,
     * updateWarnings blocks the English CV for a logged-in user.
     */
    private void updateCvPercentaje()
    {
        txt_percentEn.setText("Completat "+cv_percent_en+"%");
        txt_percentRo.setText("Completat "+cv_percent_ro+"%");
        updateWarnings();
    }
//endregion

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public String getScreenName()
    {
        return "Aplică";
    }


    //======================================
    protected class RequestAplica extends RequestObject
    {
        String anuntid;
        String lof;
        String limba;
        String location = "0";
        String device = "4";
    }

    protected class CVPercentajeRequest extends RequestObject
    {

    }

    protected class JobDetailRequest extends RequestObject
    {
        String id;
    }

    /**
     * Checks isAdded before calling getResources, which needs the fragment attached. Without a job
     * id, the id field stays null in the request.
     */
    private void doGetJobDetail()
    {
        if (!requestRunning) {
            if (!isAdded()) return;
            String json;
            url = getResources().getString(R.string.JOB_DETAILS);
            requestRunning = true;
            JobDetailRequest rs = new JobDetailRequest();
            if(jobid!=null)
            {
                rs.id = this.jobid;
            }
            json = rs.toString();
            mParams = new HashMap<String, String>();
            mParams.put("json", json);
            // Checked after requestRunning is set. The offline path leaves the flag set, since
            // this screen is replaced by the home screen anyway.
            if(!gs.isConnected())
            {
                Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
                hideLoading();
                replaceFragment(new HomeFragment());
                return;
            }
            GsonRequest<DetaliiJobResponse> gsObjRequest = new GsonRequest<>(Request.Method.POST, url,
                    DetaliiJobResponse.class, null, mParams,
                    onResponse(), this);
            gsObjRequest.setShouldCache(true);
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //execute the request
            requestQueue.add(gsObjRequest);
        } else {
            Log.i("DetaliiJobFragment", "request is already running");
        }
    }

    private Response.Listener<DetaliiJobResponse> onResponse() {
        return new Response.Listener<DetaliiJobResponse>() {
            @Override
            public void onResponse(DetaliiJobResponse response) {
                // Loading and the flag are cleared before the isAdded check, so a late response
                // still resets them before it is dropped.
                hideLoading();
                requestRunning = false;
                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
                if (Integer.parseInt(response.status_code) == 200) { //response OK
                    rezult = response.rezultate;


                    //motivul de respingere in romana
                    str_rejectionsRo = rezult.rejection.ro.get("message");
                    //motivul de respingere in engleza
                    str_rejectionsEn = rezult.rejection.en.get("message");
                    // Questions are read by key in order: a map of size 3 yields "question1",
                    // "question2" and "question3". A missing key leaves a null entry.
                    HashMap<String,String> interviewItems = rezult.interview;
                    if(interviewItems!=null && interviewItems.size() > 0)
                    {

                        miniinterviu = new String[interviewItems.size()];
                        for(int i=0;i<interviewItems.size();i++)
                        {
                            miniinterviu[i] = interviewItems.get("question"+(i+1));
                        }

                        btn_pasUrmator.setImageResource(R.drawable.btn_miniinterviu);
                        // seteaza listener click pt btn pasurmator
                        btn_pasUrmator.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                            if(cv_selected > 0)
                            {
                                if(miniinterviu!=null && miniinterviu.length > 0)
                                {
                                    showMiniinterviewFragment();
                                }
                                else {
                                    if(cv_selected == 1) doAplicaRequest(1);
                                    else if(cv_selected == 2) doAplicaRequest(0);
                                }
                            }
                            else
                            {
                                AlertMaster.addToAlertQueue("Trebuie să selectezi un CV");
                            }
                            }
                        });
                    }else{
                        miniinterviu = null;
                    }
                    // Run after the rejection strings are stored, so they can block a CV. Of the
                    // two select calls below, the second wins whenever both CVs are allowed:
                    // Romanian is chosen when allowed, otherwise English.
                    updateWarnings();
                    //selecteaza automat cv-ul in engleza, apoi pe cel in romana
                    doSelectCvEn();
                    doSelectCvRo();
                }

            }
        };
    }

    /**
     * Reached only with cv_selected above 0, so lang is "ro" or "en". This fragment and myparent
     * are passed along so the interview flow can report back.
     */
    private void showMiniinterviewFragment()
    {
        String lang = "";
        if(cv_selected == 1) lang = "ro";
        else if(cv_selected == 2) lang = "en";
        gs.context.showMiniinterviu(miniinterviu,
                lang,
                jobid,
                jobName,
                jobCompany,
                this, myparent);
    }

    /**
     * Called by the success banner's timer. When attached, it reports the success through the
     * parent (if that is an AplicaFragment or MiniinterviuFragment) and through this fragment. It
     * then either pops the back stack and opens the rating screen, or presses back once.
     */
    public void goback()
    {
        if(isAdded()){
            if( parent != null){
                if (parent instanceof AplicaFragment) {
                    AplicaFragment par = (AplicaFragment) parent;
                    par.didAplicaWithSuccess();
                } else if (parent instanceof MiniinterviuFragment) {
                    MiniinterviuFragment par = (MiniinterviuFragment) parent;
                    par.didAplicaWithSuccess();
                }
            }

            didAplicaWithSuccess();
        }

        // When a rating is due, an IllegalStateException from popBackStackImmediate is swallowed,
        // so the rating screen is still added.
        if (RateDTHandler.checkRateAvailable()) {
            FragmentManager fragmentManager = gs.context.getSupportFragmentManager();
            try{
                fragmentManager.popBackStackImmediate();
            } catch (IllegalStateException e) {
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            RateFragmentStars rateFragmentStars = new RateFragmentStars();
            transaction.add(R.id.container, rateFragmentStars);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            return;
        }
        // Navigation runs even when the fragment is no longer attached. Only the success reporting
        // above depends on isAdded.
        config.context.onBackPressed();
    }

    /**
     * Returns false while nothing has been applied. After a success it cancels the 3-second auto
     * close and reports the success once, without navigating: the back press that called it still
     * closes the screen (MainActivity.onBackPressed).
     */
    public boolean gobackSimple()
    {
        if(!applied) return false;
        else if (handler != null) {
            // Clearing the handler's callbacks stops the delayed goback, which would otherwise
            // report the success a second time.
            handler.removeCallbacksAndMessages(null);
        }
        if(isAdded()){
            if( parent != null){
                if (parent instanceof AplicaFragment) {
                    AplicaFragment par = (AplicaFragment) parent;
                    par.didAplicaWithSuccess();
                } else if (parent instanceof MiniinterviuFragment) {
                    MiniinterviuFragment par = (MiniinterviuFragment) parent;
                    par.didAplicaWithSuccess();
                }
            }

            didAplicaWithSuccess();
        }
        return true;
    }

    /**
     * Sends the extended success event, with label values "Quick: yes" or "Quick: no", the listing
     * and the layout type. It then asks myparent, when set, to refresh the job with this job's id.
     */
    public void didAplicaWithSuccess()
    {
        String layoutType;
        if(APPLIED_TYPE == ResultsFragment.MODE_CARDS) layoutType = "carousel"; else layoutType = "list";
        if(isFromQuickApply)
        {
            sendEventAplicareExtendedEx("Quick: yes", listing, layoutType);
        }else{
            sendEventAplicareExtendedEx("Quick: no", listing, layoutType);
        }
        if(myparent!=null)
        {
            myparent.shouldRefreshForAplica(jobid);
        }
    }



}
