/*
 * Response wrapper holding the array of application results returned by the server.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import com.hm.eJobsUsers.data.BaseResponse;

public class AplicariResponse extends BaseResponse
{
	public AplicariResult[] rezultate;
}
