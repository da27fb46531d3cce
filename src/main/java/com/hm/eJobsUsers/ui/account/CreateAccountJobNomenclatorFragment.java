/*
 * Shows a list of CellFilter options for one job nomenclator during signup and reports the chosen
 * ids to the job step after every tap. The caller sets receivedArr, type, isMultiSelect and
 * cParent; onCreateView hands receivedArr and isMultiSelect to the adapter, so those two must be
 * set before the view is built. A tap either makes the tapped row the only checked one
 * (career-level type) or toggles it. The list is then refreshed, and the checked ids from
 * createSource are passed to cParent.saveSelection together with type.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.search.CellFilter;
import com.hm.eJobsUsers.ui.search.CellFilterAdapter;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class CreateAccountJobNomenclatorFragment extends BaseFragment {

    ListView nomenclatorList;
    CellFilterAdapter nomenclatorAdapter;

    public boolean isMultiSelect = false;

    int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

    @Override
    public void onStart() {
        super.onStart();
        // Saves the activity window's mode before switching to ADJUST_PAN; onStop writes it back.
        mode=getActivity().getWindow().getAttributes().softInputMode;
        GlobalSingleton.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    @Override
    public void onStop() {
        super.onStop();
        GlobalSingleton.context.getWindow().setSoftInputMode(mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_account_job_nomenclator, null);

        nomenclatorList = (ListView) rootView.findViewById(R.id.listView_nomenclator);
        nomenclatorAdapter = new CellFilterAdapter(getActivity(), R.layout.cell_filter, receivedArr);
        // Copied once here, so changing isMultiSelect afterwards does not reach the adapter.
        nomenclatorAdapter.isMultiSelect = this.isMultiSelect;
        nomenclatorAdapter.isFromSignup = true;

        nomenclatorList.setAdapter(nomenclatorAdapter);
        nomenclatorList.setOnItemClickListener(baseListener);
        return rootView;
    }

    public CreateAccountFragmentJob cParent;

    public CreateAccountFragmentJob.NomenclatorType type;

    public ArrayList<CellFilter> receivedArr;

    ArrayList<CellFilter> industrie_Arr;
    ArrayList<CellFilter> departamente_Arr;
    ArrayList<CellFilter> orase_Arr;
    ArrayList<CellFilter> nivel_Arr;
    ArrayList<CellFilter> perioada_Arr;


    /**
     * Collects the ids of checked entries in receivedArr order and parses each as an int. For
     * example, ids "3", "7" and "12" with 7 and 12 checked give [7, 12]. A non-numeric id throws
     * NumberFormatException, and nothing checked gives an empty array.
     */
    private Integer[] createSource() {
        ArrayList<CellFilter> arr = new ArrayList<>();

        for (CellFilter tempFilter : receivedArr) {
            if (tempFilter.checked) {
                arr.add(tempFilter);
            }
        }

        Integer[] arrToReturn = new Integer[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            arrToReturn[i] = Integer.parseInt(arr.get(i).id);
        }
        return arrToReturn;
    }

    AdapterView.OnItemClickListener baseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView lv = (ListView) parent;
            // Career level keeps a single selection: every row is unchecked first and then only
            // the tapped one is set, so tapping an already checked row leaves it checked.
            if (type == CreateAccountFragmentJob.NomenclatorType.T_NIVELCARIERA) {
                for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                    ((CellFilter) lv.getAdapter().getItem(i)).checked = false;
                }

                ((CellFilter) lv.getAdapter().getItem(position)).checked = true;
            }else{
                // Other types flip the tapped row, allowing any number of checks.
                CellFilter myTempFilter = (CellFilter) lv.getAdapter().getItem(position);
                myTempFilter.checked =! myTempFilter.checked;
            }
            ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();

            // Without cParent the checks change on screen but nothing is saved.
            if (cParent != null) {
                Integer[] selectedStuff = createSource();
                cParent.saveSelection(selectedStuff, type);
            }
        }
    };
}
