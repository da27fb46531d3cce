/*
 * Robolectric tests that drive the job search screen through MainActivity the way a user would.
 * Each test starts the activity, runs a search from the home screen and then exercises filters,
 * sorting, paging, saving jobs and searches, or quick apply. Replies arrive asynchronously, so
 * each step waits before it checks anything. It waits until api() has counted enough calls and the
 * results fragment's requestRunning flag has cleared. Only then does it read the list adapter, the
 * rows and the last request JSON that api() recorded.
 */
package com.hm.eJobsUsers.ui.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Filters and saved searches; results: paging, sort, save, quick apply. */
public class SearchResultsTest extends AppTestBase {

    /** Searches from the home screen as a user does: opens the box, types, taps Caută. */
    private static ResultsFragment search(MainActivity main, String keyword) {
        // At this point top(main) must be the home fragment, because the search box and the Caută
        // button live in its view.
        View home = top(main).getView();
        home.findViewById(R.id.touch_view).performClick();
        // The tap opens the search box, and the pause lets it open before the keyword is typed
        // into txt_job.
        idleFor(1000);
        ((EditText) home.findViewById(R.id.txt_job)).setText(keyword);
        home.findViewById(R.id.txt_cauta1).performClick();
        // A positive call count alone is not enough: requestRunning must also be false before the
        // adapter holds the reply. The extra 200 ms lets the ListView lay out its rows.
        idleUntil(() -> api().calls("queryEx") > 0 && !((ResultsFragment) top(main)).requestRunning, 5000);
        idleFor(200);
        return top(main);
    }

    /** As at the start of a logged-in user: CV completion and phone state from the server. */
    private static MainActivity startLoggedIn() {
        MainActivity main = startMain(true);
        GlobalSingleton.getInstance().restorePreferences();
        // This waits until the server's CV completion has been read back, so the tests start with
        // the same state as a real logged-in session.
        idleUntil(() -> GlobalSingleton.getInstance().max_cv_percent >= 50, 5000);
        return main;
    }

    private static void waitForResults(ResultsFragment results, int calls) {
        // The calls argument is the running total of queryEx calls since the test began, not the
        // number of new calls. After the first search and one filter tap, for example, the caller
        // passes 2.
        idleUntil(() -> api().calls("queryEx") >= calls && !results.requestRunning, 5000);
        idleFor(200);
    }

    private static ListView list(ResultsFragment results) {
        return results.getView().findViewById(R.id.list_results);
    }

    private static View row(ResultsFragment results, int position) {
        ListView list = list(results);
        // getChildAt indexes only the rows on screen, so the first visible position is subtracted.
        // For example, position 49 with row 40 at the top gives child 9. A row that is off screen
        // gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row with this label in a list of choices. */
    private static void choose(ListView list, String label) {
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            // Labels must match exactly, and the first matching row wins.
            if (((CellFilter) list.getAdapter().getItem(k)).label.equals(label)) {
                // The click is made with no view and with the position as the id.
                list.performItemClick(null, k, k);
                return;
            }
        }
        // Failing with the missing label makes a renamed or absent choice easy to spot.
        throw new AssertionError("no choice " + label);
    }

    /** A list of the filter screen's pager: page 0 holds several, pages 1 and 2 one each. */
    private static ListView choices(FiltreFragment filtre, int page, int listId) {
        ViewPager pager = filtre.getView().findViewById(R.id.pager);
        // This assumes the pager's children are in page order and that the requested page has
        // already been created.
        return pager.getChildAt(page).findViewById(listId);
    }

    private static JSONObject lastQuery() throws Exception {
        return new JSONObject(api().lastRequest("queryEx"));
    }

    private static JSONArray savedSearches() throws Exception {
        return new JSONObject(api().userJson(USER_EMAIL)).getJSONArray("searches");
    }

