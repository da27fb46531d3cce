/*
 * Runs the tutorial from the more tab without a session. The next button steps through its five
 * pages, the tap on the last page closes it, and the close view does so from any page.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.altele.MoreTabTestBase;

import org.junit.Test;

/** The tutorial, opened from the "more" tab. */
public class TutorialFragmentTest extends MoreTabTestBase {

    /**
     * Checks every page the pager holds as a child, not only the current one, because a ViewPager
     * keeps neighbouring pages laid out; returns true if any of them shows the title.
     */
    private static boolean showsPage(ViewPager pager, String title) {
        for (int k = 0; k < pager.getChildCount(); k++) {
            TextView t = pager.getChildAt(k).findViewById(R.id.txt1);
            if (t.getText().toString().equals(title)) return true;
        }
        return false;
    }

    @Test
    public void nextLeadsThroughTheFivePagesAndTheLastClosesTheTutorial() {
        MainActivity main = openMoreTab(false);
        tap(main, R.id.row_tutorial);
        ViewPager pager = main.findViewById(R.id.pager);
        TextView next = main.findViewById(R.id.txt);
        assertTrue(showsPage(pager, "APLICĂ RAPID"));
        // Four taps take the pager from page 0 to page 4, and the button label must stay the same
        // before each of them.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals("Următorul", next.getText().toString());
            tap(main, R.id.nxt_full);
        }
        assertEquals(4, pager.getCurrentItem());
        assertTrue(showsPage(pager, "CITEȘTE TOT ANUNȚUL"));
        // Only on the last page does the label change, and the next tap closes the tutorial.
        assertEquals("Finalizează", next.getText().toString());
        tap(main, R.id.nxt_full);
        assertTrue(top(main) instanceof AlteleFragment);

        // Closing works from any page.
        tap(main, R.id.row_tutorial);
        tap(main, R.id.nxt_full);
        tap(main, R.id.close);
        assertTrue(top(main) instanceof AlteleFragment);
    }
}
