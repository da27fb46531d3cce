/*
 * Holds one saved job as read from the server and derives display text from it. It builds job type
 * names from job_type ids once and caches them, gives the deadline as epoch milliseconds, decides
 * whether the job is still active, and joins city and career-level names looked up by id.
 */
package com.hm.eJobsUsers.ui.salvate;

import android.text.TextUtils;

import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.CustomTime;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.staticData;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SavedJobsResult implements Serializable
{
	public int     id;
	public String  titlu;
	public String  companie;
	public String  posturi;
	public String  salariu;
	public String  data_adaugare;
	public String  datalimita;
	public String  urlExtern;
	public String  cid;

	public String   source; // null-activa  inactive- disparuta
	public String   external;
	public String   external_aplication;

	public int applied;
	public int aplicat;

	public int[]   orase;
	public String[]   nivel_cariera;
	public String   imgurl;
	public AfterApplyData after_apply_data;
	private String jobtype;

	private int[]   job_type;
	public boolean anonymous;
	/**
	 * Transient fields are left out of Java serialization, so a deserialized copy gets 0, false
	 * and null here instead of these initializers.
	 */
	public transient int  jsonIdx   = 0;
	public transient boolean willShow = true;
	public transient boolean willShowDate = false;
	public transient String formatedDate = "";
	CustomTime customTime;

	/**
	 * On the first call each job_type id is looked up in the shared job type nomenclature and the
	 * joined text is cached in jobtype, so later changes to job_type are not reflected; job_type
	 * must be non-null on that first call.
	 */
	public String getJobTypes()
	{
		if( jobtype==null ){
			String[] japsow = new String[job_type.length];
			for( int i=0; i< japsow.length;i++ )
			  japsow[i] = (String) GlobalSingleton.getInstance().getNomenclatoare().tipjob.getMap().get( job_type[i] );
			jobtype = TextUtils.join(", ", japsow);
		}
		return jobtype;
	}

	/**
	 * Parses datalimita as midnight in the default time zone; a ParseException yields 0.
	 */
	public long getDataLimitaMs()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		try{
			Date d = f.parse(datalimita);
			return d.getTime();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isActiv()
	{
		if( source!=null && source.equalsIgnoreCase("inactive") )
			return false;
		// data limita este inclusiva, deci acceptam inca o zi
		long currentTime = System.currentTimeMillis();
		// Moving now back 86,400,000 ms keeps the job active until the deadline day ends; a 0 from
		// a failed parse falls below it and reads as inactive.
		currentTime-=(24*3600*1000);
		if(getDataLimitaMs()>currentTime )
			return true;
		return false;
	}

	/**
	 * Each name is appended with a comma and a space before it, and substring(1) drops only the
	 * comma, so cities A and B give " A, B"; a null or empty orase gives an empty string.
	 */
	public String getCitiesAsString()
	{
		String afis = "";
		if( orase!=null && orase.length>0 ){
			staticData sd = new staticData();
			for( int i=0; i<orase.length;i++ )
			{
				afis+=", "+sd.getContainerBasedOnid(sd.getOrase(),orase[i]+"").numeRo;
			}
			afis = afis.substring(1);
		}
		return afis;
	}

	/**
	 * Same joining as getCitiesAsString, over ids from the career level list.
	 */
	public String getCareerAsString()
	{
		String afis = "";
		if( nivel_cariera!=null && nivel_cariera.length>0 ){
			staticData sd = new staticData();
			for( int i=0; i<nivel_cariera.length;i++ )
			{
				afis+=", "+sd.getContainerBasedOnid(sd.getNivelCariera(),nivel_cariera[i]+"").numeRo;
			}
			afis = afis.substring(1);
		}
		return afis;
	}
}
