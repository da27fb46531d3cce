/*
 * Handles the response to a verify-and-upload request for one Session. On a 200 whose JSON status
 * is true or absent, it gives SessionManager.access$6900 the session's local id and the server's
 * data.sessionId. It then stores the data.s3 object on the session and clears the session's
 * offline flag. Any non-200 or unsuccessful response marks the core instance offline, while
 * transport failures are only logged and tracked.
 */
package com.uxcam.session2;

import com.uxcam.UxCamCore;
import com.uxcam.data.Session;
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

class VerifyUploadCallback implements ResponseCallback {
    final SessionManager sessionManager;
    final Session session;

    VerifyUploadCallback(SessionManager sessionManager2, Session session2) {
        sessionManager = sessionManager2;
        session = session2;
    }

    @Override
    public void onResponse(HttpRequest client, HttpResponse2 response) {
        String str;
        JSONObject jSONObject;
        // Every 200 path returns inside the try, so only non-200 or unsuccessful responses reach
        // the offline call at the end.
        if (response.isSuccessful() && 200 == response.code()) {
            try {
                str = response.body().string();
                jSONObject = new JSONObject(str);
                // optBoolean defaults to true, so a body with no status field counts as accepted.
                // An explicit false returns with the session unchanged.
                if (jSONObject.optBoolean("status", true)) {
                    // A missing data, sessionId or s3 field throws JSONException and jumps to the
                    // catch, which skips the later steps. For example, a missing s3 object means
                    // setOffline(false) never runs, even though the session id was already passed
                    // on.
                    SessionManager.access$6900(sessionManager, session.getLocalId(), jSONObject.getJSONObject("data").getString("sessionId"));
                    Logger.forTag(SessionManager.TAG).log(new StringBuilder().append("sessionId is ").append(jSONObject.optJSONObject("data").getString("sessionId")).toString());
                    session.setS3Config(jSONObject.optJSONObject("data").getJSONObject("s3"));
                    session.setOffline(false);
                    return;
                }
                return;
            } catch (JSONException e) {
                // Parse and field errors only print the stack trace, so unlike a non-200 response
                // they leave the online flag as it was.
                e.printStackTrace();
                return;
            }
        }
        UxCamCore.getInstance().setOnline(false);
    }

    @Override
    public void onFailure(HttpRequest client, IOException iOException) {
        Logger.forTag("okhttp").log(PairHelper.startBuilder("onFailure ").append(iOException.getMessage()).toString());
        HashMap hashMap = new HashMap();
        hashMap.put("reason", iOException.getMessage());
        // Unlike VerifyResponseHandler, a transport failure here does not notify SessionManager.
        // It only logs and records a "verifyAndUploadFailure" event with the exception message.
        EventTracker.track(sessionManager.context, "verifyAndUploadFailure", hashMap);
    }
}
