/*
 * Callback that asks for a refresh, with a reset flag.
 */
package com.hm.eJobsUsers.ui;

public interface RefreshListener {

	public void doRefresh(boolean reset);
}
