/*
 * Drives the apply flow from doAplica to the success screen. The apply screen loads the job and CV
 * completion, optional cover letter and mini-interview steps follow, and a success screen closes
 * itself back to the launching screen. The tests check the body sent to aplicaJob and the applied
 * job ids the test API records. They also cover CV rejections routed to the failure screen and the
 * refusal of a job applied to before.
 */
package com.hm.eJobsUsers.ui.aplica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;
import com.hm.eJobsUsers.ui.jobs.JobTestBase;

import org.junit.Test;

/** The apply screen with CV choice, cover letter and mini-interview. */
public class AplicaTest extends JobTestBase {

    @Test
    public void applyWithTheEnglishCvALetterAndTheMiniInterview() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        HomeFragment home = top(main);
        // As the saved-jobs list does for a job without an external page.
        assertFalse(main.doAplica(home, null, "Specialist marketing online", "Transilvania Finance SA", "1007",
                false, "savedJobs"));
        AplicaFragment aplica = waitForTop(main, AplicaFragment.class);
        // The server counts the request when it arrives; the questions are there once its answer is read.
        waitFor(() -> text(aplica, R.id.txt_aplica_percentEn).length() > 0 && aplica.miniinterviu != null);
        assertEquals("Completat 95%", text(aplica, R.id.txt_aplica_percentRo));
        assertEquals("Completat 70%", text(aplica, R.id.txt_aplica_percentEn));
        // Choosing the English CV is what the request later shows as "limba":"en".
        tap(aplica, R.id.ll_cv_en);

        tap(aplica, R.id.btn_addScrisoare);
        ScrisoriAplicaFragment letters = waitForTop(main, ScrisoriAplicaFragment.class);
        waitFor(() -> ((ListView) letters.getView().findViewById(R.id.list_scrisoriAplicare)).getCount() == 1);
        tap(letters, R.id.fl_handleVisibility_aplicaScrisori);
        ListView list = letters.getView().findViewById(R.id.list_scrisoriAplicare);
        // Clicking position 0 picks the only letter and fills the editor with its text.
        list.performItemClick(list, 0, 0);
        assertTrue(text(letters, R.id.edt_aplicaScrisoare).startsWith("Bună ziua, vă trimit CV-ul meu"));
        tap(letters, R.id.txt_trimite_scrisoare);
        waitFor(() -> top(main) == aplica);
        assertEquals("Ai selectat: Scrisoare generală", text(aplica, R.id.txt_aplicaScrisoareName));

        tap(aplica, R.id.btn_aplica_pasUrmator);
        MiniinterviuFragment interview = waitForTop(main, MiniinterviuFragment.class);
        LinearLayout questions = interview.getView().findViewById(R.id.ll_miniinterviuParent);
        String[] answers = {"Campania de lansare, cu 2000 de clienți noi.", "10000 EUR"};
        int k = 0;
        for (int i = 0; i < questions.getChildCount(); i++) {
            EditText answer = questions.getChildAt(i).findViewById(R.id.edt);
            // Each child holding an edt field takes the next answer in order; a third such field
            // would run past the array.
            if (answer != null) answer.setText(answers[k++]);
        }
        assertEquals(2, k);
        tap(interview, R.id.btn_miniinterviu_pasUrmator);

        FragmentSuccess success = waitForTop(main, FragmentSuccess.class);
        assertEquals("Ai aplicat cu succes la jobul de Specialist marketing online pentru Transilvania Finance SA",
                text(success, R.id.txt_aplicare_success));
        String sent = api().lastRequest("aplicaJob");
        // The request body is the failure message, so a mismatch shows what was sent.
        assertTrue(sent, sent.contains("\"limba\":\"en\"") && sent.contains("\"lof\":\"Bună ziua")
                && sent.contains("\"question2\":\"10000 EUR\""));
        assertTrue(api().appliedJobIds(USER_EMAIL).contains("1007"));

