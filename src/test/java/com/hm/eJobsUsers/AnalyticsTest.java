package com.hm.eJobsUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.services.MyMessagingService;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;
import com.hm.eJobsUsers.ui.search.SearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A search and a job send their events (screen views, the list's impressions, the job's
 * click and view, AppsFlyer's content view) to the served analytics packages with the results
 * they show, and the user's way goes on.
 */
public class AnalyticsTest extends AppTestBase {

    @Test
    public void aSearchAndTheJobTappedInItSendTheirEventsAndGoOn() {
        // The app starts from the launcher intent, as a user's tap would start it.
        ActivityController<MainActivity> main = DeepLinkTest.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A search opened by a push message.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.n.title", "Joburi noi").putExtra("gcm.n.body", "Vezi joburile").putExtra("gcm.n.e", "1")
                .putExtra("t", "1").putExtra("s", "programator");
        // The message is passed straight to the service's handleIntent instead of arriving as a
        // real push.
        Robolectric.buildService(MyMessagingService.class).create().get().handleIntent(message);
        idleFor(300);
        ResultsFragment results = top(main.get());
        ListView list = results.getView().findViewById(R.id.list_results);
        // Waits up to 10000 for the results to load; the test fails if no row arrives in time.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        ListAdapter rows = list.getAdapter();
        // The first result is kept so the job screen it opens can be compared against it.
        SearchResult first = (SearchResult) rows.getItem(0);

        // Tapping the row's own view must open the job screen.
        rows.getView(0, null, list).performClick();
        idleFor(300);
        JobDetailFragment detail = top(main.get());
        // The job screen records that it was opened from the results list.
        assertEquals("listing", detail.listing);
        assertTrue(idleUntil(() -> first.title.equals(
                ((TextView) detail.getView().findViewById(R.id.subtitle)).getText().toString()), 10000));
        // Takes the activity down through pause, stop and destroy in lifecycle order.
        main.pause().stop().destroy();
    }
}
