package com.hm.eJobsUsers.ui.account;

import android.view.View;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;

/**
 * Taps, typing and the alert bar for the account screens' tests. The alert bar shows one message
 * at a time for several seconds; reading one dismisses it, so the next shows at once.
 */
public abstract class AccountScreens extends AppTestBase {

    /** The app started from the launcher, with the home screen's location notice dismissed. */
    protected static MainActivity open(boolean loggedIn) {
        MainActivity main = startMain(loggedIn);
        alert(main);
        return main;
    }

    protected static View find(MainActivity main, int id) {
        return top(main).getView().findViewById(id);
    }

    protected static void tap(MainActivity main, int id) {
        find(main, id).performClick();
        idleFor(200);
    }

    protected static void type(MainActivity main, int id, String text) {
        ((TextView) find(main, id)).setText(text);
    }

    protected static String text(MainActivity main, int id) {
        return ((TextView) find(main, id)).getText().toString();
    }

    /**
     * The message the alert bar shows within a few seconds ("" if none); it is then dismissed.
     * Read from the bar's text, which an earlier message's timer may already have slid away.
     */
    protected static String alert(MainActivity main) {
        TextView bar = main.findViewById(R.id.txt_alert);
        idleUntil(() -> bar.getText().length() > 0, 8000);
        String shown = bar.getText().toString();
        bar.setText("");
        AlertMaster.stopAllAlerts();
        return shown;
    }

    /** Waits until the screen on top is of the given class. */
    protected static boolean onTop(MainActivity main, Class<?> screen) {
        return idleUntil(() -> screen.isInstance(top(main)), 10000);
    }
}
