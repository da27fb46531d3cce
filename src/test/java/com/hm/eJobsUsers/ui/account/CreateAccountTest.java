/*
 * Drives sign-up from the home screen. The terms are read and accepted, then page 0 of the sign-up
 * pager takes the personal data and page 1 the job preferences. After each step the tests read the
 * server's stored account, its request log and the global singleton's token and filters to see
 * what was sent. Other tests cover the form's own checks, a weak password, an existing e-mail that
 * leads to login, and Facebook sign-up for a new and a known Facebook account.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.altele.TCFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import org.junit.Test;

/** An account made from the home screen, through the terms and the two sign-up pages. */
public class CreateAccountTest extends AccountScreens {

    /**
     * App-wide state; the tests read the session token and saved filters from it after the screens
     * act.
     */
    private static final GlobalSingleton gs = GlobalSingleton.getInstance();

    /** Home, "create account", the terms read to the end and accepted: the sign-up form. */
    private static CreateAccountFragment openSignUp(MainActivity main) {
        // Create account opens the terms first, not the form.
        tap(main, R.id.txt_create);
        assertTrue(top(main) instanceof TCFragment);
        acceptTerms(main);
        assertTrue(onTop(main, CreateAccountFragment.class));
        // Short wait so the pager's pages are attached before page() looks them up by index.
        idleFor(300);
        return top(main);
    }

    /**
     * Index 0 is the personal-data page and index 1 the job-preferences page, in the child
     * fragment manager's order.
     */
    private static View page(CreateAccountFragment signUp, int index) {
        return signUp.getChildFragmentManager().getFragments().get(index).getView();
    }

    /**
     * The city field edt5 is always set to Cluj-Napoca; the other five come from the caller, with
     * the birthday as yyyy-MM-dd.
     */
    private static void fill(View form, String nume, String prenume, String email, String pass, String birthday) {
        ((TextView) form.findViewById(R.id.txt_s_nume)).setText(nume);
        ((TextView) form.findViewById(R.id.edt2)).setText(prenume);
        ((TextView) form.findViewById(R.id.edt3)).setText(email);
        ((TextView) form.findViewById(R.id.edt4)).setText(pass);
        ((TextView) form.findViewById(R.id.edt5)).setText("Cluj-Napoca");
        ((TextView) form.findViewById(R.id.edt6)).setText(birthday);
    }

    @Test
    public void aNewAccountIsRegisteredWithTheTermsAcceptedAndItsJobPreferencesSaved() {
        MainActivity main = open(false);
        CreateAccountFragment signUp = openSignUp(main);
        View form = page(signUp, 0);
        fill(form, "Ionescu", "Maria", "maria@example.com", "soare2024", "1995-03-08");
        // The next-step button checks the form, registers the account and moves the pager to page
        // 1.
        form.findViewById(R.id.btn_pas2).performClick();

        LockableViewPager pager = signUp.getView().findViewById(R.id.signupFormPager);
        assertTrue(idleUntil(() -> pager.getCurrentItem() == 1, 10000));
        assertEquals(View.VISIBLE, page(signUp, 1).findViewById(R.id.toaster).getVisibility());
        String account = api().userJson("maria@example.com");
        assertTrue(account.contains("\"nume\":\"Ionescu\"") && account.contains("\"prenume\":\"Maria\""));
        // The birthday is stored as typed.
        assertTrue(account.contains("\"datanasterii\":\"1995-03-08\"") && account.contains("\"sex\":2"));
        // The session token now belongs to the new account, so registering also logged the user
        // in.
        assertEquals("maria@example.com", api().emailOfToken(gs.getToken()));
        // Terms acceptance reaches the server after registration, hence the wait.
        assertTrue(idleUntil(() -> api().userJson("maria@example.com").contains("\"tos\":1"), 10000));

        // Job preferences: two cities picked in the list and saved.
        View jobs = page(signUp, 1);
        jobs.findViewById(R.id.row_orase).performClick();
        assertTrue(onTop(main, CreateAccountFragmentJobDetailNew.class));
        ListView list = (ListView) find(main, R.id.list);
        // Positions 1 and 2 pick two cities, and the counter reports 2 out of a limit of 10.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        assertEquals("Ai selectat 2 din 10", text(main, R.id.counter));
        tap(main, R.id.txt17);
        assertTrue(onTop(main, CreateAccountFragment.class));
        // The picked names are shown joined by commas.
        assertEquals("Cluj-Napoca, Timișoara", ((TextView) jobs.findViewById(R.id.txt_orase_val)).getText().toString());
        jobs.findViewById(R.id.btn_salveaza).performClick();
        assertTrue(onTop(main, HomeFragment.class));
        // The two cities go out as ids 14 and 34 and are also kept locally as string filters.
        assertTrue(api().lastRequest("updateNewsletter").contains("\"oraslucru\":[14,34]"));
        assertArrayEquals(new String[]{"14", "34"}, gs.getFilter(GlobalSingleton.ORASE_KEY));
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        MainActivity main = open(false);
        View form = page(openSignUp(main), 0);
        fill(form, "", "Maria", "maria@example.com", "soare2024", "1995-03-08");
        form.findViewById(R.id.btn_pas2).performClick();
        // Each invalid field stops the step with its own alert, in this order: name, e-mail,
        // password length, birthday. alert() clears the bar so the next message can be read.
        assertEquals("Care este numele tău?", alert(main));
        fill(form, "Ionescu", "Maria", "maria@example", "soare2024", "1995-03-08");
        form.findViewById(R.id.btn_pas2).performClick();
        assertEquals("Te rugam să introduci un email valid", alert(main));
        fill(form, "Ionescu", "Maria", "maria@example.com", "abc", "1995-03-08");
        form.findViewById(R.id.btn_pas2).performClick();
        assertEquals("Parola trebuie să aibă între 4 și 50 de caractere permise.", alert(main));
        fill(form, "Ionescu", "Maria", "maria@example.com", "soare2024", "");
        form.findViewById(R.id.btn_pas2).performClick();
        assertEquals("Te rugăm alege o dată validă", alert(main));
        // No account check was sent, so all four cases were refused before any server call.
        assertEquals(0, api().calls("checkUserAccount"));
    }

