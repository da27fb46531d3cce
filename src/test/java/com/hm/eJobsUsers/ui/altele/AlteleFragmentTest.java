/*
 * Checks that each entry of the more tab opens its own screen and returns to the tab on back. It
 * then checks that logging out ends the session and switches the tab to its logged-out rows.
 */
package com.hm.eJobsUsers.ui.altele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.FacebookSdk;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.account.NotificationFragment;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.account.TutorialFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;

import org.junit.Test;

/** The "more" tab; each of its entries opens its screen. */
public class AlteleFragmentTest extends MoreTabTestBase {

    @Test
    public void eachEntryOpensItsScreenAndLogoutLeavesTheAccount() {
        MainActivity main = openMoreTab(true);
        assertTrue(top(main) instanceof AlteleFragment);
        assertEquals(View.GONE, main.findViewById(R.id.row_login).getVisibility());

        // rows and screens are parallel arrays: entry k must open screens[k], so both must keep
        // the same order and length.
        int[] rows = {R.id.row_telefon, R.id.row_setari, R.id.row_notificari, R.id.row_tc, R.id.row_tutorial, R.id.row_rate};
        Class<?>[] screens = {FragmentTelefon.class, SetariFragment.class, NotificationFragment.class, TCFragment.class,
                TutorialFragment.class, RateFragmentStars.class};
        for (int k = 0; k < rows.length; k++) {
            tap(main, rows[k]);
            assertEquals(screens[k], top(main).getClass());
            // Back plus a 300 ms idle must restore the more tab before the next row is tapped.
            main.onBackPressed();
            idleFor(300);
            assertTrue(top(main) instanceof AlteleFragment);
        }

        // On a device the Facebook SDK starts itself through the init provider of its manifest,
        // which this build does not merge.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setClientToken("0");
        FacebookSdk.sdkInitialize(main.getApplicationContext());
        tap(main, R.id.row_logout);
        assertTrue(top(main) instanceof HomeFragment);
        // Logout both returns to the home screen and clears the session held by GlobalSingleton.
        assertFalse(GlobalSingleton.getInstance().isLoggedIn());

        tap(main, R.id.txt_altele);
        // Once logged out, the settings row is hidden and the login row leads to the login screen.
        assertEquals(View.GONE, main.findViewById(R.id.row_setari).getVisibility());
        tap(main, R.id.row_login);
        assertTrue(top(main) instanceof LoginFragment);
    }
}
