/*
 * Shows one job's details. onCreateView binds the views, reads the job id and favourite flag from
 * the arguments, and posts a details request. onResponse stores the answer in rezult and fills the
 * header, dates, restrictions, criteria, bottom bar and either a custom web ad or an HTML
 * description. The layout switches between a full-screen state and a card ("on top") state, either
 * once or by polling gs.fullcreen every 100 ms. Scroll percentage drives fades, icon swaps and
 * heart animations. Applying runs through login and profile checks, then an external-link dialog
 * or a cancellable 4-second countdown before the apply request. The answer's afterApplyData then
 * selects the follow-up screen.
 */
package com.hm.eJobsUsers.ui.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.ApplyDataListener;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.aplica.AplicaFragment;
import com.hm.eJobsUsers.ui.aplica.CerinteAngajatorFragment;
import com.hm.eJobsUsers.ui.aplica.EasyApplyFragment;
import com.hm.eJobsUsers.ui.aplica.MiniinterviuNouFragment;
import com.hm.eJobsUsers.ui.aplica.ScrisoriAplicaFragment;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.ResultsFragment;
import com.hm.eJobsUsers.ui.search.SearchResult;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Implements View.OnClickListener so that the views registered with this (logo, title, subtitle,
 * aplica button, applied layouts, requirements link) are all routed through the single onClick
 * switch further down.
 */
public class JobDetailFragment extends BaseFragment implements  View.OnClickListener
{
    /**
     * Bundle keys read in onCreateView. JOB_ID gives the id sent in the details request, and
     * FAV_STATUS seeds isFavorite so the heart and save label are drawn before the server answers.
     */
    public static final String FAV_STATUS = "isFavorit";
    public static final String JOB_ID = "job_id";
    public static final String JSON = "details_json";
    /**
     * These values match the lang argument of doAplicaRequest: 1 sends "ro" and 0 sends "en". Any
     * other value stops the request with a debug toast.
     */
    public static final int LANG_EN = 0;
    public static final int LANG_RO = 1;

    /**
     * NO_ANIM variants count as the same state in the early-return guards of setFullscreen and
     * setOnTop. setHeartOnTopAnim uses a zero duration only when state already equals
     * STATE_OT_NO_ANIM.
     */
    public static final int STATE_OT_NO_ANIM = 24;
    public static final int STATE_FS_NO_ANIM = 17;

    /**
     * STATE_UNDEFINED is the starting value, so the first setFullscreen or setOnTop call always
     * passes its guard and lays the screen out.
     */
    public static final int STATE_FS                = 16;
    public static final int STATE_OT                = 23;
    public static final int STATE_UNDEFINED         = -3;

    public String company_id;

    /**
     * Written only by setFullscreen (STATE_FS), setOnTop (STATE_OT) and the on-top animation end
     * listener (STATE_OT_NO_ANIM). Scroll handling reads it to leave the heart alone while in the
     * card state.
     */
    public int state =STATE_UNDEFINED;
    /**
     * Created by initFullscreenListener and stopped in onDestroy. While it runs, the fragment
     * re-evaluates its layout state ten times a second.
     */
    UIUpdater mUIUpdater = null;

    public boolean isFromSaved;
    /**
     * Set by the creator before showing. isFromCarousel makes onResponse start the polling updater
     * instead of going full screen at once. isJoburiFav forces rezult.favorit to 1 when the
     * details arrive.
     */
    public boolean isFromCarousel =false,isJoburiFav;
    public boolean isActiv = true;
    public String temp_candidat,temp_name,temp_title;
    public Bitmap temp_image;
    ////////////////////////
    View aplicat,inactive,bottom_container,inima_container,selection_view,vv_alpha,viewMiddleLine;
    View aplicaSmall_container,banda,paralax_content,paralaxView;
    TextView txtAplicatSuccessCerinte,txtAplicatExtern,aplica,pretitle,date_dt,title,subtitle,web,web2,txt1,txt2,txt3,txtSaveDown,txtAnulareAplica;
    TextView txtShowCerinte;
    NetworkImageView elipsa;
    ImageView inima,imgv_categorySelected,aplicaSmall,img1,img2,img3,btn_1,btn_2,imgInimaDown,imgAplicareExterna;
    LinearLayout layoutAplicat,layoutInCursAplicare,layoutAplicatExtern,layoutSaveDown;
    RelativeLayout layoutAplica,big_parent;
    ParallaxScrollView scroll;
    TextView txtRestrictions;
    ArrayList<String> arr_selected_departamente,arr_selected_nivelcariera,
            arr_selected_orase, arr_selected_tipjob,arr_selected_nivelstudii;
    /**
     * Holds the single pending apply countdown. anuleazaCountDown cancels any previous one before
     * starting a new one, so only the latest countdown can call showAplica.
     */
    CountDownTimer countDownTimer;
    /**
     * Lists loaded from GlobalSingleton in onCreateView. If loading throws, the remaining ones
     * stay null and fillSelectedStringArray skips them, so their criteria sections are left out.
     */
    NomenclatorResult arr_nivelcariera             = null;
    NomenclatorResult arr_tipjob                   = null;
    NomenclatorResult arr_departamente             = null;
    NomenclatorResult arr_orase                    = null;
    NomenclatorResult arr_studii                   = null;
    /**
     * Taken from the arguments. When it is null, the details and view requests are sent without an
     * id field set.
     */
    String jobId;
    /**
     * Set only when a favourite is removed. onDestroy then makes a FragmentSalvate parent reload
     * its list.
     */
    boolean shouldRefreshSavedJobsOnBack=false;
    /**
     * Set from rezult.anonymous and never cleared here. While true, showCompany does nothing, so
     * tapping the logo or titles does not open the company page.
     */
    private boolean isConfidential;
    /**
     * Mirrors rezult.favorit after a successful toggle. setFavoritUI and the on-top animation end
     * pick the heart icon from it.
     */
    private boolean isFavorite;
    int screen_height;
    /**
     * When extAplicat is 1 the job counts as applied in setFullscreen and handleAplica, and the
     * small apply icon shows the applied state. APPLIED_TYPE is passed through to AplicaFragment.
     */
    public int extAplicat=0,APPLIED_TYPE;
    /**
     * Starts true, so the selectDescriereUI call at the end of onCreateView returns at once
     * without touching the tab text views.
     */
    boolean isDescriereVisible = true;

    private WebView webv_anuntVideo,webv_anuntCustom,webv_anuntCustomVideo;
    /**
     * Filled from rezult.interview in onResponse. It is null when the job has no interview
     * questions, and it is handed to AplicaFragment.
     */
    private String[] miniinterviu;
    /**
     * Null until the first successful details response. Most handlers check it first, while
     * onDestroy reads it only behind hasMadeChanges, which is set only after a toggle that needed
     * it.
     */
    private DetaliiJobResult rezult;
    private ImageLoader mImageLoader;
    private View parent_job_anuntCustom;
    /**
     * Header button bitmaps decoded once on the first scroll callback and reused on every later
     * swap between dark and white icons.
     */
    Bitmap close_btn_black,share_btn_black,close_btn_white,share_btn_white;

    /**
     * Target top margin of the heart container when downAnim moves it to the bottom, computed in
     * onCreateView from the screen height.
     */
    int downMargin;
    /**
     * Chooses the simple or full parallax header layout, and whether downMargin leaves 80 dp or
     * 102 dp at the bottom.
     */
    public boolean simpleLayout = true;
    public boolean isOnTop =false;

    /**
     * The list item that opened this screen. It pre-fills the bottom bar before the network
     * answer, and its favorit and aplicat fields are updated when those change here so the list
     * shows the new state.
     */
    public SearchResult searchRezult;

    /**
     * When true, the root view is made INVISIBLE right after inflation.
     */
    public boolean shouldStartHidden;
    /**
     * Told about apply results. It gets afterApplyData with code 1 on success, null with 0 on
     * failure, and null with 1, 1 after an accepted external apply.
     */
    public ApplyDataListener listenerApplyData;
    /**
     * Server data returned after applying. showAplicat reads its step counters to pick the message
     * and sets requestCode, which onClickCerinte uses to choose the screen to open.
     */
    public AfterApplyData afterApplyData;

    /**
     * Called when the card-state overlay (selection_view) is tapped, so a pager holding several
     * details can react to the choice.
     */
    public onJobSelectedFromPager listener;

    public interface onJobSelectedFromPager
    {
        void didSelectJob();
    }

    /**
     * Repeats a runnable on the main looper every UPDATE_INTERVAL ms. Each run reposts itself, so
     * calling startUpdates twice starts two chains. stopUpdates removes every pending post of the
     * shared runnable, which ends both.
     */
    public class UIUpdater {
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable mStatusChecker;
        /**
         * With 100 ms the wrapped runnable runs about ten times a second until stopUpdates is
         * called.
         */
        private int UPDATE_INTERVAL = 100;//millis

