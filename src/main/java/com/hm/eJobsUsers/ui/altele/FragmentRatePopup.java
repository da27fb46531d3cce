/*
 * Shows a rating prompt with two choices. The "ok" view (txt_not_now) simply closes the popup. The
 * "no" view (txt_ok) logs a store event and opens the app's store page with request code 23. When
 * that store activity returns, onActivityResult sees code 23 and closes the popup, so it
 * disappears after the user comes back from the store.
 */
package com.hm.eJobsUsers.ui.altele;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.services.MyAnalyticsService;
import com.hm.eJobsUsers.ui.BaseFragment;

public class FragmentRatePopup extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_rate_pop, null);
		TextView title = (TextView) rootView.findViewById(R.id.txt_title);
		// The variable names are the reverse of the view ids: "ok" is bound to txt_not_now and
		// "no" to txt_ok.
		TextView ok = (TextView) rootView.findViewById(R.id.txt_not_now);
		TextView no = (TextView)rootView.findViewById(R.id.txt_ok);

		title.setText(config.context.getString(R.string.deja_evaluat_gms));

		title.setTypeface(TypeFaces.getOpenSans());
		ok.setTypeface(TypeFaces.getOpenSansBold());
		no.setTypeface(TypeFaces.getOpenSansBold());
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gs.context.onBackPressed();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent before the store is opened, so it is recorded even
				// if starting the store activity fails.
				sendStore();
				rateGooglePlayStore();
			}
		});

		return rootView;
	}

	private void rateGooglePlayStore() {
		String appPackageName = config.context.getPackageName();

		try{
			// Tries the market: scheme first. If no installed app handles it,
			// ActivityNotFoundException falls through to the web URL of the same listing.
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)),23);
		}catch(ActivityNotFoundException anfe){
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)),23);
		}

	}

	private void rateHuaweiAppGallery() {

		final String appPackageName = config.context.getPackageName();
		boolean opened = false;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + appPackageName));

		for (ResolveInfo info : config.context.getPackageManager().queryIntentActivities(intent, 0)) {
			if (info.activityInfo.applicationInfo.packageName.equals("com.huawei.appmarket")) {
				String packageName = info.activityInfo.applicationInfo.packageName;
				String className = info.activityInfo.name;
				ComponentName componentName = new ComponentName(packageName, className);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(componentName);
				startActivityForResult(intent, 23);
				opened = true;
				break;
			}
		}


		if(!opened){
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/C101170091")),23);
		}

	}

	/**
	 * Logs the rating as text under the "appRating" event. A value of 4 is sent as "4 stele".
	 */
	public void sendRate(int rat) {
		Bundle bundle = new Bundle();
		bundle.putString("rating",rat + " stele");
		MyAnalyticsService.sendMessage(config.context, "appRating", bundle);

	}

	public void sendStore() {
		Bundle bundle = new Bundle();
		bundle.putString("rating","toStore");
		MyAnalyticsService.sendMessage(config.context, "appRating", bundle);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);


		// Request code 23 is used for every store launch in this class, so returning from either
		// store closes the popup.
		if (requestCode == 23){

			gs.context.onBackPressed();
		}

	}

}