    @Test
    public void aWeakPasswordIsRefusedAndAnExistingAccountLeadsToTheLogin() {
        MainActivity main = open(false);
        View form = page(openSignUp(main), 0);
        fill(form, "Ionescu", "Maria", "maria@example.com", "aaaa", "1995-03-08");
        form.findViewById(R.id.btn_pas2).performClick();
        // "aaaa" passes the 4 to 50 length rule but is refused as easy to guess; no account is
        // made and nobody is logged in.
        assertEquals("Ai ales o parola usor de ghicit. Te rugam sa alegi alta.", alert(main));
        assertFalse(api().hasAccount("maria@example.com"));
        assertFalse(gs.isLoggedIn());

        // USER_EMAIL already has an account, so the app switches to login with that address filled
        // in.
        fill(form, "Popescu", "Ana", USER_EMAIL, "altaparola", "1992-05-14");
        form.findViewById(R.id.btn_pas2).performClick();
        assertTrue(onTop(main, LoginFragment.class));
        assertEquals("Contul există!", alert(main));
        assertEquals(USER_EMAIL, text(main, R.id.edt_email));
        // Only one register call was made, so the weak password never reached it.
        assertEquals(1, api().calls("register"));
    }

    @Test
    public void aNewFacebookAccountIsMadeFromTheSignUpAndGoesOnToJobPreferences() {
        MainActivity main = open(false);
        CreateAccountFragment signUp = openSignUp(main);
        // Facebook id 1000002 has no account yet, so sign-up registers it and goes straight to
        // page 1.
        facebookLogin(main, R.id.facebook_button_signup, "fb-token-mihai", "1000002");
        LockableViewPager pager = signUp.getView().findViewById(R.id.signupFormPager);
        assertTrue(idleUntil(() -> pager.getCurrentItem() == 1, 10000));
        assertEquals("mihai.ionescu@example.com", api().emailOfToken(gs.getToken()));
        String account = api().userJson("mihai.ionescu@example.com");
        // The account keeps the Facebook id and the name taken from the profile.
        assertTrue(account.contains("\"fbid\":\"1000002\"") && account.contains("\"nume\":\"Ionescu\""));
    }

    @Test
    public void aKnownFacebookAccountSignsInFromTheSignUp() {
        MainActivity main = open(false);
        openSignUp(main);
        // Facebook id 1000001 is already linked to USER_EMAIL, so this logs in and returns home
        // instead of registering.
        facebookLogin(main, R.id.facebook_button_signup, "fb-token-ana", "1000001");
        assertTrue(idleUntil(gs::isLoggedIn, 10000));
        assertEquals(USER_EMAIL, api().emailOfToken(gs.getToken()));
        assertTrue(onTop(main, HomeFragment.class));
    }
}
