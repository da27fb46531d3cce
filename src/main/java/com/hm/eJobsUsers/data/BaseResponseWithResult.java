/*
 * Extends the base response with a result object that holds a single id string.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;

public class BaseResponseWithResult extends BaseResponse {
    public Rezult rezultate;

    public static class Rezult implements Serializable {

        public String id;
    }
}
