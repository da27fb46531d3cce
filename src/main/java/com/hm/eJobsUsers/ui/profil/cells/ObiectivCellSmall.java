/*
 * Builds a compact row that shows only the professional objective, or "Nespecificat" ("Not
 * specified" when limba is "en") if it is null or empty. Call setObiectiv and setLimba before
 * getView.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;

public class ObiectivCellSmall extends BaseCell
{
	private String obiectiv,disponibil;
	private String limba = "ro";
	
	public void setLimba(String l)
	{
		this.limba = l;
	}
	public void setObiectiv(String obiectiv) {
		this.obiectiv = obiectiv;
	}
	
	public ObiectivCellSmall(Context context, int type,
			BaseCellListeners listeners) {
		super(context, type, listeners);
	}

	@Override
	public View getView() {
		View row = View.inflate(ctx, R.layout.vcell_obiectiv_small, null);
		
		TextView txt = (TextView) row.findViewById(R.id.txt);
		txt.setTypeface(TypeFaces.getOpenSans());
		
		txt.setText(obiectiv);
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
		
		// Null becomes "" after display; a later getView shows the same fallback, since an empty
		// string takes the branch above.
		if (obiectiv == null) {
			obiectiv = "";
		}

		return row;
	}
}
