/*
 * Builds the home screen: a looping background video, a three-page text carousel with bullet
 * indicators, either sign-in and create-account links or a logged-in panel, and an animView that
 * slides to the top before search opens. initPagerMove starts a Timer whose UpdateTimeTask runs on
 * a background thread every 7 seconds, walks the pager back and forth using current, next and
 * factor, and posts each page change to the UI thread. The pager's scroll and touch listeners
 * share those fields: they pause the auto-advance while the user drags and snap back to the
 * recorded page on release. onActivityCreated calls refresh once the views exist. onPause and
 * onDestroy stop the video, and onDestroy also cancels the timer and the animation.
 */
package com.hm.eJobsUsers.ui.home;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

public class HomeFragmentVideo extends BaseFragment implements View.OnClickListener {

    VideoView videoView;

    View containerLoggedIn;
    View containerLogin;

    TextView txtCreate;
    TextView txtEnter;

    private bottom_view bar;

    ImageView txtLupa;

    ImageView bullet_1;
    ImageView bullet_2;
    ImageView bullet_3;
    /**
     * Drives the carousel. initPagerMove replaces it, and startEditAmin and onDestroy cancel it.
     */
    Timer timer;
    private UpdateTimeTask timerTask;

    View animView;

    /**
     * Holds the search-screen transaction between the animation's onAnimationStart, which builds
     * it, and onAnimationEnd, which commits it.
     */
    FragmentTransaction transaction;

    /**
     * The height in dp is used only to centre animView vertically; the horizontal margin is passed
     * to setMargins without conversion.
     */
    private static final int animViewHeightDP = 50;
    private static final int animViewHorizontalMargin = 20;

    /**
     * Top margin in pixels that centres animView on the screen; the slide animation shrinks it to
     * zero and the delayed reset restores it.
     */
    int topMargin;

    TextView txtJob;

    ViewPagerCustomDuration textPager;

    /**
     * True from the start of a user drag until the pager goes idle; while it is set,
     * UpdateTimeTask skips its tick.
     */
    boolean shouldUpdateViewPagerPageAfterTouchReleased = false;

    /**
     * current is the page the carousel considers shown, next is the page being moved to, and total
     * is the highest page index (three pages, 0 to 2).
     */
    int current = 0;
    int next = 0;
    int total = 2;

    boolean ignoreMoveOnce = false;

    /**
     * Direction of the auto-advance: +1 moves forward and -1 moves back.
     */
    int factor = 1;

