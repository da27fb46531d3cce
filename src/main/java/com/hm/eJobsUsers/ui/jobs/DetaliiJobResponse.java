/*
 * Response wrapper whose rezultate field carries one job's details.
 */
package com.hm.eJobsUsers.ui.jobs;

import com.hm.eJobsUsers.data.BaseResponse;

public class DetaliiJobResponse extends BaseResponse {
    public DetaliiJobResult rezultate; }