    @Test
    public void filtersNarrowTheResultsAndTheSearchIsSaved() throws Exception {
        MainActivity main = startMain(true);
        ResultsFragment results = search(main, "");
        // An empty keyword with no filters returns every active job on the server.
        assertEquals(api().activeJobCount(), list(results).getAdapter().getCount());

        results.getView().findViewById(R.id.txt_results_filtre).performClick();
        idleFor(500);
        FiltreFragment filtre = results.fragment_filtre;
        // The job types are the server's: "Remote" finds the remote job only.
        choose(choices(filtre, 0, R.id.list_1), "Remote");
        // Two calls: the initial search plus this filter tap.
        waitForResults(results, 2);
        // Job types are sent as the server's numeric ids, not as labels.
        assertEquals("[4]", lastQuery().getJSONArray("job_type").toString());
        assertEquals(1, list(results).getAdapter().getCount());
        // Tapping the same choice again clears it, and the third query brings back the unfiltered
        // list.
        choose(choices(filtre, 0, R.id.list_1), "Remote");
        waitForResults(results, 3);

        choose(choices(filtre, 0, R.id.list_4), "Ascunde joburile la care ai aplicat");
        waitForResults(results, 4);
        assertEquals(1, lastQuery().getInt("hide_applied"));
        // hide_applied is sent as 1, and the jobs the user has applied to drop out of the list.
        // That is two jobs in this data.
        assertEquals(api().activeJobCount() - 2, list(results).getAdapter().getCount());

        filtre.getView().findViewById(R.id.btn_departamente).performClick();
        choose(choices(filtre, 1, R.id.list), "Vânzări");
        waitForResults(results, 5);
        assertEquals("[2]", lastQuery().getJSONArray("departament").toString());
        assertEquals(2, list(results).getAdapter().getCount());
        assertEquals("Departamente (1)", text(filtre.getView(), R.id.txt_2));
        // The chosen department is also kept in GlobalSingleton as a string id, which is what a
        // saved search carries.
        assertArrayEquals(new String[]{"2"}, GlobalSingleton.getInstance().getFilter(GlobalSingleton.DEPARTAMENTE_KEY));
        assertTrue(GlobalSingleton.getInstance().getApplicationVisibility());

        // txt_filter closes the filter screen so that the results view's save button can be
        // tapped.
        filtre.getView().findViewById(R.id.txt_filter).performClick();
        idleFor(500);
        results.getView().findViewById(R.id.img_results_save).performClick();
        idleUntil(() -> api().calls("ADD_SAVED_SEARCH") == 1, 5000);
        idleFor(200);
        // Index 1 is used because the account already holds one saved search; the expired-session
        // test expects exactly one as well.
        JSONObject saved = savedSearches().getJSONObject(1);
        assertEquals("[\"2\"]", saved.getJSONArray("departament").toString());
        // Saved once: a second tap does not save it again.
        results.getView().findViewById(R.id.img_results_save).performClick();
        idleFor(500);
        assertEquals(1, api().calls("ADD_SAVED_SEARCH"));
    }

    @Test
    public void resultsSaveAJobAndQuickApplyThenOfferTheRating() throws Exception {
        MainActivity main = startLoggedIn();
        ResultsFragment results = search(main, "Casier");
        assertEquals(1, list(results).getAdapter().getCount());
        assertEquals("Casier", text(row(results, 0), R.id.title));

        // Job 1003 is among the user's saved jobs: the tap takes it out, the next puts it back.
        assertEquals("Salvat", text(row(results, 0), R.id.save));
        row(results, 0).findViewById(R.id.save).performClick();
        idleUntil(() -> !api().savedJobIds(USER_EMAIL).contains("1003"), 5000);
        idleFor(300);
        assertEquals("Salvează", text(row(results, 0), R.id.save));
        row(results, 0).findViewById(R.id.save).performClick();
        // The second save is checked on the server side with a longer timeout, not through the
        // row's label.
        assertTrue(idleUntil(() -> api().savedJobIds(USER_EMAIL).contains("1003"), 10000));

        row(results, 0).findViewById(R.id.ll_aplica).performClick();
        // Quick apply is delayed: the row first shows the in-progress layout with a cancel button,
        // and nothing has been sent yet.
        idleFor(100);
        assertEquals(View.VISIBLE, row(results, 0).findViewById(R.id.layout_in_curs_aplicare).getVisibility());
        assertTrue(text(row(results, 0), R.id.txt_anuleaza_aplicare).startsWith("ANULEAZĂ"));
        assertEquals(0, api().calls("aplicaJob"));
        assertTrue(idleUntil(() -> api().appliedJobIds(USER_EMAIL).contains("1003"), 10000));
        // The request marks itself as a quick apply.
        assertTrue(new JSONObject(api().lastRequest("aplicaJob")).getBoolean("isQuickApply"));
        // (Robolectric's looper clock runs ahead of System.currentTimeMillis, which the row's
        // countdown reads, so the row may count down once more before it settles as applied.)
        assertTrue(idleUntil(() -> row(results, 0).findViewById(R.id.layout_aplicat).getVisibility() == View.VISIBLE, 10000));
        // Once the application is confirmed, the rating screen is pushed on top.
        assertTrue(top(main) instanceof RateFragmentStars);
    }

