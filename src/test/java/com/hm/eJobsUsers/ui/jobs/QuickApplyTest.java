/*
 * Tests quick apply from the job detail screen for a user whose token is stored before start,
 * after waitForProfileState has seen the CV completion and phone state arrive. The first test
 * cancels a pending apply and then lets one run out; the second applies to one job from two open
 * detail screens and checks how the first screen handles the server's already-applied answer.
 */
package com.hm.eJobsUsers.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Quick apply from the job detail, with its 4-second window to cancel. */
public class QuickApplyTest extends JobTestBase {

    @Test
    public void quickApplySendsAfterFourSecondsAndCancellingSendsNothing() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        waitForProfileState();
        JobDetailFragment job = openJob(main, "1003", true);

        tap(job, R.id.aplica);
        assertTrue(shown(job, R.id.layout_in_curs_aplicare));
        assertEquals("ANULEAZĂ (3 sec)", text(job, R.id.txt_anuleaza_aplicare));
        tap(job, R.id.txt_anuleaza_aplicare);
        // Idling the main looper 5 s runs past the apply window, so a count of zero shows that the
        // cancel dropped the pending send.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        idleFor(300);
        assertEquals(0, api().calls("aplicaJob"));
        assertTrue(shown(job, R.id.aplica));

        tap(job, R.id.aplica);
        // Three seconds are not yet the full window, so no request has gone out; waitFor then
        // idles further until the applied layout shows.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0, api().calls("aplicaJob"));
        waitFor(() -> shown(job, R.id.layout_aplicat));
        assertEquals("Ai aplicat cu succes.", text(job, R.id.txt_aplicat_success_cerinte));
        assertFalse(shown(job, R.id.aplica));
        assertTrue(api().appliedJobIds(USER_EMAIL).contains("1003"));
        // The last apply request body marks the apply as quick.
        assertTrue(api().lastRequest("aplicaJob").contains("\"isQuickApply\":true"));
    }

    @Test
    public void alreadyAppliedAnswerMarksTheJobAppliedAndSaysSo() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        waitForProfileState();
        // The same job open twice (say from the results and from the company page); the user
        // applies on the second, then goes back to the first one.
        JobDetailFragment first = openJob(main, "1003", true);
        JobDetailFragment second = openJob(main, "1003", true);
        tap(second, R.id.aplica);
        waitFor(() -> shown(second, R.id.layout_aplicat));
        // Applying on the second screen brings a rating screen on top; the two back presses close
        // it and the second detail screen, leaving the first, which still offers the apply button.
        waitForTop(main, RateFragmentStars.class);
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> top(main) == first);
        assertTrue(shown(first, R.id.aplica));

        tap(first, R.id.aplica);
        waitFor(() -> shown(first, R.id.layout_aplicat));
        // Both applies reach the API but the job is stored once; the first screen still switches
        // to applied and shows the server's message in an alert.
        assertEquals(2, api().calls("aplicaJob"));
        assertEquals(1, api().appliedJobIds(USER_EMAIL).stream().filter("1003"::equals).count());
        assertTrue(alerts(main).contains("Aplicatia nu a putut fi inregistrata, eroarea a fost: Ai aplicat deja la acest job."));
    }
}
