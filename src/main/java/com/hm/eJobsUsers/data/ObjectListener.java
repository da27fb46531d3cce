/*
 * Callback that hands a single untyped object to its receiver.
 */
package com.hm.eJobsUsers.data;

public interface ObjectListener {
    void sendObject(Object obj);
}
