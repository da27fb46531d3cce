package com.hm.eJobsUsers.data;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hm.eJobsUsers.BuildConfig;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.db.dbWrapper;
import com.hm.eJobsUsers.db.staticDboContainer;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.networking.requesthandler;
import com.hm.eJobsUsers.services.MyAnalyticsService;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.profil.CvResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide state: the lookup lists, the current CV, the logged-in user's stored data (token,
 * names, filters, counters) and the small requests several screens share.
 * The user's data lives in the default SharedPreferences ({@link #prefs}); the token and e-mail
 * stay in the "prefts_5214" file of networking.requesthandler.
 */
public class GlobalSingleton {

    /**
     * Created on first use by getInstance.
     */
    private static GlobalSingleton instance;

    /**
     * The running MainActivity, set by it when it starts.
     */
    public static MainActivity context;
    public static dbWrapper mwrapper;

    // Filter keys: the ids of each search filter are stored comma-joined under these keys.
    public static final String ORASE_KEY = "filter_orase";
    public static final String NIVEL_KEY = "filter_nivel_cariera";
    public static final String NIVEL_KEY_S = "filter_nivel_studii";
    public static final String PERIOADA_KEY = "filter_tip_job";
    public static final String DEPARTAMENTE_KEY = "filter_departamente";
    public static final String INDUSTRIE_KEY = "filter_industrie";

    // Other preference keys.
    private static final String KEY_APP_VERSION = "app_version_code";
    private static final String KEY_APPLICATION_VISIBILITY = "hide_applied_jobs";
    private static final String KEY_NUME = "user_first_name";
    private static final String KEY_FULL_NAME = "user_full_name";
    private static final String KEY_SEX = "user_sex";
    private static final String KEY_FB_ID = "fb_id";
    private static final String KEY_FB_NAME = "fb_name";
    private static final String KEY_FB_EMAIL = "fb_email";
    private static final String KEY_GCM_TOKEN = "gcm_token";
    private static final String KEY_COOLDOWN_EMAIL = "email_resend_time";
    private static final String KEY_PHONE_REQUESTS = "phone_code_requests";
    private static final String KEY_APPLIED_JOBS = "applied_jobs";
    private static final String KEY_LAST_APPLIED_LANG = "last_applied_lang";
    private static final String KEY_PHONE_CONFIRMED = "phone_confirmed";
    private static final String KEY_MAX_CV_PERCENT = "max_cv_percent";
    private static final String KEY_KEYWORDS = "predictions";
    private static final String KEY_LAST_KEYWORDS = "last_search_keyword";

    /**
     * Null until first asked, then fixed for the rest of the process.
     */
    private static Boolean isNewVersion;

    public CvResult cv;
    public String cv_lang = "ro";
    public String cv_lang_display;
    public NomenclatorResponse.Rezultate nomenclatoare;
    public ServiceCaller rpc;
    public SharedPreferences prefs;
    public boolean updateFlag;
    public int max_cv_percent;
    public boolean phone_confirmed;
    public boolean fullcreen;

    private ObjectMapper objectMapper;
    private boolean fromPush;
    /**
     * A messaging token received while no preferences could be reached; stored by
     * restorePreferences.
     */
    private String pendingGCMToken;
    /**
     * "-1" stands for an unknown position until a location is remembered.
     */
    private String latitude = "-1";
    private String longitude = "-1";

    public interface simpleJsonReqDelegate {
        void receivedJSON(JSONObject result);

        void onFailed();
    }

    public interface LocUpdateListeners {
        void onLocation(ArrayList<Integer> ids, ArrayList<String> labels);

        void onDisabled();
    }

    public interface LocationSListeners {
        void onLocationUnavailable();

        void onLocationRetrieved(double lat, double lng);
    }

    private GlobalSingleton() {
    }

    /**
     * synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized GlobalSingleton getInstance() {
        if (instance == null) {
            instance = new GlobalSingleton();
        }
        return instance;
    }

    // region context and preferences

    /**
     * MainActivity when it runs, else the activity config knows (the splash screen at start).
     */
    private static Context getAnyContext() {
        // MainActivity is preferred, so a finished splash screen is not used once the main screen
        // runs.
        if (context != null) {
            return context;
        }
        return config.context;
    }

