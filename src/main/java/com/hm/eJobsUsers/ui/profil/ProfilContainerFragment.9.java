package com.hm.eJobsUsers.ui.profil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.cells.AbilitatiCell;
import com.hm.eJobsUsers.ui.profil.cells.AlteInfoCell;
import com.hm.eJobsUsers.ui.profil.cells.BaseCell;
import com.hm.eJobsUsers.ui.profil.cells.EducatieCell;
import com.hm.eJobsUsers.ui.profil.cells.ExperientaCell;
import com.hm.eJobsUsers.ui.profil.cells.LimbaCell;
import com.hm.eJobsUsers.ui.profil.cells.ObiectivCell;
import com.hm.eJobsUsers.ui.profil.cells.ObiectivCellSmall;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaOtherInfo;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaPermis;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent,DialogClickListener,DatePickerFragment.DateSelectedListener
{

	LinearLayout
	layout_parent_criterii_en,
	parent_en;

	CvResult cv_ro=null,cv_en=null;
	int title = R.string.title_cv_ro;
	Button btnObiect=null;
	cvInfo infoGlobal=null;
	

	/**
	 * golive and phone_confirmed default to 0. Only limba is set before the request is serialized
	 * into mParams.
	 */
	protected class CvRequest extends RequestObject{

		public int golive=0,phone_confirmed=0;
		String limba;

	}

	
	// keeps only the last occurrence of each value (compared trimmed and case-insensitive)
	public List<String> duplicateRemove(String [] values){
		// Runs in O(n²). An empty array gives an empty list, and a null element throws. Each kept
		// value keeps its original spelling and case.
		List<String> unique = new ArrayList<>();
		List<String> others = new ArrayList<>();
		int i,j;
		for( i=0;i< values.length;i++){
			int duplicates = 0;
			for(j=i+1;j<values.length;j++){
				if(values[i].toLowerCase().trim().equals(values[j].toLowerCase().trim())){
					duplicates++;
				}
			}
			if(duplicates<1){
				unique.add(values[i]);
			}
		}
		
		return unique;
	}

	


	/**
	 * Rebuilds the English CV section from cv_en. cv_en, cv_en.experienta and cv_en.educatie must
	 * be non-null. Both containers are cleared first, so calling this again does not stack
	 * duplicate cells. Null fields are replaced with defaults in cv_en itself, so later reads see
	 * those defaults.
	 */
	private void initCVEngleza()
	{

		parent_en.removeAllViews();
		layout_parent_criterii_en.removeAllViews();
		if(cv_en.limbicunoscute == null ){
			cv_en.limbicunoscute = new CvResult.Limba[0];
		}
		if(cv_en.cunostintepc ==  null ){
			cv_en.cunostintepc= "";
		}

		BaseCell criteriicell = new BaseCell(config.context, 1110,baseCellListeners);

		criteriicell.setTitle("DESIRED JOB CRITERIA");
		criteriicell.setSecondTitle("");
		criteriicell.setImageId(R.drawable.clip_obiectiv);
		criteriicell.setSecondImageId(R.drawable.n_edit);
		criteriicell.hideTopBar = true;
		layout_parent_criterii_en.addView(criteriicell.getView());

		ObiectivCell criteriilcell = new ObiectivCell(config.context, 111,baseCellListeners);
		criteriilcell.setLimba("en");

		criteriilcell.setObiectiv(cv_en.obiectiv);
		criteriilcell.setNivelCariera(cv_en.getNivelCarieraArr("en"));
		criteriilcell.setNivelStudii(cv_en.getNivelStudiiArr("en"));
		if(cv_en.salariu_valoare == null){
			cv_en.salariu_valoare = "0";
		}
		if(cv_en.salariu_moneda == null){
			cv_en.salariu_moneda = "1";
		}
		// A salary value of "0" means no salary was given. Any other value is shown with its
		// currency code, for example "1500 EUR" for currency id 2.
		if(cv_en.salariu_valoare.equalsIgnoreCase("0")){
			criteriilcell.setSalariu("Not specified");
		}else{
			criteriilcell.setSalariu(cv_en.salariu_valoare+" "+ getCurencyBasedOnid((cv_en.salariu_moneda)));
		}
		criteriilcell.setOrase(cv_en.getOraseArr());
		criteriilcell.setParioada(cv_en.getTipJobsArr("en"));
		criteriilcell.setIndustrii(cv_en.getIndustriiArr("en"));
		criteriilcell.setDepartamente(cv_en.getDepartamenteArr("en"));
		criteriilcell.setDisponibil(cv_en.getDisponibilFormatted("en"));

		layout_parent_criterii_en.addView(criteriilcell.getView());


		BaseCell obiectivcell = new BaseCell(config.context, 111034,baseCellListeners);

		obiectivcell.setTitle("ABOUT ME");
		obiectivcell.setSecondTitle("");
		obiectivcell.setImageId(R.drawable.clip_obiectiv);
		obiectivcell.setSecondImageId(R.drawable.n_edit);
		obiectivcell.hideTopBar = true;
		parent_en.addView(obiectivcell.getView());

		ObiectivCellSmall obiectivcellcontent = new ObiectivCellSmall(config.context, 11134,baseCellListeners);
		obiectivcellcontent.setLimba("en");
		obiectivcellcontent.setObiectiv(cv_en.obiectiv);
		parent_en.addView(obiectivcellcontent.getView());
		BaseCell exp = new BaseCell(config.context, 1120, baseCellListeners);
		exp.setTitle("Experience");
		exp.setSecondTitle("");
		exp.setImageId(R.drawable.clip_experienta);
		exp.setSecondImageId(R.drawable.n_plus);
		parent_en.addView(exp.getView());


		if(cv_en.experienta.length == 0)
		{
			ExperientaCell expcell =  new ExperientaCell(config.context, 112, baseCellListeners);

			expcell.setExp(null);
			expcell.setLimba("en");
			expcell.setContext(getActivity());

			// With no experience entries, a null noExperience shows status 2 and offers the
			// easy-apply action. Any non-null value shows status 1 with no listener.
			if(cv_en.noExperience == null)
			{
				expcell.setExperienceStatus(2);
				expcell.setListener(new ObjectListener() {
					@Override
					public void sendObject(Object param) {
						sendEasyApplyData("en");
					}
				});
			}
			else
			{
				expcell.setExperienceStatus(1);
			}

			parent_en.addView(expcell.getView());
		}
		else
		{
			for( Experienta exp1 : cv_en.experienta)
			{
				ExperientaCell expcell =  new ExperientaCell(config.context, 112, baseCellListeners);
				expcell.setExp(exp1);
				expcell.setLimba("en");

				parent_en.addView(expcell.getView());
			}
		}
		BaseCell edu = new BaseCell(config.context, 1130, baseCellListeners);
		edu.setTitle("Education");
		edu.setSecondTitle("");
		edu.setImageId(R.drawable.clip_educatie);
		edu.setSecondImageId(R.drawable.n_plus);
		parent_en.addView(edu.getView());

		if(cv_en.educatie.length != 0)
		{
			for( Educatie exp1 : cv_en.educatie)
			{
				EducatieCell educell =  new EducatieCell(config.context, 113, baseCellListeners);
				educell.setEdu(exp1);
				educell.setLimba("en");

				parent_en.addView(educell.getView());
			}
		}
		BaseCell limbi = new BaseCell(config.context, 1140, baseCellListeners);
		limbi.setTitle("Languages");
		limbi.setSecondTitle("");
		limbi.setImageId(R.drawable.clip_limbi);
		limbi.setSecondImageId(R.drawable.n_edit);
		parent_en.addView(limbi.getView());

		if(cv_en.limbicunoscute.length != 0)
		{
			for( CvResult.Limba exp1 : cv_en.limbicunoscute)
			{
				LimbaCell limbicell =  new LimbaCell(config.context, 114, baseCellListeners);
				limbicell.setLimbaBaza("en");
				limbicell.setLimba(exp1);

				parent_en.addView(limbicell.getView());
			}
		}

		BaseCell abl = new BaseCell(config.context, 1150, baseCellListeners);
		abl.setTitle("Abilities");
		abl.setSecondTitle("");
		abl.setImageId(R.drawable.clip_abilitati);
		abl.setSecondImageId(R.drawable.n_edit);
		parent_en.addView(abl.getView());

		if(cv_en.cunostintepc.length() != 0)
		{
			AbilitatiCell gencell1 =  new AbilitatiCell(config.context, 115, baseCellListeners);
			gencell1.setTitle("General Abilities");
			gencell1.setItems(getUniqueStringsList(cv_en.cunostintepc));
			parent_en.addView(gencell1.getView());
		}

		// When aptitudiniExp is present, its keys replace abilitati entirely. Their order follows
		// the map's key iteration order.
		if(cv_en.aptitudiniExp != null)
		{
			Set<String> ss = cv_en.aptitudiniExp.keySet();
			cv_en.abilitati = new String[ss.size()];
			int i=0;
			for(String skill: ss)
			{
				cv_en.abilitati[i] = skill;
				i++;
			}
		}
		// The block is entered when abilitati is non-empty or null. It is skipped only for an
		// empty array.
		if(cv_en.abilitati == null || cv_en.abilitati.length != 0)
		{
			AbilitatiCell gencell =  new AbilitatiCell(config.context, 115, baseCellListeners);
			gencell.setTitle("Technical Abilities");
			gencell.setItems(cv_en.abilitati);
			parent_en.addView(gencell.getView());
		}



		cv_en.getDetalii();

		BaseCell alte = new BaseCell(config.context, 1160, baseCellListeners);
		alte.setTitle("Other Info");
		alte.setSecondTitle("");
		alte.setImageId(R.drawable.clip_alte_info);
		alte.setSecondImageId(R.drawable.n_edit);
		parent_en.addView(alte.getView());

		CvListOtherInfo cvl = CvListOtherInfo.create(5,20, "Premii si distinctii");
		cvl.setInfo(cv_en.getDetalii());

		cvl.permisFormatat = cv_en.permisc;
		cvl.dataPermis = cv_en.datapermis;

		AlteInfoCell alteinfo = new AlteInfoCell(config.context, 116, baseCellListeners);
		alteinfo.setLimba("en");
		alteinfo.setInfo(cvl);

		parent_en.addView(alteinfo.getView());

		// The loading indicator is hidden only after every cell has been added.
		hideLoading();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("photopath",photopath);
		super.onSaveInstanceState(bundle);
	}


	/**
	 * Maps a currency id to its code: 1 is RON, 2 is EUR, 3 is USD, and any other integer is GBP.
	 * A null or non-numeric id makes parseInt throw, and that case returns RON.
	 */
	public String getCurencyBasedOnid(String id){
		try{
			int i = Integer.parseInt(id);
			if(i == 1){
				return "RON";
			}else if(i == 2){
				return "EUR";
			}
			else if(i == 3){
				return  "USD";
			}
			else{
				return "GBP";
			}
		}catch (Exception e){
			return "RON";
		}

	}

	@Override
	public void onViewStateRestored(Bundle bundle) {
		if(bundle != null)
		{
			if(bundle.containsKey("photopath"))
			{
				photopath = bundle.getString("photopath");
			}
		}
		super.onViewStateRestored(bundle);
	}

	/**
	 * Type 10 opens the driving-permit editor, which reads its current values from the global CV.
	 * Any other type opens the other-info editor. When an existing item is passed, its info_type
	 * takes the place of the given type.
	 */
	public void presentAddOtherInfoPopup(int type, cvInfo info) {
		if(type == 10){
			EditeazaPermis psc = new EditeazaPermis();
			psc.setTargetFragment(this, 0);

			psc.parent = this;
			psc.lang = gs.cv_lang;
			psc.permisc = GlobalSingleton.getInstance().cv.permisc;
			psc.datapermis = GlobalSingleton.getInstance().cv.datapermis;
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();

			ft.add(R.id.container,psc);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// and add the transaction to the back stack so the user can navigate back
			ft.addToBackStack(null);
			// schedule the transaction
			ft.commitAllowingStateLoss();
			return;
		}

		EditeazaOtherInfo eoi = new EditeazaOtherInfo();
		eoi.setTargetFragment(this, 0);

		eoi.parent = this;
		if (info != null) {
			type = info.info_type;
		}

		eoi.lang = gs.cv_lang;
		eoi.type = type;
		eoi.info = info;
		Bundle b = new Bundle();
		b.putInt("tip",type);
		eoi.setArguments(b);

		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		ft.add(R.id.container,eoi);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// and add the transaction to the back stack so the user can navigate back
		ft.addToBackStack(null);
		// schedule the transaction
		ft.commitAllowingStateLoss();
	}

	final void sendServerRequestForOtherInfoItem(cvInfo item) {
		sendServerRequestForOtherInfoItemVolley(item);
	}

	/**
	 * Saves one other-info item, then reloads the whole CV. Nothing is sent when there is no
	 * context or the item is null. An id of 0 is left out of the request.
	 */
	private void sendServerRequestForOtherInfoItemVolley(final cvInfo item) {
		if (GlobalSingleton.context == null) {
			return;
		}
		if(item == null){
			return;
		}

		final JSONObject params = new JSONObject();
		try {
			params.put("token", GlobalSingleton.getInstance().getToken());
			params.put("limba", gs.cv_lang);
			params.put("info_type", item.info_type);
			if (item != null) {
				if (item.id != 0) {
					params.put("id", String.format("%d", item.id));
				}
			}

			params.put("description", item.description);
			params.put("title", item.title);
			params.put("end_date", item.end_date);
			params.put("data", item.data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getString(R.string.api_normal);
		String path = "?c=user&f=saveUserOtherInfo";
		url += path;
		try {
			// The JSON goes URL-encoded in the query string, because this is a GET request.
			// getParams carries the same JSON.
			url+= "&json="+ URLEncoder.encode(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestQueue rq = Volley.newRequestQueue(GlobalSingleton.context);
		rq.add(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,url,new com.android.volley.Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				// The success and error handlers do the same thing. Both show the same message,
				// drop both cached CVs, rebuild the request for the current language and start a
				// full refresh. The screen therefore always reloads from the server, whatever the
				// outcome.
				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				// The title follows the current CV language: "ro" gives the Romanian title and any
				// other value gives the English one.
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		},new com.android.volley.Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {

				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", params.toString());
				return map;
			}
		});
	}


	private String photopath;



	/**
	 * Opens a date picker for one date of an other-info item. Type 1 edits info.data and any other
	 * type edits info.end_date. The button and the item are kept in fields, because onSelected
	 * receives only the date and the request code.
	 */
	final void presentDatepickerDialogwithoptions(int type, cvInfo info, Button btnBtn) {

		btnObiect = btnBtn;
		infoGlobal = info;

		Calendar cal = Calendar.getInstance();
		// Uses the same fallbacks as fromOldDateToNewDate: null, "0000-00-00" or an unparseable
		// value start the picker on today's date.
		String curdate = type == 1 ? info.data : info.end_date;

		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		if(curdate == null){
			curdate = "0000-00-00";
		}	
		if(!curdate.equalsIgnoreCase("0000-00-00")){
			try {
				date = df.parse(curdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		cal.setTime(date);
		
		int year = cal.get(Calendar.YEAR);
		// This month stays zero-based, as Calendar returns it, when it is handed to the picker.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerFragment frag = DatePickerFragment.newInstance(
				title, 
				android.R.drawable.ic_dialog_info,
				year, 
				month, 
				day, 
				true, 
				true, 
				"Prezent", 
				false);

		// The type becomes the request code that onSelected switches on, so it must stay 1 or 2
		// for a date to be stored.
		frag.setTargetFragment(this, type); 
		frag.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Requires presentDatepickerDialogwithoptions to have run first, since btnObiect and
	 * infoGlobal are set only there. Any request code other than 1 or 2 updates the button text
	 * only.
	 */
	@Override
	public void onSelected(int year, int month, int day, int requestCode, boolean increment) {
		btnObiect.setText(String.format("%d/%d",month,year));
		switch (requestCode) {
			case 1:
				// Parts are written without zero padding. For example, year 2021, month 3, day 5
				// gives "2021-3-5".
				infoGlobal.data = String.format("%s-%s-%s","" + year, "" + month, "" + day);
				break;
			case 2:
				infoGlobal.end_date = String.format("%s-%s-%s","" + year, "" + month, "" + day);
				break;
		}
	}


	private void presentPermisEditDialog() {
		EditeazaPermis eoi = new EditeazaPermis();
		eoi.setTargetFragment(this, 0);

		eoi.permisc = GlobalSingleton.getInstance().cv.permisc;
		eoi.datapermis = GlobalSingleton.getInstance().cv.datapermis;

		eoi.lang =  gs.cv_lang;

		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		ft.add(R.id.container,eoi);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// and add the transaction to the back stack so the user can navigate back
		ft.addToBackStack(null);
		// schedule the transaction
		ft.commitAllowingStateLoss();
	}


	/**
	 * Deletes only after the user confirms. On "Da", the delete request is sent and then the given
	 * dialog is dismissed and the screen refreshed, without waiting for the response.
	 */
	public void sendDeleteRequest(final Dialog d,final cvInfo info) {

		if(info == null){
			return;
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setMessage("E\u0219ti sigur c\u0103 dore\u0219ti \u0219tergerea informa\u021biilor selectate?")
				.setCancelable(true)
				.setPositiveButton("Da", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						deleteInfo(info);
						d.dismiss();
						refresh();
					}
				})
				.setNegativeButton("Nu", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}


	public void deleteInfo(cvInfo item) {
		deleteInfoVolley(item);
	}

	/**
	 * Both handlers report the deletion and reload the CV, even if the request failed.
	 */
	public void deleteInfoVolley(cvInfo item) {
		if (GlobalSingleton.context == null) {
			return;
		}
		final JSONObject params = new JSONObject();
		try {
			params.put("token", GlobalSingleton.getInstance().getToken());
			params.put("id", item.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getString(R.string.api_normal);
		String path = "?c=user&f=deleteUserOtherInfo";
		url += path;

		try {
			url+= "&json="+ URLEncoder.encode(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestQueue rq = Volley.newRequestQueue(GlobalSingleton.context);
		rq.add(new StringRequest(com.android.volley.Request.Method.GET,url,new com.android.volley.Response.Listener<String>(){
			@Override
			public void onResponse(String response) {

				AlertMaster.addToAlertQueue("\u0218ters");

				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();

			}
		},new com.android.volley.Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {

				AlertMaster.addToAlertQueue("\u0218ters");

				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", params.toString());
				return map;
			}
		});

	}

	public void savePermis(String permisc, String datapermis) {
		savePermisVolley(permisc,datapermis);
	}

	/**
	 * Sends the permit category and date as personal data, then reloads the CV on either success
	 * or error, like the other save calls.
	 */
	private void savePermisVolley(String c,String d) {
		if (GlobalSingleton.context == null) {
			return;
		}
		final JSONObject params = new JSONObject();
		try {
			params.put("token", GlobalSingleton.getInstance().getToken());
			params.put("permisc",c);
			params.put("datapermis",d);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getString(R.string.api_normal);
		String path = "?c=user&f=updateDatePersonale";
		url += path;
		try {
			url+= "&json="+ URLEncoder.encode(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestQueue rq = Volley.newRequestQueue(GlobalSingleton.context);
		rq.add(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,url,new com.android.volley.Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		},new com.android.volley.Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {

				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", params.toString());
				return map;
			}
		});
	}

	/**
	 * Converts a "yyyy-MM-dd" string to "month/year" with a 1-based month. For example,
	 * "2020-03-15" gives "3/2020". A null value, "0000-00-00" or an unparseable string all fall
	 * back to the current date, so the result is never empty.
	 */
	private String  fromOldDateToNewDate(String data){

		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		if(data == null){
			data = "0000-00-00";
		}
		if(!data.equalsIgnoreCase("0000-00-00")){
			try {
				date = df.parse(data);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based (January is 0), so the +1 is needed for display.
		return String.format("%d/%d",month+1,year);
	}

}