        // The success screen closes by itself after 3 seconds, back to where the user applied from.
        waitFor(() -> top(main) == home && main.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    /** Types the answers into the mini-interview's fields and sends them. */
    private static void answer(MiniinterviuFragment interview, String... answers) {
        // Fills every edt field in order: more fields than answers throws, and extra answers stay
        // unused.
        LinearLayout questions = interview.getView().findViewById(R.id.ll_miniinterviuParent);
        int k = 0;
        for (int i = 0; i < questions.getChildCount(); i++) {
            EditText field = questions.getChildAt(i).findViewById(R.id.edt);
            if (field != null) field.setText(answers[k++]);
        }
        tap(interview, R.id.btn_miniinterviu_pasUrmator);
    }

    @Test
    public void successClosesBackToTheScreenTheUserAppliedFrom() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        // Marking the app as rated keeps a rating prompt from covering the screens the test waits
        // for.
        RateDTHandler.setRate(); // the user rated the app already: no rating prompt after applying
        JobDetailFragment job = openJob(main, "1005", false);
        tap(job, R.id.title);
        CompanieFragment company = waitForTop(main, CompanieFragment.class);

        // Without a mini-interview: the apply screen shows its own success, then closes.
        main.doAplica(company, null, "Casier", "Carpat Retail SA", "1003", true, "companyDetail");
        AplicaFragment aplica = waitForTop(main, AplicaFragment.class);
        // The second JOB_DETAILS call is the apply screen's own, after the one made when job 1005
        // was opened.
        waitFor(() -> api().calls("JOB_DETAILS") == 2 && text(aplica, R.id.txt_aplica_percentRo).length() > 0);
        tap(aplica, R.id.btn_aplica_pasUrmator);
        // Without a mini-interview the success view is inside the apply screen, which then closes
        // back to the company screen.
        waitFor(() -> shown(aplica, R.id.success));
        waitFor(() -> top(main) == company);

        // With a mini-interview: apply screen, mini-interview and success screen all close.
        main.doAplica(company, null, "Specialist marketing online", "Transilvania Finance SA", "1007", true, "companyDetail");
        AplicaFragment second = waitForTop(main, AplicaFragment.class);
        waitFor(() -> second.miniinterviu != null && text(second, R.id.txt_aplica_percentRo).length() > 0);
        tap(second, R.id.btn_aplica_pasUrmator);
        answer(waitForTop(main, MiniinterviuFragment.class), "Campania de lansare.", "5000 EUR");
        waitForTop(main, FragmentSuccess.class);
        waitFor(() -> top(main) == company);
        idleFor(500);
        // After 500 ms more the company screen must still be on top, so nothing closed past it.
        assertEquals(company, top(main));
        assertTrue(api().appliedJobIds(USER_EMAIL).containsAll(java.util.Arrays.asList("1003", "1007")));
    }

    @Test
    public void rejectedCvsAreExplainedAndAnAlreadyAppliedJobIsRefused() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        HomeFragment home = top(main);
        main.doAplica(home, null, "Inginer producție", "Danubius Logistic SRL", "1008", false, "savedJobs");
        AplicaFragment aplica = waitForTop(main, AplicaFragment.class);
        // Job 1008's CVs are rejected: the Romanian warning shows with the employer's reason.
        waitFor(() -> api().calls("JOB_DETAILS") == 1 && shown(aplica, R.id.btn_aplica_warningRo));
        assertEquals("Angajatorul cere cunoștințe de Germană.", text(aplica, R.id.txt_aplica_rejection_ro));
        tap(aplica, R.id.btn_aplica_pasUrmator);
        // Tapping next with no usable CV selected is refused with an alert.
        assertTrue(alerts(main).contains("Trebuie să selectezi un CV"));
        // The English warning opens the failure screen with the reason in English.
        tap(aplica, R.id.btn_aplica_warningEn);
        FragmentFailed failed = waitForTop(main, FragmentFailed.class);
        assertEquals("The employer asks for knowledge of German.", text(failed, R.id.txt_eroareAplicare));
        tap(failed, R.id.btn_eroareAplicare_back);
        waitFor(() -> top(main) == aplica);
        main.onBackPressed();
        waitFor(() -> top(main) == home);

        // Job 1002 was applied to before: the server refuses, the user stays on the screen.
        main.doAplica(home, null, "Tester manual", "Nordic Soft SRL", "1002", false, "savedJobs");
        AplicaFragment again = waitForTop(main, AplicaFragment.class);
        // JOB_DETAILS reaches 2 because this is the test's second apply screen.
        waitFor(() -> api().calls("JOB_DETAILS") == 2 && text(again, R.id.txt_aplica_percentRo).length() > 0);
        tap(again, R.id.btn_aplica_pasUrmator);
        waitFor(() -> alerts(main).contains("Aplicatia nu a putut fi inregistrata, eroarea a fost: Ai aplicat deja la acest job."));
        assertFalse(shown(again, R.id.success));
        // The refusal arrives only as an alert quoting the server's message: no success view
        // appears and this apply screen stays on top.
        assertEquals(again, top(main));
    }
}
