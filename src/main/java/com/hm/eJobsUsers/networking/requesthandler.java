/*
 * App-wide helper for a session token and an email kept in SharedPreferences, plain GET requests
 * on the shared Volley queue, and image downloads. setToken writes the token at once and getToken
 * re-reads it from preferences, so the preference file holds the current value. Token access uses
 * config.context, while the email methods use mContext, which only initInstance sets; initInstance
 * must run before setEmail or getEmail. startSimpleRequest URL-encodes a JSON object into the URL
 * and passes the parsed reply to a simpleJsonReqDelegate. downloadImage decodes a bitmap on an
 * AsyncTask and returns it on the main thread.
 */
package com.hm.eJobsUsers.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class requesthandler {

    /**
     * The one preference file that holds both the "token" and "email" keys.
     */
    public static final String PREFS_NAME = "prefts_5214";
    private static requesthandler instance;
    /**
     * Only a cache: getToken overwrites it from preferences on each call.
     */
    private String token;


    public MainActivity mContext;

    public void retrieveTokenFromPreferences() {
        this.token = getPreference(config.context, "token");
    }

    public void saveTokenToPreferences() {
        setPreference(config.context, this.token, "token");
    }

    public void setToken(String token) {
        this.token = token;
        saveTokenToPreferences();
    }

    public String getToken() {
        retrieveTokenFromPreferences();
        return token;
    }

    /**
     * The value comes before the key in this signature. Mode 0 is Context.MODE_PRIVATE, and commit
     * writes synchronously and returns whether the write succeeded.
     */
    public static boolean setPreference(Context context, String value, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);

        return editor.commit();
    }

    public static String getPreference(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing key reads as an empty string.
        String value = settings.getString(key, "");

        return value;
    }

    public interface imageResponse {
        void onResult(Bitmap bm);
    }

    public interface simpleDelegate {
        void didReceive(String response);
    }

    public interface simpleJsonReqDelegate {
        void receivedJSON(JSONObject result);

        void onFailed();
    }

    /**
     * Replaces any existing instance, including one created earlier by getSingleton without a
     * context.
     */
    public static void initInstance(MainActivity context) {
        instance = new requesthandler();
        instance.mContext = context;
    }

    /**
     * Lazily creates an instance; if initInstance has not run, that instance has a null mContext.
     */
    public static requesthandler getSingleton() {
        if (requesthandler.instance == null) {
            requesthandler.instance = new requesthandler();
        }
        return instance;
    }

    public void startSimpleRequest(String url, final JSONObject json, simpleJsonReqDelegate delegate) {
        startSimpleRequestVolley(url, json, delegate);
    }

    private void startSimpleRequestVolley(String url, final JSONObject postData, final simpleJsonReqDelegate delegate) {
        // With no GlobalSingleton.context the method returns without calling either delegate
        // method.
        if (GlobalSingleton.context == null) {
            return;
        }
        if (!isOnline()) {
            delegate.onFailed();
        }


        // Reuses the app's shared queue across calls.
        RequestQueue requestQueue = VolleySingleton.getInstance(GlobalSingleton.context).getRequestQueue();


        // UTF-8 encoding turns {"a":1} into %7B%22a%22%3A1%7D. It is appended with "&", so it
        // follows a query string already present in url. If encoding fails, url is left unchanged.
        String json = null;
        try {
            json = URLEncoder.encode(postData.toString(), "UTF-8");
            url += "&json=" + json;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            if (delegate != null) {
                try {
                    delegate.receivedJSON(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
            delegate.onFailed();
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("json", postData.toString());

                return params;
            }
        };

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * The link is captured by the task rather than passed to execute(). Any failure while
     * connecting or decoding produces a null bitmap, which is still handed to the callback.
     */
    public void downloadImage(final String link, final imageResponse response) {

        class downloadImage extends AsyncTask<String, Integer, Bitmap> {

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bm = null;
                try {
                    URL aURL = new URL(link);
                    HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // decodeStream returns null when the stream is not a decodable image.
                    bm = BitmapFactory.decodeStream(is, null, bmOptions);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return bm;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // onPostExecute runs on the main thread, so the callback can touch views.
                if (response != null) {
                    response.onResult(bitmap);
                }
            }

        }
        new downloadImage().execute();
    }

    /**
     * Uses config.context; counts a network that is still connecting as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void setEmail(String email) {
        setPreference(mContext, email, "email");
    }

    /**
     * Both values come from getPreference, whose default is "", so a missing email yields "" on
     * either branch.
     */
    public String getEmail() {
        String randr = getPreference(mContext, "email");

        if (randr != null && getToken() != null) {
            return randr;
        } else {
            return "";
        }
    }

    /**
     * Uses the given context's shared queue. Errors are discarded, so the delegate hears only
     * about successful replies.
     */
    public void startExtraSimpleRequest(Context context, String url, final simpleDelegate delegate) {

        // Get the shared RequestQueue.
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            delegate.didReceive(response);

        }, error -> {
        });

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

}
