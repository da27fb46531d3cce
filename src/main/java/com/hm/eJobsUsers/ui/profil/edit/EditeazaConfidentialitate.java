/*
 * Screen for choosing CV visibility between two options shown as check images. The value read from
 * the shared CV is kept in currentConfidentialitate; tapping an image switches it to 1 or 3 and
 * redraws both checks. Save writes it back into the shared CV and posts it as a json parameter. On
 * success it only navigates back, without the parent refresh that the base class does.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;

import java.util.HashMap;

public class EditeazaConfidentialitate extends BaseCvEditFragment implements OnClickListener {
	private ImageView img_public = null;
	private ImageView img_confidential = null;
	/**
	 * Stays -1 until onCreateView copies the CV's value; after any image tap it is 1 or 3.
	 */
	int currentConfidentialitate = -1;
	private String nothing_to_save;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		url = getResources().getString(R.string.UPDATE_CONFIDENTIALITATE);
		nothing_to_save = getResources().getString(R.string.toast_nothing_to_save);
		title = R.string.label_cv_confidentialitate_title;
		if(gs.cv_lang.equalsIgnoreCase("en"))
			title = R.string.label_cv_confidentialitate_title_en; 
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cv_editeaza_confidentialitate,
                container, false);

        img_public = (ImageView) v.findViewById(R.id.img_public);
        img_confidential = (ImageView) v.findViewById(R.id.img_confidential);
        
        img_public.setOnClickListener(this);
        img_confidential.setOnClickListener(this);
        
        
    	// cv must already be loaded here; its value decides which image starts checked.
    	currentConfidentialitate = cv.confidentialitate;
    	// 1 checks the public image, 3 the confidential one, 2 clears both, and any other value
    	// keeps the layout's default images.
    	switch (currentConfidentialitate)
    	{
    	case 1:
    		img_public.setImageResource(R.drawable.checked_simple);
    		img_confidential.setImageResource(R.drawable.unchecked_simple);
    		break;
    	case 3:
    		img_confidential.setImageResource(R.drawable.checked_simple);
    		img_public.setImageResource(R.drawable.unchecked_simple);
    		break;
    	case 2:
    		img_confidential.setImageResource(R.drawable.unchecked_simple);
    		img_public.setImageResource(R.drawable.unchecked_simple);
    		break;
    	default:
    		break;
    	}
    	
		TextView tv = (TextView) v.findViewById(R.id.bt_save);
		tv.setTypeface(TypeFaces.getMontSerrat());
		
		v.findViewById(R.id.bt_save).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				save();		
			}
		});
		
		v.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).hideKeyboard();
				getActivity().onBackPressed();				
			}
		});

        return v;
    }
    

	@Override
	public void onClick(View v) {
		// Only the two images register this listener, so after a tap the value is always 1 or 3,
		// and the second switch redraws both checks.
		switch (v.getId())
		{
		case R.id.img_confidential:
			currentConfidentialitate = 3;
			break;
		case R.id.img_public:
			currentConfidentialitate = 1;
			break;
		default:
		}
		
		switch(currentConfidentialitate)
		{
		case 1:
			img_public.setImageResource(R.drawable.checked_simple);
    		img_confidential.setImageResource(R.drawable.unchecked_simple);
    		break;
    	case 3:
    		img_confidential.setImageResource(R.drawable.checked_simple);
    		img_public.setImageResource(R.drawable.unchecked_simple);
    		break;
		}
	}
	
	@Override
	protected void save()
	{
		// requestRunning blocks a second request while one is in flight, for example after a
		// double tap.
		if(requestRunning)
			return;
		requestRunning = true;
		
		CvRequest cerere = new CvRequest();
		// The shared CV is updated before sending, so other screens reading it see the new value
		// without a reload; if no image was tapped, the original value is sent unchanged.
		cv.confidentialitate = currentConfidentialitate;
		cerere.confidentialitate = cv.confidentialitate;
		mParams = new HashMap<String, String>();
		mParams.put("json", cerere.toString());
		GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
	}
	
	@Override
	public void onSuccess() {
		getActivity().onBackPressed();
	}

	protected class CvRequest extends RequestObject 
	{
		int confidentialitate;
	}
	
	@Override
	public String getScreenName() {
		return "Editează Confidențialitate";
	}
}
