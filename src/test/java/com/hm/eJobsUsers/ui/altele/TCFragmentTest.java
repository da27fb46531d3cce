package com.hm.eJobsUsers.ui.altele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.account.AccountScreens;
import com.hm.eJobsUsers.ui.account.CreateAccountFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import org.junit.Test;

/** The terms and conditions shown before an account is made. */
public class TCFragmentTest extends AccountScreens {

    /** Opens the terms from the home screen's "create account" and waits for their text. */
    private static MyWebview openTerms(MainActivity main) {
        tap(main, R.id.txt_create);
        assertTrue(top(main) instanceof TCFragment);
        MyWebview web = (MyWebview) find(main, R.id.web1);
        // The terms come from the server, so the test waits until the web view has been given
        // data.
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadData() != null, 10000));
        // The page is loaded: what the web engine reports once it has laid the text out.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        return web;
    }

    @Test
    public void theTermsFromTheServerAreShownAndAcceptedOnlyAfterReadingToTheEnd() {
        MainActivity main = open(false);
        MyWebview web = openTerms(main);
        // The page is handed to the web view Base64-encoded, so it is decoded before its text is
        // read.
        String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page.contains("Termeni și condiții"));
        assertTrue(text(main, R.id.txt).contains("a-ți crea cont"));
        // The accept stays hidden at first.
        assertEquals(View.GONE, find(main, R.id.tx2).getVisibility());

        tap(main, R.id.tx3);
        // Tapping tx3 shows the accept in its place.
        assertEquals(View.VISIBLE, find(main, R.id.tx2).getVisibility());
        assertEquals(View.GONE, find(main, R.id.tx3).getVisibility());
        tap(main, R.id.tx2);
        assertTrue(onTop(main, CreateAccountFragment.class));
        // The terms screen is closed, not left under the account form.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertTrue(onTop(main, HomeFragment.class));
    }

    @Test
    public void declineShowsWhatIsLostAndCanStillAcceptOrLeave() {
        MainActivity main = open(false);
        openTerms(main);
        tap(main, R.id.tx3);
        tap(main, R.id.tx1);
        assertEquals(View.VISIBLE, find(main, R.id.popup).getVisibility());
        // The decline popup explains what is lost by not agreeing.
        assertTrue(text(main, R.id.ptext).contains("nu ești de acord"));
        tap(main, R.id.close);
        assertEquals(View.GONE, find(main, R.id.popup).getVisibility());

        // Declining again from the popup leaves without an account form.
        tap(main, R.id.tx1);
        tap(main, R.id.tx12);
        assertTrue(onTop(main, HomeFragment.class));
        // No back-stack entry is left, so the user is back on home.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // Accepting from the popup goes on like the bar's accept.
        openTerms(main);
        tap(main, R.id.tx3);
        tap(main, R.id.tx1);
        tap(main, R.id.tx22);
        assertTrue(onTop(main, CreateAccountFragment.class));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
