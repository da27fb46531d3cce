/*
 * Goes from the logged-in More tab to the delete-account screen, where a reason is picked,
 * explained if it needs text, and confirmed in a popup. The tests check the reason fields of the
 * request, the account on the server and the session. They also check that the popup opens only
 * once a reason passes its checks, and that an expired token logs out but keeps the account.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Deleting the account from the settings. */
public class DeleteAccountFragmentTest extends AccountScreens {

    private static final GlobalSingleton gs = GlobalSingleton.getInstance();

    /** Logged in, "Contul meu", "Setări cont", "Șterge contul". */
    private static MainActivity openDelete() {
        MainActivity main = open(true);
        tap(main, R.id.txt_altele);
        tap(main, R.id.row_setari);
        tap(main, R.id.txt_stergere);
        assertTrue(top(main) instanceof DeleteAccountFragment);
        return main;
    }

    @Test
    public void theAccountIsDeletedWithItsReasonAndTheAppIsLoggedOut() {
        MainActivity main = openDelete();
        // The fourth reason needs a text, and it is sent as del_reason 4.
        tap(main, R.id.ll_step_04);
        type(main, R.id.edt_step_04, "Am găsit un loc de muncă");
        tap(main, R.id.txt_delete);
        assertEquals(View.VISIBLE, find(main, R.id.rl_alert).getVisibility());
        tap(main, R.id.txt_alert_delete);

        assertTrue(onTop(main, HomeFragment.class));
        assertFalse(api().hasAccount(USER_EMAIL));
        // The reason and its text go in the same request.
        assertTrue(api().lastRequest("DELETE_ACCOUNT").contains("\"del_reason\":4,\"del_reason_desc\":\"Am găsit un loc de muncă\""));
        assertFalse(gs.isLoggedIn());
        // The account's screens are gone: the home screen is the only one left.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aReasonIsNeededBeforeTheConfirmation() {
        MainActivity main = openDelete();
        tap(main, R.id.txt_delete);
        // Three refusals come in order: no reason, then reason 4 with no text, then " ok ", which
        // is too short. The popup stays hidden throughout.
        assertTrue(alert(main).startsWith("Nu ai selectat un motiv pentru a șterge contul"));
        tap(main, R.id.ll_step_04);
        tap(main, R.id.txt_delete);
        assertEquals("Nu ați introdus motivul", alert(main));
        type(main, R.id.edt_step_04, " ok ");
        tap(main, R.id.txt_delete);
        assertEquals("Vă rugăm dezvoltați motivul", alert(main));
        assertEquals(View.GONE, find(main, R.id.rl_alert).getVisibility());

        // Another reason needs no text; the popup can still be closed without deleting.
        tap(main, R.id.ll_step_02);
        // Reason 2 opens the popup straight away, and closing it sends no delete call.
        tap(main, R.id.txt_delete);
        tap(main, R.id.img_alert_close);
        assertEquals(View.GONE, find(main, R.id.rl_alert).getVisibility());
        assertEquals(0, api().calls("DELETE_ACCOUNT"));
        assertTrue(api().hasAccount(USER_EMAIL));
    }

    @Test
    public void anExpiredSessionLogsOutWithoutDeleting() {
        MainActivity main = openDelete();
        // The server does not know this token, so the delete call fails as an expired session.
        gs.setToken("expired-session");
        tap(main, R.id.ll_step_01);
        tap(main, R.id.txt_delete);
        tap(main, R.id.txt_alert_delete);
        assertTrue(idleUntil(() -> !gs.isLoggedIn(), 10000));
        // That outcome is shown as a toast, not in the alert bar.
        assertEquals("Sesiunea a expirat. Te rugăm să te autentifici din nou.", ShadowToast.getTextOfLatestToast());
        assertTrue(api().hasAccount(USER_EMAIL));
    }
}
