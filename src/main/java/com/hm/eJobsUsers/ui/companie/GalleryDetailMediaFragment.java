/*
 * Shows one gallery item as an image, a web page or an embedded YouTube player. The caller assigns
 * md before the view is created. onCreateView picks the branch from md: images are fetched by an
 * AsyncTask whose background step calls downloadBitmap and whose UI-thread step sets the bitmap.
 * URLs containing "youtube" go to YoutubePlayerView with an id cut from the v= parameter, and
 * anything else loads in a WebView that does not follow clicked links. onPause pauses both the
 * player and the web view.
 */
package com.hm.eJobsUsers.ui.companie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.jaedongchicken.ytplayer.YoutubePlayerView;
import com.jaedongchicken.ytplayer.model.YTParams;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class GalleryDetailMediaFragment extends BaseFragment
{
	WebView web;
	ImageView image;
	/**
	 * Must be assigned before onCreateView runs; when it is still null the inflated layout is
	 * returned with every media view left in its layout-default state.
	 */
	public SimpleMedia md;
	ImageView play;
	View video_container;
	YoutubePlayerView youtubePlayerView;
	ImageView preview;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_media, null, false);
		web = (WebView)view.findViewById(R.id.web);
		image = (ImageView)view.findViewById(R.id.image);
		play = (ImageView)view.findViewById(R.id.play);
		preview = (ImageView)view.findViewById(R.id.preview);
		youtubePlayerView = (YoutubePlayerView)view.findViewById(R.id.video);
		video_container = view.findViewById(R.id.video_container);
		if (md == null)
			return view;
		if (md.isImage) 
		{
			view.setTag("image");
			image.setVisibility(View.VISIBLE);
			downloadImageRedirect(md.url, image);
		}
		else
		{
          // The check is a case-sensitive substring test on the whole URL, so any URL containing
          // "youtube" anywhere takes the player branch.
          if (!md.url.contains("youtube")) 
        	  {
		          web.setVisibility(View.VISIBLE);
		          web.getSettings().setPluginState(WebSettings.PluginState.ON);
		          web.getSettings().setJavaScriptEnabled(true);
		          web.loadUrl(md.url);
		          web.setWebViewClient(new WebViewClient()
		          {
		              // Returning true tells WebView the navigation was handled, and since nothing
		              // else happens, clicked links never load.
		              public boolean shouldOverrideUrlLoading(WebView view, String url) 
		              {  
		                  return true;  
		              } 
		          });
			  }
          else
        	 {
	            view.setTag("video");
	            video_container.setVisibility(View.VISIBLE);
	            if (!md.thumb.contains("http")){
	            	md.thumb="http:"+md.thumb;
	            }
	            play.setVisibility(View.GONE);
	            youtubePlayerView.setVisibility(View.VISIBLE);
	
	            new YTParams();
	            // Every listener callback is empty, so readiness, state changes and errors from
	            // the player produce no reaction here.
	            youtubePlayerView.initialize(getIdFromUrl(md.url), new YoutubePlayerView.YouTubeListener() {
	                @Override
	                public void onReady() {
	                }
	
	                @Override
	                public void onStateChange(YoutubePlayerView.STATE state) {
	                }
	
	                @Override
	                public void onPlaybackQualityChange(String s) {
	                }
	
	                @Override
	                public void onPlaybackRateChange(String s) {
	                }
	
	                @Override
	                public void onError(String s) {
	                }
	
	                @Override
	                public void onApiChange(String s) {
	                }
	
	                @Override
	                public void onCurrentSecond(double v) {
	                }
	
	                @Override
	                public void onDuration(double v) {
	                }
	
	                @Override
	                public void logs(String s) {
	                }
	
	            });
	            play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						youtubePlayerView.play();
						
					}
				});
	         }
		}
		
		return view;
	}
	/**
	 * Splits on "v=" and keeps the second part only when there are exactly two parts. So
	 * "watch?v=abc" gives "abc", "watch?v=abc&t=5" gives "abc&t=5", and a URL with no "v=" or with
	 * two of them gives "".
	 */
	private String getIdFromUrl(String url) {
        String[] data = url.split("v=");
        String s = "";
        if (data.length == 2) {
            s = data[1];
        }
        return s;
    }
	/**
	 * Each call starts a new AsyncTask, and the ImageView is captured, so the bitmap is set even
	 * if the view is no longer shown. A null result clears the image.
	 */
	public void downloadImageRedirect(final String url,final ImageView imageView)
	{
		class DImage extends AsyncTask<String,String,Bitmap>{
	
			
			
			@Override
			protected Bitmap doInBackground(String... arg0) {
				Bitmap b = downloadBitmap(url);
				return b;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				imageView.setImageBitmap(result);
			}
			
		}
		
		DImage di = new DImage();
		di.execute();
	}
	/**
	 * Any non-200 status is treated as a redirect and retried recursively with the last Location
	 * header. A new client is opened per hop, and each client is closed by its own finally block.
	 * The method returns null on a missing Location header, on a missing entity, on undecodable
	 * content or on any exception.
	 */
	private static Bitmap downloadBitmap(String url) {
        // AndroidHttpClient is not allowed to be used from the main thread
		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android1");
		final HttpGet getRequest = new HttpGet(url);


		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Header[] headers = response.getHeaders("Location");

				if (headers != null && headers.length != 0) {
					String newUrl = headers[headers.length - 1].getValue();
					//  call again
					return downloadBitmap(newUrl);
				} else
					return null;
			}


			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					// decodeStream returns null for data it cannot decode, and that null is passed
					// straight through to the caller.
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
					// Runs before the bitmap is returned, releasing the response body so the
					// client can be closed cleanly.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return null;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Exceptions are swallowed, for example when the view was never created. Because the
		// player is paused first, a failure there also skips pausing the web view.
		try{
			youtubePlayerView.pause();
			web.onPause();
		}catch (Exception e) {
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
