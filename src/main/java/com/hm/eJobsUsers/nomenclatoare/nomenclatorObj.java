/*
 * One lookup entry: string id, integer id, display text and a city flag that defaults to true.
 */
package com.hm.eJobsUsers.nomenclatoare;

public class nomenclatorObj {

	public String id;
	public String content;
	public int intId;
	public boolean isCity = true;
	
	public nomenclatorObj(String id, String content){
		this.id = id;
		this.content = content;
	}
	public nomenclatorObj(){

	}
}
