/*
 * Opens the company page from the saved companies list, from a saved search's results and from a
 * saved job's logo. It checks what the page shows and does: details, media gallery, job rows, the
 * follow toggle, saving a job, quick apply with its cancel window, external apply, and the share
 * and map intents. The list helpers come from FragmentSalvateTest, and companyPage waits until the
 * page on top shows the expected number of job rows. Tests that apply quickly start through
 * startWithProfile, so the CV percentage and phone state are loaded first; the test that starts
 * without them lands on the easy-apply screen instead.
 */
package com.hm.eJobsUsers.ui.companie;

import static com.hm.eJobsUsers.ui.salvate.FragmentSalvateTest.list;
import static com.hm.eJobsUsers.ui.salvate.FragmentSalvateTest.openSalvate;
import static com.hm.eJobsUsers.ui.salvate.FragmentSalvateTest.row;
import static com.hm.eJobsUsers.ui.salvate.FragmentSalvateTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.aplica.MiniinterviuNouFragment;
import com.hm.eJobsUsers.ui.salvate.CautariAdapter;
import com.hm.eJobsUsers.ui.salvate.CompaniiAdapter;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.salvate.JoburiAdapterEx;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The company page, reached from the saved items and from a saved search's results. */
public class CompanieFragmentTest extends AppTestBase {

    /** Starts logged in with the CV completion and phone state a start with a session asks for. */
    private static MainActivity startWithProfile() {
        // Starts with a session, then reloads the stored values into GlobalSingleton and polls
        // until the CV percentage and phone confirmation arrive; idleUntil's result is ignored, so
        // a timeout does not fail here.
        MainActivity main = startMain(true);
        GlobalSingleton.getInstance().restorePreferences();
        idleUntil(() -> GlobalSingleton.getInstance().max_cv_percent > 0 && GlobalSingleton.getInstance().phone_confirmed, 5000);
        return main;
    }

    /** Waits for the company page on top to show its job rows. */
    private static CompanieFragment companyPage(MainActivity main, int jobs) {
        // Job rows are added after the profile loads, so the helper polls the row count and casts
        // only once the type has been checked.
        idleUntil(() -> top(main) instanceof CompanieFragment
                && ((CompanieFragment) top(main)).container_ll.getChildCount() == jobs, 8000);
        // A short extra idle lets the rows finish binding before the test reads them.
        idleFor(300);
        return top(main);
    }

    @Test
    public void companyPageShowsDetailsMediaAndJobsAndActsOnThem() throws Exception {
        MainActivity main = startWithProfile();
        FragmentSalvate salvate = openSalvate(main);
        // The first saved company is 502, as the request checked below shows.
        row(list(salvate, CompaniiAdapter.class), 0).performClick();
        CompanieFragment page = companyPage(main, 2);

        assertEquals("Carpat Retail SA", page.title.getText().toString());
        assertEquals("Bd. Unirii 45, București", page.txt_adresa_2.getText().toString());
        assertEquals("www.carpatretail.example", page.txt_website_2.getText().toString());
        // This company has no Facebook page, so its block stays hidden; the search-result company
        // in the next test shows one.
        assertEquals(View.GONE, page.fb_parent.getVisibility());
        assertTrue(api().lastRequest("getCompanyProfile").contains("\"502\""));
        assertEquals(1, page.parentMedia.getChildCount());
        View casier = page.container_ll.getChildAt(0), agent = page.container_ll.getChildAt(1);
        assertEquals("Casier", text(casier, R.id.title));
        // "Casier" is already among the saved jobs, so its save label starts as "Salvat".
        assertEquals("Salvat", text(casier, R.id.save));
        assertEquals("Agent vânzări", text(agent, R.id.title));
        assertEquals("4000 RON + comision", text(agent, R.id.txt_4));

        // Follow and unfollow.
        page.inima_container.performClick();
        // Company 502 starts as followed, so the first click unfollows it and the second follows
        // it again; each change is polled on the API's saved ids.
        assertTrue(idleUntil(() -> !api().savedCompanyIds(USER_EMAIL).contains("502"), 10000));
        // The idle lets the UI settle after the API call before the toggle is clicked again.
        idleFor(200);
        page.inima_container.performClick();
        assertTrue(idleUntil(() -> api().savedCompanyIds(USER_EMAIL).contains("502"), 10000));
        idleFor(200);

        // Save a job of the company.
        agent.findViewById(R.id.save).performClick();
        // "Agent vânzări" is job 1004, polled in the API's saved job ids.
        assertTrue(idleUntil(() -> api().savedJobIds(USER_EMAIL).contains("1004"), 10000));
        idleFor(200);
        assertEquals("Salvat", text(agent, R.id.save));

        // Quick apply, with its cancel window.
        agent.findViewById(R.id.ll_aplica).performClick();
        // Right after the tap the row shows a 3-second cancel countdown, and the application is
        // only sent after that window, so aplicaJob is polled for up to 8 seconds.
        assertEquals("ANULEAZĂ (3 sec)", text(agent, R.id.txt_anuleaza_aplicare));
        assertTrue(idleUntil(() -> api().calls("aplicaJob") == 1, 8000));
        JSONObject apply = new JSONObject(api().lastRequest("aplicaJob"));
        assertEquals("1004", apply.getString("anuntid"));
        // The request carries the job id and the location value "4" exactly as the page sends
        // them.
        assertEquals("4", apply.getString("location"));
        assertTrue(api().appliedJobIds(USER_EMAIL).contains("1004"));
        idleFor(300);
        assertEquals(View.VISIBLE, agent.findViewById(R.id.layout_aplicat).getVisibility());

        // Share and map.
        page.btn_2.performClick();
        // Share starts a chooser that wraps the send intent, whose text is the company link built
        // from id 502.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.jobboard.example/company/502", shared.getStringExtra(Intent.EXTRA_TEXT));
        page.txt_adresa_4.performClick();
        // Tapping the address starts a maps directions intent to the company's coordinates.
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.google.com/maps/dir/?api=1&&destination=44.4268, 26.1025&travelmode=driving",
                map.getDataString());

