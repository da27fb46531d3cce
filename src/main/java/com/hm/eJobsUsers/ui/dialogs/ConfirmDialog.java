/*
 * Yes/no dialog whose text and icon travel in the argument bundle, so they are rebuilt from it
 * whenever the dialog is recreated. The target fragment is cast to the listener in onCreate, and
 * the two buttons forward to its onOk and onCancel.
 */
package com.hm.eJobsUsers.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Yes/no confirmation dialog that reports OK or Cancel to its target fragment, which must
 * implement DialogClickListener.
 */
public class ConfirmDialog extends DialogFragment {
    private DialogClickListener callback;

    /**
     * The icon is a drawable resource id handed to AlertDialog.Builder.setIcon. The caller must
     * also set a target fragment before showing the dialog, because onCreate reads it.
     */
    public static ConfirmDialog newInstance(String title, String message, int icon) {
        ConfirmDialog frag = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("icon", icon);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A target of the wrong type is rethrown with a clearer message. A missing target casts to
        // null without error, and the buttons then call into that null.
        try {
            callback = (DialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
        // The listener is resolved before the superclass runs, so it is already set by the time
        // onCreateDialog builds the buttons.
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from arguments rather than fields, so the values survive the fragment being
        // recreated.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int icon = getArguments().getInt("icon");

        return new AlertDialog.Builder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.onOk();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.onCancel();
                    }
                })
                .create();
    }
}
