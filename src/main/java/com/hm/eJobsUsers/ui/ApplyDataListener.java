/*
 * Callback that hands back updated after-apply data, a code and a step count.
 */
package com.hm.eJobsUsers.ui;

import com.hm.eJobsUsers.data.AfterApplyData;

public interface ApplyDataListener {

	void getData(AfterApplyData applydata, int code, int stepsAfterApply);
	
}
