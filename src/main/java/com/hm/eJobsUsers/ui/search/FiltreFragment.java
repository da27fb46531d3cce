/*
 * Shows the job-search filter screen. It is a three-page pager of checkable lists plus a city line
 * that the user fills by hand or from the device location. The first page holds career level, job
 * type, studies and an applied-jobs visibility toggle; the second holds departments and the third
 * industries. initDataObjects turns the shared nomenclature lists into CellFilter rows and marks
 * them checked from the filters stored in gs or from the id lists passed as arguments. Only after
 * that does it build the pager, whose adapter binds the lists once the third page is instantiated.
 * The checked flags on those rows are the shared state: list taps flip them, and save() reads them
 * back into the selected* id lists, the tab counts and gs.saveFilters before acting on parent.
 */
package com.hm.eJobsUsers.ui.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.GlobalSingleton.LocUpdateListeners;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.NomenclatorResult.NomenclatorItem;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.SearchObject;
import com.hm.eJobsUsers.db.staticDboContainer;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.ResultsFragment.SaveSearchResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Works as both the click listener for its own header views and the page-change listener of the
 * filter pager, so the shared onClick and onPageSelected below dispatch on view id and page index.
 */
public class FiltreFragment extends BaseFragment implements View.OnClickListener, OnPageChangeListener {
	/**
	 * Argument keys: onActivityCreated reads ORAS, VIZIBILITATE, STUDII, DEPARTAMENT, CARIERA,
	 * JOB_TYPE and INDUSTRIE from the arguments as integer id lists.
	 */
	public static final String ORAS = "orase_arr";
	public static final String VIZIBILITATE = "vizibilitate_arr";
	public static final String CARIERA = "cariera_arr";
	public static final String DEPARTAMENT = "departamente_arr";
	public static final String JOB_TYPE = "job_types_arr";
	public static final String QUERY = "query_string";
	public static final String QUERY_ID = "query_id";
	public static final String STUDII = "studii_arr";

	public static final String INDUSTRIE = "industrie_arr";
	/**
	 * Serves as the pager's page count and its offscreen limit, and as the threshold pagesLoaded
	 * must reach before initLists binds the lists.
	 */
	public static final int MAX_PAGES = 3;

	View rootView;
	ViewPager pager;
	ImageView txtBack, txtX;
	TextView txtKeyword, txtNivel, txtDepartamente, txtIndustrie, txtCauta,
			txtFilter;

	Typewriter txtOrase;
	CustomPagerAdapter pagerAdapter;
	/**
	 * When true, every list tap and every city selection calls save() at once, and save() then
	 * stays on this screen instead of pressing back.
	 */
	public boolean hasLiveFilters;
	ListView listNivel, listDepartamente, listIndustrie, listPerioada,
			listNivelS, listVizibilitate;
	CellFilterAdapter adapterNivel, adapterDepartamente, adapterIndustrie,
			adapterPerioada, adapterNivelS, adapterVizibilitate;
	/**
	 * One row list per category, rebuilt by initDataObjects or updateFiltersNotification; the
	 * checked flag on each CellFilter is what save() and saveInitialFilters read back.
	 */
	ArrayList<CellFilter> vizibilitate_Arr, departamente_Arr,
			industrie_Arr, nivel_Arr, nivelS_Arr, perioada_Arr;
	public ArrayList<CellFilter> orase_Arr;
	/**
	 * Selected ids per category: they start from the arguments bundle, and save() and
	 * saveInitialFilters replace them with fresh lists built from the checked rows.
	 */
	public ArrayList<Integer> selectedOrase, selectedVizibilitate,
			selectedTipJob, selectedNivel, selectedDepartament,
			selectedIndustrie, selectedNivelS;
	View viewNivel, viewDepartamente, viewIndustrie;
	boolean didFinisInitialInit = false;
	/**
	 * When true, initDataObjects ends by calling saveInitialFilters, so the selection just loaded
	 * is written into gs before the user changes anything.
	 */
	public boolean isFromSavedSearches = false;

	/**
	 * Decides what save() does at the end: a ResultsFragment is refreshed, a FragmentSalvate gets
	 * its saved search replaced, and with neither the screen goes back unless hasLiveFilters is
	 * set.
	 */
	public BaseFragment parent;
	NomenclatorResult orase, departamente, industrie, tipjob, nivelcariera,
			nivelstudii, vizibilitate;
	ImageView txtSimbolOras, txtLocatie;
	/**
	 * idSaved names the saved search that doSaveSearch deletes; keyword is written into txtKeyword
	 * by setSelectedItems and sent as q in addSavedSearch.
	 */
	public String idSaved, keyword;

	/**
	 * Static, so the last total written by updateTabTitleCount, cities included, is visible across
	 * instances of this fragment.
	 */
	public static int totalSelectedFilters;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params in the root XML are not resolved against
		// a container here.
		rootView = inflater.inflate(R.layout.fragment_filtre, null);
		rootView.setOnClickListener(this);
		txtNivel = (TextView) rootView.findViewById(R.id.txt_1);
		viewNivel = rootView.findViewById(R.id.v_1);
		txtDepartamente = (TextView) rootView.findViewById(R.id.txt_2);
		viewDepartamente = rootView.findViewById(R.id.v_2);
		txtIndustrie = (TextView) rootView.findViewById(R.id.txt_3);
		viewIndustrie = rootView.findViewById(R.id.v_3);
		txtNivel.setTypeface(TypeFaces.getOpenSans());
		txtDepartamente.setTypeface(TypeFaces.getOpenSans());
		txtIndustrie.setTypeface(TypeFaces.getOpenSans());
		// Captures the plain tab titles from the layout before any count is shown;
		// updateTabTitleCount appends " (n)" to these base strings, so they must be read before
		// the first call to it.
		strNivel = txtNivel.getText().toString();
		strDepartamente = txtDepartamente.getText().toString();
		strIndustrie = txtIndustrie.getText().toString();

		txtBack = (ImageView) rootView.findViewById(R.id.img_search);
		txtX = (ImageView) rootView.findViewById(R.id.img_x);
		txtCauta = (TextView) rootView.findViewById(R.id.txt_cauta);
		txtFilter = (TextView) rootView.findViewById(R.id.txt_filter);

		txtSimbolOras = (ImageView) rootView
				.findViewById(R.id.txt_simbol_oras);
		txtOrase = (Typewriter) rootView.findViewById(R.id.txt_orase);
		txtLocatie = (ImageView) rootView.findViewById(R.id.txt_locatie);

