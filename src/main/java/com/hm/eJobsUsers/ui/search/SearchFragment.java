/*
 * Runs a job search from a keyword and a set of checked cities. The keyword comes from typing,
 * from the keyboard's search or done key, or from a tapped history suggestion. The city list is
 * built from the loaded lookup lists and checked from the saved city filter. The city picker edits
 * the list in place and calls back onOraseSelected, which saves the filter and redraws the city
 * line. search() then builds a results screen and a filters screen that point at each other and
 * passes them the checked cities.
 */
package com.hm.eJobsUsers.ui.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.ui.BaseFragment;

import java.util.ArrayList;

/**
 * Keyword and city search screen. Searching opens the filters and the results in one transaction,
 * results on top, as the home screen does.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

    EditText edtKeyword;
    Typewriter txtOrase;
    ListView listSuggestions;
    TextView txtCauta;
    /**
     * Every known city with its checked flag; the same list object is handed to the city picker
     * and the filters screen, so their changes show here.
     */
    ArrayList<CellFilter> orase_Arr;
    ArrayList<SearchTermContainer> localSuggestions;

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_keyword, null);
        // The root view matches no case in onClick, so taps on empty space stop here instead of
        // reaching the screen underneath.
        rootView.setOnClickListener(this);

        edtKeyword = (EditText) rootView.findViewById(R.id.edt_search_keyword);
        txtOrase = (Typewriter) rootView.findViewById(R.id.txt_search_orase);
        txtCauta = (TextView) rootView.findViewById(R.id.txt_search_cauta);
        listSuggestions = (ListView) rootView.findViewById(R.id.list_search_suggestions);
        edtKeyword.setTypeface(TypeFaces.getMyriadPro());
        txtOrase.setTypeface(TypeFaces.getMyriadPro());
        txtCauta.setTypeface(TypeFaces.getMyriadProBold());

        rootView.findViewById(R.id.img_search_back).setOnClickListener(this);
        txtCauta.setOnClickListener(this);
        txtOrase.setOnClickListener(this);

        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search and the done key run the search; returning true consumes the
                // action, and any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                    return true;
                }
                return false;
            }
        });

        localSuggestions = config.getKeywordsContainers();
        listSuggestions.setAdapter(new SearchTermAdapter(getActivity(), R.layout.cell_suggestion, localSuggestions, true));
        listSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped suggestion replaces the field's text and the cursor moves to its end
                // before the search runs.
                edtKeyword.setText(localSuggestions.get(position).term);
                edtKeyword.setSelection(edtKeyword.getText().length());
                search();
            }
        });

        // The saved city filter is shown checked, the same list the home screen keeps.
        loadInitialOrase();
        // This reads orase_Arr, so loadInitialOrase must run first. Ids are matched ignoring case,
        // and saved ids with no matching city are ignored.
        String[] saved = gs.getFilter(gs.ORASE_KEY);
        if (saved != null) {
            for (CellFilter filter : orase_Arr) {
                for (String id : saved) {
                    if (id.equalsIgnoreCase(filter.id))
                        filter.checked = true;
                }
            }
        }
        showOrase();

        return rootView;
    }

    @Override
    public String getScreenName() {
        return "Cautare";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search_back:
                config.removeSoftKeyboard(edtKeyword);
                getActivity().onBackPressed();
                break;
            case R.id.txt_search_cauta:
                search();
                break;
            case R.id.txt_search_orase:
                config.removeSoftKeyboard(edtKeyword);
                OraseFiltreFragment fragment = new OraseFiltreFragment();
                // The picker gets this list itself, not a copy, and parent lets it report back
                // through onOraseSelected.
                fragment.orase = orase_Arr;
                fragment.parent = this;
                addFragment(fragment);
                break;
        }
    }

    private void loadInitialOrase() {
        orase_Arr = new ArrayList<>();
        try {
            // A null anywhere in this chain, such as lookup lists that are not loaded yet, lands
            // in the catch and leaves orase_Arr empty or partly filled.
            for (NomenclatorResult.NomenclatorItem item : GlobalSingleton.getInstance().getNomenclatoare().orase.ro) {
                CellFilter filter = new CellFilter();
                filter.type = CellFilter.TYPE_ORASE;
                filter.label = item.label;
                filter.id = item.id;
                orase_Arr.add(filter);
            }
        } catch (NullPointerException e) {
            // lookup lists not loaded: no city to choose
        }
    }

    /**
     * Called by the city picker with the whole list; the checked cities become the saved city
     * filter (none checked clears it).
     */
    public void onOraseSelected(ArrayList<CellFilter> orase) {
        orase_Arr = orase;
        // Checked ids are joined with commas and split back into an array, for example "1" and "5"
        // become "1,5" and then {"1", "5"}; with none checked, null is saved instead.
        StringBuilder ids = new StringBuilder();
        for (CellFilter filter : orase_Arr) {
            if (filter.checked) {
                if (ids.length() > 0)
                    ids.append(",");
                ids.append(filter.id);
            }
        }
        if (ids.length() > 0)
            gs.saveFilter(ids.toString().split(","), gs.ORASE_KEY);
        else
            gs.saveFilter(null, gs.ORASE_KEY);
        showOrase();
    }

    private void showOrase() {
        txtOrase.setText("");
        for (CellFilter filter : orase_Arr) {
            if (filter.checked)
                txtOrase.append(filter.label + ", ");
        }
        String orase = txtOrase.getText().toString();
        // Strips the trailing ", ", so "Iasi, " (six characters) becomes "Iasi".
        if (orase.length() > 3)
            orase = orase.substring(0, orase.length() - 2);
        txtOrase.setText(orase);
        // With no city checked the text stays empty, so the prompt is shown instead.
        if (txtOrase.getText().toString().length() < 3)
            txtOrase.setText("Alege un oraș");
    }

    private void search() {
        String keyword = edtKeyword.getText().toString();
        // An empty keyword is not saved to history, but the search still runs with "".
        if (keyword.length() > 0)
            config.saveKeyword(keyword);

        ResultsFragment resultsFragment = new ResultsFragment();
        resultsFragment.keyword = keyword;

        FiltreFragment elFragment = new FiltreFragment();
        // The two new screens hold references to each other, so the filters screen can act on
        // these results.
        elFragment.parent = resultsFragment;
        elFragment.hasLiveFilters = true;
        resultsFragment.fragment_filtre = elFragment;

        ArrayList<Integer> oraseFromParent = new ArrayList<>();
        for (CellFilter filter : orase_Arr) {
            if (filter.checked)
                oraseFromParent.add(Integer.parseInt(filter.id));
        }
        // City data is passed only when at least one city is checked; otherwise both new screens
        // get no city list.
        if (oraseFromParent.size() > 0) {
            resultsFragment.oraseFromParent = oraseFromParent;
            resultsFragment.oraseFromParentCells = orase_Arr;
            elFragment.orase_Arr = orase_Arr;
        }

        config.removeSoftKeyboard(edtKeyword);
        // Filters first, results on top; one back press closes both.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, elFragment);
        transaction.add(R.id.container, resultsFragment);
        transaction.addToBackStack("");
        // commitAllowingStateLoss also commits after the activity has saved its state, but then
        // the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
