/*
 * Checks a picked date against the day its PermisDateClickListener was built. A later date sets
 * the fragment's validPermis to false, shows the dialog's error text and falls back to that day.
 * The date is then shown on the button as day-month-year and stored in the shared cv as
 * year-month-day.
 */
package com.hm.eJobsUsers.ui.profil;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;

class PermisDateSetListener implements DatePickerDialog.OnDateSetListener {
    final PermisDateClickListener owner;

    PermisDateSetListener(PermisDateClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year,
                          int monthOfYear, int dayOfMonth) {

        owner.fragment.validPermis = true;

        // The year is compared first, then the month, then the day. Example: if the stored day is
        // month index 4, day 10 of year Y, then picking month index 4, day 11 of Y is rejected,
        // and picking day 10 is accepted.
        if ((year > owner.mYear) ) {
            owner.fragment.validPermis = false;
        }else if (year == owner.mYear) {
            if ((monthOfYear > owner.mMonth)) {
                owner.fragment.validPermis = false;
            }else if ((monthOfYear == owner.mMonth)) {
                if ((dayOfMonth > owner.mDay)) {
                    owner.fragment.validPermis = false;
                }
            }
        }

        if(!owner.fragment.validPermis){
            owner.dialog.findViewById(R.id.txtDataErr).setVisibility(View.VISIBLE);
            monthOfYear = owner.mMonth;
            dayOfMonth = owner.mDay;
            year = owner.mYear;
        }else {
            owner.dialog.findViewById(R.id.txtDataErr).setVisibility(View.GONE);
        }

        // monthOfYear is 0-based, so one is added to get the calendar month, e.g. March shows as
        // "03".
        monthOfYear++;
        String month = (monthOfYear > 9) ? ""+monthOfYear: "0"+monthOfYear;
        String day = (dayOfMonth >= 10) ? ""+dayOfMonth: "0"+dayOfMonth;

        owner.button.setText(String.format("%s-%s-%d", day, month, year));

        // Unlike the button text, this value is not zero-padded, so month 3, day 7 is stored as
        // Y-3-7.
        GlobalSingleton.getInstance().cv.datapermis = String.format("%d-%d-%d", year, monthOfYear, dayOfMonth);
    }
}
