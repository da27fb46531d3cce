package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;

import org.junit.Test;

import java.lang.reflect.Method;

/** The applications and interviews on the profile: its applications tab and its interviews tab. */
public class ProfilAplicariInterviuriTest extends AppTestBase {

    /** Opens the profile from the home screen's tab bar and waits for its interviews. */
    private static ProfilContainerFragment openProfil(MainActivity main) {
        main.findViewById(R.id.txt_profil).performClick();
        // The rows of ord2 appear only after the interviews request returns, so every test starts
        // with interviews loaded.
        assertTrue(idleUntil(() -> top(main) instanceof ProfilContainerFragment
                && ((LinearLayout) top(main).getView().findViewById(R.id.ord2)).getChildCount() > 0, 30000));
        return top(main);
    }

    /**
     * Scrolls to the end and tells the scroll listeners, as the next frame's drawing does on a
     * device (Robolectric draws no frames).
     */
    private static void scrollToEnd(ScrollView scroll) throws ReflectiveOperationException {
        // Scrolling to the content height goes past the maximum offset, and ScrollView clamps it
        // to the true end.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // dispatchOnScrollChanged is not public, so it is reached by reflection. Without it no
        // scroll listener runs and the next page is never requested.
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void applicationsTabFiltersByStatusAndOpensTheJob() {
        MainActivity main = startMain(true);
        ProfilContainerFragment p = openProfil(main);
        p.tx_4.performClick();
        idleFor(300);
        LinearLayout list = p.getView().findViewById(R.id.parent_aplicari);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Rows start at index 1.
        View java = list.getChildAt(1), tester = list.getChildAt(2);
        assertEquals("Programator Java", text(java, R.id.title));
        assertEquals("Tester manual", text(tester, R.id.title));

        // Accepted: the CV evaluated as suitable ("a") only.
        p.getView().findViewById(R.id.tx_acceptat).performClick();
        assertEquals(View.VISIBLE, java.getVisibility());
        assertEquals(View.GONE, tester.getVisibility());
        assertEquals("CV EVALUAT CA POTRIVIT", text(p.getView(), R.id.selection));
        // "Respins" lists every CV the employer has seen: viewed, in analysis or rejected.
        p.getView().findViewById(R.id.tx_respins).performClick();
        assertEquals(View.GONE, java.getVisibility());
        assertEquals(View.VISIBLE, tester.getVisibility());
        p.getView().findViewById(R.id.tx_toate).performClick();
        assertEquals(View.VISIBLE, java.getVisibility());

        tester.performClick();
        idleFor(300);
        assertTrue(top(main) instanceof JobDetailFragment);
        // Passes only if the job request carries the id of the tapped row.
        assertTrue(idleUntil(() -> api().lastRequest("JOB_DETAILS") != null
                && api().lastRequest("JOB_DETAILS").contains("\"id\":\"1002\""), 10000));
    }

    @Test
    public void interviewsTabLoadsMoreAtTheEndAndReordersByUpdate() throws Exception {
        // 4 seeded and 8 more interviews: two pages of 10.
        for (int k = 0; k < 8; k++) api().scheduleInterview(USER_EMAIL, "1001", 20 + k);
        MainActivity main = startMain(true);
        ProfilContainerFragment p = openProfil(main);
        p.tx_5.performClick();
        idleFor(300);
        LinearLayout byDate = p.getView().findViewById(R.id.ord1), byUpdate = p.getView().findViewById(R.id.ord2);
        assertEquals(View.VISIBLE, byDate.getVisibility());
        assertEquals(View.GONE, byUpdate.getVisibility());
        // The first page holds 10 of the 12 interviews.
        assertEquals(10, byDate.getChildCount());

        // Scrolling to the end of the list asks for the next page.
        scrollToEnd(p.scroll);
        // 12 = the 10 rows of page one plus the 2 left for page two.
        assertTrue(idleUntil(() -> byDate.getChildCount() == 12, 10000));
        assertTrue(api().lastRequest("getInterviews").contains("\"page\":\"2\""));

        // Confirm the scheduled interview, third by date.
        assertEquals("PROGRAMAT", text(byDate.getChildAt(2), R.id.intv_txt1));
        // The row is found again by index, so its status text must change in place.
        byDate.getChildAt(2).findViewById(R.id.intv_img3).performClick();
        assertTrue(idleUntil(() -> text(byDate.getChildAt(2), R.id.intv_txt1).equals("CONFIRMAT"), 10000));

        // By last update, the interview just confirmed comes first.
        p.headerInterviuri.findViewById(R.id.tx_2_i).performClick();
        assertEquals(View.VISIBLE, byUpdate.getVisibility());
        // The update order starts again from page one, so it shows 10 rows, not 12.
        assertTrue(idleUntil(() -> byUpdate.getChildCount() == 10
                && text(byUpdate.getChildAt(0), R.id.intv_txt5).equals("Programator Java")
                && text(byUpdate.getChildAt(0), R.id.intv_txt1).equals("CONFIRMAT"), 10000));
        // The update order is requested as sortType 1.
        assertTrue(api().lastRequest("getInterviews").contains("\"sortType\":\"1\""));
    }
}
