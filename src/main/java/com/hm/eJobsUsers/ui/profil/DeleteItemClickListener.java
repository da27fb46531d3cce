/*
 * Click handler that passes the dialog and the entry being edited to the fragment's
 * sendDeleteRequest; the deletion, and what happens to the dialog, is left to that method.
 */
package com.hm.eJobsUsers.ui.profil;

import android.view.View;

import com.hm.eJobsUsers.ui.profil.edit.otherInfoDialog;

class DeleteItemClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final otherInfoDialog dialog;
    final cvInfo infoToSave;

    DeleteItemClickListener(ProfilContainerFragment fragment, otherInfoDialog dialog, cvInfo infoToSave) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.infoToSave = infoToSave;
    }

    @Override
    public void onClick(View v) {
        fragment.sendDeleteRequest(dialog, infoToSave);
    }
}
