/*
 * Shows two lists on one screen, the user's job applications and their interviews, switched by two
 * tabs. Applications are fetched through a Volley GsonRequest each time the status filter changes,
 * and the whole list is replaced. Interviews are fetched with gs.startSimpleRequest only when
 * their tab is first opened, then page by page as the adapter reports its last row. Interview
 * actions post a new status, with an optional reason, and copy the server's answer back into the
 * row. The inherited requestRunning and the local isLoadingMore flags stop overlapping requests
 * and steer the empty-list message.
 */
package com.hm.eJobsUsers.ui.profil;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragmentInterviu;
import com.hm.eJobsUsers.ui.profil.edit.AplicariResponse;
import com.hm.eJobsUsers.ui.profil.edit.AplicariResult;
import com.hm.eJobsUsers.ui.search.CellButtonsClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Aplicări" tab: the user's applications (GET_APLICARI, filtered on the server by type:
 * all / interviu / process / refuzat) and the interviews (candidateInterview/getInterviews, paged,
 * with confirm, cancel and "not present" reason).
 */
public class AplicariFragment extends BaseFragment implements CellButtonsClick, InterviuCellButtonClick {

    View rootView;
    private ListView listAplicari, listInterviuri;
    private TextView tabAplicari, tabInterviuri;
    private View filtre;

    /**
     * These are the same list objects the adapters were built with, so they are changed in place
     * and followed by notifyDataSetChanged, never reassigned.
     */
    private final ArrayList<AplicariResult> aplicari = new ArrayList<>();
    private final ArrayList<InterviuContainer> interviuri = new ArrayList<>();
    private AplicariAdapter adapterAplicari;
    private InterviuAdapter adapterInterviuri;

    /**
     * The server-side filter, one of "all", "interviu", "process" or "refuzat". It is copied into
     * each request and also picks the highlighted filter label.
     */
    private String type = "all";
    private boolean showingInterviuri;
    /**
     * Set once the first interview download starts, so going back to the tab does not reload page
     * 1.
     */
    private boolean interviuriLoaded;
    /**
     * The next interview page to ask for, starting at 1. onLastElement raises it before each
     * further download.
     */
    private int page = 1;
    /**
     * Cleared when the server reports its last page or answers with a status other than 200; after
     * that, reaching the end of the list loads nothing.
     */
    private boolean willLoadMore = true;
    private boolean isLoadingMore;
    /**
     * The "not present" reasons. Null means not downloaded yet; once filled, the list is reused
     * for every later interview.
     */
    private ArrayList<String> motivations;

    /**
     * Serialised with toString() into the "data" form field. Only the type is changed before
     * sending, so fav_status always goes as "1".
     */
    private class FavoriteRequest extends RequestObject {
        String fav_status = "1";
        String type = "all";//all,interviu,process,refuzat
    }

    private class DoFavoriteRequest extends RequestObject {
        String anuntid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aplicari, container, false);
        // An empty listener keeps taps on the background from reaching the screen underneath.
        rootView.setOnClickListener(v -> { });

        listAplicari = (ListView) rootView.findViewById(R.id.list_aplicari);
        listInterviuri = (ListView) rootView.findViewById(R.id.list_interviuri);
        tabAplicari = (TextView) rootView.findViewById(R.id.tab_aplicari);
        tabInterviuri = (TextView) rootView.findViewById(R.id.tab_interviuri);
        filtre = rootView.findViewById(R.id.ll_filtre);
        blank = (TextView) rootView.findViewById(R.id.blank);

