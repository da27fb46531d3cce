package com.hm.eJobsUsers.ui.profil;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.baoyz.actionsheet.ActionSheet;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.db.staticDboContainer;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaDatePersonale;
import com.hm.eJobsUsers.ui.search.CellListener;
import com.hm.eJobsUsers.ui.search.SortNewFragment;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import java.util.ArrayList;
import java.util.HashMap;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {

    // consts ==========================
    public static int MAX_SIZE_DP, MIN_SIZE_DP, MIN_SIZE_DP_2;


    /**
     * Class for the CV request.
     */
    public class CvRequestObiective extends RequestObject {

        String beneficii;
        Integer[] departament, industrie_id;
        String disponibil;
        String limba;
        String obiectiv;
        Integer[] oraslucru, tipjob, nivelstudii, nivelcariera;

        String salariu_valoare;
        int salariu_moneda;
    }

    // views ==============================================================================
    RelativeLayout rootView;
    ParallaxScrollView scroll;
    View header, bottom, top;
    mySurfaceView surface;
    TextView txtPercentBottom, txtPercentTop;
    View surface_hide, bt_v, btns_cont;
    TextView tx_email, tx_nume, tx_telefon, tx_title, tx_3, tx_4, tx_5, txt_percent, txt_send3, txt_download3;
    ImageView sqr_image, sqr_circle, img_download, img_send, imageView4, img_download2, img_send2, img_download3, img_send3;
    ImageView imgProfilePicture, imgCVBackground, backGroundParalax;
    View layoutCVRo, layoutCVEn;
    ImageView flagEn, flagRo;
    View v_1, v_2, v_3, v_4, v_5;
    ArrayList<String> vizibilitateList;
    public int phone_confirmed = 0;
    public boolean shouldOpenEngleza;

    Spinner spinnerVizibilitate;

    View btnEmailConfirma, btnEmailAdauga, btnTelefonConfirma, btnTelefonAdauga;

    // career level view
    LinearLayout llCareerLevel;
    TextView txtCareer01, txtCareer02, txtCareerConfirm, txtCareer;

    // visibility
    RelativeLayout layoutVizibilitate;
    TextView txtVizibilitate;

    int screen_w;

    LinearLayout orderLayoutDate, orderLayoutUpdate;

    // interviuri orders ==================================================================
    ArrayList<InterviuContainer> globalInterviewsUpdate, globalInterviewsDate;

    // text views
    TextView txtTemp, txtCvRo, txtCvEn, last_cv_update;
    TextView actionTxt, visibilityTxt;

    private int current_poz = -1;

    ScrisoriResult[] scrisori;

    int conf = -1;
    int online = -1;

    // layuout
    LinearLayout parent_scrisori, parent_aplicari, parent_interviuri;
    LinearLayout parent_ro, parent_en;
    LinearLayout layout_parent_criterii_ro, layout_parent_criterii_en;
    FrameLayout parent_surface;

    boolean isLoadingMore = true;

    CvResult cv_ro = null;
    CvResult cv_en = null;

    // sizes in pixels
    private int TOP_MAX_DP = (int) config.convertDpToPixel(45);
    private int BOTTOM_MAX_DP = (int) config.convertDpToPixel(75);
    private int MIDDLE_MAX_DP = (int) config.convertDpToPixel(75);
    private int PX_BTV = (int) config.convertDpToPixel(75);
    private int mg_1 = (int) config.convertDpToPixel(95);
    private int mg_2 = (int) config.convertDpToPixel(45);

    /**
     * Click listener.
     */
    View.OnClickListener sendCVAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendcv();
        }
    };
    View.OnClickListener downloadCVAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downloadcv();
        }
    };
    private boolean fakeAV = true;

    /**
     * Main screen setup method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        Log.d("horia", "oncreateview");

        // Fills the shared nomenclatoare from mwrapper when the activity reports some are missing.
        // Both the singleton and staticDboContainer are set, so code reading either sees the same
        // data.
        if(getActivity() != null && (MainActivity)getActivity() != null && !((MainActivity)getActivity()).allNomenclatoareHaveValue()
                && GlobalSingleton.mwrapper != null){
            GlobalSingleton.getInstance().nomenclatoare = GlobalSingleton.mwrapper.getNomenclatoare().getSingletonData();
            staticDboContainer.nomenclatoare = GlobalSingleton.mwrapper.getNomenclatoare();
        }

        // The pixel sizes are computed again here so they follow the display metrics at the time
        // the view is created, not only the ones from when the field was first set.
        TOP_MAX_DP = (int) config.convertDpToPixel(45);
        BOTTOM_MAX_DP = (int) config.convertDpToPixel(75);
        MIDDLE_MAX_DP = (int) config.convertDpToPixel(75);
        PX_BTV = (int) config.convertDpToPixel(75);
        mg_1 = (int) config.convertDpToPixel(95);
        mg_2 = (int) config.convertDpToPixel(45);


        globalInterviewsUpdate = new ArrayList<>();
        globalInterviewsDate = new ArrayList<>();
        // inflate view =====================
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragmet_profil, null);
        orderLayoutDate = (LinearLayout) rootView.findViewById(R.id.ord1);
        orderLayoutUpdate = (LinearLayout) rootView.findViewById(R.id.ord2);

        updateInterviuBasedOnType();

        // ==========================================================================================
        // scroll parallax variables settings
        MAX_SIZE_DP = (int) config.convertDpToPixel(300);
        MIN_SIZE_DP = (int) config.convertDpToPixel(45);
        MIN_SIZE_DP_2 = (int) config.convertDpToPixel(45);

        bt_v = (View) rootView.findViewById(R.id.bt_v);
        btns_cont = (View) rootView.findViewById(R.id.btns_cont);

        txt_percent = (TextView) rootView.findViewById(R.id.txt_cv_procent_simplu);

        img_send = (ImageView) rootView.findViewById(R.id.img_send);
        img_download = (ImageView) rootView.findViewById(R.id.img_download);

        img_send2 = (ImageView) rootView.findViewById(R.id.img_send2);
        img_download2 = (ImageView) rootView.findViewById(R.id.img_download2);

        img_send3 = (ImageView) rootView.findViewById(R.id.img_send3);
        img_download3 = (ImageView) rootView.findViewById(R.id.img_download3);

        txt_send3 = (TextView) rootView.findViewById(R.id.txt_send3);
        txt_download3 = (TextView) rootView.findViewById(R.id.txt_download3);

        img_send2.setOnClickListener(sendCVAction);
        img_send.setOnClickListener(sendCVAction);
        img_send3.setOnClickListener(sendCVAction);
        txt_send3.setOnClickListener(sendCVAction);

        img_download.setOnClickListener(downloadCVAction);
        img_download2.setOnClickListener(downloadCVAction);
        img_download3.setOnClickListener(downloadCVAction);
        txt_download3.setOnClickListener(downloadCVAction);



        imageView4 = (ImageView) rootView.findViewById(R.id.imageView4);

        rootView.setOnClickListener(this);

        TextView edt = (TextView)rootView.findViewById(R.id.text_edt);
        edt.setTypeface(TypeFaces.getOpenSansBold());

        rootView.findViewById(R.id.edt_info_personale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditeazaDatePersonale e = new EditeazaDatePersonale();

                // Any failure while copying the current picture is ignored, so the editor still
                // opens.
                try{
                    e.refreshBitmap(imgProfilePicture);
                } catch (Exception ex){
                }


                // The confirmed phone state is passed on only when a CV has loaded; otherwise the
                // editor keeps its own default.
                if(gs.cv != null)
                    e.setPhone_confirmed(gs.cv.phone_confirmed);
                e.parent3 = ProfilContainerFragment.this;
                e.fakeAv = fakeAV;
                addEditFragment(e);
            }
        });

        sqr_image = (ImageView) rootView.findViewById(R.id.sqr_image);
        sqr_circle = (ImageView) rootView.findViewById(R.id.orange_circle_profil);
        imgProfilePicture = (ImageView) rootView.findViewById(R.id.img_profile_photo);

        parent_surface = (FrameLayout) rootView.findViewById(R.id.surface_container_fl);

        parent_scrisori = (LinearLayout) rootView.findViewById(R.id.parent_scrisori);
        parent_aplicari = (LinearLayout) rootView.findViewById(R.id.parent_aplicari);
        parent_interviuri = (LinearLayout) rootView.findViewById(R.id.parent_interviuri);

        parent_ro = (LinearLayout) rootView.findViewById(R.id.parent_ro_2);
        parent_en = (LinearLayout) rootView.findViewById(R.id.parent_en_2);

        parent_scrisori = (LinearLayout) rootView.findViewById(R.id.parent_scrisori);
        parent_aplicari = (LinearLayout) rootView.findViewById(R.id.parent_aplicari);
        parent_interviuri = (LinearLayout) rootView.findViewById(R.id.parent_interviuri);

        layout_parent_criterii_ro = (LinearLayout) rootView.findViewById(R.id.layout_parent_criterii_ro);
        layout_parent_criterii_en = (LinearLayout) rootView.findViewById(R.id.layout_parent_criterii_en);


        tx_title = (TextView) rootView.findViewById(R.id.tx_title);
        tx_nume = (TextView) rootView.findViewById(R.id.txt_nume_user);
        tx_email = (TextView) rootView.findViewById(R.id.txt_email_user);
        tx_telefon = (TextView) rootView.findViewById(R.id.txt_telefon_user);
        imgCVBackground = (ImageView) rootView.findViewById(R.id.img_bg_cv_image);
        last_cv_update = (TextView) rootView.findViewById(R.id.txt_actualizare_data);



        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The photo picker opens only after both CVs have loaded; before that, tapping the
                // picture does nothing.
                if(cv_en != null && cv_ro != null) {
                    ActionSheet.createBuilder(config.context, config.context.getSupportFragmentManager())
                            .setCancelButtonTitle("Anuleaz\u0103")
                            .setOtherButtonTitles("Camera", "Galerie")
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                }

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    // Button 0 is "Camera"; any other index opens the gallery.
                                    if (index == 0) {
                                        showCamera();
                                    } else {
                                        showGallery();
                                    }

                                }
                            }).show();
                     }
                }
        };

        sqr_image.setOnClickListener(o);
        imgProfilePicture.setOnClickListener(o);

        tx_3 = (TextView) rootView.findViewById(R.id.txt_3);
        tx_4 = (TextView) rootView.findViewById(R.id.txt_4);
        tx_5 = (TextView) rootView.findViewById(R.id.txt_5);

        layoutCVRo = rootView.findViewById(R.id.layout_cv_ro);
        layoutCVEn = rootView.findViewById(R.id.layout_cv_en);
        txtCvRo = (TextView) rootView.findViewById(R.id.txt_cv_ro);
        txtCvEn = (TextView) rootView.findViewById(R.id.txt_cv_en);

        flagRo = (ImageView) rootView.findViewById(R.id.img_ro_flag);
        flagEn = (ImageView) rootView.findViewById(R.id.img_en_flag);

        v_1 = (View) rootView.findViewById(R.id.v_o_1);
        v_2 = (View) rootView.findViewById(R.id.v_o_2);
        v_3 = (View) rootView.findViewById(R.id.v_o_3);
        v_4 = (View) rootView.findViewById(R.id.v_o_4);
        v_5 = (View) rootView.findViewById(R.id.v_o_5);

        actionTxt = (TextView) rootView.findViewById(R.id.actions_txt);
        visibilityTxt = (TextView) rootView.findViewById(R.id.txt_vizibilitate_title);

        actionTxt.setTypeface(TypeFaces.getMyriadProBold());
        visibilityTxt.setTypeface(TypeFaces.getMyriadProBold());


        tx_title.setTypeface(TypeFaces.getMontSerratBold());
        tx_nume.setTypeface(TypeFaces.getOpenSansBold());
        tx_email.setTypeface(TypeFaces.getOpenSans());
        txt_percent.setTypeface(TypeFaces.getOpenSans());
        txtCvRo.setTypeface(TypeFaces.getMontSerratBold());
        txtCvEn.setTypeface(TypeFaces.getMontSerratBold());

        tx_3.setTypeface(TypeFaces.getMontSerratBold());
        tx_4.setTypeface(TypeFaces.getMontSerratBold());
        tx_5.setTypeface(TypeFaces.getMontSerratBold());

        layoutCVRo.setOnClickListener(this);
        layoutCVEn.setOnClickListener(this);
        txtCvRo.setOnClickListener(this);
        txtCvEn.setOnClickListener(this);

        tx_3.setOnClickListener(this);
        tx_4.setOnClickListener(this);
        tx_5.setOnClickListener(this);

        flagRo.setOnClickListener(this);
        flagEn.setOnClickListener(this);

        // get scree width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_w = size.x;

        // SURFACE
        surface_hide = (View) rootView.findViewById(R.id.comp_bottom);
        txtPercentTop = (TextView) rootView.findViewById(R.id.comp_top);
        txtPercentBottom = (TextView) rootView.findViewById(R.id.comp_bottom);
        txtPercentTop.setTypeface(TypeFaces.getMyriadPro());
        txtPercentBottom.setTypeface(TypeFaces.getMyriadProBold());


        surface = (mySurfaceView) rootView.findViewById(R.id.surface);
        backGroundParalax = (ImageView) rootView.findViewById(R.id.img_alpha);

        top = rootView.findViewById(R.id.txt_name_title);
        bottom = rootView.findViewById(R.id.bottom);
        header = rootView.findViewById(R.id.header_view);

        // consumes clicks on the header
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.txtTemp = (TextView) rootView.findViewById(R.id.txt);

        // custom scroll view
        scroll = (ParallaxScrollView) rootView.findViewById(R.id.scroll);

        // load more interviews when the interviews list is scrolled to the end
        scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                if(scroll == null) {return;}

                // Distance in pixels from the visible bottom edge to the end of the scroll
                // content; 0 or less means the user has reached the end. Example: child bottom
                // 2000, height 800, scrollY 1200 gives 0.
                int diff = (scroll.getChildAt(0).getBottom()
                        - (scroll.getHeight() + scroll.getScrollY()));
                // Paging runs only while current_poz is 675, so scrolling to the end of any other
                // section never loads interviews. isLoadingMore starts true, so nothing loads
                // until that flag is cleared.
                if (diff <= 0 && current_poz == 675) {

                    if(!isLoadingMore) doInterViewsLoadMore();
                }
            }
        });


        // parallax view with the header's maximum height
        RelativeLayout par = new RelativeLayout(getActivity());
        // The parallax placeholder has the header's full height, MAX_SIZE_DP, so the scroll
        // content starts below the expanded header.
        par.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, MAX_SIZE_DP
        ));
        scroll.setParallaxView(par);

        // setup scroll
        scroll.setScrollEvent(this);

        // re-set header heigh
        RelativeLayout.LayoutParams params_header = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // Since the factor is 1.0, the header starts at its full height: MIN_SIZE_DP +
        // (MAX_SIZE_DP - MIN_SIZE_DP) gives MAX_SIZE_DP, 300dp in pixels.
        params_header.height = (int) (MIN_SIZE_DP + (MAX_SIZE_DP - MIN_SIZE_DP) * 1.0f);
        header.setLayoutParams(params_header);


        // shouldOpenEngleza has to be set before the view is created, because it picks which CV
        // tab opens first.
        if(shouldOpenEngleza) show(13);
        else show(14);


        // The surface starts hidden and is shown again later by other code.
        surface.setVisibility(View.GONE);

        // startDownload runs before sqr_image and sqr_circle are resized below.
        startDownload();

        // set the layout higth/width to middle scale
        RelativeLayout.LayoutParams params_img = (RelativeLayout.LayoutParams) sqr_image.getLayoutParams();
        params_img.height = MIDDLE_MAX_DP;
        params_img.width = MIDDLE_MAX_DP;
        sqr_image.setLayoutParams(params_img);

        RelativeLayout.LayoutParams params_circle = (RelativeLayout.LayoutParams) sqr_circle.getLayoutParams();
        params_circle.height = MIDDLE_MAX_DP;
        params_circle.width = MIDDLE_MAX_DP;
        sqr_circle.setLayoutParams(params_circle);

        // bottom bar =========================================================================
        bottom_view btm = (bottom_view) rootView.findViewById(R.id.bottom_bar);
        btm.isWhiteColor = true;
        // Marks index 2 as the selected entry of the bottom bar.
        btm.selectIndex(2);


        // confirmare email/telefon
        btnEmailConfirma = rootView.findViewById(R.id.txt_email_confirma);
        btnEmailAdauga = rootView.findViewById(R.id.txt_email_adauga);
        btnTelefonConfirma = rootView.findViewById(R.id.txt_telefon_confirma);
        btnTelefonAdauga = rootView.findViewById(R.id.txt_telefon_adauga);



        // career level
        llCareerLevel = (LinearLayout) rootView.findViewById(R.id.ll_career_level);
        txtCareer01 = (TextView) rootView.findViewById(R.id.txt_career_txt_01);
        txtCareer02 = (TextView) rootView.findViewById(R.id.txt_career_txt_02);
        txtCareerConfirm = (TextView) rootView.findViewById(R.id.txt_career_confirm);
        txtCareer = (TextView) rootView.findViewById(R.id.txt_career);


        // confrim carreer
        txtCareerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag holds the career level id set by the cell listener below. Parsing fails
                // if the tag is null or not an integer, so a career level has to be picked before
                // confirming.
                Integer[] arr_ = {Integer.parseInt(txtCareer.getTag().toString())};

                CvRequestObiective obj = new CvRequestObiective();
                obj.nivelcariera = arr_;

                mParams = new HashMap<>();
                mParams.put("json", obj.toString());
                // sending request
                GlobalSingleton.getInstance().rpc.startRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=updateNewsletter&platform=m", mParams, new ResponseListener() {
                    @Override
                    public void onSuccess() {
                        // The profile is downloaded again so it shows the saved career level; the
                        // prompt is hidden only after the request succeeds.
                        startDownload();
                        llCareerLevel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

        txtCareer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SortNewFragment fr = new SortNewFragment();
                // The list and its labels follow the current CV language: Romanian when cv_lang is
                // "ro", otherwise the other language.
                fr.cellList = getCareerList(GlobalSingleton.getInstance().cv_lang.equals("ro"));
                fr.cellListener = new CellListener() {
                    @Override
                    public void onClickCell(String id) {
                        txtCareer.setTag(id);

                        txtCareer.setText(getCareerLabelById(GlobalSingleton.getInstance().cv_lang.equals("ro"), id));
                    }
                };
                addFragment(fr);
            }
        });



        // visibility
        layoutVizibilitate = (RelativeLayout) rootView.findViewById(R.id.layout_vizibilitate);
        spinnerVizibilitate = (Spinner) rootView.findViewById(R.id.spinner_vizibilitate);
        vizibilitateList = new ArrayList<>();
        // add in the correct order.
        vizibilitateList.add("Public (recomandat)");
        vizibilitateList.add("Ascuns");
        spinnerVizibilitate.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, vizibilitateList));
        spinnerVizibilitate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 ("Public (recomandat)") maps to option 1 and position 1 ("Ascuns")
                // maps to option 0. The save is skipped while conf or online is still -1, so the
                // selection fired while the spinner is being filled does not send a request.
                if(conf != -1 && online != -1) saveVisibilityOption(Math.abs(i - 1));
                changeVisibilityText(Math.abs(i - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // set default text
        txtVizibilitate = (TextView) rootView.findViewById(R.id.txt_vizibilitate);
        // Shows the text for option 1, the public choice, until the downloaded settings replace
        // it.
        changeVisibilityText(1);

        // download visibility settings
        startVisibilityDownload();


        rootView.findViewById(R.id.txt_alerte_joburi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SetariFragment fr = new SetariFragment();
                // Opens the settings screen scrolled to the notification section.
                fr.scrollToNotification = true;
                addFragment(fr);
            }
        });

        rootView.findViewById(R.id.txt_scrisori_intentie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LettersFragment fr = new LettersFragment();
                // The letters fragment gets the scrisori array as it is at the moment of the
                // click, which may still be null if nothing has loaded yet.
                fr.letters = scrisori;
                addFragment(fr);
            }
        });

        return rootView;
    }


}
