/*
 * Click handler that asks the fragment to show its date picker in mode 2 for the entry, with the
 * tapped view cast to the Button to update.
 */
package com.hm.eJobsUsers.ui.profil;

import android.view.View;
import android.widget.Button;

class EndDateClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final cvInfo info;

    EndDateClickListener(ProfilContainerFragment fragment, cvInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        fragment.presentDatepickerDialogwithoptions(2, this.info, (Button) v);
    }
}
