package com.hm.eJobsUsers.ui.salvate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

/** The saved items tab (searches, jobs, companies) and what the user does with them. */
public class FragmentSalvateTest extends AppTestBase {

    /** Opens the Salvate tab from the home screen's tab bar and waits for its three lists. */
    public static FragmentSalvate openSalvate(MainActivity main) {
        // The tab bar is looked up in the screen on top, so the home screen must be on top; on any
        // screen without txt_salvate, findViewById returns null and the click throws.
        top(main).getView().findViewById(R.id.txt_salvate).performClick();
        // Waits for the tab and for a list with a CompaniiAdapter, not for the tab alone, because
        // list() needs the lists to exist; the result is not checked, so a timeout surfaces as a
        // later failure.
        idleUntil(() -> top(main) instanceof FragmentSalvate && list(top(main), CompaniiAdapter.class) != null, 10000);
        // idleFor also waits until Volley is idle, so the lists hold the answers before their rows
        // are read.
        idleFor(300);
        return top(main);
    }

    /** The list of the pager whose adapter is of the given type, or null. */
    public static ListView list(androidx.fragment.app.Fragment f, Class<?> adapter) {
        // isInstance is false for a null adapter, so a ListView without an adapter is skipped, not
        // matched.
        return find(f.getView(), l -> adapter.isInstance(l.getAdapter()));
    }

