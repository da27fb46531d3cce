/*
 * Drives the interviews list of the applications screen end to end against the test API. Each test
 * starts the main activity logged in, opens the applications fragment through
 * AplicariTest.openAplicari, switches to the interviews tab and waits for the ListView adapter to
 * fill. status() reads a row's label, and interview() reads the stored JSON of one interview id,
 * so each change on screen is checked against what the server kept. The first test confirms,
 * cancels with a typed reason, picks a reason from a server list and opens the job. The second
 * checks paging and a failed update.
 */
package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragmentInterviu;

import org.junit.Test;

/** The interviews on the "Aplicări" screen (the profile's tab: ProfilAplicariInterviuriTest). */
public class InterviuriTest extends AppTestBase {

    /**
     * Returns the row's status label as plain text; the tests compare it to the uppercase Romanian
     * status names.
     */
    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.intv_txt1)).getText().toString();
    }

    private static String interview(int id) {
        // Returns the interview's record for the seeded user as a JSON string. Tests match
        // substrings instead of parsing it, so the exact key and value spelling without spaces
        // matters.
        return api().interviewJson(USER_EMAIL, id);
    }

    @Test
    public void interviewsConfirmCancelWithAReasonMotivateAndOpen() {
        MainActivity main = startMain(true);
        AplicariFragment f = AplicariTest.openAplicari(main, 2);
        f.getView().findViewById(R.id.tab_interviuri).performClick();
        ListView list = f.getView().findViewById(R.id.list_interviuri);
        // Both conditions are needed. A count of 4 means the data arrived, and a child count above
        // zero means the ListView has laid out rows to reach. 10000 is the wait limit given to
        // idleUntil.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0, 10000));
        // By date: the one that took place, the missed one, the scheduled one, the confirmed one.
        assertEquals("A AVUT LOC", status(AplicariTest.row(list, 0)));
        assertEquals("CANDIDAT NEPREZENTAT", status(AplicariTest.row(list, 1)));
        assertEquals("PROGRAMAT", status(AplicariTest.row(list, 2)));
        assertEquals("CONFIRMAT", status(AplicariTest.row(list, 3)));

        // Confirm the scheduled interview (right button).
        AplicariTest.row(list, 2).findViewById(R.id.intv_img3).performClick();
        // The label changes only after the update round trip, so the test polls. Then the stored
        // record of 7001 ties this row to that id.
        assertTrue(idleUntil(() -> status(AplicariTest.row(list, 2)).equals("CONFIRMAT"), 10000));
        assertTrue(interview(7001).contains("\"status\":\"confirmed\""));

        // Cancel the confirmed one (its right button), with a reason.
        AplicariTest.row(list, 3).findViewById(R.id.intv_img3).performClick();
        // On a confirmed row, the same right button opens a reason prompt instead of acting at
        // once. The short idle lets the fragment transaction finish before top() reads it.
        idleFor(300);
        MotivationTextFragment prompt = top(main);
        ((EditText) prompt.getView().findViewById(R.id.t2)).setText("Am primit o altă ofertă.");
        // t4 sends the typed reason. Both the new status and the motivation must then be stored on
        // 7002.
        prompt.getView().findViewById(R.id.t4).performClick();
        assertTrue(idleUntil(() -> status(AplicariTest.row(list, 3)).equals("ANULAT DE CANDIDAT"), 10000));
        assertTrue(interview(7002).contains("\"status\":\"canceled_by_aplicant\""));
        assertTrue(interview(7002).contains("\"motivation\":\"Am primit o altă ofertă.\""));
        // After sending, the prompt is gone and the applications screen is back on top.
        assertTrue(top(main) instanceof AplicariFragment);

        // Give a reason for the missed one, picked from the server's list.
        AplicariTest.row(list, 1).findViewById(R.id.intv_img3).performClick();
        // For the missed interview, the right button opens a list of reasons fetched from the
        // server, so the test waits for that fragment instead of using a fixed delay.
        assertTrue(idleUntil(() -> top(main) instanceof MotivationsFragment, 10000));
        ListView reasons = top(main).getView().findViewById(R.id.int_list);
        idleFor(100);
        assertEquals(4, reasons.getAdapter().getCount());
        // Picks the second reason (position 1, id 1); its text must then appear as the stored
        // motivation of 7004.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        top(main).getView().findViewById(R.id.int_motivate).performClick();
        assertTrue(idleUntil(() -> interview(7004).contains("\"motivation\":\"Nu pot ajunge la data stabilită\""), 10000));
        // Once a reason is stored, the row's link text switches to viewing it.
        assertTrue(idleUntil(() -> ((TextView) AplicariTest.row(list, 1).findViewById(R.id.intv_txt6)).getText()
                .toString().equals("Vezi motivația ta"), 10000));

        // The interview's job.
        list.performItemClick(AplicariTest.row(list, 2), 2, 0);
        idleFor(300);
        JobDetailFragmentInterviu detail = top(main);
        assertTrue(idleUntil(() -> ((TextView) detail.getView().findViewById(R.id.intv_txt1_n)).getText()
                .toString().equals("CONFIRMAT"), 10000));
        assertTrue(api().lastRequest("JOB_DETAILS").contains("\"id\":\"1001\""));
    }

    @Test
    public void interviewsLoadMoreAtTheLastRowAndKeepTheirStateWhenTheServerFails() {
        // 4 seeded and 8 more interviews: two pages of 10.
        for (int k = 0; k < 8; k++) api().scheduleInterview(USER_EMAIL, "1002", 20 + k);
        MainActivity main = startMain(true);
        AplicariFragment f = AplicariTest.openAplicari(main, 2);
        f.getView().findViewById(R.id.tab_interviuri).performClick();
        ListView list = f.getView().findViewById(R.id.list_interviuri);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0, 10000));

        // Showing the last row asks for the next page.
        AplicariTest.row(list, 9);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 12, 10000));
        assertTrue(api().lastRequest("getInterviews").contains("\"page\":\"2\""));
        // Reaching row 11 of 12 must not ask for a third page, so after a pause the call count
        // stays at 2.
        AplicariTest.row(list, 11);
        idleFor(500);
        assertEquals(2, api().calls("getInterviews"));

        // The server fails the confirmation: the interview stays scheduled, with its buttons.
        api().fail("updateInterview");
        AplicariTest.row(list, 2).findViewById(R.id.intv_img3).performClick();
        View loading = main.findViewById(R.id.main_loading);
        // The loading overlay is checked right after the click, before any idling, while the
        // request is pending. It must hide again once the failure returns.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
        assertEquals("PROGRAMAT", status(AplicariTest.row(list, 2)));
        // intv_img2 stays visible, which shows the row kept its action buttons for the interview
        // that is still scheduled.
        assertEquals(View.VISIBLE, AplicariTest.row(list, 2).findViewById(R.id.intv_img2).getVisibility());
        assertTrue(interview(7001).contains("\"status\":\"scheduled\""));
    }
}
