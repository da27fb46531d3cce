/*
 * Checks the home screen shown at start: the background video, greeting, active job count, keyword
 * suggestions, the city choice and the search they start. A second test covers the sign-up entry,
 * the location alert without permission and the greeting for a logged-in user. The first test
 * follows a keyword suggestion through the city screen into ResultsFragment, reads the queryEx
 * request the API received, and returns home, where the keyword appears in the history. rowOf
 * finds a row by its label in adapters holding either CellFilter or SearchTermContainer items.
 */
package com.hm.eJobsUsers.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.altele.TCFragment;
import com.hm.eJobsUsers.ui.search.CellFilter;
import com.hm.eJobsUsers.ui.search.OraseFiltreFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;
import com.hm.eJobsUsers.ui.search.SearchTermContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The home screen: greeting, job count, keyword with suggestions, city, search. */
public class HomeFragmentTest extends AppTestBase {

    /**
     * Reads the text of the TextView with the given id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Rows are CellFilter items in the city list and SearchTermContainer items in the suggestions;
     * any other item type fails the cast.
     */
    private static int rowOf(ListAdapter adapter, String term) {
        for (int k = 0; k < adapter.getCount(); k++) {
            Object item = adapter.getItem(k);
            String label = item instanceof CellFilter ? ((CellFilter) item).label : ((SearchTermContainer) item).term;
            if (label.equals(term)) return k;
        }
        // A missing row fails with its label instead of returning an index that would click the
        // wrong row.
        throw new AssertionError("no row " + term);
    }

    @Test
    public void homeGreetsSuggestsPicksACityAndSearches() throws Exception {
        // The player here knows no video: any source is taken as a ten-minute one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Starts without a session, so the sign-in block is shown.
        MainActivity main = startMain(false);
        // The video starts playing only after the player has prepared the fake ten-minute media.
        assertTrue(idleUntil(() -> ((HomeFragment) top(main)).videoView.isPlaying(), 5000));
        View home = top(main).getView();
        assertEquals("Aplică fără frică", text(home, R.id.txt_title));
        assertEquals(api().activeJobCount() + " joburi active", text(home, R.id.txt_nrOfJobs));
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_signin).getVisibility());

        // Tapping the touch view opens keyword entry with its suggestions list.
        home.findViewById(R.id.touch_view).performClick();
        idleFor(1000);
        EditText keyword = home.findViewById(R.id.txt_job);
        ListView suggestions = home.findViewById(R.id.list_suggestions);
        // No history yet: the message instead of the list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_mesaj).getVisibility());
        keyword.setText("pro");
        // Three typed characters, "pro", bring the two matching suggestions.
        assertTrue(idleUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 2, 10000));

        home.findViewById(R.id.txt_orase).performClick();
        idleFor(500);
        OraseFiltreFragment cities = top(main);
        ListView cityList = cities.getView().findViewById(R.id.list);
        int cluj = rowOf(cityList.getAdapter(), "Cluj-Napoca");
        // Rows are clicked by position with no view, which is enough for the item-click listener.
        cityList.performItemClick(null, cluj, cluj);
        // The img button closes the city screen and applies the choice to the home screen.
        cities.getView().findViewById(R.id.img).performClick();
        idleFor(500);
        assertEquals("Cluj-Napoca", text(home, R.id.txt_orase));
        // The chosen city is stored in the filter as its id, "14".
        assertArrayEquals(new String[]{"14"}, GlobalSingleton.getInstance().getFilter(GlobalSingleton.ORASE_KEY));

        int java = rowOf(suggestions.getAdapter(), "Programator Java");
        // Picking a suggestion starts the search at once, and the results screen opens on top.
        suggestions.performItemClick(null, java, java);
        idleUntil(() -> api().calls("queryEx") > 0, 5000);
        assertTrue(top(main) instanceof ResultsFragment);
        JSONObject query = new JSONObject(api().lastRequest("queryEx"));
        assertEquals("Programator Java", query.getString("q"));
        // The query sends the city filter as a numeric array, [14].
        assertEquals("[14]", query.getJSONArray("oras").toString());

        // Back on the home screen, the keyword is in the history shown below three characters.
        main.onBackPressed();
        idleFor(500);
        // With fewer than three characters the list shows the search history instead of
        // suggestions.
        keyword.setText("");
        idleFor(200);
        assertEquals(View.GONE, home.findViewById(R.id.txt_mesaj).getVisibility());
        assertEquals("Programator Java", ((SearchTermContainer) suggestions.getAdapter().getItem(0)).term);
    }

    @Test
    public void signUpEntryGreetingByNameAndLocationWithoutPermission() {
        MainActivity main = startMain(false);
        View home = top(main).getView();
        // The location is asked at start (no city saved yet); without permission it is refused.
        assertTrue(idleUntil(() -> "Servicii locație oprite!".equals(
                ((TextView) main.findViewById(R.id.txt_alert)).getText().toString()), 10000));

        // The create-account entry opens TCFragment first.
        home.findViewById(R.id.txt_create).performClick();
        idleFor(500);
        assertTrue(top(main) instanceof TCFragment);

        // Logged in, with the name and sex an earlier profile visit stored.
        GlobalSingleton.getInstance().setToken(api().login(USER_EMAIL, USER_PASSWORD));
        GlobalSingleton.getInstance().setNume("Ana");
        GlobalSingleton.getInstance().setSex(2);
        // goToHome builds the home screen again, so the old view is dropped and the view is read
        // afresh below.
        main.goToHome();
        idleFor(500);
        home = top(main).getView();
        // The greeting uses the stored name, "Ana".
        assertEquals("Buna, Ana!", text(home, R.id.txt_title));
        assertEquals(View.GONE, home.findViewById(R.id.container_signin).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_logged).getVisibility());
    }
}
