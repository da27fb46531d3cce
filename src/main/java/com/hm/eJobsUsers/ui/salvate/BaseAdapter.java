/*
 * ArrayAdapter that keeps the row layout id in resourceId so subclasses can inflate their own
 * rows.
 */
package com.hm.eJobsUsers.ui.salvate;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class BaseAdapter extends ArrayAdapter {
    public int resourceId;
    public BaseAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

}
