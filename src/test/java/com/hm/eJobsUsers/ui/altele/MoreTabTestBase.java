package com.hm.eJobsUsers.ui.altele;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the tests of the "more" tab and the screens it opens. */
public abstract class MoreTabTestBase extends AppTestBase {

    /** Starts the app and taps the tab bar's "Contul meu" on the home screen. */
    protected static MainActivity openMoreTab(boolean loggedIn) {
        MainActivity main = startMain(loggedIn);
        tap(main, R.id.txt_altele);
        // Drops alerts from start-up, so a test sees only those its own steps cause.
        alerts(main);
        return main;
    }

    protected static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // 300 ms lets posted work and fragment transitions run before the next check.
        idleFor(300);
    }

    /**
     * The alerts shown since the last call, then those still waiting (in any order); clears the
     * waiting ones. The first call starts watching the alert's text (an alert can replace
     * another before the test looks).
     */
    @SuppressWarnings("unchecked")
    protected static List<String> alerts(MainActivity main) {
        TextView text = main.findViewById(R.id.txt_alert);
        // The list kept in the view's tag marks that the watcher is installed, so it is added only
        // once per view.
        if (!(text.getTag() instanceof List)) {
            List<String> shown = new ArrayList<>();
            text.setTag(shown);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every text change is recorded, even one that a later alert replaces before
                    // the test looks.
                    shown.add(s.toString());
                }
            });
        }
        List<String> shown = (List<String>) text.getTag();
        List<String> all = new ArrayList<>(shown);
        // Clearing means the next call reports only what came after this one.
        shown.clear();
        all.addAll(queuedAlerts());
        // Stops the alerts still waiting, so the next alert is shown afresh.
        AlertMaster.stopAllAlerts();
        return all;
    }
}
