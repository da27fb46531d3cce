/*
 * Adds a success callback that carries a result string to the basic listener.
 */
package com.hm.eJobsUsers.data;

public interface ResponseWithReturnListener extends ResponseListener {
    void onSuccess(String result);
}