    /**
     * prefs once SplashActivity has set it; before that the default preferences of a known
     * context (the same file). Null when no context exists yet.
     */
    private SharedPreferences getPrefs() {
        if (prefs != null) {
            return prefs;
        }
        Context c = getAnyContext();
        return c != null ? PreferenceManager.getDefaultSharedPreferences(c) : null;
    }

    /**
     * Stores a messaging token that arrived before any preferences could be reached, and reloads
     * the last known CV percentage and phone state; for a logged-in user both are then asked
     * again from the server.
     */
    public void restorePreferences() {
        SharedPreferences p = getPrefs();
        if (p == null) {
            return;
        }
        // Written once preferences can be reached, then cleared, so getGCMToken reads the stored
        // value from then on.
        if (pendingGCMToken != null) {
            p.edit().putString(KEY_GCM_TOKEN, pendingGCMToken).apply();
            pendingGCMToken = null;
        }
        // The stored values are loaded first, so screens have the last known state until the
        // server answers.
        phone_confirmed = p.getBoolean(KEY_PHONE_CONFIRMED, false);
        max_cv_percent = p.getInt(KEY_MAX_CV_PERCENT, 0);
        // Only for a logged-in user, because both requests carry the token.
        if (isLoggedIn()) {
            getPhoneConfirmed(null);
            getCVPercent();
        }
    }

    public int getInteger(String key) {
        SharedPreferences p = getPrefs();
        // 0 when the key is missing or no preferences are reachable.
        return p != null ? p.getInt(key, 0) : 0;
    }

    public void setInteger(String key, int value) {
        SharedPreferences p = getPrefs();
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }

    private String getString(String key) {
        SharedPreferences p = getPrefs();
        return p != null ? p.getString(key, null) : null;
    }

    private void setString(String key, String value) {
        SharedPreferences p = getPrefs();
        if (p != null) {
            p.edit().putString(key, value).apply();
        }
    }

    /**
     * True the first time it is asked after the app's version code changed (or on the first
     * run); every later call in the same run gives the same answer, so all lookup lists of that
     * run are refreshed.
     */
    public static boolean getIsNewVersion(Context c) {
        if (isNewVersion == null) {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
            // -1 on the first run, which no version code equals, so a first run counts as new.
            int stored = p.getInt(KEY_APP_VERSION, -1);
            isNewVersion = stored != BuildConfig.VERSION_CODE;
            if (isNewVersion) {
                // Stored immediately, so the next process answers false.
                p.edit().putInt(KEY_APP_VERSION, BuildConfig.VERSION_CODE).apply();
            }
        }
        return isNewVersion;
    }

    // endregion

    // region session

    public String getToken() {
        Context c = getAnyContext();
        if (c == null) {
            // With no context the token is "", so isLoggedIn is false.
            return "";
        }
        return requesthandler.getPreference(c, "token");
    }

    public void setToken(String token) {
        Context c = getAnyContext();
        if (c != null) {
            requesthandler.setPreference(c, token, "token");
        }
    }

    public boolean isLoggedIn() {
        String token = getToken();
        // A null or empty token means logged out.
        return token != null && token.length() > 0;
    }

