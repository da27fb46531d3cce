/*
 * Hosts every screen of the app as a fragment in R.id.container, together with the shared loading,
 * update and alert overlays. onCreate first points the shared helpers (config,
 * GlobalSingleton.context, requesthandler) at this activity, then builds the layout, the keyboard
 * watcher and the home screen, and finally opens what the launch intent names. Intents also arrive
 * later through onNewIntent and through a local broadcast, and all three paths go through
 * openFromIntent, which adds a screen above home with a back-stack entry. Tab switches empty the
 * back stack instead. Permission results and keyboard changes reach fragments through the public
 * listener fields they set.
 */
package com.hm.eJobsUsers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.networking.requesthandler;
import com.hm.eJobsUsers.nomenclatoare.nomenclatorObj;
import com.hm.eJobsUsers.services.MyAnalyticsService;
import com.hm.eJobsUsers.services.MyAppIndexingService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.account.CreateAccountFragment;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.altele.TCFragment;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.aplica.AplicaFragment;
import com.hm.eJobsUsers.ui.aplica.MiniinterviuFragment;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.profil.AplicariFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.FiltreFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;

import java.io.File;

/**
 * Hosts every screen: each is a BaseFragment placed in R.id.container; the tab screens carry the
 * bottom tab bar (ui.bottom_view) in their own layouts.
 */
public class MainActivity extends BaseActivity {

    /**
     * Told the result of the storage (34) and camera (35) permission requests.
     */
    public RefreshListener listenerRefresh;
    /**
     * Told the result of the location permission request (95).
     */
    public RefreshListener listenerRefreshLocation;
    /**
     * Told when the soft keyboard shows (true) or hides (false).
     */
    public RefreshListener listenerKeyboard;
    /**
     * When true, the next back press pops one more screen.
     */
    public boolean goTwoStepsBack = false;

    /**
     * Static, so it is shared by every instance; it stays true until some MainActivity has
     * resumed, and isAppInBackground reads it.
     */
    private static boolean inBackground = true;
    /**
     * The last state reported to listenerKeyboard, so the listener is told only when the keyboard
     * state changes, not on every layout pass.
     */
    private boolean keyboardShown = false;
    private View loading, loadingBottom, updateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared references must point at this activity before the layout and the first
        // requests are built; onResume sets them again so they point back here whenever this
        // activity returns to the front.
        config.init(this);
        GlobalSingleton.context = this;
        requesthandler.initInstance(this);
        setContentView(R.layout.activity_main);
        AlertMaster.init(this, findViewById(R.id.main_alert));

