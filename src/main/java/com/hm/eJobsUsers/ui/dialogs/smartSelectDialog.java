/*
 * Builds a custom checkbox list dialog that caps the number of checked rows at a limit and, on OK,
 * reports the checked row indices, a caller id and the check array to a listener. load is called
 * on an already configured instance: it builds and returns a second Dialog with the same context,
 * limit and listener, but keeps the row state, the id and the check array on the instance it was
 * called on, which also acts as the list's click listener. Each row is a container holding its
 * index, label and checked flag. onItemClick enforces the limit, flips the flag, copies it into
 * the caller's array, redraws the list and queues a "count/limit" message. The OK button sends the
 * checked indices and dismisses the built dialog.
 */
package com.hm.eJobsUsers.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;

import java.util.ArrayList;

public class smartSelectDialog extends Dialog implements
        AdapterView.OnItemClickListener {

    private Context context;

    /**
     * Upper bound on checked rows; with 0, a tap on any unchecked row is refused.
     */
    private int limit = 0;
    /**
     * Row state filled by load; getCount, getSelected and onItemClick all read it.
     */
    private container[] containers;
    /**
     * Echoed back as the second argument of onSmartOk.
     */
    private int id;

    private smartSelectDialog.smartSelection listener;

    public smartSelectDialog(Context context, int limit, smartSelection listener) {
        super(context);
        this.context = context;
        this.limit = limit;
        this.listener = listener;
    }

    //id-is a identifier for your callback to check on return
    //title - title of dialog
    //[] items the items
    //selected the preselected items

    boolean[] preselected;

    public smartSelectDialog load(int id, String title, String[] items, boolean[] selected) {
        // The returned dialog is the one to show; this instance keeps the state and handles
        // clicks.
        smartSelectDialog dialog = new smartSelectDialog(context, limit, listener);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_smart_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView txt = (TextView) dialog.findViewById(R.id.txttitle);
        txt.setText(title);

        // Stored on this instance because the OK handler reads smartSelectDialog.this.id.
        this.id = id;
        preselected = selected;
        containers = loadItems(items, preselected);
        ListView gridView = (ListView) dialog.findViewById(R.id.list_single_select);
        gridView.setAdapter(new adapter(context, containers));
        gridView.setOnItemClickListener(this);

        dialog.findViewById(R.id.bt_ok_single_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, OK only dismisses.
                if (listener != null) listener.onSmartOk(getSelected(), smartSelectDialog.this.id, preselected);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public container[] loadItems(String[] items, boolean[] selected) {
        // selected must be at least as long as items or indexing throws; each row's id is its
        // position.
        container[] containers = new container[items.length];
        for (int i = 0; i < items.length; i++) {
            container thisCont = new container();
            thisCont.name = items[i];
            thisCont.id = i;
            thisCont.checked = selected[i];
            containers[i] = thisCont;
        }
        return containers;
    }

    /**
     * Counts by scanning every row, so the limit check always uses current flags.
     */
    private int getCount() {
        int count = 0;
        for (container cont : containers) {
            if (cont.checked) count++;
        }
        return count;
    }

    private ArrayList<Integer> getSelected() {
        int count = getCount();
        ArrayList<Integer> selected = new ArrayList<Integer>();
        for (container cont : containers) {
            if (cont.checked) selected.add(cont.id);
        }
        return selected;
    }

    static class container {
        int id;
        String name;
        String nameEn;
        boolean checked;
    }

    /**
     * Sets the shared context only when it is empty, so a context already stored wins. Example
     * message with 2 checked and limit 5: "2/5".
     */
    private void makeToast(int count) {
        if (UIconfig.context == null) UIconfig.context = context;
        UIconfig.makeDebugToast(String.format("%d/%d", count, limit));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int count = getCount();
        container cont = containers[position];

        // Refuses only new checks at the limit; a checked row can still be unchecked. Example:
        // limit 3 with 3 checked, tapping an unchecked row queues "3/3" and changes nothing.
        if (count >= limit && !cont.checked) {
            makeToast(count);
            return;
        }

        cont.checked = !cont.checked;
        preselected[position] = cont.checked;
        count = getCount();
        try {
            // Redraw makes the checkboxes follow the flipped flags.
            ListView lvItems = (ListView) parent;
            ((adapter) lvItems.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
        }

        makeToast(count);
    }

    /**
     * Draws rows from the same container array, so checkbox state comes only from the flags.
     */
    class adapter extends BaseAdapter {
        container[] containers;
        Context context;

        public adapter(Context context, container[] containers) {
            this.containers = containers;
            this.context = context;
        }

        @Override
        public int getCount() {
            return (containers == null) ? 0 : containers.length;
        }

        @Override
        public container getItem(int position) {
            return (containers == null) ? null : containers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);

            View v = convertView;
            if (v == null) {
                // Inflates only when there is no recycled view; the label and check are reset each
                // time, so reused rows show correct state.
                v = inflater.inflate(R.layout.single_selection, null);
            }
            container cont = containers[position];

            TextView txt = (TextView) v.findViewById(R.id.multiselectTitle);
            txt.setText(cont.name);

            CheckBox chkBox = (CheckBox) v.findViewById(R.id.checkMultiselect);
            chkBox.setChecked(cont.checked);
            return v;
        }

    }

    public interface smartSelection {
        /**
         * status receives the id given to load.
         */
        public void onSmartOk(ArrayList<Integer> selected, int status, boolean[] preselected);
    }
}
