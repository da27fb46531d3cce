/*
 * Starts the main activity logged out and checks the update prompt in both cases. With the
 * server's new-app flag set, the prompt is visible, and clicking it starts a view intent for the
 * app's store page. Without the flag, the app asks the store itself, and when that request fails
 * the prompt stays hidden.
 */
package com.hm.eJobsUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The main screen's prompt to get the new version. */
public class UpdatePromptTest extends AppTestBase {

    @Test
    public void theServersFlagShowsThePromptWhichOpensTheStorePage() {
        // The flag is set before startMain, so it is already in place when the main screen loads.
        api().setNewAppPopup(true);
        MainActivity main = startMain(false);
        View prompt = main.findViewById(R.id.main_update);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        // Robolectric opens nothing on the click; it only records the started intent, which
        // getNextStartedActivity reads back.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.hm.eJobsUsers", store.getDataString());
    }

    @Test
    public void withoutTheFlagTheStoreIsAskedAndWithoutAStoreThePromptStaysHidden() {
        MainActivity main = startMain(false);
        // Play Core asks the store app, which Robolectric does not have: its task fails (-9).
        assertTrue(idleUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg != null && l.msg.contains("Install Error(-9)")), 10000));
        assertEquals(View.GONE, main.findViewById(R.id.main_update).getVisibility());
        // The failed store request leaves the activity running.
        assertTrue(main.isFinishing() == false);
    }
}
