/*
 * Covers job 1006, which is applied to on the employer's site. The detail's button warns first;
 * once confirmed it opens the URL, marks the job as applied externally and keeps that mark when
 * the job is opened again. Declining the warning opens nothing and sends no apply request.
 * MainActivity.doAplica, which the saved-jobs and company lists use, returns true and opens the
 * same URL without the warning being answered.
 */
package com.hm.eJobsUsers.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Applying on the employer's own site. */
public class ExternalApplyTest extends JobTestBase {

    /**
     * The employer's apply page for job 1006 that every started intent is checked against.
     */
    private static final String URL = "https://www.careers.example/apply/1006";

    @Test
    public void externalApplyOpensTheEmployersPageAndMarksTheJobApplied() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        waitForProfileState();
        JobDetailFragment job = openJob(main, "1006", true);
        assertEquals("APLICĂ EXTERN", text(job, R.id.aplica));

        tap(job, R.id.aplica);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // The warning text is a fixed prefix followed by GlobalSingleton.getExtApply().
        assertEquals("Atenție ! \n" + GlobalSingleton.getExtApply(), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(200);
        assertEquals(URL, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(shown(job, R.id.layout_aplicat_extern));
        // The applied state is recorded asynchronously, so it is polled in the API's applied job
        // ids.
        waitFor(() -> api().appliedJobIds(USER_EMAIL).contains("1006"));

        // Opened again later, the job shows as applied on the employer's site.
        main.onBackPressed();
        JobDetailFragment again = openJob(main, "1006", true);
        assertTrue(shown(again, R.id.layout_aplicat_extern));
        // Once applied externally, the apply button is hidden and only the external-applied mark
        // is shown.
        assertFalse(shown(again, R.id.aplica));
    }

    @Test
    public void decliningTheWarningSendsNothingAndTheListsApplyThroughTheMainScreen() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        waitForProfileState();
        JobDetailFragment job = openJob(main, "1006", true);
        tap(job, R.id.aplica);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(500);
        // No activity was started, so no site was opened.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(shown(job, R.id.aplica));
        assertEquals(0, api().calls("aplicaJob"));

        // The saved-jobs and company lists apply through MainActivity.doAplica.
        assertTrue(main.doAplica(job, URL, "Șofer livrări", "Danubius Logistic SRL", "1006", false, "savedJobs"));
        assertEquals(URL, shadowOf(main).getNextStartedActivity().getDataString());
        waitFor(() -> api().appliedJobIds(USER_EMAIL).contains("1006"));
    }
}
