/*
 * Response type whose rezultate array holds ScrisoriResult entries.
 */
package com.hm.eJobsUsers.ui.profil;

import com.hm.eJobsUsers.data.BaseResponse;

public class ScrisoriResponse extends BaseResponse {
    public ScrisoriResult[] rezultate;

}
