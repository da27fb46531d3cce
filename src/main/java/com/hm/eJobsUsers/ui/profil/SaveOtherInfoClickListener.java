/*
 * Saves a CV entry edited in otherInfoDialog. For every info_type except 8, it copies the title
 * field into the entry and checks the required values, showing an alert and keeping the dialog
 * open if any are missing. For type 8 it instead tidies the comma-joined title already held in the
 * entry. It then copies the description, sends the entry through the fragment and closes the
 * dialog.
 */
package com.hm.eJobsUsers.ui.profil;

import android.view.View;
import android.widget.EditText;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.ui.profil.edit.otherInfoDialog;

class SaveOtherInfoClickListener implements View.OnClickListener {
    final ProfilContainerFragment fragment;
    final cvInfo infoToSave;
    final EditText titleEditText;
    final EditText descriptionEditText;
    final otherInfoDialog dialog;

    SaveOtherInfoClickListener(ProfilContainerFragment fragment, cvInfo infoToSave, EditText titleEditText, EditText descriptionEditText, otherInfoDialog dialog) {
        this.fragment = fragment;
        this.infoToSave = infoToSave;
        this.titleEditText = titleEditText;
        this.descriptionEditText = descriptionEditText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.infoToSave.info_type != 8) {
            infoToSave.title = titleEditText.getText().toString();
        }
        if (this.infoToSave.info_type != 8) {
            // Types 2, 9 and 6 need only data and a non-empty title; every other type except 8
            // also needs end_date.
            if (this.infoToSave.info_type == 2 || this.infoToSave.info_type == 9 || this.infoToSave.info_type == 6) {
                if (this.infoToSave.data == null || this.infoToSave.title.length() == 0) {
                    if (this.infoToSave.info_type != 8) {
                        AlertMaster.addToAlertQueue("Nu a\u021bi completat c\u00e2mpurile obligatorii");
                        return;
                    }
                }
            } else if (this.infoToSave.data == null || this.infoToSave.title.length() == 0 || this.infoToSave.end_date == null) {
                if (this.infoToSave.info_type != 8) {
                    AlertMaster.addToAlertQueue("Nu a\u021bi completat c\u00e2mpurile obligatorii");
                    return;
                }
            }
        }
        if (this.infoToSave.info_type != 8) {
            this.infoToSave.title = titleEditText.getText().toString();
        } else {
            // Example: the title ",java,,sql," loses its last comma, then its first comma, then
            // each ",," becomes ",", which gives "java,sql".
            String oldSkills = new String(this.infoToSave.title);

            if (oldSkills.endsWith(",")) {
                oldSkills = oldSkills.substring(0, oldSkills.length() - 1);
            }
            if (oldSkills.startsWith(",")) {
                oldSkills = oldSkills.replaceFirst(",", "");
            }
            oldSkills = oldSkills.replace(",,", ",");
            this.infoToSave.title = oldSkills;

        }

        this.infoToSave.description = descriptionEditText.getText().toString();

        fragment.sendServerRequestForOtherInfoItem(this.infoToSave);
        dialog.dismiss();
    }
}
