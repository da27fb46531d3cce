/*
 * Shows a numeric entry field above a single-choice list of CellFilter rows and reports both
 * values to a CreateAccountFragmentJob parent. The caller sets receivedArr, type and cParent
 * before the view is built, since receivedArr feeds the adapter. Each list click leaves the tapped
 * row as the only checked one. When cParent is set, the click also passes [typed number, checked
 * row id] with type to saveSelection, so typing alone reports nothing.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.search.CellFilter;
import com.hm.eJobsUsers.ui.search.CellFilterAdapter;

import java.util.ArrayList;

public class SalariuFragment extends BaseFragment{

    EditText salariu;
    public ArrayList<CellFilter> receivedArr;
    public CreateAccountFragmentJob.NomenclatorType type;
    public CreateAccountFragmentJob cParent;
    ListView nomenclatorList;
    CellFilterAdapter nomenclatorAdapter;

    AdapterView.OnItemClickListener baseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView l = (ListView) parent;

            // Clearing every row first leaves exactly the tapped row checked after each click, so
            // getMoneda sees that row.
            for(int i = 0; i <l.getAdapter().getCount(); i++){
                CellFilter filter = (CellFilter) l.getAdapter().getItem(i);
                filter.checked = false;
            }
            CellFilter filter = (CellFilter) l.getAdapter().getItem(position);
            filter.checked = true;
            ((ArrayAdapter)l.getAdapter()).notifyDataSetChanged();

            if(cParent != null){
                Integer [] arr = createSource();
                cParent.saveSelection(arr, type);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_account_job_nomenclator, null);
        // Makes the salariu section of the shared nomenclator layout visible and binds its edit
        // text.
        v.findViewById(R.id.salariu).setVisibility(View.VISIBLE);
        salariu = (EditText) v.findViewById(R.id.edt);
        nomenclatorList = (ListView) v.findViewById(R.id.listView_nomenclator);
        nomenclatorAdapter = new CellFilterAdapter(getActivity(), R.layout.cell_filter, receivedArr);
        nomenclatorAdapter.isFromSignup = true;
        nomenclatorList.setAdapter(nomenclatorAdapter);
        nomenclatorList.setOnItemClickListener(baseListener);
        return v;
    }

    /**
     * Index 0 holds the typed value and index 1 the checked row id. For example, text "3500" with
     * the row of id "2" checked gives [3500, 2].
     */
    private Integer[] createSource(){
        Integer[] arr = new Integer[2];
        arr[0] = getSelected();
        arr[1] = getMoneda();
        return arr;
    }

    /**
     * Empty text yields 0 without parsing.
     */
    public int getSelected(){
        if(salariu.getText().length() > 0)
            return Integer.parseInt(salariu.getText().toString());
        else
            return 0;
    }

    /**
     * Returns the id of the first checked row as an int, or 0 when no row is checked.
     */
    public int getMoneda(){
        for(CellFilter c : receivedArr){
            if(c.checked)
                return Integer.parseInt(c.id);
        }
        return 0;
    }
}
