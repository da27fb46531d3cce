/*
 * A Volley request that posts form parameters and maps the JSON reply to a given class with
 * GlobalSingleton's object mapper, like GsonRequest, but no status_code value causes a failure.
 * Only a body that cannot be decoded gives a "Token invalid" error, and an IOException while
 * mapping gives a ParseError. deliverError is overridden with an empty body, so errors do not
 * reach the ErrorListener given to the constructor. deliverResponse passes only non-null results
 * to the listener.
 */
package com.hm.eJobsUsers.networking;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;
import com.hm.eJobsUsers.data.GlobalSingleton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest301<T> extends Request<T> {

    public static final boolean httpsON = true;

    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest301(int method, String url,
                          Class<T> clazz,
                          Map<String, String> headers,
                          Map<String, String> params,
                          Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {

        super(method, getUrlFormat(url), errorListener);
        new GsonBuilder();
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    private static String getUrlFormat(String url) {
        // There is no null check here, so a null url throws NullPointerException inside the
        // super() call; otherwise "http:" becomes "https:".
        if (httpsON) {
            url = url.replace("http:", "https:");
        }
        return url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params != null)
            Log.i("POST Params:", params.toString());
        else
            Log.w("POST Params:", "no extra params");

        // Same queryEx rewrite as GsonRequest: "lng" becomes "long" in the json parameter, in the
        // caller's own map.
        if (getUrl().toString().contains("queryEx")) {
            String json = params.get("json");
            json = json.replace("lng", "long");
            params.put("json", json);
        }
        return params != null ? params : super.getParams();
    }

    @Override
    protected void deliverResponse(T response) {
        // A null result is dropped without calling the listener.
        if (response != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // The charset comes from Content-Type, or ISO-8859-1 when the header names none.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            jsonString = null;
        }
        if (jsonString != null) {

            jsonString.contains("wheel");

        }

        JSONObject responsedata = null;
        {
            try {
                // A body that is not a JSON object leaves responsedata null; parsing still
                // continues below.
                responsedata = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        boolean tokenFailed = false;


        if (jsonString == null) {
            tokenFailed = true;
        } else {
            // the status code is read but does not affect the outcome
            if (responsedata != null && responsedata.has("status_code")) {
                try {
                    responsedata.getString("status_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            tokenFailed = false;
        }


        // Only reached with a body that could not be decoded.
        if (tokenFailed) {
            return Response.error(new VolleyError("Token invalid"));
        } else {

            T result = null;
            try {
                // Only IOException is caught and wrapped as ParseError; other runtime exceptions
                // leave parseNetworkResponse unhandled here.
                result = GlobalSingleton.getInstance().getObjectMapper().readValue(jsonString, clazz);
            } catch (IOException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }

            // A null cache entry keeps the reply out of Volley's cache.
            return Response.success(clazz.cast(result), null);

        }


    }
}
