package com.hm.eJobsUsers.ui.profil;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.RequestHandler;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.edit.AplicariResponse;
import com.hm.eJobsUsers.ui.profil.edit.AplicariResult;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilContainerFragment extends BaseFragment implements android.view.View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {
	ParallaxScrollView scroll;
	RelativeLayout layoutVizibilitate;
	RelativeLayout rootView;
	
	TextView txt_send3;
	TextView txt_download3;
	TextView txtVizibilitate;
	TextView actionTxt;
	TextView last_cv_update;
	TextView tx_nume;
	TextView txtCareer;
	TextView txtCareer01;
	TextView txtCareer02;
	TextView txtCareerConfirm;
	TextView txtPercentTop;
	TextView txt_percent;
	TextView visibilityTxt;
	String ultimulTitlu,ultimaFirma,enUltimaFirma,enUltimulTitlu;
	
	Spinner spinnerVizibilitate;
	ArrayList<String> vizibilitateList;
	public boolean showLowest;
	public boolean shouldOpenEngleza;

	ScrisoriResult[] scrisori;
	ArrayList<AplicariContainer> aplicari;
	LinearLayout parent_scrisori, parent_aplicari;

	CvResult cv_ro = null;
	CvResult cv_en = null;
	int pro = 0;
	int pen = 0;
	String functie_ro = "";
	String functie_en = "";
	public int aplic_idx_id = -1;
	
	private class FavoriteRequest extends RequestObject {
		String fav_status = "1";
		/**
		 * The type defaults to all statuses; the other values are listed alongside.
		 */
		String type = "all";//all,interviu,process,refuzat
	}
	
	View headerAplicari;
	
	int conf = -1;


	void changeVisibilityText(int conf)
	{
		// Without a CV language, nothing is changed, including the spinner items.
		if(gs == null || gs.cv_lang == null) return;
		
		// Only 1 means public. Any other value, including the initial -1, renders the hidden
		// state.
		if(conf == 1)
		{
			if(gs.cv_lang.equals("ro"))
			{
				visibilityTxt.setText("VIZIBILITATE CV");
				// The list is cleared and refilled in place, and the adapter is notified at the
				// end so the spinner shows the new items.
				vizibilitateList.clear();
				vizibilitateList.add("Public (recomandat)");
				vizibilitateList.add("Ascuns");
				txtVizibilitate.setText(Html.fromHtml("Vizibilitate CV la cautare: <b><font color='#7EAB86'>PUBLIC</font></b>. Angajatorii te pot g\u0103si acum la c\u0103utarea \u00een baza de date."));
			}
			else
			{
				visibilityTxt.setText("CV VISIBILITY");
				vizibilitateList.clear();
				vizibilitateList.add("Public (recommended)");
				vizibilitateList.add("Hidden");
				txtVizibilitate.setText(Html.fromHtml("CV Search Visibility: <b><font color='#7EAB86'>PUBLIC</font></b>. Employers can find you in the database search."));
			}
			
			layoutVizibilitate.setBackgroundColor(getResources().getColor(R.color.white));
		}
		else
		{
			if(gs.cv_lang.equals("ro"))
			{
				visibilityTxt.setText("VIZIBILITATE CV");
				vizibilitateList.clear();
				vizibilitateList.add("Public (recomandat)");
				vizibilitateList.add("Ascuns");
				txtVizibilitate.setText(Html.fromHtml("Vizibilitate CV la cautare: <b><font color='#FF5400'>ASCUNS</font></b>. Angajatorii nu te pot g\u0103si la c\u0103utarea \u00een baza de date."));
			}
			else
			{
				visibilityTxt.setText("CV VISIBILITY");
				vizibilitateList.clear();
				vizibilitateList.add("Public (recommended)");
				vizibilitateList.add("Hidden");
				txtVizibilitate.setText(Html.fromHtml("CV Search Visibility: <b><font color='#FF5400'>HIDDEN</font></b>. Employers can not find you in the database search."));
			}
			
			layoutVizibilitate.setBackgroundColor(getResources().getColor(R.color.colorLightYellow));
		}
		((ArrayAdapter)spinnerVizibilitate.getAdapter()).notifyDataSetChanged();
	}
	
	void changeTextLanguage(int cv2,int percent,String lastUpdate)
	{
		// percent color: #aa0000 (<50%), #000000 (>=50%)
		switch(cv2){
		case 1:
			
			// getString needs an attached activity. When detached, the literal below carries the
			// same placeholders.
			String str=getActivity()!=null?
				getString(R.string.cv_percent_ro) : 
				"Grad de completare CV \u00een rom\u00e2n\u0103: <font color=\"x|color|x\"><b>x|percent|x%</b></font>";
			// For example, percent 42 renders as red "42%", while 50 and above render black.
			str = str.replace("x|color|x", percent>=50?"#000000":"#aa0000")
				.replace("x|percent|x", String.valueOf(percent));
			
			txt_percent.setText(Html.fromHtml(str));
			
			last_cv_update.setText("Angajatorii v\u0103d acest CV ca actualizat pe: "+
					config.getDayMonthYearFromString(lastUpdate, true));
			
			txtPercentTop.setText("Completat".toUpperCase());
			actionTxt.setText("AC\u021aIUNI CV");
			txt_send3.setText("Trimite pe email");
			txt_download3.setText("Descarc\u0103");
			
			// The career prompt texts change only when the career level is empty or has exactly 5
			// entries, and experience is also empty.
			if(cv_ro.nivelcariera == null || cv_ro.nivelcariera.length == 0 || cv_ro.nivelcariera.length == 5)
				if(cv_ro.experienta == null || cv_ro.experienta.length == 0)
				{
					if(getActivity() != null)
					{
						txtCareer01.setText(getString(R.string.career_txt_01_ro));
						txtCareer02.setText(getString(R.string.career_txt_02_ro));
						txtCareerConfirm.setText(getString(R.string.career_confirm_ro));
					}
					else{
						txtCareer01.setText("Te rug\u0103m s\u0103 confirmi nivelul t\u0103u de cariera");
						txtCareer02.setText("Pentru 93% din angajatori, nivelul de senioritate este o informa\u021bie esen\u021bial\u0103 \u00een procesul de recrutare.");
						txtCareerConfirm.setText("Confirm\u0103");
					}
					
					// The career label uses the language stored in GlobalSingleton, not the case
					// branch, and reads the view's tag, which must be set.
					txtCareer.setText(getCareerLabelById(GlobalSingleton.getInstance().cv_lang.equals("ro"), txtCareer.getTag().toString()));
				}
			
			// Visibility texts are refreshed in the same language after every switch.
			changeVisibilityText(conf);
			break;
		case 2:
			String strEn=getActivity()!=null?
				getString(R.string.cv_percent_en) :
				"English CV completion percentage: <font color=\"x|color|x\"><b>x|percent|x%</b></font>";
			strEn = strEn.replace("x|color|x", percent>=50?"#000000":"#aa0000")
				.replace("x|percent|x", String.valueOf(percent));
			
			txt_percent.setText(Html.fromHtml(strEn));
			
			last_cv_update.setText("Employers view this CV as updated on: "+
					config.getDayMonthYearFromString(lastUpdate, true));
			
			txtPercentTop.setText("Completed".toUpperCase());
			actionTxt.setText("CV ACTIONS");
			txt_send3.setText("E-mail this CV");
			txt_download3.setText("Download");
			
			if(cv_en.nivelcariera == null || cv_en.nivelcariera.length == 0 || cv_en.nivelcariera.length == 5)
				if(cv_en.experienta == null || cv_en.experienta.length == 0)
				{
					if(getActivity() != null)
					{
						txtCareer01.setText(getString(R.string.career_txt_01_en));
						txtCareer02.setText(getString(R.string.career_txt_02_en));
						txtCareerConfirm.setText(getString(R.string.career_confirm_en));
					}
					else{
						txtCareer01.setText("Please confirm your career level");
						txtCareer02.setText("For 93% of employers, seniority is an essential piece of information in the recruitment process.");
						txtCareerConfirm.setText("Confirm");
					}
					
					txtCareer.setText(getCareerLabelById(GlobalSingleton.getInstance().cv_lang.equals("ro"), txtCareer.getTag().toString()));
				}
			
			changeVisibilityText(conf);
			break;
		}
	}

	private void startRequestScrisori()//download Scrisori Intentie
	{
		Log.d("devlog","start scrisori");
		
	    url = getString(R.string.api_normal) +"?c=user&f=getLetterOfIntentionEx&platform=m";
	    
	    RequestObject jObj = new RequestObject();
	    
	    mParams = new HashMap<>();
	    
	    mParams.put("json",  jObj.toString());
	    
	    GsonRequest<ScrisoriResponse> gsonObjRequest = new GsonRequest<>(
	    		Request.Method.POST, 
	    		url, 
	    		ScrisoriResponse.class, 
	    		null, 
	    		mParams, 
	    		onResponseScrisori(), 
	    		this);
	    // The retry policy uses one retry with backoff 1.0, so the retry waits the same
	    // TIMEOUT_MS.
	    gsonObjRequest.setShouldCache(true);
	    
	    gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
	    		config.TIMEOUT_MS, 
	    		1, 
	    		1.0F));
	    
	    requestQueue.add(gsonObjRequest);
	}
	
	private Response.Listener<ScrisoriResponse> onResponseScrisori(){
		
		return new Response.Listener<ScrisoriResponse>() {
		    @Override
		    public void onResponse(ScrisoriResponse response) {
		    	
		    	// parseInt throws on a status code that is not numeric. Status 301 is deliberately
		    	// ignored.
		    	switch (Integer.parseInt(response.status_code)) {
				case 200:{
					Log.d("devlog","response scrisori");
		    		scrisori = response.rezultate;
		    		
		    		// letters are shown only after the applications have arrived too
		    		startAplicariDownload();
		    		
					break;
				}
				case 301:{
					break;
				}
				default:{
					Log.i("Service response status", response.status_code +" "+response.status_message);
					AlertMaster.addToAlertQueue(response.status_message);
					break;
				}
				}

		    	// The running flag is cleared for every status, including errors.
		    	requestRunning = false;
		    }
		};
	}

	private void startAplicariDownload()//download Aplicari
	{
		Log.d("devlog","start aplicari");
		
		url = getResources().getString(R.string.GET_APLICARI);

		FavoriteRequest reqObj = new FavoriteRequest();
		reqObj.token = GlobalSingleton.getInstance().getToken();

		mParams = new HashMap<>();
		mParams.put("data",  reqObj.toString());

		Log.d("devlog","start aplicari = params = "+mParams.keySet());

		GsonRequest<AplicariResponse> gsonObjRequest = new GsonRequest<>(
				Request.Method.POST, 
				url, 
				AplicariResponse.class, 
				null, 
				mParams, 
				onResponseAplicari(), 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.toString();
						Log.d("devlog","response aplicari fail = "+error.networkResponse);
					}

				});
		gsonObjRequest.setShouldCache(true);

		gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				config.TIMEOUT_MS, 
				1,
				1.0F));

		requestQueue.add(gsonObjRequest);
	}

	//called in onResponseAplicari
	public void requestProfileDetailsData()
	{
		// Nothing is requested while logged out.
		if(gs.isLoggedIn())
		{
			showLoading();
			
			JSONObject dataObject = new JSONObject();
			try {dataObject.put("token", gs.getToken());} 
			catch (JSONException e) {e.printStackTrace();}
			
			RequestHandler r = RequestHandler.getSingleton();	
			r.startSimpleGETRequest("https://www.portal.example/RPC/apijson.php?c=user&f=getInfo&platform=m", dataObject, new RequestHandler.simpleJsonReqDelegate(){

				@Override
				public void receivedJSON(JSONObject obj) {
					// A null reply and any status other than 200 leave the screen unchanged.
					if(obj == null) return;
					try{
						if(obj.has("status_code") && obj.getInt("status_code") == 200) { 
							try {

								JSONObject data = obj.getJSONObject("rezultate");
																			
								// Only the first word of the first name is kept. For example, "Ana
								// Maria" is stored as "Ana".
								String first_name = data.getString("prenume").split(" ")[0];
								gs.setNume(first_name);

								String full_name = data.getString("prenume") + " " + data.getString("nume");
								tx_nume.setText(full_name);

								ultimulTitlu = data.getString("ultimul_titlu");
								enUltimulTitlu = data.getString("en_ultimul_titlu");
								ultimaFirma = data.getString("ultima_firma");
								enUltimaFirma = data.getString("en_ultima_firma");

								functie_ro = ultimulTitlu+", "+ultimaFirma;
								// Two empty parts still produce ", " (length 2). A length under 5
								// is treated as no function.
								if(functie_ro.length()<5)
									functie_ro = "";

								functie_en = enUltimulTitlu+", "+enUltimaFirma;

								if(functie_en.length()<5)
									functie_en = "";

								// fall back to the English values when the Romanian ones are missing
								String details1 = ultimulTitlu;

								// Null and empty both fall back to the English value. A final null
								// becomes "" so the filler never receives null.
								if(ultimulTitlu == null) {
									details1 = enUltimulTitlu;
								} else if(ultimulTitlu.length()==0) {
									details1 = enUltimulTitlu;
								}

								if(details1 == null) 
									details1 = "";

								String details2 = ultimaFirma;

								if(ultimaFirma == null) {
									details2 = enUltimaFirma;
								} else if(ultimaFirma.length()==0) {
									details2 = enUltimaFirma;
								}

								if(details2 == null)
									details2 = "";

								fillFunctionAndCompany(details1, details2);

								fillPhoneAndEmail(GlobalSingleton.getInstance().cv);

							}catch(JSONException elem) {
								elem.printStackTrace();
							}
						}
					}catch(JSONException e) {e.printStackTrace();}
				}

				@Override
				public void onNoInternet() {

				}
				
			}, getActivity());
		}
	}

	@Override
	public void shouldRefreshForFavorite(String entity_id, boolean isFavorite) {
		super.shouldRefreshForFavorite(entity_id, isFavorite);
		
		for(AplicariContainer container : aplicari)
		{
			AplicariResult res = container.result;
			
			// The id is compared as text, ignoring case. Only the first match is updated, then the
			// whole list is rebuilt.
			if((res.id+"").equalsIgnoreCase(entity_id))
			{
				res.favorit = isFavorite ? 1 : 0;
				break;
			}
		}
		
		initAplicariViews();
	}
	
	private Response.Listener<AplicariResponse> onResponseAplicari(){

		return new Response.Listener<AplicariResponse>() {
			@Override
			public void onResponse(AplicariResponse response) {

				Log.d("devlog","response aplicari "+response.status_code+" - "+response.status_message);

				switch (Integer.parseInt(response.status_code)) {
				case 200:{
					aplicari = new ArrayList<>();

					for(AplicariResult res : response.rezultate)
					{
						
						AplicariContainer container = new AplicariContainer();
						container.result = res;
						aplicari.add(container);
					}
					
					// Profile details load in parallel with the interface build below; their
					// callback fills the name and function fields later.
					requestProfileDetailsData();
					
					
					// This compares completion percentages and switches to the English CV only
					// when it is strictly lower. On a tie, the Romanian CV stays selected. Both
					// cv_ro and cv_en must be set here.
					if(showLowest)
					{
						pro = cv_ro.percentcv;
						pen = cv_en.percentcv;

						if(pen<pro) {
							gs.cv = cv_en;
							shouldOpenEngleza = true;
							show(13);
						}
					}

					Log.d("devlog","init interface");
					initCVsInterface();
					initScrisoriAplicariInterface(scrisori, aplicari);
					
					downloadXInterviews();

					break;
				}
				case 301:{
					break;
				}
				default:{
					Log.i("Service response status", response.status_code +" "+response.status_message);
					break;
				}
				}

				requestRunning = false;
			}
		};
	}

	private void initScrisoriAplicariInterface(ScrisoriResult[] scrisoriArray, ArrayList<AplicariContainer> aplicariArray)
	{
		parent_scrisori.removeAllViews();
		
		// A 10-unit blank spacer sits above the letters header.
		int height = 10;
		parent_scrisori.addView(getBlankView(height));
		
		parent_scrisori.addView(getHeaderScrisori());
		
		// The letters array must be non-null here; an empty array shows just the header.
		for(ScrisoriResult res : scrisoriArray)
			parent_scrisori.addView(getScrisoriView(res));

		initAplicariViews();
		
		initInterviuViews();
		
		// The filter label is reset to "Toate" after every full rebuild.
		setSelectionText("Toate");
	}

	/**
	 * These values are in dp and are converted to pixels once, when the header is created.
	 */
	int APLICARI_MARGIN_TOP_DP = 45;
	int APLICARI_MARGIN_HUGE_DP = 300;
	int headerAplicariMarginTop = 0;
	int headerAplicariMarginHuge = 0;

	private void initAplicariViews()
	{
		// The list is cleared first because this runs again on every favorite change.
		parent_aplicari.removeAllViews();
		parent_aplicari.addView(getBlankView(40));
				
		// The header is built and added to rootView only once. Later rebuilds just reposition it,
		// so it is never added twice.
		if(headerAplicari == null)
		{
			headerAplicari = getHeaderAplicari();
			hideAplicariHeader();
			headerAplicariMarginTop = (int) config.convertDpToPixel(APLICARI_MARGIN_TOP_DP);
			headerAplicariMarginHuge = (int) config.convertDpToPixel(APLICARI_MARGIN_HUGE_DP);
			rootView.addView(headerAplicari);
			
			// swallow clicks so they do not reach the views below the header
			headerAplicari.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
		}
		
		// Both margins are in pixels, so this always equals headerAplicariMarginHuge. For example,
		// with 45 dp and 300 dp the header starts at the pixel value of 300 dp.
		float currentMargin = headerAplicariMarginTop + (headerAplicariMarginHuge-headerAplicariMarginTop+0)*1f;
		headerAplicari.setY(currentMargin);
		
		String data = "";
		int scroll_y = 0;
		boolean shouldScroll = false;
		
		// one date header per group of applications; sum the heights above the selected one
		for(int i=0;i<aplicari.size();i++)
		{
			AplicariContainer container = aplicari.get(i);
			container.view = getAplicariViewNew(container);
			parent_aplicari.addView(container.view);
			
			if(!container.result.data.equalsIgnoreCase(data))
			{
				data = container.result.data;
				container.view.findViewById(R.id.parent_aplicare_data).setVisibility(View.VISIBLE);
				
				String arr[] = config.getArrayWithDayAndMonthFromString(container.result.data);
				TextView txtApliData = (TextView) container.view.findViewById(R.id.txt_aplicari_data);
				if(arr != null && arr.length>1)
					txtApliData.setText(arr[0]+ " " + arr[1]); 
					
				if(aplic_idx_id != -1)
				{
					// Once the target is reached, shouldScroll stays true and no later item adds
					// height.
					if(container.result.id == aplic_idx_id) shouldScroll = true;
					if(!shouldScroll)
					scroll_y += config.convertDpToPixel(200);
				}
			}
			else
			{
				container.view.findViewById(R.id.parent_aplicare_data).setVisibility(View.GONE);
				
				if(aplic_idx_id != -1)
				{
					if(container.result.id == aplic_idx_id) shouldScroll = true;
					if(!shouldScroll)
						scroll_y += config.convertDpToPixel(180);
				}
			}
		}
		
		if(aplic_idx_id != -1)
		{
			show(413);
						
			final int finalVal = scroll_y;
			// A target in first place leaves scroll_y at 0, so no scroll is posted.
			if(scroll_y>0)
			{
				// Posting defers the scroll until the views just added have been laid out. The
				// extra 200 dp is added on top of the summed offset.
				scroll.post(new Runnable(){

					@Override
					public void run() {
						scroll.scrollTo(0, (int) (finalVal+config.convertDpToPixel(200)));
					}});
			}
		}
	}

}
