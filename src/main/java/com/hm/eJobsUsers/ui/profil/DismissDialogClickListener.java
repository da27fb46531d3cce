/*
 * Click handler that only dismisses the given otherInfoDialog; unlike the save handler it writes
 * nothing back to the entry, and the click never reads the fragment.
 */
package com.hm.eJobsUsers.ui.profil;

import android.view.View;

import com.hm.eJobsUsers.ui.profil.edit.otherInfoDialog;

class DismissDialogClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final otherInfoDialog dialog;

    DismissDialogClickListener(ProfilContainerFragment fragment, otherInfoDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
