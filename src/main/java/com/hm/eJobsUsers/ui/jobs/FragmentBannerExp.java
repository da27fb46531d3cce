/*
 * Shows a title and a text in a banner layout that swallows taps on its background. Both the close
 * button and the ok button dismiss the banner through the activity's back handling. title and
 * content are read only when the view is created, so they must be set before that.
 */
package com.hm.eJobsUsers.ui.jobs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.BaseFragment;

public class FragmentBannerExp extends BaseFragment {
    View rootView;
    public String title;
    public String content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are ignored.
        rootView = inflater.inflate(R.layout.fragment_banner_text, null);
        // swallow clicks so they don't reach the views underneath
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView txt1 = (TextView)rootView.findViewById(R.id.txt1);
        TextView txt2 = (TextView)rootView.findViewById(R.id.txt2);

        // Null or unset fields are passed straight to setText, so a missing value shows as an
        // empty view.
        txt1.setText(title);
        txt2.setText(content);

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the fragment still being attached; getActivity() returns null once it
                // is detached.
                getActivity().onBackPressed();
            }
        });

        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

}
