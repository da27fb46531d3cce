/*
 * Opens the notification screen from the More tab. Its switches are loaded through
 * getNotifications and sent back with setNotifications, together with the device's messaging
 * token. The tests read the account's notifications object on the server to check what a save
 * stored. They also check that a failed save changes nothing and keeps the screen, and that after
 * a failed load the switches as they stand are what gets saved.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.altele.MoreTabTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** The notification preferences. */
public class NotificationFragmentTest extends MoreTabTestBase {

    /**
     * Waits for the single load call, then a little longer so its answer reaches the switches
     * before they are read or tapped.
     */
    private static MainActivity openNotifications() {
        MainActivity main = openMoreTab(true);
        tap(main, R.id.row_notificari);
        idleUntil(() -> api().calls("getNotifications") == 1, 5000);
        idleFor(300);
        return main;
    }

    /**
     * Reads back from the server what the last save stored.
     */
    private static JSONObject choices() throws Exception {
        return new JSONObject(api().userJson(USER_EMAIL)).getJSONObject("notifications");
    }

    @Test
    public void theChoicesLoadAndAreSavedForThisDevice() throws Exception {
        // The device's messaging token, as the messaging service hands it on.
        GlobalSingleton.getInstance().setGCMToken("device-token-1");
        MainActivity main = openNotifications();
        // cc1 loads on and cc6 off from the account; each tap flips one.
        assertTrue(((SwitchCompat) main.findViewById(R.id.cc1)).isChecked());
        assertFalse(((SwitchCompat) main.findViewById(R.id.cc6)).isChecked());

        tap(main, R.id.cc1);
        tap(main, R.id.cc6);
        tap(main, R.id.save);
        assertTrue(idleUntil(() -> api().calls("setNotifications") == 1, 10000));
        idleFor(300);
        assertTrue(top(main) instanceof AlteleFragment);
        // After saving, cc1's joburi_noi is off, and cv_vizualizat and memento_actualizare are on.
        JSONObject saved = choices();
        assertFalse(saved.getBoolean("joburi_noi"));
        assertTrue(saved.getBoolean("cv_vizualizat"));
        assertTrue(saved.getBoolean("memento_actualizare"));
        // The token set before opening is saved along with the choices.
        assertEquals("device-token-1", new JSONObject(api().userJson(USER_EMAIL)).getString("deviceToken"));
    }

    @Test
    public void aFailedSaveKeepsTheScreenAndChangesNothing() throws Exception {
        MainActivity main = openNotifications();
        // Set after loading, so only the save fails.
        api().fail("setNotifications");
        tap(main, R.id.cc1);
        tap(main, R.id.save);
        assertTrue(idleUntil(() -> alerts(main).contains("A apărut o problema. Vă rugăm încercați mai târziu."), 10000));
        assertTrue(top(main) instanceof NotificationFragment);
        // The server still holds joburi_noi as true.
        assertTrue(choices().getBoolean("joburi_noi"));
    }

    @Test
    public void afterAFailedLoadTheSwitchesAsSetAreSaved() throws Exception {
        // Set before opening, so the load fails and the switches keep their starting state.
        api().fail("getNotifications");
        MainActivity main = openMoreTab(true);
        tap(main, R.id.row_notificari);
        idleFor(300);
        tap(main, R.id.cc1);
        tap(main, R.id.cc3);
        tap(main, R.id.save);
        assertTrue(idleUntil(() -> api().calls("setNotifications") == 1, 10000));
        JSONObject saved = choices();
        // Tapping cc1 and cc3 turned joburi_noi and expira_maine on, while cautari_salvate stayed
        // off.
        assertTrue(saved.getBoolean("joburi_noi") && saved.getBoolean("expira_maine"));
        assertFalse(saved.getBoolean("cautari_salvate"));
    }
}
