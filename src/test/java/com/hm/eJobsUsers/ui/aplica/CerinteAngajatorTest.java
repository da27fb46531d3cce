/*
 * Drives the screens that follow a quick apply to a job with two employer requirements, a cover
 * letter and a mini-interview, through a logged-in MainActivity and the API helper returned by
 * api(). applyToJobWithRequirements opens job 1007 and applies. Each test then moves from the job
 * detail to the requirements list, into the letter and interview screens and back, checking each
 * label as its requirement is met and then the user JSON the API saved. The second test also
 * checks that a too-short letter and a partly answered interview raise an alert and reach no save
 * call.
 */
package com.hm.eJobsUsers.ui.aplica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.jobs.JobTestBase;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;

import org.junit.Test;

/** After applying, the employer's requirements: cover letter and mini-interview. */
public class CerinteAngajatorTest extends JobTestBase {

    /** Quick-applies to job 1007, which asks for a cover letter and a mini-interview. */
    private static JobDetailFragment applyToJobWithRequirements(MainActivity main) {
        RateDTHandler.setRate(); // the user rated the app already: no rating prompt after applying
        JobDetailFragment job = openJob(main, "1007", false);
        tap(job, R.id.aplica);
        // The apply completes asynchronously, so the applied layout is polled for rather than
        // checked right after the tap.
        waitFor(() -> shown(job, R.id.layout_aplicat));
        return job;
    }

    private static void answer(MiniinterviuNouFragment interview, String... answers) {
        // Fields are found by the tags answer_1, answer_2 and so on, so the i-th argument fills
        // the i-th question; fields with no argument are not touched, which the second test relies
        // on to leave question 2 empty.
        for (int i = 0; i < answers.length; i++)
            ((EditText) interview.getView().findViewWithTag("answer_" + (i + 1))).setText(answers[i]);
        // Submitting is part of the helper, so every call sends the form once and the caller waits
        // for whatever screen should follow.
        tap(interview, R.id.txt_trimite);
    }

    @Test
    public void requirementsAfterApplyingAreSentToTheEmployer() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        waitForProfileState();
        JobDetailFragment job = applyToJobWithRequirements(main);
        // The count 2 in the message matches the letter and the mini-interview that job 1007 asks
        // for.
        assertTrue(text(job, R.id.txt_aplicat_success_cerinte).contains("Ai 2 cerințe din partea angajatorului!"));

        tap(job, R.id.txt_vezi_cerintele);
        CerinteAngajatorFragment cerinte = waitForTop(main, CerinteAngajatorFragment.class);
        assertEquals("Trimite scrisoare de intenție", text(cerinte, R.id.txt_letter));
        assertEquals("Răspunde la mini-interviu", text(cerinte, R.id.txt_mini_interview));
        // This job asks for no CV, so that row stays hidden.
        assertFalse(shown(cerinte, R.id.txt_cvs));

        tap(cerinte, R.id.layout_letter);
        ScrisoriAplicaFragment letter = waitForTop(main, ScrisoriAplicaFragment.class);
        ((EditText) letter.getView().findViewById(R.id.edt_aplicaScrisoare)).setText("Am condus campanii online timp de 4 ani.");
        tap(letter, R.id.txt_trimite);
        // Sending the letter pops back to the same requirements instance, compared by reference,
        // whose letter label then changes.
        waitFor(() -> top(main) == cerinte);
        assertEquals("Ai adăugat scrisoare de intenție", text(cerinte, R.id.txt_letter));

        tap(cerinte, R.id.layout_mini_interview);
        MiniinterviuNouFragment interview = waitForTop(main, MiniinterviuNouFragment.class);
        answer(interview, "Lansarea magazinului online.", "5000 EUR");
        waitFor(() -> top(main) == cerinte);
        assertEquals("Ai răspuns la mini-interviu", text(cerinte, R.id.txt_mini_interview));

        tap(cerinte, R.id.img_close);
        waitFor(() -> top(main) == job);
        assertTrue(text(job, R.id.txt_aplicat_success_cerinte).contains("Ai îndeplinit toate cerințele angajatorului."));
        // The checks search the saved JSON for exact substrings, so they depend on keys and values
        // being serialized with no spaces around the colon.
        String saved = api().userJson(USER_EMAIL);
        assertTrue(saved.contains("\"cover_letter\":\"Am condus campanii online timp de 4 ani.\""));
        // question2 holds the second answer passed to answer, "5000 EUR".
        assertTrue(saved.contains("\"question2\":\"5000 EUR\""));
    }

    @Test
    public void oneStepLeftOpensStraightFromTheDetailAndEmptyAnswersAreNotSent() {
        MainActivity main = startMainAs(USER_EMAIL, USER_PASSWORD);
        waitForProfileState();
        JobDetailFragment job = applyToJobWithRequirements(main);
        tap(job, R.id.txt_vezi_cerintele);
        CerinteAngajatorFragment cerinte = waitForTop(main, CerinteAngajatorFragment.class);
        tap(cerinte, R.id.layout_letter);
        ScrisoriAplicaFragment letter = waitForTop(main, ScrisoriAplicaFragment.class);
        EditText text = letter.getView().findViewById(R.id.edt_aplicaScrisoare);
        text.setText("Da.");
        tap(letter, R.id.txt_trimite);
        // The alert appears without a screen change, so there is nothing to poll; a fixed idle
        // lets it show before the check.
        idleFor(300);
        assertTrue(alerts(main).contains("Scrisoarea nu are conținut."));
        // Zero SAVE_COVER_LETTER calls shows that the short letter is rejected before any request
        // is made.
        assertEquals(0, api().calls("SAVE_COVER_LETTER"));
        text.setText("Vă trimit portofoliul meu de campanii.");
        tap(letter, R.id.txt_trimite);
        waitFor(() -> top(main) == cerinte);
        tap(cerinte, R.id.img_close);
        waitFor(() -> top(main) == job);

        // Only the mini-interview is left: the detail opens it directly.
        assertEquals("Completează mini-interviu", text(job, R.id.txt_vezi_cerintele));
        // With only one requirement left, the same button now opens the mini-interview directly
        // and skips the requirements list.
        tap(job, R.id.txt_vezi_cerintele);
        MiniinterviuNouFragment interview = waitForTop(main, MiniinterviuNouFragment.class);
        // Only the first of two answers is given, so question 2 stays empty and the form must be
        // refused.
        answer(interview, "Campania de Crăciun.");
        idleFor(300);
        assertTrue(alerts(main).contains("Nu ați răspuns la toate întrebările"));
        assertEquals(0, api().calls("SAVE_MINI_INTERVIU"));
        // Both fields are filled again; answer_1 is rewritten with the same text.
        answer(interview, "Campania de Crăciun.", "3000 EUR");
        // Opened from the detail, the interview returns straight to the job rather than to a
        // requirements list.
        waitFor(() -> top(main) == job);
        assertTrue(text(job, R.id.txt_aplicat_success_cerinte).contains("Ai îndeplinit toate cerințele angajatorului."));
        assertTrue(api().userJson(USER_EMAIL).contains("\"question2\":\"3000 EUR\""));
    }
}
