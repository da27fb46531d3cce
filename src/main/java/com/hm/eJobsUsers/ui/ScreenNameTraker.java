package com.hm.eJobsUsers.ui;

/**
 * Gives the screen name used for analytics; null means none is sent.
 */
public interface ScreenNameTraker {

	//the corresponding fragment will send the screen name to analytics service
	public String getScreenName();
	
}
