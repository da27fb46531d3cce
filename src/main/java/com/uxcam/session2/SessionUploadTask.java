/*
 * Runs on the main thread after VerifyResponseHandler gets a verify response with status 200. It
 * hands the parsed JSON to SessionManager.access$7000 with the flag false, removes four fields
 * from its data object, then writes what remains through SessionWriter.
 */
package com.uxcam.session2;

import com.uxcam.storage.SessionWriter;

import org.json.JSONException;
import org.json.JSONObject;

class SessionUploadTask implements Runnable {
    final VerifyResponseHandler handler;
    final JSONObject json;

    SessionUploadTask(VerifyResponseHandler handler2, JSONObject jsonObject) {
        handler = handler2;
        json = jsonObject;
    }

    @Override
    public void run() {
        // This must come before the removals, because it gets the same object and needs to see s3
        // and sessionId in it.
        SessionManager.access$7000(handler.sessionManager, json, false);
        // Strip server-side session details before persisting the response
        try {
            // If data is missing or is not an object, this first lookup throws and nothing is
            // removed, but the write below still runs.
            json.getJSONObject("data").remove("s3");
            json.getJSONObject("data").remove("sessionId");
            json.getJSONObject("data").remove("deviceUrl");
            json.getJSONObject("data").remove("sessionUrl");
        } catch (JSONException ignored) {
        }
        new SessionWriter(handler.sessionManager.context).write(json.toString());
    }
}
