/*
 * Callback receiving the id of a tapped cell.
 */
package com.hm.eJobsUsers.ui.search;

public interface CellListener
{
	public void onClickCell(String id);
}
