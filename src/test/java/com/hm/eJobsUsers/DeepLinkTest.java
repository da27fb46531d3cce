package com.hm.eJobsUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.altele.TCFragment;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A link of the site, opened with the app, shows the screen it names. */
public class DeepLinkTest extends AppTestBase {

    /**
     * Starts the app with an intent as the system does (SplashActivity) and returns the main
     * screen it opens.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        idleFor(500);
        return main;
    }

    private ActivityController<MainActivity> shown;

    /** Opens a link with the app, which closes the main screen a previous link opened. */
    private MainActivity open(String link) {
        if (shown != null)
            shown.pause().stop().destroy();
        shown = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return shown.get();
    }

    @After
    public void closeTheLastScreen() {
        if (shown != null)
            shown.pause().stop().destroy();
    }

    /** The site's address as SplashActivity's link rules name it (read from there, not written here). */
    static String site() throws Exception {
        String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/hm/eJobsUsers/SplashActivity.java")), "UTF-8");
        Matcher m = Pattern.compile("data\\.endsWith\\(\"([^\"/]+)\"\\)").matcher(source);
        assertTrue(m.find());
        return "https://" + m.group(1);
    }

    private static <T extends Fragment> T shows(Class<T> screen, MainActivity main) {
        Fragment top = top(main);
        assertEquals(screen, top.getClass());
        return screen.cast(top);
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        GlobalSingleton.getInstance().setToken(api().login(USER_EMAIL, USER_PASSWORD));
        String site = site();

        assertTrue(shows(ProfilContainerFragment.class, open(site + "/user/cv.php?cv_lang=en")).shouldOpenEngleza);
        assertTrue(shows(ProfilContainerFragment.class, open(site + "/user/cv.php?cv_lang=ro")).shouldOpenRomana);
        assertTrue(shows(SetariFragment.class, open(site + "/user/setari-alerte")).scrollToNotification);
        assertTrue(shows(ProfilContainerFragment.class,
                open(site + "/user/activitate?s=interviuri_programate&utm_campaign=missedInterviewEmail")).shouldOpenInterviuri);
        assertEquals("programator java", shows(ResultsFragment.class, open(site + "/locuri-de-munca/programator-java/")).keyword);

        MainActivity main = open(site + "/user/locuri-de-munca/programator-java/1002");
        assertEquals("1002", shows(JobDetailFragment.class, main).getArguments().getString("job_id"));
        assertTrue(idleUntil(() -> api().calls("JOB_DETAILS") > 0, 10000));
        assertTrue(api().lastRequest("JOB_DETAILS").contains("1002"));

        assertEquals("501", shows(CompanieFragment.class, open(site + "/company/nordic-soft/501")).id);
        assertTrue(idleUntil(() -> api().calls("COMPANY_DETAILS") > 0, 10000));
        assertTrue(api().lastRequest("COMPANY_DETAILS").contains("501"));

        // The login screen's Facebook button needs the Facebook SDK started, which the app does
        // nowhere yet (the login's job); started here with a stand-in app id.
        FacebookSdk.setApplicationId("1");
        FacebookSdk.setClientToken("1");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        shows(LoginFragment.class, open(site + "/login"));
        shows(TCFragment.class, open(site + "/inregistrare"));
        shows(HomeFragment.class, open(site + "/company"));
        shows(HomeFragment.class, open(site));
    }

    @Test
    public void aLinkOpensTheMainScreenOnceWhenTheJobCountArrivesLater() throws Exception {
        // A later start, with the lists stored: when they cannot be checked, the stored ones are
        // used as they are, and the job count is asked for at once.
        assertTrue(SplashActivityTest.startSplash(30000) != null);
        idleFor(500);
        newProcess();
        api().reset();
        api().fail("getLastUpdate");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(site() + "/inregistrare"))).setup().get();
        assertTrue(idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null, 30000));
        assertTrue(idleUntil(() -> api().calls("getTotalJobs") > 0, 30000));
        idleFor(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aShortSearchLinkOpensTheResultsOfWhereItLeads() throws Exception {
        MainActivity main = open(site() + "/searchjobs?q=Inginer%20produc%C8%9Bie");
        assertEquals("inginer productie", shows(ResultsFragment.class, main).keyword);

        // A short link the site does not resolve still opens the results, with no words.
        assertEquals("", shows(ResultsFragment.class, open(site() + "/searchjobs?q=")).keyword);
    }

    @Test
    public void linksOutsideTheRulesOpenTheHomeScreen() throws Exception {
        String site = site();
        // A job or company link needs a numeric id after its name; a company's name alone, or
        // the pages the ids would follow, open the home screen.
        shows(HomeFragment.class, open(site + "/user/locuri-de-munca/programator-java/azi"));
        shows(HomeFragment.class, open(site + "/user/locuri-de-munca/"));
        shows(HomeFragment.class, open(site + "/company/nordic-soft/despre"));
        shows(HomeFragment.class, open(site + "/company/nordic-soft"));
        // The activity page opens the interviews only for its interviews tab.
        shows(HomeFragment.class, open(site + "/user/activitate?s=aplicari"));
        // A link of another site.
        shows(HomeFragment.class, open("https://www.example.org/locuri-de-munca/casier/"));
    }
}
