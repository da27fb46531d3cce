/*
 * Callbacks for a multi-select dialog: cancel, or OK with selected Integers and a request code.
 */
package com.hm.eJobsUsers.ui.dialogs;

import java.util.ArrayList;

public interface MultiSelectClickListener
{
    void onCancel();
    void onOk(ArrayList<Integer> itemsSelectedArray, int requestCode);
}