        adapterAplicari = new AplicariAdapter(getActivity(), R.layout.cell_job_new, aplicari, this);
        listAplicari.setAdapter(adapterAplicari);
        // The row position indexes straight into aplicari, which the adapter displays in the same
        // order.
        listAplicari.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> openJob(aplicari.get(position), view));

        adapterInterviuri = new InterviuAdapter(getActivity(), R.layout.cell_intrviu, interviuri, this);
        listInterviuri.setAdapter(adapterInterviuri);
        listInterviuri.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> openInterviu(interviuri.get(position)));

        tabAplicari.setOnClickListener(v -> showTab(false));
        tabInterviuri.setOnClickListener(v -> showTab(true));
        // Each filter label gets a listener that remembers its own type string.
        setFilter(R.id.filtru_toate, "all");
        setFilter(R.id.filtru_interviu, "interviu");
        setFilter(R.id.filtru_proces, "process");
        setFilter(R.id.filtru_refuzat, "refuzat");

        // The download starts before showTab(false), so updateBlank already sees requestRunning as
        // true and hides the empty text while loading.
        startAplicariDownload();
        showTab(false);
        bottom_view bar = (bottom_view) rootView.findViewById(R.id.bottom_bar);
        bar.isWhiteColor = true;
        bar.selectIndex(1);
        return rootView;
    }

    @Override
    public String getScreenName() {
        return "Aplicări";
    }

    private void setFilter(final int viewId, final String filterType) {
        rootView.findViewById(viewId).setOnClickListener(v -> {
            // Tapping the filter that is already active sends no request.
            if (filterType.equals(type))
                return;
            type = filterType;
            startAplicariDownload();
        });
    }

    private void markFilters() {
        int[] ids = {R.id.filtru_toate, R.id.filtru_interviu, R.id.filtru_proces, R.id.filtru_refuzat};
        String[] types = {"all", "interviu", "process", "refuzat"};
        // The ids and types arrays are matched by index, so they must stay the same length and
        // order.
        for (int i = 0; i < ids.length; i++)
            ((TextView) rootView.findViewById(ids[i])).setTextColor(types[i].equals(type) ? Color.parseColor("#f2653c") : Color.parseColor("#9b9b9b"));
    }

    private void showTab(boolean interviews) {
        showingInterviuri = interviews;
        tabAplicari.setTextColor(interviews ? Color.parseColor("#9b9b9b") : Color.parseColor("#f2653c"));
        tabInterviuri.setTextColor(interviews ? Color.parseColor("#f2653c") : Color.parseColor("#9b9b9b"));
        listAplicari.setVisibility(interviews ? View.GONE : View.VISIBLE);
        filtre.setVisibility(interviews ? View.GONE : View.VISIBLE);
        listInterviuri.setVisibility(interviews ? View.VISIBLE : View.GONE);
        // Interviews are downloaded the first time their tab is shown.
        if (interviews && !interviuriLoaded) {
            interviuriLoaded = true;
            page = 1;
            willLoadMore = true;
            downloadInterviews();
        }
        updateBlank();
    }

    /**
     * The empty-state text is shown only when the visible list is empty and no request for that
     * list is still running, so it does not flash while data loads.
     */
    private void updateBlank() {
        if (showingInterviuri) {
            blank.setText("Nu ai niciun interviu programat.");
            if (interviuri.isEmpty() && !isLoadingMore) showBlank(); else hideBlank();
        } else {
            blank.setText("Nu ai nicio aplicare.");
            if (aplicari.isEmpty() && !requestRunning) showBlank(); else hideBlank();
        }
    }

    // ---------------------------------------------------------------- applications
    /**
     * Like ProfilContainerFragment's download: the body goes in the form field "data".
     */
    private void startAplicariDownload() {
        // The labels are recoloured before the request is sent, so the chosen filter is
        // highlighted at once.
        markFilters();
        requestRunning = true;
        url = getResources().getString(R.string.GET_APLICARI);

        FavoriteRequest reqObj = new FavoriteRequest();
        reqObj.type = type;
        mParams = new HashMap<>();
        mParams.put("data", reqObj.toString());

        showLoading();
        GsonRequest<AplicariResponse> gsonObjRequest = new GsonRequest<>(Request.Method.POST, url, AplicariResponse.class, null, mParams, onResponseAplicari(), this);
        gsonObjRequest.setShouldCache(false);
        // Uses config.TIMEOUT_MS with one retry and a backoff multiplier of 1.0, so the retry
        // waits just as long as the first try.
        gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0F));
        requestQueue.add(gsonObjRequest);
    }

    private Response.Listener<AplicariResponse> onResponseAplicari() {
        return response -> {
            // Cleared before the isAdded() check, so a reply that arrives after the screen has
            // closed still releases the flag.
            requestRunning = false;
            if (!isAdded())
                return;
            hideLoading();
            // status_code is a string; a value that is not a number makes parseInt throw here.
            if (Integer.parseInt(response.status_code) == 200) {
                // Each successful reply replaces the whole list, which is how a filter change
                // swaps its content.
                aplicari.clear();
                if (response.rezultate != null)
                    Collections.addAll(aplicari, response.rezultate);
                // The adapter draws a date header when the date changes from the last bound row.
                adapterAplicari.lastDate = "";
                adapterAplicari.notifyDataSetChanged();
            } else {
                Log.i("Service response status", response.status_code + " " + response.status_message);
                AlertMaster.addToAlertQueue(response.status_message);
            }
            updateBlank();
        };
    }

    private void openJob(AplicariResult res, View cell) {
        JobDetailFragment jobDetail = new JobDetailFragment();
        jobDetail.simpleLayout = true;
        Bundle args = new Bundle();
        // The job id is passed as a string, and the saved state as a boolean made from favorit ==
        // 1.
        args.putString("job_id", "" + res.id);
        args.putBoolean("isFavorit", res.favorit == 1);
        jobDetail.setArguments(args);
        jobDetail.extAplicat = 1;
        jobDetail.setParent(this);
        jobDetail.company_id = "" + res.cid;
        jobDetail.temp_name = res.titlu;
        jobDetail.temp_title = res.companie;
        // The logo already shown in the row is passed on, so the detail screen need not wait.
        NetworkImageView nip = (NetworkImageView) cell.findViewById(R.id.elipsa_content);
        // The logo is only reused when the row's image has finished loading as a bitmap; otherwise
        // temp_image stays unset.
        if (nip != null && nip.getDrawable() instanceof BitmapDrawable)
            jobDetail.temp_image = ((BitmapDrawable) nip.getDrawable()).getBitmap();
        addFragment(jobDetail);
    }

    /**
     * Already applied: the rows show no apply button, so there is nothing to do here.
     */
    @Override
    public void onAplicaTapCallback(int position) {
    }

    /**
     * Saves or removes the job (ADD_JOB / DEL_JOB by the current state), like the profile's
     * applications list.
     */
    @Override
    public void onFavoriteTapCallback(int position) {
        // Logged-out users and taps made while any request is running are ignored, so one job
        // cannot be toggled twice at the same time.
        if (!gs.isLoggedIn() || requestRunning)
            return;
        final AplicariResult res = aplicari.get(position);
        requestRunning = true;
        DoFavoriteRequest req = new DoFavoriteRequest();
        req.anuntid = "" + res.id;
        // The saved-job event is sent before the request, only when saving, whatever the result
        // turns out to be.
        if (res.favorit == 0)
            sendnewNewSavedSearchEvent();
        // The endpoint is chosen from the row's state before the call: a saved job (favorit 1)
        // goes to DEL_JOB, otherwise ADD_JOB.
        req.execute(getResources().getString(res.favorit == 1 ? R.string.DEL_JOB : R.string.ADD_JOB), new ResponseListener() {
            @Override
            public void onSuccess() {
                requestRunning = false;
                // The row's state flips only after success; on failure it keeps its old value.
                if (res.favorit == 1) {
                    res.favorit = 0;
                    showToast("Jobul a fost șters din joburile salvate.");
                } else {
                    gs.sendSaveJobEvent("yes");
                    res.favorit = 1;
                    showToast("Jobul a fost salvat.");
                }
            }

            @Override
            public void onFail() {
                requestRunning = false;
            }
        });
    }

    @Override
    public void shouldRefreshForFavorite(String id, boolean isFav) {
        for (AplicariResult res : aplicari) {
            // Ids are compared as strings, so the numeric id 42 matches "42". A null id matches no
            // row.
            if (id != null && id.equals("" + res.id))
                res.favorit = isFav ? 1 : 0;
        }
    }

    /**
     * requestCode as set by AplicariAdapter: 1|2 complete the CV, 3 mini-interview, 4 cover letter,
     * 0 the requirements list.
     */
    @Override
    public void onClickCerinte(final int position, int click) {
        final AplicariResult res = aplicari.get(position);
        // A code of -1 means the row has nothing to open.
        if (click == -1)
            return;
        // When the requirements flow finishes, the returned after-apply data replaces the row's
        // copy and the list is redrawn.
        openCerinte(res.after_apply_data, res.id, click, adapterAplicari, (afterApplyData, applied, id) -> {
            res.after_apply_data = afterApplyData;
            adapterAplicari.notifyDataSetChanged();
        });
    }

    // ---------------------------------------------------------------- interviews
    private void downloadInterviews() {
        // Set before the request and cleared in both callbacks, so onLastElement cannot start a
        // second page while one is loading.
        isLoadingMore = true;
        JSONObject post = new JSONObject();
        try {
            post.put("page", "" + page);
        } catch (JSONException e) {
        }
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=candidateInterview&f=getInterviews", post, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject obj) {
                hideBottomLoading();
                isLoadingMore = false;
                if (!isAdded())
                    return;
                try {
                    if (obj.getInt("status_code") == 200) {
                        JSONObject rez = obj.getJSONObject("rezultate");
                        // With page 3 of 3, for example, this clears willLoadMore, so no fourth
                        // request is made.
                        if (rez.getInt("page") >= rez.getInt("pages"))
                            willLoadMore = false;
                        // The list is emptied only for page 1, so later pages are appended below
                        // the rows already loaded.
                        if (page == 1)
                            interviuri.clear();
                        // Each item is mapped to InterviuContainer through Gson from its JSON
                        // text. A missing key throws JSONException, and then no rows are added.
                        JSONArray items = rez.getJSONObject("_embedded").getJSONArray("items");
                        Gson gson = new Gson();
                        for (int i = 0; i < items.length(); i++)
                            interviuri.add(gson.fromJson(items.getJSONObject(i).toString(), InterviuContainer.class));
                        adapterInterviuri.notifyDataSetChanged();
                    } else {
                        willLoadMore = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateBlank();
            }

            @Override
            public void onFailed() {
                hideBottomLoading();
                isLoadingMore = false;
            }
        });
    }

    /**
     * The adapter reports its last row; the next page is loaded while there is one.
     */
    @Override
    public void onLastElement(int pos) {
        // Runs each time the adapter reports its last row. The two flags keep it to one request at
        // a time and none after the last page.
        if (willLoadMore && !isLoadingMore) {
            showBottomLoading();
            page++;
            downloadInterviews();
        }
    }

    @Override
    public void onConfirmaClick(InterviuContainer inter) {
        updateInterviu(inter, "confirmed", null);
    }

    /**
     * Cancelling asks for an optional reason, sent with status "canceled_by_aplicant".
     */
    @Override
    public void onAnulezaClick(final InterviuContainer inter) {
        // The reason text is optional. Whatever the fragment returns is passed to updateInterviu
        // as the motivation.
        MotivationTextFragment motiv = new MotivationTextFragment();
        motiv.text1 = "Oferă un motiv pentru anularea interviului (opţional):";
        motiv.text2 = "Informatiile adaugate aici vor fi vizibile angajatorului";
        motiv.willShowCheck = false;
        motiv.listenerz = new MotivationTextFragment.ResponseListenersTxt() {
            @Override
            public void didReceiveResponse(String val) {
                updateInterviu(inter, "canceled_by_aplicant", val);
            }
        };
        addFragment(motiv);
    }

    /**
     * "Not present": the reasons list is downloaded once, then MotivationsFragment picks one.
     */
    @Override
    public void onMotiveazaClick(final InterviuContainer inter) {
        // After the first successful download the cached list is used, so the network is asked
        // only once per fragment.
        if (motivations != null) {
            continueMotivation(inter);
            return;
        }
        JSONObject post = new JSONObject();
        try {
            post.put("language", "ro");
        } catch (JSONException e) {
        }
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=candidateInterview&f=getMotivations", post, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject a) {
                // Values in "rezultate" that are not strings are skipped; the reasons follow the
                // order of the object's keys.
                motivations = new ArrayList<>();
                try {
                    JSONObject jo = a.getJSONObject("rezultate");
                    Iterator<String> iter = jo.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (jo.get(key) instanceof String)
                            motivations.add(jo.getString(key));
                    }
                    // The picker opens only once the list is built. A JSONException or onFailed
                    // leaves the tap without a visible result.
                    continueMotivation(inter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void continueMotivation(final InterviuContainer inter) {
        MotivationsFragment motiv = new MotivationsFragment();
        motiv.listenerz = new MotivationsFragment.ResponseListenersMot() {
            @Override
            public void didReceiveResponse(String val) {
                updateInterviu(inter, "candidate_not_present", val);
            }
        };
        motiv.motivations = motivations;
        addFragment(motiv);
    }

    /**
     * Sends the new status (and reason) and copies the server's answer into the row.
     */
    private void updateInterviu(final InterviuContainer inter, String status, String motivation) {
        JSONObject post = new JSONObject();
        try {
            // The id goes as a string and the language is fixed to "ro". status and motivation are
            // added only when not null, so a confirm sends no motivation key.
            post.put("id", inter.id + "");
            post.put("language", "ro");
            if (status != null)
                post.put("status", status);
            if (motivation != null)
                post.put("motivation", motivation);
        } catch (JSONException e) {
        }
        showLoading();
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=candidateInterview&f=updateInterview", post, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject a) {
                hideLoading();
                try {
                    JSONObject jo = a.getJSONObject("rezultate");
                    // getString throws when a key is missing. The catch then leaves the row
                    // unchanged, though the loading indicator is already hidden.
                    String observationMsg = jo.getString("observationMsg");
                    String motivationMsg = jo.getString("motivationMsg");
                    String newStatus = jo.getString("status");
                    inter.status = newStatus;
                    inter.observations = observationMsg;
                    inter.motivation = motivationMsg;
                    // feedback receives the same observation message as observations.
                    inter.feedback = observationMsg;
                    adapterInterviuri.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                hideLoading();
            }
        });
    }

    private void openInterviu(InterviuContainer cont) {
        JobDetailFragmentInterviu fg = new JobDetailFragmentInterviu();
        Bundle b = new Bundle();
        b.putString("job_id", cont.job_id + "");
        b.putBoolean("isFavorit", false);
        fg.setArguments(b);
        fg.extAplicat = 1;
        fg.setParent(this);
        fg.company_id = "" + cont.company_id;
        fg.interviu = cont;
        fg.temp_name = "";
        fg.temp_title = "";
        // Both are made from the same ISO-like date string; each helper returns "" when the string
        // does not fit its pattern.
        fg.date = formatDate(cont.date);
        fg.time = formatTime(cont.date);
        fg.listenerz = new JobDetailFragmentInterviu.RefreshListeners() {
            @Override
            public void didRequestRefresh(InterviuContainer container) {
                adapterInterviuri.notifyDataSetChanged();
            }
        };
        addFragment(fg);
    }

    /**
     * Month names indexed from 0, so month "03" maps to index 2, "Martie".
     */
    private static final String[] LUNI = {"Ianuarie", "Februarie", "Martie", "Aprilie", "Mai", "Iunie", "Iulie", "August", "Septembrie", "Octombrie", "Noiembrie", "Decembrie"};

    /**
     * "2023-03-05T10:00:00" gives "5 Martie", with the year added when it is not the current one.
     */
    private static String formatDate(String date) {
        try {
            // The time part is dropped, then "2023-03-05" splits into year, month and day. A null
            // date, a month outside 1 to 12 or a non-numeric part throws, and the catch returns
            // "".
            String[] p = date.split("T")[0].split("-");
            String res = Integer.parseInt(p[2]) + " " + LUNI[Integer.parseInt(p[1]) - 1];
            if (Integer.parseInt(p[0]) != Calendar.getInstance().get(Calendar.YEAR))
                res += " " + p[0];
            return res;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "…T14:30:00+02:00" gives "14:30" (the time as sent).
     */
    private static String formatTime(String date) {
        // "2023-03-05T14:30:00" splits into two parts and keeps the first five characters of the
        // second, "14:30". A null date, a string without "T" or one with two "T" gives "".
        String[] parts = date != null ? date.split("T") : new String[0];
        if (parts.length != 2 || parts[1].length() < 5)
            return "";
        return parts[1].substring(0, 5);
    }
}
