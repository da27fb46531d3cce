/*
 * Lets the user pick cities from CellFilter rows that the caller puts in orase before the view is
 * built. onCreateView sorts them with reOrder and binds them to a CellFilterAdapter, copying
 * isMultiSelect to it, so that flag must be set first. Taps flip checked flags on the shared list
 * objects. The img view then hands the same list to the parent fragment, if it is a
 * SearchFragment, HomeFragment or FiltreFragment, and goes back.
 */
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
import com.hm.eJobsUsers.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OraseFiltreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public ArrayList<CellFilter> orase;
	ListView         list;
	ImageView        img;
	CellFilterAdapter adapter;
	/**
	 * Position of the last tap in the sorted list, or -1 before any tap.
	 */
	public boolean isMultiSelect=true;	int lastItemSelectedPosition=-1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View ret = inflater.inflate(R.layout.fragment_orase, null);
		ret.setOnClickListener(this);
		list = (ListView) ret.findViewById(R.id.list);
		img = (ImageView) ret.findViewById(R.id.img);
		if( orase!=null ){
			reOrder();
			adapter = new CellFilterAdapter(getActivity(), R.layout.cell_filter, orase);
			adapter.isMultiSelect = isMultiSelect;
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			img.setOnClickListener(this);
		}
		return ret;
	}

	public void reOrder()
	{
		if( orase==null || orase.size()==0 )
			return;
		// Collections.sort is stable, so the three sorts below combine into one order: by order,
		// then by order1, then by label. Checked rows get 1, 2, 3 in their current list order, id
		// "381" gets 50, ids matched by the ".49." lookup get 51 upward, and the rest get 99.
		int i = 51;
		int checkedIdx = 1;
		for(CellFilter c : orase){
			c.order = 99;
			if( c.id.equalsIgnoreCase("381") )
				c.order = 50;
			else if( ".49.".contains( "."+c.id+"." ) ){
				c.order = i;
				i++;
			}

			if(c.checked){
				c.order = checkedIdx;
				checkedIdx++;
			}

		}

		// compareTo is case-sensitive, so uppercase letters sort before lowercase ones.
		Collections.sort(orase, new Comparator<CellFilter>(){
			@Override
			public int compare(CellFilter c1, CellFilter c2)
			{
				return c1.label.compareTo(c2.label);
			}
		});

		// orasele scrise cu majuscule ajung dupa celelalte
		for(CellFilter c : orase){
			if( c.label.equals( c.label.toUpperCase() ) )
				c.order1 = 999;
			else
				c.order1 = 99;
		}
		Collections.sort(orase, new Comparator<CellFilter>(){
			@Override
			public int compare(CellFilter c1, CellFilter c2)
			{
				return c1.order1-c2.order1;
			}
		});


		// ordonarea finala dupa order, bifatele primele
		Collections.sort(orase, new Comparator<CellFilter>(){
			@Override
			public int compare(CellFilter c1, CellFilter c2)
			{
				// Subtracting is safe here because both keys stay between 1 and 999.
				return c1.order-c2.order;

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Nothing is copied back: the parent receives the list whose flags the taps already
		// changed, and those changes stay even when the parent is of another type.
		if( v.getId()==R.id.img ){
			if( parent!=null){
				if( parent instanceof SearchFragment )
				 ( (SearchFragment)parent).onOraseSelected(orase);
				else
				if( parent instanceof HomeFragment)
					 ( (HomeFragment)parent).onOraseSelected(orase);
				else
				if( parent instanceof FiltreFragment )
					( (FiltreFragment)parent).onOraseSelected(orase);
			}

			if( getActivity()!=null )
				getActivity().onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Multi-select toggles; single-select moves the check, and the first tap clears any other check and toggles.
		if(isMultiSelect){
			CellFilter c = orase.get(position);
			c.checked = !c.checked;
		}else if(lastItemSelectedPosition!=-1){
			// Tapping the row that is already checked clears it and then checks it again, so in
			// this mode a row cannot be unchecked.
			orase.get(lastItemSelectedPosition).checked = false;
			orase.get(position).checked = true;
		}else{
			CellFilter c = orase.get(position);
			for(CellFilter o : orase)
				if( o!=c )
					o.checked = false;
			c.checked = !c.checked;
		}
		lastItemSelectedPosition=position;
		adapter.notifyDataSetChanged();
	}
}
