/*
 * Lets the user view and change notification settings. On creation it loads the current flags from
 * the server into five switches, and the save button sends each switch state back as 1 or 0 along
 * with the device token. Load and save map the switches the same way: cc1 joburi_noi, cc2
 * cautari_salvate, cc3 expira_maine, cc5 cv_accesat, cc6 cv_vizualizat. Close leaves without
 * saving.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment {
	View rootView;


	/**
	 * Taken from the switches on save.
	 */
	int joburi_noi=0,cautari_salvate=0,expira_maine=0,cv_accesat=0,cv_vizualizat=0;
	SwitchCompat cc1,cc2,cc3,cc5,cc6,cc4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notification_fragment, null);
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The switches must be bound before the download starts, because its callback writes to
		// them.
		cc1=(SwitchCompat) rootView.findViewById(R.id.cc1);
		cc2=(SwitchCompat) rootView.findViewById(R.id.cc2);
		cc3=(SwitchCompat) rootView.findViewById(R.id.cc3);
		cc5=(SwitchCompat) rootView.findViewById(R.id.cc5);
		cc6=(SwitchCompat) rootView.findViewById(R.id.cc6);
		
		startNotificationsDownload();
		listeners();
		return rootView;
	}
	
	/**
	 * Sends an empty body. The reply can only turn switches on, so a false value leaves the switch
	 * as the layout set it. A missing key throws JSONException and stops the switches after it
	 * from being set. onFailed leaves them all unchanged.
	 */
	private void startNotificationsDownload(){
		gs.startSimpleRequest("https://www.portal.example/RPC/apijson.php?c=user&f=getNotifications",new JSONObject(), (new GlobalSingleton.simpleJsonReqDelegate() {
			
			@Override
			public void receivedJSON(JSONObject response) {
				try {
                      JSONObject rez=response.getJSONObject("rezultate");
                      
                      // The switches show the server's values; saveNotifications reads them.
                      if(rez.getBoolean("joburi_noi")){cc1.setChecked(true);}
                      if(rez.getBoolean("cautari_salvate")){cc2.setChecked(true);}
                      if(rez.getBoolean("expira_maine")){cc3.setChecked(true);}
                      if(rez.getBoolean("cv_accesat")){cc5.setChecked(true);}
                      if(rez.getBoolean("cv_vizualizat")){cc6.setChecked(true);}
               
                    
				} catch (JSONException e) {e.printStackTrace();}
			}
			
			@Override
			public void onFailed() {
			}
		}));
		
	};
	
	/**
	 * Reads the switches when save is tapped, so changes made before the download ends are sent as
	 * they are.
	 */
	private void saveNotifications(){
		JSONObject json =new JSONObject();
		joburi_noi=cc1.isChecked()?1:0;
		cautari_salvate=cc2.isChecked()?1:0;
		expira_maine=cc3.isChecked()?1:0;
		cv_accesat=cc5.isChecked()?1:0;
		cv_vizualizat=cc6.isChecked()?1:0;
		try {
			json.put("joburi_noi",joburi_noi );
			json.put("cautari_salvate",cautari_salvate);
			json.put("expira_maine",expira_maine);
			json.put("cv_accesat",cv_accesat);
			json.put("cv_vizualizat",cv_vizualizat);
		    json.put("deviceToken", gs.getGCMToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		gs.startSimpleRequest("https://www.portal.example/RPC/apijson.php?c=user&f=setNotifications",json, (new GlobalSingleton.simpleJsonReqDelegate() {

			@Override
			public void receivedJSON(JSONObject response) {
				try{response.getJSONObject("rezultate");}catch(Exception e){
				}
				// Any reply closes the screen, even one without rezultate, since that lookup's
				// exception is swallowed. Only onFailed keeps it open.
				config.context.onBackPressed();

				
			}

			@Override
			public void onFailed() {
				// A failed save keeps the screen open and tells the user nothing was saved.
				AlertMaster.addToAlertQueue("A apărut o problema. Vă rugăm încercați mai târziu.");
			}
		}));
		
	}
	/**
	 * Close only goes back, so unsaved switch changes are dropped.
	 */
	private void listeners(){
		rootView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				config.context.onBackPressed();
				
			}
		});
		rootView.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNotifications();
			}
		});
		
		rootView.findViewById(R.id.txt_unsubscribe).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		
	}

}
