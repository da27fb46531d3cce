/*
 * Shows a star-rating screen. Tapping a star records the rating through analytics and
 * RateDTHandler and fills the stars up to it. A rating below 4 then swaps the stars for a
 * feedback-mail section, and 4 or more shows a popup offering the app store page. The popup's OK
 * opens the store and its cancel goes back, while the close icon and the later text store a
 * postpone time before going back. Activities started for a result use GP_REQUEST_CODE, and
 * onActivityResult goes back when that code returns.
 */
package com.hm.eJobsUsers.ui.rating;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.services.MyAnalyticsService;
import com.hm.eJobsUsers.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RateFragmentStars extends BaseFragment
{
	View rootView, popup;
	TextView popText, popCancel, popOk, smalltext, laterText, sendMessageText, bigText;

	/**
	 * Star views in layout order. Each must carry a String tag holding its star number.
	 */
	ArrayList<ImageView> images;
	View parent_stars, parent_send;
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_rating, null);

		popup = rootView.findViewById(R.id.popup);
		popText = (TextView)rootView.findViewById(R.id.txt_title);
		popCancel = (TextView)rootView.findViewById(R.id.txt_nu_acum);
		popOk = (TextView)rootView.findViewById(R.id.txt_ok);
		parent_stars = rootView.findViewById(R.id.parent_stars);
		parent_send = rootView.findViewById(R.id.parent_send);

		bigText = (TextView)rootView.findViewById(R.id.t1);
		smalltext = (TextView)rootView.findViewById(R.id.t2);
		laterText = (TextView)rootView.findViewById(R.id.t3);
		sendMessageText = (TextView)rootView.findViewById(R.id.t4);

		popText.setText(config.context.getString(R.string.evaluat_gms));

		bigText.setTypeface(TypeFaces.getMontSerratBold());
		smalltext.setTypeface(TypeFaces.getOpenSans());
		laterText.setTypeface(TypeFaces.getOpenSans());
		sendMessageText.setTypeface(TypeFaces.getMontSerratBold());

		popText.setTypeface(TypeFaces.getOpenSans());
		popCancel.setTypeface(TypeFaces.getOpenSansBold());
		popOk.setTypeface(TypeFaces.getOpenSansBold());

		images = new ArrayList<ImageView>();
		ViewGroup group = (ViewGroup)rootView.findViewById(R.id.images_parent);
		// Only ImageView children become stars; any other child of images_parent is ignored.
		for(int i = 0; i < group.getChildCount(); i++)
		{
			View v = group.getChildAt(i);
			if(v instanceof ImageView)
			{
				ImageView img = (ImageView)v;
				images.add(img);

				img.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A tag that is not a numeric String throws here, because the cast or
						// parseInt fails.
						String s = (String)v.getTag();
						int rating = Integer.parseInt(s);
						setRating(rating);
					}
				});
			}
		}

		setListeners();

		return rootView;
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The store and the mail chooser are both started with this code, so returning from either
		// closes the screen; other codes leave it open.
		if(requestCode == GP_REQUEST_CODE)
			gs.context.onBackPressed();
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void setListeners()
	{
		// An empty listener makes the root clickable, so taps on its background are consumed
		// instead of reaching views behind the fragment.
		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//nothing
			}
		});

		popCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel goes back without storing a postpone time; setRating has already stored
				// the rating itself.
				gs.context.onBackPressed();
			}
		});

		popOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The analytics event is sent before the store is launched.
				sendStore();
				//here, open gplay
				rateGooglePlayStore();
			}
		});

		parent_send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendEmail();
			}
		});

		rootView.findViewById(R.id.xclose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Postponing stores the current time, which keeps checkRateAvailable false for the
				// next 30 days.
				RateDTHandler.setLater();
				gs.context.onBackPressed();
			}
		});

		laterText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RateDTHandler.setLater();
				gs.context.onBackPressed();
			}
		});
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	private int GP_REQUEST_CODE = 23;
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void rateGooglePlayStore()
	{
		final String appPackageName = config.context.getPackageName();

		try
		{
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), GP_REQUEST_CODE);
		}
		catch (ActivityNotFoundException anfe)
		{
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), GP_REQUEST_CODE);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void rateHuaweiAppGallery()
	{
		boolean activityStarted = false;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + config.context.getPackageName()));

		PackageManager manager = config.context.getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		for (ResolveInfo info : infos)
		{
			if (info.activityInfo.applicationInfo.packageName.equals("com.huawei.appmarket"))
			{
				ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(name);
				startActivityForResult(intent, GP_REQUEST_CODE);
				activityStarted = true;
				break;
			}
		}

		if (!activityStarted)
		{
			// no AppGallery client installed, fall back to the web page
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/C101170091"));
			startActivityForResult(intent, GP_REQUEST_CODE);
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void sendEmail()
	{
		// Builds a mail to a fixed feedback address with a prefilled subject and body, and offers
		// it through a chooser.
		String subject = "Sesizare / Sugestie pentru aplicatia mobila Android - Candidat";

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		String message = "Problemă sesizată / Sugestie:\n\n";

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

		startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), GP_REQUEST_CODE);
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void setRating(int rating)
	{
		sendRate(rating);
		RateDTHandler.setRate();
		RateDTHandler.setVersion();

		for(ImageView view : images)
		{
			int starIdx = Integer.parseInt((String)view.getTag());

			// Stars whose number is at most the rating are filled. Example: rating 3 fills the
			// stars tagged 1 to 3 and empties higher ones.
			if(starIdx <= rating)
				view.setImageResource(R.drawable.rating_star_full);
			else
				view.setImageResource(R.drawable.rating_star_empty);
		}

		// Ratings below 4 replace the stars with the feedback section. Ratings of 4 and above keep
		// the stars and show the store popup over them.
		if(rating < 4)
		{
			smalltext.setText("Mulțumim pentru sinceritate! Spune-ne,\nte rugăm, ce am putea îmbunătăți?");
			parent_stars.setVisibility(View.GONE);
			parent_send.setVisibility(View.VISIBLE);
		}
		else
		{
			showPopup();
		}
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void showPopup()
	{
		popup.setVisibility(View.VISIBLE);
		// The empty listener makes the popup clickable, so taps on its area are consumed rather
		// than passed to views beneath it.
		popup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//nimic
			}
		});
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void sendRate(int rating)
	{
		Bundle b = new Bundle();
		// Example: rating 5 sends the "appRating" event with rating "5 stele".
		b.putString("rating", rating + " stele");
		MyAnalyticsService.sendMessage(config.context, "appRating", b);
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
	public void sendStore()
	{
		Bundle b = new Bundle();
		// Uses the same event name and key as sendRate, with "toStore" in place of a star count.
		b.putString("rating", "toStore");
		MyAnalyticsService.sendMessage(config.context, "appRating", b);
	}
	//-----------------------------------------------------------------------------------------------------------------------------------------------------------------
}
