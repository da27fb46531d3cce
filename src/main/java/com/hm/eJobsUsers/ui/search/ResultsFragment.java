/*
 * Shows job search results and loads them from c=job&f=queryEx in pages of JOBS_PER_PAGE. On first
 * show, readSearch takes the criteria from the arguments or from the stored filters. A new
 * keyword, sort, filter change, visibility switch or login restarts the search from page 1 through
 * startSearch. Scrolling to the end appends the next page. rezultate is the one list shared with
 * the adapter: it is cleared or appended in place and never replaced. requestRunning and
 * currentRequest tie each response to its request. Row callbacks handle quick apply, saving a job,
 * requirements and opening the detail screen; changed criteria drop the saved-search mark.
 */
package com.hm.eJobsUsers.ui.search;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.SearchObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * The job search results. It lies on top of its FiltreFragment (same transaction): "Filtre" slides
 * the list down to uncover the filters, which bring it back with slideInToTop and send their
 * changes through refreshData. Pages of 50 jobs load as the list reaches its end.
 */
public class ResultsFragment extends BaseFragment implements CellButtonsClick, ResultsAdapterNew.SortCallbacks {

    /**
     * Layout type reported by the apply screens; this list is the "list" layout (0).
     */
    public static int MODE_CARDS = 1;

    /**
     * Used both as the page size sent to the server and as the test for more pages: a shorter page
     * means the end.
     */
    static final int JOBS_PER_PAGE = 50;
    /**
     * Request code for the location permission dialog; onResume checks the permission again when
     * the screen comes back.
     */
    static final int REQUEST_LOCATION_PERMISSION = 47;
    /**
     * The three values sent as request.sort; any other value shows the relevance label.
     */
    static final String SORT_RELEVANCE = "brelevance";
    static final String SORT_DATE = "bdate";
    static final String SORT_GEO = "geo";

    /**
     * May be set before the fragment is shown; a non-null query argument replaces it, and null
     * becomes "".
     */
    public String keyword;
    public FiltreFragment fragment_filtre;
    /**
     * Used instead of the stored cities, but only when there are no arguments.
     */
    public ArrayList<Integer> oraseFromParent;
    public ArrayList<CellFilter> oraseFromParentCells;
    /**
     * Newest first instead of by relevance (set when a saved search is opened).
     */
    public boolean sortPublicare;

    View rootView;
    EditText edtKeyword;
    TextView txtCount, txtSort, txtFiltre, txtEmpty;
    ImageView imgBack, imgSave;
    ListView list;
    ResultsAdapter adapter;
    /**
     * Shared with the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<SearchResult> rezultate = new ArrayList<>();

    /**
     * Sent as they stand; readSearch and refreshData may leave them null.
     */
    ArrayList<Integer> orase, departament, industrie, tipJob, nivel, nivelStudii;
    boolean hideApplied;
    String savedSearchId;
    /**
     * didLoad lives on the fragment, so a rebuilt view keeps the loaded pages instead of searching
     * again.
     */
    boolean searchSaved, filtersShown, favoriteRunning, didLoad;
    String sort = SORT_RELEVANCE;
    String lat, lng;
    /**
     * page is the last page loaded successfully; total is the server's count over all pages.
     */
    int page = 1, total = 0;
    boolean hasMore;
    /**
     * Kept so that a new page-1 search can cancel a request still running.
     */
    GsonRequest<SearchResponse> currentRequest;

    /**
     * Body of the job search (c=job&f=queryEx); GsonRequest renames "lng" to "long".
     */
    protected class SearchRequest extends RequestObject {
        /**
         * Defaults for one page; loadPage always sets page_no.
         */
        Integer page_no = 1;
        Integer jobsPerPage = JOBS_PER_PAGE;
        String q;
        ArrayList<Integer> oras, departament, nivel_cariera, nivel_studii, job_type, industrie;
        String id;
        String sort;
        String lat, lng;
        Integer hide_applied;
    }

