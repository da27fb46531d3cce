/*
 * Holds one selectable language: display name, numeric id and checked flag.
 */
package com.hm.eJobsUsers.ui.profil.edit;

public class LangCellContainer {
	
	public String nume;
	public int id;
	public boolean checked;
	
	public LangCellContainer(String name, int ID) {
		nume = name;
		id = ID;
	}
}
