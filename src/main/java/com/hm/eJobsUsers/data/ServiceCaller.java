/*
 * Sends POST requests through the app's shared Volley queue and turns the service's JSON status
 * into success or failure callbacks. Each start method stores the listener, builds a GsonRequest
 * that maps the body to BaseResponse or BaseResponseWithResult, turns off caching, sets a retry
 * policy and enqueues the request. The callback factories copy the listener when they are built,
 * so each request reports to the listener passed with it even if another request starts before the
 * reply arrives. A status_code of 200 calls onSuccess, with rezultate.id in the result variant;
 * other codes and Volley errors call onFail.
 */
package com.hm.eJobsUsers.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;

import java.util.Map;

public class ServiceCaller {
    protected Context context;
    protected RequestQueue requestQueue;


    /**
     * Listener of the most recently started request; each request's callbacks keep the listener
     * that was current when it was started.
     */
    private ResponseListener listener;


    public ServiceCaller(Context context){
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public void startRequest(String url, Map<String, String> params, ResponseListener listener){
        // The field must be set before onResponse() and onError() run below, because both
        // factories copy this field into the callbacks they build.
        this.listener = listener;

        Log.d("Service URL:", url);

        // Headers are passed as null, so GsonRequest falls back to Volley's default headers;
        // params become the POST form body.
        GsonRequest<BaseResponse> jsonRequest = new GsonRequest<BaseResponse>(Request.Method.POST, url, BaseResponse.class, null, params, onResponse(), onError());
        jsonRequest.setShouldCache(false);
        // Allows one retry; with a backoff multiplier of 1 Volley adds the current timeout to
        // itself, so the retry waits twice config.TIMEOUT_MS.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,1,1));
        requestQueue.add(jsonRequest);
    }

    private Response.Listener<BaseResponse> onResponse(){
        // A local copy, so this callback keeps reporting to the request it was built for even
        // after the field is overwritten.
        final ResponseListener requestListener = listener;
        return new Response.Listener<BaseResponse>(){
            @Override
            public void onResponse(BaseResponse response) {
                Log.d("GsonRequest", "ServiceCaller onResponse");
                Log.i("ServiceCaller", "onResponse");
                // status_code arrives as a string and is parsed here; Integer.parseInt throws
                // NumberFormatException for a non-numeric value, so only numeric codes reach
                // either branch.
                if (Integer.parseInt(response.status_code) == 200){
                    Log.i("Info about", response.status_message);
                    requestListener.onSuccess();
                } else {
                    Log.i("Service response status", response.status_code + " " + response.status_message);
                    requestListener.onFail();
                }

            }
        };
    }

    /**
     * Same branching as the callback built in onResponse(), but it reads the listener field at
     * call time, so it reports to whichever listener was stored last.
     */
    private void onResponseVolley(BaseResponse response){
        Log.i("ServiceCaller", "onResponse");
        if (Integer.parseInt(response.status_code) == 200){
            Log.i("Info about", response.status_message);
            listener.onSuccess();
        } else {
            Log.i("Service response status", response.status_code + " " + response.status_message);
            listener.onFail();
        }
    }

    /**
     * Like startRequest, but the listener must be a ResponseWithReturnListener, because a
     * successful reply is handed back with an id.
     */
    public void startRequestWithResult(String url, Map<String, String> params, ResponseWithReturnListener listener){
        this.listener = listener;
        Log.i("ServiceCaller", "startRequest");
        Log.d("Service URL:", url);
        GsonRequest<BaseResponseWithResult> jsonRequest = new GsonRequest<BaseResponseWithResult>(Request.Method.POST, url, BaseResponseWithResult.class, null, params,  onResponseWithResult(), onError());
        jsonRequest.setShouldCache(false);
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,1,1));
        requestQueue.add(jsonRequest);
    }

    private Response.Listener<BaseResponseWithResult> onResponseWithResult(){
        final ResponseListener requestListener = listener;
        return new Response.Listener<BaseResponseWithResult>(){
            @Override
            public void onResponse(BaseResponseWithResult response) {
                Log.d("GsonRequest", "ServiceCaller onResponseWithResult");
                Log.i("ServiceCaller", "onResponse");
                // On 200 the captured listener is cast to ResponseWithReturnListener and given
                // rezultate.id; the cast holds because startRequestWithResult only accepts that
                // type.
                if (Integer.parseInt(response.status_code) == 200){
                    Log.i("RequestWithResult", response.status_message);
                    ((ResponseWithReturnListener) requestListener).onSuccess(response.rezultate.id);
                } else {
                    Log.i("Service response status", response.status_code + " " + response.status_message);
                    requestListener.onFail();
                }
            }
        };
    }

    /**
     * Call-time variant of the onResponseWithResult() callback: it casts whichever listener the
     * field holds at that moment.
     */
    private void onResponseWithResultVolley(BaseResponseWithResult response){
        Log.i("ServiceCaller", "onResponse");
        if (Integer.parseInt(response.status_code) == 200){
            Log.i("RequestWithResult", response.status_message);
            ((ResponseWithReturnListener) listener).onSuccess(response.rezultate.id);
        } else {
            Log.i("Service response status", response.status_code + " " + response.status_message);
            listener.onFail();
        }
    }

    /**
     * Network errors are logged and reported to the listener through onFail.
     */
    private Response.ErrorListener onError(){
        // Copied at build time like the response callbacks, so a timeout or parse error reaches
        // the listener of the request that failed.
        final ResponseListener requestListener = listener;
        return new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ServiceCaller", error.toString());
                requestListener.onFail();
            }
        };
    }
}
