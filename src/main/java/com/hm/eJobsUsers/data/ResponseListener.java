/*
 * Callback with separate no-argument notifications for success and failure.
 */
package com.hm.eJobsUsers.data;

public interface ResponseListener {
    void onSuccess();

    void onFail();
}
