/*
 * Logs in with e-mail and password from the More tab or home, and with Facebook by playing the
 * login activity's result. The tests check the token the server issued and which screen ends on
 * top. They also check the More tab's rows and name, the address saved in shared preferences, and
 * that invalid input is refused. A known Facebook id logs straight in, while a new one passes
 * through the terms to page 1 of sign-up.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import org.junit.Test;

/** Logging in with e-mail and password, and as far as a run allows, with Facebook. */
public class LoginFragmentTest extends AccountScreens {

    private static final GlobalSingleton gs = GlobalSingleton.getInstance();

    private static void login(MainActivity main, String email, String password) {
        type(main, R.id.edt_email, email);
        type(main, R.id.edt_pass, password);
        tap(main, R.id.txt_enter);
    }

    @Test
    public void loggingInStoresTheTokenAndRefreshesTheScreenThatAsked() {
        MainActivity main = open(false);
        tap(main, R.id.txt_altele);
        assertTrue(top(main) instanceof AlteleFragment);
        // Logged out, the More tab hides logout and shows login; logging in swaps them.
        assertEquals(View.GONE, find(main, R.id.row_logout).getVisibility());
        tap(main, R.id.row_login);
        assertTrue(top(main) instanceof LoginFragment);

        login(main, USER_EMAIL, USER_PASSWORD);
        // Login returns to the screen that opened it, not to home.
        assertTrue(onTop(main, AlteleFragment.class));
        assertEquals(USER_EMAIL, api().emailOfToken(gs.getToken()));
        assertEquals(View.VISIBLE, find(main, R.id.row_logout).getVisibility());
        assertEquals(View.GONE, find(main, R.id.row_login).getVisibility());
        // The name shown is the account's first name, then its surname.
        assertEquals("Ana Popescu", text(main, R.id.txt_user));
        // The phone state and the CV completion of the account are asked for.
        assertTrue(idleUntil(() -> api().calls("getCVEx") > 0 && api().calls("getPercentCVS") > 0, 10000));
        // The address is kept in the MyPreferences file under saved_username.
        assertEquals(USER_EMAIL, main.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getString("saved_username", null));
    }

    @Test
    public void aWrongPasswordOrAddressLogsNobodyIn() {
        MainActivity main = open(false);
        // From home, the enter button opens the login screen.
        tap(main, R.id.txt_enter);
        // A wrong password is answered by the server, and the login screen stays on top.
        login(main, USER_EMAIL, "secret13");
        assertEquals("Adresa de email sau parola nu este corectă.", alert(main));
        assertFalse(gs.isLoggedIn());
        assertTrue(top(main) instanceof LoginFragment);

        // These two inputs are refused before sending, so only the first attempt reached login.
        login(main, "test@example", USER_PASSWORD);
        assertEquals("Adresa de email nu este validă!", alert(main));
        login(main, USER_EMAIL, "");
        assertEquals("Te rugăm să introduci parola.", alert(main));
        assertEquals(1, api().calls("login"));

        // The request in flight was answered: a corrected password now goes through.
        login(main, USER_EMAIL, USER_PASSWORD);
        assertTrue(idleUntil(gs::isLoggedIn, 10000));
        // Back on home, which greets the user by the account's first name.
        assertTrue(onTop(main, HomeFragment.class));
        // The greeting uses only the first name.
        assertEquals("Buna, Ana!", text(main, R.id.txt_title));
    }

    @Test
    public void facebookLogsInTheAccountOfAKnownFacebookAccount() {
        MainActivity main = open(false);
        tap(main, R.id.txt_enter);
        // Facebook id 1000001 is linked to USER_EMAIL.
        facebookLogin(main, R.id.facebook_button_login, "fb-token-ana", "1000001");
        assertTrue(idleUntil(gs::isLoggedIn, 10000));
        assertEquals(USER_EMAIL, api().emailOfToken(gs.getToken()));
        assertTrue(onTop(main, HomeFragment.class));
        assertEquals("Buna, Ana!", text(main, R.id.txt_title));
        // A known account is not asked to accept the terms again.
        assertEquals(0, api().calls("updateTOSStatus"));
    }

    @Test
    public void aNewFacebookAccountAcceptsTheTermsAndGoesOnToJobPreferences() {
        MainActivity main = open(false);
        tap(main, R.id.txt_enter);
        // 1000002 has no account yet, so the terms come up before the account is made.
        facebookLogin(main, R.id.facebook_button_login, "fb-token-mihai", "1000002");
        acceptTerms(main);
        assertTrue(idleUntil(gs::isLoggedIn, 10000));
        assertEquals("mihai.ionescu@example.com", api().emailOfToken(gs.getToken()));
        String account = api().userJson("mihai.ionescu@example.com");
        assertTrue(account.contains("\"fbid\":\"1000002\"") && account.contains("\"prenume\":\"Mihai\""));
        assertTrue(onTop(main, CreateAccountFragment.class));
        // The pager is already on page 1 once the sign-up screen is on top.
        LockableViewPager pager = find(main, R.id.signupFormPager).findViewById(R.id.signupFormPager);
        assertEquals(1, pager.getCurrentItem());
        // Terms acceptance reaches the server later, hence the wait.
        assertTrue(idleUntil(() -> api().userJson("mihai.ionescu@example.com").contains("\"tos\":1"), 10000));
    }
}
