/*
 * Shows a list of strings as checkable rows, lets the user check up to a limit, or exactly one row
 * in single-select mode, and when the img view is tapped reports the original indices of the
 * checked rows to a smartSelection listener before going back. initFragment and initData must both
 * run before the view is created, because onCreateView reads items, selected and the listener. The
 * boolean array passed to initData is kept by reference as preselected and is written on every
 * multi-select toggle, so the caller sees each change directly. Row order is set once in loadItems
 * from the list id and the checked state. The adapter and the click handler share that same array,
 * so a row position maps straight to a container.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class smartSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Rows in display order. The adapter holds this same array, so sorting it in place also
	 * reorders what the list shows.
	 */
	private container[] containers;
	private Context context;
	/**
	 * limit is the cap on checked rows in multi-select mode; it stays 0 if initFragment is not
	 * called, and then no new check is accepted. id is the copy of idx taken in onCreateView, used
	 * by getSelected and the OK callback.
	 */
	private int limit = 0,id;
	int idx;
	String title;
	String[] items;
	/**
	 * After onCreateView, preselected and selected refer to the same array. It is indexed by
	 * original item position, not by display position.
	 */
	boolean[] preselected, selected;
	boolean singleSelect = false;
	
	private smartSelection listener;

	//---------------------------------------------------------------------------------------------------------------
	public interface smartSelection
	{
		/**
		 * selectedIDs holds the original item indices of checked rows; isSelected is the array
		 * given to initData, already updated by each toggle.
		 */
		public void onSmartOk(ArrayList<Integer> selectedIDs,int id,boolean []isSelected);
	}
	//----------------------------------------------------------------------------------------------------------
	public smartSelectFragment()
	{
	
	}
	//---------------------------------------------------------------------------------------------------------------
	public void initFragment(int limit,smartSelection listener)
	{
		this.limit = limit;
		this.listener = listener;
	}
	//---------------------------------------------------------------------------------------------------------------
	public void initData(int id,String title,String []items, boolean []selected)
	{
		this.idx = id;
		this.title = title;
		this.items = items;
		this.selected = selected;
	}
	//-------------------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = View.inflate(config.context, R.layout.fragment_orase, null);

		// The initData values are copied here, so initData must have run before the fragment is
		// shown.
		id = idx;
		preselected = selected;

		// Display order is computed once per view creation; toggles change checked flags without
		// reordering rows.
		containers = loadItems(items, preselected);
		ListView listView = (ListView) v.findViewById(R.id.list);

		adapter adapt = new adapter(context, containers);
		listView.setAdapter(adapt);
		listView.setOnItemClickListener(this);

		View img = v.findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is optional. Without it the OK tap only navigates back, but the
				// selected array has already been changed by the toggles.
				if(listener != null)
					listener.onSmartOk(getSelected(), id, preselected);

				getActivity().onBackPressed();
			}
		});

		return v;
	}
	//-------------------------------------------------------------------------------------------------------------
	public container[] loadItems(String []items, boolean []preselected)
	{
		int abroad_idx = 0;
		container[] array = new container[items.length];

		for(int i = 0; i < items.length; i++)
		{
			container object = new container();
			object.name = items[i];

			// A case-insensitive match for "strainatate" gets the English label "ABROAD" and its
			// index is remembered. With several matches the last one wins; with none, abroad_idx
			// stays 0.
			if(object.name.equalsIgnoreCase("strainatate"))
			{
				object.nameEn = "ABROAD";
				abroad_idx = i;
			}
			else
				object.nameEn = items[i];

			// id and initialIndex both hold the original index: id is reported to the listener,
			// and initialIndex addresses preselected.
			object.id = i;
			object.checked = preselected[i];

			object.initialIndex = i;
			array[i] = object;
		}

		// The fixed order puts original items 2,1,3,6,0,4,5 into positions 0 to 6, then sets their
		// English labels by position, whatever the item text is.
		if((idx == 23) && (array.length == 7))
		{
			container []aux = new container[items.length];
			container a = array[0];
			container b = array[1];
			container c = array[2];
			container d = array[3];
			container e = array[4];
			container f = array[5];
			container g = array[6];
			aux[0] = c; aux[1] = b; aux[2] = d;
			aux[3] = g; aux[4] = a; aux[5] = e; aux[6] = f;

			aux[0].nameEn = "Full time";
			aux[1].nameEn = "Part time";
			aux[2].nameEn = "Internship";
			aux[3].nameEn = "Project based";
			aux[4].nameEn = "Seasonal";
			aux[5].nameEn = "Temporary";
			aux[6].nameEn = "Volunteering";

			array = aux;
		}
		else
		if(idx == 53 || idx == 67)
		{
			// Alphabetical by raw name with String.compareTo, which is case-sensitive, so
			// uppercase initials sort before lowercase ones.
			Arrays.sort(array, new Comparator<container>()
			{
				@Override
				public int compare(container lhs, container rhs)
				{
					return lhs.name.compareTo(rhs.name);
				}
			});
		}

		//pre-select

		final int finalAbroad_idx = abroad_idx;
		// Arrays.sort on objects is stable, so checked rows move to the top and keep the order set
		// above. Example: a checked lhs gives pre1 1 and an unchecked rhs gives pre2 0, so -1+0 =
		// -1 puts lhs first.
		Arrays.sort(array, new Comparator<container>()
		{
			@Override
			public int compare(container lhs, container rhs)
			{
				int pre1 = lhs.checked ? 1 : 0;
				int pre2 = rhs.checked ? 1 : 0;

				if(idx==53)
				{
					// For list 53 the remembered abroad item gets weight 20, so it sorts ahead of
					// even the checked rows. It is matched by id, which is the original index.
					if (lhs.id == finalAbroad_idx) pre1 = 20;
					if (rhs.id == finalAbroad_idx) pre2 = 20;
				}

				return -pre1+pre2;
			}
		});

		if(idx == 53)
		{
			// reOrder starts with a name sort, so for list 53 the checked-first order above does
			// not carry into the result.
			ArrayList<container> test = reOrder( new ArrayList<container>( Arrays.asList(array)) );
			array = test.toArray(new container[test.size()]);
		}

		return array;
	}

	/**
	 * Gives each container a primary key, order: 50 for names containing "remote", 51, 52 and so
	 * on for names containing "strainatate" in list order, and 99 otherwise. It also gives a
	 * secondary key, order1. Because Collections.sort is stable, sorting by name, then order1,
	 * then order leaves the list ranked by order, then order1, then name.
	 */
	public ArrayList<container> reOrder(ArrayList<container> auxCts)
	{
		int aStrainatate = 51;
		for (container cT : auxCts)
		{
			cT.order = 99;
			// Checked before "strainatate", so a name containing both gets 50.
			if (cT.name.toLowerCase().contains("remote"))
			{
				cT.order = 50;
			}
			else if (cT.name.toLowerCase().contains("strainatate"))
			{
				cT.order = aStrainatate;
				aStrainatate++;
			}
		}

		Collections.sort(auxCts, new Comparator<container>()
		{
			@Override
			public int compare(container lhs, container rhs)
			{
				return lhs.name.compareTo(rhs.name);
			}
		});

		for (container cT : auxCts)
		{
			// A name equal to its uppercase form gets 999 and sorts after other names in the same
			// order group. Example: within order 99, "Alpha" (99) comes before "BETA" (999).
			if (cT.name.equals(cT.name.toUpperCase()))
			{
				cT.order1 = 999;
			}
			else
			{
				cT.order1 = 99;
			}
		}

		Collections.sort(auxCts, new Comparator<container>()
		{
			@Override
			public int compare(container lhs, container rhs)
			{
				return lhs.order1 - rhs.order1;
			}
		});

		Collections.sort(auxCts, new Comparator<container>()
		{
			@Override
			public int compare(container lhs, container rhs)
			{
				return lhs.order - rhs.order;
			}
		});

		return auxCts;
	}

	//-------------------------------------------------------------------------------------------------------------
	private int getCount()
	{
		int count = 0;
		for(container c : containers)
		{
			if(c.checked)
				count++;
		}

		return count;
	}
	//-------------------------------------------------------------------------------------------------------------
	private ArrayList<Integer> getSelected()
	{
		ArrayList<Integer> selected = new ArrayList<>();

		// For lists 67 and 12, the shared array is sorted by name in place. The reported ids then
		// come out in name order, and the array behind the visible rows is reordered as well.
		if(id == 67 || id == 12)
		{
			Arrays.sort(containers, new Comparator<container>()
			{
				@Override
				public int compare(container lhs, container rhs)
				{
					return lhs.name.compareTo(rhs.name);
				}
			});
		}

		// Returns ids, which are original item indices, in the array's current order.
		for(container c : containers)
			if(c.checked)
				selected.add(c.id);

		return selected;
	}
	//-------------------------------------------------------------------------------------------------------------
	private void makeToast(int count)
	{
		if(UIconfig.context == null)
			UIconfig.context = context;

		// A toast appears only when the count equals the cap. Example: with limit 3, checking the
		// third row shows "3/3"; tapping a fourth unchecked row is refused in onItemClick and
		// shows "3/3" again.
		if(count == limit)
		{
			String s = String.format("%d/%d", count, limit);
			UIconfig.makeDebugToast(s);
		}
	}
	//-------------------------------------------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Single-select mode unchecks every row, checks the tapped one and returns before the
		// limit check, so limit does not apply there.
		if(singleSelect)
		{
			for(container c : containers)
				c.checked = false;
			containers[position].checked = true;
			try
			{
				((adapter)((ListView)parent).getAdapter()).notifyDataSetChanged();
			}
			catch (Exception ex){}

			return;
		}

		int count = getCount();
		container c = containers[position];

		// A new check is refused once the cap is reached. Unchecking is still allowed, because
		// then c.checked is true.
		if(count >= limit && !c.checked)
		{
			makeToast(count);
			return;
		}
		c.checked = !c.checked;
		// Mirrors the change into the caller's array at the original index, so it stays correct
		// whatever the display order is.
		preselected[c.initialIndex] = c.checked;

		count = getCount();

		// Redraws the rows so the check icon and text colour follow the new state.
		try
		{
			((adapter)((ListView)parent).getAdapter()).notifyDataSetChanged();
		}
		catch (Exception ex){}

		makeToast(count);
	}
	//-------------------------------------------------------------------------------------------------------------
	class ViewHolder
	{
		ImageView image;
		TextView text;

		public ViewHolder(ImageView image, TextView text)
		{
			this.image = image;
			this.text = text;
		}
	}
	//-------------------------------------------------------------------------------------------------------------
	static class container
	{
		String name;
		String nameEn;
		boolean checked;
		int id;
		public int initialIndex = 0;
		
		int order = 0, order1 = 0;
	}
	//-------------------------------------------------------------------------------------------------------------
	class adapter extends BaseAdapter
	{
		container[] containers;
		Context context;

		/**
		 * Keeps the same array reference as the fragment, so in-place changes to checked flags or
		 * order appear on the next redraw.
		 */
		public adapter(Context context, container[] containers)
		{
			this.containers = containers;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return containers == null ? 0 : containers.length;
		}

		@Override
		public container getItem(int position)
		{
			return containers == null ? null : containers[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated only when there is no recycled view. Recycled rows already
			// carry a ViewHolder tag.
			if(convertView == null)
			{
				convertView = View.inflate(config.context, R.layout.cell_filter, null);
				
				TextView txt = (TextView)convertView.findViewById(R.id.txt);
				txt.setTypeface(TypeFaces.getOpenSans());
				
				ImageView img = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(new ViewHolder(img, txt));
			}

			ViewHolder holder = (ViewHolder)convertView.getTag();
			container c = containers[position];

			// The original name is set first and is replaced by nameEn when gs.cv_lang equals "en"
			// in any letter case.
			holder.text.setText(c.name);
			if(gs.cv_lang.equalsIgnoreCase("en"))
				holder.text.setText(c.nameEn);

			// Both branches set both the colour and the icon, because recycled rows may still show
			// the previous row's state.
			if(c.checked)
			{
				holder.text.setTextColor(Color.parseColor("#363636"));
				holder.image.setImageResource(R.drawable.check51);
			}
			else
			{
				holder.text.setTextColor(Color.parseColor("#b3b3b3"));
				holder.image.setImageResource(R.drawable.blank32);
			}

			return convertView;
		}
	}
	//-------------------------------------------------------------------------------------------------------------
}
