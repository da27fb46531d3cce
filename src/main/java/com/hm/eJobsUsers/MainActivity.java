package com.hm.eJobsUsers;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.networking.requesthandler;
import com.hm.eJobsUsers.services.MyAnalyticsService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.aplica.AplicaFragment;
import com.hm.eJobsUsers.ui.aplica.MiniinterviuFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.profil.AplicariFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;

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

    private static boolean inBackground = true;
    private boolean keyboardShown = false;
    private View loading, loadingBottom, updateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config.init(this);
        GlobalSingleton.context = this;
        requesthandler.initInstance(this);
        setContentView(R.layout.activity_main);
        AlertMaster.init(this, findViewById(R.id.main_alert));

        loading = findViewById(R.id.main_loading);
        loadingBottom = findViewById(R.id.main_loading_bottom);
        updateView = findViewById(R.id.main_update);
        updateView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));
        jobsCount = getIntent().getIntExtra("count", -1);
        watchKeyboard();

        if (savedInstanceState == null)
            goToHome();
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
        fm.popBackStack((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A screen that goes cancels every pending request (BaseFragment.onDestroy), so the old
        // screens go before the new one starts its own.
        fm.executePendingTransactions();
        Fragment current = fm.findFragmentById(R.id.container);
        if (current != null)
            fm.beginTransaction().remove(current).commitNowAllowingStateLoss();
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
        for (int i = 0; i < n && i < fm.getBackStackEntryCount(); i++)
            fm.popBackStack();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        if (top instanceof HomeFragment && ((HomeFragment) top).invertDribbleAnim())
            return;
        if (top instanceof AplicaFragment && ((AplicaFragment) top).gobackSimple())
            return;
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
        NomenclatorResponse.Rezultate r = GlobalSingleton.getInstance().nomenclatoare;
        return r != null && r.limba != null && r.starecivila != null && r.nivellimba != null
                && r.orase != null && r.tipjob != null && r.nivelcariera != null && r.nivelstudii != null
                && r.niveleducatie != null && r.moneda != null && r.departamente != null && r.industrii != null;
    }

    /**
     * Opens the job's external page when it has one (returns true); otherwise opens the apply
     * screen for it (returns false).
     */
    public boolean doAplica(BaseFragment caller, String urlExtern, String titlu, String companie, String jobId,
                            boolean isFromQuickApply, String listing) {
        if (urlExtern != null && urlExtern.length() > 3 && !urlExtern.startsWith("mailto")) {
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
        fragment.parent = caller;
        fragment.myparent = caller;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment);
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
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, fragment);
        ft.addToBackStack("miniinterviu");
        ft.commitAllowingStateLoss();
    }

    public void sendCustomEvent(String category, String action, String label) {
        Bundle bun = new Bundle();
        bun.putString("category", cropString(category));
        bun.putString("label", cropString(label));
        MyAnalyticsService.sendMessage(this, category, bun);
    }

    public void sendEventAplicareExtendedEx(String jobId, String label, String isFast) {
        Bundle bun = new Bundle();
        bun.putString("jobId", jobId);
        bun.putString("fromQuick", isFast);
        bun.putString("fromPush", GlobalSingleton.getInstance().getFromPushText());
        bun.putString("listingName", label);
        MyAnalyticsService.sendMessage(this, "aplicarejob", bun);
    }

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
        for (Fragment f : getSupportFragmentManager().getFragments())
            f.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int r : grantResults)
            granted &= r == android.content.pm.PackageManager.PERMISSION_GRANTED;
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
                boolean shown = height - r.bottom > height * 0.15;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (listenerKeyboard != null)
                        listenerKeyboard.doRefresh(shown);
                }
            }
        });
    }
}
