/*
 * Base class for the app's fragments, holding shared plumbing that subclasses build on. It takes
 * the app-wide Volley queue in onCreate and cancels its own requests from it in onDestroy.
 * Navigation helpers put fragments into R.id.container on the back stack with commits that allow
 * state loss. Loading and error display go through config.context or GlobalSingleton.context, and
 * analytics events go through MyAnalyticsService. Hook methods such as refresh, the shouldRefresh
 * variants, getScreenName, onSuccess and onFail are empty here so that subclasses can override
 * them.
 */
package com.hm.eJobsUsers.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.SplashActivity;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.services.MyAnalyticsService;
import com.hm.eJobsUsers.ui.aplica.CerinteAngajatorFragment;
import com.hm.eJobsUsers.ui.aplica.MiniinterviuNouFragment;
import com.hm.eJobsUsers.ui.aplica.ScrisoriAplicaFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class BaseFragment extends Fragment implements Response.ErrorListener, ResponseListener, ScreenNameTraker {
	
	/**
	 * When true, onCreateView paints the base layout's text view a random opaque colour; nothing
	 * in this class sets it to false.
	 */
	private boolean willColorEachInstance = true;
	
	/**
	 * Shared queue from VolleySingleton, assigned in onCreate; onDestroy calls cancelAll on it, so
	 * it must be set before the fragment is destroyed.
	 */
	protected RequestQueue requestQueue;
	public MenuInflater iinflater;
	protected Map<String, String> mParams;
	protected String url;
	/**
	 * Set through setParent and returned by aquireParentFragment.
	 */
	public BaseFragment parent;
	/**
	 * Optional placeholder view; showBlank and hideBlank do nothing while it is null.
	 */
	public TextView blank;
	
	public Menu mmenu;
	
	/**
	 * Shared singleton; sendEventAplicareExtended reads the push-origin text from it.
	 */
	public static final GlobalSingleton gs = GlobalSingleton.getInstance();
	/**
	 * Reset to false by onErrorResponse whenever a request fails.
	 */
	public boolean requestRunning=false;

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// hardware layers during transitions are only used on API 11 (Honeycomb) and above

		Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

		// If the superclass supplies no animation but a resource id was passed, that resource is
		// loaded instead. The view then uses a hardware layer while the animation runs and drops
		// it at the end.
		if (Build.VERSION.SDK_INT >= 11) {
			if(animation == null && nextAnim != 0)
				animation  = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		
			if (animation != null) {
				getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
		
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// getView() can be null by the time the animation ends, so any exception
						// here is swallowed.
						try{
							getView().setLayerType(View.LAYER_TYPE_NONE, null);
						}catch(Exception ex){
							
						}
					}
				});
			}
		}

		return animation;
	}
	
	
	public void showBlank(){
		if(blank != null)
			blank.setVisibility(View.VISIBLE);
	}
	public void hideBlank(){
		if(blank != null)
			blank.setVisibility(View.GONE);
	}
	/**
	 * Text is queued through AlertMaster rather than shown straight away.
	 */
	public void showToast(String str){
		AlertMaster.addToAlertQueue(str);
	}

	
	/**
	 * Adds df on top of whatever is already in R.id.container, so the previous fragment stays
	 * attached. The transaction is pushed as an unnamed back-stack entry. If the transaction
	 * throws IllegalStateException, the exception is dropped and df is not shown.
	 */
	public void addFragment(BaseFragment df){
		try{
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(R.id.container, df);
			ft.addToBackStack("");
			ft.commitAllowingStateLoss();
		}catch(java.lang.IllegalStateException ex){
			return;
		}
	}
	
	/**
	 * Opens what an applied job's requestCode names (1|2 the CV, 3 the mini-interview, 4 the
	 * cover letter, anything else the employer's requirements). The user's answers update data
	 * and the list; the requirements screen hands a new data object to replaced.
	 */
	public void openCerinte(final AfterApplyData data, final int jobId, int requestCode,
			final BaseAdapter list, ApplyDataListener replaced){
		if(requestCode == 1 || requestCode == 2){
			addFragment(new ProfilContainerFragment());
		}else if(requestCode == 3){
			MiniinterviuNouFragment mf = new MiniinterviuNouFragment();
			// The fragment reads list fields, so both maps are turned into lists before they are
			// handed over.
			data.convertMiniInterviewQuestionsFromMapToList();
			data.convertMiniInterviewAnswerFromMapToList();
			mf.anuntId = String.valueOf(jobId);
			mf.miniInterviewQuestions = data.miniInterviewQuestionsList;
			mf.answers = data.miniInterviewAnswersList;
			mf.listenerMiniInterview = new CerinteAngajatorFragment.StepsListener() {
				@Override
				public void getMiniInterview(ArrayList<String> answers) {
					// A null result leaves the data and the list untouched.
					if(answers != null){
						data.miniInterviewAnswersList = answers;
						data.mini_interview_by_user = String.valueOf(jobId);
						// Each completed step lowers the stored count by one, for example "2"
						// becomes "1". A value that is not numeric throws NumberFormatException.
						data.check_steps_after_apply = String.valueOf(Integer.parseInt(data.check_steps_after_apply) - 1);
						list.notifyDataSetChanged();
					}
				}

				@Override
				public void getCoverLetter(String coverLetter) {
				}
			};
			addFragment(mf);
		}else if(requestCode == 4){
			ScrisoriAplicaFragment sf = new ScrisoriAplicaFragment();
			sf.anuntId = String.valueOf(jobId);
			sf.lastLetter = data.content_cover_letter;
			sf.listenerCoverLetter = new CerinteAngajatorFragment.StepsListener() {
				@Override
				public void getMiniInterview(ArrayList<String> answers) {
				}

				@Override
				public void getCoverLetter(String coverLetter) {
					if(coverLetter != null){
						data.content_cover_letter = coverLetter;
						data.cover_letter_by_user = String.valueOf(jobId);
						data.check_steps_after_apply = String.valueOf(Integer.parseInt(data.check_steps_after_apply) - 1);
						list.notifyDataSetChanged();
					}
				}
			};
			addFragment(sf);
		}else{
			// The requirements screen gets the same data object and the replaced listener rather
			// than the list.
			CerinteAngajatorFragment cf = new CerinteAngajatorFragment();
			cf.anuntId = String.valueOf(jobId);
			cf.afterApplyData = data;
			cf.listenerApplyData = replaced;
			addFragment(cf);
		}
	}

	/**
	 * Same as the single-argument add, but the back-stack entry carries tag so it can be found by
	 * name later.
	 */
	public void addFragment(BaseFragment df, String tag){
		try{
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(R.id.container, df);
			ft.addToBackStack(tag);
			ft.commitAllowingStateLoss();
		}catch(java.lang.IllegalStateException ex){
			return;
		}
	}
	
	/**
	 * Swaps out whatever is in the container for df. Because the transaction is on the back stack,
	 * pressing back brings the old content back. No exception is caught here.
	 */
	public void replaceFragment(BaseFragment df){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, df);
		ft.addToBackStack("");
		ft.commitAllowingStateLoss();
	}
	
	public void replaceFragment(BaseFragment df, String tag){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, df);
		ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every entry. The pop is
	 * queued before the replace commit, so it runs first and df ends up as the only back-stack
	 * entry.
	 */
	public void rereplaceFragment(BaseFragment df){
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack((String)null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, df);
		ft.addToBackStack("");
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Acts only when config.context is a MainActivity.
	 */
	public void hideLoading(){
		if(config.context instanceof MainActivity){
			((MainActivity) config.context).hideLoading();
		}
	}
	/**
	 * Returns while the splash screen is the context. In every other case it expects
	 * config.context to be a MainActivity, and any other type fails the cast.
	 */
	public void showLoading(){
		if(config.context instanceof SplashActivity){
			return;
		}
		((MainActivity) config.context).showLoading();
	}
	
	public void setParent(BaseFragment fr){
		this.parent = fr;
	}
	
	private BaseFragment aquireParentFragment(){
		return this.parent;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The queue is shared through VolleySingleton, so requests from every fragment go through
		// the same queue.
		requestQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();		
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    
        // Sends a screen view once the activity exists; with the default getScreenName nothing is
        // sent.
        sendScreenName();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with a null root, so the view is not attached here and its root layout params
		// from XML are not applied.
		View v = inflater.inflate(R.layout.base_fragment, null);
        
		TextView txt =  (TextView) v.findViewById(R.id.txt_base);
        
        if(willColorEachInstance){
			Random rand = new Random();
			// Each channel is drawn from 0..255 and alpha is fixed at 255, so the colour is always
			// fully opaque, for example argb(255, 12, 200, 77).
			int randomColor = Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
			txt.setBackgroundColor(randomColor);
        }
        
        
		return v;
    }
	
	@Override
	public void onDestroy() {
		
		// Loading is hidden first so that an indicator shown by this fragment does not outlive it.
		hideLoading();
		
		// The filter accepts only requests tagged with or reporting errors to this fragment, so
		// other fragments' pending requests in the shared queue are kept.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			
			@Override
			public boolean apply(Request<?> request) {
				return request.getTag() == BaseFragment.this
						|| request.getErrorListener() == BaseFragment.this;
			}
		});
		
		// Called after the cancel so that the queue is cleaned while the fragment is still valid.
		super.onDestroy();
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		
		// The flag is cleared before the checks below, so even an error that shows no message
		// resets it.
		requestRunning=false;
		
		if(error == null){
			// A null error shows the first generic message for 4000 ms.
			config.context.showGenericErr("Eroare necunoscuta", 4000);
			return;
		}
		// Only NoConnectionError shows the connection message; any other error type shows nothing.
		if(error instanceof NoConnectionError){
			config.context.showGenericErr("Eroare conexiune", 4000);
		}
    	
	}
	
	private void sendScreenName(){
		// getScreenName returns null in this class, so subclasses must override it to report
		// screen views.
		String screenName = getScreenName();
		if(screenName == null)
			return;
		sendScreenName(screenName);
	}
	
	//analytics:
	public void sendScreenName(String screenName){
		if(screenName == null)
			return;
		// Logged as a "screenview" event with the name under the key screen_name.
		Bundle bun = new Bundle();
		bun.putString("screen_name", screenName);
		MyAnalyticsService.sendMessage(GlobalSingleton.context, "screenview", bun);
	}
	
	public void sendErr(String errorType, String errorMessage){
		// Logged as an "errors" event carrying both strings as given.
		Bundle bun = new Bundle();
		bun.putString("errorType", errorType);
		bun.putString("errorMessage", errorMessage);
		MyAnalyticsService.sendMessage(GlobalSingleton.context, "errors", bun);
	}
	
	/**
	 * Trims the input and cuts it to at most 99 characters, and null becomes an empty string. For
	 * example, "  ab  " gives "ab", and a 120-character string gives its first 99 characters.
	 */
	public String cropString(String str){
		int nrMax = 99;
		String res = "";
		if(str != null)
			res = str.trim();
		if(res.length() > nrMax )
			return res.substring(0, nrMax );
		return res;
	}
	
	public void sendProductImpressionsEvent(ArrayList impressions, String categoryName, int page){
		MyAnalyticsService.sendProductImpressionsEvent(GlobalSingleton.context, impressions, categoryName, page);
	}
	
	public void sendProductClicksEvent(Object impression, String categoryName, int page){
		MyAnalyticsService.sendProductClicksEvent(GlobalSingleton.context, impression, categoryName, page);
	}
	
	public void sendProductDetailEvent(Object impression){
		MyAnalyticsService.sendProductDetailEvent(GlobalSingleton.context, impression);
	}
	
	public void sendProductPurchasesEvent(Object impression, String orderId, String orderName, String couponId){
		MyAnalyticsService.sendProductPurchasesEvent(GlobalSingleton.context, impression, orderId, orderName, couponId);
	}
	
	public void sendJobViewEvent(String id_job){
		Bundle bun = new Bundle();
		bun.putString("jobId", id_job);
		MyAnalyticsService.sendMessage(GlobalSingleton.context, "detailScreen", bun);
	}
	
	public void sendEvent(String category, String action, String label){
		// Only action is used, as the event name, and the bundle stays empty; category and label
		// are not read. For example, sendViewAplicareEvent logs an "applyButton" event with no
		// parameters.
		Bundle bun = new Bundle();
		MyAnalyticsService.sendMessage(GlobalSingleton.context, action, bun);
	}
	
	public void sendEventLogin(String category, String action, String label){
		Bundle bun = new Bundle();
		// The label is sent under userLogin, and category is not read.
		bun.putString("userLogin", label);
		MyAnalyticsService.sendMessage(GlobalSingleton.context, action, bun);
	}
	
	public void sendEventAplicareExtended(String isFastApply, String labelName){
		Bundle bun = new Bundle();
		// The quick-apply flag, the push-origin text from gs and the listing name go into an
		// "aplicarejob" event.
		bun.putString("fromQuick", isFastApply);
		bun.putString("fromPush", gs.getFromPushText()); 
		bun.putString("listingName", labelName);
		MyAnalyticsService.sendMessage(GlobalSingleton.context, "aplicarejob", bun);
	}
	
	public void sendEventAplicareExtendedEx(String jobIdceva, String labelName, String isFastApply){
		// Forwards all three values to GlobalSingleton.context.
		GlobalSingleton.context.sendEventAplicareExtendedEx(jobIdceva, labelName, isFastApply);
	}
	
	public void sendEventAplicareExtendedExDEBUG(String jobIdceva, String labelName, String isFastApply){
	}
	
	public void sendViewAplicareEvent(){
		sendEvent("applyButton", "applyButton", "applyButton");
	}
	
	public void sendCompletareEvent(){
		sendEvent("completarecv", "completarecv", "completarecv");
	}
	
	public void sendnewUserEvent(){
		sendEvent("newuser", "newuser", "newuser");
	}
	
	public void sendnewNewSavedSearchEvent(){
		sendEvent("SalvareAlerta", "SalvareAlerta", "none");
	}
	
	/**
	 * Calls only Fragment.onDestroy and skips this class's override, so loading is not hidden and
	 * no requests are cancelled.
	 */
	public void onDestroySilent(){
		super.onDestroy();
	}
	
	/**
	 * This hook and the shouldRefresh variants below are empty here; subclasses override the ones
	 * they need.
	 */
	public void refresh(){
		
	}
	
	public void shouldRefresh(){
		
	}
	
	public void shouldRefreshForAplica(String id){
		
	}
	
	public void shouldRefreshForFavorite(String id, boolean isFav){
		
	}
	
	public void shouldRefreshForCerinte(String id){
		
	}
	
	public void showBottomLoading(){
		// The bottom loading indicator belongs to GlobalSingleton.context, not to this fragment.
		GlobalSingleton.context.showLoadingBottom();
	}
	
	public void hideBottomLoading(){
		GlobalSingleton.context.hideLoadingBottom();
	}

	@Override
	public String getScreenName() {
		// A null default means the base fragment sends no screen view.
		return null;
	}
	
	public void sendDummy(){
		
	}
	
	/**
	 * onSuccess and onFail are empty hooks for subclasses.
	 */
	public void onSuccess(){
		
	}
	public void onFail(){
		
	}
	
	
}
