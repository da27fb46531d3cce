/*
 * Tests the phone screen, whose one field and button first take the number and, once registerPhone
 * answers, the SMS code. The last code the server sent confirms the number and returns to the More
 * tab, while empty or wrong input is refused with alerts. Code requests are limited to five a day,
 * counted from request times kept in the global singleton. The test refills those times with
 * yesterday's values to show that old requests stop counting.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;

import org.junit.Test;

import java.time.Instant;

/** Confirming the account's phone number with the code sent by SMS. */
public class FragmentTelefonTest extends AccountScreens {

    /**
     * A valid number that differs from the account's stored 0722123456, so a change is visible on
     * the server.
     */
    private static final String PHONE = "0733111222";

    /** Logged in, "Contul meu", "Confirmă numărul": the number step. */
    private static MainActivity openPhone() {
        MainActivity main = open(true);
        tap(main, R.id.txt_altele);
        tap(main, R.id.row_telefon);
        assertTrue(top(main) instanceof FragmentTelefon);
        return main;
    }

    private static void sendNumber(MainActivity main, String phone) {
        type(main, R.id.edt, phone);
        tap(main, R.id.btn_trimiteCod);
    }

    /**
     * The button label switching to the confirm text marks the code step.
     */
    private static boolean onCodeStep(MainActivity main) {
        return idleUntil(() -> text(main, R.id.txt_trimiteCod).equals("Confirmă numarul"), 10000);
    }

    @Test
    public void theCodeSentByTextConfirmsTheNumber() {
        MainActivity main = openPhone();
        sendNumber(main, PHONE);
        assertTrue(onCodeStep(main));
        // The hint repeats the number the code was sent to.
        assertTrue(text(main, R.id.textView9).contains(PHONE));

        // The code is read from what the server sent, so the test does not depend on its value.
        type(main, R.id.edt, api().lastPhoneCode());
        tap(main, R.id.btn_trimiteCod);
        assertTrue(onTop(main, AlteleFragment.class));
        assertEquals("Număr de telefon confirmat: " + PHONE, text(main, R.id.txt_telefon));
        assertTrue(GlobalSingleton.getInstance().phone_confirmed);
        String account = api().userJson(USER_EMAIL);
        assertTrue(account.contains("\"telefon\":\"" + PHONE + "\"") && account.contains("\"phone_confirmed\":1"));
    }

    @Test
    public void aWrongNumberOrCodeIsTold() {
        MainActivity main = openPhone();
        sendNumber(main, "");
        assertEquals("Trebuie să introduci numărul de telefon.", alert(main));
        sendNumber(main, "12345");
        assertEquals("Te rugăm să introduci un număr valid de telefon!", alert(main));
        assertEquals(1, api().calls("registerPhone"));

        sendNumber(main, PHONE);
        assertTrue(onCodeStep(main));
        tap(main, R.id.btn_trimiteCod);
        assertEquals("Trebuie să introduci codul primit prin SMS.", alert(main));
        // Picks a code that surely differs from the one sent.
        String wrong = api().lastPhoneCode().equals("0000") ? "1111" : "0000";
        type(main, R.id.edt, wrong);
        tap(main, R.id.btn_trimiteCod);
        assertEquals("Codul introdus este incorect!", alert(main));
        assertTrue(top(main) instanceof FragmentTelefon);
        // The stored number stays the old one until a code is confirmed.
        assertTrue(api().userJson(USER_EMAIL).contains("\"telefon\":\"0722123456\""));

        // "Wrong number?" goes back to the number step with the number to correct.
        tap(main, R.id.textView_nr);
        assertEquals("Trimite-mi codul", text(main, R.id.txt_trimiteCod));
    }

    @Test
    public void atMostFiveCodesAreSentADay() {
        MainActivity main = openPhone();
        sendNumber(main, PHONE);
        assertTrue(onCodeStep(main));
        // The first send was request 1. The loop resends four times, each time waiting for the
        // server's count to reach that number, for five in all.
        for (int sent = 2; sent <= 5; sent++) {
            idleFor(100);
            tap(main, R.id.textView132);
            assertEquals("Cod retrimis!", alert(main));
            int expected = sent;
            assertTrue(idleUntil(() -> api().calls("registerPhone") == expected, 10000));
        }
        idleFor(100);
        // A sixth request opens the limit screen instead of reaching the server.
        tap(main, R.id.textView132);
        assertTrue(top(main) instanceof FragmentTelefonRequestCount);
        // The limit screen's button only leads back, and sending the number again hits the limit
        // again.
        tap(main, R.id.btn_trimiteCod);
        assertTrue(top(main) instanceof FragmentTelefon);
        tap(main, R.id.textView_nr);
        sendNumber(main, PHONE);
        assertTrue(top(main) instanceof FragmentTelefonRequestCount);
        // The limit held at five calls.
        assertEquals(5, api().calls("registerPhone"));

        // Codes asked on another day do not count (the app keeps the times of the requests).
        main.onBackPressed();
        idleFor(200);
        GlobalSingleton gs = GlobalSingleton.getInstance();
        // The counter is rebuilt from five request times a day old, one millisecond apart.
        gs.clearPhoneRequestCounter();
        // 24 * 3600 * 1000 = 86,400,000 ms, one day before now.
        long yesterday = Instant.now().toEpochMilli() - 24 * 3600 * 1000L;
        for (int k = 0; k < 5; k++)
            gs.setPhoneRequestCounter(yesterday + k);
        sendNumber(main, PHONE);
        assertTrue(onCodeStep(main));
        // Yesterday's five requests no longer count, so the sixth call is sent.
        assertEquals(6, api().calls("registerPhone"));
    }
}
