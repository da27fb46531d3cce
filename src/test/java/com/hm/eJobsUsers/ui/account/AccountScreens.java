package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.altele.TCFragment;

import java.util.Arrays;

/**
 * Taps, typing and the alert bar for the account screens' tests. The alert bar shows one message
 * at a time for several seconds; reading one dismisses it, so the next shows at once.
 */
public abstract class AccountScreens extends AppTestBase {

    /** The app started from the launcher, with the home screen's location notice dismissed. */
    protected static MainActivity open(boolean loggedIn) {
        MainActivity main = startMain(loggedIn);
        // Reads away the location notice, so a test's first alert() gets its own message.
        alert(main);
        return main;
    }

    protected static View find(MainActivity main, int id) {
        // Searches only the screen on top.
        return top(main).getView().findViewById(id);
    }

    protected static void tap(MainActivity main, int id) {
        find(main, id).performClick();
        // Gives the click's handlers and any screen change time to run before the next step.
        idleFor(200);
    }

    protected static void type(MainActivity main, int id, String text) {
        ((TextView) find(main, id)).setText(text);
    }

    protected static String text(MainActivity main, int id) {
        return ((TextView) find(main, id)).getText().toString();
    }

    /**
     * The message the alert bar shows within a few seconds ("" if none); it is then dismissed.
     * Read from the bar's text, which an earlier message's timer may already have slid away.
     */
    protected static String alert(MainActivity main) {
        TextView bar = main.findViewById(R.id.txt_alert);
        // The wait's result is ignored: after 8 seconds with no message, "" is returned.
        idleUntil(() -> bar.getText().length() > 0, 8000);
        String shown = bar.getText().toString();
        // Cleared first, so a later wait cannot read this message again.
        bar.setText("");
        AlertMaster.stopAllAlerts();
        return shown;
    }

    /**
     * Taps a Facebook button and plays the Facebook login activity's answer as the system would:
     * the user allowed the login, with the access token of an account of the Graph stand-in.
     */
    protected static void facebookLogin(MainActivity main, int button, String accessToken, String facebookId) {
        tap(main, button);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The request the Facebook SDK packed into the intent; its permissions and app id go into
        // the token.
        LoginClient.Request request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().containsAll(Arrays.asList("email", "user_birthday", "user_location")));
        // The token fields left null are not needed by the login's answer.
        AccessToken token = new AccessToken(accessToken, request.getApplicationId(), facebookId,
                request.getPermissions(), null, null, null, null, null, null);
        // RESULT_OK with a token result makes the app's Facebook callback take the success path.
        shadowOf(main).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", LoginClient.Result.Companion.createTokenResult(request, token)));
    }

    /** The terms shown before an account is made, read to the end and accepted. */
    protected static void acceptTerms(MainActivity main) {
        assertTrue(onTop(main, TCFragment.class));
        WebView web = (WebView) find(main, R.id.web1);
        // The terms must be loaded before their end can be reported.
        assertTrue(idleUntil(() -> shadowOf(web).getLastLoadData() != null, 10000));
        // Robolectric renders nothing, so the page's end is reported by hand; it stands for
        // reading to the end.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        tap(main, R.id.tx3);
        tap(main, R.id.tx2);
    }

    /** Waits until the screen on top is of the given class. */
    protected static boolean onTop(MainActivity main, Class<?> screen) {
        // Returns false after 10 seconds instead of failing, so callers assert it.
        return idleUntil(() -> screen.isInstance(top(main)), 10000);
    }
}
