// Stand-in for Facebook's Graph API, a sign-in service that is not rebuilt here: it answers only
// the profile request of the Facebook login (GET /vX.Y/me?fields=...&access_token=...), which the
// run's redirect brings to the API stand-in, for the Facebook accounts of seed.json.
package com.hm.eJobsUsers.stub;

import com.google.gson.JsonObject;

import static com.hm.eJobsUsers.stub.ApiJson.obj;

final class GraphStandIn {

    private GraphStandIn() {
    }

    /**
     * The profile of the account that the access token names, with the fields asked for (all but
     * the token when none are named); Graph's OAuth error for a token it does not know.
     */
    static JsonObject me(ApiState st, String accessToken, String fields) {
        // With no fields named, this returns every seed field except token, while Graph itself
        // returns only id and name.
        synchronized (st) {
            JsonObject account = st.facebookAccounts.get(accessToken);
            if (account == null) {
                return obj("error", obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190));
            }
            JsonObject me = new JsonObject();
            for (String field : (fields.isEmpty() ? String.join(",", account.keySet()) : fields).split(",")) {
                if (!field.trim().equals("token") && account.has(field.trim())) me.add(field.trim(), account.get(field.trim()).deepCopy());
            }
            return me;
        }
    }
}
