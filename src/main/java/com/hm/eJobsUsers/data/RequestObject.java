/*
 * Serves as the base request: it serializes itself to JSON with Gson, including the token from
 * GlobalSingleton, and sends it as the single form field "json" through the shared ServiceCaller.
 * Subclass fields end up in the JSON because toJson uses the object's runtime class.
 */
package com.hm.eJobsUsers.data;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestObject implements Serializable {
    /**
     * Transient, so both Gson and Java serialization skip it, and a deserialized instance has a
     * null rpc.
     */
    private transient ServiceCaller rpc;
    public String token;

    public RequestObject() {
        this.token = GlobalSingleton.getInstance().getToken();
        this.rpc = GlobalSingleton.getInstance().rpc;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();

        String request = gson.toJson(this);

        return request;
    }

    public void execute(String functionUrl, final ResponseListener listener) {
        try {
            String m = toString();

            Map<String, String> map = new HashMap<>();

            map.put("json", m);

            rpc.startRequest(functionUrl, map, listener);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the same json field as execute, but through a listener that can also receive a result
     * string.
     */
    public void executeForResult(String functionUrl, final ResponseWithReturnListener listener) {
        Map<String, String> map = new HashMap<>();

        map.put("json", toString());
        rpc.startRequestWithResult(functionUrl, map, listener);
    }
}
