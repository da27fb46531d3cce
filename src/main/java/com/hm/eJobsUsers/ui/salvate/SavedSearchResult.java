/*
 * Holds one saved search and turns its string id arrays back into integer lists. Each getter
 * converts one array the same way: an empty array gives null rather than an empty list, and
 * entries that are not integers are skipped after a stack trace is printed. Only nivel_studii
 * tolerates a null array; the other arrays must be set before their getter runs.
 */
package com.hm.eJobsUsers.ui.salvate;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedSearchResult implements ISearchItem,Serializable
{
	public String     id;
	public String     nume;
	public String     q;
	public int        alerta;
	public String     applied;
	public String     data;    // "yyyy-MM-dd HH:mm:ss"
	public String[]   oras;
	public String[]   departament;
	public String[]   nivel_cariera;
	public String[]   nivel_studii;
	public String[]   industrii;
	public String[]   job_type;

	public String www_nume;
	public String orasFormatat;
	public boolean expanded;
	public int currentHeight;
	public int expandHeight;
	public int collapsedHeigth;


	/**
	 * Fixed type code reported through ISearchItem; final, so subclasses cannot change it.
	 */
	@Override
	public final int getType()
	{
		return 3;
	}

	/**
	 * Maps a missing query to an empty string so callers never see null.
	 */
	public String getQuery()
	{
		return q==null ? "" : q;
	}

	/**
	 * Example: oras {"4", "x", "7"} yields [4, 7], while oras {} yields null, so callers must
	 * check for null and not just for an empty list.
	 */
	public ArrayList<Integer> getOrase()
	{
		if( oras.length==0 )
			return null;
		ArrayList<Integer> ret = new ArrayList<>();
		for(  String id : oras ){
			try{
				int intID = Integer.parseInt(id);
				ret.add(intID);
			} catch( NumberFormatException ex ){
				ex.printStackTrace();
			}
		}
		return ret;
	}

	public ArrayList<Integer> getDepartamente()
	{
		if( departament.length==0 )
			return null;
		ArrayList<Integer> ret = new ArrayList<>();
		for(  String id : departament ){
			try{
				int intID = Integer.parseInt(id);
				ret.add(intID);
			} catch( NumberFormatException ex ){
				ex.printStackTrace();
			}
		}
		return ret;
	}

	public ArrayList<Integer> getNivelCariera()
	{
		if( nivel_cariera.length==0 )
			return null;
		ArrayList<Integer> ret = new ArrayList<>();
		for(  String id : nivel_cariera ){
			try{
				int intID = Integer.parseInt(id);
				ret.add(intID);
			} catch( NumberFormatException ex ){
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * A null array is replaced in the field by an empty one, so this call returns null and later
	 * reads of nivel_studii see an empty array.
	 */
	public ArrayList<Integer> getNivelStudii()
	{
		// fix nullpointer
		if( nivel_studii==null )
			nivel_studii = new String[0];
		if( nivel_studii.length==0 )
			return null;
		ArrayList<Integer> ret = new ArrayList<>();
		for(  String id : nivel_studii ){
			try{
				int intID = Integer.parseInt(id);
				ret.add(intID);
			} catch( NumberFormatException ex ){
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Unlike getJobTypes in SavedJobsResult, this returns the raw ids, not names.
	 */
	public ArrayList<Integer> getJobTypes()
	{
		if( job_type.length==0 )
			return null;
		ArrayList<Integer> ret = new ArrayList<>();
		for(  String id : job_type ){
			try{
				int intID = Integer.parseInt(id);
				ret.add(intID);
			} catch( NumberFormatException ex ){
				ex.printStackTrace();
			}
		}
		return ret;
	}

	public ArrayList<Integer> getIndustrie()
	{
		if( industrii.length==0 )
			return null;
		ArrayList<Integer> ret = new ArrayList<>();
		for(  String id : industrii ){
			try{
				int intID = Integer.parseInt(id);
				ret.add(intID);
			} catch( NumberFormatException ex ){
				ex.printStackTrace();
			}
		}
		return ret;
	}

}
