/*
 * Joins the letters whose checkboxes are ticked into a comma list and stores it in the shared cv.
 * If the picked date passed validation, it saves the letters and the date through the fragment and
 * closes the dialog; otherwise it shows an alert and leaves the dialog open.
 */
package com.hm.eJobsUsers.ui.profil;

import android.app.Dialog;
import android.view.View;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.data.GlobalSingleton;

class SavePermisClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final boolean[] permis;
    final String[] litere;
    final Dialog dialog;

    SavePermisClickListener(ProfilContainerFragment fragment, boolean[] permis, String[] litere, Dialog dialog) {
        this.fragment = fragment;
        this.permis = permis;
        this.litere = litere;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < permis.length; i++) {
            if (permis[i]) {
                sb.append(litere[i]);
                sb.append(",");
            }
        }

        // Drops the trailing comma. Example: with letters A, B, C and ticks at indexes 0 and 2,
        // the result is "A,C"; with nothing ticked, the result is empty.
        if (sb.length() > 0) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 1));
        }

        GlobalSingleton.getInstance().cv.permisc = sb.toString();

        if (fragment.validPermis) {
            fragment.savePermis(GlobalSingleton.getInstance().cv.permisc,GlobalSingleton.getInstance().cv.datapermis);
            dialog.dismiss();
        }else {
            AlertMaster.addToAlertQueue("Date incorecte!");
        }
    }
}
