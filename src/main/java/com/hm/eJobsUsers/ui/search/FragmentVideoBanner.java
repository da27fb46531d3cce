/*
 * Shows a YouTube video over the current screen. onCreateView sizes a WebView to a 16:9 box and
 * loads an inline HTML page that embeds the video in an iframe. It wires a close button to back
 * navigation and an open button that hands the video to the YouTube app or a browser. The WebView
 * is destroyed in onDestroy.
 */
package com.hm.eJobsUsers.ui.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.ui.BaseFragment;

public class FragmentVideoBanner extends BaseFragment
{
	WebView web;
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_banner_video, null);
		// consuma click-urile ca sa nu ajunga la ecranul de dedesubt
		rootView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{

			}
		});

		// The width is the screen width minus 50 dp and the height is 0.5625 of it, a 16:9 box; if
		// convertDpToPixel(50) gives 150 px, a 1080 px wide screen gives 930 by 523.
		int padding = (int) config.convertDpToPixel(50);
		int width = (int) (config.getScreenSize().x - padding);
		int heigth = (int) (width * 0.5625f);
		web = (WebView) rootView.findViewById(R.id.web);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
		lp.width = width;
		lp.height = heigth;
		web.setLayoutParams(lp);

		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Overview mode with a wide viewport fits the page to the WebView; pinch zoom stays on
		// while the on-screen zoom buttons are hidden.
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setDisplayZoomControls(false);
		// The page is loaded from a string with no base URL; the iframe fills the whole sized
		// WebView on a white background.
		String html = "<html style=\"background: #ffffff;\"><body style=\"background: #ffffff;\"><iframe allowtransparency=\"true\" style=\"" +
		"background: #ffffff;"+
		"width:100%;" +
		"height:100%\" " +
		"class=\"youtube-player\" " +
		"type=\"text/html\" " +
		"src=\"http://www.youtube.com/embed/VtHmpUGGU34\" " +
		"frameborder=\"0\"" +
		">" + "</body></html>";
		web.loadData(html, "text/html", "utf-8");

		rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		TextView txt = (TextView) rootView.findViewById(R.id.txt_yt);
		txt.setTypeface(TypeFaces.getOpenSansBold());
		// The vnd.youtube intent opens the YouTube app; when no activity handles it, startActivity
		// throws ActivityNotFoundException and the watch page opens in a browser instead.
		rootView.findViewById(R.id.open_youtube).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:VtHmpUGGU34"));
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/watch?v=VtHmpUGGU34"));
				try{
					getActivity().startActivity(appIntent);
				}catch(ActivityNotFoundException ex){
					getActivity().startActivity(browserIntent);
				}
			}
		});

		return rootView;
	}



	@Override
	public void onDestroy()
	{
		// web is null if the view was never created; the catch absorbs that and any destroy
		// failure so super.onDestroy still runs.
		try{
			web.destroy();

		}catch (Exception ex){}
		super.onDestroy();
	}
}
