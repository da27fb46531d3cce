/*
 * Builds the profile row for a CV's professional objective: the objective text, career and study
 * levels, salary, work cities, job type, industries, departments and availability, with Romanian
 * or English labels. Callers fill the fields through setters and setLimba before getView.
 * getCSVFormatted joins each list into comma-separated text and falls back to a per-field "any" or
 * "not specified" text when no usable item remains. After filling the views, getView replaces null
 * obiectiv, salariu and disponibil with empty strings.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;

public class ObiectivCell extends BaseCell
{
	private String obiectiv,salariu,disponibil;
	private String[] nivelCariera,nivelStudii,orase,parioada,industrii,departamente;
	/**
	 * "en", in any letter case, selects English texts; every other value keeps Romanian.
	 */
	private String limba = "ro";
	
	public void setLimba(String l)
	{
		this.limba = l;
	}
	public void setObiectiv(String obiectiv) {
		this.obiectiv = obiectiv;
	}
	public void setNivelCariera(String[] nivelCariera) {
		this.nivelCariera = nivelCariera;
	}
	public void setNivelStudii(String[] nivelStudii) {
		this.nivelStudii = nivelStudii;
	}
	public void setSalariu(String salariu) {
		this.salariu = salariu;
	}
	public void setOrase(String[] orase) {
		this.orase = orase;
	}
	public void setParioada(String[] parioada) {
		this.parioada = parioada;
	}
	public void setIndustrii(String[] industrii) {
		this.industrii = industrii;
	}
	public void setDepartamente(String[] departamente) {
		this.departamente = departamente;
	}
	
	
	public void changeVisibility(boolean visible,TextView txtHelperToSee,TextView txtToHelp)
	{
	}

	
	public ObiectivCell(Context context, int type,
			BaseCellListeners listeners) {
		super(context, type, listeners);
	}

	@Override
	public View getView() {
		View row = View.inflate(ctx, R.layout.vcell_obiectiv_content, null);
		
		TextView txt = (TextView) row.findViewById(R.id.txt);
		TextView txt0 = (TextView) row.findViewById(R.id.txt_t_0);
		TextView txt1 = (TextView) row.findViewById(R.id.txt_t_1);
		TextView txt2 = (TextView) row.findViewById(R.id.txt_t_2);
		TextView txt3 = (TextView) row.findViewById(R.id.txt_t_3);
		TextView txt4 = (TextView) row.findViewById(R.id.txt_t_4);
		TextView txt5 = (TextView) row.findViewById(R.id.txt_t_5);
		TextView txt6 = (TextView) row.findViewById(R.id.txt_t_6);
		TextView txt7 = (TextView) row.findViewById(R.id.txt_t_7);
		TextView txt_t_12 = (TextView) row.findViewById(R.id.txt_t_12);
		
		TextView txt_c_1 = (TextView) row.findViewById(R.id.txt_c_1);
		TextView txt_c_2 = (TextView) row.findViewById(R.id.txt_c_2);
		TextView txt_c_3 = (TextView) row.findViewById(R.id.txt_c_3);
		TextView txt_c_4 = (TextView) row.findViewById(R.id.txt_c_4);
		TextView txt_c_5 = (TextView) row.findViewById(R.id.txt_c_5);
		TextView txt_c_6 = (TextView) row.findViewById(R.id.txt_c_6);
		TextView txt_c_7 = (TextView) row.findViewById(R.id.txt_c_7);
		TextView txt_c_12 = (TextView) row.findViewById(R.id.txt_c_12);
		
		txt.setTypeface(TypeFaces.getOpenSans());
		txt_c_1.setTypeface(TypeFaces.getOpenSans());
		txt_c_2.setTypeface(TypeFaces.getOpenSans());
		txt_c_3.setTypeface(TypeFaces.getOpenSans());
		txt_c_4.setTypeface(TypeFaces.getOpenSans());
		txt_c_5.setTypeface(TypeFaces.getOpenSans());
		txt_c_6.setTypeface(TypeFaces.getOpenSans());
		txt_c_7.setTypeface(TypeFaces.getOpenSans());
		txt_c_12.setTypeface(TypeFaces.getOpenSans());
		
		txt1.setTypeface(TypeFaces.getOpenSansBold());
		txt2.setTypeface(TypeFaces.getOpenSansBold());
		txt3.setTypeface(TypeFaces.getOpenSansBold());
		txt4.setTypeface(TypeFaces.getOpenSansBold());
		txt5.setTypeface(TypeFaces.getOpenSansBold());
		txt6.setTypeface(TypeFaces.getOpenSansBold());
		txt7.setTypeface(TypeFaces.getOpenSansBold());
		txt_t_12.setTypeface(TypeFaces.getOpenSansBold());

		// Only English headings are set here. For other languages these headings keep the text
		// they were inflated with, except txt0, which is set just below.
		if (limba.equalsIgnoreCase("en")) 
		{
			txt1.setText("Career level");
			txt_t_12.setText("Studies level");
			txt2.setText("Monthly net salary");
			txt3.setText("Work cities");
			txt4.setText("Job type");
			txt5.setText("Industries");
			txt6.setText("Departments");
			txt7.setText("Availability");
		}
		
		
		if (limba.equalsIgnoreCase("en")) {
			txt0.setText("Profesional objective");
		}else
		{
			txt0.setText("Obiectiv profesional");
		}
		txt.setText(obiectiv);
		// A null objective and an empty one both fall back to "Nespecificat" or "Not specified".
		if (obiectiv == null) 
		{
			if (limba.equalsIgnoreCase("en")) {
				txt.setText("Not specified");
			} 
			else txt.setText("Nespecificat");
		} 
		else if (obiectiv.length() == 0) {
			if (limba.equalsIgnoreCase("en")) {
				txt.setText("Not specified");
			} 
			else txt.setText("Nespecificat");
		}
		
		txt_c_1.setText(getCSVFormatted(nivelCariera,"Nespecificat","Not specified",limba));
		txt_c_2.setText(salariu);
		// Salary uses the same null-or-empty fallback as the objective.
		if (salariu == null) 
		{
			if (limba.equalsIgnoreCase("en")) {
				txt_c_2.setText("Not specified");
			} 
			else 
				txt_c_2.setText("Nespecificat");
		} 
		else if (salariu.length() == 0) {
			if (limba.equalsIgnoreCase("en")) {
				txt_c_2.setText("Not specified");
			} 
			else txt_c_2.setText("Nespecificat");
		}
		
		txt_c_3.setText(getCSVFormatted(orase,"Orice oras","Any city",limba));
		txt_c_12.setText(getCSVFormatted(nivelStudii,"Orice nivel","Any level",limba));
		// Job type falls back to the short "Orice"/"Any" when no period is set.
		txt_c_4.setText(getCSVFormatted(parioada,"Orice","Any",limba));
		txt_c_5.setText(getCSVFormatted(industrii,"Orice industrie","Any industry",limba));
		txt_c_6.setText(getCSVFormatted(departamente,"Orice departament","Any department",limba));
		// Availability has no fallback text.
		txt_c_7.setText(disponibil);
		
		// These fields are normalised only after display. A later getView still shows the
		// fallback, because empty strings take the same branch as null above.
		if (obiectiv == null) {
			obiectiv = "";
		}
		if (salariu == null) {
			salariu = "";
		}
		
		if (disponibil == null) {
			disponibil = "";
		}
		return row;
	}
	
	/**
	 * Null arrays and null items count as empty, and only non-empty items are joined with ", ".
	 * For example, {"Cluj", "", "Iasi"} gives "Cluj, Iasi", while {} gives nlsEn or nlsRo.
	 */
	private String getCSVFormatted (String [] str,String nlsRo,String nlsEn,String limba)
	{
		StringBuilder strProwse = new StringBuilder();
		if (str == null) 
		{
			str = new String[] {};
		}
		if (nlsRo == null) 
		{
			nlsRo = "";
		}
		if (nlsEn == null) 
		{
			nlsEn = "";
		}
		
		for (String item : str)
		{
			if (item == null) 
			{
				item = "";
			}
			if (item.length() > 0) {
				strProwse.append(item+", ");				
			}
		}
		String str_ = strProwse.toString();
		// Any joined item leaves a trailing ", ", so a length of at least 2 means at least one
		// item was kept.
		if (str_.length() >= 2)
		{
			str_ = str_.substring(0,str_.length() - 2); 									
		}
		else
		{
			if (limba.equalsIgnoreCase("en")) {
				str_ = nlsEn;
			} 
			else str_ = nlsRo;
		}
		
		// The contains check ignores case, but replace matches only the upper-case spelling, so
		// other casings stay unchanged.
		if (str_.toLowerCase().contains("unskilled")) {
			str_ = str_.replace("UNSKILLED", "Unskilled");
		}
		if (str_.toLowerCase().contains("strainatate")) {
			if (limba.equalsIgnoreCase("en")) {
				str_ = str_.replace("STRAINATATE", "ABROAD");
			}
		}
		// Strips one trailing dot. This needs a non-empty result, which holds because each call
		// here passes non-empty fallbacks.
		if (str_.substring(str_.length() - 1).equals(".")) {
			str_ = str_.substring(0,str_.length() - 1);
		}
		
		return str_;
	}
	
	/**
	 * Joins every item, empty ones included. A null item appears as the text "null", and nls is
	 * returned only for an empty array.
	 */
	private String getCSVFormatted (String [] str,String nls)
	{
		StringBuilder strProwse = new StringBuilder();
		for (String item : str)
		{
			strProwse.append(item+", ");
		}
		String str_ = strProwse.toString();
		if (str_.length() >= 2)
		{
			str_ = str_.substring(0,str_.length() - 2); 									
		}
		else
		{
			str_ = nls;
		}
		return str_;
	}

	public void setDisponibil(String disponibil) {
		this.disponibil = disponibil;
	}
}
