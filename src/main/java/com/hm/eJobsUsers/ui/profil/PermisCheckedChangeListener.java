/*
 * Keeps one slot of a shared boolean array in step with one checkbox; SavePermisClickListener
 * reads the same array later, so index must match the position in its letter array.
 */
package com.hm.eJobsUsers.ui.profil;

import android.widget.CompoundButton;

class PermisCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ProfilContainerFragment fragment;
    final boolean[] permis;
    final int index;

    PermisCheckedChangeListener(ProfilContainerFragment fragment, boolean[] permis, int index) {
        this.fragment = fragment;
        this.permis = permis;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        permis[index] = isChecked;
    }
}
