/*
 * Error screen that shows the message in str_error and pops itself when the back icon is tapped.
 * The root view consumes taps so they do not fall through.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.BaseFragment;

public class FragmentFailed extends BaseFragment implements View.OnClickListener  {

    /**
     * Must be set before the view is created. When it is null, the layout's own text stays.
     */
    public String str_error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_aplica_failed, null);
        // The empty onClick consumes taps on the root so views beneath it get none.
        root.setOnClickListener(this);

        //populam textView-ul cu textul primit
        if (str_error != null) {
            TextView tv = root.findViewById(R.id.txt_eroareAplicare);
            tv.setText(str_error);
        }
        ImageView btnBack = root.findViewById(R.id.btn_eroareAplicare_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //merge inapoi
                getActivity().onBackPressed();
            }
        });
        return root;
    }

    @Override
    public void onClick(View view) {
    }

}