        public UIUpdater(final Runnable uiUpdater)
        {
            // Runs the caller's work first, then schedules itself again. The chain only ends
            // through removeCallbacks.
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    uiUpdater.run();
                    mHandler.postDelayed(mStatusChecker, UPDATE_INTERVAL);
                }
            };
        }

        /**
         * Runs the first pass immediately on the calling thread instead of waiting one interval.
         */
        public synchronized void startUpdates(){
            mStatusChecker.run();
        }

        public synchronized void stopUpdates(){
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    private boolean hasMadeChanges;
    public long lastApplyTimestamp;
    ////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reports the screen name for analytics before any view work.
        sendScreenName("Detalii Job");
        // Both values are converted from dp once here. heightpx is then reduced by deltaPx further
        // down to give the header height used by the heart animations.
        deltaPx = (int)config.convertDpToPixel(deltaDp);
        heightpx = (int)config.convertDpToPixel(heightDP);
        // Inflated without a parent, so layout params come from whatever container the fragment is
        // placed in.
        rootView = inflater.inflate(R.layout.fragment_job_detail_simple, null);

        // The four info icons (two per layout variant) open explanatory banner fragments, one kind
        // for the company and one for the ad.
        rootView.findViewById(R.id.img_1_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanieBannerExp();
            }
        });

        rootView.findViewById(R.id.img_2_q).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnuntBannerExp();
            }
        });

        rootView.findViewById(R.id.img_1_q1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompanieBannerExp();
            }
        });

        rootView.findViewById(R.id.img_2_q1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnuntBannerExp();
            }
        });

        rootView.setOnClickListener(this);

        date_dt = (TextView) rootView.findViewById(R.id.date_dt);

        // getNomenclatoare may throw if the lists are not loaded. The catch swallows it, and every
        // list not yet assigned when it throws stays null. Departments are stored sorted
        // alphabetically.
        try
        {
            arr_nivelcariera = GlobalSingleton.getInstance().getNomenclatoare().nivelcariera;
            arr_tipjob = GlobalSingleton.getInstance().getNomenclatoare().tipjob;
            arr_departamente = GlobalSingleton.getInstance().getNomenclatoare().departamente.getSortedAlphabetically();
            arr_orase = GlobalSingleton.getInstance().getNomenclatoare().orase;
            arr_studii   = GlobalSingleton.getInstance().getNomenclatoare().nivelstudii;
        }
        catch (Exception e){}
        /////////////////

        aplicat                     = rootView.findViewById(R.id.aplicat);
        inactive                    = rootView.findViewById(R.id.inactive);
        bottom_container            = rootView.findViewById(R.id.bottom_container);
        selection_view              = (View)rootView.findViewById(R.id.selection_view);
        // Hidden start: the view is laid out but not drawn until someone else makes it visible.
        if(shouldStartHidden)
            rootView.setVisibility(View.INVISIBLE);
        ///////////////////////////////////////////////////////////////
        big_parent          = (RelativeLayout)rootView.findViewById(R.id.big_parent);
        banda               = rootView.findViewById(R.id.banda);
        vv_alpha            = rootView.findViewById(R.id.vv_alpha);
        scroll              = (ParallaxScrollView)rootView.findViewById(R.id.scroll);

        // The parallax header is inflated against scroll without attaching, then handed to the
        // scroll view. Its children are looked up only after that.
        if(simpleLayout)
            paralaxView         = LayoutInflater.from(gs.context).inflate(R.layout.cell_paralax_simple, scroll, false);
        else paralaxView         = LayoutInflater.from(gs.context).inflate(R.layout.cell_paralax, scroll, false);


        scroll.setParallaxView(paralaxView);
        txtRestrictions = (TextView)rootView.findViewById(R.id.restrictions);
        paralax_content     = paralaxView.findViewById(R.id.paralax); // parallax content
        elipsa              = (NetworkImageView) paralaxView.findViewById(R.id.elipsa_content);
        elipsa.setOnClickListener(this);
        title               = (TextView) paralaxView.findViewById(R.id.title);
        title.setTypeface(TypeFaces.getOpenSans());
        subtitle            = (TextView)paralaxView.findViewById(R.id.subtitle);
        subtitle.setTypeface(TypeFaces.getMontSerratBold());
        inima               = (ImageView) rootView.findViewById(R.id.img_save_search);
        // The header heart starts GONE. The heart animations make its container visible.
        inima.setVisibility(View.GONE);
        if(inima!=null)
        {
            inima.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnPressed_favorite();
                }
            });
        }
        // Hidden at start. setHeartOnTopAnim and setHeartFullScreenAnim make it visible on their
        // first frame.
        inima_container     = rootView.findViewById(R.id.img_heart_container);
        inima_container.setVisibility(View.GONE);
        imgInimaDown        = (ImageView)rootView.findViewById(R.id.img_heart_down);
        txtSaveDown        = (TextView)rootView.findViewById(R.id.txt_save_down);
        //LAYOUT SAVE
        layoutSaveDown           = (LinearLayout) rootView.findViewById(R.id.layout_save);
        // The bottom save row triggers the same favourite toggle as the heart.
        if(layoutSaveDown!=null)
        {
            layoutSaveDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnPressed_favorite();
                }
            });
        }
        /////////////////////////////////////////////////////////////////
        aplicaSmall         = (ImageView)rootView.findViewById(R.id.img_aplica);

        // This click calls showAplica() without the quick-apply flag. When the on-top animation
        // ends it is replaced by a listener that calls showAplica(true).
        if(aplicaSmall!=null)
        {
            aplicaSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAplica();
                }
            });
        }
        aplicaSmall_container       = rootView.findViewById(R.id.img_aplica_container);
        // Hidden at start. Every heart animation also ends by setting it GONE again.
        aplicaSmall_container.setVisibility(View.GONE);

        //////////////////////////////////	SETUP UI SCROLL VIEW
        web                                 = (TextView)   rootView.findViewById(R.id.webview);
        web2                                = (TextView)   rootView.findViewById(R.id.webview2);
        webv_anuntVideo                     = (WebView) rootView.findViewById(R.id.webv_job_anunt_video);
        webv_anuntCustom                    = (WebView) rootView.findViewById(R.id.webv_job_anuntCustom);
        webv_anuntCustomVideo               = (WebView)rootView.findViewById(R.id.webv_job_anuntCustom_video);
        parent_job_anuntCustom              = (View) rootView.findViewById(R.id.parent_job_anuntCustom);
        pretitle                            = (TextView)   rootView.findViewById(R.id.pretitle);
        aplica                              = (TextView)  rootView.findViewById(R.id.aplica);

        // btn_1 acts as back by asking the activity to handle a back press.
        btn_1                               = (ImageView)rootView.findViewById(R.id.btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // btn_2 shares rezult. shareCUrrentJob returns at once while it is still null.
        btn_2                               = (ImageView)rootView.findViewById(R.id.btn_2);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              shareCUrrentJob(rezult);
            }
        });
        aplica.setTypeface(TypeFaces.getMontSerratBold());
        pretitle.setTypeface(TypeFaces.getOpenSansBold());

        // Endpoint for the details request in startRequest. doAplicaRequest later overwrites the
        // same field with the apply endpoint.
        url = getResources().getString(R.string.JOB_DETAILS);
        mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
        // Form parameters for Volley requests. Each request method replaces this map with a fresh
        // one holding a single "json" entry.
        mParams = new HashMap<>();

        layoutAplica            = (RelativeLayout) rootView.findViewById(R.id.layout_aplica);
        layoutInCursAplicare    = (LinearLayout) rootView.findViewById(R.id.layout_in_curs_aplicare);
        layoutAplicat           = (LinearLayout) rootView.findViewById(R.id.layout_aplicat);
        layoutAplicatExtern           = (LinearLayout) rootView.findViewById(R.id.layout_aplicat_extern);
        txtAplicatExtern        = (TextView)rootView.findViewById(R.id.txt_aplicat_extern);
        viewMiddleLine          = rootView.findViewById(R.id.view_middle_line);
        txtAnulareAplica        = (TextView)rootView.findViewById(R.id.txt_anuleaza_aplicare);
        imgAplicareExterna      = (ImageView)rootView.findViewById(R.id.img_aplicare_ex);
        txtAplicatSuccessCerinte= (TextView)rootView.findViewById(R.id.txt_aplicat_success_cerinte);
        txtShowCerinte          = (TextView)rootView.findViewById(R.id.txt_vezi_cerintele);

        // Status texts are set as HTML so the bold markup in the strings renders.
        txtAplicatExtern.setText(Html.fromHtml(getString(R.string.aplicat_extern_succes)));
        txtAplicatSuccessCerinte.setText(Html.fromHtml("<b>Ai aplicat cu succes.</b>"));
        txtAplicatSuccessCerinte.setPadding(0,(int)config.convertDpToPixel(5),0,0);
        txtShowCerinte.setVisibility(View.GONE);
        txtShowCerinte.setOnClickListener(this);

        // Without arguments, jobId stays null and no job-view event is sent.
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            jobId                   = bundle.getString(JOB_ID);
            isFavorite              = bundle.getBoolean(FAV_STATUS);
            sendJobViewEvent(jobId);
        }

        ////////////appsflyer Integration
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        // Analytics content-view event. The id is concatenated with "", so a missing id is sent as
        // the text "null".
        eventValue.put("af_content_type", "job");
        eventValue.put("af_content_id",   "" + jobId);
        AppsFlyerLib.getInstance().logEvent(gs.context, "af_content_view", eventValue);
        //////////////////////////////

        setFavoritUI();
        // The heart is drawn from the argument flag first, then the details request starts. The
        // network answer arrives later and redraws the screen.
        startRequest();

        // Compound assignment: heightpx is reduced by deltaPx and the result is also copied into
        // original_H. If conversion gave 520 and 50, both become 470.
        original_H  = heightpx -= deltaPx;
        // Screen size in pixels from the default display. Only the height is kept.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_height = size.y;
        // Remaining height below the header minus twice deltaPx. With height 1920, deltaPx 50 and
        // original_H 470 this gives 1350.
        delta_total_H = screen_height - deltaPx*2 - original_H;

        // topMargin is the heart's resting top position. downMargin is the bottom target: screen
        // height minus 2×deltaDp minus 102 dp (80 dp for the simple layout), for example
        // 1920−100−204 = 1716 at a scale of 2 px per dp.
        topMargin = heightpx;
        downMargin = (int)(screen_height - config.convertDpToPixel(deltaDp)*2-config.convertDpToPixel(102));
        if(simpleLayout)
            downMargin = (int)(screen_height - config.convertDpToPixel(deltaDp)*2-config.convertDpToPixel(80));

        // Title and overlay start fully transparent. setOnScrollPercentaje fades them in as the
        // header scrolls away.
        pretitle.setAlpha(0);
        vv_alpha.setAlpha(0);
        // Every scroll step reports a percentage of the parallax scrolled, which drives fades,
        // icon colour and heart position.
        scroll.setScrollEvent(new ParallaxScrollEvent() {

            @Override
            public void onScroll(double percentage, double value, View parallaxView) {
                setOnScrollPercentaje(percentage);
            }
        });


        subtitle.setOnClickListener(this);
        title.setOnClickListener(this);
        aplica.setOnClickListener(this);
        layoutAplicat.setOnClickListener(this);
        layoutAplicatExtern.setOnClickListener(this);
        //
        img1 = (ImageView)rootView.findViewById(R.id.img_1);
        txt1 = (TextView)rootView.findViewById(R.id.txt_1);
        img2 = (ImageView)rootView.findViewById(R.id.img_2);
        txt2 = (TextView)rootView.findViewById(R.id.txt_2);
        img3 = (ImageView)rootView.findViewById(R.id.img_3);
        txt3 = (TextView)rootView.findViewById(R.id.txt_3);
        //////////
        txt1.setTypeface(TypeFaces.getOpenSans());
        txt2.setTypeface(TypeFaces.getOpenSans());
        txt3.setTypeface(TypeFaces.getOpenSans());
        //////////
        if(searchRezult!=null)
            fillBottomBarUIFrom(searchRezult.aplicat, searchRezult.aplicanti_count, searchRezult.aplicanti_count, searchRezult.data_formatata);
        //////////////////////////////////////////////////
        selectDescriereUI();
        // The small apply icon shows the applied state at once when the creator marked the job as
        // externally applied.
        if(extAplicat==1)
            aplicaSmall.setImageResource(R.drawable.btn_applied);
        else
            aplicaSmall.setImageResource(R.drawable.btn_quickapply);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDestroy()
    {
        // Stops the polling updater so it cannot call setFullscreen or setOnTop on destroyed
        // views.
        super.onDestroy();
        if(mUIUpdater!=null)
            mUIUpdater.stopUpdates();

        // Each parent type gets the changes it needs. ResultsFragment always runs its back
        // animation, FragmentSalvate reloads after a removal, and the others are told the new
        // favourite status only when a toggle succeeded.
        if(parent instanceof ResultsFragment)
        {
            if(hasMadeChanges)
                shouldRefreshForFavorite(jobId, rezult.favorit==1);

            ((ResultsFragment)parent).performBackAnim();
        }
        else if(parent instanceof FragmentSalvate)
        {
            if(shouldRefreshSavedJobsOnBack)
                ((FragmentSalvate)parent).getJoburi();
            
        }
        else if(parent instanceof ProfilContainerFragment)
        {
            if(hasMadeChanges)
            {
                shouldRefreshForFavorite(jobId, rezult.favorit==1);
            }
        }
        else if(parent instanceof CompanieFragment)
        {
            if(hasMadeChanges)
            {
                shouldRefreshForFavorite(jobId, rezult.favorit==1);
            }
        }
    }
    /////////////UI Functions

    public void setFullscreen()
    {
        // Already full screen: skip unless forceOneUpdate asks for one more pass. The flag is
        // consumed just below, so a forced pass happens once.
        if((state==STATE_FS||state==STATE_FS_NO_ANIM)&&!forceOneUpdate){

            return;
        }
        state = STATE_FS;
        forceOneUpdate=false;
        // Looks selection_view up again from the current view when there is one, in case the field
        // was bound to an earlier view.
        View rView = this.getView();
        if(rView!=null)
            selection_view = this.getView().findViewById(R.id.selection_view);

        if(selection_view!=null)
            selection_view.setVisibility(View.GONE);

        // Decides the apply area. Not applied and not external-applied means either a resumed
        // countdown or the apply button. Otherwise the applied view is shown.
        if(aplica!=null&&rezult!=null)
        {
            if(rezult.aplicat!=1&&extAplicat!=1)
            {
                // Time since the last apply tap. Within 4000 ms the countdown is resumed with what
                // is left. For example, a tap 1500 ms ago resumes with 2500.
                long delta = System.currentTimeMillis() - lastApplyTimestamp;

                if(delta <4000)
                {
                    layoutAplica.setVisibility(View.GONE);
                    layoutAplicatExtern.setVisibility(View.GONE);
                    layoutInCursAplicare.setVisibility(View.VISIBLE);

                    // The remaining time is measured again here rather than reusing delta, so the
                    // countdown matches the clock at the moment it starts.
                    anuleazaCountDown(4000 - (System.currentTimeMillis() - lastApplyTimestamp));
                }
                else
                {
                    layoutAplica.setVisibility(View.VISIBLE);
                    aplica.setVisibility(View.VISIBLE);
                    aplica.setEnabled(true);
                    // A source of "inactive" hides every apply control and shows the cannot-apply
                    // notice, even after the apply button was just made visible above.
                    if(rezult.source!=null)
                    {
                        if(rezult.source.equalsIgnoreCase("inactive"))
                        {
                            aplica.setVisibility(View.GONE);
                            aplica.setEnabled(false);
                            rootView.findViewById(R.id.ll_aplica).setVisibility(View.GONE);
                            imgAplicareExterna.setVisibility(View.GONE);
                            showInactive();
                        }
                    }

                }
            }
            else
            {
                // Applied jobs hide the apply button and external icon and disable the button so
                // that extra taps cannot send a second request.
                aplica.setVisibility(View.GONE);
                imgAplicareExterna.setVisibility(View.GONE);
                showAplicat();
                aplica.setEnabled(false);
            }
        }
        // Full screen shows the band and hides the bottom info bar. setOnTop does the reverse.
        if(banda!=null){

            banda.setVisibility(View.VISIBLE);

        }
        if(bottom_container!=null){

            bottom_container.setVisibility(View.GONE);
        }

        // Margins are reset to zero in full screen. setOnTop gives the card 3×5 dp at the sides
        // and 5×5 dp at the top and bottom.
        if(big_parent!=null)
        {
            float margin = config.convertDpToPixel(10);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) big_parent.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
        }
        // Animates the heart and apply icon back from the enlarged card position.
        setHeartFullScreenAnim();
    }

    public void setOnTop()
    {
        // Already in the card state: skip unless forceOneUpdate is set. The flag is cleared right
        // after.
        if((state==STATE_OT||state==STATE_OT_NO_ANIM)&&!forceOneUpdate)
            return;

        state = STATE_OT;
        forceOneUpdate=false;
        // Posted so the jump to the top happens after pending layout passes, when the scroll range
        // is known.
        scroll.post(new Runnable()
        {
            public void run()
            {
                scroll.fullScroll(View.FOCUS_UP);
            }
        });

        // The overlay covers the card. A tap goes to listener.didSelectJob when a listener is set.
        if(selection_view!=null)
        {
            selection_view.setVisibility(View.VISIBLE);
            selection_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.didSelectJob();
                }
            });
        }
        // In card mode the apply button, external icon and applied views are all hidden.
        if(aplica!=null)
        {
            aplica.setVisibility(View.GONE);
            imgAplicareExterna.setVisibility(View.GONE);
            hideAplicat();

        }
        if(banda!=null){

            banda.setVisibility(View.GONE);
        }

        if(bottom_container!=null){

            bottom_container.setVisibility(View.VISIBLE);
        }

        if(big_parent!=null)
        {
            float margin = config.convertDpToPixel(5);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) big_parent.getLayoutParams();
            // The cast applies to margin before the multiplication. If 5 dp is 10 px, the margins
            // are 30, 50, 30, 50 px.
            layoutParams.setMargins((int)margin*3, (int)margin*5, (int)margin*3, (int)margin*5);
        }
        setHeartOnTopAnim();
    }
    /**
     * One-shot override for the state guards in setFullscreen and setOnTop. shouldRefreshForAplica
     * sets it to force a redraw after applying.
     */
    boolean forceOneUpdate=false;
    /**
     * Replaces any running updater with one that follows gs.fullcreen. Because both target methods
     * return early when the state is unchanged, repeated polling only acts when the flag changes.
     */
    public void initFullscreenListener()
    {
        if(mUIUpdater!=null)
            mUIUpdater.stopUpdates();
        mUIUpdater = new UIUpdater(new Runnable(){
            @Override
            public void run()
            {
                // True leads to the full-screen layout and false to the card layout, checked again
                // on every tick.
                if(gs.fullcreen)
                    setFullscreen();
                else setOnTop();

            }
        });
        mUIUpdater.startUpdates();

    }
    /**
     * Shows the applied state. External jobs show the external-applied row. Otherwise
     * afterApplyData's step counters pick the message and requestCode: −1 profile, 0 requirements,
     * 1 or 2 CV, 3 mini-interview, 4 cover letter. Without afterApplyData, a plain success text is
     * shown.
     */
    public void showAplicat()
    {
        // A URL longer than 3 characters that does not start with "mailto" counts as an external
        // apply link. The same test is repeated in handleAplica, showAplica and onResponse.
        if(rezult!=null&&rezult.externalApplyUrl!=null&&rezult.externalApplyUrl.length()>3&&!rezult.externalApplyUrl.startsWith("mailto")) // inseamna ca o sa ai icon de external apply aici
        {
            layoutAplicatExtern.setVisibility(View.VISIBLE);
            layoutAplicat.setVisibility(View.GONE);
            layoutAplica.setVisibility(View.GONE);

            aplicaSmall.setImageResource(R.drawable.btn_applied);
        }
        else{
            // With afterApplyData present the link is shown first and then hidden again by the
            // branches that have nothing to open.
            if(afterApplyData!=null)
            {
                txtShowCerinte.setVisibility(View.VISIBLE);
                // A null or empty after-apply counter falls to the plain success text and code −1
                // below.
                if(afterApplyData.check_steps_after_apply!=null&&!afterApplyData.check_steps_after_apply.isEmpty()){

                    // Both counters "0": nothing left to do. Code −1 makes onClickCerinte ignore
                    // taps.
                    if(afterApplyData.check_steps_after_apply.equals("0")&&afterApplyData.check_steps_before_apply.equals("0"))
                    {
                        txtAplicatSuccessCerinte.setText(Html.fromHtml("<b>Ai aplicat cu succes.</b>"));
                        txtAplicatSuccessCerinte.setPadding(0,(int)config.convertDpToPixel(5),0,0);
                        txtShowCerinte.setVisibility(View.GONE);
                        afterApplyData.requestCode = -1; // deschide profil
                    }
                    else if(afterApplyData.check_steps_after_apply.equals("0")){

                        if(afterApplyData.check_steps_before_apply.equals("1"))
                        {
                            // A cover letter state of 1 wins over the mini-interview. Only one
                            // thing is reported even when both were sent.
                            if(afterApplyData.getCoverLetterRequestState()==1)
                            {
                                txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Ai atașat o scrisoare de intenție."));
                                txtShowCerinte.setText("Vezi scrisoare");
                                afterApplyData.requestCode = 4; // deschide scrisoare aplica
                            }

                            else if(afterApplyData.getMiniInterviewRequestState()==1)
                            {
                                // Code 3 later opens the mini-interview with the stored answers.
                                txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Ai completat mini-interviul angajatorului."));
                                txtShowCerinte.setText("Vezi mini-interviu");
                                afterApplyData.requestCode = 3; // deschide mini-interviu
                            }
                            else
                            {
                                // Neither item was sent, so plain success text and code −1.
                                txtAplicatSuccessCerinte.setText(Html.fromHtml("<b>Ai aplicat cu succes.</b>"));
                                txtAplicatSuccessCerinte.setPadding(0,(int)config.convertDpToPixel(5),0,0);
                                txtShowCerinte.setVisibility(View.GONE);
                                afterApplyData.requestCode = -1; // deschide profil
                            }
                        }
                        else
                        {
                            // Before-apply is neither "0" nor "1": all requirements were met, and
                            // code 0 opens the requirements list.
                            txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Ai îndeplinit toate cerințele angajatorului."));
                            txtShowCerinte.setText("Vezi cerintețele");
                            afterApplyData.requestCode = 0; // deschide cerintele
                        }

                    }
                    else if(afterApplyData.check_steps_after_apply.equals("1"))
                    {
                        // After-apply "1": the first missing item in the order cover letter,
                        // mini-interview, English CV, Romanian CV decides the text. If none
                        // matches, the text and requestCode keep their earlier values.
                        if(afterApplyData.getCoverLetterRequestState()==0)
                        {
                            txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Nu uita să atașezi scrisoarea de intenție cerută de angajator! Vei avea mai multe sanse de a fi chemat la interviu."));
                            txtShowCerinte.setText("Atașează scrisoare");
                            afterApplyData.requestCode = 4; // deschide scrisoare aplica
                        }
                        else if(afterApplyData.getMiniInterviewRequestState()==0)
                        {
                            // Reached only when the cover letter is not outstanding.
                            txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Nu uita să completezi mini-interviul cerut de angajator! Vei avea mai multe sanse de a fi chemat la interviu."));
                            txtShowCerinte.setText("Completează mini-interviu");
                            afterApplyData.requestCode = 3; // deschide mini-interviu
                        }
                        else if(afterApplyData.getCVEnRequestState()==0&&!afterApplyData.cv_request.equals("all"))
                        {
                            // CV items count only when cv_request is not "all".
                            txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în engleză cerut de angajator! Vei avea mai multe sanse de a fi chemat la interviu."));
                            txtShowCerinte.setText("Completează CV");
                            afterApplyData.requestCode = 2; // deschide cv in engleza
                        }
                        else if(afterApplyData.getCVRoRequestState()==0&&!afterApplyData.cv_request.equals("all"))
                        {
                            txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în română cerut de angajator! Vei avea mai multe sanse de a fi chemat la interviu."));
                            txtShowCerinte.setText("Completează CV");
                            afterApplyData.requestCode = 1; // deschide cv in romana
                        }

                    }
                    else if(Integer.parseInt(afterApplyData.check_steps_after_apply)>1)
                    {
                        // More than one step left: the count is put in the text and code 0 opens
                        // the full list. parseInt throws NumberFormatException on a non-numeric
                        // counter.
                        txtAplicatSuccessCerinte.setText(formatSuccesCerinteText("Ai "+afterApplyData.check_steps_after_apply+" cerințe din partea angajatorului! Completează-le și vei avea mai multe șanse de a fi chemat la interviu."));
                        txtShowCerinte.setText("Vezi cerintețele");
                        afterApplyData.requestCode = 0; // deschide cerintele
                    }
                }
                else
                {
                    // Empty counter: plain success and code −1.
                    txtAplicatSuccessCerinte.setText(Html.fromHtml("<b>Ai aplicat cu succes.</b>"));
                    txtAplicatSuccessCerinte.setPadding(0,(int)config.convertDpToPixel(5),0,0);
                    txtShowCerinte.setVisibility(View.GONE);
                    afterApplyData.requestCode    = -1;
                }
            }
            else
            {
                // No afterApplyData, for example when the applied state comes from the list item.
                // Only the plain text is shown, and requestCode is left as it was.
                txtAplicatSuccessCerinte.setText(Html.fromHtml("<b>Ai aplicat cu succes.</b>"));
                txtAplicatSuccessCerinte.setPadding(0,(int)config.convertDpToPixel(5),0,0);
                txtShowCerinte.setVisibility(View.GONE);
            }
            // Every non-external path ends with only the applied layout visible and the small icon
            // switched to applied.
            layoutAplicatExtern.setVisibility(View.GONE);
            layoutAplica.setVisibility(View.GONE);
            layoutInCursAplicare.setVisibility(View.GONE);
            layoutAplicat.setVisibility(View.VISIBLE);
            aplicaSmall.setImageResource(R.drawable.btn_applied);
        }
    }

    /**
     * Two HTML lines: a bold dark success line, then the given text in grey. Both end with a line
     * break.
     */
    Spanned formatSuccesCerinteText(String add)
    {
        return Html.fromHtml("<b><font color=\"#111111\">Ai aplicat cu succes. </font></b><br/>" +
                "<font color= \"#555555\">" + add + " </font><br/>");
    }

    /**
     * Shows the cannot-apply notice. The caller hides the apply controls.
     */
    public void showInactive()
    {
        rootView.findViewById(R.id.txt_cant_apply).setVisibility(View.VISIBLE);
    }
    /**
     * Hides both applied views. Used in card mode, where the bottom bar takes their place.
     */
    public void hideAplicat()
    {
        aplicat.setVisibility(View.GONE);
        layoutAplicat.setVisibility(View.GONE);

    }
    /**
     * Opens a banner fragment with fixed title and body text. showAnuntBannerExp below works the
     * same way for the ad.
     */
    public void showCompanieBannerExp()
    {
        FragmentBannerExp frag = new FragmentBannerExp();
        frag.title = "Companie verificată";
        frag.content = "Compania și activitățile ei au fost verificate de echipa eJobs pe website-urile autorităților și ale ministerelor naționale, iar informațiile declarate corespund cu acestea.";

        addFragment(frag);
    }
    public void showAnuntBannerExp()
    {
        FragmentBannerExp frag = new FragmentBannerExp();
        frag.title = "Anunț verificat";
        frag.content = "Acest anunț a fost verificat de echipa eJobs pentru a elimina posibile neconcordanțe, greșeli sau conținut discriminatoriu.";

        addFragment(frag);
    }

    /**
     * Returns a copy of bitmap with rounded corners of round dp. Each false flag leaves that
     * corner square. Any exception, for example from a recycled bitmap, returns the input
     * unchanged.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float round, boolean topLeft, boolean topRight,
                                                boolean bottomLeft, boolean bottomRight)
    {
        int color = 0xFF424242;

        MainActivity context = (MainActivity) gs.context;
        try
        {
            // ARGB_8888 output so the area outside the rounded mask stays transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = config.convertDpToPixel(round);

            paint.setAntiAlias(true);
            // Clears the output to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // Draws the rounded mask. Each corner that must stay square is then covered with a
            // filled quarter of the bitmap. For a 200×100 bitmap with topLeft false, the rectangle
            // 0,0–100,50 is filled, which removes that corner's rounding.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            ////////////////////////////////////////////////////////////
            if (!topLeft)
                canvas.drawRect(new Rect(0, 0, bitmap.getWidth()/2, bitmap.getHeight()/2), paint);

            if (!topRight)
                canvas.drawRect(new Rect(bitmap.getWidth()/2, 0, bitmap.getWidth(), bitmap.getHeight()/2), paint);

            if (!bottomRight)
                canvas.drawRect(new Rect(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth(), bitmap.getHeight()), paint);

            if (!bottomLeft)
                canvas.drawRect(new Rect(0, bitmap.getHeight()/2, bitmap.getWidth()/2, bitmap.getHeight()), paint);

            // SRC_IN keeps source pixels only where the mask was painted, so the photo takes the
            // mask's shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;

        }catch (Exception e){
            return bitmap;
        }
    }
    ////////////
    int type=3; // nimic

    /**
     * Places the apply container at the header bottom (heightpx) with a 7 dp right margin, then
     * hides it.
     */
    private void setHeartFullScreen()
    {
        if(inima_container!=null&&aplicaSmall_container!=null)
        {
            RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) aplicaSmall_container.getLayoutParams();
            paramsLayout.setMargins( 0,heightpx, (int)(config.convertDpToPixel(7)), 0);
            aplicaSmall_container.setLayoutParams(paramsLayout);
            aplicaSmall_container.setVisibility(View.GONE);
        }
    }
    /**
     * Header height in dp before conversion. onCreateView converts it and then subtracts deltaPx.
     */
    int heightDP = 260;
    /**
     * Offset in dp used for the heart's travel, the bottom margin maths and the scroll formula.
     * Static, so all instances share it.
     */
    static int deltaDp = 25;
    int deltaPx=0,heightpx =0;

    /**
     * Moves the heart from the full-screen position to the card position over 400 ms, or instantly
     * in STATE_OT_NO_ANIM. The heart's right margin grows and both icons scale from 1 to 1.35.
     * Does nothing before rezult arrives.
     */
    private void setHeartOnTopAnim()
    {
        // Both containers are needed because every animation frame changes their layout params.
        if(inima_container==null||aplicaSmall_container==null) return;
        if(rezult==null)
        {
            return;
        }
        // The apply icon sits 2 dp above the heart's top line.
        final int heightpx3 = (int)(heightpx - config.convertDpToPixel(2));
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
                // Right margin runs from 17 dp to 17 dp + (17 dp + 2×deltaPx). With 17 dp = 34 px
                // and deltaPx = 50 it goes from 34 to 168 px.
                int listMargin = (int)((int)(config.convertDpToPixel(17)) + ((int)(config.convertDpToPixel(17))+deltaPx*2) * interpolatedTime);
                paramsLayout.setMargins( 0, heightpx , (int)listMargin, 0);
                inima_container.setLayoutParams(paramsLayout);
                inima_container.setVisibility(View.VISIBLE);
                inima_container.setScaleX((float)(1 + (interpolatedTime*0.35)));
                inima_container.setScaleY((float)(1 + (interpolatedTime*0.35)));

                RelativeLayout.LayoutParams paramsLayout2 = (RelativeLayout.LayoutParams) aplicaSmall_container.getLayoutParams();
                paramsLayout2.setMargins( 0,heightpx3, (int)(config.convertDpToPixel(7) + interpolatedTime * config.convertDpToPixel(8)), 0);
                aplicaSmall_container.setLayoutParams(paramsLayout2);
                aplicaSmall_container.setScaleX((float)(1 +  (interpolatedTime*0.35)));
                aplicaSmall_container.setScaleY((float)(1 +  (interpolatedTime*0.35)));
            }
        };
        // Zero duration applies only when the state is already STATE_OT_NO_ANIM. setOnTop sets
        // STATE_OT before calling, so a normal switch animates.
        a.setDuration(state==STATE_OT_NO_ANIM?0:400);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // At the end the apply container is hidden, then the icons and click action follow
                // the current result.
                aplicaSmall_container.setVisibility(View.GONE);

                if(rezult!=null)
                {
                    // Applied jobs lose the container click. Others get the quick-apply path
                    // through showAplica(true).
                    if(rezult.aplicat==1)
                    {
                        aplicaSmall.setImageResource(R.drawable.btn_applied);
                        aplicaSmall_container.setOnClickListener(null);

                    }
                    else
                    {
                        aplicaSmall.setImageResource(R.drawable.btn_quickapply);
                        aplicaSmall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAplica(true);
                            }
                        });
                    }
                    // The header heart is refreshed from isFavorite because a toggle may have
                    // happened while the card was shown.
                    if(isFavorite)
                        inima.setImageResource(R.drawable.icon_heart_orange);
                    else inima.setImageResource(R.drawable.home_heart_orange);
                }
                else
                    state=STATE_OT_NO_ANIM;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        inima_container.startAnimation(a);
    }



    /**
     * Reverse of the card animation: right margins shrink back to 7 dp and the scale goes from
     * 1.35 to 1 over 400 ms.
     */
    private void setHeartFullScreenAnim()
    {
        if(inima_container==null||aplicaSmall_container==null) return;
        // Same 2 dp lift for the apply icon as in the card animation.
        final int heightpx2 = (int)(heightpx - config.convertDpToPixel(2));

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
                // Right margin runs from 7 dp + (7 dp + 2×deltaPx) down to 7 dp. With 7 dp = 14 px
                // and deltaPx = 50 it goes from 128 to 14 px.
                paramsLayout.setMargins( 0, heightpx , (int) ((int)(config.convertDpToPixel(7))+(1- interpolatedTime) * ((int)(config.convertDpToPixel(7))+deltaPx*2)), 0);
                inima_container.setLayoutParams(paramsLayout);
                inima_container.setVisibility(View.VISIBLE);
                inima_container.setScaleX((float)(1+(1-interpolatedTime)*0.35));
                inima_container.setScaleY((float)(1+(1-interpolatedTime)*0.35));

                RelativeLayout.LayoutParams paramsLayout2 = (RelativeLayout.LayoutParams) aplicaSmall_container.getLayoutParams();
                paramsLayout2.setMargins( 0, heightpx2, (int)(config.convertDpToPixel(7)+(1- interpolatedTime) * config.convertDpToPixel(8)), 0);
                aplicaSmall_container.setLayoutParams(paramsLayout2);
                aplicaSmall_container.setScaleX((float)(1+(1- interpolatedTime)*0.35));
                aplicaSmall_container.setScaleY((float)(1+(1- interpolatedTime)*0.35));
            }
        };
        a.setDuration(400);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Jobs with a custom web ad have no description to scroll through, so the heart is
                // sent straight to the bottom from topMargin.
                if(rezult!=null)
                {
                    if(rezult.custom!=null&&!(rezult.custom instanceof Boolean))
                    {
                        downAnim(-1);
                    }
                }

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                aplicaSmall_container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        inima_container.startAnimation(a);
    }



    /**
     * Last percentage from the scroll callback. upAnim reads it on every frame.
     */
    double currentPercentage = 0.0;
    /**
     * Returns false only when rounding to two decimals with "#.##" rounded the value down. 0.456
     * becomes 0.46 and passes, 0.454 becomes 0.45 and fails. If parsing fails, for example when
     * the default locale writes a comma, it returns true.
     */
    boolean precitionTest(double percentage){
        try
        {
            float num = Float.parseFloat(new DecimalFormat("#.##").format(percentage));

            if(percentage > num)
                return false;

            return true;

        }catch (Exception e){
            return true;
        }
    }

    /**
     * Top margin the heart had while following the scroll. downAnim starts from it when the
     * threshold is crossed.
     */
    float marginTop =0;
    /**
     * True while downAnim or upAnim runs. Scroll-driven heart moves are skipped so they cannot
     * fight the animation.
     */
    public boolean isAnimating = false;
    private double lastPercentage = 0;

    /**
     * Fades the header against the title and overlay, picks dark or white header buttons, and in
     * full-screen states moves the heart. Above 0.71 it animates down once, below 0.71 it animates
     * back up or tracks the scroll.
     */
    private void setOnScrollPercentaje(double percentage)
    {
        currentPercentage = percentage;
        // Fades update only for values that pass precitionTest, so values that rounding would
        // lower are skipped.
        if(precitionTest(percentage))
        {
            paralax_content.setAlpha( (float)(1-percentage));
            pretitle.setAlpha((float)percentage );
            vv_alpha.setAlpha((float)percentage);
            lastPercentage = percentage;
        }
        // Button bitmaps are decoded lazily here rather than in onCreateView, then kept for reuse.
        if(close_btn_black==null)
            close_btn_black = BitmapFactory.decodeResource(getResources(), R.drawable.close_btn_black);

        if(share_btn_black==null)
            share_btn_black = BitmapFactory.decodeResource(getResources(), R.drawable.share_btn_black);

        if(close_btn_white==null)
            close_btn_white = BitmapFactory.decodeResource(getResources(), R.drawable.close_btn_white);

        if(share_btn_white==null)
            share_btn_white = BitmapFactory.decodeResource(getResources(), R.drawable.share_btn_white);

        // Above 0.6 scrolled the header is light, so dark buttons are used, otherwise white ones.
        // type remembers the current set (1 dark, 2 white, starting at neither) so bitmaps are
        // only reset when the set changes.
        if(percentage>0.6)
        {
            if(type!=1){
                btn_1.setImageBitmap(close_btn_black);
                btn_2.setImageBitmap(share_btn_black);
                type=1;
            }
        }
        else{
            if(type!=2){
                btn_1.setImageBitmap(close_btn_white);
                btn_2.setImageBitmap(share_btn_white);
                type=2;
            }
        }
        /////////////////////////////////////
        if(state==STATE_OT||state==STATE_OT_NO_ANIM)
        {
            // The card state keeps the heart where setHeartOnTopAnim put it.
            return;
        }
        else {

            if(isAnimating)
                return;
            // ignore starts true, so the first pass above 0.71 does nothing until the scroll has
            // been below 0.71 once. The setOnScrollPercentaje(1) call for custom ads therefore
            // does not start downAnim.
            if(percentage>0.71&&!ignore)
            {
                // isUp false means the heart is already at the bottom, so nothing more is done.
                if(isUp==true)
                    downAnim(marginTop);
                else return; // Already down
                isUp=false;
            }

            else if(percentage<0.71)
            {
                // Any pass below the threshold arms the downward move for the next crossing.
                ignore = false;
                // Coming back from the bottom starts upAnim once. Later steps below 0.71 track the
                // scroll.
                if(isUp==false)
                {
                    upAnim();
                    isUp=true;
                }
                else
                {
                    //en route to down
                    RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
                    // Heart top follows the scroll: (1−p)×original_H − p×deltaDp in px. With p
                    // 0.5, original_H 470 and 50 px this gives 235−25 = 210.
                    marginTop = (float) ((1-percentage) * original_H-percentage * config.convertDpToPixel(deltaDp));
                    // The 15 px right margin matches the one downAnim and upAnim use, so the heart
                    // does not jump sideways between them.
                    paramsLayout.setMargins( 0, (int)marginTop, 15, 0);
                    inima_container.setLayoutParams(paramsLayout);
                }
            }
        }
    }
    /**
     * Header height after subtracting deltaPx, used by the scroll formula and upAnim.
     */
    int original_H = 0;
    int topMargin;
    /**
     * Tracks whether the heart is at the top (true) or was sent down by downAnim.
     */
    boolean isUp = true;
    boolean ignore = true;

    int delta_total_H = 0;

    /**
     * Animates the heart's top margin from currentMargin to downMargin over 500 ms with
     * acceleration, scaling both icons from 1.35 to 1. −1 stands for "start at topMargin". From
     * 210 to 1716, the halfway frame is 963.
     */
    public void downAnim(float currentMargin)
    {
        if(currentMargin==-1)
        {
            currentMargin = topMargin;
        }

        // Fixed at start, so a later change of downMargin does not bend a running animation.
        final int delta = (int) (downMargin - currentMargin);

        // Set before starting and cleared in onAnimationEnd. Scroll moves are blocked in between.
        isAnimating = true;
        final float finalCurrentMargin = currentMargin;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
                paramsLayout.setMargins( 0, (int) (finalCurrentMargin +interpolatedTime*delta), 15, 0);
                inima_container.setLayoutParams(paramsLayout);

                float scale = (float) (1+(1- interpolatedTime)*0.35);

                inima_container.setScaleX(scale);
                inima_container.setScaleY(scale);
                aplicaSmall_container.setScaleX(scale);
                aplicaSmall_container.setScaleY(scale);
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // The apply icon is hidden for the whole trip because it does not move with the
                // heart.
                aplicaSmall_container.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        a.setDuration(500); // in ms
        a.setInterpolator(new AccelerateInterpolator());
        inima_container.startAnimation(a);
    }

    /**
     * Moves the heart back to topMargin over 500 ms. The start offset is recomputed on each frame
     * from currentPercentage, so scrolling during the animation changes the path.
     */
    public void upAnim()
    {
        isAnimating = true;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Same formula as the scroll tracking. With 0.5, 470 and 50 px it gives 210, the
                // position the heart would have if it had followed the scroll.
                int delta_total_H2 = (int) ((1-currentPercentage) * original_H-currentPercentage * config.convertDpToPixel(deltaDp));
                // Distance from the scroll-tracked spot to the bottom target. With 210 and 1716
                // this is 1506, so the first frame sits at topMargin + 1506.
                int delta = Math.abs(delta_total_H2-downMargin);
                RelativeLayout.LayoutParams paramsLayout = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
                paramsLayout.setMargins( 0, (int) (topMargin +(1-interpolatedTime)*delta), 15, 0);
                inima_container.setLayoutParams(paramsLayout);
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating=false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        a.setDuration(500); // in ms
        a.setInterpolator(new AccelerateInterpolator());
        inima_container.startAnimation(a);
    }

    View rootView =null;
    /**
     * Switches to the description tab, then shows its stored HTML if it was built. showCriterii
     * below does the same for the criteria HTML.
     */
    private void showDescriere()
    {
        selectDescriereUI();
        if(str_jobDetailContentHTML!=null)
            web.setText(Html.fromHtml(str_jobDetailContentHTML));
    }

    private void showCriterii()
    {
        if(str_criteriiHTML!=null)web.setText(Html.fromHtml(str_criteriiHTML));
        selectCriteriiUI();
    }
    /**
     * Filled by createCriteriiHTMLString and fillBottomWithInfo. fillBottomWithInfo ends by
     * storing the criteria block in str_jobDetailContentHTML.
     */
    String str_jobDetailContentHTML,str_jobDetailHTML,str_criteriiHTML;
    TextView txt_job_descriere,txt_job_criterii;

    /**
     * The flag makes repeated calls cheap: switching to the tab already shown does nothing.
     */
    private void selectDescriereUI()
    {
        if(isDescriereVisible) return;
        isDescriereVisible = true;
        moveSelectionImgvToTextview(txt_job_descriere);
        setCategoryState(txt_job_descriere, true);
        setCategoryState(txt_job_criterii, false);
    }

    private void selectCriteriiUI()
    {
        if(!isDescriereVisible) return;
        isDescriereVisible = false;

        moveSelectionImgvToTextview(txt_job_criterii);
        setCategoryState(txt_job_descriere, false);
        setCategoryState(txt_job_criterii, true);
    }

    private void moveSelectionImgvToTextview(TextView tv)
    {
    }

    /**
     * Builds plain-text restriction lines: a language line when language is 1, then an experience
     * line with either generic wording or the listed departments. Days convert to years by
     * dividing by 365, or to months by 30 below a year: 200 gives 6 months, 400 one year, 800 two
     * years.
     */
    private ArrayList<String> getRestrictionsFromResult(DetaliiJobResult res)
    {
        ArrayList<String> arr = new ArrayList<>();
        staticData data = new staticData();
        if(rezult.restrictions == null) return arr;

        // Language ids are turned into names through staticData and joined with ", ". The trailing
        // two characters are cut off by the substring.
        if(res.restrictions.language == 1)///lang ro
        {
            ArrayList limbi = data.getLimbi();
            String str_limbi = "Cunoștințe de ";
            for(int idLimba : res.limbi)
            {
                str_limbi += data.getContainerBasedOnid(limbi, String.format("%d", idLimba)).numeRo + ", ";
            }
            arr.add(str_limbi.substring(0, str_limbi.length()-2));
        }

        // "full" (case-insensitive) uses the generic work-experience text. Any other type lists
        // departments after the duration.
        if(res.restrictions.experienceType.equalsIgnoreCase("full"))
        {
            if(res.restrictions.experience > 0)
            {
                int years = (res.restrictions.experience/365);
                if(years < 1)
                    arr.add("" + res.restrictions.experience/30 + " luni de experiență în muncă.");
                else if(years == 1)
                    arr.add("Un an de experiență în muncă.");
                else
                    arr.add("" + years + " ani de experiență în muncă.");
            }
        }
        else
        {
            if(res.restrictions.experience > 0)
            {
                String str_ani = "";
                int years = (res.restrictions.experience/365);
                if(years < 1)
                    str_ani = ""+res.restrictions.experience/30 + " luni de experiență în ";
                else if(years == 1)
                    str_ani ="Un an de experiență în ";
                else
                    str_ani = "" + years + " ani de experiență în ";


                // Department names follow the order of res.departamente. The last ", " is removed
                // the same way as for languages.
                ArrayList departamente = data.getDepartamente();
                for(int idDepartament : res.departamente)
                {
                    str_ani += data.getContainerBasedOnid(departamente, String.format("%d", idDepartament)).numeRo + ", ";
                }
                arr.add(str_ani.substring(0, str_ani.length()-2));
            }
        }

        return arr;
    }

    /**
     * Selected tab text is black, the other light grey.
     */
    private void setCategoryState(TextView tv, boolean isSelected)
    {
        if(!isSelected)
            tv.setTextColor(Color.rgb(210, 210, 210));
        else tv.setTextColor(Color.rgb(0, 0, 0));

    }
    ///////////////////////////////

    private void fillCriteriiArrays()
    {
        // Fresh lists on every call, so a refresh builds the criteria from scratch instead of
        // appending to old labels.
        arr_selected_departamente   				= new ArrayList<>();
        arr_selected_nivelcariera  					= new ArrayList<>();
        arr_selected_orase     						= new ArrayList<>();
        arr_selected_tipjob    						= new ArrayList<>();
        arr_selected_nivelstudii    				= new ArrayList<>();

        fillSelectedStringArray(arr_selected_departamente, arr_departamente, rezult.departamente);
        fillSelectedStringArray(arr_selected_nivelcariera, arr_nivelcariera, rezult.nivelcariera);
        fillSelectedStringArray(arr_selected_orase, arr_orase, rezult.orase);
        fillSelectedStringArray(arr_selected_tipjob, arr_tipjob, rezult.tipjob);
        fillSelectedStringArray(arr_selected_nivelstudii, arr_studii, rezult.nivelstudii);
        // Builds the criteria HTML right after the labels are resolved. fillBottomWithInfo depends
        // on this string.
        createCriteriiHTMLString();

    }

    /**
     * For each selected id, adds the label of every Romanian nomenclator item whose numeric id
     * matches. Labels keep the order of the ids, and a repeated id adds its label again. A
     * non-numeric item id throws NumberFormatException.
     */
    private void fillSelectedStringArray(ArrayList<String> arr_res, NomenclatorResult arr_nomenclator, int[] arr_selected_ids)
    {
        // A null selection, target or nomenclator adds nothing, and that criteria section is then
        // left out.
        if(arr_selected_ids == null || arr_res == null || arr_nomenclator == null) return;
        for(int id: arr_selected_ids) {
            for (NomenclatorResult.NomenclatorItem nom : arr_nomenclator.ro)
            {
                if(nom != null && nom.id != null && id == Integer.parseInt(nom.id)) {
                    arr_res.add(nom.label);
                }
            }
        }
    }

    /**
     * Section order is department, job type, city, career level, studies. Empty lists add nothing.
     * The string ends with closing body and html tags.
     */
    private void createCriteriiHTMLString()
    {
        str_criteriiHTML = "";
        str_criteriiHTML += createCriteriuWith("Departament", arr_selected_departamente);
        str_criteriiHTML += createCriteriuWith("Tip job", arr_selected_tipjob);
        // Cities use the overload that replaces long lists with a single summary phrase.
        str_criteriiHTML += createCriteriuWith("Oraș", arr_selected_orase, "toate orașele");
        str_criteriiHTML += createCriteriuWith("Nivel carieră", arr_selected_nivelcariera);
        str_criteriiHTML += createCriteriuWith("Nivel studii", arr_selected_nivelstudii);
        str_criteriiHTML += "</body></html>";
    }

    /**
     * Grey bold heading on a new line, then the items from getStringFromArr. Null or empty lists
     * give an empty string.
     */
    private String createCriteriuWith(String titlu,  ArrayList<String> list)
    {
        if(list==null||list.size()==0) return "";
        String str = " <font color=\"#b3b3b3\"> <br><b>" + titlu + "</b> </font>";
        str += "<font color=\"#b3b3b3\">" +	getStringFromArr(list) + "</font>";
        return str;
    }

    /**
     * Same as the two-argument form, except that more than 10 items show str_all_items instead. 11
     * cities show the summary, 10 are listed.
     */
    private String createCriteriuWith(String titlu,  ArrayList<String> list, String str_all_items)
    {
        if(list==null||list.size()==0) return "";
        StringBuilder str = new StringBuilder();
        str.append(" <font color=\"#b3b3b3\"> <br><b>" + titlu + "</b> </font>");

        if(list.size() > 10)
            str.append("<font color=\"#b3b3b3\">" +	str_all_items + "</font>");
        else
            str.append("<font color=\"#b3b3b3\">" +	getStringFromArr(list) + "</font>");

        return str.toString();
    }

    /**
     * Joins with ", " and ends the last item with ";". ["A","B"] gives "A, B;" and an empty list
     * gives "".
     */
    private String getStringFromArr(ArrayList<String> list)
    {
        if(list==null) return "";

        StringBuilder str = new StringBuilder();
        for(int i=0; i<list.size(); i++)
        {
            String newItem = list.get(i);
            if(i == list.size()-1)
                str.append(newItem + ";");
            else str.append(newItem + ", ");
        }
        return str.toString();
    }

    /**
     * Fills the three info slots: status or date, number of posts, applicant count. Also switches
     * the apply area when the job is applied or an apply countdown is still running.
     */
    private void fillBottomBarUIFrom(int is_applied, int aplicanti, int nrValabilitate, String str_data_formatata)
    {
        View parent_joburi = rootView.findViewById(R.id.parent_joburi);
        // Applied: the date text turns teal with the small applied icon, and the apply button is
        // hidden without being removed from layout.
        if(is_applied == 1)
        {
            aplica.setVisibility(View.INVISIBLE);
            showAplicat();

            String val = config.getDayAndMonthFromFormattedDateString(str_data_formatata, false);

            txt1.setText(str_data_formatata);
            txt1.setTextColor(Color.rgb(33, 147, 162));
            img1.setImageResource(R.drawable.icon_aplicat_small_green);
        }
        else if(System.currentTimeMillis() - lastApplyTimestamp<4000)
        {
            // Within 4 seconds of the last apply tap the countdown resumes with the remaining
            // time, as in setFullscreen.
            layoutAplica.setVisibility(View.GONE);
            layoutAplicatExtern.setVisibility(View.GONE);
            layoutInCursAplicare.setVisibility(View.VISIBLE);
            anuleazaCountDown(4000 - (System.currentTimeMillis() - lastApplyTimestamp));
        }
        else
        {
            // A date string that config resolves to "Now" is shown in orange with an orange clock.
            // Any other value is grey.
            if(str_data_formatata != null)
            {
                String val = config.getDayAndMonthFromFormattedDateString(str_data_formatata, false);
                txt1.setText(str_data_formatata);
                if(val.equalsIgnoreCase("Now"))
                {
                    txt1.setTextColor(Color.rgb(242, 101, 60));
                    img1.setImageResource(R.drawable.search_clock_orange);
                }
                else
                {
                    txt1.setTextColor(Color.rgb(179, 179, 179));
                    img1.setImageResource(R.drawable.search_clock_gray);
                }
            }
        }

        // 1 uses the singular word, 2 to 19 the plain plural, 20 and up the "de" plural form. 0
        // falls in the middle group.
        if(nrValabilitate == 1)
        {
            txt2.setText(gs.formatNumber(nrValabilitate) + " post");
        }
        else if(nrValabilitate < 20)
            txt2.setText(gs.formatNumber(nrValabilitate) + " posturi");
        else
            txt2.setText(gs.formatNumber(nrValabilitate) + " de posturi");

        // The posts row is hidden when there is exactly one post and shown otherwise.
        if(nrValabilitate ==1 && parent_joburi != null)
            parent_joburi.setVisibility(View.GONE);
        else if(parent_joburi != null)
            parent_joburi.setVisibility(View.VISIBLE);

        // The applicant count is shown as a plain number, without gs.formatNumber.
        txt3.setText(aplicanti + " candidați");
    }

    /**
     * Saved shows the orange heart, the bottom heart icon and black 14 sp text. Not saved hides
     * the bottom icon and uses grey 13 sp text.
     */
    private void setFavoritUI()
    {
        if(isFavorite)
        {
            inima.setImageResource(R.drawable.icon_heart_orange);
            imgInimaDown.setVisibility(View.VISIBLE);
            txtSaveDown.setText("Salvat");
            txtSaveDown.setTextSize(14);
            txtSaveDown.setTextColor(getResources().getColor(R.color.black));
        }
        else
        {
            inima.setImageResource(R.drawable.home_heart_orange);
            imgInimaDown.setVisibility(View.GONE);
            txtSaveDown.setText("Salvează");
            txtSaveDown.setTextSize(13);
            txtSaveDown.setTextColor(getResources().getColor(R.color.colorGray));
        }
    }


    /**
     * Toggles the saved state on the server: DEL_JOB when the job is already a favourite, ADD_JOB
     * when it is not. The local flags and the originating search result are flipped only after
     * success. requestRunning is set here and cleared in onSuccess and onFail.
     */
    private void btnPressed_favorite()
    {
        // With gs.isLoggedIn() false, only a toast is shown and no request is sent.
        if(!gs.isLoggedIn()){
            Toast.makeText(getActivity(), "Intră în contul tău pentru a salva acest job!", Toast.LENGTH_SHORT).show();
            return;
        }
        // No toggle before details arrive, because the id and current state come from rezult.
        if(rezult == null) return;

        if(requestRunning) return;
        requestRunning = true;

        FavoriteRequest fav = new FavoriteRequest();
        fav.anuntid = rezult.id;
        // The save event fires when the request is sent, before knowing whether adding succeeds.
        if(rezult.favorit ==0){
            sendnewNewSavedSearchEvent();
        }
        String favWs = rezult.favorit ==1 ? getResources().getString(R.string.DEL_JOB) : getResources().getString(R.string.ADD_JOB);
        fav.execute(favWs, new ResponseListener() {
            @Override
            public void onSuccess() 
            {
                // hasMadeChanges makes onDestroy pass the final status to the parent list.
                hasMadeChanges  = true;
                if(rezult.favorit ==1)
                {
                    shouldRefreshSavedJobsOnBack = true;
                    rezult.favorit =0;
                    isFavorite = false;
                    if(searchRezult != null)
                        searchRezult.favorit = 0;
                }
                else
                {
                    gs.sendSaveJobEvent("no");
                    rezult.favorit =1;
                    isFavorite = true;
                    if(searchRezult != null)
                        searchRezult.favorit = 1;
                }

                requestRunning = false;
                setFavoritUI();
            }
            @Override
            public void onFail() { requestRunning = false; }
        });
    }

    /**
     * Tries to write the logo as PNG to images/image.png in the cache folder, replacing the
     * previous file, then opens a plain-text share chooser with the job URL and "title company" as
     * subject. An IOException is only logged and sharing continues.
     */
    private void shareCUrrentJob(DetaliiJobResult result){
        if(result == null) return;
        try {
            // Without a logo, or when the drawable is not yet loaded, the file step is skipped.
            if(elipsa!=null)
            {
                Drawable dr = elipsa.getDrawable();
                if(dr!=null)
                {
                    Bitmap icon = ((BitmapDrawable) dr).getBitmap();
                    File cachePath = new File(gs.context.getCacheDir(), "images");
                    cachePath.mkdirs(); // don't forget to make the directory

                    String pathz = cachePath + "/image.png";

                    FileOutputStream stream = new FileOutputStream(pathz); // overwrites this image every time
                    if(icon!=null)
                        icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                }
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK lets the chooser start even when the context is not an activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "" + result.getUrlHardcodat());
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, result.titlu + " " + result.firma);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share..."));
    }

    /**
     * Copies in 1024-byte chunks until read returns −1. Neither stream is closed here, so the
     * caller keeps ownership.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Entry point of the apply button. Not logged in opens login. A complete profile
     * (max_cv_percent ≥ 50 and phone_confirmed) applies directly or through the external flow.
     * Otherwise EasyApplyFragment collects the missing data. Expects rezult to be loaded.
     */
    public void handleAplica()
    {
        if(!gs.isLoggedIn())
        {
            goToLogin();
            return;
        }           

        if(gs.max_cv_percent >=50&&gs.phone_confirmed)
        {
            // Already external-applied: the applied layout is hidden and showAplica runs, which
            // returns at once when rezult.aplicat is 1.
            if(extAplicat==1)
            {
                layoutAplicat.setVisibility(View.GONE);
                showAplica();
                return;
            }
            else 
            {
                // External links skip the countdown and go to the confirmation dialog through
                // showAplica.
                if(rezult.externalApplyUrl!=null&&rezult.externalApplyUrl.length()>3&&!rezult.externalApplyUrl.startsWith("mailto"))
                {
                    layoutAplica.setVisibility(View.GONE);
                    showAplica();
                }
                else
                {
                    // Internal applies get the 4-second cancellable countdown. showAplica is
                    // called only when it finishes.
                    layoutAplica.setVisibility(View.GONE);
                    layoutInCursAplicare.setVisibility(View.VISIBLE);
                    anuleazaCountDown(4000);
                }
            }
        }
        else
        {
            // The listener passed here does nothing, so this screen is not told when easy apply
            // finishes.
            EasyApplyFragment frag = new EasyApplyFragment();
            frag.anuntId        = rezult.id;
            frag.listenerObject = new ObjectListener() {
                @Override
                public void sendObject(Object obj)
                {

                }
            };
            addFragment(frag, "EasyApplyFragment");
        }
    }

    /**
     * Shows a cancellable countdown before applying. timeToCancel ≥ 3000 starts with "3 sec",
     * under 1000 shows "1 sec" and is raised to 1000. At the end the apply request is sent through
     * showAplica.
     */
    public void anuleazaCountDown(long timeToCancel)
    {
        Log.e("testing", " | delta time | " + timeToCancel);

        // Only one countdown may be live. Without cancelling, an older timer could still finish
        // and apply again.
        if(countDownTimer!=null)
        {
            try
            {
                countDownTimer.cancel();
            }
            catch(Exception e)
            {
                Log.e("crash",e.getMessage());
            }
        }

        // Values from 1000 to 2999 get no initial label here. The first onTick sets it.
        if(timeToCancel >= 3000)
        {
            txtAnulareAplica.setText("ANULEAZĂ (3 sec)");
            viewMiddleLine.setVisibility(View.VISIBLE);
            txtAnulareAplica.setVisibility(View.VISIBLE);
        }
        else if(timeToCancel < 1000)
        {
            txtAnulareAplica.setText("ANULEAZĂ (1 sec)");
            viewMiddleLine.setVisibility(View.VISIBLE);
            txtAnulareAplica.setVisibility(View.VISIBLE);
            timeToCancel = 1000;
        }
        // Ticks every 1000 ms. The label shows whole seconds left, so 2500 ms remaining shows 2.
        countDownTimer = new CountDownTimer(timeToCancel,1000) {
            @Override
            public void onTick(long remainingTime)
            {
                // 3000 or more still shows 3, so a 4000 ms countdown starts at 3.
                if(remainingTime >= 3000)
                {
                    txtAnulareAplica.setText("ANULEAZĂ (3 sec)");
                    viewMiddleLine.setVisibility(View.VISIBLE);
                    txtAnulareAplica.setVisibility(View.VISIBLE);
                }
                else if(remainingTime >= 1000)
                {
                    txtAnulareAplica.setText(String.valueOf("ANULEAZĂ (" + remainingTime/1000 + " sec)"));
                    viewMiddleLine.setVisibility(View.VISIBLE);
                    txtAnulareAplica.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Under one second the cancel link is removed, so applying can no longer be
                    // stopped.
                    viewMiddleLine.setVisibility(View.GONE);
                    txtAnulareAplica.setVisibility(View.GONE);
                }
                // Every tick hides the apply and applied layouts, so nothing else can reopen them
                // mid-countdown.
                layoutAplicat.setVisibility(View.GONE);
                layoutAplica.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                viewMiddleLine.setVisibility(View.GONE);
                txtAnulareAplica.setVisibility(View.GONE);

                layoutAplica.setVisibility(View.GONE);

                // Sends the apply request: showAplica posts through doAplicaRequest with Romanian
                // as the language.
                showAplica();
            }
        }.start();
        // Cancel stops the timer and restores the apply button. Resetting lastApplyTimestamp to 0
        // stops setFullscreen and fillBottomBarUIFrom from resuming the countdown later.
        txtAnulareAplica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                layoutInCursAplicare.setVisibility(View.GONE);
                layoutAplicat.setVisibility(View.GONE);
                layoutAplica.setVisibility(View.VISIBLE);
                rezult.aplicat=0;
                lastApplyTimestamp = 0;
            }
        });
    }

    //////////////////////////////
    ////////////ONCLICK
    @Override
    public void onClick(View view)
    {
        // Logo, title and subtitle open the company page. The applied layout and the requirements
        // link share onClickCerinte.
        switch (view.getId())
        {
            case R.id.elipsa_content:
                showCompany();
                break;
            case R.id.title:
                showCompany();
                break;
            case R.id.subtitle:
                showCompany();
                break;
            case R.id.aplica:
                handleAplica();
                break;
            case R.id.layout_aplicat:
                onClickCerinte();
                break;
            case R.id.txt_vezi_cerintele:
                onClickCerinte();
                break;
        }
    }

    /**
     * Opens the screen chosen by afterApplyData.requestCode: −1 nothing, 1 or 2 the profile, 3
     * mini-interview, 4 cover letter, anything else the requirements list. Without afterApplyData,
     * taps do nothing.
     */
    private void onClickCerinte()
    {
        if(afterApplyData!=null)
        {
            if(afterApplyData.requestCode==-1) return;

            else if(afterApplyData.requestCode==1||afterApplyData.requestCode==2)
                addFragment(new ProfilContainerFragment());
            else if(afterApplyData.requestCode == 3)
            {
                MiniinterviuNouFragment fragment = new MiniinterviuNouFragment();

                // The map-shaped questions and answers from the server are turned into lists
                // before the mini-interview screen reads them.
                afterApplyData.convertMiniInterviewQuestionsFromMapToList();
                afterApplyData.convertMiniInterviewAnswerFromMapToList();

                fragment.anuntId = rezult.id;
                fragment.miniInterviewQuestions = afterApplyData.miniInterviewQuestionsList;
                fragment.answers = afterApplyData.miniInterviewAnswersList;

                fragment.listenerMiniInterview = new CerinteAngajatorFragment.StepsListener()
                {
                    @Override
                    public void getCoverLetter(String str)
                    {

                    }

                    @Override
                    public void getMiniInterview(ArrayList arr)
                    {
                        if(arr!=null)
                        {
                            afterApplyData.miniInterviewAnswersList = arr;
                            afterApplyData.mini_interview_by_user   = String.valueOf(rezult.id);
                            // One requirement done: the after-apply counter drops by one ("2" to
                            // "1"), then showAplicat recomputes the message and next requestCode.
                            // A non-numeric counter throws here.
                            afterApplyData.check_steps_after_apply  = String.valueOf(Integer.parseInt(afterApplyData.check_steps_after_apply)-1);
                            showAplicat();
                            if(listenerApplyData!=null)
                                listenerApplyData.getData(afterApplyData,1,0);
                        }
                    }
                };

                addFragment(fragment);
            }
            else if(afterApplyData.requestCode == 4)
            {
                // The cover letter screen starts with the last letter stored in afterApplyData.
                ScrisoriAplicaFragment fragment = new ScrisoriAplicaFragment();
                fragment.anuntId = rezult.id;
                fragment.lastLetter = afterApplyData.content_cover_letter;

                fragment.listenerCoverLetter = new CerinteAngajatorFragment.StepsListener()
                {
                    @Override
                    public void getCoverLetter(String str)
                    {
                        if(str!=null)
                        {
                            afterApplyData.content_cover_letter = str;
                            afterApplyData.cover_letter_by_user = String.valueOf(rezult.id);
                            // Same countdown rule as for the mini-interview: the counter drops by
                            // one, then the message and listener are updated.
                            afterApplyData.check_steps_after_apply  = String.valueOf(Integer.parseInt(afterApplyData.check_steps_after_apply)-1);
                            showAplicat();
                            if(listenerApplyData!=null)
                                listenerApplyData.getData(afterApplyData,1,0);
                        }
                    }

                    @Override
                    public void getMiniInterview(ArrayList arr)
                    {

                    }
                };

                addFragment(fragment);
            }
            else{
                // The requirements screen gets the whole afterApplyData and hands back a
                // replacement, which becomes the current data before the view and listener are
                // updated.
                CerinteAngajatorFragment fragment = new CerinteAngajatorFragment();
                fragment.anuntId = rezult.id;
                fragment.afterApplyData     = afterApplyData;
                fragment.listenerApplyData  = new ApplyDataListener() {
                    @Override
                    public void getData(AfterApplyData data, int requestCode, int msg)
                    {
                        afterApplyData = data;
                        showAplicat();
                       if(listenerApplyData!=null)
                           listenerApplyData.getData(afterApplyData,1,0);

                    }
                };
                addFragment(fragment);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Variant that opens AplicaFragment instead of posting directly. Returns at once for missing
     * or already-applied results. External links still need login and go through the confirmation
     * dialog.
     */
    private void showAplica(boolean isQuickApply)
    {
        if(rezult == null) return;
        if(rezult.aplicat==1) return;

        if(rezult.externalApplyUrl!=null&&rezult.externalApplyUrl.length()>3&&!rezult.externalApplyUrl.startsWith("mailto"))
        {
            if(!gs.isLoggedIn())
            {
                goToLogin();
                return;
            }
            showExternalAlert(rezult.externalApplyUrl,rezult);
            return;
        }


        if(!gs.isLoggedIn())
            goToLogin();
        else
        {
            // Opened over this fragment in the shared container with back-stack name "aplica".
            // commitAllowingStateLoss lets it commit even after state was saved.
            AplicaFragment fragment = new AplicaFragment();
            fragment.listing = listing;
            fragment.isFromQuickApply = isQuickApply;
            // On success the big apply button is hidden and disabled and the small icon shows
            // applied. The container click is cleared.
            fragment.setListener(new AplicaFragment.AplicatListener()
            {
                @Override
                public void onAplicat(boolean isAplicat)
                {
                    if(aplica!=null&&rezult!=null&&aplicaSmall!=null&&aplicaSmall_container!=null)
                    {
                        aplica.setVisibility(View.GONE);
                        aplica.setEnabled(false);
                        aplicaSmall.setImageResource(R.drawable.btn_applied);
                        aplicaSmall_container.setOnClickListener(null);
                    }
                }
            });
            fragment.APPLIED_TYPE = APPLIED_TYPE;
            fragment.parent       = this;
            fragment.jobName      = subtitle.getText().toString();
            fragment.jobCompany   = title.getText().toString();
            fragment.jobid        = rezult.id;
            fragment.miniinterviu = miniinterviu;
            // Reads the "message" entry of both rejection maps. rezult.rejection and its ro and en
            // maps must be present.
            fragment.str_rejectionsRo = rezult.rejection.ro.get("message");
            fragment.str_rejectionsEn = rezult.rejection.en.get("message");
            fragment.myparent = this;
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, fragment);
            ft.addToBackStack("aplica");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Variant used by the countdown and the small icon. External links need login and
     * confirmation. Internal ones send a purchase event with a random id below 10,000,000, then
     * post the apply request in Romanian.
     */
    private void showAplica()
    {
        if(rezult == null) return;
        if(rezult.aplicat==1) return;
        if(rezult.externalApplyUrl!=null&&rezult.externalApplyUrl.length()>3&&!rezult.externalApplyUrl.startsWith("mailto"))
        {
            if(!gs.isLoggedIn())
            {
                goToLogin();
                return;
            }
            showExternalAlert(rezult.externalApplyUrl,rezult);
            return;
        }

        if(!gs.isLoggedIn())
            goToLogin();
        else
        {
            sendProductPurchasesEvent(rezult, "detail", String.valueOf(new Random().nextInt(10000000)),"detalii");
            doAplicaRequest(1,rezult); // limba ro
        }
    }

    /**
     * Posts the apply request. Offline, it shows a toast and replaces the screen with
     * HomeFragment. The request uses the shared requestRunning flag, so it is skipped while any
     * other request of this fragment is running.
     */
    private void doAplicaRequest(int lang,DetaliiJobResult detalii)
    {
        if(!gs.isConnected())
        {
            Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            hideLoading();
            replaceFragment(new HomeFragment());
        }
        else
        {
            // The id always comes from the field rezult, while the detalii argument only goes to
            // the response listener.
            RequestAplica req= new RequestAplica();
            req.anuntid =rezult.id;
            // "1" replaces the "0" default of RequestAplica's location.
            req.location = "1";

            if (lang == 1)
                req.limba = "ro";
            else if (lang == 0)
                req.limba = "en";
            else
            {
                UIconfig.context = getActivity();
                UIconfig.makeDebugToast("Nu ai selectat limba CV-ului");
                return;
            }

            // The chosen CV language is stored in GlobalSingleton before the request is sent.
            GlobalSingleton.getInstance().setLastAppliedLang(req.limba);
            req.isQuickApply = true;
            UIconfig.context = getActivity();

            // The request's toString output is sent as the single "json" form field.
            String json = req.toString();
            mParams = new HashMap<>();
            mParams.put("json", json);

            if(!requestRunning)
            {
                requestRunning = true;
                url = "https://www.jobsite.example/RPC/apijson.php?c=user&f=aplicaJob&platform=m";
                GsonRequest catListRequest =
                        new GsonRequest<>(Request.Method.POST, url, ApplyResponse.class, null, mParams, onApplyResponse(detalii), this);
                // No caching, so every tap reaches the server.
                catListRequest.setShouldCache(false);

                // Timeout from config, one retry, backoff multiplier 1.0 (Volley's
                // DefaultRetryPolicy arguments).
                catListRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));
                VolleySingleton.getInstance(getContext()).getRequestQueue().add(catListRequest);
            }
            else {
                Log.i("ScrisoriFragment", "request is already running");
            }
        }
    }
    /**
     * The parameter shadows the field, so status changes land on the object passed to
     * doAplicaRequest.
     */
    private Response.Listener<ApplyResponse> onApplyResponse(final DetaliiJobResult rezult){
        return new Response.Listener<ApplyResponse>() {
            @Override
            public void onResponse(ApplyResponse response)
            {
                // Cleared first, so any outcome, including a parse exception below, frees the
                // shared flag.
                requestRunning = false;

                try
                {
                    // 200 marks the job applied, stores afterApplyData, redraws, notifies the
                    // listener with code 1 and may offer the rating prompt.
                    if(Integer.parseInt(response.status_code) == 200 )
                    {
                        rezult.aplicat=1;
                        afterApplyData = response.after_apply_data;
                        showAplicat();
                        if(listenerApplyData!=null)
                            listenerApplyData.getData(response.after_apply_data,1,0);
                        rateApp();
                    }
                    else if(response.status_code.equalsIgnoreCase("310")||
                            response.status_message.equalsIgnoreCase("Aplicatia nu a putut fi inregistrata, eroarea a fost: Ai aplicat deja la acest job.")
                            ||response.status_message.contains("Ai aplicat deja la acest job"))
                    {
                        // Status "310" or a server message saying the job was already applied is
                        // handled like success, except that the server message is also queued as
                        // an alert.
                        rezult.aplicat=1;
                        afterApplyData = response.after_apply_data;
                        showAplicat();

                        if(listenerApplyData!=null)
                            listenerApplyData.getData(response.after_apply_data,1,0);
                        AlertMaster.addToAlertQueue(response.status_message);
                        rateApp();
                    }
                   

                    else
                    {
                        // Any other status resets the applied flag, restores the apply button and
                        // shows the server message.
                        rezult.aplicat=0;

                        if(listenerApplyData!=null)
                            listenerApplyData.getData(null,0,0);

                        layoutAplica.setVisibility(View.VISIBLE);
                        layoutInCursAplicare.setVisibility(View.GONE);
                        layoutAplicat.setVisibility(View.GONE);
                        AlertMaster.addToAlertQueue(response.status_message);
                    }
                }
                catch (Exception e)
                {
                    // A non-numeric or missing status_code, or any other exception, ends here. The
                    // listener gets null with code 0 and a generic alert is queued.
                    rezult.aplicat=0;

                    if(listenerApplyData!=null)
                        listenerApplyData.getData(null,0,0);
                    AlertMaster.addToAlertQueue("Aplicatia nu a putut fi inregistrata.");
                }
            }
        };
    }
    ////////////////////////////////////////////////////////////
    private void rateApp(){

        // The rating fragment is added on top only when RateDTHandler allows it.
        boolean shouldShowRate = RateDTHandler.checkRateAvailable();
        if(shouldShowRate)
        {
          FragmentTransaction ft = gs.context.getSupportFragmentManager().beginTransaction();
          ft.add(R.id.container, new RateFragmentStars());
          ft.addToBackStack(null);
          ft.commitAllowingStateLoss();
        }
    }
    ////////////////////////////////////////////////////////////
    @Override
    public void refresh()
    {
        // A refresh repeats the details request with the current jobId.
        super.refresh();
        startRequest();
    }
    ////////////////NAVIGATE
    private void goToLogin()
    {
        // Login opens on top of this fragment with parent set to this, under a fixed tag and
        // back-stack name.
        LoginFragment fragment = new LoginFragment();
        fragment.parent = this;
        fragment.isOnTop = true;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment, "LOGIN_FRAGMENT");
        ft.addToBackStack("LOGIN_FRAGMENT");
        ft.commitAllowingStateLoss();
    }

    private void showCompany()
    {
        // Confidential jobs never open the company page. company_id comes from rezult.cid.
        if(!isConfidential)
        {
            CompanieFragment fragment = new CompanieFragment();
            fragment.parent = this;
            fragment.id     = company_id;
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, fragment);
            ft.addToBackStack( "" );
            ft.commitAllowingStateLoss();
        }
    }
    ////////////////NETWORKING
    private void startRequest()
    {
        // Posts the details request. requestRunning prevents overlapping requests. Offline, it
        // shows a toast and replaces the screen with HomeFragment.
        Log.i("DetaliiJobFragment", "startRequest");
        if(!requestRunning)
        {
            requestRunning = true;
            JobDetailRequest req= new JobDetailRequest();
            if(jobId != null)
                req.id =jobId;

            mParams = new HashMap<>();
            mParams.put("json", req.toString());

            if(!gs.isConnected())
            {
                Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
                hideLoading();
                replaceFragment(new HomeFragment());
            }
            else
            {
                showLoading();

                Log.d("Service URL:", url);
                GsonRequest catListRequest =
                        new GsonRequest<>(Request.Method.POST, url, DetaliiJobResponse.class, null, mParams, onResponse(), this);
                // Unlike the apply request, this POST may be answered from Volley's cache.
                catListRequest.setShouldCache(true);

                catListRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));
                requestQueue.add(catListRequest);
            }
        }
        else {
            Log.i("DetaliiJobFragment", "request is already running");
        }
    }

    private Response.Listener<DetaliiJobResponse> onResponse()
    {
        return new Response.Listener<DetaliiJobResponse>() {
            @Override
            public void onResponse(DetaliiJobResponse response)
            {
                // hideLoading and requestRunning are reset for every answer, including non-200
                // ones.
                hideLoading();

                requestRunning = false;
                // Only 200 fills the screen. The mode switch and analytics after this block run
                // for every answer, even when rezult is still null.
                if (Integer.parseInt(response.status_code) == 200)
                {
                    rezult = response.rezultate;

                    // The default label is set first. External links replace it below, unless
                    // already applied.
                    aplica.setText("APLICĂ RAPID");
                    if(rezult.externalApplyUrl!=null&&rezult.externalApplyUrl.length()>3&&!rezult.externalApplyUrl.startsWith("mailto"))
                    {
                        // Applied external jobs show the external-applied row. Otherwise the
                        // external icon appears and the label changes.
                        if(rezult.aplicat==1)
                            layoutAplicatExtern.setVisibility(View.VISIBLE);
                        else{
                            imgAplicareExterna.setVisibility(View.VISIBLE);
                            aplica.setText("APLICĂ EXTERN");
                        }
                        // The external-applied row reopens the external URL in a viewer, but only
                        // while the fragment is attached.
                        layoutAplicatExtern.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(rezult.externalApplyUrl));
                                if(getActivity()!=null)
                                    getActivity().startActivity(i);
                            }
                        });
                    }
                    publishDates();
                    // Forced after the answer is stored, so it overrides the server's favorit
                    // value.
                    if(isJoburiFav)
                        rezult.favorit = 1;
                    mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
                    if(rezult.imgurl!=null&&rezult.imgurl.length()>0)
                    {
                        // Protocol-relative image URLs get an "http:" prefix so the image loader
                        // can fetch them.
                        if(rezult.imgurl.startsWith("//"))
                            rezult.imgurl = "http:"+rezult.imgurl;

                        elipsa.setImageUrl(rezult.imgurl, mImageLoader);
                    }
                    // Restrictions show as HTML only when there is at least one line. Otherwise
                    // the view keeps its layout visibility.
                    String restrictions = getRestrictions();
                    if(restrictions.length()>0){
                        txtRestrictions.setVisibility(View.VISIBLE);
                        txtRestrictions.setText(Html.fromHtml(restrictions));
                    }
                    // Must run before fillBottomWithInfo, which places str_criteriiHTML in the
                    // second text view.
                    fillCriteriiArrays();

                    company_id = rezult.cid;

                    subtitle.setText(rezult.titlu);
                    title.setText(rezult.firma);

                    pretitle.setText(rezult.titlu);

                    if(rezult.anonymous)
                        isConfidential = true;

                    int aplicantsCount = 0;
                    int postsCount      = 0;

                    // Counts default to 0 when missing. Non-numeric text throws
                    // NumberFormatException out of this listener.
                    if (rezult.applicants != null)
                        aplicantsCount = Integer.parseInt(rezult.applicants);

                    if(rezult.nrposturi != null)
                        postsCount = Integer.parseInt(rezult.nrposturi);

                    // Server values replace anything pre-filled from searchRezult in onCreateView.
                    fillBottomBarUIFrom(rezult.aplicat, aplicantsCount, postsCount, rezult.data_formatata);

                    if(rezult.aplicat==1)
                    {
                        aplica.setVisibility(View.GONE);
                        imgAplicareExterna.setVisibility(View.GONE);
                        showAplicat();
                        aplica.setEnabled(false);
                    }
                    else
                    {
                        // Same 4-second resume rule as setFullscreen, so a recent tap keeps its
                        // countdown after the reload.
                        long delta = System.currentTimeMillis() - lastApplyTimestamp;
                        if(delta <4000)
                        {
                            layoutAplica.setVisibility(View.GONE);
                            layoutAplicatExtern.setVisibility(View.GONE);
                            layoutInCursAplicare.setVisibility(View.VISIBLE);
                            anuleazaCountDown(4000 - (System.currentTimeMillis() - lastApplyTimestamp));
                        }
                        else{
                            aplica.setVisibility(View.VISIBLE);
                            aplica.setEnabled(true);
                        }
                    }

                    // Inactive ads hide the apply button, its row and the external icon whatever
                    // the applied state.
                    if(rezult.source!=null)
                    {
                        if(rezult.source.equalsIgnoreCase("inactive"))
                        {
                            aplica.setVisibility(View.GONE);
                            aplica.setEnabled(false);
                            rootView.findViewById(R.id.ll_aplica).setVisibility(View.GONE);
                            imgAplicareExterna.setVisibility(View.GONE);
                        }
                    }

                    // Questions are read by the keys "question1" to "questionN", where N is the
                    // map size. A map with question1 and question2 gives a two-item array, and a
                    // missing key leaves a null entry.
                    HashMap interviewHM =rezult.interview;
                    if(interviewHM!=null&& interviewHM.size()>0)
                    {
                        miniinterviu = new String[interviewHM.size()];
                        int index = 0;
                        for(int i = 0; i< interviewHM.size(); i++)
                        {
                            miniinterviu[index++] = (String) interviewHM.get("question" + (i+1));
                        }
                    }
                    else miniinterviu =null;

                    // custom is either a Boolean or a JSON object, parsed as a LinkedHashMap with
                    // a "path". When it is an object, a web ad replaces the HTML description.
                    if(rezult.custom!=null&&!(rezult.custom instanceof Boolean))
                    {
                        webv_anuntCustom.setVisibility(View.VISIBLE);
                        parent_job_anuntCustom.setVisibility(View.VISIBLE);

                        webv_anuntCustom.setWebChromeClient(new WebChromeClient());
                        webv_anuntCustom.setWebViewClient(new WebViewClient());

                        String path = (String)((LinkedHashMap<String,Object>) rezult.custom).get("path");
                        // Paths that already contain the site host load as given. Others get the
                        // site's base URL prepended.
                        if(path.contains("jobsite.example"))
                        {
                            webv_anuntCustom.loadUrl(path);
                        }
                        else webv_anuntCustom.loadUrl("https://www.jobsite.example" + path);
                        webv_anuntCustom.getSettings().setLoadWithOverviewMode(true);
                        webv_anuntCustom.getSettings().setUseWideViewPort(true);
                        webv_anuntCustom.getSettings().setBuiltInZoomControls(true);
                        webv_anuntCustom.getSettings().setDisplayZoomControls(false);
                        webv_anuntCustom.getSettings().setJavaScriptEnabled(true);

                        // Sets the header to fully scrolled: content faded out, title shown, dark
                        // buttons.
                        setOnScrollPercentaje(1);

                        if(rezult.videoAd!=null&&rezult.videoAd.equals("1")&&rezult.videoUrl!=null)
                        {
                            String str = rezult.videoUrl;
                            if(!(str.startsWith("https://") ||str.startsWith("http://")))
                            {
                                String prefix = "https:";
                                if(str.startsWith("https:"))
                                    prefix = "";

                                str = prefix + (str.startsWith("//")?"":"//") + str;
                            }

                            webv_anuntCustomVideo.setVisibility(View.VISIBLE);
                            webv_anuntCustomVideo.loadUrl(str);
                            webv_anuntCustomVideo.getSettings().setLoadWithOverviewMode(true);
                            webv_anuntCustomVideo.getSettings().setUseWideViewPort(true);
                            webv_anuntCustomVideo.getSettings().setBuiltInZoomControls(true);
                            webv_anuntCustomVideo.getSettings().setDisplayZoomControls(false);
                            webv_anuntCustomVideo.getSettings().setJavaScriptEnabled(true);
                        }
                        else webv_anuntCustomVideo.setVisibility(View.GONE);
                    }
                    else
                    {
                        webv_anuntCustom.setVisibility(View.GONE);
                        webv_anuntCustomVideo.setVisibility(View.GONE);
                        parent_job_anuntCustom.setVisibility(View.GONE);

                        // Without a custom ad, the description and criteria are filled from the
                        // result fields.
                        fillBottomWithInfo(rezult);

                        // This video URL is loaded as given, without the scheme fix used for
                        // custom ads.
                        if(rezult.videoAd!=null&&rezult.videoAd.equals("1")&&rezult.videoUrl!=null)
                        {
                            webv_anuntVideo.setVisibility(View.VISIBLE);
                            webv_anuntVideo.loadUrl(rezult.videoUrl);
                            webv_anuntVideo.getSettings().setLoadWithOverviewMode(true);
                            webv_anuntVideo.getSettings().setUseWideViewPort(true);
                            webv_anuntVideo.getSettings().setBuiltInZoomControls(true);
                            webv_anuntVideo.getSettings().setDisplayZoomControls(false);
                            webv_anuntVideo.getSettings().setJavaScriptEnabled(true);
                        }
                    }
                }
                // Carousel screens follow the polling updater. Others go straight to full screen.
                if(isFromCarousel)
                    initFullscreenListener();
                else setFullscreen();
                // "listing" and "savedJobs" send click events tagged "search" and "saved". Any
                // other value, including the default, sends none.
                if(listing.equals("listing")){
                    sendProductClicksEvent(rezult,"search",listIndexOfJob);
                }else if(listing.equals("savedJobs")){
                    sendProductClicksEvent(rezult,"saved",listIndexOfJob);
                }
                sendProductDetailEvent(rezult);
            }
        };
    }
    /**
     * Origin tag read in onResponse and passed to AplicaFragment. listIndexOfJob is sent with the
     * click event.
     */
    public String listing = "not set";
    public int listIndexOfJob;

    /**
     * Posts a view-count update with jobid and platform "1". It shares requestRunning with the
     * other requests, so it is skipped while any of them runs.
     */
    private void startViewRequest()
    {
        Log.i("DetaliiJobFragment", "startViewRequest");
        String wsurl = getResources().getString(R.string.UPDATE_VIEW);

        if(!requestRunning)
        {
            requestRunning = true;
            UpdateViewRequest req   = new UpdateViewRequest();

            if(jobId != null)
                req.jobid = jobId;

            mParams = new HashMap<>();
            mParams.put("json", req.toString());

            if(!gs.isConnected())
            {
                Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
                hideLoading();
                replaceFragment(new HomeFragment());
            }
            else
            {
                GsonRequest catListRequest =
                        new GsonRequest<>(Request.Method.POST, wsurl, DetaliiJobResponse.class, null, mParams, onUpdateViewResponse(), this);
                catListRequest.setShouldCache(true);

                catListRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));
                requestQueue.add(catListRequest);
            }
        }
        else {
            Log.i("DetaliiJobFragment", "request is already running");
        }
    }

    private Response.Listener<DetaliiJobResponse> onUpdateViewResponse(){
        return new Response.Listener<DetaliiJobResponse>() {
            @Override
            public void onResponse(DetaliiJobResponse response) {
                // The answer is ignored apart from clearing the shared flag.
                requestRunning = false;
                Log.i("DetaliiJobFragment", "request is already running");
            }
        };
    }


    /**
     * Builds "Publicat X | Expira la Z", adding "Reactualizat Y" only when the update date is
     * present and differs from the publish date (case-insensitive).
     */
    private void publishDates()
    {
        String publicat 	 = rezult.dataintroducerii;
        String reactualizat  = rezult.dataactualizarii;
        String expira		 = rezult.dataexpirarii;

        String publicatFormat    = getFormattedDate(publicat);
        String reactualizatFormat= getFormattedDate(reactualizat);
        String expiraFormat      = getFormattedDate(expira);

        String finalText ;

        if(reactualizat == null || reactualizat.equalsIgnoreCase(publicat))
            finalText = "Publicat " + publicatFormat + " | Expira la " + expiraFormat;
        else
            finalText = "Publicat " + publicatFormat + " | Reactualizat " + reactualizatFormat + " | Expira la " + expiraFormat;

        date_dt.setText(finalText);
    }

    /**
     * Turns a yyyy-MM-dd string into day, month abbreviation and year. Null, the all-zero date,
     * "-1" and unparseable text give "N/A".
     */
    public String getFormattedDate(String theDate)
    {
        if(theDate == null) return "N/A";
        else if(theDate.equalsIgnoreCase("0000-00-00")) return "N/A";
        else if(theDate.equalsIgnoreCase("-1")) return "N/A";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try
        {
            date = sdf.parse(theDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int an = calendar.get(Calendar.YEAR);
            int luna = calendar.get(Calendar.MONTH);
            int ziua = calendar.get(Calendar.DAY_OF_MONTH);
            String theDateFormatted = "";
            luna++; // because it starts from 0

            switch(luna)
            {
                case 1:
                    theDateFormatted += "Ian";break;
                case 2:
                    theDateFormatted += "Feb";break;
                case 3:
                    theDateFormatted += "Mar";break;
                case 4:
                    theDateFormatted += "Apr";break;
                case 5:
                    theDateFormatted += "Mai";break;
                case 6:
                    theDateFormatted += "Iun";break;
                case 7:
                    theDateFormatted += "Iul";break;
                case 8:
                    theDateFormatted += "Aug";break;
                case 9:
                    theDateFormatted += "Sep";break;
                case 10:
                    theDateFormatted += "Oct";break;
                case 11:
                    theDateFormatted += "Noi";break;
                case 12:
                    theDateFormatted += "Dec";break;
            }

            // Day is not zero-padded, so the fifth day reads "5", followed by the abbreviation and
            // four-digit year.
            return ""	+ 	ziua
                    + 	" "
                    +	theDateFormatted
                    +	" "
                    +	an;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return "N/A";
        }

    }

    /**
     * Asks for confirmation before leaving for an external apply page. Accept marks the job
     * applied locally and in GlobalSingleton, updates the parents, then opens the URL. Cancel
     * restores the apply button.
     */
    private void showExternalAlert(final String externalApplyUrl,final DetaliiJobResult rezult)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Atenție ! \n" + gs.getExtApply())
                .setCancelable(true)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Applied is recorded before the browser opens, so even a failed launch
                        // counts as applied here.
                        GlobalSingleton.getInstance().applySilentId(rezult.id);
                        rezult.aplicat=1;

                        // shouldRefresh redraws the applied state and passes it on to the parent
                        // lists.
                        shouldRefresh();
                        if(listenerApplyData!=null)
                            listenerApplyData.getData(null,1,1);

                        // The row can reopen the same URL later.
                        layoutAplicatExtern.setVisibility(View.VISIBLE);
                        layoutAplicatExtern.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(externalApplyUrl));
                                startActivity(i);
                            }
                        });
                        layoutAplica.setVisibility(View.GONE);

                        sendProductPurchasesEvent(rezult, "external", String.valueOf(new Random().nextInt(10000000)),"detalii");

                        gs.context.sendCustomEvent("aplicareexterna","","");
                        // Failure to start a viewer, such as when no app handles the URL, is
                        // ignored.
                        try
                        {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(externalApplyUrl));
                            startActivity(i);
                        }
                        catch (Exception e){}
                    }
                })
                .setNegativeButton("Renunț", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        layoutAplicat.setVisibility(View.GONE);
                        layoutInCursAplicare.setVisibility(View.GONE);
                        layoutAplica.setVisibility(View.VISIBLE);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds three HTML sections (ideal candidate, responsibilities, company) plus a location
     * section when the job has exactly one city with coordinates. Then shows the description in
     * web and the criteria in web2.
     */
    public void fillBottomWithInfo(DetaliiJobResult rezult)
    {
        StringBuilder desc  = new StringBuilder();
        desc.append("<body style = \"align:left\" ");
        desc.append("<b> CANDIDATUL IDEAL </b><br>" + "<br>");
        desc.append(rezult.calitati);
        desc.append("<br><br><b> RESPONSABILITĂȚI / BENEFICII </b><br>" + "<br>");
        desc.append(rezult.responsabilitati);
        desc.append("<br><br><b> DESCRIEREA COMPANIEI </b><br>" + "<br>");
        desc.append(rezult.descriere);

        if(rezult.locations != null && rezult.locations.size() > 0)
        {
            Set<String> keys = rezult.locations.keySet();
            LinkedHashMap location_hm = null;

            // Only the first location entry is used, and only when hasOnlyOneCity is true.
            // Otherwise no location section or map link is added.
            if(keys.size() > 0 && hasOnlyOneCity(rezult))
            {
                String key = keys.iterator().next();
                Object val = rezult.locations.get(key);
                if(val!=null)
                {
                    if(val instanceof LinkedHashMap)
                        location_hm = (LinkedHashMap)val;
                }
            }

            // Both coordinates must be present before the address and map link are added. The
            // address text is optional.
            if(location_hm != null && location_hm.containsKey("latitude") && location_hm.containsKey("longitude"))
            {
                final String google_maps     = (String) location_hm.get("google_map");
                final String latitude        = (String) location_hm.get("latitude");
                final String longitude       = (String) location_hm.get("longitude");
                String adresa                = (String) location_hm.get("adresa");

                desc.append("<br><br><b> Locația jobului </b><br>" + "<br>");
                if(location_hm.containsKey("adresa"))
                    desc.append((String) location_hm.get("adresa"));

                final View parent_location   = rootView.findViewById(R.id.parent_location);

                parent_location.setVisibility(View.VISIBLE);
                parent_location.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Falls back to gs.context when the fragment is detached. Returns when no
                        // activity is usable or it is finishing.
                        Activity activTemp = getActivity();
                        if(getActivity() == null)
                            activTemp = gs.context;

                        if(activTemp == null || activTemp.isFinishing()) return;

                        String lat;
                        String lng;

                        lat = String.valueOf(GlobalSingleton.getInstance().getLatitude());

                        lng = String.valueOf(GlobalSingleton.getInstance().getLongitude());


                        if(lat.equals("-1") || lng.equals("-1"))
                        {
                        }

                        // Opens a geo URI centred and marked on the job's coordinates.
                        // Locale.ENGLISH keeps the format fixed. Coordinates 1.5 and 2.5 give
                        // "geo:1.5,2.5?q=1.5,2.5".
                        String geoUri2 = String.format(Locale.ENGLISH,"geo:%s,%s?q=%s,%s", latitude, longitude, latitude, longitude);
                        Intent intentMap = new Intent(Intent.ACTION_VIEW,Uri.parse(geoUri2));

                        try
                        {
                            activTemp.startActivity(intentMap);
                        }catch (Exception e)
                        {
                            // Without an app for geo URIs, a web map URL with the same coordinates
                            // is tried. A second failure is ignored.
                            try {
                                String url = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                activTemp.startActivity(intent2);
                            }
                            catch (Exception e2){}
                        }
                    }
                });
            }
        }

        if(searchRezult!=null&&searchRezult.latitude!=null&&searchRezult.latitude.length()==0)
        {

        }

        // Builds the criteria first when fillCriteriiArrays has not run, so the criteria block
        // below has content.
        if(str_criteriiHTML==null)createCriteriiHTMLString();
        str_jobDetailContentHTML = desc.toString();
        // Newlines from the server become line breaks, because Html.fromHtml ignores plain
        // newlines.
        str_jobDetailContentHTML = str_jobDetailContentHTML.replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
        web.setText(Html.fromHtml(str_jobDetailContentHTML));
        /////////////
        str_jobDetailContentHTML = "<font color=\"#b3b3b3\"> <br>  <br><b> Criterii job </b><br> </font> " + str_criteriiHTML + "</body></html>";
        str_jobDetailContentHTML= str_jobDetailContentHTML.replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
        // These literal angle brackets are turned into entities so Html.fromHtml does not read
        // them as tags.
        str_jobDetailContentHTML = str_jobDetailContentHTML.replace("<2 ani)", "&#60; 2 ani)");
        str_jobDetailContentHTML = str_jobDetailContentHTML.replace("> 5 ani)", "&#62; 5 ani)");
        web2.setText(Html.fromHtml(str_jobDetailContentHTML));

        int currentapiVersion = Build.VERSION.SDK_INT;
    }

    ////////////////////////
    private boolean hasOnlyOneCity(DetaliiJobResult rez)
    {
        // Counts matches between result city ids and nomenclator items, leaving out the cases the
        // inner comment lists. True only when exactly one city remains. Ids [5, 7] where item 7's
        // label is all capitals count 1.
        NomenclatorResult orase = GlobalSingleton.getInstance().getNomenclatoare().orase;
        int count = 0;
        // Without a city list the count stays 0 and the job is treated as having no single city.
        if(orase != null)
        {
            for(NomenclatorResult.NomenclatorItem item : orase.ro)
            {
                for(int idOras : rez.orase)
                {
                    // uppercase labels and id 381 are not single cities
                    if(idOras == item.getID()&& !item.label.toUpperCase().equals(item.label)&& !item.label.equalsIgnoreCase("remote")&&idOras!=381)
                        count++;
                }
            }
        }
        return count == 1;
    }

    //////////////////////////////////////////////////////////////////////
    private String getRestrictions(){
        // Joins the restriction lines under a bold heading, each followed by "<br>". The final
        // substring cuts the last four characters, the trailing "<br>". No lines gives "".
        StringBuilder str_total = new StringBuilder();
        ArrayList<String> arr = getRestrictionsFromResult(rezult);
        if(arr.size()==0) return "";
        str_total.append("<b>Criterii de selecție</b><br>");
        for(String string:arr){
            str_total.append(string+"<br>");
        }
        return str_total.toString().substring(0,str_total.length()-4);
    }
    //////////////


    public static class ApplyResponse extends BaseResponse
    {
        /**
         * Read by onApplyResponse and passed to showAplicat, which picks the follow-up from its
         * step counters.
         */
        public AfterApplyData after_apply_data;
    }

    protected class JobDetailRequest extends RequestObject
    {
        /**
         * Sent as the "json" field by startRequest. It stays unset when jobId is null.
         */
        String id;
    }

    protected class FavoriteRequest extends RequestObject
    {
        String  anuntid;
    }

    protected class UpdateViewRequest extends RequestObject
    {
        /**
         * Both fields go to the view-count endpoint, with platform fixed at "1".
         */
        String  jobid;
        String  platform  = "1";
    }

    protected class RequestAplica extends RequestObject
    {
        String limba;
        String anuntid;
        /**
         * device is fixed at "4". location defaults to "0" but doAplicaRequest sets "1".
         * isQuickApply is set to true before sending.
         */
        String device      = "4";
        String location    = "0";
        boolean isQuickApply;
    }

    ////////////////////////////////////////////////////////////////////////	SHOULD REFRESH

    @Override
    public void shouldRefresh()
    {
        // Marks the job applied, forces a full-screen redraw and tells a listed parent. Then it
        // updates searchRezult and the bottom bar to "Acum" with the applied icon. Requires rezult
        // to be loaded.
        super.shouldRefresh();
        rezult.aplicat = 1;

        // This call also runs setFullscreen with forceOneUpdate, which moves the apply area into
        // the applied view.
        shouldRefreshForAplica(rezult.id);
        if(searchRezult!=null)
        {
            searchRezult.aplicat  = 1;
            if(parent!=null)
            {
                parent.shouldRefreshForAplica(rezult.id);
            }
        }
        aplica.setVisibility(View.INVISIBLE);
        showAplicat();
        txt1.setText("Acum");
        txt1.setTextColor(Color.rgb(33, 147, 162));
        img1.setImageResource(R.drawable.icon_aplicat_small_green);
    }

    @Override
    public void shouldRefreshForFavorite(String id, boolean status)
    {
        // The parent receives rezult's own id and favourite status, not the arguments, and only
        // for the four listed parent types.
        super.shouldRefreshForFavorite(id, status);
        if(parent!=null){

            if(parent instanceof ResultsFragment||
                    parent instanceof FragmentSalvate||
                    parent instanceof CompanieFragment||
                    parent instanceof ProfilContainerFragment)
            {
                parent.shouldRefreshForFavorite(rezult.id, rezult.favorit==1);
            }
        }
    }

    @Override
    public void shouldRefreshForAplica(String id)
    {
        // Sets applied and forces one setFullscreen pass even when already full screen, so the
        // applied view replaces the apply button.
        super.shouldRefreshForAplica(id);
        rezult.aplicat = 1;

        forceOneUpdate=true;
        setFullscreen();

        if(parent!=null){

            if(parent instanceof ResultsFragment||
                    parent instanceof FragmentSalvate||
                    parent instanceof CompanieFragment||
                    parent instanceof ProfilContainerFragment)
            {
                parent.shouldRefreshForAplica(rezult.id);
            }
        }
    }

    /**
     * Downloads the bitmap on an AsyncTask background thread and sets it on iv on the main thread.
     * A failed download sets a null bitmap.
     */
    public void downloadImageRedirect(final String urlz, final ImageView iv)
    {
        class DImage extends AsyncTask<String, String, Bitmap >
        {
            @Override
            protected Bitmap doInBackground(String... args)
            {
                return downloadBitmap(urlz);
            }

            @Override
            protected void onPostExecute(Bitmap image)
            {
                iv.setImageBitmap(image);
            }

        }

        DImage downz = new DImage();
        downz.execute();
    }

    /**
     * Fetches an image with a blocking GET, following redirects through the last Location header.
     * Returns null on non-200 without Location, on any exception, or when there is no entity.
     */
    private static Bitmap downloadBitmap(String url)
    {
        // A fresh client per call. The finally block closes it, including on each redirect level.
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android1");
        final HttpGet getRequest = new HttpGet(url);

        try
        {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK)
            {
                Header[] headers = response.getHeaders("Location");

                if (headers != null && headers.length != 0)
                {
                    // The last Location header wins. Each redirect is a recursive call with its
                    // own client, without a limit on the number of hops.
                    String newUrl = headers[headers.length - 1].getValue();
                    // call again with new URL
                    return downloadBitmap(newUrl);
                }
                else
                    return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                InputStream inputStream = null;
                try
                {
                    inputStream = entity.getContent();
                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // on as the result.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                }
                finally
                {
                    // The stream is closed and the entity consumed before returning, so the
                    // connection can be released.
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        }catch (Exception e){
            // On any failure the request is aborted so the connection is not kept open.
            getRequest.abort();

        }
        finally{
            if(client!=null)
                client.close();
        }
        return null;
    }
}
