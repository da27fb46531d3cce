/*
 * Robolectric tests of the job detail screen opened through openJob: the job's fields as shown,
 * the save toggle checked against api(), the share and map intents, the verified-company banner
 * and the company link, a save retried after a failure, and what a logged-out user gets.
 * startMain(true) starts the two tests that save, and startMain(false) starts the logged-out one.
 */
package com.hm.eJobsUsers.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.FacebookSdkNotInitializedException;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The job detail screen. */
public class JobDetailTest extends JobTestBase {

    @Test
    public void detailShowsTheJobAndSavesSharesMapsAndOpensTheCompany() {
        MainActivity main = startMain(true);
        // openJob returns only once the subtitle has text, so the assertions below read the loaded
        // job, not empty views.
        JobDetailFragment job = openJob(main, "1005", false);
        assertEquals("Contabil", text(job, R.id.subtitle));
        assertEquals("Transilvania Finance SA", text(job, R.id.title));
        assertTrue(text(job, R.id.webview).contains("Înregistrezi documentele contabile"));
        assertTrue(text(job, R.id.webview2).contains("Cluj-Napoca"));
        assertTrue(text(job, R.id.restrictions).contains("3 ani de experiență în muncă."));
        assertEquals("APLICĂ RAPID", text(job, R.id.aplica));

        tap(job, R.id.layout_save);
        // The save answers asynchronously; waitFor idles the looper until the label changes, and
        // only then is the user's saved list in api() checked.
        waitFor(() -> text(job, R.id.txt_save_down).equals("Salvat"));
        assertTrue(api().savedJobIds(USER_EMAIL).contains("1005"));
        // A second tap on the same control removes the job again, and the label goes back to its
        // unsaved text.
        tap(job, R.id.layout_save);
        waitFor(() -> text(job, R.id.txt_save_down).equals("Salvează"));
        assertFalse(api().savedJobIds(USER_EMAIL).contains("1005"));

        tap(job, R.id.btn_2);
        // Sharing goes through a chooser, so the text to share sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.jobportal.example/user/locuri-de-munca/Contabil/1005",
                share.getStringExtra(Intent.EXTRA_TEXT));

        tap(job, R.id.parent_location);
        // The map intent is a geo URI carrying the coordinates both as the point and as the query.
        assertEquals("geo:46.7694,23.5861?q=46.7694,23.5861", shadowOf(main).getNextStartedActivity().getDataString());

        tap(job, R.id.img_1_q);
        FragmentBannerExp banner = waitForTop(main, FragmentBannerExp.class);
        assertEquals("Companie verificată", text(banner, R.id.txt1));
        tap(banner, R.id.ok);

        // The banner must be closed and the detail screen back on top, so that the screen checked
        // next on top is the one the title tap opens.
        waitFor(() -> top(main) == job);
        tap(job, R.id.title);
        CompanieFragment company = waitForTop(main, CompanieFragment.class);
        assertEquals("504", company.id);
    }

    @Test
    public void aSaveThatFailedCanBeTriedAgain() {
        MainActivity main = startMain(true);
        JobDetailFragment job = openJob(main, "1005", false);
        // fail("ADD_JOB") makes the save request fail; idleFor lets that failure finish before
        // pass(), so the second tap shows that the control can still send after a failed save.
        api().fail("ADD_JOB");
        tap(job, R.id.layout_save);
        idleFor(500);
        api().pass("ADD_JOB");
        tap(job, R.id.layout_save);
        waitFor(() -> text(job, R.id.txt_save_down).equals("Salvat"));
        assertTrue(api().savedJobIds(USER_EMAIL).contains("1005"));
    }

    @Test
    public void loggedOutUserIsSentToLoginToApplyAndNothingIsSaved() {
        MainActivity main = startMain(false);
        JobDetailFragment job = openJob(main, "1003", false);

        tap(job, R.id.layout_save);
        idleFor(500);
        assertEquals("Intră în contul tău pentru a salva acest job!", ShadowToast.getTextOfLatestToast());
        // The save is refused before any request, and the label keeps its unsaved text.
        assertEquals(0, api().calls("ADD_JOB"));
        assertEquals("Salvează", text(job, R.id.txt_save_down));

        tap(job, R.id.aplica);
        try {
            idleFor(300);
        } catch (FacebookSdkNotInitializedException loginScreenNeedsFacebook) {
            // LoginFragment builds its Facebook button, and the Facebook SDK does not start
            // here; the detail screen's part, handing the user to the login screen, is done.
        }
        // The login screen is found by its tag; it keeps the detail screen as its parent, and no
        // apply request was sent.
        LoginFragment login = (LoginFragment) main.getSupportFragmentManager().findFragmentByTag("LOGIN_FRAGMENT");
        assertEquals(job, login.parent);
        assertEquals(0, api().calls("aplicaJob"));
    }
}