    /**
     * total counts every match across pages; rezultate may be null, which the response handler
     * treats as an empty page.
     */
    public static class SearchResponse extends BaseResponse {
        public int total;
        public SearchResult[] rezultate;
    }

    public static class SaveSearchResponse extends BaseResponse {
    }

    protected class FavoriteRequest extends RequestObject {
        String anuntid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_results, null);
        // A fresh view starts untranslated over the filters, so the flag must start false to match
        // it.
        filtersShown = false;
        imgBack = (ImageView) rootView.findViewById(R.id.img_results_back);
        imgSave = (ImageView) rootView.findViewById(R.id.img_results_save);
        edtKeyword = (EditText) rootView.findViewById(R.id.edt_results_keyword);
        txtCount = (TextView) rootView.findViewById(R.id.txt_results_count);
        txtSort = (TextView) rootView.findViewById(R.id.txt_results_sort);
        txtFiltre = (TextView) rootView.findViewById(R.id.txt_results_filtre);
        txtEmpty = (TextView) rootView.findViewById(R.id.txt_results_empty);
        list = (ListView) rootView.findViewById(R.id.list_results);
        edtKeyword.setTypeface(TypeFaces.getMyriadPro());
        txtCount.setTypeface(TypeFaces.getOpenSansSBold());
        txtSort.setTypeface(TypeFaces.getOpenSans());
        txtFiltre.setTypeface(TypeFaces.getOpenSansSBold());

        // The view is rebuilt when the screen comes back from a replace; the loaded pages stay.
        if (!didLoad)
            readSearch();

        edtKeyword.setText(keyword);
        syncFiltreKeyword();
        updateSaveIcon();
        updateSortLabel();

        adapter = new ResultsAdapter(getActivity(), R.layout.cell_job_new, rezultate, this);
        adapter.context = getActivity();
        adapter.sListeners = this;
        adapter.sorttype = sort;
        if (getActivity() instanceof MainActivity)
            adapter.currentActivity = (MainActivity) getActivity();
        updateAdapterUser();
        list.setAdapter(adapter);