        loading = findViewById(R.id.main_loading);
        loadingBottom = findViewById(R.id.main_loading_bottom);
        updateView = findViewById(R.id.main_update);
        // The update banner opens this package's store page with ACTION_VIEW.
        updateView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));
        // The "count" extra of the launch intent, with -1 when it is missing, the same value
        // BaseActivity uses for unknown.
        jobsCount = getIntent().getIntExtra("count", -1);
        watchKeyboard();
        // Home's video is set up each time home has resumed (its onResume clears it for this).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof HomeFragment)
                    ((HomeFragment) f).initVideo();
            }
        }, false);
        // The server's flag (read at the start) asks for the prompt; without it the store decides.
        if (GlobalSingleton.getInstance().updateFlag)
            showUpdate();
        else
            MyAppIndexingService.checkVersionCode(this);

        // savedInstanceState is null only on a fresh start. On recreation the FragmentManager
        // restores the screens itself, so adding home again would stack a duplicate. Home goes
        // first so that the screen openFromIntent adds lies above it.
        if (savedInstanceState == null)
            goToHome();
        if (savedInstanceState == null)
            openFromIntent(getIntent());
        // Registered here and unregistered in onDestroy, so push broadcasts are handled for the
        // whole life of the activity, even while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.hm.eJobsUsers"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        config.init(this);
        GlobalSingleton.context = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared by onResume, so between onPause and the next onResume the app reports itself as
        // in the background.
        inBackground = true;
    }

    public static boolean isAppInBackground() {
        return inBackground;
    }

    /**
     * Shows a tab's screen as the only one: the back stack is emptied first.
     */
    private void showTab(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry immediately, so back from the
        // new tab cannot return to an earlier screen.
        fm.popBackStackImmediate((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The screen left is destroyed before the new one starts: BaseFragment.onDestroy cancels
        // every pending request, the new screen's first downloads included.
        Fragment current = fm.findFragmentById(R.id.container);
        if (current != null)
            fm.beginTransaction().remove(current).commitNowAllowingStateLoss();
        // commitAllowingStateLoss lets the switch go through after the state was saved, at the
        // cost of it not being restored if the activity is recreated.
        fm.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    public void goToHome() {
        showTab(new HomeFragment());
    }

    public void goToSalvate() {
        showTab(new FragmentSalvate());
    }

    public void goToProfil() {
        showTab(new ProfilContainerFragment());
    }

    public void goToAplicari() {
        showTab(new AplicariFragment());
    }

    public void goToAltele() {
        showTab(new AlteleFragment());
    }

    /**
     * Opens the "more" screen above the current one, so back returns to it.
     */
    public void showAltele() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, new AlteleFragment());
        ft.addToBackStack("");
        ft.commitAllowingStateLoss();
    }

    public void removelastFragments(int n) {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack only queues the pop, so the entry count does not drop inside the loop; the
        // bound caps n at the current count. For example, n = 3 with 2 entries pops 2.
        for (int i = 0; i < n && i < fm.getBackStackEntryCount(); i++)
            fm.popBackStack();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        // Home gets the first chance at back to reverse its animation. When it returns true, the
        // press is consumed and nothing else happens.
        if (top instanceof HomeFragment && ((HomeFragment) top).invertDribbleAnim())
            return;
        // The apply screen is told about the press, but back still proceeds below.
        if (top instanceof AplicaFragment)
            ((AplicaFragment) top).gobackSimple();
        // One extra pop is queued before super's own pop, so two screens leave. The flag is reset
        // so it applies to a single press only.
        if (goTwoStepsBack) {
            goTwoStepsBack = false;
            getSupportFragmentManager().popBackStack();
        }
        super.onBackPressed();
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public void showLoadingBottom() {
        loadingBottom.setVisibility(View.VISIBLE);
    }

    public void hideLoadingBottom() {
        loadingBottom.setVisibility(View.GONE);
    }

    public void showUpdate() {
        updateView.setVisibility(View.VISIBLE);
    }

    public void hideUpdate() {
        updateView.setVisibility(View.GONE);
    }

    /**
     * True when every lookup list the screens read is loaded.
     */
    public boolean allNomenclatoareHaveValue() {
        // Returns false while the lists are not loaded at all, or while any one of the eleven
        // lists checked is still null.
        NomenclatorResponse.Rezultate r = GlobalSingleton.getInstance().nomenclatoare;
        return r != null && r.limba != null && r.starecivila != null && r.nivellimba != null
                && r.orase != null && r.tipjob != null && r.nivelcariera != null && r.nivelstudii != null
                && r.niveleducatie != null && r.moneda != null && r.departamente != null && r.industrii != null;
    }

    /**
     * Opens the job's external page when it has one (returns true); otherwise opens the apply
     * screen for it, which loads the job's details (mini-interview, rejections) itself (returns
     * false).
     */
    public boolean doAplica(BaseFragment caller, String urlExtern, String titlu, String companie, String jobId,
                            boolean isFromQuickApply, String listing) {
        // Only a URL longer than 3 characters that does not start with "mailto" counts as
        // external. For example, "mailto:hr@x" or null falls through to the in-app apply screen.
        if (urlExtern != null && urlExtern.length() > 3 && !urlExtern.startsWith("mailto")) {
            // The job is marked as applied, locally and for a logged-in user on the server, before
            // the browser is opened.
            GlobalSingleton.getInstance().applySilentId(jobId);
            sendCustomEvent("aplicareexterna", "", "");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlExtern)));
            return true;
        }
        AplicaFragment fragment = new AplicaFragment();
        fragment.listing = listing;
        fragment.isFromQuickApply = isFromQuickApply;
        fragment.jobid = jobId;
        fragment.jobName = titlu;
        fragment.jobCompany = companie;
        fragment.isFromSwipe = true;
        fragment.parent = caller;
        fragment.myparent = caller;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment);
        // Added with add, not replace, so the caller stays alive below; it is set as parent and
        // myparent.
        ft.addToBackStack("aplica");
        ft.commitAllowingStateLoss();
        return false;
    }

    public void showMiniinterviu(String[] intrebari, String lang, String jobid, String jobName, String jobCompany,
                                 AplicaFragment parent, BaseFragment myparent) {
        MiniinterviuFragment fragment = new MiniinterviuFragment();
        fragment.interviu = intrebari;
        fragment.language = lang;
        fragment.jobid = jobid;
        fragment.jobName = jobName;
        fragment.jobCompany = jobCompany;
        fragment.parent = parent;
        fragment.myparent = myparent;
        // The cover letter chosen on the apply screen goes with the answers.
        if (parent != null && parent.scrisoare_selectata != null)
            fragment.scrisoare_selectata = new nomenclatorObj(String.valueOf(parent.scrisoare_selectata.id),
                    parent.scrisoare_selectata.content);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment);
        ft.addToBackStack("miniinterviu");
        ft.commitAllowingStateLoss();
    }

    public void sendCustomEvent(String category, String action, String label) {
        Bundle bun = new Bundle();
        // Category and label go through cropString (trimmed, at most 99 characters); the event
        // name is the category as given.
        bun.putString("category", cropString(category));
        bun.putString("label", cropString(label));
        MyAnalyticsService.sendMessage(this, category, bun);
    }

    /**
     * The apply event as BaseFragment.sendEventAplicareExtended fills it, with the layout the job
     * was applied from ("list" or "carousel").
     */
    public void sendEventAplicareExtendedEx(String isFast, String label, String layoutType) {
        Bundle bun = new Bundle();
        bun.putString("fromQuick", isFast);
        bun.putString("fromPush", GlobalSingleton.getInstance().getFromPushText());
        bun.putString("listingName", label);
        bun.putString("layoutType", layoutType);
        MyAnalyticsService.sendMessage(this, "aplicarejob", bun);
    }

    /**
     * A null input gives "". Otherwise the string is trimmed and keeps its first 99 characters, so
     * a 150-character label becomes 99.
     */
    public String cropString(String s) {
        if (s != null)
            s = s.trim();
        else s = "";
        if (s.length() > 99)
            s = s.substring(0, 99);
        return s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment the manager holds at the top level gets every result and has to pick its
        // own requestCode.
        for (Fragment f : getSupportFragmentManager().getFragments())
            f.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only when there is at least one result and every result is PERMISSION_GRANTED.
        // An empty array, from a cancelled request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults)
            granted &= r == android.content.pm.PackageManager.PERMISSION_GRANTED;
        // Requests 34 and 35 share listenerRefresh; codes other than 34, 35 and 95 are ignored.
        if ((requestCode == 34 || requestCode == 35) && listenerRefresh != null)
            listenerRefresh.doRefresh(granted);
        else if (requestCode == 95 && listenerRefreshLocation != null)
            listenerRefreshLocation.doRefresh(granted);
    }

    private void watchKeyboard() {
        final View root = findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int height = root.getRootView().getHeight();
                // The keyboard counts as shown when the part of the window below the visible frame
                // is more than 15% of the root height. For example, height 2000 and r.bottom 1200
                // gives 800 > 300, so shown; r.bottom 1900 gives 100 < 300, so hidden, which
                // leaves room for a navigation bar.
                boolean shown = height - r.bottom > height * 0.15;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (listenerKeyboard != null)
                        listenerKeyboard.doRefresh(shown);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    /**
     * A download's notification (MyMessagingService.sendDownloadNotification) brings this screen
     * back with the file's name.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the launch
        // intent.
        setIntent(intent);
        openFromIntent(intent);
    }

    /**
     * MyMessagingService's local broadcast of a push message received while this screen is in
     * front.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openFromIntent(intent);
        }
    };

    /**
     * Opens what an intent names, above the home screen: a downloaded file (download_file_name),
     * a push message (t, with j = job ids, s = search, u = link, l = listing name) or a link of
     * the site (type, with url, idjob; see SplashActivity.onNewIntent).
     */
    private void openFromIntent(Intent intent) {
        String fileName = intent.getStringExtra("download_file_name");
        // Checked in a fixed order: a downloaded file first, then a push message ("t"), then a
        // site link ("type"); an intent with none of these extras opens nothing.
        if (fileName != null) {
            openDownloadedFile(fileName);
        } else if (intent.getStringExtra("t") != null) {
            // Sets the flag that getFromPushText reports in later analytics events; nothing here
            // clears it.
            GlobalSingleton.getInstance().setFromPush(true);
            String jobs = intent.getStringExtra("j"), search = intent.getStringExtra("s"), link = intent.getStringExtra("u");
            // Only the first id of the comma list is opened, so "12, 34" opens job "12".
            if (!TextUtils.isEmpty(jobs))
                openJob(jobs.split(",")[0].trim(), intent.getStringExtra("l"));
            else if (!TextUtils.isEmpty(search))
                openSearch(search);
            else if (!TextUtils.isEmpty(link))
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (intent.getStringExtra("type") != null) {
            openLink(intent.getStringExtra("type"), intent.getStringExtra("url"), intent.getStringExtra("idjob"));
        }
    }

    private void openLink(String type, String url, String id) {
        // type cannot be null here, because openFromIntent calls this only after checking the
        // "type" extra.
        switch (type) {
            case "cven":
            case "cvro":
            case "interviu": {
                ProfilContainerFragment profil = new ProfilContainerFragment();
                // Exactly one of the three flags is true, chosen by the link type.
                profil.shouldOpenEngleza = type.equals("cven");
                profil.shouldOpenRomana = type.equals("cvro");
                profil.shouldOpenInterviuri = type.equals("interviu");
                openScreen(profil);
                break;
            }
            case "alerte": {
                SetariFragment setari = new SetariFragment();
                setari.scrollToNotification = true;
                openScreen(setari);
                break;
            }
            // Slashes and hyphens become single spaces and the ends are trimmed, so
            // "programator-java/" gives "programator java", and a null url gives "".
            case "search":
                // The part of the link after /locuri-de-munca/, e.g. "programator-java/", as words.
                openSearch(url == null ? "" : url.replaceAll("[/-]+", " ").trim());
                break;
            case "job":
                openJob(id, null);
                break;
            case "company": {
                CompanieFragment companie = new CompanieFragment();
                companie.id = id;
                openScreen(companie);
                break;
            }
            case "login":
                openScreen(new LoginFragment());
                break;
            case "register": {
                // As from the home screen: the terms first, then the account creation.
                TCFragment terms = new TCFragment();
                // On success the account screen replaces the terms screen with a new back-stack
                // entry; on failure the terms screen simply closes and nothing opens.
                terms.listeners = new TCFragment.OnTCDone() {
                    @Override
                    public void didClose(boolean success) {
                        if (success) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // replace takes every screen in the container off, home included, so
                            // the account screen is shown alone; popping this entry brings them
                            // back.
                            ft.replace(R.id.container, new CreateAccountFragment());
                            ft.addToBackStack("");
                            ft.commitAllowingStateLoss();
                        }
                    }
                };
                openScreen(terms);
                break;
            }
            default:
                // "base": the home screen, already shown.
                break;
        }
    }

    private void openJob(String jobId, String listing) {
        JobDetailFragment detail = new JobDetailFragment();
        Bundle args = new Bundle();
        // The job id goes in the "job_id" argument, and the listing name is set only when it is
        // not empty.
        args.putString("job_id", jobId);
        detail.setArguments(args);
        if (!TextUtils.isEmpty(listing))
            detail.listing = listing;
        openScreen(detail);
    }

    /**
     * The results above their filters, as the home screen's search opens them.
     */
    private void openSearch(String keyword) {
        ResultsFragment results = new ResultsFragment();
        results.keyword = keyword;
        FiltreFragment filtre = new FiltreFragment();
        filtre.parent = results;
        filtre.hasLiveFilters = true;
        results.fragment_filtre = filtre;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Filters are added before results, so results lie on top. Both are in one transaction and
        // one back-stack entry, so a single back press removes both.
        ft.add(R.id.container, filtre);
        ft.add(R.id.container, results);
        ft.addToBackStack("");
        ft.commitAllowingStateLoss();
    }

    private void openScreen(Fragment fragment) {
        // Added rather than replaced, so the screen below keeps its state and shows again after
        // back.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment);
        ft.addToBackStack("");
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens a file the app saved in the public Downloads folder with an app that shows its type.
     */
    private void openDownloadedFile(String fileName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // FileProvider turns the file into a content Uri under the "com.hm.eJobsUsers.provider"
        // authority, and the read-grant flag below lets the chosen app open it.
        Uri uri = FileProvider.getUriForFile(this, "com.hm.eJobsUsers.provider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase());
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, type != null ? type : "*/*");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
        } catch (ActivityNotFoundException e) {
            Log.e("MainActivity", "no app opens " + fileName, e);
        }
    }
}
