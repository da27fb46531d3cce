/*
 * Lets the user choose which licence categories (letters A to E) they hold and the licence issue
 * date, then sends both to the server. The screen starts from the permisc and datapermis values
 * set by the caller, falling back to the stored CV value for the categories. Checkbox listeners
 * keep the permis flags in step, and the date button opens a picker that formats the date and
 * checks that it is not in the future. Saving joins the checked letters into a comma list and,
 * only if the date passed that check, sends a Volley request; on success it shows a notice,
 * refreshes the parent and leaves the screen.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.dialogs.FAP;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditeazaPermis extends BaseCvEditFragment {

	/**
	 * One flag per letter in litere at the same index, filled from the stored string on load and
	 * then updated by the checkboxes.
	 */
	final boolean[] permis = new boolean[5];
	final String[] litere = {"A", "B", "C", "D", "E"};

	public String permisc, datapermis;

	public int title;

	/**
	 * Cleared when the picked date is after today, and while false the save button sends nothing;
	 * starting as true lets a save go through without a date being picked.
	 */
	boolean validPermis = true;

	View view = null;
	public String lang;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = R.string.other_info_permis;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_telefon_permis2, container, false);
		// Registering a listener makes the root clickable, so taps on empty areas are consumed
		// here rather than passing to views underneath.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.view = view;

		// The labels switch to English only when the CV language is en; any exception, such as one
		// from a null language, is swallowed and the default labels stay.
		try {
			if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
				((TextView) view.findViewById(R.id.tx_1)).setText("When was the licence emitted?");
				((TextView) view.findViewById(R.id.btnokPermis)).setText("Save");
				((TextView) view.findViewById(R.id.bt_cancel)).setText("Cancel");
			}
		} catch (Exception e) {

		}

		final Button btn = (Button) view.findViewById(R.id.btndataPermis);
		btn.setText(datapermis);
		final CheckBox[] boxs = {(CheckBox) view.findViewById(R.id.c1),
				(CheckBox) view.findViewById(R.id.c2),
				(CheckBox) view.findViewById(R.id.c3),
				(CheckBox) view.findViewById(R.id.c4),
				(CheckBox) view.findViewById(R.id.c5)};

		// A value set by the caller wins; otherwise the categories come from the shared CV object.
		if (permisc == null) {
			permisc = gs.cv.permisc;
		}
		// Matching is by substring, so a stored "B,C" sets the flags at index 1 and 2, and the
		// loop below checks the matching boxes.
		if (permisc != null) {
			for (int i = 0; i < permis.length; i++) {
				if (permisc.contains(litere[i])) {
					permis[i] = true;
				}
			}
		}
		for (int i = 0; i < permis.length; i++) {
			if (permis[i]) {
				boxs[i].setChecked(true);
			}
		}

		btn.setOnClickListener(new View.OnClickListener() {
			// Today's date is captured once, when this listener is created, and serves both as the
			// picker's starting date and as the upper bound for validation.
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);

			@Override
			public void onClick(View v) {
				FAP newFragment = new FAP(true, mDay, mMonth, mYear);
				newFragment.ds = new FAP.DateSetter() {
					@Override
					public void OnSetDateReal(int year, int month, int day) {
						validPermis = true;
						// Compares year, then month, then day, so only a date strictly after the
						// captured day is rejected; for example, the same year and month with the
						// day one higher sets the flag to false.
						if ((year > mYear)) {
							validPermis = false;
						} else if (year == mYear) {
							if (month > mMonth) {
								validPermis = false;
							} else if (month == mMonth) {
								if (day > mDay) {
									validPermis = false;
								}
							}
						}

						// Month and day are zero-padded to two digits for display; for example,
						// month 3 and day 7 in year Y show as "07-03-Y" on the button.
						String ms;
						if (month > 9) {
							ms = "" + month;
						} else {
							ms = "0" + month;
						}
						String ds;
						if (day < 10) {
							ds = "0" + day;
						} else {
							ds = "" + day;
						}
						btn.setText(String.format("%s-%s-%d", ds, ms, year));
						// The stored value is year-month-day with the month raised by one and no
						// padding, so the same pick becomes "Y-4-7".
						datapermis = String.format("%d-%d-%d", year, ++month, day);
					}
				};
				newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		});

		for (int i = 0; i < 5; i++) {
			// you should use final inside compoundButton#onCheckedChanged()
			final int temp = i;
			boxs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					permis[temp] = b;
				}
			});
		}

		TextView t = (TextView) view.findViewById(R.id.btnokPermis);
		t.setTypeface(TypeFaces.getMontSerratBold());
		t.setText("Salvează");

		this.view.findViewById(R.id.btnokPermis).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each checked letter is followed by a comma and the last comma is cut off, so
				// with B and C checked the result is "B,C"; with none checked it is the empty
				// string.
				StringBuilder permis_buf = new StringBuilder();
				for (int i = 0; i < permis.length; i++) {
					if (permis[i]) {
						permis_buf.append(litere[i]);
						permis_buf.append(",");
					}
				}
				if (permis_buf.length() > 0) {
					permis_buf = new StringBuilder(permis_buf.substring(0, permis_buf.length() - 1));
				}
				permisc = permis_buf.toString();
				// permisc is rebuilt on every click, but the request goes out only if the last
				// picked date was valid.
				if (validPermis) {
					savePermis(permisc, datapermis);
				}
			}
		});

		this.view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).hideKeyboard();
				getActivity().onBackPressed();
			}
		});
		return view;
	}

	public void savePermis(String permisc, String datapermis) {
		savePermisVolley(permisc, datapermis);
	}

	public void savePermisVolley(final String permisc, final String datapermis) {
		// Without the global context no request queue can be built, so the save is dropped
		// silently.
		if (GlobalSingleton.context == null) return;
		JSONObject jsonPost = new JSONObject();
		try {
			jsonPost.put("token", GlobalSingleton.getInstance().getToken());
			jsonPost.put("phone_confirmed", gs.cv.phone_confirmed);
			jsonPost.put("permisc", permisc);
			jsonPost.put("datapermis", datapermis);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url;
		// The endpoint comes from resources while the fragment is attached to an activity;
		// otherwise a fixed fallback is used.
		if (getActivity() != null) {
			url = getString(R.string.api_normal) + "?c=user&f=updateDatePersonale";
		} else {
			url = "https://www.service.example/RPC/apijson.php?c=user&f=updateDatePersonale";
		}
		try {
			// The whole JSON payload is URL-encoded into the json query parameter; if encoding
			// fails, the request is sent without it.
			url = url + "&json=" + URLEncoder.encode(jsonPost.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						AlertMaster.addToAlertQueue("Salvat");
						if (parent != null) {
							try {
								parent.startFullRefresh();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Closing goes through the activity held in config.context rather than
						// getActivity().
						config.context.onBackPressed();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path reports the failure and refreshes, but keeps the screen open.
				AlertMaster.addToAlertQueue("Eroare la salvare");
				if (parent != null) {
					try {
						parent.startFullRefresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("json", jsonPost.toString());
				return params;
			}
		};
		// A new request queue is created for each save.
		Volley.newRequestQueue(GlobalSingleton.context).add(stringRequest);
	}

	@Override
	public String getScreenName() {
		return "Editează Permis";
	}

}