        // Appends the next page once the last row is visible; e.g. 50 rows with first 44 and 6
        // visible gives 50 >= 50, so page 2 loads. The empty-list and running checks stop repeated
        // calls while onScroll keeps firing.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !requestRunning && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount)
                    loadPage(page + 1);
            }
        });

        // Only search and done actions are handled; other actions return false and keep their
        // default handling.
        edtKeyword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE)
                return false;
            onKeywordChanged(edtKeyword.getText().toString().trim());
            return true;
        });
        imgBack.setOnClickListener(v -> {
            showKeyz(false);
            getActivity().onBackPressed();
        });
        imgSave.setOnClickListener(v -> saveSearch());
        txtSort.setOnClickListener(v -> openSort());
        txtFiltre.setOnClickListener(v -> {
            showKeyz(false);
            slideOutToBottom();
        });

        // Only the first creation searches; a rebuilt view just redraws the header from the kept
        // results.
        if (!didLoad) {
            didLoad = true;
            startSearch();
        } else {
            updateHeader();
        }
        return rootView;
    }

    @Override
    public String getScreenName() {
        return "Rezultate cautare";
    }

    /**
     * Search criteria on first show: the saved search passed as arguments, otherwise the filters
     * stored by the filter screen, with the cities the home screen picked taking precedence.
     */
    private void readSearch() {
        Bundle b = getArguments();
        if (b != null) {
            savedSearchId = b.getString(FiltreFragment.QUERY_ID);
            searchSaved = savedSearchId != null;
            if (b.getString(FiltreFragment.QUERY) != null)
                keyword = b.getString(FiltreFragment.QUERY);
            orase = b.getIntegerArrayList(FiltreFragment.ORAS);
            departament = b.getIntegerArrayList(FiltreFragment.DEPARTAMENT);
            nivel = b.getIntegerArrayList(FiltreFragment.CARIERA);
            tipJob = b.getIntegerArrayList(FiltreFragment.JOB_TYPE);
            industrie = b.getIntegerArrayList(FiltreFragment.INDUSTRIE);
            nivelStudii = b.getIntegerArrayList(FiltreFragment.STUDII);
            ArrayList<Integer> vizibilitate = b.getIntegerArrayList(FiltreFragment.VIZIBILITATE);
            // Any non-empty visibility list hides jobs already applied to; null or empty shows
            // them.
            hideApplied = vizibilitate != null && !vizibilitate.isEmpty();
        } else {
            // Without arguments, the filters stored by the filter screen are read, turned into
            // integers.
            orase = oraseFromParent != null ? oraseFromParent : toIntegers(gs.getFilter(gs.ORASE_KEY));
            nivel = toIntegers(gs.getFilter(gs.NIVEL_KEY));
            nivelStudii = toIntegers(gs.getFilter(gs.NIVEL_KEY_S));
            tipJob = toIntegers(gs.getFilter(gs.PERIOADA_KEY));
            departament = toIntegers(gs.getFilter(gs.DEPARTAMENTE_KEY));
            industrie = toIntegers(gs.getFilter(gs.INDUSTRIE_KEY));
            hideApplied = gs.getApplicationVisibility();
        }
        // Keeps later string calls and the request from getting null.
        if (keyword == null)
            keyword = "";
        gs.setLastKeywords(keyword);
        if (sortPublicare)
            sort = SORT_DATE;
    }

    /**
     * Stored filter ids as integers; blanks and non-numeric ids are left out.
     */
    private ArrayList<Integer> toIntegers(String[] ids) {
        ArrayList<Integer> result = new ArrayList<>();
        if (ids == null)
            return result;
        for (String id : ids) {
            try {
                if (id != null && id.trim().length() > 0)
                    result.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                Log.w("ResultsFragment", "filter id is not a number: " + id);
            }
        }
        return result;
    }

    /**
     * Copies login, CV percent and phone state into the adapter; called on creation and after a
     * login.
     */
    private void updateAdapterUser() {
        adapter.isLoggedIn = gs.isLoggedIn();
        adapter.cvPercent = gs.max_cv_percent;
        adapter.hasPhoneUnconfirmed = !gs.phone_confirmed;
    }

    /**
     * From the filter screen (live: on every change). An empty vizibilitate list shows applied jobs.
     */
    public void refreshData(ArrayList<Integer> orase, ArrayList<Integer> vizibilitate, ArrayList<Integer> departament,
                            ArrayList<Integer> industrie, String keyword, ArrayList<Integer> tipJob,
                            ArrayList<Integer> nivel, ArrayList<Integer> nivelStudii) {
        // The lists are kept as given, not copied.
        this.orase = orase;
        this.departament = departament;
        this.industrie = industrie;
        this.tipJob = tipJob;
        this.nivel = nivel;
        this.nivelStudii = nivelStudii;
        hideApplied = vizibilitate != null && !vizibilitate.isEmpty();
        // A null keyword keeps the current one.
        if (keyword != null) {
            this.keyword = keyword;
            if (edtKeyword != null)
                edtKeyword.setText(keyword);
        }
        // Changed criteria are no longer the saved search.
        savedSearchId = null;
        searchSaved = false;
        updateSaveIcon();
        // Before the view exists only the fields change; no request starts.
        if (adapter != null)
            startSearch();
    }

    private void onKeywordChanged(String newKeyword) {
        keyword = newKeyword;
        // Empty keywords are not saved to the keyword history, but they still search.
        if (keyword.length() > 0)
            config.saveKeyword(keyword);
        gs.setLastKeywords(keyword);
        syncFiltreKeyword();
        showKeyz(false);
        savedSearchId = null;
        searchSaved = false;
        updateSaveIcon();
        startSearch();
    }

    private void syncFiltreKeyword() {
        if (fragment_filtre != null) {
            fragment_filtre.keyword = keyword;
            if (fragment_filtre.txtKeyword != null)
                fragment_filtre.txtKeyword.setText(keyword);
        }
    }

    private void startSearch() {
        // Cleared first so the scroll listener cannot ask for a further page of the old results
        // while page 1 loads.
        hasMore = false;
        loadPage(1);
    }

    /**
     * Page 1 replaces the list and cancels a search still running; later pages are appended and
     * wait for the running request.
     */
    private void loadPage(final int pageNo) {
        // Offline: no request is sent; the header still refreshes and may show the empty text.
        if (!gs.isConnected()) {
            Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            updateHeader();
            return;
        }
        // A new first page cancels any running request, while a later page returns if one is
        // running.
        if (pageNo == 1) {
            if (currentRequest != null)
                currentRequest.cancel();
        } else if (requestRunning) {
            return;
        }

        SearchRequest request = new SearchRequest();
        request.page_no = pageNo;
        request.q = keyword;
        request.oras = orase;
        request.departament = departament;
        request.nivel_cariera = nivel;
        request.nivel_studii = nivelStudii;
        request.job_type = tipJob;
        request.industrie = industrie;
        request.id = savedSearchId;
        request.sort = sort;
        // Coordinates are sent only for the geo sort, and they stay null until a position arrives.
        if (SORT_GEO.equals(sort)) {
            request.lat = lat;
            request.lng = lng;
        }
        if (hideApplied)
            request.hide_applied = 1;

        // GsonRequest edits the map it is given, so every request gets its own.
        mParams = new HashMap<String, String>();
        mParams.put("json", request.toString());

        requestRunning = true;
        if (pageNo == 1)
            showLoading();
        else
            showBottomLoading();
        // onSearchResponse gets pageNo so the response knows whether to replace or append; the
        // fragment itself is the error listener.
        currentRequest = new GsonRequest<SearchResponse>(Request.Method.POST,
                getResources().getString(R.string.api_normal) + "?c=job&f=queryEx",
                SearchResponse.class, null, mParams, onSearchResponse(pageNo), this);
        currentRequest.setShouldCache(false);
        // Timeout from config, one retry, backoff multiplier 1.
        currentRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));
        requestQueue.add(currentRequest);
    }

    private Response.Listener<SearchResponse> onSearchResponse(final int pageNo) {
        return response -> {
            // Reset before the isAdded check, so a response arriving after detach does not leave
            // later loads blocked.
            requestRunning = false;
            currentRequest = null;
            if (pageNo == 1)
                hideLoading();
            else
                hideBottomLoading();
            if (!isAdded())
                return;
            // Any status other than "200" keeps the old rows and page number, so the next scroll
            // asks for the same page again.
            if (!"200".equals(response.status_code)) {
                if (response.status_message != null)
                    showToast(response.status_message);
                updateHeader();
                return;
            }

            page = pageNo;
            if (pageNo == 1)
                rezultate.clear();
            // Index of the first new row, passed to the impressions event as the page's offset.
            int firstIndex = rezultate.size();
            if (response.rezultate != null)
                Collections.addAll(rezultate, response.rezultate);
            total = response.total;
            // E.g. total 120: page 1 brings 50, and 50 < 120 gives true; page 3 brings 20 (under
            // 50), which gives false. A full page that brings the count up to total also gives
            // false.
            hasMore = response.rezultate != null && response.rezultate.length >= JOBS_PER_PAGE
                    && rezultate.size() < total;

            adapter.updating = false;
            updateHeader();
            adapter.notifyDataSetChanged();
            // A new first page starts at the top (set after the change, which keeps the position).
            if (pageNo == 1)
                list.setSelection(0);

            if (response.rezultate != null && response.rezultate.length > 0)
                sendProductImpressionsEvent(new ArrayList<SearchResult>(Arrays.asList(response.rezultate)), "search", firstIndex);
        };
    }

    private String jobsText() {
        // Romanian plural forms: 1 gives "1 job", 0 and 2 to 19 give "N joburi", and 20 or more
        // gives "N de joburi".
        if (total == 1)
            return gs.formatNumber(total) + " job";
        else if (total < 20)
            return gs.formatNumber(total) + " joburi";
        return gs.formatNumber(total) + " de joburi";
    }

    private void updateHeader() {
        // The view does not exist yet.
        if (txtCount == null)
            return;
        txtCount.setText(jobsText());
        adapter.jobs = jobsText();
        // The empty text shows only when no request is running and there are no rows.
        txtEmpty.setVisibility(!requestRunning && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void updateSortLabel() {
        int label = R.string.search_results_sort_relevance;
        if (SORT_DATE.equals(sort))
            label = R.string.search_results_sort_date;
        else if (SORT_GEO.equals(sort))
            label = R.string.search_results_sort_geo;
        txtSort.setText(getString(R.string.search_results_sort, getString(label)));
    }

    private void openSort() {
        ArrayList<CellFilter> cells = new ArrayList<>();
        cells.add(sortCell(SORT_RELEVANCE, R.string.search_results_sort_relevance));
        cells.add(sortCell(SORT_DATE, R.string.search_results_sort_date));
        cells.add(sortCell(SORT_GEO, R.string.search_results_sort_geo));
        SortNewFragment fr = new SortNewFragment();
        fr.cellList = cells;
        // Picking a row calls setSort with that row's id.
        fr.cellListener = id -> setSort(id);
        addFragment(fr);
    }

    private CellFilter sortCell(String id, int label) {
        CellFilter c = new CellFilter();
        c.id = id;
        c.label = getString(label);
        // Marks the current sort.
        c.checked = id.equals(sort);
        return c;
    }

    /**
     * "geo" needs the location: without permission or with location off the first row asks for
     * it; otherwise the list shows "updating" until a position arrives, then reloads by distance.
     */
    @Override
    public void setSort(String s) {
        sort = s;
        // Kept in line with the sort so that the date choice is what readSearch would use again.
        sortPublicare = SORT_DATE.equals(s);
        adapter.sorttype = s;
        updateSortLabel();
        if (SORT_GEO.equals(s)) {
            if (!GlobalSingleton.isPermissionEnabled() || !GlobalSingleton.isLocationEnabled()) {
                // No request here; the redraw shows the adapter's location prompt for the geo
                // sort.
                adapter.notifyDataSetChanged();
                updateHeader();
                return;
            }
            adapter.updating = true;
            adapter.notifyDataSetChanged();
            gs.getLocationAsync(new GlobalSingleton.LocationSListeners() {
                @Override
                public void onLocationUnavailable() {
                    // The sort stays geo with no position, so the next onResume asks again.
                    adapter.updating = false;
                    adapter.notifyDataSetChanged();
                    showToast("Locația ta nu a putut fi determinată.");
                }

                @Override
                public void onLocationRetrieved(double latitude, double longitude) {
                    // Not attached: onResume asks for the location again (lat stays unset).
                    if (!isAdded()) {
                        adapter.updating = false;
                        return;
                    }
                    lat = String.valueOf(latitude);
                    lng = String.valueOf(longitude);
                    startSearch();
                }
            });
            return;
        }
        // Relevance and date reload at once.
        startSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the location settings or the permission dialog (granted: reload by distance).
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // lat == null means no position yet, and !updating avoids a second lookup while one is
            // pending. Once a position is set, later resumes do not reload.
            if (SORT_GEO.equals(sort) && lat == null && !adapter.updating
                    && GlobalSingleton.isPermissionEnabled() && GlobalSingleton.isLocationEnabled())
                setSort(SORT_GEO);
        }
    }

    @Override
    public void didClickCell(int position) {
        final SearchResult rez = rezultate.get(position);

        // A quick apply still counting down moves to the detail screen, which finishes it.
        long lastApplyTimestamp = 0;
        // Applies only to rows not applied yet that have a countdown. E.g. a quick apply started
        // 1500 ms ago has its timer cancelled, and its start time goes to the detail screen. After
        // 4000 ms the time passed is 0.
        if (rez.aplicat == 0 && rez.customTime != null) {
            lastApplyTimestamp = rez.customTime.getMilisecondsStart();
            if (System.currentTimeMillis() - lastApplyTimestamp < 4000) {
                try {
                    rez.customTime.getTimer().cancel();
                } catch (Exception ex) {
                    Log.e("crash", "" + ex.getMessage());
                }
            } else {
                lastApplyTimestamp = 0;
            }
            // Cleared in both cases, so the row's countdown is done.
            rez.customTime.setMilisecondsStart(0);
        }
        adapter.notifyDataSetChanged();

        JobDetailFragment f = new JobDetailFragment();
        f.listing = "listing";
        f.listIndexOfJob = position;
        f.lastApplyTimestamp = lastApplyTimestamp;
        f.afterApplyData = rez.after_apply_data;
        f.searchRezult = rez;
        f.simpleLayout = true;
        f.temp_name = rez.title;
        f.temp_title = rez.title;
        // Writes the detail screen's outcome back into this row object.
        f.listenerApplyData = (afterApplyData, applied, steps) -> {
            rez.aplicat = applied;
            rez.after_apply_data = afterApplyData;
            adapter.notifyDataSetChanged();
        };
        Bundle b = new Bundle();
        // The job id is passed as text.
        b.putString(JobDetailFragment.JOB_ID, "" + rez.id);
        b.putBoolean(JobDetailFragment.FAV_STATUS, rez.isFavorite());
        f.setArguments(b);
        f.setParent(this);
        addFragment(f);
    }

    @Override
    public void didClickPhone() {
        FragmentTelefon fragment = new FragmentTelefon();
        fragment.parent4 = this;
        fragment.edit = false;
        addFragment(fragment);
    }

    @Override
    public void didClickEnable() {
        config.context.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 45);
    }

    @Override
    public void didClickPermissions() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void didClickProfile() {
        addFragment(new ProfilContainerFragment());
    }

    @Override
    public void didChangeSwitch(boolean b) {
        // Saved as the stored visibility setting, so the next screen read from storage starts with
        // it too.
        hideApplied = b;
        gs.setApplicationVisibility(b);
        startSearch();
    }

    /**
     * -1: not logged in. An applied row: the adapter's quick apply went through. Otherwise the
     * tap could not apply quickly: external job, unconfirmed phone or a CV under 50%.
     */
    @Override
    public void onAplicaTapCallback(int position) {
        if (position == -1) {
            if (!gs.isLoggedIn())
                goToLogin();
            return;
        }
        final SearchResult rez = rezultate.get(position);
        if (rez.aplicat == 1) {
            sendEventAplicareExtendedEx("Quick: yes", "listing", "list");
            // The purchase event gets a random id from 0 to 9,999,999.
            sendProductPurchasesEvent(rez, "listing", String.valueOf(new Random().nextInt(10000000)), "lista");
            return;
        }
        // External links are checked before the phone, so an external job with an unconfirmed
        // phone still gets the external alert. Only values longer than 3 that do not start with
        // mailto count.
        if (rez.external != null && rez.external.length() > 3 && !rez.external.startsWith("mailto")) {
            showExternalAlert(rez.external, rez);
            return;
        }
        if (!gs.phone_confirmed) {
            AlertMaster.addToAlertQueue("Confirmă-ți numărul de telefon pentru a aplica rapid.");
            didClickPhone();
            return;
        }
        AlertMaster.addToAlertQueue("Completează-ți CV-ul cel puțin 50% pentru a aplica rapid.");
        didClickProfile();
    }

    private void showExternalAlert(final String externalApplyUrl, final SearchResult rez) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Atenție ! \n" + gs.getExtApply())
                .setCancelable(true)
                .setPositiveButton("Accept", (dialog, id) -> {
                    // On Accept the rows with this id are marked applied before the browser opens.
                    // A failed open is swallowed, and the mark stays.
                    shouldRefreshForAplica(rez.id + "");
                    gs.applySilentId(rez.id + "");
                    GlobalSingleton.context.sendCustomEvent("aplicareexterna", "", "");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(externalApplyUrl)));
                    } catch (Exception ex) {
                    }
                })
                .setNegativeButton("Renunț", null);
        builder.create().show();
    }

    /**
     * Saves or un-saves the job (ADD_JOB / DEL_JOB); the heart flips once the server agrees.
     */
    @Override
    public void onFavoriteTapCallback(int position) {
        if (!gs.isLoggedIn()) {
            Toast.makeText(getActivity(), "Intră în contul tău pentru a salva acest job!", Toast.LENGTH_SHORT).show();
            return;
        }
        // One favourite request at a time across all rows; taps while one runs are ignored.
        if (favoriteRunning)
            return;
        favoriteRunning = true;
        final SearchResult rez = rezultate.get(position);
        FavoriteRequest fav = new FavoriteRequest();
        fav.anuntid = String.valueOf(rez.id);
        // A saved job (favorit 1) is removed; any other value adds it.
        fav.execute(getResources().getString(rez.favorit == 1 ? R.string.DEL_JOB : R.string.ADD_JOB), new ResponseListener() {
            @Override
            public void onSuccess() {
                favoriteRunning = false;
                // Flipped only on success; the save event fires only when the job is added.
                rez.favorit = rez.favorit == 1 ? 0 : 1;
                if (rez.favorit == 1)
                    gs.sendSaveJobEvent("yes");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                favoriteRunning = false;
                AlertMaster.addToAlertQueue("A apărut o problema. Vă rugăm încercați mai târziu.");
            }
        });
    }

    /**
     * click is the row's requestCode: 1/2 CV (profile), 3 mini-interview, 4 cover letter, -1
     * nothing, anything else the employer's requirements.
     */
    @Override
    public void onClickCerinte(int position, int click) {
        final SearchResult rez = rezultate.get(position);
        // Rows without after-apply data are ignored.
        if (click == -1 || rez.after_apply_data == null)
            return;
        openCerinte(rez.after_apply_data, rez.id, click, adapter, (afterApplyData, applied, steps) -> {
            rez.after_apply_data = afterApplyData;
            adapter.notifyDataSetChanged();
        });
    }

    private void updateSaveIcon() {
        // May be called by refreshData before the view exists.
        if (imgSave != null)
            imgSave.setImageResource(searchSaved ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    /**
     * Stores the current keyword and filters as a saved search (ADD_SAVED_SEARCH).
     */
    private void saveSearch() {
        if (!gs.isLoggedIn()) {
            AlertMaster.addToAlertQueue("Intră în contul tău pentru a salva această căutare!");
            return;
        }
        // Checked in this order: login, already saved, network.
        if (searchSaved) {
            AlertMaster.addToAlertQueue("Căutarea este deja salvată.");
            return;
        }
        if (!gs.isConnected()) {
            Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            return;
        }
        // Carries the keyword, cities, departments, career levels, industries and job types. Job
        // types go in as the list itself, the others through FiltreFragment.convertIntegers.
        SearchObject search = new SearchObject(keyword);
        search.oras = FiltreFragment.convertIntegers(orase);
        search.departament = FiltreFragment.convertIntegers(departament);
        search.nivel_cariera = FiltreFragment.convertIntegers(nivel);
        search.industrie = FiltreFragment.convertIntegers(industrie);
        if (tipJob != null)
            search.job_type = tipJob;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("json", search.toString());
        GsonRequest<SaveSearchResponse> request = new GsonRequest<SaveSearchResponse>(Request.Method.POST,
                getResources().getString(R.string.ADD_SAVED_SEARCH), SaveSearchResponse.class, null, params,
                response -> {
                    // Only a "200" status marks the search saved.
                    if ("200".equals(response.status_code)) {
                        searchSaved = true;
                        updateSaveIcon();
                        gs.sendSaveSearchEvent();
                        sendnewNewSavedSearchEvent();
                        AlertMaster.addToAlertQueue("Căutarea a fost salvată.");
                    } else if (response.status_message != null) {
                        AlertMaster.addToAlertQueue(response.status_message);
                    }
                }, this);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1f));
        requestQueue.add(request);
    }

    /**
     * Brings the list back over the filters, if they are uncovered. endAction runs once it is up.
     */
    public void slideInToTop(Runnable endAction, boolean instant) {
        // When the filters are not uncovered, nothing happens, and endAction does not run either.
        if (rootView == null || !filtersShown)
            return;
        filtersShown = false;
        if (instant) {
            rootView.setTranslationY(0);
            if (endAction != null)
                endAction.run();
            return;
        }
        if (endAction != null)
            rootView.animate().translationY(0).setDuration(300).withEndAction(endAction);
        else
            rootView.animate().translationY(0).setDuration(300);
    }

    private void slideOutToBottom() {
        if (rootView == null || filtersShown)
            return;
        filtersShown = true;
        // Moves the list down by its full height at this moment, uncovering the filters below it.
        rootView.animate().translationY(rootView.getHeight()).setDuration(300);
    }

    /**
     * true: focus the keyword and open the keyboard; false: close it.
     */
    public void showKeyz(boolean show) {
        if (edtKeyword == null || getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            edtKeyword.requestFocus();
            edtKeyword.setSelection(edtKeyword.getText().length());
            imm.showSoftInput(edtKeyword, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(edtKeyword.getWindowToken(), 0);
            edtKeyword.clearFocus();
        }
    }

    /**
     * The job detail closed: redraw the rows it may have changed and fade the list in.
     */
    public void performBackAnim() {
        if (list == null || adapter == null)
            return;
        adapter.notifyDataSetChanged();
        list.setAlpha(0f);
        list.animate().alpha(1f).setDuration(250);
    }

    public void setPhoneNumber(String phone) {
        // Also lets the phone check in onAplicaTapCallback pass.
        gs.phone_confirmed = true;
        if (adapter != null) {
            adapter.hasPhoneUnconfirmed = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After a login: applied and saved marks depend on the user, so the search runs again.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (adapter == null)
            return;
        updateAdapterUser();
        startSearch();
    }

    @Override
    public void shouldRefreshForAplica(String id) {
        super.shouldRefreshForAplica(id);
        for (SearchResult rez : rezultate) {
            // Ids are compared as text, ignoring case; every matching row is marked.
            if (id.equalsIgnoreCase(rez.id + ""))
                rez.aplicat = 1;
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void shouldRefreshForFavorite(String id, boolean isFav) {
        super.shouldRefreshForFavorite(id, isFav);
        for (SearchResult rez : rezultate) {
            // A null id matches no row.
            if (id != null && id.equalsIgnoreCase(rez.id + ""))
                rez.favorit = isFav ? 1 : 0;
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void goToLogin() {
        LoginFragment fragment = new LoginFragment();
        fragment.parent = this;
        fragment.isOnTop = true;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Added, not replaced, so this screen stays underneath; the back stack entry lets back
        // close the login.
        ft.add(R.id.container, fragment, "LOGIN_FRAGMENT");
        ft.addToBackStack("LOGIN_FRAGMENT");
        // Does not throw when called after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }
}