        // The gallery, on the tapped image.
        page.parentMedia.getChildAt(0).findViewById(R.id.img).performClick();
        idleFor(500);
        assertTrue(top(main) instanceof GalleryMediaFragment);
        // The gallery's child fragments hold one page per media item; the first is the tapped
        // image.
        GalleryDetailMediaFragment item = (GalleryDetailMediaFragment) ((GalleryMediaFragment) top(main))
                .getChildFragmentManager().getFragments().get(0);
        assertEquals("https://img.jobboard.example/media/502-1.jpg", item.md.url);
        assertEquals(View.VISIBLE, item.image.getVisibility());
    }

    @Test
    public void companyOfASearchResultShowsItsRequirementsVideoAndFacebookPage() {
        MainActivity main = startWithProfile();
        FragmentSalvate salvate = openSalvate(main);
        // The first saved search runs a queryEx search, whose results the test waits for.
        row(list(salvate, CautariAdapter.class), 0).performClick();
        idleUntil(() -> api().calls("queryEx") > 0, 5000);
        idleFor(500);
        ListView results = (ListView) top(main).getView().findViewById(R.id.list_results);
        // The logo area of the first result row opens that job's company page.
        row(results, 0).findViewById(R.id.elipsa_content).performClick();
        CompanieFragment page = companyPage(main, 2);

        assertEquals("Nordic Soft SRL", page.title.getText().toString());
        assertEquals("www.facebook.com/nordicsoft", page.txt_fb_2.getText().toString());

        // An application with an unanswered mini-interview points to it.
        View java = page.container_ll.getChildAt(0);
        assertEquals("Programator Java", text(java, R.id.title));
        // The label text has surrounding whitespace, hence the trim.
        assertEquals("Ai aplicat cu succes. Nu uita să completezi mini-interviul!",
                text(java, R.id.txt_aplicat_success_cerinte).trim());
        // An application with an unanswered mini-interview makes its applied layout clickable, and
        // the tap opens the mini-interview.
        java.findViewById(R.id.layout_aplicat).performClick();
        idleFor(500);
        assertTrue(top(main) instanceof MiniinterviuNouFragment);
        main.onBackPressed();
        idleFor(500);

        // The second media item is a video page, shown in a web view.
        page.parentMedia.getChildAt(1).findViewById(R.id.img).performClick();
        idleFor(500);
        GalleryMediaFragment gallery = top(main);
        // The pager opens on the tapped item, index 1.
        assertEquals(1, gallery.pager.getCurrentItem());
        // The pager may hold more than one page, so the video page is found as the child fragment
        // whose media is not an image; if several are, the last one wins.
        GalleryDetailMediaFragment item = null;
        for (androidx.fragment.app.Fragment f : gallery.getChildFragmentManager().getFragments())
            if (!((GalleryDetailMediaFragment) f).md.isImage) item = (GalleryDetailMediaFragment) f;
        assertEquals("https://www.jobboard.example/video/501-2", item.md.url);
        // A video item shows its page in the web view, not in the image view.
        assertEquals(View.VISIBLE, item.web.getVisibility());
    }

    /** Opens the page of company 503 from the logo of the saved job 1006. */
    private static CompanieFragment openDriverCompany(MainActivity main) {
        FragmentSalvate salvate = openSalvate(main);
        // Row 1 of the saved jobs is job 1006; tapping its logo opens company 503.
        row(list(salvate, JoburiAdapterEx.class), 1).findViewById(R.id.elipsa_content).performClick();
        CompanieFragment page = companyPage(main, 2);
        assertEquals("Danubius Logistic SRL", page.title.getText().toString());
        assertEquals("Șofer livrări", text(page.container_ll.getChildAt(0), R.id.title));
        return page;
    }

    @Test
    public void externalApplyAsksFirstAndACancelledQuickApplyIsNotSent() {
        MainActivity main = startWithProfile();
        CompanieFragment page = openDriverCompany(main);

        // An external job asks first, then opens the employer's site.
        page.container_ll.getChildAt(0).findViewById(R.id.ll_aplica).performClick();
        // External apply asks first; confirming the dialog starts the intent for the employer's
        // site.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.careers.example/apply/1006", site.getDataString());
        assertEquals(View.VISIBLE, page.container_ll.getChildAt(0).findViewById(R.id.layout_aplicat_extern).getVisibility());

        // Cancelled within its window, a quick apply is never sent.
        int sent = api().calls("aplicaJob");
        View engineer = page.container_ll.getChildAt(1);
        engineer.findViewById(R.id.ll_aplica).performClick();
        // Cancelling after 1 second falls inside the 3-second window, and the 5-second idle
        // outlasts it, so a send would have happened by the check.
        idleFor(1000);
        engineer.findViewById(R.id.txt_anuleaza_aplicare).performClick();
        idleFor(5000);
        assertEquals(sent, api().calls("aplicaJob"));
        // A cancelled apply puts the row back to its apply button.
        assertEquals(View.VISIBLE, engineer.findViewById(R.id.layout_aplica).getVisibility());
    }

    @Test
    public void withoutEnoughCvApplyingGoesToTheEasyApplyAndSendsNothing() {
        // Starts without the profile state startWithProfile waits for, so applying treats the CV
        // as not enough.
        MainActivity main = startMain(true);
        CompanieFragment page = openDriverCompany(main);

        page.container_ll.getChildAt(1).findViewById(R.id.ll_aplica).performClick();
        idleFor(500);
        // The class is compared by name.
        assertEquals("com.hm.eJobsUsers.ui.aplica.EasyApplyFragment", top(main).getClass().getName());
        assertEquals(0, api().calls("aplicaJob"));
    }

    @Test
    public void unfollowingACompanyOpenedFromTheSavedListDropsItThereOnClose() {
        MainActivity main = startMain(true);
        FragmentSalvate salvate = openSalvate(main);
        ListView companies = list(salvate, CompaniiAdapter.class);
        row(companies, 0).performClick();
        CompanieFragment page = companyPage(main, 2);

        page.inima_container.performClick();
        // The page was opened following company 503, so the click unfollows it through one
        // DEL_COMPANY call.
        assertTrue(idleUntil(() -> api().calls("DEL_COMPANY") == 1, 10000));
        idleFor(200);
        // The saved list underneath still has its one row while the page stays open.
        assertEquals(1, companies.getAdapter().getCount());
        main.onBackPressed();
        // Closing the page makes the saved screen load companies again, the second GET_COMPANY
        // call, after which the list is empty.
        assertTrue(idleUntil(() -> api().calls("GET_COMPANY") == 2
                && list(top(main), CompaniiAdapter.class).getAdapter().getCount() == 0, 10000));
    }
}
