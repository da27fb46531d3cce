/*
 * Screen for editing the CV's free-text objective. It fills an EditText from the shared CV, labels
 * the save button in Romanian or English from the CV language, and on save posts the text together
 * with the language as a json parameter to a URL read from resources. The reply is handled by the
 * inherited onSuccess, which refreshes the parent and goes back.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ServiceCaller;

import java.util.HashMap;

public class EditeazaAboutMe extends BaseCvEditFragment {

	private EditText obiectiv;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		url = getResources().getString(R.string.UPDATE_NEWSLETTER);
		title = R.string.label_cv_about_me;
		// The English title is used when cv_lang is "en" in any letter case; otherwise the
		// Romanian one stays.
		if(gs.cv_lang.equalsIgnoreCase("en"))
		{
			title = R.string.label_cv_about_me_en; 
		}
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cv_editeaza_aboutme,
                container, false);

		obiectiv = (EditText) v.findViewById(R.id.editText_edit_obj_obiectiv);
		if(cv != null)
			obiectiv.setText(cv.obiectiv);
		TextView tv = (TextView) v.findViewById(R.id.bt_save);
		tv.setTypeface(TypeFaces.getMontSerratBold());
		// This check is case-sensitive, so any value other than exactly "ro" gets the English
		// label.
		if(gs.cv_lang.equals("ro"))
			tv.setText("Salvează");
		else
			tv.setText("Save");
		
		v.findViewById(R.id.bt_save).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		v.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				gs.context.hideKeyboard();
				gs.context.onBackPressed();				
			}
		});
		
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the text field stays
		// visible above it.
		gs.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Runs here because updateTitle needs getView, which is only set once onCreateView has
    	// returned.
    	updateTitle();
    	
    }
	
		
	@Override
	public void save()
	{
		CvRequestSimple cerere = new CvRequestSimple();
		mParams = new HashMap<String, String>();
		cerere.limba = gs.cv_lang;
		cerere.obiectiv =   obiectiv.getText().toString();
		mParams.put("json", cerere.toString());
		// The shared ServiceCaller is created on first use, and this fragment receives the
		// response callbacks.
		if(GlobalSingleton.getInstance().rpc == null)
			GlobalSingleton.getInstance().rpc = new ServiceCaller(getActivity());
		if(GlobalSingleton.getInstance().rpc != null)
			GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
	}
	
	@Override
	public String getScreenName() {
		return "Editeaza Despre Mine";
	}
	
	protected class CvRequestSimple extends RequestObject
	{
		String limba;
		String obiectiv;
	}

}
