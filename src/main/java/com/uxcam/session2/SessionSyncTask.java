/*
 * Runnable that, when run, passes its stored JSON object to SessionManager.access$7000 with the
 * flag true, on whatever thread runs it.
 */
package com.uxcam.session2;

import org.json.JSONObject;

class SessionSyncTask implements Runnable {
    final SessionManager sessionManager;
    final JSONObject json;

    SessionSyncTask(SessionManager sessionManager2, JSONObject jsonObject) {
        sessionManager = sessionManager2;
        json = jsonObject;
    }

    @Override
    public void run() {
        // SessionUploadTask makes the same call with false.
        SessionManager.access$7000(sessionManager, json, true);
    }
}
