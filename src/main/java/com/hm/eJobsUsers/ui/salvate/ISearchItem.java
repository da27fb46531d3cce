/*
 * Type tag for search list entries; getType returns one of three constants.
 */
package com.hm.eJobsUsers.ui.salvate;

public interface ISearchItem {
	public static final int SEARCH_HEADER = 1;
	public static final int SEARCH_FORM = 2;
	public static final int SAVED_SEARCH_ITEM = 3;

	public int getType();
}
