/*
 * Shows the limbi list with bullet-style rows and lets the user pick exactly one language. Tapping
 * a row unchecks every entry, checks the tapped one and redraws the list. Tapping the image sends
 * the chosen name and id to the registered listener and leaves the screen. limbi must be set
 * before the view is created, and a listener must be set before a confirm.
 */
package com.hm.eJobsUsers.ui.profil.edit;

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

public class LanguageSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public boolean bullets;
	LangCellAdapter adapter;
	ListView list;
	ImageView img;
	LangCellContainer selectedLang;
	public ArrayList<LangCellContainer> limbi;

	LangSelectedListeners listeners;

	public LanguageSelectFragment() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_orase, null);

		view.setOnClickListener(this);

		list = (ListView) view.findViewById(R.id.list);
		img = (ImageView) view.findViewById(R.id.img);

		adapter = new LangCellAdapter(getActivity(), R.layout.cell_filter, limbi, true);

		list.setAdapter(adapter);

		list.setOnItemClickListener(this);
		img.setOnClickListener(this);
		return view;
	}

	public void setListeners(LangSelectedListeners listeners) {
		this.listeners = listeners;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img:
				// Confirming before any row has been tapped does nothing.
				if (selectedLang == null) return;
				listeners.onLangSelected(selectedLang.nume, selectedLang.id);
				getActivity().onBackPressed();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every flag first keeps at most one language checked.
		for (LangCellContainer lang : limbi) {
			lang.checked = false;
		}
		selectedLang = limbi.get(position);
		limbi.get(position).checked = true;

		adapter.notifyDataSetChanged();
	}

	public interface LangSelectedListeners {
		void onLangSelected(String langname, int langid);
	}
}
