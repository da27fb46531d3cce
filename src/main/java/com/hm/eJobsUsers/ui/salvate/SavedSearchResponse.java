/*
 * Server response extending BaseResponse with an id and an array of saved searches.
 */
package com.hm.eJobsUsers.ui.salvate;

import com.hm.eJobsUsers.data.BaseResponse;

public class SavedSearchResponse extends BaseResponse
{
	public String        id;
	public SavedSearchResult[] rezultate;
}
