/*
 * Tests the rating flow opened from the more tab, built on MoreTabTestBase. It covers a star tap
 * on the rating screen, then the store link or a feedback mail, and the RateDTHandler state that
 * records a rating or a pause. Star views are found by a tag holding the star count as a string.
 * returnFrom takes the activity the app started for a result and answers it with RESULT_OK, so the
 * app returns to the tab. The last test moves a stored time stamp back in the shared preferences
 * to check the thirty-day pause.
 */
package com.hm.eJobsUsers.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.altele.FragmentRatePopup;
import com.hm.eJobsUsers.ui.altele.MoreTabTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Rating the app from the "more" tab. */
public class RateFragmentStarsTest extends MoreTabTestBase {

    private static void star(MainActivity main, int stars) {
        // Stars are found by tag inside images_parent, so star 5 is the view tagged "5".
        top(main).getView().findViewById(R.id.images_parent).findViewWithTag(String.valueOf(stars)).performClick();
        idleFor(300);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) top(main).getView().findViewById(id)).getText().toString();
    }

    /** The activity the screen opened for a result; answers it as the other app would on return. */
    private static Intent returnFrom(MainActivity main) {
        // Takes the next activity started for a result, so it must run after the tap that starts
        // one, and answers it with RESULT_OK and no data.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleFor(300);
        return started.intent;
    }

    @Test
    public void fiveStarsOpenTheStorePageAndOnceRatedTheTabShowsTheThanksPopup() {
        MainActivity main = openMoreTab(false);
        // A fresh install has no rating for this version yet.
        assertFalse(RateDTHandler.didRateThisVersion());
        tap(main, R.id.row_rate);
        // The thanks popup stays hidden until a star is chosen.
        assertEquals(View.GONE, main.findViewById(R.id.popup).getVisibility());
        star(main, 5);
        assertTrue(main.findViewById(R.id.popup).isShown());
        assertEquals(main.getString(R.string.evaluat_gms), text(main, R.id.txt_title));
        tap(main, R.id.txt_ok);
        // OK opens the store page for this package. Returning from it goes back to the more tab,
        // marks this version as rated and turns the prompt off.
        assertEquals("market://details?id=com.hm.eJobsUsers", returnFrom(main).getDataString());
        assertTrue(top(main) instanceof AlteleFragment);
        assertTrue(RateDTHandler.didRateThisVersion());
        assertFalse(RateDTHandler.checkRateAvailable());

        // A second visit goes straight to the already-rated popup, which still offers the store
        // page.
        tap(main, R.id.row_rate);
        assertTrue(top(main) instanceof FragmentRatePopup);
        assertEquals(main.getString(R.string.deja_evaluat_gms), text(main, R.id.txt_title));
        tap(main, R.id.txt_ok);
        assertEquals("market://details?id=com.hm.eJobsUsers", returnFrom(main).getDataString());
        assertTrue(top(main) instanceof AlteleFragment);
    }

    @Test
    public void fewStarsOfferAMailToTheTeamInstead() {
        MainActivity main = openMoreTab(false);
        tap(main, R.id.row_rate);
        star(main, 3);
        // Three stars hide the popup and the stars and show a thank-you text with a send option
        // instead.
        assertEquals(View.GONE, main.findViewById(R.id.popup).getVisibility());
        assertFalse(main.findViewById(R.id.parent_stars).isShown());
        assertTrue(text(main, R.id.t2).startsWith("Mulțumim pentru sinceritate!"));
        tap(main, R.id.parent_send);
        // The started intent carries the mail in EXTRA_INTENT, an ACTION_SEND addressed to the
        // team's feedback address.
        Intent mail = returnFrom(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(top(main) instanceof AlteleFragment);
        // Sending feedback also counts as rating this version.
        assertTrue(RateDTHandler.didRateThisVersion());
    }

    @Test
    public void laterOrCloseKeepThePromptAwayForThirtyDays() {
        MainActivity main = openMoreTab(false);
        assertTrue(RateDTHandler.checkRateAvailable());
        tap(main, R.id.row_rate);
        // t3 postpones the rating, so the prompt becomes unavailable while the version stays
        // unrated.
        tap(main, R.id.t3);
        assertTrue(top(main) instanceof AlteleFragment);
        assertFalse(RateDTHandler.checkRateAvailable());
        assertFalse(RateDTHandler.didRateThisVersion());

        // Thirty days on (the app reads the JVM's clock): the "later" stamp lies 30 days back.
        SharedPreferences prefs = main.getSharedPreferences("myprefs45", Context.MODE_PRIVATE);
        // 30 days in milliseconds is 30 × 24 × 3600 × 1000 = 2,592,000,000. That is above the int
        // maximum, hence the long literal 30L.
        long thirtyDays = 30L * 24 * 3600 * 1000;
        // Pushes the stamp one second past 30 days back. commit writes synchronously, so the check
        // that follows reads the new value.
        prefs.edit().putLong("blater3545", prefs.getLong("blater3545", 0) - thirtyDays - 1000).commit();
        assertTrue(RateDTHandler.checkRateAvailable());

        tap(main, R.id.row_rate);
        // xclose sets the same pause as "later", so the prompt is unavailable again.
        tap(main, R.id.xclose);
        assertTrue(top(main) instanceof AlteleFragment);
        assertFalse(RateDTHandler.checkRateAvailable());
    }
}
