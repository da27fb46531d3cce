/*
 * Company-details payload that adds a DetaliiCompanieResult to the fields of BaseResponse.
 */
package com.hm.eJobsUsers.ui.companie;

import com.hm.eJobsUsers.data.BaseResponse;

public class DetaliiCompanieResponse extends BaseResponse 
{
	public DetaliiCompanieResult rezultate;
}
