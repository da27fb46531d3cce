/*
 * Response type nesting a result of its own type plus ro and en strings.
 */
package com.hm.eJobsUsers.ui.aplica;

import com.hm.eJobsUsers.data.BaseResponse;

public class CVPercentajeResponse extends BaseResponse
{
    public CVPercentajeResponse rezultate;
    public String ro;
    public String en;
}
