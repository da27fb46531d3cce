/*
 * Shows a list of CellFilter items. Each row shows the item's label in the Open Sans face and a
 * check icon that is visible only when the item's checked flag is set.
 */
package com.hm.eJobsUsers.ui.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.ui.search.CellFilter;

import java.util.List;

public class AccListJObAdapter extends ArrayAdapter<CellFilter> {

    public AccListJObAdapter(Context context, int resource, List<CellFilter> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are reused, so a recycled view still holds its old label and check state; both are
        // set again below for every position.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_job_account, null);
        }

        convertView.findViewById(R.id.rl);

        TextView tx1 = convertView.findViewById(R.id.tx1);

        ImageView check1 = convertView.findViewById(R.id.check1);

        tx1.setTypeface(TypeFaces.getOpenSans());

        CellFilter cf = getItem(position);

        // GONE rather than INVISIBLE also removes the icon's space from the row.
        if(cf.checked){
            check1.setVisibility(View.VISIBLE);
        }else{
            check1.setVisibility(View.GONE);
        }

        tx1.setText(cf.label);

        return convertView;
    }
}
