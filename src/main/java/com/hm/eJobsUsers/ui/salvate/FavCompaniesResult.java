/*
 * Serializable favourite-company entry with name, id, logo URL, active job count and toggle state.
 */
package com.hm.eJobsUsers.ui.salvate;

import java.io.Serializable;

public class FavCompaniesResult implements Serializable {
	public String companie;
	public int id;
	public String imgurl;
	public int activeAdsCount;
	public boolean checked;
}
