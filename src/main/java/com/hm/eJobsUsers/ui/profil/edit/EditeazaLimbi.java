/*
 * Lets the user add, re-level and delete the languages on a CV. A language and a level are picked
 * through a LanguageSelectFragment, then saved with an insert or update request, or removed with a
 * delete request. The array limbiCunoscute is the shared state: saveWithNoBack appends to it
 * before the request is sent, onFail and deleteitem remove from it, and refreshWebView rebuilds
 * the visible rows from it. The requestRunning flag keeps a second request from starting while one
 * is pending, and a save needs both selectedId and selectedNivel to be set to something other than
 * -1.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.ui.dialogs.ConfirmDialog;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.CvResult;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EditeazaLimbi extends BaseCvEditFragment implements DialogClickListener
{
	/**
	 * Entry whose id matches id, found by delete() so the confirm dialog can show its name.
	 */
	private CvResult.Limba item;
	/**
	 * Known languages shown as rows; existLanguage and saveWithNoBack read its length directly, so
	 * it must be non-null before they run.
	 */
	public CvResult.Limba[] limbiCunoscute;

	private final NomenclatorResult limbi = GlobalSingleton.getInstance().getNomenclatoare().limba;
	private final NomenclatorResult nivellimbi = GlobalSingleton.getInstance().getNomenclatoare().nivellimba;

	public ProfilContainerFragment target = null;
	/**
	 * Language id being edited; it stays -1 in insert mode and is used by delete() and onOk().
	 */
	int id = -1;
	int level = -1;

	TextView selLimba, selNivel;
	LinearLayout parentLanguages;

	View rootView;

	@Override
	public String getScreenName()
	{
		return "Editează Limbi";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		Bundle args = getArguments();

		// Update mode is chosen when idx is above -1. Bundle.getInt returns 0 for a missing key,
		// so arguments without idx also select update mode.
		if ((args != null ? args.getInt("idx") : -1) > -1)
		{
			url = getResources().getString(R.string.UPDATE_LANGUAGE);

			title = R.string.title_cv_lb_edit;
			if (gs.cv_lang.equalsIgnoreCase("en"))
			{
				title = R.string.title_cv_lb_edit_en;
			}
			// Setting selectedId too lets an edit be saved without picking the language again. The
			// level read from the arguments is not copied into selectedNivel, so a level must
			// still be picked.
			id = selectedId = args.getInt("idx");

			level = args.getInt("level");
		}
		else
		{
			url = getResources().getString(R.string.INSERT_LANGUAGE);

			title = R.string.title_cv_lb_edit;
			if (gs.cv_lang.equalsIgnoreCase("en"))
			{
				title = R.string.title_cv_lb_edit_en;
			}
		}

		delete_url = getResources().getString(R.string.DELETE_LANGUAGE);

		super.onCreate(savedInstanceState);
	}
	View parent_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_cv_editeaza_limba2, container, false);
		parentLanguages = (LinearLayout) rootView.findViewById(R.id.parent_limbi);
		selLimba = (TextView) rootView.findViewById(R.id.tx1);
		selNivel = (TextView) rootView.findViewById(R.id.tx2);
		parent_container = rootView.findViewById(R.id.rl_p);

		TextView txt = (TextView) rootView.findViewById(R.id.bt_save);
		txt.setTypeface(TypeFaces.getMontSerratBold());
		txt.setText("Salvează");

		// Save and Add both call saveWithNoBack, which keeps the user on this screen.
		rootView.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveWithNoBack();
			}
		});

		rootView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity) getActivity()).hideKeyboard();
				getActivity().onBackPressed();
			}
		});

		// Any exception here, such as a missing view, is swallowed, and the layout's default texts
		// stay in place.
		try
		{
			if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en"))
			{
				((TextView) rootView.findViewById(R.id.add)).setText("Add");
				((TextView) rootView.findViewById(R.id.tx1)).setText("Select the language");
				((TextView) rootView.findViewById(R.id.tx2)).setText("Select the speaking level");
			}
		}
		catch (Exception ex)
		{
		}
		selLimba.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The three-argument overload sorts by name and refuses a language that is
						// already in limbiCunoscute.
						showSimplePopup(getLanguages(), selLimba, true);
					}
				}
		);

		selNivel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passing false for sort keeps the levels in their 0, 1, 2 order instead of
				// sorting them alphabetically.
				showSimplePopup(getLevels(), selNivel, false, false);
			}
		});

		rootView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveWithNoBack();
			}
		});

		// Draws the rows for whatever limbiCunoscute holds when the view is created.
		refreshWebView();

		return rootView;
	}

	int selectedId = -1;
	int selectedNivel = -1;

	/**
	 * Linear scan that returns true at the first entry whose id equals the argument.
	 */
	public boolean existLanguage(int id)
	{
		for (CvResult.Limba limba : limbiCunoscute)
		{
			if (id == limba.id)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds picker cells from the global language nomenclator for the CV language. The "&#x103;"
	 * entity is decoded to ă before name mapping, and Integer.parseInt throws if an item id is not
	 * numeric.
	 */
	public ArrayList<LangCellContainer> getLanguagesEx()
	{
		ArrayList<LangCellContainer> result = new ArrayList<LangCellContainer>();
		if (gs.cv_lang.equalsIgnoreCase("en"))
		{
			for (NomenclatorResult.NomenclatorItem l : gs.nomenclatoare.limba.en)
			{
				String name = l.label.replace("&#x103;", "ă");

				result.add(new LangCellContainer(getLangNameWithDiacritice(name), Integer.parseInt(l.id)));
			}
		}
		else
		{
			if (gs.nomenclatoare.limba != null && gs.nomenclatoare.limba.ro != null)
			{
				for (NomenclatorResult.NomenclatorItem l : gs.nomenclatoare.limba.ro)
				{
					String name = l.label.replace("&#x103;", "ă");
					result.add(new LangCellContainer(getLangNameWithDiacritice(name), Integer.parseInt(l.id)));
				}
			}
		}
		return result;
	}

  // Maps a language name written without diacritics to its spelling with diacritics
  public String getLangNameWithDiacritice(String oriName){
    String[] permLangARom =
    {"Englez\u0103","Francez\u0103","German\u0103","Spaniol\u0103","Portughez\u0103","Italian\u0103","Olandez\u0103","Suedez\u0103","Norvegian\u0103","Finlandez\u0103","Danez\u0103","Chinez\u0103","Japonez\u0103","Maghiar\u0103","Rus\u0103","Ebraic\u0103","Bulgar\u0103","Greac\u0103","Turc\u0103","Sarb\u0103","Arab\u0103","Polonez\u0103","Ceh\u0103","Slovac\u0103","Sloven\u0103","Croat\u0103","Ucrainean\u0103","Rom\u00e2n\u0103","Persan\u0103"};
    String[] permLangARef =
    {"Engleza","Franceza","Germana","Spaniola","Portugheza","Italiana","Olandeza","Suedeza","Norvegiana","Finlandeza","Daneza","Chineza","Japoneza","Maghiara","Rusa","Ebraica","Bulgara","Greaca","Turca","Sarba","Araba","Poloneza","Ceha","Slovaca","Slovena","Croata","Ucraineana","Romana","Persana"};
    // Walks the two parallel arrays index by index, ignoring case, so "ENGLEZA" matches index 0
    // and becomes "Engleză". A name with no match comes back unchanged.
    String newLangName = oriName;
    for(int i=0; i<permLangARom.length;i++){
      if(newLangName.equalsIgnoreCase(permLangARef[i])){
        newLangName=permLangARom[i];
      }
    }
    return newLangName;
  }

	public ArrayList<LangCellContainer> getLanguages()
	{
		return getLanguagesEx();
	}

	/**
	 * Level codes 0 to 2 are what ends up in selectedNivel and is sent as nivellimba.
	 */
	public ArrayList<LangCellContainer> getLevels()
	{
		ArrayList<LangCellContainer> result = new ArrayList<LangCellContainer>();
		if (gs.cv_lang.equalsIgnoreCase("en"))
		{
			result.add(new LangCellContainer("Beginner", 0));
			result.add(new LangCellContainer("Medium", 1));
			result.add(new LangCellContainer("Advanced", 2));
		}
		else
		{
			result.add(new LangCellContainer("Începător", 0));
			result.add(new LangCellContainer("Mediu", 1));
			result.add(new LangCellContainer("Avansat", 2));
		}
		return result;
	}

	/**
	 * Sorts the list in place using String.compareTo, which is case-sensitive and compares UTF-16
	 * code units. For example, "Română" comes before "Rusă" because 'o' is lower than 'u'.
	 */
	public void showSimplePopup(ArrayList<LangCellContainer> limbiu, final TextView text, final boolean isLang)
	{
		LanguageSelectFragment frag = new LanguageSelectFragment();

		Collections.sort(limbiu, new Comparator<LangCellContainer>()
		{
			@Override
			public int compare(LangCellContainer lhs, LangCellContainer rhs)
			{
				return lhs.nume.compareTo(rhs.nume);
			}
		});

		frag.bullets = true;
		frag.limbi = limbiu;
		frag.setListeners(new LanguageSelectFragment.LangSelectedListeners()
		{
			@Override
			public void onLangSelected(String value, int realValue)
			{
				// On a duplicate, only a toast is shown and the previous selection is kept. The
				// Romanian text appears only when cv_lang is exactly "ro".
				if (isLang)
				{
					if (existLanguage(realValue))
					{
						if (gs.cv_lang.equals("ro"))
						{
							showToast("Limba " + value + " este deja adaugată");
						}
						else
						{
							showToast(value + " language is already added");
						}
					}
					else
					{
						text.setText(value);
						selectedId = realValue;
					}
				}
				else
				{
					text.setText(value);
					selectedNivel = realValue;
				}
			}
		});
		addFragment(frag);
	}
	
	/**
	 * Picking a language through this overload clears the chosen level, so a new level must be
	 * picked. Level picks only set selectedNivel.
	 */
	public void showSimplePopup(ArrayList<LangCellContainer> limbiu, final TextView text, final boolean isLang, boolean sort)
	{
		LanguageSelectFragment frag = new LanguageSelectFragment();

		if (sort) {
		Collections.sort(limbiu, new Comparator<LangCellContainer>()
		{
			@Override
			public int compare(LangCellContainer lhs, LangCellContainer rhs)
			{
				return lhs.nume.compareTo(rhs.nume);
			}
		});
		}

		frag.bullets = true;
		frag.limbi = limbiu;
		frag.setListeners(new LanguageSelectFragment.LangSelectedListeners()
		{
			@Override
			public void onLangSelected(String value, int realValue)
			{
				text.setText(value);

				if (isLang)
				{
					selectedId = realValue;
					selNivel.setText("");
					selectedNivel = -1;
				}
				else
				{
					selectedNivel = realValue;
				}
			}
		});
		addFragment(frag);
	}

	@Override
	protected void saveWithNoBack()
	{
		// Both picks must be made. Otherwise a Romanian alert is queued and nothing is sent.
		if (selectedNivel != -1 && selectedId != -1)
		{

			// While a request is pending, a click does nothing and gives no feedback.
			if (!requestRunning)
			{
				CvResult cv = new CvResult();
				final CvResult.Limba newLimba = cv.createLimba(selectedId, selectedNivel);
				// Appends the new entry locally before the request is sent; a failed request
				// removes it again from limbiCunoscute and from the refreshed list.
				CvResult.Limba[] newList = new CvResult.Limba[limbiCunoscute.length + 1];
				for (int i = 0; i < limbiCunoscute.length; i++)
				{
					newList[i] = limbiCunoscute[i];
				}
				newList[limbiCunoscute.length] = newLimba;
				limbiCunoscute = newList;

				showLoading();
				requestRunning = true;
				CvRequest request = new CvRequest();
				// The request's toString output is sent as the single "json" parameter to the
				// insert or update URL picked in onCreate.
				request.limbacv = gs.cv_lang;
				request.idlimba = selectedId;
				request.nivellimba = selectedNivel;

				mParams = new HashMap<String, String>();
				mParams.put("json", request.toString());
				GlobalSingleton.getInstance().rpc.startRequest(url, mParams, new ResponseListener()
				{
					@Override
					public void onSuccess()
					{
						requestRunning = false;
						hideLoading();
						try
						{
							// A failing refresh is only printed, so the form reset below still
							// runs.
							parent.startFullRefresh();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}

						try
						{
							if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en"))
							{
								((TextView) rootView.findViewById(R.id.tx1)).setText("Select the language");
								((TextView) rootView.findViewById(R.id.tx2)).setText("Select the speaking level");
							}
							else
							{
								((TextView) rootView.findViewById(R.id.tx1)).setText("Selectează limba");
								((TextView) rootView.findViewById(R.id.tx2)).setText("Selectează nivelul de cunoaștere");
							}

							// Clearing both ids after the labels are reset means the next save
							// needs fresh picks.
							selectedNivel = -1;
							selectedId = -1;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFail()
					{
						requestRunning = false;
						hideLoading();
						AlertMaster.addToAlertQueue("Operațiunea nu a putut fi efectuată!");
						// Drops the optimistically added entry by its id, and refreshWebView then
						// redraws the list without it.
						limbiCunoscute = removeFromArr(limbiCunoscute, newLimba.id);
						refreshWebView();

					}
				});
				// Shows the new row at once, before the server answers.
				refreshWebView();
			}
		}
		else
		{
			AlertMaster.addToAlertQueue("Vă rugăm selectați limba și nivelul de cunoastere!");
		}
	}

	/**
	 * Sets the new level on every entry that has the same id. If no entry matches, it appends l as
	 * a new last element.
	 */
	public void updateLimbiWithLimba(CvResult.Limba l)
	{
		boolean sw = false;
		for (CvResult.Limba limba : limbiCunoscute)
		{
			if (limba.id == l.id)
			{
				limba.level = l.level;
				sw = true;
			}
		}
		if (!sw)
		{
			CvResult.Limba[] newList = new CvResult.Limba[limbiCunoscute.length + 1];
			for (int i = 0; i < limbiCunoscute.length; i++)
			{
				newList[i] = limbiCunoscute[i];
			}
			newList[newList.length - 1] = l;
			limbiCunoscute = newList;
		}
	}

	/**
	 * Body of the insert, update and delete requests. A delete leaves nivellimba at its default of
	 * 0.
	 */
	protected class CvRequest extends RequestObject
	{
		String limbacv;
		int idlimba;
		int nivellimba;
	}

	/**
	 * Deletes the language with id idx through its row's delete icon. Unlike onOk, it stays on
	 * this screen and changes the local list only after the server succeeds.
	 */
	protected void deleteitem(final int idx)
	{
		showLoading();

		if (!requestRunning)
		{
			requestRunning = true;
			CvRequest request = new CvRequest();
			request.limbacv = gs.cv_lang;
			request.idlimba = idx;

			mParams = new HashMap<String, String>();
			mParams.put("json", request.toString());
			GlobalSingleton.getInstance().rpc.startRequest(delete_url, mParams, new ResponseListener()
			{
				@Override
				public void onSuccess()
				{
					// On success the row is removed locally and the whole profile is refreshed. On
					// failure the list is left as it was.
					limbiCunoscute = removeFromArr(limbiCunoscute, idx);
					refreshWebView();
					parent.startFullRefresh();

					hideLoading();
					requestRunning = false;
				}

				@Override
				public void onFail()
				{
					requestRunning = false;
					hideLoading();
					AlertMaster.addToAlertQueue("Operațiunea nu a putut fi efectuată!");

				}
			});
		}
	}

	@Override
	protected void delete()
	{
		// If several entries match, the last one wins. The dialog text always uses the Romanian
		// label, whatever cv_lang is.
		for (CvResult.Limba limba : limbiCunoscute)
		{
			if (limba != null && limba.id == id)
			{
				item = limba;
			}
		}
		ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.del_confirm_dialog_title),
				getString(R.string.del_confirm_dialog_text)+"\n"+ getLangNameWithDiacritice(item.getLabel("ro")) + " ?",
				android.R.drawable.ic_menu_delete);
		// Targets this fragment so the dialog can reach it as its DialogClickListener.
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "ConfirmDialog");
	}

	@Override
	public void onOk()
	{

		// The delete request sends limbacv and the edited language id. Navigation back and the
		// "Salvat" alert happen whether or not the request was started or succeeds.
		if (!requestRunning)
		{
			requestRunning = true;
			CvRequest request = new CvRequest();
			request.limbacv = gs.cv_lang;
			request.idlimba = id;

			mParams = new HashMap<String, String>();
			mParams.put("json", request.toString());
			// Passing this as the listener routes the response to onSuccess below.
			GlobalSingleton.getInstance().rpc.startRequest(delete_url, mParams, this);
		}
		parent.startFullRefresh();
		getActivity().onBackPressed();

		AlertMaster.addToAlertQueue("Salvat");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Uses the title resource chosen in onCreate.
		updateTitle();
	}

	@Override
	public void onSuccess()
	{
		// Handles the response to the delete sent from onOk and does not navigate back.
		super.onSuccessWitoutback();

	}

	/**
	 * A null list leaves the views untouched. An empty list hides the container without removing
	 * old rows, and otherwise every row is rebuilt from scratch.
	 */
	private void refreshWebView()
	{
		if (limbiCunoscute != null)
		{
			if (limbiCunoscute.length != 0)
			{
				parent_container.setVisibility(View.VISIBLE);
				parentLanguages.removeAllViews();
				for (int o = 0; o < limbiCunoscute.length; o++)
				{
					View v = getLangView(limbiCunoscute[o]);
					if (v != null)
					{
						parentLanguages.addView(v);
					}
				}
			}
			else
			{
				parent_container.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns an array one slot shorter that keeps the non-null entries whose id differs, in their
	 * order. For example, ids [3,5,7] with 5 removed gives [3,7]. If several entries match, the
	 * spare slots stay null, and refreshWebView skips them.
	 */
	private CvResult.Limba[] removeFromArr(CvResult.Limba[] preList, int idlimba)
	{
		CvResult.Limba[] newList = new CvResult.Limba[preList.length - 1];
		int counter = 0;
		for (CvResult.Limba l : preList)
		{
			if (l != null)
			{
				if (l.getId() != idlimba)
				{
					newList[counter] = l;
					counter++;
				}
			}
		}
		return newList;
	}

	/**
	 * Inflates one row with config.context and shows the bold language name followed by its level
	 * label. The delete icon asks for confirmation in the CV language, and Yes calls deleteitem
	 * with this entry's id.
	 */
	private View getLangView(final CvResult.Limba l)
	{
		if (l == null)
		{
			return null;
		}

		View retView = View.inflate(config.context, R.layout.cell_limba_new, null);

		TextView text = (TextView) retView.findViewById(R.id.txt);
		ImageView delete = (ImageView) retView.findViewById(R.id.img);
		try
		{
			// Html.fromHtml renders the bold tag. If building the label throws, the row keeps the
			// layout's default text.
			text.setText(Html.fromHtml("<b>" + getLangNameWithDiacritice(l.getLabel(gs.cv_lang)) + "</b> - " + l.getIdLabel(gs.cv_lang)));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (gs.cv_lang.equalsIgnoreCase("en"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(config.context);
					builder.setMessage("Delete selected language?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							deleteitem(l.getId());
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
					AlertDialog alert11 = builder.create();
					alert11.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(config.context);
					builder.setMessage("Stergeți limba selectată?").setCancelable(false).setPositiveButton("Da", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							deleteitem(l.getId());
						}
					}).setNegativeButton("Nu", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
					AlertDialog alert11 = builder.create();
					alert11.show();
				}
			}
		});

		return retView;
	}
}
