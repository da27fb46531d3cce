/*
 * Shows short text alerts in one shared view through static state. init binds the view and starts
 * a 500 ms timer that restarts itself and, when nothing is showing, takes the next queued message.
 * Each alert bounces in, waits 4500 ms, slides out and clears isShowing so the next poll can
 * proceed. A final alert empties the queue and stays up. init must run first, since the show paths
 * touch the views and queue without null checks.
 */
package com.hm.eJobsUsers;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AlertMaster {

    private static final int ALERT_HEIGHT = 50;
    /**
     * The hold timer runs 1500 ms less than this, 4500 ms, before the 1000 ms slide-out begins.
     */
    private static final int ALERT_DURATION = 6000;

    /**
     * Its own onFinish restarts it through this field, so the field must refer to the running
     * timer.
     */
    private static CountDownTimer globalTimer;

    private static ArrayList<String> queue;
    private static View animation_view;
    private static View blur_view;
    private static TextView animation_text;
    private static TextView animation_text_cancel;
    /**
     * Set from an alert's start until its slide-out ends, blocking checkQueue. After a final
     * alert, it stays set until stopAllAlerts or a running slide-out clears it.
     */
    private static boolean isShowing;

    private final static AlertMaster INSTANCE = new AlertMaster();

    /**
     * Used only when a cancel label is shown: didNotClickCancel fires after the slide-out if no
     * tap happened.
     */
    public interface AlertListeners {
        public void didClickCancel();

        public void didNotClickCancel();
    }

    public static void init(Activity act, View animation_v) {
        // The queue is replaced, so messages added before init are lost.
        queue = new ArrayList<String>();
        animation_view = animation_v;
        animation_text = (TextView) animation_v.findViewById(R.id.txt_alert);
        animation_text_cancel = (TextView) animation_v.findViewById(R.id.txt_cancel);

        hideAlert();

        // Polls the queue every half second for the next alert to show
        globalTimer = new CountDownTimer(500, 100) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                checkQueue();
                globalTimer.start();
            }
        }.start();
    }

    public static void stopAllAlerts() {
        hideAlert();
        isShowing = false;
        clearQueue();
    }

    public static void showFinalAlert(String theString) {
        clearQueue();
        doAlertFinal(theString);
    }

    public static void hideFinalAlert() {
        hideAlert();
    }

    public static void addSingleAlert(String theString, String cancelString, Animation.AnimationListener animationListener) {

    }

    public static void addToAlertQueue(String theString) {
        if (queue == null) queue = new ArrayList<String>();
        queue.add(theString);
        // Deduplication goes through a HashSet, so the queue no longer keeps insertion order; the
        // new message may show at once instead of at the next poll.
        flushQueue();
        checkQueue();
    }

    private static void hideAlert() {
        // The check is on animation_text but the view toggled is animation_view; init sets both
        // together.
        if (animation_text != null) {
            animation_view.setVisibility(View.GONE);
        }
    }

    private static void showAlert() {
        if (animation_text != null) {
            animation_view.setVisibility(View.VISIBLE);
        }
    }

    private static void setAlertText(String alertText) {
        if (animation_text != null)
            animation_text.setText(alertText);
    }

    // Drops duplicate messages from the queue
    private static void flushQueue() {
        Set<String> set = new HashSet<String>();
        set.addAll(queue);
        queue = new ArrayList<>(set);
    }

    private static void checkQueue() {

        if (queue != null) {
            if (queue.size() > 0) {
                if (!isShowing) {
                    String s = queue.get(0);
                    queue.remove(0);
                    doAlert(s);
                }
            }
        }
    }

    public static void hideAll() {
        hideAlert();
    }

    private static void doAlertWithListeners(String alertMessage, String cancelMessage, final AlertListeners listener) {
        showAlert();
        setAlertText(alertMessage);

        // A one-element array gives the click listener and the later animation callback a shared
        // mutable flag.
        final boolean[] cancelClicked = {false};
        if (listener != null) {
            animation_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            animation_text_cancel.setVisibility(View.VISIBLE);
            animation_text_cancel.setText(cancelMessage);
            animation_text_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelClicked[0] = true;
                    listener.didClickCancel();
                }
            });
        } else {
            animation_text.setGravity(Gravity.CENTER);
            animation_text_cancel.setVisibility(View.GONE);

        }

        isShowing = true;
        // Slides in from 290 px above over 1000 ms; the slide-out starts 4500 ms later.
        TranslateAnimation yAmination = new TranslateAnimation(0, 0, -290, 0);
        yAmination.setStartOffset(0);
        yAmination.setDuration(1000);
        yAmination.setInterpolator(new BounceInterpolator());
        animation_view.startAnimation(yAmination);

        new CountDownTimer(ALERT_DURATION - 1500, 100) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                TranslateAnimation yAmination = new TranslateAnimation(0, 0, 0, -290);
                yAmination.setStartOffset(0);
                yAmination.setDuration(1000);
                // Removing the click listener here keeps a tap during the slide-out from reporting
                // a cancel.
                animation_text_cancel.setOnClickListener(null);
                yAmination.setInterpolator(new BounceInterpolator());
                yAmination.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideAlert();
                        // Clearing the flag only after the slide-out ends keeps the next alert
                        // from overlapping this one.
                        isShowing = false;
                        if (listener != null && !cancelClicked[0])
                            listener.didNotClickCancel();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation_view.startAnimation(yAmination);
            }
        }.start();
    }

    private static void doAlert(String alertMessage) {
        doAlertWithListeners(alertMessage, null, null);
    }

    public static void doAlertListeners(String alertMessage, String cancelMessage, final AlertListeners listeners) {
        doAlertWithListeners(alertMessage, cancelMessage, listeners);
    }

    private static void doAlertFinal(String alertMessage) {
        showAlert();
        setAlertText(alertMessage);
        isShowing = true;

        // Rises from 150 px below, and setFillAfter holds the end position; no timer hides it.
        TranslateAnimation yAmination = new TranslateAnimation(0, 0, 150, 0);
        yAmination.setStartOffset(0);
        yAmination.setDuration(1000);
        yAmination.setFillAfter(true);
        yAmination.setInterpolator(new BounceInterpolator());

        animation_view.startAnimation(yAmination);
    }

    private static void clearQueue() {
        // Throws if the queue was never created by init or addToAlertQueue.
        queue.clear();
    }
}
