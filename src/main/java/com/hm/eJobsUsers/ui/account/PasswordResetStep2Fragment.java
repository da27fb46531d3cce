/*
 * Second step of the reset flow: it only inflates its layout and fills txt_name with the full name
 * held by the inherited gs object, with no input handling of its own.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.BaseFragment;

public class PasswordResetStep2Fragment extends BaseFragment {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_password_reset_step_2, container, false);
        TextView uiName = (TextView) rootView.findViewById(R.id.txt_name);
        uiName.setText(gs.getFullName());
        return rootView;
    }
}