    @Test
    public void aQuickApplyThatFailsIsReportedAndCanBeSentAgain() throws Exception {
        MainActivity main = startLoggedIn();
        ResultsFragment results = search(main, "Casier");
        // From here on, aplicaJob replies fail.
        api().fail("aplicaJob");
        row(results, 0).findViewById(R.id.ll_aplica).performClick();
        // The long timeout covers the quick-apply countdown plus the failed request before the
        // alert appears.
        assertTrue(idleUntil(() -> alerts(main).contains("Aplicatia nu a putut fi inregistrata."), 15000));
        // After the failure the row returns to the apply button so the user can send the
        // application again.
        assertTrue(idleUntil(() -> row(results, 0).findViewById(R.id.layout_aplica).getVisibility() == View.VISIBLE, 10000));
        assertFalse(api().appliedJobIds(USER_EMAIL).contains("1003"));
    }

    @Test
    public void aNewSearchStartsNoNewNetworkThreads() {
        MainActivity main = startMain(false);
        search(main, "Casier");
        main.onBackPressed();
        idleFor(500);
        // The threads are counted after a first search has already created any dispatchers, so a
        // second identical search must reuse them.
        long threads = networkThreads();
        search(main, "Casier");
        assertEquals(threads, networkThreads());
    }

    private static long networkThreads() {
        // This counts live Volley dispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void resultsLoadTheNextPageAtTheEndAndSortByDate() throws Exception {
        // Sixty copies plus the original give 61 matching jobs.
        api().copyJob("1003", 60);
        MainActivity main = startMain(false);
        ResultsFragment results = search(main, "Casier");
        assertEquals("61 de joburi", text(results.getView(), R.id.txt_results_count));
        // The first page holds 50 of the 61 jobs.
        assertEquals(50, list(results).getAdapter().getCount());

        // Selecting the last loaded row triggers the next page load.
        list(results).setSelection(49);
        waitForResults(results, 2);
        assertEquals(2, lastQuery().getInt("page_no"));
        // Page 2 appends the remaining 11 jobs to the first 50.
        assertEquals(61, list(results).getAdapter().getCount());

        results.getView().findViewById(R.id.txt_results_sort).performClick();
        idleFor(500);
        SortNewFragment sort = top(main);
        ListView choices = sort.getView().findViewById(R.id.list);
        choose(choices, "Dată publicare");
        waitForResults(results, 3);
        // Sort and paging parameters are checked on the request itself, not only on the screen.
        assertEquals("bdate", lastQuery().getString("sort"));
        // A new sort starts again from page 1, and the list drops back to the 50 jobs of that
        // page.
        assertEquals(1, lastQuery().getInt("page_no"));
        assertEquals("Sortare: Dată publicare", text(results.getView(), R.id.txt_results_sort));
        assertEquals(50, list(results).getAdapter().getCount());
    }

    @Test
    public void quickApplyCancelledInTimeAndActionsThatNeedAnAccount() throws Exception {
        MainActivity main = startLoggedIn();
        ResultsFragment results = search(main, "Casier");
        row(results, 0).findViewById(R.id.ll_aplica).performClick();
        idleFor(500);
        row(results, 0).findViewById(R.id.txt_anuleaza_aplicare).performClick();
        // Waiting longer than the countdown proves the cancelled application is never sent.
        idleFor(6000);
        assertEquals(0, api().calls("aplicaJob"));
        assertEquals(View.VISIBLE, row(results, 0).findViewById(R.id.layout_aplica).getVisibility());

        // An expired session: saving the search is refused (301) and the user is logged out.
        GlobalSingleton.getInstance().setToken("expired");
        results.getView().findViewById(R.id.img_results_save).performClick();
        assertTrue(idleUntil(() -> !GlobalSingleton.getInstance().isLoggedIn(), 10000));
        // The refused save leaves the account with only the saved search it started with.
        assertEquals(1, savedSearches().length());

        // Logged out: saving the job or the search asks for the account and sends nothing.
        row(results, 0).findViewById(R.id.save).performClick();
        idleFor(300);
        assertEquals("Intră în contul tău pentru a salva acest job!", ShadowToast.getTextOfLatestToast());
        results.getView().findViewById(R.id.img_results_save).performClick();
        idleFor(300);
        // Logged out, neither removing nor adding a saved job reaches the server.
        assertEquals(0, api().calls("deleteSavedJob") + api().calls("ADD_JOB"));
        // The single saved-search call is the one refused earlier.
        assertEquals(1, api().calls("ADD_SAVED_SEARCH"));
    }
}
