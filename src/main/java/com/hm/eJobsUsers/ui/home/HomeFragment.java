/*
 * Runs the home screen: a greeting with the job count, a login or account area, and a search bar
 * that expands into a full search view with keyword suggestions and city selection, then opens the
 * filter and results fragments. onCreateView finds and wires the views, onActivityCreated sizes
 * and centers the animated bar and then calls refresh, onResume starts the timer that pulses the
 * location icon, and onPause and onDestroy cancel timers and stop the video. isSearching is set by
 * the expand animation and cleared by the collapse; login, signup and the city picker check it
 * before they act. Suggestions come from locally saved keywords for short input and from a remote
 * autocomplete request for longer input. Cities come from the saved filter, the device location or
 * the picker fragment, and they share orase_Arr and the saved city filter.
 */
package com.hm.eJobsUsers.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.networking.requesthandler;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.CreateAccountFragment;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.altele.TCFragment;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.CellFilter;
import com.hm.eJobsUsers.ui.search.FiltreFragment;
import com.hm.eJobsUsers.ui.search.OraseFiltreFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;
import com.hm.eJobsUsers.ui.search.SearchFragment;
import com.hm.eJobsUsers.ui.search.SearchTermAdapter;
import com.hm.eJobsUsers.ui.search.SearchTermContainer;
import com.hm.eJobsUsers.ui.search.Typewriter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the click listener for the create, enter and gradient views registered in
 * onCreateView; the dispatch is in onClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    View rootView;
    ImageView bullet_1,bullet_2,bullet_3;
    public String KEYWORD_KEY="KEYWORD_KEY";
    public static final int anim_interval_ms =1000;

    View a_view,alphaView;
    private static boolean keyboardHidden=true;
    FrameLayout parent;
    private static int reduceHeight=0;

    View animView;
    ViewPagerCustomDuration textPager;

    private UpdateTimeTask timerTask;
    Timer timer1;

    /**
     * Pixel sizes filled by initAnimView (20dp and 32dp). They are static, so every instance
     * shares the last values computed.
     */
    private static int animViewHorizontalMargin=0;
    private static int animViewDeltaMargin=0;
    /**
     * Height of the collapsed search bar in dp. initAnimView centers a bar of this height, and the
     * collapse end sets the bar to 1.6 times this, 80dp.
     */
    private final static int animViewHeightDP=50;
    /**
     * Y of the search bar while collapsed, from initAnimView. The expand animation moves the bar
     * from this value to 0, and the collapse moves it back.
     */
    int topMargin;
    /**
     * prepareAnimation sets downY to the screen height, so a_view starts just below the visible
     * area. The animations use it as the off-screen end of a_view's slide.
     */
    public int downX, upX,downY,upY;
    /**
     * 55dp in pixels, set in prepareAnimation. It is added to a_view's height and to its Y in both
     * animations, so a_view is still offset by this much when fully shown.
     */
    private int deltaTop=0;
/**
 * Set to true once the expand animation passes 30% of its time. No shown code resets it.
 */
