/*
 * Builds a row for one CV language: its label and its level label, both resolved in the limbaBaza
 * language, plus a level bar whose layout weight depends on the level. Call setLimba and
 * setLimbaBaza before getView.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.ui.profil.CvResult;

public class LimbaCell extends BaseCell {

	
	private String limbaBaza;
	private CvResult.Limba limba;
	
	public void setLimbaBaza(String lim)
	{
		this.limbaBaza = lim;
	}
	public void setLimba(CvResult.Limba l)
	{
		this.limba = l;
	}
	
	public LimbaCell(Context context, int type, BaseCellListeners listeners) {
		super(context, type, listeners);
	}
	
	

	@Override
	public View getView() {
		View row = View.inflate(ctx, R.layout.vcell_limba, null);
		TextView txt1 = (TextView) row.findViewById(R.id.txt_1);
		TextView txt2 = (TextView) row.findViewById(R.id.txt_2);
		txt1.setTypeface(TypeFaces.getOpenSans());
		txt2.setTypeface(TypeFaces.getOpenSansBold());
		
		if (limba != null) 
		{
			// Any exception from the label lookups is swallowed, and the views keep their layout
			// text. The "&#x103;" entity is replaced by hand because setText shows raw text.
			try {
				txt1.setText(limba.getLabel(limbaBaza).replace("&#x103;", "ă"));
				txt2.setText((limba.getIdLabel(limbaBaza)));
			} catch (Exception e) 
			{
			}
		}
		
		RelativeLayout rlLanguageLevel = (RelativeLayout) row.findViewById(R.id.rl_language_level);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlLanguageLevel.getLayoutParams();
		// Level "1" sets a weight of 75 and level "2" a weight of 100. Any other level, or a null
		// limba, keeps the weight from the layout.
		if (limba != null && "1".equalsIgnoreCase(limba.level)) {
			params.weight = 75;
		}else{
			if (limba != null && "2".equalsIgnoreCase(limba.level)) {
				params.weight = 100;
			}
		}
		
		rlLanguageLevel.setLayoutParams(params);
		row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Reports the cell type and its CvResult.Limba, which is null if setLimba was
				// never called.
				listeners.didClickItem(type, limba);
			}
		});
		return row;
	}

}
