/*
 * Holds one company's profile and its postings, and turns raw fields into display text. The three
 * list getters map numeric code strings to names through the maps held by GlobalSingleton's
 * nomenclatures, then join the names with ", ". Each getter caches its joined text in a private
 * field, so the lookup runs only once per object. The text getters replace null fields with a
 * default and write it back into the field.
 */
package com.hm.eJobsUsers.ui.companie;

import android.text.TextUtils;

import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.CustomTime;
import com.hm.eJobsUsers.data.GlobalSingleton;

import java.io.Serializable;

public class DetaliiCompanieResult implements Serializable 
{
	public static class Anunt implements Serializable
	{
		public AfterApplyData after_apply_data;
		
		public int aplicat;
		public String companie;
		public CustomTime customTime;
		public String id;
		public String data;
		public String[] orase;
		public String titlupost; 
		public String imgurl;
		public int nrposturi;
		public String urlExtern;
		public int favorite;
		public String salary;
		/**
		 * Expects data split by "-" into at least three parts with a two-digit month in the
		 * middle, so "xxxx-03-15" gives "15 Mar" with Romanian month abbreviations. An unmatched
		 * month leaves the name empty ("15 "). Fewer than three parts throws
		 * ArrayIndexOutOfBoundsException, and a null data throws NullPointerException.
		 */
		String getFormatedData()
		{
			String result = "";
			String month_index = "";
			String day = "";
			month_index = data.split("-")[1];
			day = data.split("-")[2];
			switch (month_index) 
			{
			case "01":
				result = "Ian";
				break;
			case "02":
				result = "Feb";
				break;
			case "03":
				result = "Mar";
				break;
			case "04":
				result = "Apr";
				break;
			case "05":
				result = "Mai";
				break;
			case "06":
				result = "Iun";
				break;
			case "07":
				result = "Iul";
				break;
			case "08":
				result = "Aug";
				break;
			case "09":
				result = "Sep";
				break;
			case "10":
				result = "Oct";
				break;
			case "11":
				result = "Noi";
				break;
			case "12":
				result = "Dec";
				break;
			}
			return day+" "+result;
		}
	}
	public String id;
	public String nume;
	public String logo;
	public String latitude;
	public String longitude;
	public String descriere;
	public String tip_companie;
	public String fani;
	public String website;
	public String imgUrl;
	public String adresa;
	public String oras;
	public int favorit;
	public String[] industrii;
	public int nr_angajati;
	public String[] domenii_activitate;
	public String[] orase_activitate;
	public String[] departamente_angajare;
	public Anunt[] anunturi;
	public String extra_info;
	/**
	 * Null until the first getOrase call builds it; later changes to orase_activitate are not
	 * reflected once it is set.
	 */
	private String orase_formated;
	private String domenii_formated;
	private String departamente_formated;
	public int nr_anunturi;
	public String getOrase() {
		if (orase_formated==null) {
			// A null array returns "" without caching, so the check repeats on every call.
			if (orase_activitate==null) {
				return "";
			}
			String[] orase = new String[orase_activitate.length];
			for (int i=0;i<orase.length;i++) {
				try {
					orase[i] = (String) GlobalSingleton.getInstance().getNomenclatoare().orase.getMap().get(Integer.parseInt(orase_activitate[i]));
				} catch (NumberFormatException e) {
					orase[i] = "";
				}
			}
			orase_formated = TextUtils.join(", ", orase);
		}
		return orase_formated;
	}
	public String getDomenii()
	{
		if (domenii_formated==null) 
		{
			if (domenii_activitate==null) {
				return "";
			}
			String[] dom = new String[domenii_activitate.length];
			for (int i=0;i<dom.length;i++) 
			{
				// A code that fails to parse falls back to key 0 instead of aborting the whole
				// list.
				int id;
				try 
				{
					id = Integer.parseInt(domenii_activitate[i]);
				} 
				catch (Exception e) 
				{
					id = 0;
				}
				
				dom[i] = (String) GlobalSingleton.getInstance().getNomenclatoare().departamente.getMap().get(id);
			}
			domenii_formated = TextUtils.join(", ", dom);
		}
		return domenii_formated;
	}
	public String getDepartamente()
	{
		if (departamente_formated==null) {
			if (departamente_angajare==null) {
				return "";
			}
			String[] dep = new String[departamente_angajare.length];
			for (int i=0;i<dep.length;i++) {
				// There is no try here, so a non-numeric code throws NumberFormatException out of
				// the getter and nothing is cached.
				dep[i] = (String) GlobalSingleton.getInstance().getNomenclatoare().departamente.getMap().get(Integer.parseInt(departamente_angajare[i]));
			}
			departamente_formated =TextUtils.join(", ", dep);
		}
		return departamente_formated;
	}
	public String getExtraInfo() {
		// Built once and stored in extra_info, so a server-supplied value wins. For example, fani
		// "12" and nr_anunturi 3 give "Fani 12, Anunțuri: 3", and a null fani prints as "null".
		if (extra_info==null)
			extra_info = "Fani " + fani +", Anunțuri: "+Integer.toString(nr_anunturi);
		return extra_info;
	}
	public String getDescriere() {
		// Writes the default back so direct reads of the field also see "" after the first call.
		if (descriere==null) {
			descriere = "";
		}
		return descriere;
	}
	public String getWebsite() {
		if (website==null) {
			website = "";
		}
		return website;
	}
}
