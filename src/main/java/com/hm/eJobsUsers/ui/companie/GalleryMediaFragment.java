/*
 * Pages through an array of media items in a ViewPager, starting at a chosen index. Callers set
 * media and idx before the view is created. onCreateView installs MyPagerAdapter, which creates a
 * GalleryDetailMediaFragment per page and hands it one item. CustomPagerAdapter is a view-based
 * alternative that inflates the same page layout and fills it the same way, but onCreateView does
 * not install it. Image pages under that adapter load through this class's own AsyncTask and its
 * redirect-following downloadBitmap.
 */
package com.hm.eJobsUsers.ui.companie;

import android.content.Context;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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

public class GalleryMediaFragment extends BaseFragment
{
	ViewPager pager;
	/**
	 * Must be non-null before the pager is created, since both adapters read its length in
	 * getCount.
	 */
	public SimpleMedia[] media;
	/**
	 * Index of the first page shown; ViewPager clamps a value outside 0..length-1 to the nearest
	 * valid page.
	 */
	public int idx;
	/**
	 * Fragment-based adapter. A fresh detail fragment is built for each requested position, and
	 * its item is passed through the public md field rather than fragment arguments. As a result,
	 * a page fragment rebuilt by the framework from saved state has a null md and shows an empty
	 * layout.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter 
	{
		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount() 
		{
			return media.length;
		}
		@Override
		public BaseFragment getItem(int position) 
		{
			GalleryDetailMediaFragment f = new GalleryDetailMediaFragment();
			f.md = media[position];
			return f;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}
	/**
	 * View-based adapter that builds each page directly. Pages are tracked by the layout object
	 * returned from instantiateItem, which isViewFromObject compares by identity.
	 */
	public class CustomPagerAdapter extends PagerAdapter 
	{
		 
	    private Context mContext;
	 
	    public CustomPagerAdapter(Context context) {
	        mContext = context;
	    }
	 
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        LayoutInflater inflater = LayoutInflater.from(mContext);
	        // Inflated with attachToRoot false, because the PagerAdapter contract requires
	        // instantiateItem to add the page itself, which happens just before the return.
	        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.pager_media, container, false);
	        WebView web = (WebView)layout.findViewById(R.id.web);
	        ImageView image = (ImageView)layout.findViewById(R.id.image);
	        ImageView play = (ImageView)layout.findViewById(R.id.play);
	        ImageView preview = (ImageView)layout.findViewById(R.id.preview);
	        final YoutubePlayerView youtubePlayerView = (YoutubePlayerView)layout.findViewById(R.id.video);
	        View video_container = layout.findViewById(R.id.video_container);
	        SimpleMedia md = media[position];
			if (md.isImage) 
	     	{
				layout.setTag("image");
	     		image.setVisibility(View.VISIBLE);
	     		downloadImageRedirect(md.url, image);
	     	}
	     	else
	     	{
	             if (!md.url.contains("youtube")) 
	             	{
	     	          web.setVisibility(View.VISIBLE);
	     	          web.getSettings().setPluginState(WebSettings.PluginState.ON);
	     	          web.getSettings().setJavaScriptEnabled(true);
	     	          web.loadUrl(md.url);
	     	          web.setWebViewClient(new WebViewClient()
	     	          {
	     	              public boolean shouldOverrideUrlLoading(WebView view, String url) 
	     	              {  
	     	                  return true;  
	     	              } 
	     	          });
	     	      }
	             else
	             	{
		             layout.setTag("video");
		             video_container.setVisibility(View.VISIBLE);
		             // Same in-place fix of protocol-relative thumbnails as the detail fragment;
		             // the SimpleMedia in media is modified, so the change persists across page
		             // rebuilds.
		             if (!md.thumb.contains("http")){
		             	md.thumb="http:"+md.thumb;
		             }
		             play.setVisibility(View.GONE);
		             youtubePlayerView.setVisibility(View.VISIBLE);
		 
		             new YTParams();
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
	        container.addView(layout);
	        return layout;
	    }
	    /**
	     * Same "v=" split as the detail fragment: exactly two parts yield the text after "v=", and
	     * anything else yields "".
	     */
	    private String getIdFromUrl(String url) {
	        String[] data = url.split("v=");
	        String s = "";
	        if (data.length == 2) {
	            s = data[1];
	        }
	        return s;
	    }
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object view) 
	    {
	    	try{
	    		// These lookups search the whole container, meaning every page currently attached
	    		// to the pager, and take the first view with each id. Any exception, such as a
	    		// missing view, is swallowed so the page is still removed below.
	    		YoutubePlayerView youtubePlayerView = (YoutubePlayerView)container.findViewById(R.id.video);
				youtubePlayerView.stopLoading();
				
				WebView w = (WebView)container.findViewById(R.id.web);
				w.onPause();
			}catch (Exception e) {
			}
	        // Removing the view here is required because instantiateItem added it to the
	        // container.
	        container.removeView((View) view);
	    }
	 
	    @Override
	    public int getCount() {
	        return media.length;
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	    @Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	 
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout parameters from XML are not applied
		// until the view is attached by the caller.
		View v = inflater.inflate(R.layout.fragment_media, null);
		pager = (ViewPager)v.findViewById(R.id.pager);
		// Keeps up to ten pages on each side alive, so galleries of up to 21 items keep every page
		// fragment, with its web view or player, in memory.
		pager.setOffscreenPageLimit(10);
		// The child fragment manager ties the page fragments to this fragment's lifecycle rather
		// than the activity's.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// Called after setAdapter because ViewPager ignores setCurrentItem while it has no adapter
		// or no items.
		pager.setCurrentItem(idx);
		return v;
	}
	/**
	 * Starts one AsyncTask per call that downloads off the main thread and sets the result,
	 * possibly null, on the captured ImageView.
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
	 * Follows any non-200 response to the last Location header recursively, opening and closing a
	 * client per hop, and returns null when there is no Location header, no entity, undecodable
	 * data or any exception.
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
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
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
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
