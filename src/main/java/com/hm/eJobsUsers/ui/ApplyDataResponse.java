/*
 * Response type that adds a steps-after-apply count to the fields of BaseResponse.
 */
package com.hm.eJobsUsers.ui;

import com.hm.eJobsUsers.data.BaseResponse;

public class ApplyDataResponse extends BaseResponse {
	public int stepsAfterApply;
}
