/*
 * One selectable row in a filter list, tagged by a TYPE_ constant and carrying its checked state.
 */
package com.hm.eJobsUsers.ui.search;

public class CellFilter
{
	public static final int TYPE_NIVEL        = 1;
	public static final int TYPE_DEPATAMENTE  = 2;
	public static final int TYPE_INDUSTRIE    = 3;
	public static final int TYPE_ORASE        = 4;
	public static final int TYPE_MONEDA       = 22;
	public static final int TYPE_NIVEL_PERIOADA = 12;
	public static final int TYPE_APPLIED_SHOW = 5;
	public static final int TYPE_NIVEL_S      = 123;

	public static final int TYPE_UNSPECIFIED = -1;

	public int     type    = TYPE_UNSPECIFIED; // tipul de date
	public String  id;    // id din nomenclator
	public String  label; // denumirea afisata
	public boolean checked;
	public boolean willShowHeader = false;
	/**
	 * Primary sort key written by OraseFiltreFragment.reOrder; lower values sort first.
	 */
	public int order = 99;

	public boolean hidden = false;
	/**
	 * Secondary key from reOrder: 999 for all-caps labels, 99 otherwise.
	 */
	public int order1;
}
