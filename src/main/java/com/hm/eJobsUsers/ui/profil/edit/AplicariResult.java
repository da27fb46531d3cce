/*
 * Plain data holder for one entry of an applications response, with public fields and no logic;
 * being Serializable lets an entry be stored in a Bundle or Intent extra.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import com.hm.eJobsUsers.data.AfterApplyData;

import java.io.Serializable;

public class AplicariResult implements Serializable  {
	public int id;
	public String titlu;
	public String companie;
	public String imgurl;
	public String salariu;
	public String salary;
	public int favorit;
	public int nrposturi;
	public String[] orase_lucru;
	public int posturi;
	public String data;
	public String status_aplicatie;
	public int cid;
	public String external_aplication;
	public AfterApplyData after_apply_data;
}
