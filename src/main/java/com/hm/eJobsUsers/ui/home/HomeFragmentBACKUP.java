/*
 * Runs the home screen: it inflates the layout, sizes a looping background video to cover the
 * display, shows either the sign-in or the logged-in container, and fills a text pager whose pages
 * depend on the login state. When logged out, a java.util.Timer advances the pager every seven
 * seconds on a background thread. Page and touch listeners on the UI thread pause that timer
 * during a drag and resync the shared index current when scrolling stops. Tapping the centred view
 * animates it to the top edge and then swaps in SearchFragment, while buttons swap login, signup,
 * profile or saved screens into R.id.container on the back stack. onCreateView runs first, then
 * onActivityCreated, which positions that view and calls refresh.
 */
package com.hm.eJobsUsers.ui.home;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.CreateAccountFragment;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.SearchFragment;

import java.util.Timer;
import java.util.TimerTask;

public class HomeFragmentBACKUP extends BaseFragment implements View.OnClickListener{

    /**
     * containerLogin is shown when the user is logged out and containerLoggedIn when logged in;
     * refresh switches them between GONE and VISIBLE.
     */
    View containerLogin,containerLoggedIn;
    TextView txtCreate;
    TextView txtEnter;
    ImageView txtLupa;
    TextView txtJob;
    ImageView bullet_1,bullet_2,bullet_3;
    //job view
    private static final  int animViewHeightDP=50; //dp
    /**
     * Base horizontal margin for startEditAmin, doubled there so the margin runs from 40 at the
     * start toward -40 at the end of the animation.
     */
    private static final  int animViewHorizontalMargin=20; // dp
    View animView;
    ViewPagerCustomDuration textPager;
    private bottom_view bar;
    /**
     * Y offset that centres animView vertically, set in initAnimView and used as the starting Y of
     * the search animation.
     */
    int topMargin;
    /**
     * initPagerMove replaces this Timer instead of reusing it, because a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    Timer timer;
    /**
     * Begun in onAnimationStart and committed in onAnimationEnd, so it is kept as a field shared
     * by the two callbacks.
     */
    FragmentTransaction transaction;
    private UpdateTimeTask timerTask;
    /**
     * State shared by the timer thread and the UI listeners: current is the page the timer last
     * chose or the user settled on, next is scratch for one step, total is the highest index the
     * timer visits, and factor is the step direction, +1 or -1. The flag is true while the user
     * drags, and timer ticks do nothing while it is set.
     */
    boolean shouldUpdateViewPagerPageAfterTouchReleased = false; int current=0,next=0,total=2; boolean ignoreMoveOnce = false;int factor=1;
    VideoView videoView;

