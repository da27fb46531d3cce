/*
 * Opens a date picker set to today's date. PermisDateSetListener checks and stores the date the
 * user picks, and it reads this object's fragment, dialog, button and date fields to do so.
 */
package com.hm.eJobsUsers.ui.profil;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

class PermisDateClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final Dialog dialog;
    final Button button;

    final Calendar calendar;
    int mYear;
    int mMonth;
    int mDay;

    PermisDateClickListener(ProfilContainerFragment fragment, Dialog dialog, Button button) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.button = button;

        // Today's date is captured once, when the listener is built, and serves both as the
        // picker's starting date and as the upper limit in PermisDateSetListener.
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(fragment.getActivity(),
                new PermisDateSetListener(this), mYear, mMonth, mDay);

        datePickerDialog.show();
    }
}
