package com.hm.eJobsUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.profil.AplicariFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.ResultsFragment;
import com.hm.eJobsUsers.ui.search.SortNewFragment;

import org.junit.Test;

/** The main screen's tab bar and back key. */
public class MainShellTest extends AppTestBase {

    /** Taps a view of the screen on top and lets the app settle. */
    private static void tap(MainActivity main, int id) {
        // The id is looked up only in the top screen's view; a view found elsewhere gives a
        // NullPointerException here.
        top(main).getView().findViewById(id).performClick();
        idleFor(1000);
    }

    @Test
    public void eachTabOfTheBarOpensItsScreen() {
        MainActivity main = startMain(false);
        // Aplicări first: its screen marks its own tab, which must not block the others.
        tap(main, R.id.txt_aplicari);
        assertTrue(top(main) instanceof AplicariFragment);
        tap(main, R.id.txt_salvate);
        assertTrue(top(main) instanceof FragmentSalvate);
        tap(main, R.id.txt_icon_profil);
        assertTrue(top(main) instanceof ProfilContainerFragment);
        tap(main, R.id.txt_altele);
        assertTrue(top(main) instanceof AlteleFragment);
        tap(main, R.id.txt_cauta);
        assertTrue(top(main) instanceof HomeFragment);
        // Switching tabs stacks nothing.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backClosesTheSearchOverlayFirstAndCanPopTwoScreens() {
        MainActivity main = startMain(false);
        Fragment home = top(main);
        View touch = home.getView().findViewById(R.id.touch_view);
        // Tapping the touch view opens the search overlay and hides the touch view.
        touch.performClick();
        idleFor(1000);
        assertEquals(View.GONE, touch.getVisibility());

        main.onBackPressed();
        idleFor(1000);
        assertSame(home, top(main));
        assertEquals(View.VISIBLE, touch.getVisibility());
        assertFalse(main.isFinishing());

        // Results (one back stack entry with their filters), then the sort list above them.
        touch.performClick();
        idleFor(1000);
        tap(main, R.id.txt_cauta1);
        assertTrue(top(main) instanceof ResultsFragment);
        tap(main, R.id.txt_results_sort);
        assertTrue(top(main) instanceof SortNewFragment);
        // With the flag set, one back press pops both the sort list and the results; the activity
        // then clears the flag.
        main.goTwoStepsBack = true;
        main.onBackPressed();
        idleFor(500);
        assertSame(home, top(main));
        assertFalse(main.goTwoStepsBack);

        // With the overlay closed and nothing stacked, back leaves the app.
        main.onBackPressed();
        idleFor(1000);
        main.onBackPressed();
        // This is read without idling, so finishing must happen within onBackPressed itself.
        assertTrue(main.isFinishing());
    }
}
