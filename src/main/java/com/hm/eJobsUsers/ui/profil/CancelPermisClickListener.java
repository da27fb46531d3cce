/*
 * Click handler that only dismisses the given dialog, so choices made in it are not saved; the
 * click never reads the stored fragment.
 */
package com.hm.eJobsUsers.ui.profil;

import android.app.Dialog;
import android.view.View;

class CancelPermisClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final Dialog dialog;

    CancelPermisClickListener(ProfilContainerFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
