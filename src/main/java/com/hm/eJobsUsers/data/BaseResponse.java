/*
 * Carries the status message and status code shared by server responses, both as strings.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    public String status_message;
    public String status_code;
}
