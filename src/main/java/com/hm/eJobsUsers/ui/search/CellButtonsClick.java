/*
 * Row button callbacks, each receiving the tapped row's position in the list.
 */
package com.hm.eJobsUsers.ui.search;

public interface CellButtonsClick
{
	public void onAplicaTapCallback(int position);
	public void onFavoriteTapCallback(int position);
	public void onClickCerinte(int position,int click);

}
