/*
 * Server response that carries favourite companies in the rezultate array.
 */
package com.hm.eJobsUsers.ui.salvate;

import com.hm.eJobsUsers.data.BaseResponse;

public class FavCompaniesResponse extends BaseResponse {
	public FavCompaniesResult[] rezultate;
}
