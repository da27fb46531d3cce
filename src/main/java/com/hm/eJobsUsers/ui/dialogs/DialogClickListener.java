/*
 * Listener with separate callbacks for a dialog's cancel and OK actions.
 */
package com.hm.eJobsUsers.ui.dialogs;

public interface DialogClickListener
{
    void onCancel();
    void onOk();
}