    public boolean isConnected() {
        Context c = getAnyContext();
        if (c == null) {
            return false;
        }
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active.
        android.net.NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public String getNume() {
        return getString(KEY_NUME);
    }

    public boolean hasNume() {
        String nume = getNume();
        // A name of only spaces counts as none.
        return nume != null && nume.trim().length() > 0;
    }

    public void setNume(String nume) {
        setString(KEY_NUME, nume);
    }

    /**
     * 1 = male, 2 = female, 0 = unknown.
     */
    public int getSex() {
        return getInteger(KEY_SEX);
    }

    public void setSex(int sex) {
        setInteger(KEY_SEX, sex);
    }

    public String getFullName() {
        return getString(KEY_FULL_NAME);
    }

    public void setFullName(String fullName) {
        setString(KEY_FULL_NAME, fullName);
    }

    public void setFbId(String id) {
        setString(KEY_FB_ID, id);
    }

    public void setFbName(String name) {
        setString(KEY_FB_NAME, name);
    }

    public void setFbEmail(String email) {
        setString(KEY_FB_EMAIL, email);
    }

    /**
     * Forgets the logged-in user: token and e-mail, names, CV, filters, applied jobs and the
     * other per-user values.
     */
    public void deleteUserData() {
        Context c = getAnyContext();
        if (c != null) {
            // The token and e-mail live in requesthandler's own file, apart from prefs.
            c.getSharedPreferences(requesthandler.PREFS_NAME, 0).edit().remove("token").remove("email").apply();
        }
        SharedPreferences p = getPrefs();
        if (p != null) {
            // These are kept: the messaging token, the app version, the hide-applied choice and
            // the search keywords.
            p.edit().remove(KEY_NUME).remove(KEY_FULL_NAME).remove(KEY_SEX)
                    .remove(KEY_FB_ID).remove(KEY_FB_NAME).remove(KEY_FB_EMAIL)
                    .remove(ORASE_KEY).remove(NIVEL_KEY).remove(NIVEL_KEY_S).remove(PERIOADA_KEY)
                    .remove(DEPARTAMENTE_KEY).remove(INDUSTRIE_KEY)
                    .remove(KEY_APPLIED_JOBS).remove(KEY_LAST_APPLIED_LANG)
                    .remove(KEY_COOLDOWN_EMAIL).remove(KEY_PHONE_REQUESTS)
                    .remove(KEY_PHONE_CONFIRMED).remove(KEY_MAX_CV_PERCENT)
                    .apply();
        }
        // The in-memory copies are reset too, or screens would still show the old user.
        cv = null;
        phone_confirmed = false;
        max_cv_percent = 0;
    }

    // endregion

    // region requests

    /**
     * One mapper for every server answer: unknown keys are skipped, a single value is accepted
     * where a list is expected, and "" or [] stand for a missing object.
     */
    public ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
            objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
            objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
        }
        return objectMapper;
    }

    /**
     * GET request with the body URL-encoded in "&json="; the session token is added when the
     * body has none and a user is logged in. The answer goes to receivedJSON, or onFailed when
     * the request fails or the answer is not a JSON object.
     */
    public void startSimpleRequest(String url, JSONObject body, final simpleJsonReqDelegate delegate) {
        Context c = getAnyContext();
        if (c == null) {
            return;
        }
        // A null body becomes an empty object, which may carry only the token.
        if (body == null) {
            body = new JSONObject();
        }
        try {
            // A token the caller put in the body is left as it is.
            if (!body.has("token") && isLoggedIn()) {
                body.put("token", getToken());
            }
            // The url must already contain a query ("?..."), since the body is appended with "&".
            // If encoding fails, the request goes without it.
            url += "&json=" + URLEncoder.encode(body.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, toDelegate(delegate), error -> {
            if (delegate != null) delegate.onFailed();
        });
        // Not cached, so every call reaches the server.
        request.setShouldCache(false);
        VolleySingleton.getInstance(c).getRequestQueue().add(request);
    }

    /** Hands an answer that is a JSON object to receivedJSON, any other to onFailed. */
    private static Response.Listener<String> toDelegate(final simpleJsonReqDelegate delegate) {
        return response -> {
            JSONObject result;
            try {
                result = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                if (delegate != null) delegate.onFailed();
                return;
            }
            if (delegate != null) delegate.receivedJSON(result);
        };
    }

    /**
     * POST with the body in the form field "json", as the app's other API calls send it.
     */
    private void startPostRequest(String url, final JSONObject body, final simpleJsonReqDelegate delegate) {
        Context c = getAnyContext();
        if (c == null) {
            // Unlike startSimpleRequest, a missing context is reported through onFailed.
            if (delegate != null) delegate.onFailed();
            return;
        }
        // Callers must pass a delegate, because the error path calls it without a null check.
        StringRequest request = new StringRequest(Request.Method.POST, url, toDelegate(delegate), error -> delegate.onFailed()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("json", body.toString());
                return params;
            }
        };
        request.setShouldCache(false);
        VolleySingleton.getInstance(c).getRequestQueue().add(request);
    }

    private JSONObject tokenBody() {
        JSONObject body = new JSONObject();
        try {
            // When logged out the token is "", so the server gets an empty one.
            body.put("token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * The lookup lists; when none are loaded they are taken from the database lists (or read
     * from the database).
     */
    public NomenclatorResponse.Rezultate getNomenclatoare() {
        if (nomenclatoare == null) {
            // The database's cached copy comes first. Otherwise the lists are read through
            // mwrapper and cached there too. With neither, the result stays null and is tried
            // again on the next call.
            if (staticDboContainer.nomenclatoare != null) {
                nomenclatoare = staticDboContainer.nomenclatoare.getSingletonData();
            } else if (mwrapper != null) {
                staticDboContainer.nomenclatoare = mwrapper.getNomenclatoare();
                nomenclatoare = staticDboContainer.nomenclatoare.getSingletonData();
            }
        }
        return nomenclatoare;
    }

    public void getCVPercent() {
        getCVPercentNow(null);
    }

    /**
     * Asks the completion of both CVs; max_cv_percent becomes the higher of the two. The listener
     * gets doRefresh(true) after a good answer, doRefresh(false) otherwise.
     */
    public void getCVPercentNow(final RefreshListener listener) {
        Context c = getAnyContext();
        if (c == null) {
            if (listener != null) listener.doRefresh(false);
            return;
        }
        String url = c.getString(R.string.api_normal) + "?c=user&f=getPercentCVS";
        startPostRequest(url, tokenBody(), new simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                boolean ok = false;
                // A missing status_code reads as 0 and counts as a failed answer.
                if (result.optInt("status_code") == 200 && result.optJSONObject("rezultate") != null) {
                    JSONObject rezultate = result.optJSONObject("rezultate");
                    // The percentages arrive as text and are truncated, e.g. "87.6" gives 87. A
                    // missing or non-numeric value gives 0.
                    int ro = (int) parseDouble(rezultate.optString("ro"));
                    int en = (int) parseDouble(rezultate.optString("en"));
                    max_cv_percent = Math.max(ro, en);
                    setInteger(KEY_MAX_CV_PERCENT, max_cv_percent);
                    ok = true;
                }
                if (listener != null) listener.doRefresh(ok);
            }

            @Override
            public void onFailed() {
                if (listener != null) listener.doRefresh(false);
            }
        });
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads whether the user's phone is confirmed from the user's Romanian CV (GET_CV answers
     * rezultate.phone_confirmed); the listener, when given, gets doRefresh(true) after a good
     * answer.
     */
    public void getPhoneConfirmed(final RefreshListener listener) {
        Context c = getAnyContext();
        if (c == null) {
            if (listener != null) listener.doRefresh(false);
            return;
        }
        JSONObject body = tokenBody();
        try {
            body.put("limba", "ro");
            body.put("golive", 0);
            // As the profile screen asks it: the flag of the CV already loaded, if any.
            body.put("phone_confirmed", cv != null && cv.phone_confirmed == 1 ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startPostRequest(c.getString(R.string.GET_CV), body, new simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                boolean ok = false;
                if (result.optInt("status_code") == 200 && result.optJSONObject("rezultate") != null) {
                    // Only the value 1 means confirmed; a missing key reads as 0.
                    phone_confirmed = result.optJSONObject("rezultate").optInt("phone_confirmed") == 1;
                    SharedPreferences p = getPrefs();
                    if (p != null) {
                        p.edit().putBoolean(KEY_PHONE_CONFIRMED, phone_confirmed).apply();
                    }
                    ok = true;
                }
                if (listener != null) listener.doRefresh(ok);
            }

            @Override
            public void onFailed() {
                if (listener != null) listener.doRefresh(false);
            }
        });
    }

    // endregion

    // region filters and search

    /**
     * The ids saved under the key; null when nothing was saved.
     */
    public String[] getFilter(String key) {
        String stored = getString(key);
        if (stored == null) {
            return null;
        }
        // A stored "" means a filter saved with no ids: an empty array, unlike null for never
        // saved.
        if (stored.length() == 0) {
            return new String[0];
        }
        return stored.split(",");
    }

    /**
     * Saves the ids comma-joined (empty ids are left out); null removes the filter.
     */
    public void saveFilter(String[] ids, String key) {
        SharedPreferences p = getPrefs();
        if (p == null) {
            return;
        }
        if (ids == null) {
            p.edit().remove(key).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            // For example, {" 3", "", null, "7 "} is saved as "3,7". If every id is empty, "" is
            // saved, which getFilter reads back as an empty array.
            if (id == null || id.trim().length() == 0) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(id.trim());
        }
        p.edit().putString(key, sb.toString()).apply();
    }

    public void saveFilters(String[] orase, String[] cariera, String[] tipJob, String[] departament,
                            String[] industrie, String[] studii) {
        saveFilter(orase, ORASE_KEY);
        saveFilter(cariera, NIVEL_KEY);
        saveFilter(tipJob, PERIOADA_KEY);
        saveFilter(departament, DEPARTAMENTE_KEY);
        saveFilter(industrie, INDUSTRIE_KEY);
        saveFilter(studii, NIVEL_KEY_S);
    }

    /**
     * true = hide the jobs already applied to from search results.
     */
    public void setApplicationVisibility(boolean hideApplied) {
        SharedPreferences p = getPrefs();
        if (p != null) {
            p.edit().putBoolean(KEY_APPLICATION_VISIBILITY, hideApplied).apply();
        }
    }

    public boolean getApplicationVisibility() {
        SharedPreferences p = getPrefs();
        // false (show them) when nothing is stored or no preferences are reachable.
        return p != null && p.getBoolean(KEY_APPLICATION_VISIBILITY, false);
    }

    public void cleanApplicationVizibility() {
        SharedPreferences p = getPrefs();
        if (p != null) {
            p.edit().remove(KEY_APPLICATION_VISIBILITY).apply();
        }
    }

    /**
     * The keyword of the last search; before any search, the last keyword of the history config
     * keeps ("predictions"); "" when there is none.
     */
    public String getLastKeywords() {
        String last = getString(KEY_LAST_KEYWORDS);
        // A stored "" is returned as it is and does not fall back to the history.
        if (last != null) {
            return last;
        }
        String stored = getString(KEY_KEYWORDS);
        if (stored == null || stored.length() == 0) {
            return "";
        }
        String[] keywords = stored.split(",");
        // The last comma-separated entry, e.g. "java,sofer" gives "sofer".
        return keywords[keywords.length - 1];
    }

    public void setLastKeywords(String keyword) {
        setString(KEY_LAST_KEYWORDS, keyword);
    }

    // endregion

    // region formatting and texts

    /**
     * Thousands separated by dots, e.g. 12300 gives "12.300".
     */
    public String formatNumber(int number) {
        // US symbols fix the digits, and only the grouping mark is changed, e.g. 1234567 gives
        // "1.234.567" and -1500 gives "-1.500".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        return format.format(number);
    }

    /**
     * Warning shown before an application continues on the employer's own site.
     */
    public static String getExtApply() {
        return "Aplicarea la acest job se face pe site-ul angajatorului. Vei fi redirecționat către pagina lui, iar jobul va fi marcat ca aplicat.";
    }

    public void setFromPush(boolean fromPush) {
        this.fromPush = fromPush;
    }

    /**
     * Analytics label telling whether the current screen was opened from a notification.
     */
    public String getFromPushText() {
        return fromPush ? "Push: yes" : "Push: no";
    }

    // endregion

    // region applications and analytics

    /**
     * Marks a job as applied to (an application through the employer's site).
     */
    public void applyJob(String id) {
        applySilentId(id);
    }

    /**
     * Records the job id among the jobs applied to and, for a logged-in user, sends the
     * application (job id only, no CV) to the server, without telling the user; the server then
     * reports the job as applied.
     */
    public void applySilentId(String id) {
        SharedPreferences p = getPrefs();
        if (p == null || id == null) {
            return;
        }
        // The set from getStringSet must not be changed in place, so a copy is edited and stored.
        Set<String> applied = new HashSet<>(p.getStringSet(KEY_APPLIED_JOBS, new HashSet<String>()));
        applied.add(id);
        p.edit().putStringSet(KEY_APPLIED_JOBS, applied).apply();
        Context c = getAnyContext();
        // The job is recorded locally even when logged out. The server answer is ignored either
        // way.
        if (c != null && isLoggedIn()) {
            JSONObject body = tokenBody();
            try {
                body.put("anuntid", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startPostRequest(c.getString(R.string.APPLY_2_JOB), body, new simpleJsonReqDelegate() {
                @Override
                public void receivedJSON(JSONObject result) {
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Remembers the CV language ("ro"/"en") of the last application.
     */
    public void setLastAppliedLang(String lang) {
        setString(KEY_LAST_APPLIED_LANG, lang);
    }

    /**
     * Logs a job being saved ("yes") or un-saved ("no").
     */
    public void sendSaveJobEvent(String yesNo) {
        Bundle bundle = new Bundle();
        bundle.putString("saved", yesNo);
        sendAnalytics("saveJob", bundle);
    }

    public void sendSaveSearchEvent() {
        sendAnalytics("saveSearch", new Bundle());
    }

    private void sendAnalytics(String event, Bundle bundle) {
        Context c = getAnyContext();
        if (c == null) {
            Log.i("GlobalSingleton", "analytics event without context: " + event);
            return;
        }
        MyAnalyticsService.sendMessage(c, event, bundle);
    }

    // endregion

    // region notifications token

    public void setGCMToken(String token) {
        SharedPreferences p = getPrefs();
        if (p != null) {
            p.edit().putString(KEY_GCM_TOKEN, token).apply();
        } else {
            pendingGCMToken = token;
        }
    }

    public String getGCMToken() {
        String token = getString(KEY_GCM_TOKEN);
        return token != null ? token : pendingGCMToken;
    }

    /**
     * Links this device's messaging token to the logged-in user: the current notification
     * choices are read (user/getNotifications) and sent back unchanged with the token
     * (user/setNotifications, as the settings screens do).
     */
    public void sendGCMToken() {
        final String deviceToken = getGCMToken();
        final Context c = getAnyContext();
        // Nothing is sent without a messaging token, or for a user who is logged out.
        if (c == null || deviceToken == null || deviceToken.length() == 0 || !isLoggedIn()) {
            return;
        }
        final String api = c.getString(R.string.api_normal);
        // The empty body gets the session token from startSimpleRequest.
        startSimpleRequest(api + "?c=user&f=getNotifications", new JSONObject(), new simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                JSONObject current = result.optJSONObject("rezultate");
                if (current == null) {
                    return;
                }
                JSONObject postD = new JSONObject();
                try {
                    String[] keys = {"joburi_noi", "cautari_salvate", "expira_maine", "memento_actualizare", "cv_accesat", "cv_vizualizat"};
                    for (String key : keys) {
                        // Only the choices the server returned are sent back, each as 1 or 0.
                        if (current.has(key)) {
                            postD.put(key, current.optBoolean(key) ? 1 : 0);
                        }
                    }
                    postD.put("deviceToken", deviceToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null delegate: the answer of the update is ignored.
                startSimpleRequest(api + "?c=user&f=setNotifications", postD, null);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    // endregion

    // region e-mail and phone limits

    /**
     * Time (ms) of the last confirmation e-mail resend; 0 when none.
     */
    public long getCoolDown() {
        SharedPreferences p = getPrefs();
        // 0 means no resend was recorded, or no preferences are reachable.
        return p != null ? p.getLong(KEY_COOLDOWN_EMAIL, 0) : 0;
    }

    public void setCoolDownEmailResend() {
        SharedPreferences p = getPrefs();
        if (p != null) {
            p.edit().putLong(KEY_COOLDOWN_EMAIL, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Times (ms, as strings) of the phone code requests counted so far.
     */
    public Set<String> getPhoneRequestCounter() {
        SharedPreferences p = getPrefs();
        if (p == null) {
            return new HashSet<>();
        }
        // A copy, so callers can change it without touching the stored set.
        return new HashSet<>(p.getStringSet(KEY_PHONE_REQUESTS, new HashSet<String>()));
    }

    public void setPhoneRequestCounter(long timestamp) {
        SharedPreferences p = getPrefs();
        if (p == null) {
            return;
        }
        Set<String> requests = getPhoneRequestCounter();
        // Times are stored as strings in a set, so two requests in the same millisecond count
        // once.
        requests.add(String.valueOf(timestamp));
        p.edit().putStringSet(KEY_PHONE_REQUESTS, requests).apply();
    }

    public void clearPhoneRequestCounter() {
        SharedPreferences p = getPrefs();
        if (p != null) {
            p.edit().remove(KEY_PHONE_REQUESTS).apply();
        }
    }

    /**
     * The timestamps as numbers, oldest first; entries that are not numbers are skipped.
     */
    public ArrayList<Long> convertSetStringToLongArrayList(Set<String> set) {
        ArrayList<Long> list = new ArrayList<>();
        if (set != null) {
            for (String s : set) {
                try {
                    list.add(Long.parseLong(s));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // The set has no order, so the numbers are sorted ascending.
        Collections.sort(list);
        return list;
    }

    public boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Compared in the device's time zone by year and day of year, e.g. 23:59 and 00:01 of the
        // next day differ.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // endregion

    // region location

    public static boolean isPermissionEnabled() {
        Context c = getAnyContext();
        if (c == null) {
            return false;
        }
        // Either the fine or the coarse permission is enough.
        return ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled() {
        LocationManager lm = getLocationManager();
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static LocationManager getLocationManager() {
        Context c = getAnyContext();
        return c != null ? (LocationManager) c.getSystemService(Context.LOCATION_SERVICE) : null;
    }

    /**
     * The latitude of the last known position, or "-1" when none is known.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Refreshes the last known position from the location providers.
     */
    public void checkLastLocation() {
        Location location = getLastKnownLocation();
        if (location != null) {
            rememberLocation(location);
        }
    }

    private void rememberLocation(Location location) {
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
    }

    @SuppressWarnings("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager lm = getLocationManager();
        if (lm == null || !isPermissionEnabled()) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the most recent fix wins, not the most accurate.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    /**
     * The current position: the last known one, else one fresh fix. onLocationUnavailable when
     * location is off, not permitted, or no provider is enabled.
     */
    @SuppressWarnings("MissingPermission")
    public void getLocationAsync(final LocationSListeners listener) {
        if (!isPermissionEnabled() || !isLocationEnabled()) {
            // In these cases, and with a last known fix, the listener is called before this method
            // returns.
            listener.onLocationUnavailable();
            return;
        }
        Location last = getLastKnownLocation();
        if (last != null) {
            rememberLocation(last);
            listener.onLocationRetrieved(last.getLatitude(), last.getLongitude());
            return;
        }
        LocationManager lm = getLocationManager();
        // The network provider is tried before GPS. isLocationEnabled has ensured one of the two
        // is on.
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // Delivered once on the main thread. There is no time limit, so if no fix comes, the
        // listener is never called.
        lm.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                rememberLocation(location);
                listener.onLocationRetrieved(location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * Finds the city of the current position among the lookup cities: the position's locality
     * (from the Geocoder) is matched by name, ignoring case and diacritics. onDisabled when
     * location is unavailable or the place is not among the cities.
     */
    public void forceLocationUpdate(final LocUpdateListeners listener) {
        getLocationAsync(new LocationSListeners() {
            @Override
            public void onLocationUnavailable() {
                listener.onDisabled();
            }

            @Override
            public void onLocationRetrieved(final double lat, final double lng) {
                final Context c = getAnyContext();
                final NomenclatorResponse.Rezultate lists = getNomenclatoare();
                // Without a context or the Romanian city list, no match is possible.
                if (c == null || lists == null || lists.orase == null || lists.orase.ro == null) {
                    listener.onDisabled();
                    return;
                }
                final Handler main = new Handler(Looper.getMainLooper());
                // The Geocoder may go to the network, so it runs off the main thread.
                new Thread(() -> {
                    ArrayList<String> names = new ArrayList<>();
                    try {
                        // Asks for Romanian place names, which are compared with the Romanian city
                        // list (orase.ro).
                        List<Address> addresses = new Geocoder(c, new Locale("ro", "RO")).getFromLocation(lat, lng, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address a = addresses.get(0);
                            // The locality is tried first, then the sub-administrative area.
                            if (a.getLocality() != null) names.add(a.getLocality());
                            if (a.getSubAdminArea() != null) names.add(a.getSubAdminArea());
                        }
                    } catch (Exception e) {
                        Log.e("GlobalSingleton", "Geocoder failed", e);
                    }
                    final ArrayList<Integer> ids = new ArrayList<>();
                    final ArrayList<String> labels = new ArrayList<>();
                    // The first name with a match wins, so at most one city is returned.
                    for (String name : names) {
                        for (NomenclatorResult.NomenclatorItem item : lists.orase.ro) {
                            if (item != null && item.label != null && normalize(item.label).equals(normalize(name))) {
                                try {
                                    // A city with a non-numeric id is skipped. The search for that
                                    // name still stops, and the next name is tried.
                                    ids.add(Integer.parseInt(item.id));
                                    labels.add(item.label);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        if (!ids.isEmpty()) break;
                    }
                    // The listener is called on the main thread, as it is when a fix arrives.
                    main.post(() -> {
                        if (ids.isEmpty()) {
                            listener.onDisabled();
                        } else {
                            listener.onLocation(ids, labels);
                        }
                    });
                }).start();
            }
        });
    }

    private static String normalize(String s) {
        // Lower-cased and split into base letters plus marks, which are then dropped, e.g. "Iași "
        // gives "iasi".
        String d = Normalizer.normalize(s.trim().toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        return d.replaceAll("\\p{M}", "");
    }

    // endregion
}