    private void login()
    {
        LoginFragment fragment=new LoginFragment();
        fragment.parent=this;
        FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
        // The same name serves as the fragment tag and the back-stack entry, so the login screen
        // can be found or popped by it; commitAllowingStateLoss lets the replace go through even
        // after the activity has saved its state.
        transaction.replace(R.id.container,fragment,"LOGIN_FRAGMENT");
        transaction.addToBackStack("LOGIN_FRAGMENT");
        transaction.commitAllowingStateLoss();
    }
    private void signup()
    {
        CreateAccountFragment fragment=new CreateAccountFragment();
        FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
        // Same replace-and-back-stack pattern as login, but untagged and with an empty back-stack
        // name.
        transaction.replace(R.id.container,fragment);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of fragment_home's root element are
        // not resolved against a container.
        View view = inflater.inflate(R.layout.fragment_home,null);
        view.findViewById(R.id.gradient).setOnClickListener(this);
        view.findViewById(R.id.gradient_2).setOnClickListener(this);
        containerLogin = view.findViewById(R.id.container_signin);
        containerLoggedIn = view.findViewById(R.id.container_logged);
        txtCreate = view.findViewById(R.id.txt_create);
        txtEnter = view.findViewById(R.id.txt_enter);
        txtCreate.setTypeface(TypeFaces.getMontSerratBold());
        txtEnter.setTypeface(TypeFaces.getMontSerratBold());
        txtCreate.setOnClickListener(this);
        txtEnter.setOnClickListener(this);
        txtLupa = view.findViewById(R.id.txt_lupa);

        bullet_1 = view.findViewById(R.id.bullet_1);
        bullet_2 = view.findViewById(R.id.bullet_2);
        bullet_3 = view.findViewById(R.id.bullet_3);

        txtJob = view.findViewById(R.id.txt_job);
        txtJob.setTypeface(TypeFaces.getMyriadPro());
        animView=view.findViewById(R.id.anim_view);
        textPager = view.findViewById(R.id.view_pager_text);
        // initPagers needs textPager and all three bullets found above, so it must stay after
        // these lookups; it runs again later through refresh.
        initPagers();

        bar = (bottom_view) view.findViewById(R.id.home_bottom_bar);
        bar.isGrayColor=true;
        bar.selectIndex(0);

        videoView = (VideoView) view.findViewById(R.id.vdv);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Used as a height-to-width ratio: multiplying the width by it gives the height the video
        // needs to keep its shape.
        float aspectRationRecord = 1.7699115f;

        float recalculated = width*aspectRationRecord;

        // Chooses which side to enlarge so the video covers the screen. For 1080 by 1920 the
        // scaled height is about 1911, which is less than 1920, so width becomes 1920 / 1.7699 =
        // 1084 and height stays 1920. For 1080 by 1800 the scaled height of 1911 is larger and
        // becomes the height.
        if(recalculated < height){//then we crop the width
            recalculated = height/aspectRationRecord;
            width = (int) recalculated;
        } else{
            height = (int) recalculated;
        }
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = width;
        params.height = height + 1300;

        videoView.setLayoutParams(params);

        // The raw resource is looked up by name at run time, and its numeric id forms an
        // android.resource URI that points at the packaged video.
        int resId = getResources().getIdentifier("video_ejobs2", "raw", getActivity().getPackageName());
        String mediaUrl = ("android.resource://" + getActivity().getPackageName() + "/" +resId);
        try{
            Uri uri = Uri.parse(mediaUrl);
            videoView.setVideoURI(uri);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Listen for when the video is ready to play
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Looping is set once the player is prepared, because the MediaPlayer is only
                // handed over at that point.
                mp.setLooping(true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the video on every resume unless it is already playing; onPause stops it again.
        if(videoView!=null && !videoView.isPlaying())
            videoView.start();
    }
    /**
     * This runs on the Timer's background thread and moves the index in current. The pager itself
     * is only touched through a post to the UI thread.
     */
    class UpdateTimeTask extends TimerTask {
        @Override
        public void run() {
            // While the user drags, ticks are skipped entirely, so current does not advance until
            // the idle state clears the flag.
            if(shouldUpdateViewPagerPageAfterTouchReleased)
                return;

            // Bounces between 0 and total. Starting at 0 with factor 1, the ticks give 1, then 2;
            // then 3 exceeds 2, so next becomes 1 and factor -1; then 0. Next, -1 is clamped to 0
            // with factor 1, so page 0 is held for one extra tick before 1 and 2 follow again.
            next=current+factor;
            if(next > total){
                next = 1;factor=-1;
            }
            if(next < 0){
                next = 0;factor=1;
            }
            current=next;
            textPager.post(new Runnable() {
                @Override
                public void run() {
                    textPager.setCurrentItem(current,true);
                }
            });

        }

    }
    private void initPagers()
    {
        // The logged-out branch shows promotional pages with bullets and auto-advance, while the
        // logged-in branch shows a short static greeting.
        if(!gs.isLoggedIn())
        {
            LayerPageAdapter adapterTops = new LayerPageAdapter(getActivity());

            int jobCount = config.context.jobsCount;

            // A count of -1 is treated as unknown and replaced by a fixed word instead of a
            // formatted number.
            String strJobs = jobCount != -1? "" + gs.formatNumber(jobCount):"Multe";
            // Six strings are passed to the adapter, while the timer only visits indices 0 to 2
            // and only three bullets exist.
            String[] strText = {"Bine ai venit!", "<br/>Avem <b>"+strJobs+"</b> de joburi verificate de<br/> echipa eJobs", "Top angajatori", "Marile companii recruteaz\u0103 aici" , "Meri\u021bi mai mult", "Avem cele mai bune joburi din Rom\u00e2nia"};

            LayerTextAdapter layerTextAdapter = new LayerTextAdapter(getActivity(), strText);

            textPager.setAdapter(layerTextAdapter);
            textPager.setCurrentItem(0);
            textPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    ignoreMoveOnce=true;
                }

                @Override
                public void onPageSelected(int i) {
                    // Gives the bullet for the selected page the big drawable and the others the
                    // small one; pages above 2 leave the bullets as they were.
                    switch (i)
                    {
                        case 0:bullet_1.setImageResource(R.drawable.home_bullet_big); bullet_2.setImageResource(R.drawable.home_bullet_small); bullet_3.setImageResource(R.drawable.home_bullet_small);
                            break;
                        case 1:bullet_1.setImageResource(R.drawable.home_bullet_small); bullet_2.setImageResource(R.drawable.home_bullet_big);  bullet_3.setImageResource(R.drawable.home_bullet_small);
                            break;
                        case 2:bullet_1.setImageResource(R.drawable.home_bullet_small); bullet_2.setImageResource(R.drawable.home_bullet_small); bullet_3.setImageResource(R.drawable.home_bullet_big);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // During a drag the flag pauses the timer and the duration factor drops to 1.
                    // At idle, current is resynced to the page the user left, so the next tick
                    // continues from there, and the factor returns to 14 for timer-driven moves.
                    if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                        shouldUpdateViewPagerPageAfterTouchReleased=true;
                        textPager.setScrollDurationFactor(1);
                    }else if(state == ViewPager.SCROLL_STATE_IDLE) {
                        current= textPager.getCurrentItem();
                        android.util.Log.i("Scroll In idle: ", "Idle");

                        shouldUpdateViewPagerPageAfterTouchReleased = false;
                        textPager.setScrollDurationFactor(14);
                    }else if(state == ViewPager.SCROLL_STATE_SETTLING) {
                        Log.i("Scrolling to : ", " ceva "+textPager.getCurrentItem() );
                        // Only a settle that follows a drag updates current here; settles caused
                        // by the timer's own setCurrentItem leave current as the timer set it.
                        if(shouldUpdateViewPagerPageAfterTouchReleased)
                            current = textPager.getCurrentItem();
                    }
                }
            });
            textPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false in every case, so the pager still receives and handles each
                    // touch itself; up and cancel additionally move the pager to current with
                    // smooth scrolling.
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_SCROLL:  Log.i("Scroll: ", "ACTION Scrolling " );
                                           break;
                        case MotionEvent.ACTION_MOVE:
                        {
                            Log.i("Pager Item: ", "ACTION UP " +textPager.getCurrentItem() );

                            break;
                        }
                        case MotionEvent.ACTION_UP:  Log.i("Current Item: ", "ACTION Scrolling " );
                            // onTouch already runs on the UI thread, so runOnUiThread executes
                            // this at once rather than queueing it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textPager.setCurrentItem(current,true);
                                    ignoreMoveOnce = false;
                                }
                            });
                            break;
                        case MotionEvent.ACTION_CANCEL:   Log.i("Current Item: ", "ACTION Scrolling " );
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textPager.setCurrentItem(current,true);
                                    ignoreMoveOnce = false;
                                }
                            });
                            break;
                    }

                    return false;
                }
            });
            // Bullets start with page 0 highlighted, matching setCurrentItem(0) above.
            bullet_1.setImageResource(R.drawable.home_bullet_big);
            bullet_2.setImageResource(R.drawable.home_bullet_small);
            bullet_3.setImageResource(R.drawable.home_bullet_small);

            // Starts the auto-advance timer; a repeated call replaces any earlier timer and task.
            initPagerMove();
        }else
        {
            // The logged-in branch removes the touch and page listeners and clears the bullets.
            // The timer is cancelled here so that it does not move this pager.
            if(timer!=null)
                timer.cancel();
            LayerPageAdapterS adapterTops = new LayerPageAdapterS(getActivity());
            int jobCount = config.context.jobsCount;


            String   strJobs = jobCount != -1? gs.formatNumber(jobCount)+"":"multe";
            String[] strText = {"Aplic\u0103 f\u0103r\u0103 fric\u0103", strJobs+" de joburi te a\u0219teapt\u0103"};
            // With a stored name, the greeting depends on getSex: 1 and 2 each pick their own
            // greeting word, and any other value shows the name alone followed by an exclamation
            // mark.
            if(gs.hasNume())
            {
                strText = new String[]{gs.getNume()+"!", "<br/>Avem " + strJobs + " de joburi"};
                int sex = gs.getSex();
                if(sex == 1)
                    strText = new String[]{"Salut, " + gs.getNume()+"!", "<br/>Avem " + strJobs + " de joburi"};
                else
                if(sex == 2)
                    strText = new String[]{"Buna, " + gs.getNume()+"! \n", "<br/>Avem " + strJobs + " de joburi"};
            }

            LayerTextAdapter layerTextAdapter = new LayerTextAdapter(getActivity(), strText);

            textPager.setAdapter(layerTextAdapter);
            textPager.setCurrentItem(0);
            textPager.setOnPageChangeListener(null);
            textPager.setOnTouchListener( null);

            bullet_1.setImageBitmap(null);
            bullet_2.setImageBitmap(null);
            bullet_3.setImageBitmap(null);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Rebuilds the pager on every refresh, so a login or logout switches both the visible
        // container and the pager content.
        if(gs.isLoggedIn())
        {
            containerLogin.setVisibility(View.GONE);
            containerLoggedIn.setVisibility(View.VISIBLE);
        }
        else {
            containerLoggedIn.setVisibility(View.GONE);
            containerLogin.setVisibility(View.VISIBLE);
        }
        initPagers();
    }

    private void initAnimView()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        int animViewHeightPixels = (int) config.convertDpToPixel(animViewHeightDP);
        // Centres animView vertically. For a 1920 px tall screen and a 150 px view, topMargin =
        // 960 - 75 = 885; the halving uses integer division.
        topMargin = (int)(height/2 - animViewHeightPixels/2);

        animView.setY(topMargin);
        animView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditAmin();
            }
        });
    }

    /**
     * Changes nothing unless the view's layout params support margins; requestLayout makes the new
     * margins take effect.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private void startEditAmin()
    {
        // The auto-advance timer is stopped before the move to search, so it no longer posts page
        // changes to textPager.
        if(timer!=null)
            timer.cancel();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // The cast requires animView to sit in a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)animView.getLayoutParams();

                float negativeInterpolatedTime = 1 - interpolatedTime;

                // The margin shrinks from 40 at the start to 20 at the midpoint, then jumps
                // negative: at interpolatedTime 0.6 it is -24 and at 1 it is -40, so the view
                // spreads outward on both sides.
                int horMargin = (int)(negativeInterpolatedTime * animViewHorizontalMargin*2);

                if(negativeInterpolatedTime < 0.5f)
                    horMargin = (int)(interpolatedTime * animViewHorizontalMargin*-2);
                lp.setMargins(horMargin,0,horMargin,0);
                animView.setLayoutParams(lp);
                // Y moves from topMargin to 0 as interpolatedTime goes from 0 to 1;
                // AccelerateInterpolator makes the motion start slowly and speed up.
                animView.setY(topMargin*(negativeInterpolatedTime));
            }
        };
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The transaction is prepared when the animation starts but committed only when it
                // ends, so SearchFragment replaces this screen after the 300 ms movement.
                transaction = fragmentManager.beginTransaction();

                transaction.replace(R.id.container, new SearchFragment(), "SEARCH_FRAGMENT");
                transaction.addToBackStack("SEARCH_FRAGMENT");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try{
                    transaction.commit();
                }catch (Exception ex)
                {

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setInterpolator(new AccelerateInterpolator());
        animView.startAnimation(animation);
    }

    private void initPagerMove(){
        // Cancels and purges the old timer and cancels its task before creating new ones, so two
        // timers never advance the pager at once.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timerTask.cancel();
        }

        timer = new Timer();
        timerTask = new UpdateTimeTask();

        // First tick after 1 s, then one every 7 s.
        timer.schedule( timerTask , 1000, 7000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer, any running animation on animView and the video when the fragment is
        // destroyed, so timer ticks stop posting to textPager.
        if(timer!=null)
        {
            timer.cancel();
            timer.purge();
        }
        if(animView!=null)
        {
            if(animView.getAnimation()!=null)
                animView.getAnimation().cancel();
            animView.setAnimation(null);
        }
        if(timerTask!=null) timerTask.cancel();

        if(videoView!=null && videoView.isPlaying()) videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        // Playback is stopped before super.onPause is called.
        if (videoView != null && videoView.isPlaying())  videoView.stopPlayback();
        super.onPause();
    }

    private void stopScrolling()
    {
    }

    @Override
    public void onClick(View view) {
        // Branches on the clicked view's id. The profile and saved cases replace R.id.container
        // and push a back-stack entry, so Back returns here; the other-options case casts
        // config.context to MainActivity and delegates to it.
        switch (view.getId())
        {
            case R.id.txt_create:
                signup();
                break;
            case R.id.txt_enter:
                login();
                break;
            case R.id.txt_icon_altele:
            case R.id.txt_altele:
            {
                ((MainActivity)config.context).showAltele();
                break;
            }
            case R.id.txt_icon_profil:
            case R.id.txt_profil:
            {

                ProfilContainerFragment fragment=new ProfilContainerFragment();
                FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container,fragment);
                transaction.addToBackStack("");
                transaction.commitAllowingStateLoss();

                break;
            }
            case R.id.txt_icon_salvate:
            case R.id.txt_salvate:
            {
                FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container,new FragmentSalvate());
                transaction.addToBackStack("");
                transaction.commit();
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the view exists: initAnimView reads the display height to place the search
        // view, then refresh shows the container for the current login state and rebuilds the
        // pager.
        initAnimView();
        refresh();
    }

    @Override
    public String getScreenName() {
        // Fixed name returned for this screen through getScreenName.
        return "Home";
    }
}
