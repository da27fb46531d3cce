package com.hm.eJobsUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher starts the splash, which syncs the lookup lists and opens the main screen. */
public class SplashActivityTest extends AppTestBase {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Starts the splash and waits for the activity it starts; null if none within the timeout. */
    static Intent startSplash(long timeoutMs) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    private static String cityName(int id) {
        return storedName("orase", "orasid", id);
    }

    private static String storedName(String table, String idColumn, int id) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("ejobs.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT nume FROM " + table + " WHERE " + idColumn + " = ?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void launcherOpensMainActivityWithTheJobCountAndTheHomeScreen() {
        Intent next = startSplash(30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(api().activeJobCount(), next.getIntExtra("count", -2));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleFor(500);
        assertEquals(api().activeJobCount(), main.jobsCount);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void outdatedListsAreDownloadedAndStoredAndUpToDateOnesAreNot() throws Exception {
        assertTrue(startSplash(30000) != null);
        assertTrue(idleUntil(() -> GlobalSingleton.getInstance().nomenclatoare != null, 10000));
        assertTrue(api().calls("getData") > 0);
        // The server's list replaced the seed list of the asset: ids it lacks are dropped.
        assertEquals("Oradea", cityName(27));
        assertNull(cityName(26));
        // The job types too: the server's "Remote" (4) replaced the asset's fourth type.
        assertEquals("Remote", storedName("tipJob", "tipJobId", 4));

        // A later start of the app, in a new process, with the same server lists.
        newProcess();
        api().reset();
        assertTrue(startSplash(30000) != null);
        assertEquals(1, api().calls("getLastUpdate"));
        // Only the county list, which the app never stores, is asked for again.
        assertEquals(1, api().calls("getData"));
        assertTrue(api().lastRequest("getData").contains("judete"));
    }

    @Test
    public void withoutConnectivityTheWarningStaysAndNothingIsRequestedUntilItReturns() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        SplashActivity splash = controller.get();
        idleFor(2500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.con_ll).getVisibility());
        assertTrue(api().callCounts().isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Once connected, the app starts and the connectivity check stops.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null, 30000));
        controller.pause().stop().destroy();
        idleFor(2500);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aJobCountThatCannotBeHadStillOpensTheMainScreen() {
        api().fail("getTotalJobs");
        Intent next = startSplash(30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getIntExtra("count", -2));
    }

    @Test
    public void failedListRequestsFallBackToTheStoredLists() {
        api().fail("getLastUpdate");
        api().fail("getData");
        Intent next = startSplash(30000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The lists of the database are used: the asset's row is still there and loaded.
        idleFor(500);
        assertEquals("Oradea", cityName(26));
        assertTrue(GlobalSingleton.getInstance().nomenclatoare.orase.ro.length > 0);
    }
}
