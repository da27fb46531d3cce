/*
 * Lets the user pick a year on a NumberPicker running from seventy years back to the current year,
 * or tick a checkbox instead, and reports the result to the target fragment along with the request
 * code it was started with. newInstance computes the range and the starting year into the
 * arguments. onCreate takes the listener and request code from the target. onCreateDialog inflates
 * the layout, sets up the picker and registers this object as its change listener so the chosen
 * year stays current. OK goes through selectedOK, which replaces the year with -1 when the box is
 * ticked; Cancel reports nothing.
 */
package com.hm.eJobsUsers.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.hm.eJobsUsers.R;

import java.util.Calendar;

public class YearPickerDialog extends DialogFragment implements NumberPicker.OnValueChangeListener{
    /**
     * Starts from the arguments, follows the picker through onValueChange and becomes -1 if the
     * checkbox is ticked at OK.
     */
    private int value;
    private YearSelectClickListener callback;
    private int requestCode;

    /**
     * Set in onCreateDialog and read by selectedOK.
     */
    CheckBox presentCheckBox=null;

    public static YearPickerDialog newInstance(int title,  int startYear, int icon) {
        YearPickerDialog frag = new YearPickerDialog();

        int defaultStartYear = Calendar.getInstance().get(Calendar.YEAR);

        // With current year Y the picker spans Y-70 to Y.
        int sy = defaultStartYear - 70;

        // -1 means no start year was given, so a fixed default year is shown. Reopening with the
        // -1 returned for a ticked box therefore lands on that default.
        if (startYear == -1) {
            startYear = 2012;
        }

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("icon", icon);

        args.putInt("min_value", sy);
        args.putInt("max_value", defaultStartYear);
        args.putInt("value", startYear);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            callback = (YearSelectClickListener) getTargetFragment();
            // Echoed back in onSelected, so one listener can tell separate picker requests apart.
            requestCode = getTargetRequestCode();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int icon = getArguments().getInt("icon");
        int minValue = getArguments().getInt("min_value");
        int maxValue = getArguments().getInt("max_value");
        value = getArguments().getInt("value");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogYearPicker = inflater.inflate(R.layout.dialog_year_picker, null);

        NumberPicker picker = (NumberPicker) dialogYearPicker.findViewById(R.id.year);

        try {
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            picker.setValue(value);
            // Without this listener, OK would return the initial year regardless of scrolling.
            picker.setOnValueChangedListener(this);
        } catch (Exception e) {

        }

        presentCheckBox = (CheckBox) dialogYearPicker.findViewById(R.id.checkprezent);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(dialogYearPicker)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK goes through selectedOK so the checkbox can override the year.
                        selectedOK();
                    }
                }
                )
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel closes without calling the listener.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }
        ).create();
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        value = newVal;
    }

    private void selectedOK() {
        // A ticked box overrides the picked year with -1.
        if (presentCheckBox.isChecked()) {
            value = -1;
        }
        callback.onSelected(value, requestCode);
    }

    /**
     * The listener receives either a year inside the picker range or -1 for the ticked box.
     */
    public interface YearSelectClickListener {
        void onSelected(int value, int requestCode);
    }
}
