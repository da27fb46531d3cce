/*
 * Server response that carries saved jobs in the rezultate array.
 */
package com.hm.eJobsUsers.ui.salvate;

import com.hm.eJobsUsers.data.BaseResponse;

public class SavedJobsResponse extends BaseResponse {
	public SavedJobsResult[] rezultate;
}
