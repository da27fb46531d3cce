/*
 * Extends BaseResponse with a token id, an int sex code and an untyped result field.
 */
package com.hm.eJobsUsers.ui.account;

import com.hm.eJobsUsers.data.BaseResponse;

public class AccountResponse extends BaseResponse {
    public String tokenid;
    public int sex;
    public Object rezultate;
}
