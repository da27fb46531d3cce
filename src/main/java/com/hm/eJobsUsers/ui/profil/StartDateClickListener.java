/*
 * Click handler that asks the fragment to show its date picker in mode 1 for the entry, with the
 * tapped view cast to the Button to update; end dates use mode 2.
 */
package com.hm.eJobsUsers.ui.profil;

import android.view.View;
import android.widget.Button;

class StartDateClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final cvInfo info;

    StartDateClickListener(ProfilContainerFragment fragment, cvInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        fragment.presentDatepickerDialogwithoptions(1, this.info, (Button) v);
    }
}
