/*
 * Launches the app. It sets up config, the shared database wrapper and the crash and analytics
 * services, and reads launch data from the intent. It then opens MainActivity once the device
 * reports a network connection. onNewIntent works out utm source, medium and campaign from the
 * referrer and the intent's data URL, sends them to analytics, and for VIEW links builds intentP
 * with a "type" extra and values taken from the URL path. initInternetListener polls connectivity
 * every second through UIUpdater; once online it calls startThings, which loads the database and
 * preferences and runs continueUpdate. continueUpdate refreshes the nomenclatoare lists, fetches
 * the job total and hands it to chooseDeviceType. A search link first needs its redirect resolved,
 * so polling only starts when getUrlRedirect reports back.
 */
package com.hm.eJobsUsers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ServiceCaller;
import com.hm.eJobsUsers.db.dbWrapper;
import com.hm.eJobsUsers.db.staticDboContainer;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.nomenclatoare.nomenclatoareContainer;
import com.hm.eJobsUsers.nomenclatoare.nomenclatoareHandler;
import com.hm.eJobsUsers.services.MyAnalyticsService;
import com.hm.eJobsUsers.services.MyCrashlyticsService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Shared singleton instance; startJobsDownload reads the request token from it.
     */
    private final GlobalSingleton gs = GlobalSingleton.getInstance();
    /**
     * Guards startRequest so only one nomenclator request is queued at a time. The response and
     * error listeners and the refresh callback clear it again.
     */
    protected boolean requestRunning = false;
    private SplashReceiver receiver;
    private IntentFilter filter;
    /**
     * Intent for MainActivity prepared from a notification or a link. When it is non-null,
     * chooseDeviceType starts this intent and finishes the splash screen instead of starting a
     * plain one.
     */
    Intent intentP;
    dbWrapper mwrapper;
    /**
     * Set by startThings. It decides whether continueUpdate refreshes through nomenclatoareHandler
     * or falls back to startRequest.
     */
    boolean didCreateDb = false;
    /**
     * Set by onNewIntent for search links. onCreate then skips starting the connectivity polling,
     * and the redirect callback starts it instead.
     */
    boolean willWaitForIntent = false;

    /**
     * Nomenclator endpoint read from resources in startThings. startRequest reads it, so that
     * request can only be queued after startThings has run.
     */
    protected String url;
    protected  RequestQueue requestQueue;
    /**
     * When non-null, it is set as the data of the intent started from the nomenclator response
     * listeners.
     */
    Uri transmittedData;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        config.init(this);
        // The wrapper is created here and picked up later by startThings. It must exist before the
        // first online polling tick.
        GlobalSingleton.mwrapper = new dbWrapper(this);

        MyCrashlyticsService.initCrashlytics(this);
        MyAnalyticsService.registerAnalytics(this);

        Intent intent = getIntent();

        setContentView(R.layout.activity_splash);
        // Calling onNewIntent directly gives the launching intent the same referrer and link
        // handling as later intents. It may set intentP and willWaitForIntent, which the code
        // below reads.
        onNewIntent(intent);
        if(intent.getExtras() != null){
            Bundle extras = intent.getExtras();
            // A "t" extra marks a notification launch. The six string extras are copied onto a
            // fresh intentP, which replaces any intentP built from a link by onNewIntent.
            if(extras != null && extras.getString("t") != null){
                String time = extras.getString("t");
                String url = extras.getString("u");
                String ll = extras.getString("l");
                String search = extras.getString("s");
                String category = extras.getString("c");
                String items = extras.getString("j");

                intentP = new Intent(this,MainActivity.class);
                intentP.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentP.putExtra("t",time);
                intentP.putExtra("l",ll);
                intentP.putExtra("j",items);
                intentP.putExtra("u",url);
                intentP.putExtra("c",category);
                intentP.putExtra("s", search);
                
                // Lets the polling runnable go on even when started is already true. It is cleared
                // on the tick that calls startThings.
                fromNotifications = true;
            }
        }



        // For search links the redirect callback starts the listener, so it is not started here as
        // well.
        if (!willWaitForIntent)
            initInternetListener();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreate.
        MyAnalyticsService.unregisterAnalytics();
    }

    @Override
    public void showGenericErr(String error,int duration) {
        showInternetWarning(error,duration);
    }
    @Override
    protected void onStart() {
        super.onStart();

        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
    /**
     * On API 22 and later the platform answer is returned. Before that, EXTRA_REFERRER is read as
     * a Uri, then EXTRA_REFERRER_NAME is parsed into one. Null is returned when neither is
     * present, and an exception while reading the name is ignored.
     */
    @Override
    public Uri getReferrer() {
        // referrer is directly available in Android 5.1+
        if (Build.VERSION.SDK_INT >= 22) {
            return super.getReferrer();
        }

        // try to get the referrer from the intent
        Intent intent = getIntent();
        Uri referrer = null;
        if (intent != null && intent.getExtras() != null) {
            referrer = (Uri)intent.getExtras().get(Intent.EXTRA_REFERRER);
        }
        if (referrer != null) {
            return referrer;
        }

        // Note: You can also receive the non-URI referrer string by calling
        // intent.getStringExtra(Intent.EXTRA_REFERRER_NAME). You should always check for null.

        // this is the fallback method of getting a referrer uri
        // you should always call EXTRA_REFERRER_NAME first
        String referrerName = null;
        try {
            referrerName = intent != null ? intent.getStringExtra(Intent.EXTRA_REFERRER_NAME) : null;
        } catch (Exception e) {
        }
        if (referrerName != null) {
            try {
                return Uri.parse(referrerName);
            } catch (ParseException e) {
            }
        }

        return null;
    }
    /**
     * Classifies traffic for analytics on every intent it receives. For VIEW links with data, it
     * also builds intentP with a "type" extra picked by the first URL pattern that matches.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Uri referrer = getReferrer();

        String action = intent.getAction();
        String data = intent.getDataString();

        // Defaults that are sent when there is neither a referrer nor any tracking parameter in
        // the data.
        String utm_source = "direct";
        String utm_medium = "none";
        String utm_campaign = "-";

        if (referrer != null) {
            String referrerString = referrer.toString();
            if (referrerString.contains("vending")) {
                utm_medium = "play store";
                utm_source = "google";
            } else if (referrerString.contains("google")) {
                utm_medium = "organic";
                utm_source = "google";
            } else if (referrerString.contains("android-app")) {
                // do not set any utms
            } else {
                utm_medium = "referrer";
                utm_source = referrerString.split("\\?")[0];
            }
        }

        // Parameters in the data URL override the referrer values. Only pairs with exactly one "="
        // count, and values are used undecoded. Example: "...?utm_source=mail&utm_medium=email"
        // gives source "mail" and medium "email", while campaign stays "-". gclid is only checked
        // when utm_source is absent.
        if (data != null) {
            if (data.contains("utm_source")) {
                String[] split = data.split("\\?");
                if (split.length >= 2) {
                    String[] terms = split[1].split("&");
                    for (String term : terms) {
                        String[] keypairs = term.split("=");
                        if (keypairs.length == 2) {
                            String key = keypairs[0];
                            String value = keypairs[1];
                            if (key.equalsIgnoreCase("utm_source")) {
                                utm_source = value;
                            } else if (key.equalsIgnoreCase("utm_medium")) {
                                utm_medium = value;
                            } else if (key.equalsIgnoreCase("utm_campaign")) {
                                utm_campaign = value;
                            }
                        }
                    }
                }
            } else if (data.contains("gclid")) {
                // google ads
                utm_medium = "cpc";
                utm_source = "google";
            }
        }

        // Sent for every intent passed here, including launches that are not VIEW intents.
        MyAnalyticsService.sendMessageProperty(this, utm_source, utm_medium, utm_campaign);

        if (Intent.ACTION_VIEW.equals(action)) {
            if (data != null) {
                intentP = new Intent(this,MainActivity.class);
                intentP.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                //test pentru cv in engleza
                if (data.endsWith("www.ejobs.ro/user/cv.php?cv_lang=en")) {
                    intentP.putExtra("type","cven");
                } else if (data.contains("cv.php?")) {
                    intentP.putExtra("type","cvro");
                } else if (data.contains("setari-alerte")) {
                    intentP.putExtra("type","alerte");
                } else if (data.contains("activitate")) {
                    String search = "";
                    String campaign = "";
                    String[] split = data.split("\\?");
                    if (split.length >= 2) {
                        String[] terms = split[1].split("&");
                        for (String term : terms) {
                            String[] keypairs = term.split("=");
                            if (keypairs.length == 2) {
                                String key = keypairs[0];
                                String value = keypairs[1];
                                if (key.equalsIgnoreCase("s")) {
                                    search = value;
                                } else if (key.equalsIgnoreCase("utm_campaign")) {
                                    campaign = value;
                                }
                            }
                        }
                    }
                    // Only this "s" value sets a type. Other "activitate" links leave intentP
                    // without a "type" extra.
                    if ("interviuri_programate".equalsIgnoreCase(search)) {
                        // open marked interviews
                        String action_id = "";
                        if ("scheduledInterviewEmail".equalsIgnoreCase(campaign)) {
                            action_id = "1";
                        } else if ("missedInterviewEmail".equalsIgnoreCase(campaign)) {
                            action_id = "2";
                        }

                        intentP.putExtra("type","interviu");
                    }
                } else {
                    // The redirect is resolved off the main thread. The callback later adds type
                    // "search" and the path after "/locuri-de-munca/" as "url", then starts
                    // polling. Execution meanwhile goes on into the path matching below, so
                    // anything set there is overwritten by the callback.
                    if (data.contains("searchjobs?q=")) {
                        // ?z=4:bosch&sort=date
                        willWaitForIntent = true;

                        getUrlRedirect(data, new OnFinalUrlListener() {
                            @Override
                            public void onFinalUrlDiscovered(String finalUrl) {
                                if (finalUrl == null) {
                                    initInternetListener();
                                } else {
                                    intentP.putExtra("type","search");
                                    String[] split = finalUrl.split("/locuri-de-munca/");
                                    if (split.length > 1) {
                                        String afterString = split[1];
                                        intentP.putExtra("url",afterString);
                                    }
                                    initInternetListener();
                                }
                            }
                        });
                    }

                    // The fragment and then the query are cut off before path matching. A cut only
                    // happens at an index above 0. Example: ".../company/acme/123?ref=x#top"
                    // becomes ".../company/acme/123".
                    int hashIndex = data.lastIndexOf("#");
                    if (hashIndex > 0) {
                        data = data.substring(0, hashIndex);
                    }
                    int lastQMark = data.lastIndexOf("?");
                    if (lastQMark > 0) {
                        data = data.substring(0, lastQMark);
                    }

                    // Job link: the second segment after "/locuri-de-munca/" must be all digits.
                    // For ".../user/locuri-de-munca/some-title/456", split2 is
                    // ["some-title","456"] and idjob becomes "456". keyword is split[0], the text
                    // before the marker, with hyphens turned into spaces.
                    if (data.contains("user/locuri-de-munca/")) {
                        //itan am un link de job

                        String[] split = data.split("/locuri-de-munca/");
                        String afterString = split.length > 1 ? split[1] : "";
                        String[] split2 = afterString.split("/");
                        if (split2.length > 1) {
                            String id_job = split2[1];
                            if (TextUtils.isDigitsOnly(id_job)) {
                                String keyword = split[0].replaceAll("-", " ");
                                intentP.putExtra("type","job");
                                intentP.putExtra("keyword",keyword);
                                intentP.putExtra("idjob",id_job);
                            }
                        }
                    } else if (data.contains("www.ejobs.ro/locuri-de-munca/")) {
                        intentP.putExtra("type","search");

                        String[] split = data.split("/locuri-de-munca/");
                        if (split.length > 1) {
                            String afterString = split[1];
                            intentP.putExtra("url",afterString);
                        }

                    } else if (data.contains("www.ejobs.ro/company")) {
                        String[] split = data.split("/company/");
                        String afterString = split.length > 1 ? split[1] : "";
                        String[] split2 = afterString.split("/");
                        if (split2.length > 1) {
                            String id_company = split2[1];
                            if (TextUtils.isDigitsOnly(id_company)) {
                                String keyword = split[0].replaceAll("-", " ");
                                intentP.putExtra("type","company");
                                intentP.putExtra("keyword",keyword);
                                intentP.putExtra("idjob",id_company);
                            }
                        } else {
                            intentP.putExtra("type","base");
                        }

                    } else if (data.contains("www.ejobs.ro/login")) {
                        intentP.putExtra("type","login");
                    } else if (data.contains("/inregistrare")) {
                        intentP.putExtra("type","register");
                    } else if (data.endsWith("www.ejobs.ro")) {
                        intentP.putExtra("type","base");
                    } else if (data.endsWith("www.ejobs.ro/user/cv.php")) {
                        intentP.putExtra("type","cvro");
                    }
                }
            }
        }
    }

    /**
     * Runs getUrl on a background AsyncTask and delivers the result to the listener on the main
     * thread in onPostExecute. Each call starts a new task, and it should be called from the main
     * thread.
     */
    public static void getUrlRedirect(final String dataUrl, final OnFinalUrlListener listener) {
        class UrlRedirectTask extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(final String... params) {
                return getUrl(dataUrl);
            }

            @Override
            protected void onPostExecute(String url) {
                listener.onFinalUrlDiscovered(url);
            }
        }

        new UrlRedirectTask().execute();
    }

    /**
     * Makes one GET request. A 200 returns the input unchanged. Any other status returns the last
     * Location header if it is non-empty, otherwise the input. Any exception aborts the request
     * and returns the input. Example: a 301 with Location "A" returns "A"; a 404 with no Location
     * returns the input. The request does network I/O, so it must not run on the main thread.
     */
    public static String getUrl(String url) {
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android1");
        HttpGet request = new HttpGet(url);
        HttpResponse response;

        try {
            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                // it is a valid URL, thus there is no redirect
                return url;
            }

            // get the response header file "Location"
            Header[] headers = response.getHeaders("Location");
            if (headers != null && headers.length != 0) {

                // When several Location headers are present, the last one is used.
                String newUrl = headers[headers.length - 1].getValue();
                return (newUrl != null && newUrl.length() > 0) ? newUrl : url;

            } else
                return url;

        } catch (Exception e) {
            // we can't open it, so we just can't expand it
            request.abort();
            return url;
        } finally {
            if (client != null) {
                // Closed in every outcome, including the early returns and the exception path.
                client.close();
            }
        }
    }

    /**
     * Runs once, on the first online polling tick. didCreateDb becomes true whenever the second
     * initDB returns, whatever its value; only an exception leaves it false, which later makes
     * continueUpdate use startRequest.
     */
    public void startThings() {
        mwrapper = GlobalSingleton.mwrapper;
        try {
            mwrapper.initDB();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GlobalSingleton.getInstance().prefs = PreferenceManager.getDefaultSharedPreferences(this);
        GlobalSingleton.getInstance().restorePreferences();

        try {
            if (mwrapper.initDB()) {
                didCreateDb = true;
            } else {
                didCreateDb = true;
            }
        } catch (Exception e) {
            didCreateDb = false;
        }
        // The layout is inflated again, and initInternetView looks up the banner on each call, so
        // it finds the new views.
        setContentView(R.layout.activity_splash);

        url = getResources().getString(R.string.NOMENCLATOARE);
        // The queue and url must be ready before continueUpdate, because that call may reach
        // startRequest.
        requestQueue = VolleySingleton.getInstance(this).getRequestQueue();

        receiver = new SplashReceiver();
        filter  = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        continueUpdate();
    }
    UIUpdater mUIUpdater = null;
    /**
     * Becomes true on the first online tick and never resets. Later ticks then return at once
     * unless fromNotifications is set.
     */
    boolean started = false;
    boolean fromNotifications = false;
    /**
     * Each tick runs on the main looper every 1000 ms. While offline it shows the banner. The
     * first online tick hides the banner, stops polling, marks started and calls startThings.
     */
    public void initInternetListener() {
        this.mUIUpdater = new UIUpdater(new Runnable() {
            public void run() {
                // This code runs on the UI thread.
                // Perform any UI updates necessary.
                if (started && !fromNotifications)
                    return;
                if(!hasInternet())
                    showInternetWarning();
                else {
                    fromNotifications = false;

                    hideInternetWarning();
                    // The next tick was already posted before this runnable ran, so removing it
                    // here stops any further tick from firing.
                    mUIUpdater.stopUpdates();
                    started = true;
                    startThings();
                }
            }
        });

        mUIUpdater.startUpdates();
    }

    /**
     * The banner is looked up on each call. The empty click listener makes it clickable, so taps
     * on it do not reach the views beneath.
     */
    private void initInternetView() {
        internetView = (View) findViewById(R.id.con_ll);
        TextView tx = (TextView) internetView.findViewById(R.id.con_tx);
        internetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    LinearLayout conll = null;
    private View internetView;
    /**
     * Same lookup as the method above, but also puts the given error text into the banner.
     */
    private void initInternetView(String error) {
        internetView = (View) findViewById(R.id.con_ll);
        TextView tx = (TextView) internetView.findViewById(R.id.con_tx);
        tx.setText(error);
        internetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void hideInternetWarning() {
        initInternetView();
        internetView.setVisibility(View.GONE);
    }
    private void showInternetWarning() {
        initInternetView();
        internetView.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the message, then hides the banner after duration milliseconds from a new Timer
     * thread. The hide is posted back to the UI thread because views may only be changed there.
     */
    private void showInternetWarning(String error, int duration) {
        initInternetView(error);
        internetView.setVisibility(View.VISIBLE);

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        internetView.setVisibility(View.GONE);
                    }
                });
            }
        };
        timer.schedule(task, duration);
    }



    /**
     * True only when an active network exists and reports itself connected; otherwise false,
     * including when there is no active network.
     */
    public boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;
        return false;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Reads the no-connectivity flag from a connectivity broadcast, defaulting to false when the
     * extra is absent.
     */
    private class SplashReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }
    }
    /**
     * Holds two independent steps. First, when the database is ready and the device is online, the
     * lists are refreshed. Second, without a database startRequest runs; with one and a prepared
     * intentP, chooseDeviceType(-1) runs at once. A link launch therefore opens its screen with
     * count -1 before the job total arrives.
     */
    private void continueUpdate() {
        Log.e("SplashCycle", "continueUpdate");
        //nomenclatoare
        if (didCreateDb && isNetworkAvailable()){
            nomenclatoareHandler.startrefresh(new nomenclatoareHandler.didRefreshSuccesfully() {
                @Override
                public void didRefreshNomenclatoare(final nomenclatoareContainer container) {
                    // The callback body is moved onto the UI thread before it touches shared data
                    // and starts activities.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("SplashCycle", "continueUpdate - didRefreshNomenclatoare");
                            // A null container means the server fetch failed. The data already
                            // stored in the local database is used instead.
                            if (container == null) {
                                //eroare get pe server
                                Log.e("SplashCycle", "continueUpdate - didRefreshNomenclatoare - 1");
                                if (!isTablet()) {
                                    //mobile
                                    GlobalSingleton.getInstance().nomenclatoare = mwrapper.getNomenclatoare().getSingletonData();
                                    staticDboContainer.nomenclatoare = mwrapper.getNomenclatoare();
                                } else {
                                    //tableta
                                    staticDboContainer.nomenclatoare = mwrapper.getNomenclatoare();
                                }
                            } else {
                                // Phone path: the downloaded data is stored, then read back 200 ms
                                // later as merged data. If that result is null, or any of its
                                // eleven lists is null, it falls back to the plain database data.
                                if (!isTablet()) {
                                    Log.e("SplashCycle", "continueUpdate - didRefreshNomenclatoare - 2");
                                    //mobile
                                    //insert in bd local
                                    mwrapper.insertDownloadedData(container);
                                    // Created inside runOnUiThread, so this Handler posts to the
                                    // main looper.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            staticDboContainer.nomenclatoare = mwrapper.getNomenclatoare();
                                            GlobalSingleton.getInstance().nomenclatoare = mwrapper.getNomenclatoareMerged();
                                            NomenclatorResponse.Rezultate rezultate = GlobalSingleton.getInstance().nomenclatoare;
                                            if (GlobalSingleton.getInstance().nomenclatoare == null) {
                                                // something went wrong
                                                GlobalSingleton.getInstance().nomenclatoare = mwrapper.getNomenclatoare().getSingletonData();
                                                staticDboContainer.nomenclatoare = mwrapper.getNomenclatoare();
                                            } else if (rezultate.limba == null ||rezultate.starecivila == null
                                                    ||rezultate.nivellimba == null ||rezultate.orase == null
                                                    ||rezultate.tipjob == null ||rezultate.nivelcariera == null
                                                    ||rezultate.nivelstudii == null ||rezultate.niveleducatie == null
                                                    ||rezultate.moneda == null ||rezultate.departamente == null
                                                    ||rezultate.industrii == null) {
                                                GlobalSingleton.getInstance().nomenclatoare = mwrapper.getNomenclatoare().getSingletonData();
                                                staticDboContainer.nomenclatoare = mwrapper.getNomenclatoare();
                                            }
                                        }
                                    }, 200);
                                } else {
                                    //tableta
                                    //insert in bd local
                                    mwrapper.insertDownloadedData(container);
                                    staticDboContainer.nomenclatoare = mwrapper.getNomenclatoare();
                                }
                            }

                            // Runs after both success and failure, so the job count download
                            // always follows a refresh.
                            GlobalSingleton.getInstance().rpc = new ServiceCaller(SplashActivity.this);

                            // now start the download for the number of jobs
                            startJobsDownload();
                            requestRunning = false;
                        }
                    });
                }
            },mwrapper,this);
        } else {
            isNetworkAvailable();
        }

        if (!didCreateDb) {
            startRequest();
        } else {
            if (intentP != null)
                chooseDeviceType(-1);
        }
    }

    /**
     * Fetches the job total and passes it on. jobsHomepage is multiplied by 1000 and truncated:
     * 12.5 becomes 12500. A null response, a status other than 200, a missing rezultate or
     * jobsHomepage, and no internet each pass -1 instead.
     */
    private void startJobsDownload() {
        Log.e("SplashCycle", "startJobsDownload");

        String url = "https://www.ejobs.ro/RPC/apijson.php?c=job&f=getTotalJobs&platform=m";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", gs.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestHandler.getSingleton().startSimpleGETRequest(url, jsonObject, new RequestHandler.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject objJSON) {
                Log.e("SplashCycle", "startJobsDownload - Response");
                try {
                    if (objJSON == null) {
                        startNameDownload(-1);
                    } else if (objJSON.has("status_code") && objJSON.getInt("status_code") == 200) {
                        Log.e("update flag", "SplashActivity");
                        if (objJSON.has("displayNewEjobsPopup"))
                            GlobalSingleton.getInstance().updateFlag = objJSON.getBoolean("displayNewEjobsPopup");
                        try {
                            JSONObject rezultate = objJSON.getJSONObject("rezultate");
                            double joburiDouble = rezultate.getDouble("jobsHomepage");

                            final int jobuuri = (int)(joburiDouble*1000);


                            startNameDownload(jobuuri);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            startNameDownload(-1);
                        }
                    } else {
                        startNameDownload(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNoInternet() {
                startNameDownload(-1);
            }
        }, this);
    }

    /**
     * Forwards the count, or -1 when it is unknown, straight to chooseDeviceType.
     */
    private void startNameDownload(final int jobuuri) {
        chooseDeviceType(jobuuri);
    }

    /**
     * Queues one GET for NomenclatorResponse unless a request is already running. It uses the url
     * and queue set by startThings, with caching on and a 5000 ms timeout using Volley's default
     * retry count and backoff.
     */
    private void startRequest() {
        Log.i("SplashActivity", "startRequest");
        if (!requestRunning) {
            requestRunning = true;
            GsonRequest<NomenclatorResponse> myReq = new GsonRequest<>(
                    Request.Method.GET,
                    url,
                    NomenclatorResponse.class,
                    null,
                    null,
                    onResponse(),
                    onError());

            myReq.setShouldCache(true);
            myReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(myReq);

        } else {
            Log.i("SearchFragment","request is already running");
        }
    }

    /**
     * -1 means the job count is unknown. Only the intentP path calls finish, so on the default
     * path the splash screen stays in the back stack until the task is cleared. A splash that
     * has already finished (a link or notification opened its screen at once) starts nothing more.
     */
    protected void chooseDeviceType(int jobs) {
        Log.e("SplashCycle", "chooseDeviceType");
        if (isFinishing())
            return;
        isTablet();
        if (intentP != null) {
            intentP.putExtra("count", jobs);
            intentP.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentP);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("count", jobs);
            startActivity(intent);
        }
    }
    /**
     * A null rezultate clears the guard and queues a fresh request straight away. A status of 200
     * stores the lists, creates the ServiceCaller and starts the next activity. Any other status
     * only clears the guard.
     */
    private Response.Listener<NomenclatorResponse> onResponse() {
        return new Response.Listener<NomenclatorResponse>() {
            @Override
            public void onResponse(NomenclatorResponse response) {
                Log.d("GsonRequest", "SplashActivity onResponse");
                if (response.rezultate == null){
                    requestRunning = false;
                    startRequest();
                } else {
                    int status_code = Integer.parseInt(response.status_code);

                    if (status_code == 200) {
                        GlobalSingleton.getInstance().nomenclatoare = response.rezultate;
                        GlobalSingleton.getInstance().rpc = new ServiceCaller(SplashActivity.this);

                        // isTablet returns false in this class, so MainActivity is started unless
                        // a subclass overrides it.
                        if (isTablet()) {
                            Intent intent = new Intent(SplashActivity.this, TabletActivity.class);
                            if (transmittedData != null)
                                intent.setData(transmittedData);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            if (transmittedData != null)
                                intent.setData(transmittedData);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {
                        //eroare pe server
                        String status_message = response.status_message;
                    }
                    requestRunning = false;
                }


            }
        };
    }

    /**
     * Performs the same steps as the listener built by onResponse, taking the response as a plain
     * argument.
     */
    private void onResponseVolley(NomenclatorResponse response) {
        Log.i("VolleyRequest","SplashActivity response");
        if (response.rezultate == null){
            requestRunning = false;
            startRequest();
        } else {
            int status_code = Integer.parseInt(response.status_code);

            if (status_code == 200) {
                GlobalSingleton.getInstance().nomenclatoare = response.rezultate;
                GlobalSingleton.getInstance().rpc = new ServiceCaller(SplashActivity.this);

                if (isTablet()) {
                    Intent intent = new Intent(SplashActivity.this, TabletActivity.class);
                    if (transmittedData != null)
                        intent.setData(transmittedData);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    if (transmittedData != null)
                        intent.setData(transmittedData);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else {
                //eroare pe server
                String status_message = response.status_message;
            }
            requestRunning = false;
        }
    }


    /**
     * Search parameters with defaults of page 1 and 50 jobs per page.
     */
    public class SearchObject extends RequestObject implements Serializable {
        public Integer page_no = 1;
        Integer jobsPerPage = 50;
        String q;
        ArrayList<Integer> oras;
        ArrayList<Integer> departament;
        ArrayList<Integer> nivel_cariera;
        ArrayList<Integer> job_type;
        ArrayList<Integer> industrii;
        ArrayList<Integer> industrie;
        String id;


        /**
         * Turns each empty list among four of them into null; industrii, industrie, q and id are
         * left as they are. Each of those four lists must be non-null when this is called.
         */
        public void clean() {
            if (oras.isEmpty())
                oras = null;
            if (departament.isEmpty())
                departament = null;
            if (nivel_cariera.isEmpty())
                nivel_cariera = null;
            if (job_type.isEmpty())
                job_type = null;


        }
    }

    /**
     * Clears the guard without retrying. A null error shows a generic message for 4000 ms, and a
     * NoConnectionError shows a connection message. Other errors show nothing.
     */
    private Response.ErrorListener onError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestRunning = false;
                if (volleyError == null) {
                    config.context.showGenericErr("Eroare necunoscuta",4000);
                    return;
                } else if (volleyError instanceof NoConnectionError) {
                    config.context.showGenericErr("Eroare conexiune",4000);
                }
            }
        };
    }

    /**
     * Called on the main thread by getUrlRedirect. finalUrl is the redirect target, or the
     * original URL when there was none or the request failed.
     */
    public interface OnFinalUrlListener {
        void onFinalUrlDiscovered(String finalUrl);
    }

    /**
     * Runs the given routine now, then every UPDATE_INTERVAL (1000 ms) on the main looper. The
     * next run is posted before the routine runs, so a stopUpdates from inside it removes that run.
     */
    public class UIUpdater {
        // Create a Handler that uses the Main Looper to run in
        private Handler mHandler = new Handler(Looper.getMainLooper());

        private Runnable mStatusChecker;
        /**
         * Delay in milliseconds between two runs of the routine.
         */
        private int UPDATE_INTERVAL = 1000;

        /**
         * Creates an UIUpdater object, that can be used to
         * perform UIUpdates on a specified time interval.
         *
         * @param uiUpdater A runnable containing the update routine.
         */
        public UIUpdater(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                    // Run the passed runnable
                    uiUpdater.run();
                }
            };
        }

        /**
         * Starts the periodical update routine (mStatusChecker
         * adds the callback to the handler).
         */
        public synchronized void startUpdates() {
            // The first run happens directly on the caller's thread; every later run comes from
            // the main-looper handler.
            mStatusChecker.run();
        }

        /**
         * Stops the periodical update routine from running,
         * by removing the callback.
         */
        public synchronized void stopUpdates() {
            // Only removes a pending run; a run that is already executing still finishes.
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Token invalidation needs no handling on the splash screen, so this does nothing.
     */
    @Override
    public void handleTokenInvalid() {}

    /**
     * Returns false, so every branch here takes the phone path unless a subclass overrides this.
     */
    protected boolean isTablet() {
        return false;
    }
}
