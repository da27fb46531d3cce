/*
 * A Volley request that posts form parameters and maps the JSON reply to a given class with
 * GlobalSingleton's object mapper. The constructor switches http to https in the URL, and
 * getParams rewrites "lng" to "long" in the json parameter for queryEx URLs. parseNetworkResponse
 * decodes the body with the charset from the response headers. A body that cannot be decoded
 * becomes a "Token invalid" error. A status_code of "301", or one that cannot be read, first posts
 * handleTokenInvalid to the main thread and then returns the same error. Otherwise the body is
 * mapped, and deliverResponse passes non-null results to the listener.
 */
package com.hm.eJobsUsers.networking;

import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {

    /**
     * Compile-time switch for the http-to-https rewrite in getUrlFormat.
     */
    public static final boolean httpsON = true;

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url,
                       Class<T> clazz,
                       Map<String, String> headers,
                       Map<String, String> params,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {

        super(method, getUrlFormat(url), errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    private static String getUrlFormat(String url) {
        if (url != null && httpsON) {
            url = url.replace("http:", "https:");
        }
        return url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Null headers fall back to Volley's defaults.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params != null)
            Log.i("POST Params:", params.toString());
        else
            Log.w("POST Params:", "no extra params");

        // For URLs containing "queryEx", every "lng" substring in the json parameter becomes
        // "long", e.g. {"lng":26} turns into {"long":26}. This edits the map the caller passed in.
        if (getUrl().toString().contains("queryEx")) {
            String json = params.get("json");
            json = json.replace("lng", "long");
            params.put("json", json);
        }
        Log.d("dev url gs", getUrl());
        Log.d("dev params gson", String.valueOf(params));
        // With null params, Volley's default getParams applies.
        return params != null ? params : super.getParams();
    }

    @Override
    protected void deliverResponse(T response) {
        // A null result is dropped without calling the listener.
        if (response == null) {
            return;
        }
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // parseCharset reads the charset from Content-Type and falls back to ISO-8859-1 when
            // none is given.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            jsonString = null;
        }
        Log.d("dev response gson", "response  = " + jsonString);
        if (jsonString != null) {

            jsonString.contains("wheel");

        }

        // If the body is not a JSON object, responsedata stays null and the status check below is
        // skipped, so the body still goes to the mapper.
        JSONObject responsedata = null;
        {
            try {
                responsedata = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        boolean tokenFailed = false;


        if (jsonString == null) {
            tokenFailed = true;
        } else {
            // Only a body that has a status_code key is checked; e.g. "200" passes and "301"
            // fails.
            if (responsedata != null && responsedata.has("status_code")) {

                String status_code = null;
                try {
                    status_code = responsedata.getString("status_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (status_code != null && !status_code.equalsIgnoreCase("301")) {
                    tokenFailed = false;
                } else {
                    Log.d("dev response error", "response  = " + jsonString);

                    // This method runs on a Volley worker thread, so a Handler on config.context's
                    // main looper is used to run handleTokenInvalid on the UI thread.
                    Handler handler = new Handler(config.context.getMainLooper());

                    handler.post(new Runnable() {
                        public void run() {
                            config.context.handleTokenInvalid();  // method to be invoked on UI thread
                        }
                    });
                    tokenFailed = true;
                }
            }
        }

        // An error response goes to the ErrorListener, e.g. ServiceCaller's onError, which calls
        // onFail.
        if (tokenFailed) {
            return Response.error(new VolleyError("Token invalid"));
        } else {

            T result = null;
            try {
                // A mapping failure is returned as an error for the error listener.
                result = GlobalSingleton.getInstance().getObjectMapper().readValue(jsonString, clazz);
            } catch (Exception e) {
                Log.d("dev", "failed parse  e3 = " + e.toString() + "|" + e.getLocalizedMessage());
                return Response.error(new VolleyError(e));
            }

            // A null cache entry is passed, so nothing is stored in Volley's cache.
            return Response.success(clazz.cast(result), null);

        }


    }
}