    /**
     * The tag lets the login screen be found by name, and the back-stack entry makes Back return
     * here; parent gives the login fragment a reference to this screen.
     */
    private void login() {
        LoginFragment fr = new LoginFragment();
        fr.parent = this;

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fr, "LOGIN_FRAGMENT");
        transaction.addToBackStack("LOGIN_FRAGMENT");
        transaction.commit();
    }

    /**
     * Unlike login, this adds no tag and gives the back-stack entry an empty name.
     */
    private void signup() {

        CreateAccountFragment dash = new CreateAccountFragment();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, dash);
        transaction.addToBackStack("");
        transaction.commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_video, null);


        // These views share this listener but match no case in onClick, so taps on them make them
        // clickable and do nothing else.
        v.findViewById(R.id.gradient).setOnClickListener(this);
        v.findViewById(R.id.gradient_2).setOnClickListener(this);


        containerLogin = v.findViewById(R.id.container_signin);
        containerLoggedIn = v.findViewById(R.id.container_logged);

        txtCreate = (TextView) v.findViewById(R.id.txt_create);
        txtEnter = (TextView) v.findViewById(R.id.txt_enter);


        txtCreate.setTypeface(TypeFaces.getMontSerratBold());
        txtEnter.setTypeface(TypeFaces.getMontSerratBold());

        txtCreate.setOnClickListener(this);
        txtEnter.setOnClickListener(this);


        txtLupa = (ImageView) v.findViewById(R.id.txt_lupa);
        bullet_1 = (ImageView) v.findViewById(R.id.bullet_1);
        bullet_2 = (ImageView) v.findViewById(R.id.bullet_2);
        bullet_3 = (ImageView) v.findViewById(R.id.bullet_3);
        txtJob = (TextView) v.findViewById(R.id.txt_job);
        txtJob.setTypeface(TypeFaces.getMyriadPro());
        animView = v.findViewById(R.id.anim_view);

        initAnimView();

        textPager = (ViewPagerCustomDuration) v.findViewById(R.id.view_pager_text);
        // Six strings give three pages, because LayerTextAdapter shows them in pairs as a title
        // and a subtitle.
        String[] texts = new String[]{
                "Lorem ipsum dolor sin amet"
                , " consectetur adipiscing elit cons el camin"
                , "Suspendisse tempor nisl vel "
                , "euismod rutrum tempor est niel"
                , "Cras nec feugiat tortor"
                , "Pellentesque laoreet nulla eros semper"
        };
        LayerTextAdapter adapterText = new LayerTextAdapter(getActivity(), texts);
        textPager.setAdapter(adapterText);
        textPager.setCurrentItem(0);
        // Timer-driven moves use factor 14; the scroll-state listener drops it to 1 while the user
        // drags and sets 14 again when the pager is idle.
        textPager.setScrollDurationFactor(14);

        textPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Enlarges the bullet of the selected page and shrinks the other two; an index
                // above 2 leaves the bullets unchanged.
                switch (arg0) {
                    case 0:
                        bullet_1.setImageResource(R.drawable.home_bullet_big);
                        bullet_2.setImageResource(R.drawable.home_bullet_small);
                        bullet_3.setImageResource(R.drawable.home_bullet_small);
                        break;
                    case 1:
                        bullet_1.setImageResource(R.drawable.home_bullet_small);
                        bullet_2.setImageResource(R.drawable.home_bullet_big);
                        bullet_3.setImageResource(R.drawable.home_bullet_small);
                        break;
                    case 2:
                        bullet_1.setImageResource(R.drawable.home_bullet_small);
                        bullet_2.setImageResource(R.drawable.home_bullet_small);
                        bullet_3.setImageResource(R.drawable.home_bullet_big);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                ignoreMoveOnce = true;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Marking the drag stops UpdateTimeTask from moving the pager while the user's
                // finger is down.
                if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                    shouldUpdateViewPagerPageAfterTouchReleased = true;
                    textPager.setScrollDurationFactor(1);

                } else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    // Records the page the pager settled on, so the next timer tick continues from
                    // it.
                    current = textPager.getCurrentItem();
                    Log.i("Scroll In idle: ", "Idle");
                    shouldUpdateViewPagerPageAfterTouchReleased = false;

                    textPager.setScrollDurationFactor(14);

                } else if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
                    Log.i("Scrolling to : ", " ceva " + textPager.getCurrentItem());

                    // Only a user drag updates current here, so a release takes the page the pager
                    // is settling toward.
                    if (shouldUpdateViewPagerPageAfterTouchReleased)
                        current = textPager.getCurrentItem();
                }
            }
        });

        textPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    // On release or cancel, the pager is sent to current. That is the page
                    // recorded while settling, or the old page if the drag never reached settling.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.i("Current Item: ", "ACTION Scrolling ");
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                textPager.setCurrentItem(current, true);
                                ignoreMoveOnce = false;
                            }
                        });
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.i("Pager Item: ", "ACTION UP " + textPager.getCurrentItem());
                        break;
                    case MotionEvent.ACTION_SCROLL:
                        Log.i("Scroll: ", "ACTION Scrolling ");
                        break;
                }

                // Returning false lets ViewPager still handle the touch and perform the swipe
                // itself.
                return false;
            }
        });

        bullet_1.setImageResource(R.drawable.home_bullet_big);
        bullet_2.setImageResource(R.drawable.home_bullet_small);
        bullet_3.setImageResource(R.drawable.home_bullet_small);


        initPagerMove();
        bar = (bottom_view) v.findViewById(R.id.home_bottom_bar);
        bar.isGrayColor = true;


        videoView = (VideoView) v.findViewById(R.id.vdv);
        // Finds the raw resource "sign_in" by name; getIdentifier returns 0 if no such resource
        // exists, and that 0 ends up in the URI.
        int id = getResources().getIdentifier("sign_in", "raw", getActivity().getPackageName());
        String path = "android.resource://" + getActivity().getPackageName() + "/" + id;

        videoView.setVideoURI(Uri.parse(path));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                // Looping is set once the player is prepared, so the
                                                // background video restarts by itself.
                                                mp.setLooping(true);
                                            }
                                        }
        );


        return v;
    }

    @Override
    public void refresh() {

        super.refresh();


        // When gs.isLoggedIn() is true, the logged-in container is shown and the sign-in one is
        // hidden; otherwise the reverse. Both use GONE, so the hidden container takes no space.
        if (gs.isLoggedIn()) {
            containerLogin.setVisibility(View.GONE);
            containerLoggedIn.setVisibility(View.VISIBLE);
        } else {
            containerLoggedIn.setVisibility(View.GONE);
            containerLogin.setVisibility(View.VISIBLE);
        }
    }


    private void initAnimView() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


        int height = dm.heightPixels;

        int dp5 = (int) config.convertDpToPixel(animViewHeightDP);


        // Centres the view vertically. Example: on a 1920 px screen where 50 dp converts to 150
        // px, topMargin = 960 − 75 = 885.
        topMargin = (height / 2) - (dp5 / 2);

        setMargins(animView, animViewHorizontalMargin,
                (topMargin), animViewHorizontalMargin, 0);


        // A tap on animView starts the slide animation, which then opens search.
        animView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startEditAmin();

            }
        });
    }

    /**
     * Does nothing when the view's layout params are not MarginLayoutParams. Otherwise
     * requestLayout is needed for the new margins to be applied.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }


    private void startEditAmin() {

        // Stops the carousel ticks before the screen is replaced; nothing in this method restarts
        // them. timer must already exist, and onCreateView creates it through initPagerMove.
        timer.cancel();
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {


                // The cast requires animView's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animView.getLayoutParams();


                // oposite runs from 1 to 0, so the top margin shrinks from topMargin to 0 and the
                // view moves to the top over the animation.
                float oposite = 1 - interpolatedTime;
                int marginL = (int) (oposite * animViewHorizontalMargin * 2);
                // In the first half the side margins fall from 40 to 20. Past halfway they become
                // negative, from −20 to −40, so the view grows past both edges. For example,
                // t=0.25 gives 30 and t=0.75 gives −30.
                if (oposite < 0.5f) {
                    marginL = (int) (interpolatedTime * animViewHorizontalMargin * (-2));
                }

                params.setMargins((marginL), (int) (topMargin * oposite), (marginL), 0);

                animView.setLayoutParams(params);

            }

        };
        // The transition lasts 300 ms; with the AccelerateInterpolator set below, it starts slowly
        // and speeds up.
        a.setDuration(300);

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {

                // Commits the transaction built in onAnimationStart, so the search screen appears
                // only after the slide ends.
                transaction.commit();

                // Restore the view's margins once the search screen has been shown
                Timer timer = new Timer();
                // After 500 ms the margins are restored on the UI thread, so animView is centred
                // again when the user returns. This local Timer is separate from the carousel
                // field.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setMargins(animView, animViewHorizontalMargin,
                                        (topMargin), animViewHorizontalMargin, 0);
                            }
                        });

                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The transaction is built here but committed only in onAnimationEnd; this order
                // is what makes the search screen wait for the slide.
                transaction = fragmentManager.beginTransaction();

                SearchFragment f = new SearchFragment();

                transaction.replace(R.id.container, f, "SEARCH_FRAGMENT");
                transaction.addToBackStack("SEARCH_FRAGMENT");
            }

        });

        a.setInterpolator(new AccelerateInterpolator());

        animView.startAnimation(a);

    }


    private void initPagerMove() {

        // Cancels any earlier timer and task so that only one carousel task runs at a time.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timerTask.cancel();
        }

        timer = new Timer();

        // A TimerTask cannot be scheduled twice, so each call creates a new one.
        timerTask = new UpdateTimeTask();

        // First tick after 1 second, then every 7 seconds, all on the Timer's background thread.
        timer.schedule(timerTask, 1000, 7000);

    }


    private void stopScrolling() {

    }


    @Override
    public void onDestroy() {


        // Cancels the carousel timer, the running slide animation and the video so that none of
        // them call back after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        if (animView != null) {
            if (animView.getAnimation() != null)
                animView.getAnimation().cancel();
            animView.setAnimation(null);
        }

        if (timerTask != null)
            timerTask.cancel();

        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Playback stops when the screen is paused; onResume starts it again.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the video when the fragment resumes, including the first time it is shown.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onClick(View view) {

        // Dispatches by view id. Profile and saved each push a new fragment onto the back stack,
        // create and enter reuse signup and login, and the altele ids call MainActivity.
        switch (view.getId()) {
            case R.id.txt_create:
                signup();
                break;

            case R.id.txt_profil:
            case R.id.txt_icon_profil:
                ProfilContainerFragment prof = new ProfilContainerFragment();

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, prof);
                transaction.addToBackStack("");
                transaction.commit();
                break;


            case R.id.txt_salvate:
            case R.id.txt_icon_salvate:
                FragmentSalvate salv = new FragmentSalvate();

                FragmentTransaction transaction1 = getActivity().getSupportFragmentManager().beginTransaction();
                transaction1.replace(R.id.container, salv);
                transaction1.addToBackStack("");
                transaction1.commit();

                break;

            case R.id.txt_altele:
            case R.id.txt_icon_altele:
                ((MainActivity) config.context).showAltele();
                break;

            case R.id.txt_enter:
                login();
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs refresh once the view hierarchy exists, so both containers are set before they are
        // shown.
        refresh();

    }

    @Override
    public String getScreenName() {

        return "Home";
    }

    // Moves the text pager back and forth between its pages, unless the user is dragging it
    class UpdateTimeTask extends TimerTask {
        public void run() {
            if (shouldUpdateViewPagerPageAfterTouchReleased)
                return;

            // Trace from 0 with factor 1: 1, 2, then 3 exceeds total, so the task goes to 1 with
            // factor −1, then 0. Next −1 is clamped to 0 with factor 1, so page 0 stays for two
            // ticks before the cycle repeats.
            next = current + factor;

            if (next > total) {
                next = 1;
                factor = -1;
            }
            if (next < 0) {
                next = 0;
                factor = 1;
            }

            // current is updated on the timer thread before the UI post, so the scroll listeners
            // and the next tick both see the new target.
            current = next;

            // Pager changes must run on the UI thread, so the move is posted there from the timer
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textPager.setCurrentItem(next, true);
                    ignoreMoveOnce = false;
                }
            });
        }
    }

}
