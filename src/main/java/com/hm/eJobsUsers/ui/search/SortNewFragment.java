package com.hm.eJobsUsers.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.BaseFragment;

import java.util.ArrayList;

/**
 * Single-choice list: a tap marks the row, closes the screen and hands the row's id to
 * cellListener.
 * The close button leaves without choosing.
 */
public class SortNewFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Set this before the view is created; a null list shows no rows. The checked flags are
     * changed in place.
     */
    public ArrayList<CellFilter> cellList;
    public CellListener cellListener;

    ListView list;
    ImageView img;
    CellFilterAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = inflater.inflate(R.layout.fragment_orase, null);
        // Taps on empty space must not reach the screen underneath.
        ret.setOnClickListener(this);
        list = (ListView) ret.findViewById(R.id.list);
        img = (ImageView) ret.findViewById(R.id.img);
        img.setOnClickListener(this);
        if (cellList == null)
            cellList = new ArrayList<CellFilter>();
        adapter = new CellFilterAdapter(getActivity(), R.layout.cell_filter, cellList);
        // Single-choice mode, so a row is drawn as the one chosen.
        adapter.isMultiSelect = false;
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return ret;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.img) {
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // All rows are cleared first, so exactly one row is checked afterwards.
        for (CellFilter c : cellList)
            c.checked = false;
        // The row is kept here so its id can still be read after the screen closes.
        CellFilter selected = cellList.get(position);
        selected.checked = true;
        adapter.notifyDataSetChanged();

        // Closed first: closing cancels every pending request (BaseFragment.onDestroy), so the
        // listener's request must start after it.
        if (getActivity() != null)
            getActivity().onBackPressed();

        // The listener is optional; without it a tap only marks the row and closes the screen.
        if (cellListener != null)
            cellListener.onClickCell(selected.id);
    }
}
