/*
 * Base profile cell that holds the context, the cell type code and a listener. By default it
 * inflates a header row with two titles and two images, and taps on its right side are reported
 * through the listener. Subclasses override getView for their own layouts and reuse ctx, type and
 * listeners.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;

public class BaseCell {

	/**
	 * Type codes identify the section a cell belongs to and are echoed back in didClickItem.
	 */
	public static final int UNSPECIFIED = -1;

	public static final int OBIECTIV = 111;
	public static final int OBIECTIV_SMALL = 11134;
	public static final int EXPERIENTA = 112;
	public static final int EDUCATIE = 113;
	public static final int LIMBA = 114;
	public static final int ABILITATI = 115;
	public static final int ALTE_INFO = 116;

	public static final int TITLU_OBIECTIV = 1110;
	public static final int TITLU_OBIECTIV_SMALL = 111034;
	public static final int TITLU_EXPERIENTA = 1120;
	public static final int TITLU_EDUCATIE = 1130;
	public static final int TITLU_LIMBA = 1140;
	public static final int TITLU_ABILITATI = 1150;
	public static final int TITLU_ALTE_INFO = 1160;
	
	Context ctx;
	/**
	 * Defaults to UNSPECIFIED until the constructor sets it.
	 */
	public int type = -1;
	private int imageId = -1;
	/**
	 * Defaults to an empty string, so the toUpperCase call in getView works even if setTitle is
	 * never called.
	 */
	private String title = "";
	private int secondImageId = -1;
	private String secondTitle = "";
	public boolean hideTopBar;
	BaseCellListeners listeners;

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSecondImageId(int secondImageId) {
		this.secondImageId = secondImageId;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	public BaseCell(Context ctx, int type, BaseCellListeners listeners) {
		this.ctx = ctx;
		this.type = type;
		this.listeners = listeners;
	}

	public View getView() {

		View v = View.inflate(ctx, R.layout.vcell_obiectiv, null);

		// hideTopBar must be set before getView, since it only affects newly inflated views.
		if (hideTopBar)
			v.findViewById(R.id.view).setVisibility(View.GONE);

		TextView txt = (TextView) v.findViewById(R.id.txt);

		txt.setText(title.toUpperCase());

		TextView stxt = (TextView) v.findViewById(R.id.stxt);
		stxt.setText(secondTitle);

		txt.setTypeface(TypeFaces.getMyriadProBold());
		stxt.setTypeface(TypeFaces.getMyriadPro());

		ImageView img = (ImageView) v.findViewById(R.id.img);
		img.setImageResource(imageId);

		ImageView simg = (ImageView) v.findViewById(R.id.simg);
		simg.setImageResource(secondImageId);

		v.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the right area is clickable here, and -1 is boxed as the Object payload.
				listeners.didClickItem(type, -1);
			}
		});

		return v;

	}

	/**
	 * Callbacks shared by the cells. The last three are raised by AlteInfoCell's link handler
	 * together with its language code.
	 */
	public interface BaseCellListeners {
		public void didClickItem(int type, Object obj);

		public void didclickPermis(String limba);
		
		public void didclickHobbies(String limba);
		
		public void didClickinfoWithId(int id, String limba);
	}
}
