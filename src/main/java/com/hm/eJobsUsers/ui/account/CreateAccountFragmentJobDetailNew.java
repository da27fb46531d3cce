/*
 * Shows a checklist screen where the user picks filter values of one nomenclator kind (cities,
 * departments, career level, study level or job type) from the shared `source` list, with a
 * counter and a summary footer. The caller must set `source`, `type` and `listeners` before the
 * view is created. Taps toggle the `checked` flag directly on the `CellFilter` objects, and each
 * toggle re-renders the counter and footer. On destroy, the choices are handed to the listener if
 * Save was pressed. Otherwise every `checked` flag is put back to the value recorded when the view
 * was built.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.search.CellFilter;

import java.util.ArrayList;
import java.util.Iterator;

public class CreateAccountFragmentJobDetailNew extends BaseFragment {

	View rootView;
	ListView list;
	ImageView citiesImg;
	ImageView abroadImg;
	/**
	 * Selects the titles, hints, limits and list sizing used by every text helper and by
	 * `initTextsMax`. Left at `T_UNSET`, the screen shows empty texts and keeps the default
	 * layout.
	 */
	public CreateAccountFragmentJobNew.NomenclatorType type = CreateAccountFragmentJobNew.NomenclatorType.T_UNSET;
	AccListJObAdapter adapter;
	EditText search;
	TextView back, save, title, footer, counter, bottom, allCities, abroad;
	View	search_view,	pin;

	/**
	 * Receives the edited list, its kind and the footer summary text once the fragment is
	 * destroyed after Save.
	 */
	public  interface OnFiltersSet {
		public void onSelectedFilters(ArrayList<CellFilter> source, CreateAccountFragmentJobNew.NomenclatorType nomType, String  text);
	}

	public  OnFiltersSet listeners;

	/**
	 * Shared with the caller, not copied: toggles here change the caller's objects, which is why
	 * `onDestroy` restores them when the user leaves without saving.
	 */
	public ArrayList<CellFilter> source;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.create_job_detail, null);
		// Snapshots each item's checked state by index before any tap, so `onDestroy` can roll
		// back to it.
		for(int i = 0 ; i < source.size() ; i ++ )
			initialSourceValues.add(source.get(i).checked);

		initViews();
        initTextsMax();
		return rootView;
	}
    /**
     * For cities and departments, gives a counter text of the form "selected 0 of maxim", for
     * example "Ai selectat 0 din 10". The other kinds get a label without numbers.
     */
    public String getZeroSelectionText()
        {
            switch (type) {
                case T_ORASE:
                    return "Ai selectat 0 din "+maxim;
                case T_DEPARTAMENTE:
                    return "Ai selectat 0 din "+maxim;
                case T_NIVELCARIERA:
                   return "Ai selectat";
                case T_NIVELSTUDII:
                  return "Ai selectat";
                case T_TIPJOB:
                    return "Ai selectat";
                case T_UNSET:
                    return "";
                default:
                    return "";
            }
        }
    public String getSelectionText(int selected)
        {
            switch (type) {
                case T_ORASE:
                    return "Ai selectat "+selected+" din "+maxim;
                case T_DEPARTAMENTE:
                    return "Ai selectat "+selected+" din "+maxim;
                case T_NIVELCARIERA:
                    return "Ai selectat";
                case T_NIVELSTUDII:
                    return "Ai selectat";
                case T_TIPJOB:
                    return "Ai selectat";
                case T_UNSET:
                    return "";
                default:
                    return "";
            }
        }
    /**
     * Footer text meaning "all of this kind", shown when nothing is checked.
     */
    public String getFullSelectionText()
        {
            switch (type) {
                case T_ORASE:
                    return "Toate orașele din România si străinătate";
                case T_DEPARTAMENTE:
                    return "Toate departamentele";
                case T_NIVELCARIERA:
                    return "Toate nivelele de cariera";
                case T_NIVELSTUDII:
                    return "Toate nivelele de studii";
                case T_TIPJOB:
                    return "Toate tipurile de joburi";
                case T_UNSET:
                    return "";
                default:
                    return "";
            }
        }

	/**
	 * Set only by the Save button; read in `onDestroy` to choose between reporting the choices and
	 * rolling them back.
	 */
	boolean saveChanges;
	ArrayList<Boolean> initialSourceValues = new ArrayList<Boolean>();
	String titles [] = {};
	String searchTexts [] = {};
	String bottomTexts [] = {};
	/**
	 * Needs `initViews` to have run first, because it writes to the views found there. It also
	 * sets `maxim` before `refreshData`, so the first counter text uses the right limit.
	 */
	private void initTextsMax() {
		switch (type){
			case T_ORASE:
				title.setText("Unde vrei să lucrezi?");
				search.setHint("Caută orașe sau țări");
				bottom.setText("Toate orașele din România si străinătate");
				search_view.setVisibility(View.VISIBLE);
				pin.setVisibility(View.VISIBLE);
				this.maxim = 10;
				// Searchable kinds give the list weight 1 so it fills the remaining space.
				LinearLayout.LayoutParams rrt2 = (LinearLayout.LayoutParams) list.getLayoutParams();
				rrt2.weight=1;
				list.setLayoutParams(rrt2);
			break;
			case T_DEPARTAMENTE:
				title.setText("Alege departamente");
				search.setHint("Caută departamente");
				bottom.setText("Toate departamentele");
				search_view.setVisibility(View.VISIBLE);
				pin.setVisibility(View.GONE);
				this.maxim = 10;
				LinearLayout.LayoutParams rrt = (LinearLayout.LayoutParams) list.getLayoutParams();
				rrt.weight=1;
				list.setLayoutParams(rrt);
			break;
			case T_NIVELCARIERA:
				title.setText("Nivel carieră");
				bottom.setText("Toate nivelele de cariera");
				search_view.setVisibility(View.GONE);
				pin.setVisibility(View.GONE);
				this.maxim = 10;
				LinearLayout.LayoutParams rrt1 = (LinearLayout.LayoutParams) list.getLayoutParams();
				// Short fixed lists get an exact height of 45dp per row plus 10dp. For example, 4
				// items give 190dp, converted to pixels.
				rrt1.height= (int) config.convertDpToPixel(source.size()*45 + 10);
				list.setLayoutParams(rrt1);

			break;
			case T_NIVELSTUDII:
				title.setText("Nivel studii");
				bottom.setText("Toate nivelele de studii");
				search_view.setVisibility(View.GONE);
				pin.setVisibility(View.GONE);
				this.maxim = 10;
				LinearLayout.LayoutParams rrt4 = (LinearLayout.LayoutParams) list.getLayoutParams();
				rrt4.height= (int) config.convertDpToPixel(source.size()*45 + 10);
				list.setLayoutParams(rrt4);
			break;
			case T_TIPJOB:
				title.setText("Nivel tip job");
				bottom.setText("Toate tipurile de joburi");
				search_view.setVisibility(View.GONE);
				pin.setVisibility(View.GONE);
				this.maxim = 10;
				LinearLayout.LayoutParams rrt3 = (LinearLayout.LayoutParams) list.getLayoutParams();
				rrt3.height= (int) config.convertDpToPixel(source.size()*45 + 10);
				list.setLayoutParams(rrt3);
				break;
            case T_UNSET:
                break;
            default:


        }
		refreshData();
	}



	private void initViews() {
		search_view = rootView.findViewById(R.id.search_view);
		pin	= rootView.findViewById(R.id.pin);

		footer = (TextView ) rootView.findViewById(R.id.footer);

		counter = (TextView ) rootView.findViewById(R.id.counter);
		back = (TextView) rootView.findViewById(R.id.txt16);
		save = (TextView) rootView.findViewById(R.id.txt17);
		title = (TextView) rootView.findViewById(R.id.textView13);
		search =  (EditText ) rootView.findViewById(R.id.edt_search);
		bottom =  (TextView ) rootView.findViewById(R.id.footer);

		allCities =  (TextView ) rootView.findViewById(R.id.tx1);
		abroad =  (TextView ) rootView.findViewById(R.id.tx1);


		citiesImg = (ImageView) rootView.findViewById(R.id.img_email);
		abroadImg = (ImageView) rootView.findViewById(R.id.img_phone);


		back.setTypeface(TypeFaces.getMontSerratBold());
		save.setTypeface(TypeFaces.getMontSerratBold());
		title.setTypeface(TypeFaces.getMontSerratBold());
		counter.setTypeface(TypeFaces.getMontSerratBold());

		search.setTypeface(TypeFaces.getOpenSans());
		footer.setTypeface(TypeFaces.getOpenSans());
		bottom.setTypeface(TypeFaces.getOpenSans());

        allCities.setTypeface(TypeFaces.getOpenSans());
        abroad.setTypeface(TypeFaces.getOpenSans());

		list =  (ListView)  rootView.findViewById(R.id.list);
		// `list` is created here, after the views that `initTextsMax` resizes; `gs.context` is the
		// hosting activity.
		adapter =  new AccListJObAdapter(gs.context, 0, source);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CellFilter cellFilter = adapter.getItem(position);
				// With a limit of 1 the list acts as single choice: all items are cleared before
				// the tapped one is toggled back on. Otherwise, checking a new item is ignored
				// once the limit is reached, while unchecking is always allowed. For example, with
				// 10 of 10 checked, tapping an unchecked row does nothing.
				if(maxim == 1) {
					for(CellFilter j : source)
						j.checked = false;
				} else 	if(getSelectedCount() >= maxim && !cellFilter.checked)
					return;

				// The count is taken over the whole `source`, not the filtered rows, so the limit
				// holds across searches.
				cellFilter.checked = !cellFilter.checked;
				adapter.notifyDataSetChanged();
				refreshData();
			}
		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Filters on every edit, using the full current text.
				filterItems(editable.toString());
			}
		});
		rootView.findViewById(R.id.img16).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view) {
				gs.context.onBackPressed();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view) {
				gs.context.onBackPressed();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View view) {
				// Setting the flag before leaving makes `onDestroy` report the choices instead of
				// restoring them.
				saveChanges = true;
				gs.context.onBackPressed();
			}
		});
	}
	private void filterItems(String str) {
		// Clearing the search text rebuilds the adapter over the full `source`.
		if (str.length() <1) {
			adapter = new AccListJObAdapter(gs.context, 0, source);
			list.setAdapter(adapter);
			return;
		}

		ArrayList<CellFilter> filterred = new  ArrayList<CellFilter>();
		// Case-insensitive substring match on the label. The filtered list holds the same
		// `CellFilter` objects, so checking a row here also updates `source`.
		for (  int i=0; i <  source.size(); i++)
			if (  source.get(i).label .toLowerCase().contains(str.toLowerCase()))
				filterred.add(source.get(i));

		adapter = new AccListJObAdapter(gs.context, 0, filterred);
		list.setAdapter(adapter);
	}
	private void refreshData(){
		// The count is recomputed on each call from the `checked` flags; nothing is cached.
		if (getSelectedCount() == 0 ) {
			counter.setText(getZeroSelectionText());
			footer.setText(getFullSelectionText());
		} else {
			counter.setText(getSelectionText(getSelectedCount()));
			footer.setText(getFullSelectionContents());
		}
	}

	/**
	 * Linear scan of the whole `source`, regardless of any active search filter.
	 */
	public int getSelectedCount() {
		int selected  = 0;
		for(CellFilter j : source)
			if(j.checked)
				selected ++;

		return selected ;
	}

	// Joins the first four selected labels and appends a note for the remaining ones.
	public String getFullSelectionContents() {
		String display = "";
		String contents = "";

		int count  = 0;
		ArrayList<String> labels = new ArrayList<>();
		for(CellFilter j : source) {
			if (j.checked) {
				count++;
				labels.add(j.label );
			}
			// Skips ahead until the 4th checked item is reached, then picks the suffix and stops.
			// With 5 selected the suffix is " + inca 1"; with 7 selected it is " + alte 3". With 3
			// or fewer selected the loop finishes without a suffix.
			if(count < 4 ) continue;
			if(getSelectedCount() == 5)
				contents = " + inca 1";
			else if(getSelectedCount() > 5 )
				contents = " + alte "+(getSelectedCount() - 4);
			break;
		}

		for (String j : labels) {
			display += ", "+j;
		}


		// Drops the leading ", " added before the first label. For example, ", Cluj, Iasi" becomes
		// "Cluj, Iasi". `refreshData` calls this only when at least one item is checked, so
		// `display` is never empty here.
		display = display.substring(2);
		display += contents;

		return display;
	}

	/**
	 * Maximum number of checked items; `initTextsMax` sets it for each kind and the click handler
	 * enforces it.
	 */
	int maxim = 10;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The summary passed on is the footer text last written by `refreshData`. `listeners` must
		// be non-null on this path.
		if(saveChanges)
			listeners.onSelectedFilters(source, type, footer.getText().toString());
		else {
			// Restores each flag by index from the snapshot, undoing every toggle made on this
			// screen.
			for(int i = 0 ; i < source.size() ; i ++ )
				source.get(i).checked = initialSourceValues.get(i);
		}
	}


}
