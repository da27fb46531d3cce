/*
 * Response wrapper whose rezultate field carries the parsed CvResult.
 */
package com.hm.eJobsUsers.ui.profil;

import com.hm.eJobsUsers.data.BaseResponse;

public class CvResponse extends BaseResponse {

    public CvResult rezultate;

}
