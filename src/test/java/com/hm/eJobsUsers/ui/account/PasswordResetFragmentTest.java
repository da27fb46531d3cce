/*
 * Walks the forgot-password path from the login screen and checks three things: the alert shown,
 * the screen left on top and what the test API recorded.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;

import org.junit.Test;

/** A password reset asked from the login screen. */
public class PasswordResetFragmentTest extends AccountScreens {

    @Test
    public void theResetMailIsAskedForAKnownAddressAndTheLoginShowsAgain() {
        MainActivity main = open(false);
        tap(main, R.id.txt_enter);
        tap(main, R.id.txt_forgot);
        // The forgot link must put the reset form on top before the address is typed.
        assertTrue(top(main) instanceof PasswordResetFragment);

        type(main, R.id.edt_reset_email, USER_EMAIL);
        tap(main, R.id.btn_passwordReset);
        assertEquals("Un email cu instrucțiunile de resetare a parolei a fost trimis", alert(main));
        assertTrue(onTop(main, LoginFragment.class));
        // A stored reset code shows that the request reached the API, which the alert alone does
        // not prove.
        assertNotNull(api().resetCode(USER_EMAIL));
    }

    @Test
    public void aWrongOrUnknownAddressIsToldAndTheScreenStays() {
        MainActivity main = open(false);
        tap(main, R.id.txt_enter);
        tap(main, R.id.txt_forgot);
        type(main, R.id.edt_reset_email, "test@example");
        tap(main, R.id.btn_passwordReset);
        assertEquals("Adresa de email nu este validă.", alert(main));
        // No recupereazaParola call means the malformed address is refused on the device before
        // any request is made.
        assertEquals(0, api().calls("recupereazaParola"));

        type(main, R.id.edt_reset_email, "nobody@example.com");
        tap(main, R.id.btn_passwordReset);
        assertEquals("Nu există niciun cont cu această adresă de email.", alert(main));
        // After either refusal the reset form stays on top, so the user can correct the address.
        assertTrue(top(main) instanceof PasswordResetFragment);
    }
}
