/*
 * Keeps one lazily created instance for sending GET requests through the app's shared Volley
 * queue, plus static helpers that read and write strings in one private SharedPreferences file.
 * Callers get the instance with getSingleton and pass a delegate to startSimpleGETRequest. The
 * response body is parsed as JSON and passed to receivedJSON, while any Volley error goes to
 * onNoInternet. The per-attempt timeout comes from config.TIMEOUT_MS.
 */
package com.hm.eJobsUsers;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import com.hm.eJobsUsers.networking.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {
    private String token;
    /**
     * Created on the first getSingleton call and reused afterwards.
     */
    private static RequestHandler instance;
    private static void init(){
        instance = new RequestHandler();

    }
    public interface simpleStringReqDelegate {
        public void receivedResponse(String response);
        public void onNoInternet();
    }
    /**
     * Callbacks for startSimpleGETRequest: receivedJSON gets the parsed body, or null when no
     * context was given.
     */
    public interface simpleJsonReqDelegate {
        public void receivedJSON(JSONObject json);
        public void onNoInternet();
    }
    public static final String PREFS_NAME = "prefts_5214";
    public static RequestHandler getSingleton(){
        if(instance == null)
            RequestHandler.init();

        return instance;
    }
    /**
     * Mode 0 is MODE_PRIVATE; commit writes synchronously and returns whether the write succeeded.
     */
    public static boolean setPreference(Context context, String s, String key) {
        SharedPreferences settings = context.getSharedPreferences(RequestHandler.PREFS_NAME, 0);
        settings = context.getSharedPreferences(RequestHandler.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, s);
        return editor.commit();
    }
    /**
     * Returns null for a key that was never stored.
     */
    public static String getPreference(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(RequestHandler.PREFS_NAME, 0);
        settings = context.getSharedPreferences(RequestHandler.PREFS_NAME, 0);
        String value = settings.getString(key,null);
        return value;
    }
    public void startSimpleGETRequest(String url, final JSONObject postData, final RequestHandler.simpleJsonReqDelegate delegate , Context context) {
        // Without a context no queue can be obtained, so the delegate gets receivedJSON(null) at
        // once and nothing is sent.
        if (context == null) {
            if (delegate!=null)
                delegate.receivedJSON(null);
            return;
        }
        if (url.startsWith("http:"))
            url = url.replace("http:","https:");
        // Appended with '&', so url must already carry a query string; postData {"k":2} adds
        // &json=%7B%22k%22%3A2%7D.
        if (postData!=null)
            try {
                url += "&json=" + URLEncoder.encode(postData.toString(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        // The app's shared Volley queue is reused for every call.
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        delegate.receivedJSON(new JSONObject(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    if (delegate != null)
                        delegate.onNoInternet();
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("json",postData.toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, each call reaches the server instead of being answered from Volley's
        // cache.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

}
