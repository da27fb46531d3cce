/*
 * Handles the HTTP response to session verification. A 200 body that parses as JSON is posted to
 * the main looper as a SessionUploadTask. Every other outcome ends in
 * SessionManager.onVerificationFailed: unparseable JSON, any other status, or a transport failure.
 * All of these except a transport failure also mark the core instance offline.
 */
package com.uxcam.session2;

import android.os.Handler;
import android.os.Looper;

import com.uxcam.UxCamCore;
import com.uxcam.logging.Logger;
import com.uxcam.http.HttpRequest;
import com.uxcam.http.HttpResponse2;
import com.uxcam.http.ResponseCallback;
import com.uxcam.http.analytics.EventTracker;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.PairHelper;

class VerifyResponseHandler implements ResponseCallback {
    final SessionManager sessionManager;

    VerifyResponseHandler(SessionManager sessionManager2) {
        sessionManager = sessionManager2;
    }

    @Override
    public void onResponse(HttpRequest client, HttpResponse2 response) {
        String str;
        if (response.isSuccessful()) {
            // A successful response can carry another code. For example, a 204 skips this block,
            // marks the instance offline just after it, then falls through to fail verification.
            if (200 == response.code()) {
                try {
                    str = response.body().string();
                    // The return after posting keeps the call to onVerificationFailed at the end
                    // of the method from also running after a good response.
                    new Handler(Looper.getMainLooper()).post(new SessionUploadTask(this, new JSONObject(str)));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A 200 whose body is not valid JSON counts as offline and a failed
                    // verification, the same as an error status.
                    UxCamCore.getInstance().setOnline(false);
                    sessionManager.onVerificationFailed();
                    return;
                }
            }
            UxCamCore.getInstance().setOnline(false);
        } else {
            UxCamCore.getInstance().setOnline(false);
            Logger.forTag(SessionManager.TAG).log("Treat session as offline session because : %s", response.message());
        }
        // Both the successful non-200 path and the unsuccessful path reach this shared failure
        // call.
        sessionManager.onVerificationFailed();
    }

    @Override
    public void onFailure(HttpRequest client, IOException iOException) {
        // Transport errors log the message, record a "verificationFailed" event with the exception
        // message as "reason", and fail verification. Here the online flag is left as it was.
        Logger.forTag("okhttp").log(PairHelper.startBuilder("onFailure ").append(iOException.getMessage()).toString());
        HashMap hashMap = new HashMap();
        hashMap.put("reason", iOException.getMessage());
        EventTracker.track(sessionManager.context, "verificationFailed", hashMap);
        sessionManager.onVerificationFailed();
    }
}
