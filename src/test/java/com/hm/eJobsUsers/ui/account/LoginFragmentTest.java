package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import org.junit.Test;

/** J24: logging in with e-mail and password, and as far as a run allows, with Facebook. */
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
        assertEquals(View.GONE, find(main, R.id.row_logout).getVisibility());
        tap(main, R.id.row_login);
        assertTrue(top(main) instanceof LoginFragment);

        login(main, USER_EMAIL, USER_PASSWORD);
        assertTrue(onTop(main, AlteleFragment.class));
        assertEquals(USER_EMAIL, api().emailOfToken(gs.getToken()));
        assertEquals(View.VISIBLE, find(main, R.id.row_logout).getVisibility());
        assertEquals(View.GONE, find(main, R.id.row_login).getVisibility());
        assertEquals("Ana Popescu", text(main, R.id.txt_user));
        // The phone state and the CV completion of the account are asked for.
        assertTrue(idleUntil(() -> api().calls("getCVEx") > 0 && api().calls("getPercentCVS") > 0, 10000));
        assertEquals(USER_EMAIL, main.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getString("saved_username", null));
    }

    @Test
    public void aWrongPasswordOrAddressLogsNobodyIn() {
        MainActivity main = open(false);
        tap(main, R.id.txt_enter);
        login(main, USER_EMAIL, "secret13");
        assertEquals("Adresa de email sau parola nu este corectă.", alert(main));
        assertFalse(gs.isLoggedIn());
        assertTrue(top(main) instanceof LoginFragment);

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
        assertEquals("Buna, Ana!", text(main, R.id.txt_title));
    }

    @Test
    public void facebookLoginAsksItsPermissionsAndStopsAtTheProfileRequest() {
        MainActivity main = open(false);
        tap(main, R.id.txt_enter);
        tap(main, R.id.facebook_button_login);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        LoginClient.Request request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().containsAll(java.util.Arrays.asList("email", "user_birthday", "user_location")));

        // Facebook's answer: the user allowed the login. The app then asks Facebook's Graph API for
        // the profile, which a run cannot reach, so it stops before its own server is asked.
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "1000001",
                request.getPermissions(), null, null, null, null, null, null);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result",
                LoginClient.Result.Companion.createTokenResult(request, token));
        shadowOf(main).receiveResult(facebook, Activity.RESULT_OK, result);
        assertEquals("Facebook Error", alert(main));
        assertEquals(0, api().calls("checkUserAccount") + api().calls("FB_LOGIN"));
        assertFalse(gs.isLoggedIn());
    }
}
