/*
 * Renders one education entry in the experience-cell layout: period, level and profile,
 * institution and city, and notes, each cleaned of "null" text. A tap on the right area passes the
 * entry to the listener. setEdu and the inherited language must be set before getView.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.ui.profil.Educatie;

import java.util.ArrayList;

public class EducatieCell extends ExperientaCell {
	Educatie edu;
	
	public EducatieCell(Context context, int type, BaseCellListeners listeners) {
		super(context, type, listeners);
	}
	
	public void setEdu(Educatie edu) {
		this.edu = edu;
	}
	
	@Override
	public View getView() {

		View v = View.inflate(ctx, R.layout.vcell_experienta, null);
		
		TextView txt1 = (TextView) v.findViewById(R.id.txt_1);
		TextView txt2 = (TextView) v.findViewById(R.id.txt_2);
		TextView txt3 = (TextView) v.findViewById(R.id.txt_3);
		TextView txt4 = (TextView) v.findViewById(R.id.txt_4);
		
		txt1.setTypeface(TypeFaces.getOpenSans());
		txt2.setTypeface(TypeFaces.getMontSerratBold());
		txt3.setTypeface(TypeFaces.getOpenSans());
		txt4.setTypeface(TypeFaces.getOpenSans());
		
		staticData p = new staticData();
		
		ArrayList lista_nivel_educatie = p.getNivelEducatie();
		
		String data_absolvirii = edu.data_absolvirii;
		
		// "-1" marks an ongoing course, so an admission of "2015" with graduation "-1" shows as
		// "2015 - prezent".
		if (data_absolvirii.equalsIgnoreCase("-1"))
			data_absolvirii = "prezent";

		
		txt1.setText(edu.data_admiterii + " - " +  data_absolvirii);
	
		// The education level id is looked up in the static list and named in the language's
		// column, with "ro" picking the Romanian name.
		if (limba.equalsIgnoreCase("ro"))
			txt2.setText(Html.fromHtml(p.getContainerBasedOnid(lista_nivel_educatie,edu.niveleducatie).numeRo + ": " + edu.profil));
		else
			txt2.setText(Html.fromHtml(p.getContainerBasedOnid(lista_nivel_educatie,edu.niveleducatie).numeEn + ": " + edu.profil));
		
		txt3.setText(edu.institutie + ", " + edu.oras);
		
		String text4 = edu.observatii;
		
		if (text4 != null)
			text4 = text4.trim();
		
		txt4.setText(text4);
		
		// Each field is read back as plain text and cleaned, so txt2 ends up without the spans
		// produced by Html.fromHtml.
		txt2.setText(processText(txt2.getText().toString()));
		txt3.setText(processText(txt3.getText().toString()));
		txt4.setText(processText(txt4.getText().toString()));
		
		v.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listeners.didClickItem(type, edu);
			}
		});

		TextView stxt = (TextView) v.findViewById(R.id.stxt);
		stxt.setTypeface(TypeFaces.getMyriadPro());

		return v;
	
	}

	// drops "null" fragments and a leading comma left by missing fields
	private String processText(String text2) {
		// For example, "null, Cluj" becomes ", Cluj", and cutting the leading comma and trimming
		// leaves "Cluj". "null" is also removed from inside any word.
		String text = text2.replace("null", "").trim();
		
		if (text.startsWith(","))
			text = text.substring(1);

		text = text.trim();
		
		return text;
	}
}