public boolean colorSet=false;
    int stopPosition=0;

    View containerLogin,containerLoggedIn;
    TextView txtCreate,txtEnter;
    ImageView imgLupa;
    TextView txtJob;


    FragmentTransaction transaction;
    /**
     * Page index state for the text pager. UpdateTimeTask moves current by factor between 0 and
     * total, and the pager listeners overwrite current when the user drags.
     */
    int current = 0, next =0,total=2;
    /**
     * Set to true while the pager scrolls and cleared after a touch ends and the pager snaps back
     * to current.
     */
    boolean ignoreMoveOnce=false;
    int factor=1;
    /**
     * True while the user is dragging the pager. UpdateTimeTask skips its step while it is set, so
     * the automatic index does not fight the finger.
     */
    boolean shouldUpdateViewPagerPageAfterTouchReleased=false;

    /**
     * Shared listener for the search-view controls that initSearchView registers. Both city views
     * open the same picker.
     */
    View.OnClickListener clicky=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.img_x:{
                    // Clearing the field fires afterTextChanged with an empty string, which brings
                    // back the list of saved keywords.
                    edtCauta.setText("");
                    break;
                }
                case R.id.img_search:{
                    hideKeyboard();

                    // Hides the keyboard before going back so that it does not stay over the
                    // collapsed home screen.
                    getActivity().onBackPressed();
                    break;
                }
                case R.id.txt_simbol_oras:{
                    presentOraseFragment();
                    break;
                }
                case R.id.txt_orase:{
                    presentOraseFragment();
                    break;
                }
                case R.id.txt_cauta1:{
                    search();
                    break;
                }
                case R.id.txt_locatie:{

                    // Same check as fetchLocation: if location is off, the user is offered the
                    // system location settings. If it is on, a fetch starts with the icon pulsing.
                    if (!isLocationEnabled(config.context)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(config.context);
                        alertDialog.setTitle("Alertă");
                        alertDialog.setMessage("Serviciile de locație sunt oprite. Vrei să le pornești?");
                        alertDialog.setPositiveButton("Da", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // The settings screen is started from the activity, so its result
                                // arrives there under request code 45 and not in this fragment.
                                config.context.startActivityForResult(intent,45);
                            }
                        });
                        alertDialog.setNegativeButton("Nu", null);
                        alertDialog.create().show();
                    }else{
                        startLocationFetch(true);
                    }

                    break;
                }
            }
        }
    };


    TimerTask imgTask;
    private bottom_view bar;



    View parentV;
    View touch_view;

    private TextView txtTitle,txtSubtitle;
    private TextView txtNrOfJobs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        rootView= inflater.inflate(R.layout.fragment_home,null);




        // An empty listener still makes the root clickable, so taps on empty areas are consumed
        // here and do not reach views below this layout.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtTitle= (TextView) rootView.findViewById(R.id.txt_title);
        txtSubtitle= (TextView) rootView.findViewById(R.id.txt_subtitle);

        txtNrOfJobs = (TextView) rootView.findViewById(R.id.txt_nrOfJobs);

        parentV =rootView.findViewById(R.id.parent);
        // Gives focus to the container instead of the search field when the screen first appears.
        parentV.requestFocus();



        // Logs a content-view event with type "homepage" to the analytics library each time the
        // view is created.
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", "homepage");

        AppsFlyerLib.getInstance().logEvent(GlobalSingleton.context, "af_content_view", eventValue);
        rootView.findViewById(R.id.gradient).setOnClickListener(this);
        rootView.findViewById(R.id.gradient_2).setOnClickListener(this);

         parent= (FrameLayout) rootView.findViewById(R.id.parent);

         a_view=rootView.findViewById(R.id.a_view);
         alphaView=rootView.findViewById(R.id.alpha_view);

        touch_view=rootView.findViewById(R.id.touch_view);


        containerLogin=rootView.findViewById(R.id.container_signin);
        containerLoggedIn=rootView.findViewById(R.id.container_logged);

        txtCreate= (TextView) rootView.findViewById(R.id.txt_create);
        txtEnter= (TextView) rootView.findViewById(R.id.txt_enter);

        txtCreate.setTypeface(TypeFaces.getMontSerratBold());
        txtEnter.setTypeface(TypeFaces.getMontSerratBold());

        txtCreate.setOnClickListener(this);
        txtEnter.setOnClickListener(this);

        imgLupa= (ImageView) rootView.findViewById(R.id.txt_lupa);

        bullet_1= (ImageView) rootView.findViewById(R.id.bullet_1);
        bullet_2= (ImageView) rootView.findViewById(R.id.bullet_2);
        bullet_3= (ImageView) rootView.findViewById(R.id.bullet_3);

        txtJob= (TextView) rootView.findViewById(R.id.txt_job);
        txtJob.setTypeface(TypeFaces.getMyriadPro());


        animView=rootView.findViewById(R.id.anim_view);


        textPager= (ViewPagerCustomDuration) rootView.findViewById(R.id.view_pager_text);


        // Shows either the sign-in buttons or the logged-in area. refresh repeats this switch
        // later because the login state can change while the fragment stays alive.
        if(gs.isLoggedIn()){
            containerLogin.setVisibility(View.GONE);
            containerLoggedIn.setVisibility(View.VISIBLE);
        }else{
            containerLoggedIn.setVisibility(View.GONE);
            containerLogin.setVisibility(View.VISIBLE);
        }

        checkDetails();


        // The bottom bar is switched to its white style, and selectIndex receives -1.
        bar = (bottom_view) rootView.findViewById(R.id.home_bottom_bar);
        bar.isWhiteColor = true;
        bar.selectIndex(-1);

        // Must run after a_view is found. It hides a_view and places it below the screen before
        // any animation reads downY and deltaTop.
        prepareAnimation();

        initSearchView(rootView);

        // initSearchView may leave txtOrase empty or short, for example when no city was saved and
        // the location result has not yet arrived. In that case the placeholder prompt is shown.
        if(txtOrase.getText().toString().length()<3){
            txtOrase.setText("Alege un oraș");
        }

        // When a caller sets instantResults before the view is created, the results open at once.
        // search then uses the last saved keywords instead of the empty field.
        if(instantResults){
            search();
        }

        return rootView;

    }

    /**
     * Fills the title, subtitle and job count. When logged in without a name, the title is left as
     * it is. With a name, sex 1 gives "Salut, Name!", sex 2 gives "Buna, Name!", and any other
     * value gives just "Name!".
     */
    private void checkDetails() {


        if(!gs.isLoggedIn()){

            txtTitle.setText("Aplică fără frică");
        }else{
            String txt = "";
            if(gs.hasNume()){
                txt = gs.getNume() + "!";
                int sex = gs.getSex();

                if(sex == 1){
                    txt = "Salut, " + gs.getNume() + "!";
                }else if(sex==2){
                    txt = "Buna, " + gs.getNume() + "!";
                }

                txtTitle.setText(txt);
            }
        }


        txtSubtitle.setText("Găsește-ți jobul mult visat pe platforma nr. 1 de locuri de muncă din România");

        // jobsCount of -1 means the count is not known yet. The count line is then left unchanged
        // rather than showing -1.
        int jobs = ((MainActivity)config.context).jobsCount;
        if(jobs!=-1)
        {
            // The nr_jobs resource holds the placeholder xvalue, which is replaced with the
            // formatted count. The text is then rendered as HTML, so markup in the resource is
            // shown as styling.
            String s = getString(R.string.nr_jobs).replace("xvalue",gs.formatNumber(jobs));
            txtNrOfJobs.setText(Html.fromHtml(s));
        }


    }

    /**
     * Ignored while the search view is expanded. Otherwise the home content is replaced with the
     * login screen under back-stack name LOGIN_FRAGMENT, so Back returns here.
     */
    private void login() {
        if(isSearching){
           return;
        }
        LoginFragment fragment=new LoginFragment();
        // Gives the login screen a reference back to this fragment.
        fragment.parent=this;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.container, fragment,"LOGIN_FRAGMENT");
        trans.addToBackStack("LOGIN_FRAGMENT");
        trans.commitAllowingStateLoss();
    }

    EMVideoView videoView;

    /**
     * Only pauses and keeps videoView, so a later initVideo call resumes it with start() instead
     * of setting it up again.
     */
    public void destroyVideo(){


        if(videoView!=null && videoView.isPlaying()){
            videoView.pause();
        }





    }

    /**
     * Reuses an existing player by starting it. On first use it finds the player, sizes it larger
     * than the screen, loads the bundled asset and starts playback once prepared.
     */
    public void initVideo() {



        if(videoView!=null){

            videoView.start();
            return;
        }
        videoView= (EMVideoView) rootView.findViewById(R.id.vdv);




        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // For build models that match isS8S8plusS9S9plus, 300 pixels are added to the height
        // before scaling.
        if(isS8S8plusS9S9plus()){
            height+=300;
        }

        // scale the video so that it covers the whole screen
        int scaledHeight = (int) (width*1.7699115f);
        // Worked example: a width of 1080 gives scaledHeight 1911. On a screen 2220 tall, 1911 is
        // less than 2220, so the height stays 2220 and the width becomes 2220 / 1.7699115 ≈ 1254.
        // Either way, both sides end up at least as large as the screen.
        if(scaledHeight<height){
            width = (int) (height/1.7699115f);
        }else {
            height = scaledHeight;
        }





        FrameLayout.LayoutParams layoutParams=
                new FrameLayout.LayoutParams(width,height);
        layoutParams.width=width;
        layoutParams.height=height;
        videoView.setLayoutParams(layoutParams);

        try {
            // A failed URI setup is only printed; the view then simply shows no video.
            videoView.setVideoURI(Uri.parse("/android_asset/video_ejobs2.mp4"));
        }catch(Exception e){
            e.printStackTrace();
        }



        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });

        // On completion the same asset is loaded again and started when prepared again, which
        // makes playback loop.
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                try {
                    videoView.setVideoURI(Uri.parse("/android_asset/video_ejobs2.mp4"));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        videoView.start();

                    }
                });
            }
        });

    }

    /**
     * Ignored while searching. Shows the terms fragment first, and only when it reports success
     * does it replace the home content with account creation, with Back returning here.
     */
    private void signup() {
        if(isSearching){
            return;
        }

        TCFragment fregy=new TCFragment();
        fregy.listeners=new TCFragment.OnTCDone() {
            @Override
            public void didClose(boolean success) {
                if(success){
                    CreateAccountFragment fragment1=new CreateAccountFragment();
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction trans = manager.beginTransaction();
                    trans.replace(R.id.container, fragment1);
                    trans.addToBackStack("");
                    trans.commitAllowingStateLoss();
                }
            }
        };
        addFragment(fregy);
    }

    /**
     * Sets the starting geometry for the expand animation: a_view becomes transparent, gets the
     * screen height plus deltaTop, and is placed at Y equal to the screen height, just off the
     * bottom.
     */
    private void prepareAnimation() {

        deltaTop=(int)config.convertDpToPixel(55);

        a_view.setAlpha(0);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        upX = 0;
        downX = 0;
        upY = 0;
        downY = height;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) a_view.getLayoutParams();
        // The extra deltaTop lets a_view still cover the bottom edge when the animations leave it
        // shifted down by deltaTop.
        int h = height+deltaTop;
        params.height=h;
        a_view.setLayoutParams(params);
        a_view.setY(downY);

    }

    /**
     * Collapses the expanded search back to the centered bar. It returns false without doing
     * anything when not searching, so the caller can tell whether the collapse started.
     */
    public boolean invertDribbleAnim(){
        if(!isSearching){
            return false;
        }



        Animation anim=new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

            // coef runs from 1 to 0 while coef2 runs from 0 to 1, which replays the expand
            // animation's positions backwards.
            float coef = 1f-interpolatedTime;
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) animView.getLayoutParams();
                float coef2 = 1f - coef;





                // With margins of 20dp and 32dp, the margin goes from -12dp at the start to 20dp
                // at the end, so the bar shrinks from wider than the screen back to its inset
                // width.
                int margin=(int)(animViewHorizontalMargin-coef*animViewDeltaMargin);
                layoutParams.setMargins(margin,0,margin,0);





                animView.setLayoutParams(layoutParams);

                // The bar moves from 0 down to topMargin, while a_view slides from deltaTop down
                // to downY + deltaTop and fades from 1 to 0.
                animView.setY(coef2 * topMargin);


                a_view.setY(coef2 * downY+deltaTop);

                a_view.setAlpha(coef);


                // alphaView is only set near the start. At coef 1 it is 0.5, and it reaches 0 at
                // coef 0.95.
                if(coef>=.9){
                    alphaView.setAlpha((coef-.95f)*10);
                }

            }
        };

        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());

        // Each setInterpolator call replaces the previous one, so only the AccelerateInterpolator
        // set just before the start takes effect. Duration stays at 500ms.
        anim.setInterpolator(new ReverseInterpolator());
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                // The keyboard is removed as soon as the collapse begins, so it does not stay over
                // the shrinking bar.
                UIconfig.removeSoftKeyboard(txtJob, config.context);


            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // Undoes what the expand end set: touch_view catches taps again, isSearching is
                // cleared, the back icon is removed and its slot narrowed to 30dp, the bar becomes
                // 80dp tall, and the search button and text are cleared.
                touch_view.setVisibility(View.VISIBLE);
                isSearching=false;

                            imgLupa.setImageBitmap(null);
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imgLupa.getLayoutParams();
                            param.width = (int) config.convertDpToPixel(30);
                            imgLupa.setLayoutParams(param);


                            imgLupa.setOnClickListener(null);

                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) animView.getLayoutParams();
                layoutParams.height = (int) config.convertDpToPixel(animViewHeightDP * 1.6f);
                animView.setLayoutParams(layoutParams);

                edtCauta.setPadding(0,0,0, (int) config.convertDpToPixel(10));
                txtCauta1.setVisibility(View.GONE);

                txtJob.setText("");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setInterpolator(new AccelerateInterpolator());

        animView.startAnimation(anim);
        return true;
    }

    /**
     * Maps input t to |t - 1|: 0 gives 1, 0.25 gives 0.75 and 1 gives 0, so an animation runs from
     * its end state back to its start.
     */
    public class ReverseInterpolator implements Interpolator {
        public float getInterpolation(float paramFloat) {
            return Math.abs(paramFloat -1f);
        }

    }



    /**
     * True when the build model string contains any of four fixed model prefixes. initVideo uses
     * this to enlarge the video height.
     */
    public boolean isS8S8plusS9S9plus(){
        String model = android.os.Build.MODEL;


        if(model.contains("SM-G950") || model.contains("SM-G955") || model.contains("SM-G960") || model.contains("SM-G965")){
            return true;
        }

        return false;
    }

    /**
     * Expands the centered bar into the full search view. It cancels the pager timer and sets
     * isSearching before animating, so login, signup and the city picker see the searching state
     * for the whole expansion.
     */
    private void startDribbleAnim() {
        if(timer1!=null)
        timer1.cancel();
        isSearching =true;


        Animation anim=new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {



                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) animView.getLayoutParams();
                float coef_inv = 1f-interpolatedTime;

                // The margin goes from 20dp to -12dp, widening the bar past the screen edges,
                // while its Y goes from topMargin to 0.
                int margin=(int)(animViewHorizontalMargin-interpolatedTime*animViewDeltaMargin);
                layoutParams.setMargins(margin,0,margin,0);


                animView.setLayoutParams(layoutParams);

                animView.setY(coef_inv*topMargin);


                // a_view slides up from just off the bottom (downY + deltaTop) to deltaTop.
                a_view.setY(coef_inv*downY+deltaTop);




                // a_view stays transparent for the first 40% of the time, then fades in; (1 - 0.4)
                // * 1.667 ≈ 1 at the end. alphaView fades in during the last 20%: (1 - 0.8) * 5 =
                // 1.
                if(interpolatedTime>=.4){
                    a_view.setAlpha((interpolatedTime-.4f)*1.667f);
                }

                if(interpolatedTime>=.8){
                    alphaView.setAlpha((interpolatedTime-.8f)*5f);
                }

                if(!colorSet){
                    if(interpolatedTime>.3){
                        colorSet=true;
                    }
                }

            }
        };

        anim.setDuration(500);
        // The AccelerateInterpolator set later replaces this one, so the expansion accelerates.
        anim.setInterpolator(new DecelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {



                // Opens the keyboard on the search field as the expansion starts.
                UIconfig.showSoftkeyBoard(txtJob, config.context);





            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // touch_view is hidden so taps reach the search controls. The search icon becomes
                // a 60dp back button that triggers the activity's back handling, and the bar is
                // fixed at 60dp tall.
                touch_view.setVisibility(View.GONE);
                imgLupa.setImageResource(R.drawable.search_back);

                LinearLayout.LayoutParams param1=(LinearLayout.LayoutParams)imgLupa.getLayoutParams();
                param1.width=(int) config.convertDpToPixel(60f);
                imgLupa.setLayoutParams(param1);


                imgLupa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (config.context != null) {
                            try {
                                config.context.onBackPressed();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });

                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) animView.getLayoutParams();
                layoutParams.height = (int) config.convertDpToPixel(60f);
                animView.setLayoutParams(layoutParams);

                edtCauta.setPadding(0,0,0,0);
                txtCauta1.setVisibility(View.VISIBLE);

                // Pauses the background video once the search view covers the screen.
                destroyVideo();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setInterpolator(new AccelerateInterpolator());

        animView.startAnimation(anim);

    }



    @Override
    public void onResume() {
        super.onResume();
        // Dropping the reference makes the next initVideo call find, size and load the player
        // again instead of only restarting it.
        videoView = null;

        // initTimer does nothing if a timer is already running. onPause nulls the timer, so each
        // resume gets a fresh one.
        initTimer();
    }


    ArrayList<SearchTermContainer> remoteSuggestions,localSuggestions;
    SearchTermAdapter adapterRemote,adapterLocal;
    public boolean instantResults;

    /**
     * Sets the rotating header text. Logged-out users get a fixed pair of strings, drag handling
     * and the automatic index timer. Logged-in users get a greeting and the job count, with pager
     * listeners and bullets removed.
     */
    private void initPagers(){

        if(!gs.isLoggedIn()){
            new LayerPageAdapter(getActivity());
            int infoJobs = ((MainActivity)config.context).jobsCount;
            if(infoJobs!=-1)
                gs.formatNumber(infoJobs);

            int index=1;
            if(infoJobs%100<=20){
                index=0;
            }
            String[] s = {"Aplică fără frică","<br/>Găsește-ți jobul mult visat pe platforma nr. 1 de locuri de muncă din România"};

            if(index == 0 ){
                s = new String[]{"Aplică fără frică","<br/>Găsește-ți jobul mult visat pe platforma nr. 1 de locuri de muncă din România"};
            }


            // The pager is reset to page 0 each time, which matches the current index that
            // UpdateTimeTask starts from.
            LayerTextAdapter pagerAdapter = new LayerTextAdapter(getActivity(),s);
            textPager.setAdapter(pagerAdapter);
            textPager.setCurrentItem(0);
            textPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    ignoreMoveOnce = true;

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // States 1, 0 and 2 are dragging, idle and settling. Dragging makes scrolling
                    // normal speed and pauses the timer step; idle records the page, clears the
                    // flag and slows later scrolls by factor 14.
                    if(state == 1){
                        shouldUpdateViewPagerPageAfterTouchReleased = true;
                        textPager.setScrollDurationFactor(1);
                    }else if(state == 0){
                        current = textPager.getCurrentItem();
                       Log.i("Scroll In idle: ","Idle");
                       shouldUpdateViewPagerPageAfterTouchReleased = false;
                       textPager.setScrollDurationFactor(14);
                    }else if(state == 2){
                        Log.i("Scrolling to : "," ceva " + textPager.getCurrentItem());
                       // When the pager settles after a user drag, the page it settles on becomes
                       // the new current index.
                       if(shouldUpdateViewPagerPageAfterTouchReleased){
                           current = textPager.getCurrentItem();
                       }
                    }
                }
            });

            // After a touch ends or is cancelled, the pager is sent back to current. Returning
            // false lets the pager still handle the touch itself.
            textPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:{
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:{

                            Log.i("Pager Item: ","ACTION UP " + textPager.getCurrentItem() );

                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:{
                            Log.i("Current Item: ","ACTION Scrolling ");

                           getActivity().runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                textPager.setCurrentItem(current,true);
                                   ignoreMoveOnce = false;
                               }
                           });

                            break;
                        }

                        case MotionEvent.ACTION_UP:{
                            Log.i("Current Item: ","ACTION Scrolling ");

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textPager.setCurrentItem(current,true);
                                    ignoreMoveOnce = false;
                                }
                            });

                            break;
                        }
                        case MotionEvent.ACTION_SCROLL:{
                            Log.i("Scroll: ","ACTION Scrolling ");
                            break;
                        }

                    }
                    return false;
                }
            });

            // The first bullet gets the large image, but all three bullets are then hidden.
            bullet_1.setImageResource(R.drawable.home_bullet_big);
            bullet_2.setImageResource(R.drawable.home_bullet_small);
            bullet_3.setImageResource(R.drawable.home_bullet_small);
            bullet_1.setVisibility(View.GONE);
            bullet_2.setVisibility(View.GONE);
            bullet_3.setVisibility(View.GONE);
            // Restarts the index timer. It must come after the listeners are set so the drag flag
            // is in place.
            initPagerMove();


        }else{
            new LayerPageAdapterS(getActivity());
            int infoJobs = ((MainActivity)config.context).jobsCount;
            // Uses the formatted count, or the word "Multe" when the count is still -1.
            String jobs;
            if(infoJobs!=-1)
                jobs = "" + gs.formatNumber(infoJobs);
            else
                jobs = "Multe";

            // Takes the last two characters of the count text when it is longer than three.
            // "Multe" gives "te", which keeps the "de".
            String ending="";
            if(jobs.length()>3){
                ending = jobs.substring(jobs.length()-2);
            }




            String[] s = {"Aplică fără frică","<br/>Avem <b>"+jobs+"</b> de joburi verificate<br/> de echipa Worklane"};

            if(gs.hasNume()){
                s = new String[]{gs.getNume() + "!","<br/>Avem <b>"+jobs+"</b> de joburi verificate<br/> de echipa Worklane"};

                int sex = gs.getSex();

                if(sex == 1){
                    s = new String[]{"Salut, " + gs.getNume() + "!","<br/>Avem <b>"+jobs+"</b> de joburi verificate<br/> de echipa Worklane"};
                }else if(sex == 2){
                    s = new String[]{"Buna, " + gs.getNume() + "!","<br/>Avem <b>"+jobs+"</b> de joburi verificate<br/> de echipa Worklane"};
                }
            }

            // Romanian grammar: numbers ending in 00-19 take no "de"
            if(ending.startsWith("0") || ending.startsWith("1")){
                // For example, a formatted count ending in "05" gives ending "05". The first "de "
                // in s[1], the one right after the count, is then removed.
                String somet = s[1];
                somet = somet.replaceFirst("de ","");
                s[1] = somet;
            }


            LayerTextAdapter pagerAdapter = new LayerTextAdapter(getActivity(),s);
            textPager.setAdapter(pagerAdapter);
            textPager.setCurrentItem(0);

            // Logged-in users get a static header, so the drag listeners from the logged-out
            // branch are removed.
            textPager.setOnPageChangeListener(null);

            textPager.setOnTouchListener(null);

            bullet_1.setImageBitmap(null);
            bullet_2.setImageBitmap(null);
            bullet_3.setImageBitmap(null);


        }




    }

    /**
     * Called from onActivityCreated and possibly from elsewhere after login changes. It re-applies
     * the login-dependent visibility and texts without rebuilding the view.
     */
    @Override
    public void refresh() {
        super.refresh();
        if(gs.isLoggedIn()){
            containerLogin.setVisibility(View.GONE);
            containerLoggedIn.setVisibility(View.VISIBLE);
        }else{
            containerLoggedIn.setVisibility(View.GONE);
            containerLogin.setVisibility(View.VISIBLE);
        }

        checkDetails();

    }

    /**
     * Must run after the view exists because it positions animView. It also sets the static
     * margins that both search animations read.
     */
    private void initAnimView() {

        animViewHorizontalMargin=(int)config.convertDpToPixel(20);
        animViewDeltaMargin=(int)config.convertDpToPixel(32);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        int viewHeight = (int)config.convertDpToPixel(animViewHeightDP);
        // Centers the 50dp bar vertically. For example, a 1920px-tall display at density 3 gives
        // 960 - 75 = 885.
        topMargin=height/2-viewHeight/2;

        animView.setY(topMargin);

        // touch_view covers the collapsed bar, so a tap anywhere on it starts the expansion.
        touch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startDribbleAnim();



            }
        });

    }

    /**
     * Changes the margins only when the view's layout params support margins; other views are left
     * untouched. requestLayout applies the change.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }

    }


    /**
     * In a 300ms animation, the bar moves to the top while its margins change. Before the midpoint
     * the margin falls from 2x to 1x the horizontal margin; after it, the margin jumps to -1x and
     * grows to -2x.
     */
    private void startEditAmin() {

        if(timer1!=null)
        timer1.cancel();


        Animation anim=new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) animView.getLayoutParams();
                float coef = 1f-interpolatedTime;
                if(coef>=.5f){
                    int margin=(int)(coef*animViewHorizontalMargin*2);
                    layoutParams.setMargins(margin,0,margin,0);
                }else{
                    int margin=(int)(interpolatedTime*-2f*animViewHorizontalMargin);
                    layoutParams.setMargins(margin,0,margin,0);
                }


                animView.setLayoutParams(layoutParams);

                animView.setY(coef*topMargin);
            }
        };

        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


                // The transaction is built when the animation starts but committed only when it
                // ends, so the search fragment appears after the bar reaches the top.
                FragmentManager manager=getActivity().getSupportFragmentManager();
                transaction=manager.beginTransaction();
                transaction.replace(R.id.container,new SearchFragment(),"SEARCH_FRAGMENT");
                transaction.addToBackStack("SEARCH_FRAGMENT");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A commit after the activity saved its state throws. The exception is swallowed,
                // and the search fragment is then not shown.
                try{
                    transaction.commit();
                }catch (Exception e){

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setInterpolator(new AccelerateInterpolator());

        animView.startAnimation(anim);

    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initAnimView needs the views found in onCreateView, and refresh reads views and login
        // state, so both run only after the view is created.
        initAnimView();
        refresh();
    }

    boolean taskStarted=false;
    /**
     * A cancelled Timer cannot schedule again, so any old timer and task are cancelled and a new
     * pair is created. The first step comes after 1 second, then one every 7 seconds.
     */
    private void initPagerMove() {
        if(timer1!=null){

            timer1.cancel();
            timer1.purge();
            timerTask.cancel();
        }
        timer1=new Timer();
        timerTask=new UpdateTimeTask();

        timer1.schedule(timerTask,1000,7000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels both timers, any running bar animation and the video, so no timer task or
        // callback keeps touching this fragment's views after it is destroyed.
        if(timer1!=null){

            timer1.cancel();
            timer1.purge();

        }
        if(animView!=null){
            Animation anim = animView.getAnimation();
            if(anim!=null){
                anim.cancel();
            }

            animView.setAnimation(null);
        }


            if(timerTask!=null)
            timerTask.cancel();


        if(videoView!=null && videoView.isPlaying()){
            videoView.stopPlayback();
        }

            if(timer!=null){
                timer.cancel();
                timer = null;
            }

    }

    // moves the page index back and forth between 0 and total
    class UpdateTimeTask extends  TimerTask{
        @Override
        public void run() {

            // Runs on the timer's background thread and changes only the index fields. Nothing in
            // run moves the pager itself.
            if(shouldUpdateViewPagerPageAfterTouchReleased){
                return;
            }
            // Trace with total 2, starting at current 0 and factor 1: 1, 2, then next 3 > 2 gives
            // 1 with factor -1, then 0, then -1 < 0 gives 0 with factor 1. The cycle is
            // 0,1,2,1,0,0,1,2.
            next = current + factor;
            if (next > total) {
                next = 1;
                factor = -1;
            } else {
                if (next < 0) {
                    next = 0;
                    factor = 1;
                }
            }
            current = next;


        }
    }

    /**
     * Stops the video and cancels the icon timer. Setting timer to null lets initTimer create a
     * new one in onResume.
     */
    public void onPause() {


        if(videoView!=null && videoView.isPlaying()){
            videoView.stopPlayback();
        }

        if(timer!=null){
            timer.cancel();

            // imgTask is created together with timer in initTimer, so it is set whenever timer is
            // non-null here.
            imgTask.cancel();
            timer = null;
        }

        super.onPause();
    }

    Timer timer;

    /**
     * Starts a timer that runs now and then every second. While a location fetch is animating, the
     * icon alternates fading out and in; afterwards it is set back to its idle image once.
     */
    public void initTimer(){
        if(timer==null)
        {

            timer=new Timer();
            taskStarted=true;
            imgTask=new TimerTask() {
                @Override
                public void run() {

                    // txtSimbolOras is set in initSearchView. The check keeps the task from
                    // touching search views before they exist. The icon work is posted to the UI
                    // thread.
                    if(txtSimbolOras!=null) {

                        ((MainActivity) config.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // shouldAnimate is set by startLocationFetch and cleared when a
                                // location or a disabled result arrives.
                                if (shouldAnimate) {
                                    initialState = false;

                                    // odd starts false, so the first tick fades in from 0.3 to 1
                                    // and the next fades out. Both branches set the same purple
                                    // image.
                                    if (odd) {
                                        txtLocatie.setImageResource(R.drawable.location_purple);
                                        animAlphaOff();

                                    } else {
                                        txtLocatie.setImageResource(R.drawable.location_purple);
                                        animAlphaOn();

                                    }
                                    odd = !odd;
                                }else{
                                    // initialState makes the idle image get set only once after
                                    // animating stops, not on every tick.
                                    if(!initialState) {
                                        txtLocatie.setImageResource(R.drawable.searching41);
                                        initialState = true;
                                    }
                                }
                            }
                        });


                    }
                }
            };
            timer.schedule(imgTask,new Date(),1000);

        }
    }
    boolean odd=false;
    AlphaAnimation  animation1=null;
    /**
     * Builds a 1-second fade from 0.3 to 1 once and reuses it. Fill-after keeps the icon at full
     * opacity after the fade.
     */
    public void animAlphaOn(){

        if(animation1 == null){
            animation1 = new AlphaAnimation(.3f, 1f);
            animation1.setDuration(1000);
            animation1.setStartOffset(0);
            animation1.setFillAfter(true);
        }
        txtLocatie.startAnimation(animation1);

    }
    AlphaAnimation  animation2=null;

    /**
     * The reverse of animAlphaOn: a reused 1-second fade from 1 to 0.3 that stays at 0.3
     * afterwards.
     */
    public void animAlphaOff(){

        if(animation2==null){
            animation2 = new AlphaAnimation(1, .3f);
            animation2.setDuration(1000);
            animation2.setStartOffset(0);
            animation2.setFillAfter(true);
        }

        txtLocatie.startAnimation(animation2);
    }

    /**
     * Handles the account buttons and the bottom-bar ids. Profile and saved jobs replace the home
     * content with a back-stack entry, so Back returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.txt_create:
                signup();
                break;
            case R.id.txt_enter:
                login();

                break;

            case R.id.txt_altele:
            case R.id.txt_icon_altele:{
                ((MainActivity)config.context).showAltele();
                break;
            }

            case R.id.txt_profil:
            case R.id.txt_icon_profil:{


                ProfilContainerFragment fragment = new ProfilContainerFragment();
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction trans1 = manager.beginTransaction();
                trans1.replace(R.id.container,fragment);
                trans1.addToBackStack("");
                trans1.commitAllowingStateLoss();

                break;
            }
            // Unlike the profile branch, this uses commit, which throws if the activity has
            // already saved its state.
            case R.id.txt_salvate:
            case R.id.txt_icon_salvate:

                FragmentManager manager=getActivity().getSupportFragmentManager();
                FragmentTransaction trans2=manager.beginTransaction();
                trans2.replace(R.id.container,new FragmentSalvate());
                trans2.addToBackStack("");
                trans2.commit();
                break;

        }
    }

    @Override
    public String getScreenName() {
        return "Home";
    }

    TextView txtMesaj;
    View viewMesaj;
    /**
     * Shows the chosen city labels, or the prompt "Alege un oraș" when the text is shorter than 3
     * characters.
     */
    Typewriter txtOrase;
    ImageView txtLocatie,txtSimbolOras,txtBack;

    ListView listSuggestions;

    EditText edtCauta;
    TextView txtCauta1;
    /**
     * Makes the first handleTextChanged call load the saved keywords even if a list is already
     * held.
     */
    boolean willUpdateSuggestions=true;
    /**
     * Finds and wires the search controls, shows the saved keywords, and fills the city text. It
     * uses the saved city filter when one exists and otherwise starts a location lookup.
     */
    public void initSearchView(View parent) {

        listSuggestions=(ListView)parent.findViewById(R.id.list_suggestions);
        txtBack=(ImageView)parent.findViewById(R.id.img_search);
        txtCauta1=(TextView)parent.findViewById(R.id.txt_cauta1);
        txtCauta1.setTypeface(TypeFaces.getMyriadProBold());

        txtSimbolOras=(ImageView)parent.findViewById(R.id.txt_simbol_oras);
        txtOrase=(Typewriter)parent.findViewById(R.id.txt_orase);
        txtLocatie=(ImageView)parent.findViewById(R.id.txt_locatie);
        txtMesaj=(TextView)parent.findViewById(R.id.txt_mesaj);
        viewMesaj=parent.findViewById(R.id.view_mesaj);

        edtCauta=(EditText)parent.findViewById(R.id.txt_job);
        edtCauta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key searches. Returning false lets the default editor action still run.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    search();
                }
                return false;
            }
        });
        edtCauta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String str=s.toString();

                handleTextChanged(str);

            }
        });


        txtCauta1.setTypeface(TypeFaces.getMyriadProBold());


        // Fills the suggestion list with saved keywords, or shows the message when there are none,
        // before the user types anything.
        handleTextChanged("");


        txtMesaj.setTypeface(TypeFaces.getMyriadPro());
        edtCauta.setTypeface(TypeFaces.getMyriadPro());


        txtCauta1.setOnClickListener(clicky);


        txtLocatie.setOnClickListener(clicky);
        txtSimbolOras.setOnClickListener(clicky);
        txtOrase.setOnClickListener(clicky);



        // Restores the saved city ids by marking the matching cells checked and appending their
        // labels. An id with no matching cell is skipped.
        String[] abc = gs.getFilter(gs.ORASE_KEY);
        txtOrase.setText("");


        if(abc!=null){

            if(abc.length>0){

                if(orase_Arr==null){
                    loadInitialOrase();
                }

                for (CellFilter filter : orase_Arr) {
                    for (String ceva:abc){
                        if(ceva.equalsIgnoreCase(filter.id)){
                            filter.checked=true;
                            txtOrase.append(filter.label+", ");

                            // A saved selection wins over the device location: a location result
                            // that arrives later returns without overwriting the cities.
                            allowOraseOverride = false;
                        }
                    }
                }
            }
            else {
                // A null or empty saved filter both lead to a location lookup.
                fetchLocation();
            }

        }else {
            fetchLocation();
        }

    }

    /**
     * If location is off, a dialog offers the system location settings and no fetch starts.
     * Otherwise a fetch starts with the icon pulsing.
     */
    public void fetchLocation(){
        if (!isLocationEnabled(config.context)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(config.context);
            alertDialog.setTitle("Alertă");
            alertDialog.setMessage("Serviciile de locație sunt oprite. Vrei să le pornești?");
            alertDialog.setPositiveButton("Da", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    config.context.startActivityForResult(intent,45);
                }
            });
            alertDialog.setNegativeButton("Nu", null);
            alertDialog.create().show();
        }else{
            startLocationFetch(true);
        }
    }

    /**
     * Saves a non-empty keyword to the local history, then adds a filters fragment and a results
     * fragment to the container in one transaction. The checked city ids are passed along.
     */
    private void search() {

        if(edtCauta.getText().toString().length()>0){
            config.saveKeyword(edtCauta.getText().toString());
            localSuggestions=config.getKeywordsContainers();
            if(adapterLocal!=null)
                adapterLocal.notifyDataSetChanged();
        }

        ResultsFragment resultsFragment = new ResultsFragment();

        resultsFragment.keyword=edtCauta.getText().toString();

        // With instantResults the typed keyword is replaced by the last saved keywords.
        if(instantResults){
            resultsFragment.keyword = gs.getLastKeywords();
        }

        // The filters fragment and the results fragment reference each other, so filter changes
        // can reach the results.
        FiltreFragment elFragment= new FiltreFragment();
        elFragment.parent=resultsFragment;
        elFragment.hasLiveFilters=true;

        resultsFragment.fragment_filtre=elFragment;
        FragmentManager fragmentManager = config.context.getSupportFragmentManager();
        FragmentTransaction transaction2 = fragmentManager.beginTransaction();
        transaction2.add(R.id.container, elFragment);

        hideKeyboard();
        ArrayList<Integer> oraseFromParent=new ArrayList<>();
        if(orase_Arr!=null) {
            for (CellFilter filter2 : orase_Arr) {
                if (filter2.checked) {
                    // City ids are stored as strings and parsed here; a non-numeric id would throw
                    // NumberFormatException.
                    oraseFromParent.add(Integer.parseInt(filter2.id));
                }
            }
        }

        if(oraseFromParent.size()>0){
            resultsFragment.oraseFromParent=oraseFromParent;
            resultsFragment.oraseFromParentCells=orase_Arr;
            elFragment.orase_Arr=orase_Arr;
        }

        // The results fragment is added after the filters fragment, so it is drawn above it. One
        // back-stack entry removes both.
        transaction2.add(R.id.container, resultsFragment);
        transaction2.addToBackStack("");
        // The transaction is committed only when the activity is not finishing. Otherwise nothing
        // is shown and the keyboard is left as it is.
        if(!GlobalSingleton.context.isFinishing()) {
            transaction2.commitAllowingStateLoss();


            config.removeSoftKeyboard(edtCauta);
        }
    }

    /**
     * Fewer than 3 characters shows the saved keywords, or the message if there are none. With 3
     * or more, the list stays visible and a remote lookup starts.
     */
    private void handleTextChanged(String str) {

        if(localSuggestions==null||willUpdateSuggestions){
            willUpdateSuggestions=false;
            localSuggestions=config.getKeywordsContainers();
        }
        if(str.length()<3){
            // Tapping a saved keyword puts it in the field with the cursor at the end and searches
            // at once.
            if(localSuggestions.size()>0){
                listSuggestions.setVisibility(View.VISIBLE);
                adapterLocal=new SearchTermAdapter(getActivity(),R.layout.cell_suggestion,localSuggestions,true);
                listSuggestions.setAdapter(adapterLocal);
                listSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SearchTermContainer searchTerm = localSuggestions.get(position);
                        edtCauta.setText(searchTerm.term);
                        edtCauta.setSelection(edtCauta.getText().length());


                        search();
                    }
                });
                txtMesaj.setVisibility(View.GONE);
            }else{
                listSuggestions.setVisibility(View.INVISIBLE);
                txtMesaj.setVisibility(View.VISIBLE);
            }
        }else {
            listSuggestions.setVisibility(View.VISIBLE);
            updateSuggestionsRemote(str);
        }
    }

    private void updateSuggestionsRemote(final String s) {
        // Callers from handleTextChanged already pass at least 3 characters. This guard also stops
        // null or one-character terms from other callers.
        if(s==null||s.length()<2){
            return;
        }

        String s2 = "";
        try {
            // The term is URL-encoded as UTF-8, so spaces and diacritics survive in the query
            // string.
            s2 = URLEncoder.encode(s,"UTF-8");

            Log.d("TEST", s2);

        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return;
        }

        String url="https://www.worklane.example/user/autocomplete-home.php?term="+s2;
        requesthandler.getSingleton().startExtraSimpleRequest(getActivity(),url, new requesthandler.simpleDelegate() {
            @Override
            public void didReceive(String result) {

                // ignore answers for a term that is no longer in the search field
                if(!s.equalsIgnoreCase(edtCauta.getText().toString())){
                    return;
                }

                // The reply is parsed by stripping quotes and brackets and splitting on commas.
                // For example ["dev","design"] gives dev and design; a term that itself contains a
                // comma becomes two entries.
                result=result.replace("\"","");
                result=result.replace("]","");
                result=result.replace("[","");
                // An empty reply keeps the previous list and adapter on screen.
                if(result.length()>0){
                    String list[]=result.split(",");
                    remoteSuggestions=new ArrayList<>();
                    for (String string : list) {
                        remoteSuggestions.add(new SearchTermContainer(string,false));
                    }

                    adapterRemote=new SearchTermAdapter(config.context,R.layout.cell_suggestion,remoteSuggestions,false);
                    listSuggestions.setAdapter(adapterRemote);
                    listSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SearchTermContainer searchTerm = remoteSuggestions.get(position);
                            edtCauta.setText(searchTerm.term);
                            edtCauta.setSelection(edtCauta.getText().length());

                            search();
                        }
                    });
                    txtMesaj.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * City ids from the last location result. loadInitialOrase and loadOraseArr mark the matching
     * cells checked.
     */
    ArrayList<Integer> locationIds;
    /**
     * isSearching is true from the start of the expand animation until the collapse ends.
     * initialState belongs to the icon timer's idle reset.
     */
    boolean isSearching,shouldAnimate=false,initialState=false;



    /**
     * Cleared when a saved city selection is restored, so a location result that arrives later
     * leaves it alone. Each startLocationFetch sets it back to true.
     */
    boolean allowOraseOverride=true;


    /**
     * Sets the flags read by the icon timer and the location callback, then asks for a fresh
     * location. The callback fills the city text, saves the ids as the city filter and marks the
     * matching cells.
     */
    public void startLocationFetch(boolean animate){
        shouldAnimate=animate;
        allowOraseOverride=true;
        gs.forceLocationUpdate(new GlobalSingleton.LocUpdateListeners() {
            @Override
            public void onLocation(ArrayList<Integer> ids, ArrayList<String> labels) {

                if(!allowOraseOverride){
                    return;
                }
                txtOrase.setText("");
                StringBuilder s=new StringBuilder();
                for (String label:labels){
                    txtOrase.append(label+", ");
                }
                for (Integer id:ids){
                    s.append(id);
                    s.append(",");
                }

                locationIds=ids;
                String idsAscuns=s.toString();
                // For example, ids 12 and 7 build "12,7," and are trimmed to "12,7". A single "5,"
                // is shorter than 4 and not trimmed, but split(",") drops the trailing empty part,
                // so both save the right ids.
                if(idsAscuns.contains(",")&&idsAscuns.length()>3){
                    idsAscuns=idsAscuns.substring(0,idsAscuns.length()-1);
                }

                if(idsAscuns.length()>0){
                    gs.saveFilter(idsAscuns.split(","),gs.ORASE_KEY);
                }

                String text = txtOrase.getText().toString();
                String textToSave = text;
                // Removes one trailing character, so "Arad, Iasi, " becomes "Arad, Iasi,". The
                // prompt is shown if fewer than 3 characters remain.
                if(text.length()>3){
                    textToSave=text.substring(0,text.length()-1);
                }
                txtOrase.setText(textToSave);
                if(txtOrase.getText().toString().length()<3){
                    txtOrase.setText("Alege un oraș");
                }
                // Builds the city list if needed and syncs its checked flags to locationIds.
                loadOraseArr();

                shouldAnimate=false;
            }

            @Override
            public void onDisabled() {
                shouldAnimate=false;

                AlertMaster.addToAlertQueue("Servicii locație oprite!");
            }
        });
    }

    /**
     * From KitKat on, reads the location mode and treats any mode except off as enabled; a missing
     * setting counts as disabled. Older versions check that the allowed providers string is not
     * empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        }else{
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * City cells shared with the picker fragment and the filters fragment. Entries are checked to
     * mark the selected cities.
     */
    ArrayList<CellFilter> orase_Arr;
    private void loadInitialOrase(){

        orase_Arr=new ArrayList<>();
        // Builds one cell per Romanian city in the cached lists. If any of them is still null, the
        // NullPointerException is swallowed and the list keeps whatever cells were added so far,
        // possibly none.
        try{
            for (NomenclatorResult.NomenclatorItem item:GlobalSingleton.getInstance().getNomenclatoare().orase.ro){
                CellFilter filter = new CellFilter();
                filter.type=4;
                filter.label=item.label;
                filter.id=item.id;

                if(locationIds!=null){
                    if(locationIds.contains(new Integer(filter.id))){
                        filter.checked=true;
                    }
                }

                orase_Arr.add(filter);
            }
        }catch (NullPointerException e){

        }


    }

    private void loadOraseArr() {
        if(orase_Arr==null){
            loadInitialOrase();
        }else {
            for (CellFilter filter : orase_Arr) {
                // With no location result yet, the existing checked flags are kept. Once ids
                // exist, each cell is checked exactly when its numeric id is among them.
                if(locationIds!=null){
                    if(locationIds.contains(new Integer(filter.id))){
                        filter.checked=true;
                    }else{
                        filter.checked=false;
                    }
                }
            }
        }
    }

    /**
     * Uses the window token of the focused view. With no focused view, the keyboard is left as it
     * is.
     */
    private void hideKeyboard() {
        View view = config.context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the city list even when not searching, but opens the picker only while the search
     * view is expanded. The picker gets the shared list and this fragment so it can call
     * onOraseSelected.
     */
    private void presentOraseFragment() {


        if(orase_Arr==null) {
            loadInitialOrase();
        }

        if(!isSearching){
            return;
        }

        hideKeyboard();


        OraseFiltreFragment fragment = new OraseFiltreFragment();
        fragment.orase=orase_Arr;
        fragment.parent=this;

        addFragment(fragment);
    }

    /**
     * Takes the picker's list as the new city list, rebuilds the label text from the checked
     * cells, and saves their ids as the city filter. With nothing checked, the filter is cleared
     * with null.
     */
    public void onOraseSelected(ArrayList<CellFilter> believe) {

        StringBuilder s1=new StringBuilder();

        orase_Arr=believe;
        txtOrase.setText("");
        for (CellFilter filter : believe) {
            if(filter.checked){
                txtOrase.append(filter.label+", ");
                s1.append(filter.id);
                s1.append(",");

            }
        }

        String finalString = txtOrase.getText().toString();
        // Cuts the final ", " pair, for example "Arad, Iasi, " becomes "Arad, Iasi". With no
        // selection, the empty text stays empty and gets the prompt below.
        if(finalString.length()>3){
            finalString=finalString.substring(0,finalString.length()-2);
        }

        String idsAscuns=s1.toString();
        // Same trim as in startLocationFetch, for example "3,14," becomes "3,14". split(",")
        // ignores a trailing comma either way.
        if(idsAscuns.contains(",")&&idsAscuns.length()>3){
            idsAscuns=idsAscuns.substring(0,idsAscuns.length()-1);
        }

        if(idsAscuns.length()>0){
            gs.saveFilter(idsAscuns.split(","),gs.ORASE_KEY);
        }else {
            gs.saveFilter(null,gs.ORASE_KEY);
        }

        txtOrase.setText(finalString);

        if(txtOrase.getText().toString().length()<3){
            txtOrase.setText("Alege un oraș");
        }

    }

    private void stopScrolling() {
    }
}