		txtKeyword = ((TextView) rootView.findViewById(R.id.edt_cauta));
		// Tapping the keyword text does not edit it here; it asks a ResultsFragment parent to show
		// the keyboard and slide its panel.
		txtKeyword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parent != null && parent instanceof ResultsFragment) {
					((ResultsFragment) parent).showKeyz(true);
					((ResultsFragment) parent).slideInToTop(null,false);
				}
			}
		});
		txtKeyword.setTypeface(TypeFaces.getMyriadPro());
		txtCauta.setTypeface(TypeFaces.getMyriadProBold());
		txtFilter.setTypeface(TypeFaces.getMyriadProBold());

		// Sets noSave before sliding away, so the next initDataObjects reports counts through
		// updateFiltersNotification instead of directly from the stored filters.
		txtX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (parent != null && parent instanceof ResultsFragment) {
					noSave = true;
					((ResultsFragment) parent).slideInToTop(null,false);
				}
			}
		});
		txtFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (parent != null && parent instanceof ResultsFragment)
					((ResultsFragment) parent).slideInToTop(null,false);
			}
		});
		txtBack.setOnClickListener(this);
		txtCauta.setOnClickListener(this);
		txtLocatie.setOnClickListener(this);
		txtSimbolOras.setOnClickListener(this);
		txtOrase.setOnClickListener(this);
		// The tab buttons move the pager, which stays null until initDataObjects has called
		// iniViewPager, hence the null checks.
		rootView.findViewById(R.id.btn_nivel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View paramView) {
						if (pager != null)
							pager.setCurrentItem(0);
					}
				});
		rootView.findViewById(R.id.btn_departamente).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View paramView) {
						if (pager != null)
							pager.setCurrentItem(1);
					}
				});
		rootView.findViewById(R.id.btn_industrii).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View paramView) {
						if (pager != null)
							pager.setCurrentItem(2);
					}
				});

		// orase_Arr is public and may already be filled before the view exists; the checked labels
		// are joined into the city line.
		if (orase_Arr == null)
			orase_Arr = new ArrayList<CellFilter>();
		for (CellFilter it : orase_Arr) {
			if (it.checked)
				txtOrase.append(it.label + ", ");
		}
		// Removes the trailing ", ": "Cluj, Iasi, " becomes "Cluj, Iasi". Shorter text is left as
		// is, and anything under three characters is replaced by the prompt.
		String orase = txtOrase.getText().toString();
		if (orase.length() > 3)
			orase = orase.substring(0, orase.length() - 2);
		txtOrase.setText(orase);
		if (txtOrase.getText().toString().length() < 3) {
			txtOrase.setText("Alege un oraș");
		}

		return rootView;
	}

	/**
	 * Guards the keyword width cap so it is computed on the first layout pass only.
	 */
	boolean hasSetMaxWidth = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final LinearLayout anim_view = (LinearLayout) getView().findViewById(
				R.id.anim_view);
		ViewTreeObserver vto = anim_view.getViewTreeObserver();
		// View widths are zero before layout, so the keyword's maximum width is worked out after
		// layout. It is anim_view's width minus the X, back and search widths and a 30dp margin.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				if (isAdded()) {
					if (!hasSetMaxWidth) {
						hasSetMaxWidth = true;
						txtKeyword.setMaxWidth(anim_view.getWidth()
								- txtX.getWidth() - txtBack.getWidth()
								- (int) config.convertDpToPixel(30)
								- txtCauta.getWidth());
					}
				}
				// removeOnGlobalLayoutListener exists from API 16; below that the listener stays
				// registered, and hasSetMaxWidth keeps the width from being set twice.
				if (Build.VERSION.SDK_INT >= 16)
					anim_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			}
		});

		// A key missing from the bundle yields null for that list, which selectItemsFromSelected
		// and updateFiltersNotification skip over.
		Bundle bundle = getArguments();
		if (bundle != null) {
			selectedOrase = bundle.getIntegerArrayList(ORAS);
			selectedVizibilitate = bundle.getIntegerArrayList(VIZIBILITATE);
			selectedNivelS = bundle.getIntegerArrayList(STUDII);
			selectedDepartament = bundle.getIntegerArrayList(DEPARTAMENT);
			selectedNivel = bundle.getIntegerArrayList(CARIERA);
			selectedTipJob = bundle.getIntegerArrayList(JOB_TYPE);
			selectedIndustrie = bundle.getIntegerArrayList(INDUSTRIE);
		}
		// Must follow the bundle read, because setSelectedItems and updateFiltersNotification
		// inside it use the selected* lists filled just above.
		initDataObjects();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Matches by label, not id, with a linear scan; the job-type loops use it to keep only the
	 * first row for each label.
	 */
	private boolean cellExist(ArrayList<CellFilter> list, CellFilter item) {
		for (CellFilter it : list) {
			if (it.label.equals(item.label))
				return true;
		}
		return false;
	}

	public boolean noSave = false;
	/**
	 * Counts reload attempts while the nomenclatures are missing.
	 */
	int counter = 0;
	/**
	 * While false, a null nomenclature or null ro array makes its block below be skipped; when
	 * true the guards pass and a null there throws a NullPointerException.
	 */
	boolean crashIFNULLS = false;

	/**
	 * Builds every category list from the nomenclatures in the GlobalSingleton and marks the rows
	 * that are stored in gs filters. It then sets the tab counts and the city line, applies the
	 * argument selections, and builds the pager.
	 */
	private void initDataObjects() {
		orase = GlobalSingleton.getInstance().getNomenclatoare().orase;
		departamente = GlobalSingleton.getInstance().getNomenclatoare().departamente;
		industrie = GlobalSingleton.getInstance().getNomenclatoare().industrii;
		tipjob = GlobalSingleton.getInstance().getNomenclatoare().tipjob;
		nivelcariera = GlobalSingleton.getInstance().getNomenclatoare().nivelcariera;
		nivelstudii = GlobalSingleton.getInstance().getNomenclatoare().nivelstudii;

		// The visibility category is not a nomenclature; it is built here as a single item with id
		// "0".
		vizibilitate = new NomenclatorResult();
		vizibilitate.ro = new NomenclatorItem[] { vizibilitate.createItem("0",
				"Ascunde joburile la care ai aplicat") };

		// If any of these five lists is missing, the loading view is shown, the nomenclatures are
		// reloaded from gs.mwrapper, and the method runs again 200 ms later. nivelstudii is not
		// checked here. The counter grows in both the branch and the posted runnable, so after two
		// reloads the check fails and the method goes on with whatever lists exist.
		if (orase == null || departamente == null || industrie == null
				|| tipjob == null || nivelcariera == null) {
			showLoading();
			if (counter < 2) {
				staticDboContainer.nomenclatoare = gs.mwrapper
						.getNomenclatoare();
				gs.nomenclatoare = staticDboContainer.nomenclatoare
						.getSingletonData();
				counter++;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						initDataObjects();

						counter++;
					}
				}, 200);
				return;
			}

		}
		hideLoading();
		counter = 0;

		// selectedN also counts the selected studii and job types
		int selectedO = 0, selectedN = 0, selectedD = 0;

		// Stored selections as id strings per category; any of these may be null, which the loops
		// below test before matching.
		String[] selectedOrase_Arr = gs.getFilter(gs.ORASE_KEY);
		String[] selectedNivel_Arr = gs.getFilter(gs.NIVEL_KEY);
		String[] selectedNivelS_Arr = gs.getFilter(gs.NIVEL_KEY_S);
		String[] selectedPerioada_Arr = gs.getFilter(gs.PERIOADA_KEY);
		String[] selectedDepartament_Arr = gs.getFilter(gs.DEPARTAMENTE_KEY);
		String[] selectedIndustrie_Arr = gs.getFilter(gs.INDUSTRIE_KEY);

		// The visibility filter is stored as a flag in gs: true means the single row with id "0"
		// starts checked, false means none does.
		String[] selectedVizibilitate_Arr = new String[] { "0" };
		if (!gs.getApplicationVisibility())
			selectedVizibilitate_Arr = new String[] {};
		int selectedV = 0;
		vizibilitate_Arr = new ArrayList<CellFilter>();
		// Each category block turns nomenclature items into CellFilter rows with a type tag and
		// marks a row checked when its id equals a stored id, ignoring case. It counts each such
		// match.
		if (vizibilitate != null || crashIFNULLS)
			if (vizibilitate.ro != null || crashIFNULLS)
				for (NomenclatorItem it : vizibilitate.ro) {
					CellFilter cf = new CellFilter();
					cf.type = 5;
					cf.label = it.label;
					cf.id = it.id;

					for (String cat : selectedVizibilitate_Arr)
						if (cf.id.equalsIgnoreCase(cat)) {
							cf.checked = true;
							selectedV++;
						}
					vizibilitate_Arr.add(cf);
				}

		nivel_Arr = new ArrayList<CellFilter>();
		if (nivelcariera != null || crashIFNULLS)
			if (nivelcariera.ro != null || crashIFNULLS)
				for (NomenclatorItem it : nivelcariera.ro) {
					CellFilter cf = new CellFilter();
					cf.type = 1;
					cf.label = it.label;
					cf.id = it.id;

					if (selectedNivel_Arr != null)
						for (String cat : selectedNivel_Arr)
							if (cf.id.equalsIgnoreCase(cat)) {
								cf.checked = true;
								selectedN++;
								// Checked career-level rows get an order rank from keywords in
								// their label; the tests run in sequence, so a label holding both
								// "senior" and "manager" ends with 6.
								if (cf.label.toLowerCase().contains(
										"necalificat".toLowerCase()))
									cf.order = 1;
								if (cf.label.toLowerCase().contains(
										"student".toLowerCase()))
									cf.order = 2;

								if (cf.label.toLowerCase().contains(
										"entry".toLowerCase()))
									cf.order = 3;

								if (cf.label.toLowerCase().contains(
										"mid".toLowerCase()))
									cf.order = 4;

								if (cf.label.toLowerCase().contains(
										"senior".toLowerCase()))
									cf.order = 5;

								if (cf.label.toLowerCase().contains(
										"manager".toLowerCase()))
									cf.order = 6;

							}
					nivel_Arr.add(cf);
				}
		// Sort ranks by id: ids 9, 2, 3, 4, 6, 5 sort in that order here, since "6" has rank 5 and
		// "5" rank 6.
		final Map<String, Integer> ordering = new HashMap<String, Integer>();
		ordering.put("9", 1);
		ordering.put("2", 2);
		ordering.put("3", 3);
		ordering.put("4", 4);
		ordering.put("5", 6);
		ordering.put("6", 5);
		try {
			Collections.sort(nivel_Arr, new Comparator<CellFilter>() {
				@Override
				public int compare(CellFilter lhs, CellFilter rhs) {
					// A pair in which either id is missing or not in the map compares as 1, so
					// such rows are placed after the one they are compared with. Any exception
					// thrown by the sort is swallowed and the list keeps the order the sort left
					// it in.
					if (lhs == null || rhs == null || lhs.id == null
							|| rhs.id == null || !ordering.containsKey(lhs.id)
							|| !ordering.containsKey(rhs.id))
						return 1;
					return (ordering.get(lhs.id).intValue() - ordering.get(
							rhs.id).intValue());

				}
			});
		} catch (Exception e) {
		}

		// Studies rows use type 1 like career level and add to selectedN, so they count toward the
		// first tab.
		nivelS_Arr = new ArrayList<CellFilter>();
		if (nivelstudii != null || crashIFNULLS)
			if (nivelstudii.ro != null || crashIFNULLS)
				for (NomenclatorItem it : nivelstudii.ro) {
					CellFilter cf = new CellFilter();
					cf.type = 1;
					cf.label = it.label;
					cf.id = it.id;

					if (selectedNivelS_Arr != null)
						for (String cat : selectedNivelS_Arr)
							if (cf.id.equalsIgnoreCase(cat)) {
								cf.checked = true;
								selectedN++;
							}
					nivelS_Arr.add(cf);
				}

		// Job types are deduplicated by label: a later item whose label is already in the list is
		// neither added nor checked, e.g. two items both labelled the same keep only the first id.
		perioada_Arr = new ArrayList<CellFilter>();
		if (tipjob != null || crashIFNULLS)
			if (tipjob.ro != null || crashIFNULLS)
				for (int ii = 0; ii < tipjob.ro.length; ii++) {
					NomenclatorItem it = tipjob.ro[ii];
					CellFilter cf = new CellFilter();
					cf.type = 12;
					cf.label = it.label;
					cf.id = it.id;
					if (selectedPerioada_Arr != null)
						for (String cat : selectedPerioada_Arr)
							if (cf.id.equalsIgnoreCase(cat)
									&& !cellExist(perioada_Arr, cf)) {
								cf.checked = true;
								selectedN++;
							}

					if (!cellExist(perioada_Arr, cf))
						perioada_Arr.add(cf);
				}

		departamente_Arr = new ArrayList<CellFilter>();
		if (departamente != null || crashIFNULLS)
			if (departamente.ro != null || crashIFNULLS)
				for (NomenclatorItem it : departamente.ro) {
					CellFilter cf = new CellFilter();
					cf.type = 2;
					cf.label = it.label;
					cf.id = it.id;

					if (selectedDepartament_Arr != null)
						for (String cat : selectedDepartament_Arr)
							if (cf.id.equalsIgnoreCase(cat)) {
								cf.checked = true;
								selectedD++;
							}
					departamente_Arr.add(cf);
				}

		industrie_Arr = new ArrayList<CellFilter>();
		int selectedI = 0;
		if (industrie != null || crashIFNULLS)
			if (industrie.ro != null || crashIFNULLS)
				for (NomenclatorItem it : industrie.ro) {
					CellFilter cf = new CellFilter();
					cf.type = 3;
					cf.label = it.label;
					cf.id = it.id;

					if (selectedIndustrie_Arr != null)
						for (String cat : selectedIndustrie_Arr)
							if (cf.id.equalsIgnoreCase(cat)) {
								cf.checked = true;
								selectedI++;
							}
					industrie_Arr.add(cf);
				}

		// Cities feed selectedO, which only reaches the overall total, not any tab title.
		orase_Arr = new ArrayList<CellFilter>();
		if (orase != null || crashIFNULLS)
			if (orase.ro != null || crashIFNULLS)
				for (NomenclatorItem it : orase.ro) {
					CellFilter cf = new CellFilter();
					cf.type = 4;
					cf.label = it.label;
					cf.id = it.id;

					if (selectedOrase_Arr != null)
						for (String cat : selectedOrase_Arr)
							if (cf.id.equalsIgnoreCase(cat)) {
								cf.checked = true;
								selectedO++;
							}
					orase_Arr.add(cf);
				}

		// With noSave false the counts come from the stored filters just matched; with it true
		// updateFiltersNotification rebuilds every row list from the selected* id lists and sets
		// the counts itself.
		if (!noSave)
			updateTabTitleCount(selectedV + selectedN, selectedD,
					selectedI, selectedV + selectedN + selectedD + selectedI
							+ selectedO);
		else
			updateFiltersNotification();

		// The city line is rebuilt from the fresh city rows and falls back to its prompt when no
		// city is checked.
		txtOrase.setText("");
		for (CellFilter it : orase_Arr) {
			if (it.checked)
				txtOrase.append(it.label + ", ");
		}
		String orase = txtOrase.getText().toString();
		if (orase.length() > 3)
			orase = orase.substring(0, orase.length() - 2);
		txtOrase.setText(orase);
		if (txtOrase.getText().toString().length() < 3) {
			txtOrase.setText("Selectează orașul");
		}

		// Runs after all lists exist: it adds the argument selections on top of the stored ones
		// and creates the adapters.
		setSelectedItems();

		// The pager is created only now, because its pages size their lists from the row counts
		// built above.
		iniViewPager();
		if (isFromSavedSearches)
			saveInitialFilters();
	}

	@SuppressWarnings("deprecation")
	public void updateFiltersNotification() {
		if (noSave) {
			NomenclatorResult orase = GlobalSingleton.getInstance()
					.getNomenclatoare().orase;
			NomenclatorResult departamente = GlobalSingleton.getInstance()
					.getNomenclatoare().departamente;
			NomenclatorResult industrie = GlobalSingleton.getInstance()
					.getNomenclatoare().industrii;
			NomenclatorResult tipjob = GlobalSingleton.getInstance()
					.getNomenclatoare().tipjob;
			NomenclatorResult nivelcariera = GlobalSingleton.getInstance()
					.getNomenclatoare().nivelcariera;
			NomenclatorResult nivelstudii = GlobalSingleton.getInstance()
					.getNomenclatoare().nivelstudii;
			NomenclatorResult vizibilitate = new NomenclatorResult();
			// This copy of the visibility item uses id "0", the same as initDataObjects. The
			// checked state here comes from selectedVizibilitate matched against that id.
			vizibilitate.ro = new NomenclatorItem[] { vizibilitate.createItem(
					"0",
					"Ascunde joburile la care ai aplicat") };

			int selectedO = 0, selectedN = 0, selectedD = 0, selectedPerioada = 0;
			int selectedV = 0;
			vizibilitate_Arr = new ArrayList<CellFilter>();
			for (NomenclatorItem it : vizibilitate.ro) {
				CellFilter cf = new CellFilter();
				cf.type = 5;
				cf.label = it.label;
				cf.id = it.id;

				if (selectedVizibilitate != null)
					for (Integer cat : selectedVizibilitate)
						if (cf.id.equalsIgnoreCase("" + cat)) {
							cf.checked = true;
							selectedV++;
						}
				vizibilitate_Arr.add(cf);
			}

			nivel_Arr = new ArrayList<CellFilter>();
			for (NomenclatorItem it : nivelcariera.ro) {
				CellFilter cf = new CellFilter();
				cf.type = 1;
				cf.label = it.label;
				cf.id = it.id;

				if (selectedNivel != null)
					for (Integer cat : selectedNivel)
						if (cf.id.equalsIgnoreCase("" + cat)) {
							cf.checked = true;
							selectedN++;
						}
				nivel_Arr.add(cf);
			}
			// Unlike initDataObjects, ids 5 and 6 keep ranks 5 and 6 here.
			final Map<String, Integer> ordering = new HashMap<String, Integer>();
			ordering.put("9", 1);
			ordering.put("2", 2);
			ordering.put("3", 3);
			ordering.put("4", 4);
			ordering.put("5", 5);
			ordering.put("6", 6);
			try {
				Collections.sort(nivel_Arr, new Comparator<CellFilter>() {
					@Override
					public int compare(CellFilter lhs, CellFilter rhs) {
						if (lhs == null || rhs == null || lhs.id == null
								|| rhs.id == null
								|| !ordering.containsKey(lhs.id)
								|| !ordering.containsKey(rhs.id))
							return 1;
						return (ordering.get(lhs.id).intValue() - ordering
								.get(rhs.id).intValue());

					}
				});
			} catch (Exception e) {
			}
			// PERIOADA
			perioada_Arr = new ArrayList<CellFilter>();
			// Same label deduplication as in initDataObjects, with the matches counted separately
			// as selectedPerioada.
			for (int ii = 0; ii < tipjob.ro.length; ii++) {
				NomenclatorItem it = tipjob.ro[ii];
				CellFilter cf = new CellFilter();
				cf.type = 12;
				cf.label = it.label;
				cf.id = it.id;
				if (selectedTipJob != null)
					for (Integer cat : selectedTipJob)
						if (cf.id.equalsIgnoreCase("" + cat)
								&& !cellExist(perioada_Arr, cf)) {
							cf.checked = true;
							selectedPerioada++;
						}
				if (!cellExist(perioada_Arr, cf))
					perioada_Arr.add(cf);
			}

			departamente_Arr = new ArrayList<CellFilter>();
			for (NomenclatorItem it : departamente.ro) {
				CellFilter cf = new CellFilter();
				cf.type = 2;
				cf.label = it.label;
				cf.id = it.id;

				if (selectedDepartament != null)
					for (Integer cat : selectedDepartament)
						if (cf.id.equalsIgnoreCase("" + cat)) {
							cf.checked = true;
							selectedD++;
						}
				departamente_Arr.add(cf);
			}

			industrie_Arr = new ArrayList<CellFilter>();
			int selectedI = 0;
			for (NomenclatorItem it : industrie.ro) {
				CellFilter cf = new CellFilter();
				cf.type = 3;
				cf.label = it.label;
				cf.id = it.id;

				if (selectedIndustrie != null)
					for (Integer cat : selectedIndustrie)
						if (cf.id.equalsIgnoreCase("" + cat)) {
							cf.checked = true;
							selectedI++;
						}
				industrie_Arr.add(cf);
			}

			orase_Arr = new ArrayList<CellFilter>();
			for (NomenclatorItem it : orase.ro) {
				CellFilter cf = new CellFilter();
				cf.type = 4;
				cf.label = it.label;
				cf.id = it.id;

				if (selectedOrase != null)
					for (Integer cat : selectedOrase)
						if (cf.id.equalsIgnoreCase("" + cat)) {
							cf.checked = true;
							selectedO++;
						}
				orase_Arr.add(cf);
			}
			// Studies rows here carry type 123 and are counted as selectedS, which is added into
			// the first tab and the total.
			nivelS_Arr = new ArrayList<CellFilter>();
			int selectedS = 0;
			for (NomenclatorItem it : nivelstudii.ro) {
				CellFilter cf = new CellFilter();
				cf.type = 123;
				cf.label = it.label;
				cf.id = it.id;

				if (selectedNivelS != null)
					for (Integer cat : selectedNivelS)
						if (cf.id.equalsIgnoreCase("" + cat)) {
							cf.checked = true;
							selectedS++;
						}
				nivelS_Arr.add(cf);
			}
			updateTabTitleCount(selectedV + selectedN + selectedPerioada + selectedS, selectedD,
					selectedI, selectedV + selectedN + selectedPerioada + selectedD
							+ selectedI + selectedO + selectedS);
		}
	}

	/**
	 * Marks the rows named in each selected* list; it never unchecks, so these add to any stored
	 * selection already marked. It then rebuilds all adapters and shows the saved keyword.
	 */
	public void setSelectedItems() {
		selectItemsFromSelected(selectedDepartament, departamente_Arr);
		selectItemsFromSelected(selectedIndustrie, industrie_Arr);
		selectItemsFromSelected(selectedOrase, orase_Arr);
		selectItemsFromSelected(selectedNivel, nivel_Arr);
		selectItemsFromSelected(selectedTipJob, perioada_Arr);
		selectItemsFromSelected(selectedNivelS, nivelS_Arr);
		selectItemsFromSelected(selectedVizibilitate, vizibilitate_Arr);
		updateAdapter();
		if (keyword != null)
			try {
				txtKeyword.setText(keyword);
			} catch (Exception e) {
			}

	}

	/**
	 * Uses the focused view's window token to close the soft keyboard; with no focused view
	 * nothing happens.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * For each id, checks the first row whose id string equals it, e.g. 12 matches a row with id
	 * "12". Null input on either side leaves everything unchanged.
	 */
	private void selectItemsFromSelected(ArrayList<Integer> list,
			ArrayList<CellFilter> dataSource) {
		if (list == null || dataSource == null)
			return;
		for (int ii : list)
			for (CellFilter it : dataSource) {
				if (String.valueOf(ii).equalsIgnoreCase(it.id)) {
					it.checked = true;
					break;
				}
			}
	}

	/**
	 * Puts checked rows first. The list is sorted by label, then checked rows get order 100, 101,
	 * and so on in that alphabetical sequence while the others get 0, and the sort is repeated by
	 * descending order.
	 */
	private void reOrder(ArrayList<CellFilter> list) {
		if (list == null)
			return;

		Collections.sort(list, new Comparator<CellFilter>() {
			public int compare(final CellFilter object1, final CellFilter object2) {
				return object1.label.compareTo(object2.label);
			}
		});

		int currentSelected = 100;
		for (CellFilter it : list) {
			it.order = 0;
			if (it.checked) {
				it.order = currentSelected;
				currentSelected++;
			}
		}

		// Example: rows A, B, C, D with B and D checked give B=100 and D=101, so the result is D,
		// B, A, C; the stable sort keeps unchecked rows alphabetical.
		Collections.sort(list, new Comparator<CellFilter>() {
			public int compare(final CellFilter object1, final CellFilter object2) {
				return -object1.order + object2.order;
			}
		});

	}

	/**
	 * Same collection as save(), without notifying a parent or leaving the screen. It copies the
	 * checked rows into new selected* lists, updates the tab counts, sets the visibility flag, and
	 * stores the filters in gs.
	 */
	private void saveInitialFilters() {
		if (orase_Arr == null)
			loadInitialOrase();

		// Each list is replaced, not cleared, so lists handed out earlier keep their old contents.
		selectedNivel = new ArrayList<Integer>();
		selectedNivelS = new ArrayList<Integer>();
		selectedTipJob = new ArrayList<Integer>();
		selectedDepartament = new ArrayList<Integer>();
		selectedIndustrie = new ArrayList<Integer>();
		selectedOrase = new ArrayList<Integer>();
		selectedVizibilitate = new ArrayList<Integer>();
		keyword = GlobalSingleton.getInstance().getLastKeywords();

		String tempOras = "";
		String tempCarieraVizibilitate = "";
		for (CellFilter it : vizibilitate_Arr) {
			if (it.checked) {
				// Integer.parseInt requires numeric row ids; a non-numeric id throws
				// NumberFormatException here.
				selectedVizibilitate.add(Integer.parseInt(it.id));
				tempCarieraVizibilitate += it.id + ",";
			}
		}

		String tempCarieraNivel = "";
		for (CellFilter it : nivel_Arr) {
			if (it.checked) {
				selectedNivel.add(Integer.parseInt(it.id));
				tempCarieraNivel += it.id + ",";
			}
		}

		String tempCarieraNivelS = "";
		for (CellFilter it : nivelS_Arr) {
			if (it.checked) {
				selectedNivelS.add(Integer.parseInt(it.id));
				tempCarieraNivelS += it.id + ",";
			}
		}
		String tempTipJob = "";
		for (CellFilter it : perioada_Arr) {
			if (it.checked) {
				selectedTipJob.add(Integer.parseInt(it.id));
				tempTipJob += it.id + ",";
			}
		}

		String tempDepartament = "";
		for (CellFilter it : departamente_Arr) {
			if (it.checked) {
				selectedDepartament.add(Integer.parseInt(it.id));
				tempDepartament += it.id + ",";
			}
		}
		String tempIndustrie = "";
		for (CellFilter it : industrie_Arr) {
			if (it.checked) {
				selectedIndustrie.add(Integer.parseInt(it.id));
				tempIndustrie += it.id + ",";
			}
		}
		for (CellFilter it : orase_Arr) {
			if (it.checked) {
				selectedOrase.add(Integer.parseInt(it.id));
				tempOras += it.id + ",";
			}
		}

		int noOrase = selectedOrase.size();
		int noCariera = selectedNivel.size();
		int noStudii = selectedNivelS.size();
		int noTipJob = selectedTipJob.size();
		int noDepartament = selectedDepartament.size();
		int noIndustrie = selectedIndustrie.size();
		int noApplications = selectedVizibilitate.size();

		updateTabTitleCount(noApplications + noCariera + noTipJob + noStudii,
				noDepartament, noIndustrie, noApplications + noCariera
						+ noDepartament + noIndustrie + noOrase + noStudii + noTipJob);

		// Each "3,7," string loses its last comma and is split into {"3", "7"}.
		String[] initialOrase = getCSV(trimStringLastComma(tempOras));
		String[] initialCariera = getCSV(trimStringLastComma(tempCarieraNivel));
		String[] initialTipJob = getCSV(trimStringLastComma(tempTipJob));
		String[] initialDepartament = getCSV(trimStringLastComma(tempDepartament));
		String[] initialIndustrie = getCSV(trimStringLastComma(tempIndustrie));
		String[] initialStudii = getCSV(trimStringLastComma(tempCarieraNivelS));
		String initialVizibilitate = trimStringLastComma(tempCarieraVizibilitate);

		// The visibility flag in gs is true exactly when at least one visibility row is checked.
		if (initialVizibilitate.isEmpty()) {
			GlobalSingleton.getInstance().setApplicationVisibility(false);
		} else
			GlobalSingleton.getInstance().setApplicationVisibility(true);

		gs.saveFilters(initialOrase, initialCariera, initialTipJob,
				initialDepartament, initialIndustrie, initialStudii);
	}

	/**
	 * Collects the checked rows from every category into new selected* lists and comma lists. It
	 * updates the tab counts and the visibility flag, then stores the filters in gs before acting
	 * on parent.
	 */
	private void save() {
		if (orase_Arr == null)
			loadInitialOrase();

		selectedNivel = new ArrayList<Integer>();
		selectedNivelS = new ArrayList<Integer>();
		selectedTipJob = new ArrayList<Integer>();
		selectedDepartament = new ArrayList<Integer>();
		selectedIndustrie = new ArrayList<Integer>();
		selectedOrase = new ArrayList<Integer>();
		selectedVizibilitate = new ArrayList<Integer>();
		keyword = GlobalSingleton.getInstance().getLastKeywords();

		String tempOras = "";
		String tempCarieraVizibilitate = "";
		for (CellFilter it : vizibilitate_Arr) {
			if (it.checked) {
				selectedVizibilitate.add(Integer.parseInt(it.id));
				tempCarieraVizibilitate += it.id + ",";
			}
		}
		String tempCarieraNivel = "";
		for (CellFilter it : nivel_Arr) {
			if (it.checked) {
				selectedNivel.add(Integer.parseInt(it.id));
				tempCarieraNivel += it.id + ",";
			}
		}

		String tempCarieraNivelS = "";
		for (CellFilter it : nivelS_Arr) {
			if (it.checked) {
				selectedNivelS.add(Integer.parseInt(it.id));
				tempCarieraNivelS += it.id + ",";
			}
		}
		String tempTipJob = "";
		for (CellFilter it : perioada_Arr) {
			if (it.checked) {
				selectedTipJob.add(Integer.parseInt(it.id));
				tempTipJob += it.id + ",";
			}
		}

		String tempDepartament = "";
		for (CellFilter it : departamente_Arr) {
			if (it.checked) {
				selectedDepartament.add(Integer.parseInt(it.id));
				tempDepartament += it.id + ",";
			}
		}
		String tempIndustrie = "";
		for (CellFilter it : industrie_Arr) {
			if (it.checked) {
				selectedIndustrie.add(Integer.parseInt(it.id));
				tempIndustrie += it.id + ",";
			}
		}
		for (CellFilter it : orase_Arr) {
			if (it.checked) {
				selectedOrase.add(Integer.parseInt(it.id));
				tempOras += it.id + ",";
			}
		}

		int noOrase = selectedOrase.size();
		int noCariera = selectedNivel.size();
		int noStudii = selectedNivelS.size();
		int noTipJob = selectedTipJob.size();
		int noDepartament = selectedDepartament.size();
		int noIndustrie = selectedIndustrie.size();
		int noApplications = selectedVizibilitate.size();

		updateTabTitleCount(noApplications + noCariera + noTipJob + noStudii,
				noDepartament, noIndustrie, noApplications + noCariera
						+ noDepartament + noIndustrie + noOrase + noStudii + noTipJob);

		String[] initialOrase = getCSV(trimStringLastComma(tempOras));
		String[] initialCariera = getCSV(trimStringLastComma(tempCarieraNivel));
		String[] initialTipJob = getCSV(trimStringLastComma(tempTipJob));
		String[] initialDepartament = getCSV(trimStringLastComma(tempDepartament));
		String[] initialIndustrie = getCSV(trimStringLastComma(tempIndustrie));
		String[] initialStudii = getCSV(trimStringLastComma(tempCarieraNivelS));
		String initialVizibilitate = trimStringLastComma(tempCarieraVizibilitate);

		if (initialVizibilitate.isEmpty()) {
			GlobalSingleton.getInstance().setApplicationVisibility(false);
		} else
			GlobalSingleton.getInstance().setApplicationVisibility(true);

		gs.saveFilters(initialOrase, initialCariera, initialTipJob,
				initialDepartament, initialIndustrie, initialStudii);

		// A ResultsFragment gets the new lists to rerun the search and the method falls through to
		// the back step. A FragmentSalvate starts the delete-then-add request and returns; that
		// request goes back itself on success.
		if (parent != null) {
			if (parent instanceof ResultsFragment) {
				((ResultsFragment) parent).refreshData(selectedOrase,
						selectedVizibilitate, selectedDepartament,
						selectedIndustrie, keyword, selectedTipJob,
						selectedNivel, selectedNivelS);
			}else if (parent instanceof FragmentSalvate) {
				doSaveSearch();
				return;
			}
		}if(!hasLiveFilters)
			getActivity().onBackPressed();
	}

	/**
	 * Splits on commas; a null value gives null instead of an array.
	 */
	public String[] getCSV(String value) {
		if (value == null)
			return null;
		String[] results = value.split(",");

		return results;
	}

	/**
	 * Drops the last character whenever the string has two or more characters, whether or not it
	 * is a comma: "12," becomes "12".
	 */
	public String trimStringLastComma(String value) {
		if (value == null)
			return null;
		if (value.length() < 2)
			return value;
		return value.substring(0, value.length() - 1);
	}

	/**
	 * Null gives an empty array rather than null, so SearchObject fields get an array in either
	 * case.
	 */
	public static Integer[] convertIntegers(ArrayList<Integer> integers) {
		if (integers == null)
			return new Integer[0];
		int size = integers.size();
		Integer[] ret = new Integer[size];
		for (int i = 0; i < size; i++) {
			ret[i] = integers.get(i).intValue();
		}
		return ret;
	}

	/**
	 * Editing a saved search is done as a delete followed by an add. The DEL_SAVED_SEARCH request
	 * goes first with idSaved, and addSavedSearch posts the new version only after that succeeds.
	 */
	private void doSaveSearch() {
		requestRunning = true;
		FavoriteSearchRequest save = new FavoriteSearchRequest();
		save.id = "" + idSaved;
		save.execute(getResources().getString(R.string.DEL_SAVED_SEARCH),
				new ResponseListener() {
					@Override
					public void onSuccess() {
						requestRunning = false;
						addSavedSearch();
					}

					@Override
					public void onFail() {
						// On failure only an alert is queued; addSavedSearch is not called.
						AlertMaster
								.addToAlertQueue("A apărut o problema. Vă rugăm încercați mai târziu.");
					}
				});
	}

	/**
	 * Request payload carrying the id of the saved search to delete.
	 */
	protected class FavoriteSearchRequest extends RequestObject {
		String id;
	}

	/**
	 * Builds a SearchObject from the keyword and the selected id lists and posts it as the "json"
	 * parameter. When there is no connection it shows a toast and goes to the home screen without
	 * sending anything.
	 */
	public void addSavedSearch() {
		SearchObject currentElement = new SearchObject();
		currentElement.q = keyword;
		currentElement.oras = FiltreFragment.convertIntegers(selectedOrase);
		currentElement.departament = FiltreFragment
				.convertIntegers(selectedDepartament);
		currentElement.nivel_cariera = FiltreFragment
				.convertIntegers(selectedNivel);
		// Job types are passed on as the ArrayList itself, unlike the other categories, which are
		// converted to Integer arrays.
		currentElement.job_type = (selectedTipJob) == null ? null
				: selectedTipJob;
		currentElement.industrie = FiltreFragment
				.convertIntegers(selectedIndustrie);
		if (!gs.isConnected()) {
			Toast.makeText(getActivity(), R.string.check_network_settings, 0).show();
			hideLoading();
			replaceFragment(new HomeFragment());
			return;
		}

		mParams = new HashMap<String, String>();
		mParams.put("json", currentElement.toString());

		requestRunning = true;
		GsonRequest<SaveSearchResponse> loginRequest = new GsonRequest<SaveSearchResponse>(
				Request.Method.POST,
				getResources().getString(R.string.ADD_SAVED_SEARCH),
				SaveSearchResponse.class, null, mParams,
				new Response.Listener<SaveSearchResponse>() {
					@Override
					public void onResponse(SaveSearchResponse response) {
						// On success the saved-search event is sent and the screen goes back,
						// which is the point where editing from FragmentSalvate ends.
						gs.sendSaveSearchEvent();
						requestRunning = false;
						requestRunning = false;
						getActivity().onBackPressed();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestRunning = false;
						AlertMaster
								.addToAlertQueue("A apărut o problema. Vă rugăm încercați mai târziu.");
					}
				});

		loginRequest.setShouldCache(true);
		// Uses config.TIMEOUT_MS as the timeout, with one retry and a backoff multiplier of 1, so
		// the retry waits the same timeout again.
		loginRequest.setRetryPolicy(new DefaultRetryPolicy(
				config.TIMEOUT_MS, 1, 1f));
		requestQueue.add(loginRequest); 
	}

	/********************* TAB LAYOUT ********************/

	private String strNivel, strDepartamente, strIndustrie;

	/**
	 * The offscreen limit of MAX_PAGES keeps all three pages instantiated at once, which is what
	 * lets pagesLoaded reach MAX_PAGES and trigger initLists.
	 */
	public void iniViewPager() {
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(MAX_PAGES);
		pagerAdapter = new CustomPagerAdapter(getActivity());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	/**
	 * Builds the three filter pages by hand from layouts, storing each inflated ListView in the
	 * fragment's fields for initLists and updateAdapter to use.
	 */
	public class CustomPagerAdapter extends PagerAdapter {
		private Context mContext;

		public CustomPagerAdapter(Context context) {
			mContext = context;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// Counts every instantiation, so initLists runs on the third page created and again on
			// any later one.
			pagesLoaded++;

			LayoutInflater inflater = LayoutInflater.from(mContext);

			int resId = 0;

			ViewGroup root = null;
			ListView listFake;
			// Page 0 stacks four lists in one layout; each gets a fixed height of rows × 40dp so
			// it shows all its rows, e.g. six career levels make a 240dp list.
			switch (position) {
			case 0:
				resId = R.layout.cell_filtre_2;
				root = (ViewGroup) inflater.inflate(resId, collection, false);
				listNivel = (ListView) root.findViewById(R.id.list);
				listPerioada = (ListView) root.findViewById(R.id.list_1);
				listNivelS = (ListView) root.findViewById(R.id.list_3);
				listVizibilitate = (ListView) root.findViewById(R.id.list_4);
				listPerioada.setVisibility(View.VISIBLE);
				listNivelS.setVisibility(View.VISIBLE);
				if (vizibilitate_Arr != null) {
					float cellHeight = vizibilitate_Arr.size()
							* config.convertDpToPixel(40);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listVizibilitate
							.getLayoutParams();
					lp.height = (int) (cellHeight);
					listVizibilitate.setLayoutParams(lp);
				}
				if (nivel_Arr != null) {
					float cellHeight = nivel_Arr.size()
							* config.convertDpToPixel(40);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listNivel
							.getLayoutParams();
					lp.height = (int) (cellHeight);
					listNivel.setLayoutParams(lp);
				}

				if (nivelS_Arr != null) {
					float cellHeight = nivelS_Arr.size()
							* config.convertDpToPixel(40);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listNivelS
							.getLayoutParams();
					lp.height = (int) (cellHeight);
					listNivelS.setLayoutParams(lp);
				}
				if (perioada_Arr != null) {
					float cellHeight = perioada_Arr.size()
							* config.convertDpToPixel(40);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listPerioada
							.getLayoutParams();
					lp.height = (int) (cellHeight);
					listPerioada.setLayoutParams(lp);
				}
				break;
			// Pages 1 and 2 share one layout with two lists; the second list is hidden and only
			// the first is used.
			case 1:
				resId = R.layout.cell_filtre;
				root = (ViewGroup) inflater.inflate(resId, collection, false);
				listDepartamente = (ListView) root.findViewById(R.id.list);
				listFake = (ListView) root.findViewById(R.id.list_1);
				listFake.setVisibility(View.GONE);
				break;
			case 2:
				resId = R.layout.cell_filtre;
				root = (ViewGroup) inflater.inflate(resId, collection, false);
				listIndustrie = (ListView) root.findViewById(R.id.list);
				listFake = (ListView) root.findViewById(R.id.list_1);
				listFake.setVisibility(View.GONE);
				break;
			}

			collection.addView(root);

			if (pagesLoaded >= MAX_PAGES)
				initLists();

			return root;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public int getCount() {
			return MAX_PAGES;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

	private int pagesLoaded = 0;

	/**
	 * Requires all six ListViews, which exist only after pages 0, 1 and 2 have been instantiated.
	 * It binds the adapters, then attaches one shared tap handler to every list.
	 */
	private void initLists() {
		updateAdapter();
		baseListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				ListView list = (ListView) adapter;
				CellFilter cell = (CellFilter) list.getAdapter().getItem(
						position);

				// Flips the flag on the CellFilter object held in the category's row list, so
				// save() later sees the change without copying.
				cell.checked = !cell.checked;

				((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();

				// In live mode each tap is stored and sent to the parent straight away.
				if (hasLiveFilters)
					save();
			}
		};
		listNivel.setOnItemClickListener(baseListener);
		listNivelS.setOnItemClickListener(baseListener);
		listPerioada.setOnItemClickListener(baseListener);
		listDepartamente.setOnItemClickListener(baseListener);
		listIndustrie.setOnItemClickListener(baseListener);
		listVizibilitate.setOnItemClickListener(baseListener);
	}

	OnItemClickListener baseListener;

	/**
	 * Puts checked job types, departments and industries first via reOrder, then creates fresh
	 * adapters on config.context. Lists not yet inflated are skipped and receive adapters when
	 * initLists calls this again.
	 */
	private void updateAdapter() {

		reOrder(perioada_Arr);
		reOrder(departamente_Arr);
		reOrder(industrie_Arr);


		adapterVizibilitate = new CellFilterAdapter(config.context,
				R.layout.cell_filter, vizibilitate_Arr);
		adapterNivel = new CellFilterAdapter(config.context,
				R.layout.cell_filter, nivel_Arr);
		adapterNivelS = new CellFilterAdapter(config.context,
				R.layout.cell_filter, nivelS_Arr);
		adapterPerioada = new CellFilterAdapter(config.context,
				R.layout.cell_filter, perioada_Arr);
		adapterDepartamente = new CellFilterAdapter(config.context,
				R.layout.cell_filter, departamente_Arr);
		adapterIndustrie = new CellFilterAdapter(config.context,
				R.layout.cell_filter, industrie_Arr);
		if (listVizibilitate != null)
			listVizibilitate.setAdapter(adapterVizibilitate);
		if (listNivel != null)
			listNivel.setAdapter(adapterNivel);
		if (listNivelS != null)
			listNivelS.setAdapter(adapterNivelS);
		if (listPerioada != null)
			listPerioada.setAdapter(adapterPerioada);
		if (listDepartamente != null)
			listDepartamente.setAdapter(adapterDepartamente);
		if (listIndustrie != null)
			listIndustrie.setAdapter(adapterIndustrie);

	}

	/**
	 * Appends the count only when it is non-zero: a base title with 3 selections reads "<title>
	 * (3)", and with 0 it shows the bare title. The total, cities included, goes into the static
	 * totalSelectedFilters.
	 */
	private void updateTabTitleCount(int nivel, int departament, int industrie,
			int total) {
		txtNivel.setText(strNivel
				+ (nivel != 0 ? (" (" + nivel + ")") : ""));
		txtDepartamente.setText(strDepartamente
				+ (departament != 0 ? (" (" + departament + ")") : ""));
		txtIndustrie.setText(strIndustrie
				+ (industrie != 0 ? (" (" + industrie + ")") : ""));
		totalSelectedFilters = total;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Shows the underline of the selected tab, hides the other two, and colours the selected title
	 * black and the rest grey.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			viewNivel.setVisibility(View.VISIBLE);
			viewDepartamente.setVisibility(View.GONE);
			viewIndustrie.setVisibility(View.GONE);

			txtNivel.setTextColor(Color.parseColor("#000000"));
			txtDepartamente.setTextColor(Color.parseColor("#b3b3b3"));
			txtIndustrie.setTextColor(Color.parseColor("#b3b3b3"));
			break;
		case 1:
			viewNivel.setVisibility(View.GONE);
			viewDepartamente.setVisibility(View.VISIBLE);
			viewIndustrie.setVisibility(View.GONE);

			txtNivel.setTextColor(Color.parseColor("#b3b3b3"));
			txtDepartamente.setTextColor(Color.parseColor("#000000"));
			txtIndustrie.setTextColor(Color.parseColor("#b3b3b3"));
			break;
		case 2:
			viewNivel.setVisibility(View.GONE);
			viewDepartamente.setVisibility(View.GONE);
			viewIndustrie.setVisibility(View.VISIBLE);

			txtNivel.setTextColor(Color.parseColor("#b3b3b3"));
			txtDepartamente.setTextColor(Color.parseColor("#b3b3b3"));
			txtIndustrie.setTextColor(Color.parseColor("#000000"));
			break;

		}
	}

	@Override
	public void onClick(View paramView) {
		// Dispatches clicks from the views that registered this fragment as their listener: search
		// saves, the city symbol and line open the city picker, and the location icon looks up
		// nearby cities.
		switch (paramView.getId()) {
		case R.id.img_x:
			keyword = GlobalSingleton.getInstance().getLastKeywords();
			break;
		case R.id.txt_cauta:
			
			hideKeyboard();
			save();
			break;
		case R.id.txt_simbol_oras:
			presentOraseFragment();
			break;
		case R.id.txt_orase:
			hideKeyboard();
			presentOraseFragment();
			break;
		case R.id.txt_locatie:

			// If location is off, a dialog offers to open the location settings with request code
			// 45 through config.context; otherwise the location lookup starts.
			if (!isLocationEnabled(config.context)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						config.context);
				builder.setTitle("Alertă");
				builder.setMessage("Serviciile de locație sunt oprite. Vrei să le pornești?");
				builder.setPositiveButton("Da",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface,
									int paramInt) {
								config.context.startActivityForResult(
										new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS),
										45);
							}
						});
				builder.setNegativeButton("Nu", null);

				AlertDialog mAlertDialog = builder.create();
				mAlertDialog.show();
			} else
				startLocationFetch();

		}
	}

	/**
	 * From API 19 the location mode setting is read, and a missing setting counts as off. Earlier
	 * versions treat a non-empty allowed-providers string as on.
	 */
	public static boolean isLocationEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= 19) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			return locationMode != Settings.Secure.LOCATION_MODE_OFF;

		} else {
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	ArrayList<Integer> locationIds;
	boolean shouldAnimate = false;

	/**
	 * Sets shouldAnimate so the timer blinks the location icon. When a location arrives, its names
	 * fill the city line, its ids become locationIds and the city rows are synced to them; either
	 * callback stops the blinking.
	 */
	public void startLocationFetch() {
		shouldAnimate = true;
		gs.forceLocationUpdate(new LocUpdateListeners() {
			@Override
			public void onLocation(ArrayList<Integer> locationIds,
					ArrayList<String> locations) {
				txtOrase.setText("");
				for (String it : locations) {
					txtOrase.append(it + ", ");
				}
				FiltreFragment.this.locationIds = locationIds;
				String orase = txtOrase.getText().toString();
				if (orase.length() > 3)
					orase = orase.substring(0, orase.length() - 2);
				txtOrase.setText(orase);
				loadOraseArr();
				shouldAnimate = false;
				if (txtOrase.getText().toString().length() < 3) {
					txtOrase.setText("Selectează orașul");
				}

			}

			@Override
			public void onDisabled() {
				shouldAnimate = false;
			}
		});
	}

	/**
	 * Timer state for the location icon: the task ticks every anim_interval_ms, and odd alternates
	 * fade-out and fade-in on each tick.
	 */
	Timer timer;
	TimerTask imgTask;
	public static final int anim_interval_ms = 1000;
	boolean taskStarted = false;

	boolean odd = false;

	/**
	 * A cancelled Timer cannot schedule again, so it is dropped here and onResume creates a new
	 * one through initTimer.
	 */
	@Override
	public void onPause() {
		if (timer != null) {
			timer.cancel();
			imgTask.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		initTimer();
	}

	/**
	 * Starts a tick now and every second after. Each tick hops to the UI thread, since TimerTask
	 * runs on the timer thread. While shouldAnimate is set it alternates fade-out and fade-in;
	 * after that it restores the idle icon once, guarded by initialState.
	 */
	public void initTimer() {
		if (timer == null) {
			timer = new Timer();
			taskStarted = true;
			imgTask = new TimerTask() {
				@Override
				public void run() {
					if (txtSimbolOras != null)
						config.context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (shouldAnimate) {
									initialState = false;
									if (odd) {
										txtLocatie
												.setImageResource(R.drawable.location_purple);
										animAlphaOff();
									} else {
										txtLocatie
												.setImageResource(R.drawable.location_purple);
										animAlphaOn();
									}
									odd = !odd;
								} else if (!initialState){
									txtLocatie
											.setImageResource(R.drawable.searching41);
									initialState = true;
								}
							}
						});
				}
			};
			timer.schedule(imgTask, new Date(), anim_interval_ms);
		}
	}

	boolean initialState = false;

	AlphaAnimation animation1, animation2;

	/**
	 * Lazily creates one fade from 0.6 to full opacity lasting one timer tick and keeps the final
	 * alpha, so the next tick's fade-out starts where this ends.
	 */
	public void animAlphaOn() {
		if (animation1 == null) {
			animation1 = new AlphaAnimation(0.6f, 1);

			animation1.setDuration((long) anim_interval_ms);
			animation1.setStartOffset(0); // start animation immediately
			animation1.setFillAfter(true); // keep the final alpha after animation
		}
		txtLocatie.startAnimation(animation1);
	}

	/**
	 * Mirror of animAlphaOn, fading from full opacity to 0.6 over one tick.
	 */
	public void animAlphaOff() {
		if (animation2 == null) {
			animation2 = new AlphaAnimation(1, 0.6f);

			animation2.setDuration((long) anim_interval_ms);
			animation2.setStartOffset(0); // start animation immediately
			animation2.setFillAfter(true); // keep the final alpha after animation
		}
		txtLocatie.startAnimation(animation2);
	}

	/**
	 * Builds the city rows straight from the global nomenclature, checking those whose id appears
	 * in locationIds; new Integer parses the id string, so ids must be numeric.
	 */
	private void loadInitialOrase() {

		orase_Arr = new ArrayList<CellFilter>();
		for (NomenclatorItem it : GlobalSingleton.getInstance()
				.getNomenclatoare().orase.ro) {
			CellFilter cf = new CellFilter();
			cf.type = 4;
			cf.label = it.label;
			cf.id = it.id;
			if (locationIds != null && locationIds.contains(new Integer(cf.id)))
				cf.checked = true;
			orase_Arr.add(cf);
		}
	}

	/**
	 * With existing rows, each city is checked exactly when its id is in locationIds and unchecked
	 * otherwise; if locationIds is null the rows are left untouched.
	 */
	private void loadOraseArr() {
		if (orase_Arr == null)
			loadInitialOrase();
		else
			for (CellFilter it : orase_Arr) {
				if (locationIds != null)
					if (locationIds.contains(new Integer(it.id)))
						it.checked = true;
					else
						it.checked = false;
			}
	}

	/**
	 * Hands the same row list object and this fragment to the city picker, so checks made there
	 * change orase_Arr directly.
	 */
	private void presentOraseFragment() {

		if (orase_Arr == null)
			loadInitialOrase();

		OraseFiltreFragment form = new OraseFiltreFragment();
		form.orase = orase_Arr;
		form.parent = this;
		addFragment(form);

	}

	/**
	 * Takes the picker's list as the new city rows and rebuilds the city line. In live mode it
	 * saves after a 100 ms delay.
	 */
	public void onOraseSelected(ArrayList<CellFilter> list) {
		orase_Arr = list;
		txtOrase.setText("");
		for (CellFilter it : orase_Arr) {
			if (it.checked)
				txtOrase.append(it.label + ", ");
		}
		String orase = txtOrase.getText().toString();
		if (orase.length() > 3)
			orase = orase.substring(0, orase.length() - 2);
		txtOrase.setText(orase);

		if (hasLiveFilters) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					save();
				}
			}, 100);
		}

		if (txtOrase.getText().toString().length() < 3) {
			txtOrase.setText("Alege un oraș");
		}
	}
}
