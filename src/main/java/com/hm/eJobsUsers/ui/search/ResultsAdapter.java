/*
 * Passes its arguments unchanged to ResultsAdapterNew and exposes NEW_LAYOUT as a constant true
 * flag.
 */
package com.hm.eJobsUsers.ui.search;

import android.content.Context;

import java.util.List;

public class ResultsAdapter extends ResultsAdapterNew
{
	public static final boolean NEW_LAYOUT = true;

	public ResultsAdapter(Context context, int resource, List<SearchResult> objects, ResultsFragment owner)
	{
		super(context, resource, objects, owner);
	}

}
