package com.hm.eJobsUsers.ui.jobs;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hm.eJobsUsers.AppTestBase;
import org.robolectric.RuntimeEnvironment;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.networking.requesthandler;
import com.hm.eJobsUsers.ui.BaseFragment;

import java.util.function.BooleanSupplier;

/** Steps the job and apply tests share: opening a job as the lists do, reading and tapping views. */
public abstract class JobTestBase extends AppTestBase {

    /**
     * Starts the app as a user who logged in on an earlier run does: the session token is stored
     * before the start, so the start-up also asks the CV completion and the phone state.
     */
    protected static MainActivity startMainAs(String email, String password) {
        requesthandler.setPreference(RuntimeEnvironment.getApplication(), api().login(email, password), "token");
        return startMain(false);
    }

    /**
     * Opens a job's detail screen above the screen on top, as the results and saved-jobs lists
     * do (arguments job_id and isFavorit), and waits until its details are shown.
     */
    protected static JobDetailFragment openJob(MainActivity main, String id, boolean favorite) {
        BaseFragment from = top(main);
        JobDetailFragment f = new JobDetailFragment();
        Bundle b = new Bundle();
        b.putString(JobDetailFragment.JOB_ID, id);
        b.putBoolean(JobDetailFragment.FAV_STATUS, favorite);
        f.setArguments(b);
        f.setParent(from);
        from.addFragment(f);
        waitFor(() -> f.getView() != null && text(f, R.id.subtitle).length() > 0);
        return f;
    }

    /** Idles until the condition holds; fails the test after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", idleUntil(condition, 10000));
    }

    /** Waits until a screen of the given class is on top and returns it. */
    protected static <T extends Fragment> T waitForTop(MainActivity main, Class<T> screen) {
        waitFor(() -> screen.isInstance(top(main)) && top(main).getView() != null);
        return top(main);
    }

    protected static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    protected static boolean shown(Fragment f, int id) {
        return f.getView().findViewById(id).isShown();
    }

    protected static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    /** Waits until the CV completion and phone state the app asks at start have arrived. */
    protected static void waitForProfileState() {
        waitFor(() -> GlobalSingleton.getInstance().max_cv_percent > 0 && GlobalSingleton.getInstance().phone_confirmed);
    }
}
