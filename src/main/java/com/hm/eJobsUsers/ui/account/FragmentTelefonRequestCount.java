/*
 * Shows a fixed screen that FragmentTelefon opens instead of sending a code when canSendCode
 * returns false. Both of its buttons just go back.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.ui.BaseFragment;

public class FragmentTelefonRequestCount extends BaseFragment {
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_telefon_request_count, null);
		// The empty handler consumes background taps so they do not reach the fragment below.
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		((TextView) rootView.findViewById(R.id.txt_title)).setTypeface(TypeFaces.getMontSerratBold());
		
		rootView.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				
			}
		});
		// Despite its send-code id, this button only goes back and sends no request.
		rootView.findViewById(R.id.btn_trimiteCod).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				
			}
		});
		
		return rootView;
	}

	}
