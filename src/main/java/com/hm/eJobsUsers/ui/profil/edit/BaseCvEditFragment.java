/*
 * Base for the CV editing screens. It captures the shared CV and display language from
 * GlobalSingleton when the fragment is constructed, shows a string-resource title once the view
 * exists, and navigates back after a save. Subclasses set title, and usually url, in onCreate,
 * call updateTitle after their view is created, and override save to send a request whose success
 * returns through onSuccess, which refreshes the parent container and goes back.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.hm.eJobsUsers.BaseActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.profil.CvResult;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;

public class BaseCvEditFragment extends BaseFragment {
	protected CvResult cv = GlobalSingleton.getInstance().cv;
	protected String lang = GlobalSingleton.getInstance().cv_lang_display;
	/**
	 * String resource id of the header title; 0 means no title is shown.
	 */
	public int title;
	public ProfilContainerFragment parent;
	
	/**
	 * Needs a created view containing R.id.txt; while getView is still null, nothing happens.
	 */
	public void updateTitle(){
		if(title == 0)
			return;
		View rootView = getView();
		if(rootView == null)
			return;
		
		TextView t = (TextView) rootView.findViewById(R.id.txt);		
		t.setText(getResources().getString(title));
	}
	
	public void onCancel() {
		
	}

	protected void saveWithNoBack() {
		
		
	}

	protected void save()
	{
		hideKeyboard();
		 getActivity().onBackPressed();
		
	}
	
	private void hideKeyboard() {	    
	      try {
	        View view = config.context.getCurrentFocus();
	        if (view != null) {
	            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        }
	      } catch (Exception e) {
	        e.printStackTrace();
	      }  
	}
	
	@Override
	public void onSuccess()
	{
		// A failing or missing parent refresh is printed and ignored, so navigating back still
		// happens.
		try{
		parent.startFullRefresh();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		hideKeyboard();
		if(config.context == null)
			config.init((BaseActivity) getActivity());
		if(config.context != null)
		config.context.onBackPressed();
	}
	
	public void onSuccessWitoutback()
	{
		try{
		parent.startFullRefresh();
		}catch (Exception e) {
			
		}
		
	}
	
	protected String delete_url;
	protected void delete()
	{
		hideKeyboard();
		 getActivity().onBackPressed();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroySilent();
	}
}
