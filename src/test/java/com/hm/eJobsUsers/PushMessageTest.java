/*
 * Drives MyMessagingService directly with handleIntent, using intents shaped like those the
 * messaging package receives, and checks what the running main screen does with them. The first
 * test follows a message to a job detail while the app is in the foreground. It then marks the
 * process as cached, so a second message becomes a system notification whose tap starts
 * SplashActivity. The second test covers search, link and data-only messages, and the third covers
 * push token updates and when they reach the server. Each test keeps its main screen in the field,
 * so the @After method can close it even when an assertion fails.
 */
package com.hm.eJobsUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.services.MessagingIDService;
import com.hm.eJobsUsers.services.MyMessagingService;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * Push messages, delivered to MyMessagingService by the served messaging package as its
 * receiver does, open what they name; a new push token is stored and sent.
 */
public class PushMessageTest extends AppTestBase {

    /**
     * Null when no screen is open; it is set to null after a manual destroy, so closeMain does not
     * destroy the same screen twice.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null)
            main.pause().stop().destroy();
    }

    /**
     * Each call builds and creates a new service instance; no test reuses one.
     */
    private static MyMessagingService service() {
        return Robolectric.buildService(MyMessagingService.class).create().get();
    }

    /** A message as the messaging package receives it: a notification part and data "extras". */
    private static Intent message(String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // System.nanoTime gives each message built here its own id, even several within one test.
        intent.putExtra("google.message_id", "m" + System.nanoTime());
        intent.putExtra("gcm.n.title", "Joburi noi");
        intent.putExtra("gcm.n.body", "Un job nou pentru căutarea ta");
        // With gcm.n.e set to 1 the message counts as having a notification part; the data-only
        // case below removes it together with the title and the body.
        intent.putExtra("gcm.n.e", "1");
        // data holds key, value pairs in turn: message("t", "1", "s", "contabil") adds t=1 and
        // s=contabil, while an odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < data.length; i += 2)
            intent.putExtra(data[i], data[i + 1]);
        return intent;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Reports the app's only process as cached to the shadowed ActivityManager, so a check of
     * process importance finds the app not in the foreground.
     */
    private static void setAppInBackground() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aMessageOpensItsJobInTheAppAndFromItsNotification() {
        main = DeepLinkTest.launch(launcher());
        // j lists two job ids; the detail shown is for the first one, 1003.
        service().handleIntent(message("t", "1700000000", "j", "1003,1004", "l", "push_joburi_noi"));
        idleFor(500);
        JobDetailFragment detail = top(main.get());
        assertEquals("1003", detail.getArguments().getString("job_id"));
        assertEquals("push_joburi_noi", detail.listing);
        assertTrue(GlobalSingleton.getInstance().getFromPushText().endsWith("yes"));
        assertTrue(idleUntil(() -> api().calls("JOB_DETAILS") > 0, 10000));

        // With the app in the background the messaging package shows the notification itself;
        // its tap starts the app with the message's data.
        main.pause().stop().destroy();
        main = null;
        setAppInBackground();
        service().handleIntent(message("t", "1700000100", "j", "1005"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Joburi noi", shown.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what a tap on the notification would start, and launching it runs
        // the splash and the main screen as a cold start does.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        main = DeepLinkTest.launch(tap);
        assertEquals("1005", ((JobDetailFragment) top(main.get())).getArguments().getString("job_id"));
    }

    @Test
    public void aMessageWithoutJobsOpensItsSearchOrLinkAndOneWithoutNotificationNothing() {
        main = DeepLinkTest.launch(launcher());
        service().handleIntent(message("t", "1", "s", "contabil"));
        idleFor(500);
        assertEquals("contabil", ((ResultsFragment) top(main.get())).keyword);

        // Back closes the results so the home screen is on top again; the data-only check at the
        // end depends on that.
        main.get().onBackPressed();
        idleFor(300);
        service().handleIntent(message("t", "2", "u", "https://www.example.org/oferta"));
        idleFor(300);
        // A message with a u field makes the main screen start a viewer for that address, not a
        // screen of its own.
        Intent link = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/oferta", link.getDataString());

        // A data-only message (no notification part) is dropped.
        Intent dataOnly = message("t", "3", "j", "1001");
        dataOnly.removeExtra("gcm.n.title");
        dataOnly.removeExtra("gcm.n.body");
        dataOnly.removeExtra("gcm.n.e");
        service().handleIntent(dataOnly);
        idleFor(300);
        assertTrue(top(main.get()) instanceof HomeFragment);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aNewTokenIsStoredAndSentForTheLoggedInUserOnly() throws JSONException {
        main = DeepLinkTest.launch(launcher());
        // Without a login the token is kept locally, and no setNotifications call reaches the
        // server.
        service().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-logged-out"));
        idleFor(500);
        assertEquals("token-logged-out", GlobalSingleton.getInstance().getGCMToken());
        assertEquals(0, api().calls("setNotifications"));

        GlobalSingleton.getInstance().setToken(api().login(USER_EMAIL, USER_PASSWORD));
        // The choices are read before the token update, so the comparison below can show they are
        // sent back unchanged.
        String choices = new JSONObject(api().userJson(USER_EMAIL)).getJSONObject("notifications").toString();
        service().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-of-this-phone"));
        // Waiting on the setNotifications count lets the background request finish before the
        // stored user is read.
        assertTrue(idleUntil(() -> api().calls("setNotifications") > 0, 10000));
        JSONObject user = new JSONObject(api().userJson(USER_EMAIL));
        assertEquals("token-of-this-phone", user.getString("deviceToken"));
        // The notification choices go back unchanged.
        assertEquals(choices, user.getJSONObject("notifications").toString());

        // After a login the token is asked of the messaging package, which has no app here: no
        // token, nothing sent, the login goes on.
        MessagingIDService.getMsgToken(main.get(), null);
        // The token stored earlier is still held, because getMsgToken obtained none.
        assertEquals("token-of-this-phone", GlobalSingleton.getInstance().getGCMToken());
    }
}
