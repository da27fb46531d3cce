/*
 * Tests the applications screen reached from the home tab bar: the rows listed from api(), the
 * status filters that ask the server again, the save heart, the requirement links that open the
 * mini-interview or letter screens, the row and logo that open job and company, and a token the
 * server rejects. row() scrolls a position into view before it is read, since a ListView only
 * holds views for rows on screen.
 */
package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.aplica.MiniinterviuNouFragment;
import com.hm.eJobsUsers.ui.aplica.ScrisoriAplicaFragment;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The user's applications on the screen of the bottom bar's "Aplicări" tab. */
public class AplicariTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's row at a position, scrolled into view (the rows are taller than the list). */
    static View row(ListView list, int position) {
        // setSelection scrolls the row into view, the idle lets layout run, and getChildAt takes
        // an index among the visible children, so the first visible position is subtracted:
        // position 1 with first visible 1 gives child 0.
        list.setSelection(position);
        idleFor(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the applications screen from the home screen's tab bar and waits for its rows. */
    static AplicariFragment openAplicari(MainActivity main, int rows) {
        main.findViewById(R.id.txt_aplicari).performClick();
        // Waits up to 10 s for the tab's screen, then for the adapter to hold the expected count
        // and for at least one row view to be laid out, so callers can read rows at once.
        idleUntil(() -> top(main) instanceof AplicariFragment, 10000);
        AplicariFragment f = top(main);
        ListView list = f.getView().findViewById(R.id.list_aplicari);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() > 0, 10000));
        return f;
    }

    @Test
    public void applicationsListFilterSaveOpenAndRequirements() {
        MainActivity main = startMain(true);
        AplicariFragment f = openAplicari(main, 2);
        View root = f.getView();
        ListView list = root.findViewById(R.id.list_aplicari);
        assertEquals("Programator Java", text(row(list, 0), R.id.title));
        assertEquals("Nordic Soft SRL", text(row(list, 0), R.id.subtitle));
        assertEquals("Tester manual", text(row(list, 1), R.id.title));

        // The status filter asks the server again.
        root.findViewById(R.id.filtru_refuzat).performClick();
        // The refused filter returns no rows here; its request carries that type, and the blank
        // view shows in place of the list.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 0, 10000));
        assertTrue(api().lastRequest("GET_APLICARI").contains("\"type\":\"refuzat\""));
        assertEquals(View.VISIBLE, root.findViewById(R.id.blank).getVisibility());
        root.findViewById(R.id.filtru_proces).performClick();
        // The in-progress filter leaves one row, the second one of the full list.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1, 10000));
        assertEquals("Tester manual", text(row(list, 0), R.id.title));
        root.findViewById(R.id.filtru_toate).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2, 10000));

        // The heart saves the job, a second tap removes it.
        row(list, 0).findViewById(R.id.save_img).performClick();
        assertTrue(idleUntil(() -> api().savedJobIds(USER_EMAIL).contains("1001"), 10000));
        row(list, 0).findViewById(R.id.save).performClick();
        assertTrue(idleUntil(() -> !api().savedJobIds(USER_EMAIL).contains("1001"), 10000));

        // The requirements still open: the mini-interview of the first job, the letter of the second.
        assertEquals("Completează mini-interviu", text(row(list, 0), R.id.txt_vezi_cerintele));
        row(list, 0).findViewById(R.id.txt_vezi_cerintele).performClick();
        idleFor(300);
        // top(main) is generic, so the assignment casts it; the mini-interview screen gets the job
        // id and its five questions.
        MiniinterviuNouFragment mini = top(main);
        assertEquals("1001", mini.anuntId);
        assertEquals(5, mini.miniInterviewQuestions.size());
        main.onBackPressed();
        idleFor(300);
        assertEquals("Atașează scrisoare", text(row(list, 1), R.id.txt_vezi_cerintele));
        row(list, 1).findViewById(R.id.txt_vezi_cerintele).performClick();
        idleFor(300);
        assertEquals("1002", ((ScrisoriAplicaFragment) top(main)).anuntId);
        main.onBackPressed();
        idleFor(300);

        // The row opens the job, its logo the company.
        list.performItemClick(row(list, 0), 0, 0);
        idleFor(300);
        assertTrue(top(main) instanceof JobDetailFragment);
        assertTrue(idleUntil(() -> api().lastRequest("JOB_DETAILS") != null
                && api().lastRequest("JOB_DETAILS").contains("\"id\":\"1001\""), 10000));
        main.onBackPressed();
        idleFor(300);
        // The logo area of the second row opens the company with id 501.
        row(list, 1).findViewById(R.id.elipsa_content).performClick();
        idleFor(300);
        assertEquals("501", ((CompanieFragment) top(main)).id);
    }

    @Test
    public void anExpiredSessionLogsOutAndKeepsTheRowsShown() {
        MainActivity main = startMain(true);
        AplicariFragment f = openAplicari(main, 2);
        ListView list = f.getView().findViewById(R.id.list_aplicari);

        // With a token the server rejects, the next filter request ends the session: the user is
        // logged out, a toast says so, and the list keeps its two rows with the blank view hidden.
        GlobalSingleton.getInstance().setToken("expired");
        f.getView().findViewById(R.id.filtru_refuzat).performClick();
        assertTrue(idleUntil(() -> !GlobalSingleton.getInstance().isLoggedIn(), 10000));
        idleFor(300);
        assertEquals("Sesiunea a expirat. Te rugăm să te autentifici din nou.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, f.getView().findViewById(R.id.blank).getVisibility());
    }
}