    private static ListView find(View v, Predicate<ListView> which) {
        // Depth-first and first match wins: the pager's order of children decides which list is
        // returned if two share an adapter type.
        if (v instanceof ListView && which.test((ListView) v)) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // A ListView that does not match is still searched, since it is itself a
                // ViewGroup.
                ListView l = find(((ViewGroup) v).getChildAt(i), which);
                if (l != null) return l;
            }
        return null;
    }

    /** The pager page that holds a list (with its sort header and blank view). */
    public static View page(ListView list) {
        // Depends on the list sitting exactly two levels below its page; a different nesting
        // returns another view, and lookups of R.id.right or ll_blank then yield null.
        return (View) list.getParent().getParent();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of a list at a position, laid out as the list shows it. */
    public static View row(ListView list, int position) {
        // Scrolls the position into view; without this and the idle, rows off screen have no child
        // view.
        list.setSelection(position);
        idleFor(100);
        // Children are indexed by what is visible: for position 5 with first visible 3, child 2 is
        // returned.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static JSONArray userArray(String key) throws Exception {
        return new JSONObject(api().userJson(USER_EMAIL)).getJSONArray(key);
    }

    @Test
    public void savedTabShowsTheUsersSearchesJobsAndCompaniesAndOpensThem() {
        MainActivity main = startMain(true);
        FragmentSalvate salvate = openSalvate(main);

        ListView searches = list(salvate, CautariAdapter.class);
        assertEquals(1, searches.getAdapter().getCount());
        assertEquals("programator", text(row(searches, 0), R.id.titlu));
        assertEquals("în: București", text(row(searches, 0), R.id.txt_cautare_oras));
        assertEquals("departamente: IT Software", text(row(searches, 0), R.id.txt_cautare_departament));

        ListView jobs = list(salvate, JoburiAdapterEx.class);
        assertEquals(2, jobs.getAdapter().getCount());
        assertEquals("Casier", text(row(jobs, 0), R.id.title));
        assertEquals("Carpat Retail SA", text(row(jobs, 0), R.id.subtitle));
        assertEquals("Șofer livrări", text(row(jobs, 1), R.id.title));
        assertEquals("2 joburi sortate după", text(page(jobs), R.id.right));

        ListView companies = list(salvate, CompaniiAdapter.class);
        assertEquals(1, companies.getAdapter().getCount());
        assertEquals("Carpat Retail SA", text(row(companies, 0), R.id.nume));
        assertEquals("2 joburi", text(row(companies, 0), R.id.subtitle));

        // A saved job's logo opens its company, a saved company its page.
        row(jobs, 1).findViewById(R.id.elipsa_content).performClick();
        // With the per-test reset, the first company opened makes the count 1 and the second one
        // makes it 2; the timeout is not asserted, so the next lines fail instead.
        idleUntil(() -> api().calls("COMPANY_DETAILS") == 1, 5000);
        assertTrue(top(main) instanceof CompanieFragment);
        // The quotes make the match exact: the id must be sent as the JSON string "503", so an
        // unquoted 503 or an id such as "5031" does not pass.
        assertTrue(api().lastRequest("COMPANY_DETAILS").contains("\"503\""));
        // The list variables stay valid after going back, because the assertions that follow reuse
        // the same ListView objects.
        main.onBackPressed();
        idleFor(300);

        row(companies, 0).performClick();
        idleUntil(() -> api().calls("COMPANY_DETAILS") == 2, 5000);
        assertTrue(top(main) instanceof CompanieFragment);
        assertTrue(api().lastRequest("COMPANY_DETAILS").contains("\"502\""));
    }

    @Test
    public void savedSearchIsReRunSwitchedOffAndDeleted() throws Exception {
        MainActivity main = startMain(true);
        FragmentSalvate salvate = openSalvate(main);
        ListView searches = list(salvate, CautariAdapter.class);

        // Re-run: the results of the saved criteria, with the filters under them.
        row(searches, 0).performClick();
        idleUntil(() -> api().calls("queryEx") > 0, 5000);
        assertTrue(top(main) instanceof ResultsFragment);
        // The request body is parsed as JSON, so the order of its keys does not matter; only q and
        // the id arrays are compared.
        JSONObject query = new JSONObject(api().lastRequest("queryEx"));
        assertEquals("programator", query.getString("q"));
        assertEquals("[1]", query.getJSONArray("oras").toString());
        assertEquals("[1]", query.getJSONArray("departament").toString());
        main.onBackPressed();
        idleFor(500);

        // The alert switch goes to the server.
        row(searches, 0).findViewById(R.id.switch1).performClick();
        idleUntil(() -> api().calls("setAlertSearch") > 0, 5000);
        assertEquals(0, userArray("searches").getJSONObject(0).getInt("alerta"));
        assertEquals("Notificările pe email sunt inactive", text(row(searches, 0), R.id.bottom));

        // Delete, after the confirmation.
        row(searches, 0).findViewById(R.id.creion).performClick();
        // The trash icon only opens a confirmation; the delete request goes out on its positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Looked up again through top(main) so the check reads the list currently shown.
        idleUntil(() -> list(top(main), CautariAdapter.class).getAdapter().getCount() == 0, 5000);
        assertEquals(0, userArray("searches").length());
    }

    @Test
    public void savedJobsSortByExpiryOrSaveDateAreAppliedToAndRemoved() throws Exception {
        MainActivity main = startMain(true);
        // As after a login: the CV completion decides whether quick apply is offered.
        GlobalSingleton.getInstance().getCVPercent();
        idleUntil(() -> GlobalSingleton.getInstance().max_cv_percent > 0, 5000);
        FragmentSalvate salvate = openSalvate(main);
        ListView jobs = list(salvate, JoburiAdapterEx.class);
        View header = page(jobs);

        // Job 1006 expires a day before 1003, which was saved later.
        header.findViewById(R.id.sel).performClick();
        // The sort panel is visible once sel is tapped; the second tap on bottom below switches
        // the order back to save date.
        assertEquals(View.VISIBLE, header.findViewById(R.id.par).getVisibility());
        header.findViewById(R.id.bottom).performClick();
        assertEquals("data expirării", text(header, R.id.txt_name_title));
        assertEquals("Șofer livrări", text(row(jobs, 0), R.id.title));
        header.findViewById(R.id.sel).performClick();
        header.findViewById(R.id.bottom).performClick();
        assertEquals("data salvării", text(header, R.id.txt_name_title));
        assertEquals("Casier", text(row(jobs, 0), R.id.title));

        // Quick apply, sent once its cancel window has passed.
        row(jobs, 0).findViewById(R.id.ll_aplica).performClick();
        // Right after the tap the row counts down and nothing has been sent; the 8 s wait below
        // covers the four-second window on the real clock.
        assertEquals("ANULEAZĂ (4 sec)", text(row(jobs, 0), R.id.txt_anuleaza_aplicare));
        assertEquals(0, api().calls("aplicaJob"));
        assertTrue(idleUntil(() -> api().calls("aplicaJob") > 0, 8000));
        JSONObject apply = new JSONObject(api().lastRequest("aplicaJob"));
        assertEquals("1003", apply.getString("anuntid"));
        assertEquals("3", apply.getString("location"));
        assertTrue(apply.getBoolean("isQuickApply"));
        // 1001 and 1002 come from the seed data; 1003 is appended by this apply.
        assertEquals(Arrays.asList("1001", "1002", "1003"), api().appliedJobIds(USER_EMAIL));
        // (The row checks its window on the wall clock, which Robolectric does not advance with
        // the timers: wait for it.)
        assertTrue(idleUntil(() -> jobs.getChildAt(0).findViewById(R.id.layout_aplicat).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Ai aplicat cu succes.", text(row(jobs, 0), R.id.txt_aplicat_success_cerinte).trim());

        // A job applied to on the employer's site opens that site.
        row(jobs, 1).findViewById(R.id.ll_aplica).performClick();
        // getNextStartedActivity removes the intent it returns, so the check reads only what this
        // tap started.
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.careers.example/apply/1006", site.getDataString());

        // Removing a job unsaves it on the server.
        row(jobs, 1).findViewById(R.id.img_remove).performClick();
        // Removal is checked after the server's answer, not at the click, hence the wait on the
        // adapter count.
        assertTrue(idleUntil(() -> jobs.getAdapter().getCount() == 1, 10000));
        assertEquals(Arrays.asList("1003"), api().savedJobIds(USER_EMAIL));
        assertEquals("1 job sortat după", text(header, R.id.right));
    }

    @Test
    public void aSearchDeleteThatFailsIsReportedAndOtherDeletesStillGo() {
        MainActivity main = startMain(true);
        FragmentSalvate salvate = openSalvate(main);
        // Set only after the tab has loaded, so the list loads normally and only the delete is
        // refused.
        api().fail("DEL_SAVED_SEARCH");
        row(list(salvate, CautariAdapter.class), 0).findViewById(R.id.creion).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // alerts reads the message on show and those queued, so the check passes whether the error
        // is shown or still waiting.
        assertTrue(idleUntil(() -> alerts(main).contains("A apărut o problema. Vă rugăm încercați mai târziu."), 10000));
        assertEquals(1, list(salvate, CautariAdapter.class).getAdapter().getCount());

        ListView companies = list(salvate, CompaniiAdapter.class);
        // The earlier failure must not block other deletes: the company is removed on the same
        // screen.
        row(companies, 0).findViewById(R.id.gunoi).performClick();
        assertTrue(idleUntil(() -> companies.getAdapter().getCount() == 0, 10000));
    }

    @Test
    public void savedCompanyIsRemovedOnTheServerAndFromTheList() {
        MainActivity main = startMain(true);
        FragmentSalvate salvate = openSalvate(main);
        ListView companies = list(salvate, CompaniiAdapter.class);

        row(companies, 0).findViewById(R.id.gunoi).performClick();
        assertTrue(idleUntil(() -> companies.getAdapter().getCount() == 0, 10000));
        assertTrue(api().savedCompanyIds(USER_EMAIL).isEmpty());
        assertEquals(View.VISIBLE, page(companies).findViewById(R.id.ll_blank).getVisibility());
        assertEquals("Nu ai companii salvate.", text(page(companies), R.id.txt_blank));
    }

    @Test
    public void withoutASessionNothingIsAskedAndAnExpiredSessionLogsOut() {
        MainActivity main = startMain(false);
        top(main).getView().findViewById(R.id.txt_salvate).performClick();
        // Long enough for any request the tab would send to be counted.
        idleFor(1500);
        assertTrue(top(main) instanceof FragmentSalvate);
        assertEquals(0, api().calls("GET_SAVED_SEARCH"));

        // The server forgot the session: its first answer (301) logs the app out, the rest is not asked.
        main = startMain(true);
        api().reset();
        top(main).getView().findViewById(R.id.txt_salvate).performClick();
        idleUntil(() -> !GlobalSingleton.getInstance().isLoggedIn(), 5000);
        // Extra idling so a request sent after the logout would still show up in the counts below.
        idleFor(500);
        assertEquals(1, api().calls("GET_SAVED_SEARCH"));
        assertFalse(GlobalSingleton.getInstance().isLoggedIn());
        assertEquals("Sesiunea a expirat. Te rugăm să te autentifici din nou.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api().calls("GET_JOB"));
    }

    @Test
    public void anExpiredSavedJobIsLeftOutOfTheExpirySortAndCannotBeAppliedTo() {
        // Set before start-up, so the app receives job 1006 as expired from its first load.
        api().expireJob("1006");
        MainActivity main = startMain(true);
        GlobalSingleton.getInstance().getCVPercent();
        idleUntil(() -> GlobalSingleton.getInstance().max_cv_percent > 0, 5000);
        FragmentSalvate salvate = openSalvate(main);
        ListView jobs = list(salvate, JoburiAdapterEx.class);
        View header = page(jobs);
        // The default order still lists the expired job; only the expiry sort leaves it out.
        assertEquals(2, jobs.getAdapter().getCount());

        // Row 1 in the default order is job 1006, which opened the employer's site when it was not
        // expired.
        row(jobs, 1).findViewById(R.id.ll_aplica).performClick();
        idleFor(500);
        assertNull(shadowOf(main).getNextStartedActivity());

        header.findViewById(R.id.sel).performClick();
        header.findViewById(R.id.bottom).performClick();
        idleFor(300);
        // Only the expiry sort drops the expired job, leaving Casier alone in the list.
        assertEquals(1, jobs.getAdapter().getCount());
        assertEquals("Casier", text(row(jobs, 0), R.id.title));
        assertEquals("1 joburi sortate după", text(header, R.id.right));
    }
}
