/*
 * Shows a fragment dialog with a checkbox list of labels and keeps the checked row indices in a
 * list that is capped at ten entries. On OK it hands the sorted indices and the title resource to
 * the target fragment's listener. newInstance packs the title, labels, initial checks and icon
 * into the arguments bundle; onCreate casts the target fragment to the listener; onCreateDialog
 * reads the bundle, seeds the index list from the initial checks and wires the click handlers. The
 * static helpers map index arrays to labels or IDs through a NomenclatorResult, and build the
 * initial check array from stored IDs, so callers can go from saved IDs to checks and from
 * returned indices back to IDs.
 */
package com.hm.eJobsUsers.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.hm.eJobsUsers.data.NomenclatorResult;

import java.util.ArrayList;
import java.util.Collections;

public class MultiselectDialog extends DialogFragment {
    /**
     * Cast from the target fragment in onCreate, so the caller must set a target fragment before
     * showing the dialog.
     */
    private MultiSelectClickListener callback;
    /**
     * Read back from the arguments and returned in onOk, so one listener serving several dialogs
     * can tell which one answered.
     */
    private int title;
    /**
     * Holds checked indices in click order until OK sorts them; rebuilt on every onCreateDialog
     * from the bundle's checks.
     */
    private ArrayList<Integer> mSelectedItems;

    /**
     * selected is indexed like options, and the same boolean array is both scanned for the seed
     * list and given to the builder as the checked state.
     */
    public static MultiselectDialog newInstance(int title, String[] options,
                                                boolean[] selected, int icon) {
        MultiselectDialog frag = new MultiselectDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putStringArray("items", options);
        args.putBooleanArray("selected", selected);
        args.putInt("icon", icon);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // A target that does not implement the listener fails here and is rethrown with a
            // message.
            callback = (MultiSelectClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        title = getArguments().getInt("title");
        String[] items = getArguments().getStringArray("items");
        int icon = getArguments().getInt("icon");
        boolean[] selected = getArguments().getBooleanArray("selected");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(icon);
        alertDialogBuilder.setTitle(title);
        mSelectedItems = new ArrayList<>();

        // Seeds the list from the initial checks, e.g. selected {true,false,true} gives [0,2].
        final int nrItemsPre = selected.length;
        for (int i = 0; i < nrItemsPre; i++) {
            if (selected[i]) {
                mSelectedItems.add(i);
            }
        }

        alertDialogBuilder
                .setMultiChoiceItems(items, selected, (dialog, which, isChecked) -> {
                    // Sets the shared context to this activity before any message is queued
                    // through UIconfig.
                    UIconfig.context = getActivity();
                    // Count before this click is applied.
                    int newCount = mSelectedItems != null ? mSelectedItems.size() : 0;
                    if (isChecked) {
                        // At the cap the index is not added and the box is unchecked again,
                        // so the list and the visible checks stay in step.
                        if (newCount >= 10) {
                            // Example: with ten indices already held, an eleventh tap sees
                            // newCount 10, so the entry and the row are unchecked and "10/10" is
                            // queued.
                            selected[which] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                            UIconfig.makeDebugToast(newCount + "/10");
                            return;
                        }
                        mSelectedItems.add(which);
                    } else if (mSelectedItems.contains(which)) {
                        mSelectedItems.remove(Integer.valueOf(which));
                    }
                    // Recounts after the add or remove, so the message shows the new total.
                    newCount = mSelectedItems != null ? mSelectedItems.size() : newCount;
                    UIconfig.makeDebugToast(newCount + "/10");
                });
        alertDialogBuilder.setPositiveButton("OK", (dialog, id) -> {
            // The listener gets ascending indices whatever the click order, e.g. clicks 5, 1, 3
            // give [1,3,5].
            Collections.sort(mSelectedItems);
            callback.onOk(mSelectedItems, title);
        });
        alertDialogBuilder.setNegativeButton("Cancel", (dialog, id) -> {
            // Cancel only notifies; no indices are passed.
            callback.onCancel();
        });
        AlertDialog alertDialog1 = alertDialogBuilder.create();
        return alertDialog1;
    }


    //--------------------------------------------------------------------------
    //-- Utils
    //--------------------------------------------------------------------------
    public final static String array2string(Object[] idxs, NomenclatorResult nomResult, String naValue) {

        final int n = idxs.length;
        // An empty index array yields naValue instead of an empty string.
        if (n == 0) {
            return naValue;
        }

        String[] labels = new String[n];
        for (int i = 0; i < n; ++i) {
            // Each element must be an Integer, or the cast throws ClassCastException.
            int idx = (Integer) idxs[i];
            labels[i] = nomResult.getItemAtIdx(idx).toString();
        }
        // Example: indices {0,2} over labels A, B, C give "A, C".
        return TextUtils.join(", ", labels);
    }

    public final static String[] array2stringArr(Object[] idxs, NomenclatorResult nomResult, String naValue) {
        final int n = idxs.length;
        if (n == 0) {
            // Empty input gives an empty array.
            return new String[]{};
        }
        String[] labels = new String[n];
        for (int i = 0; i < n; ++i) {
            int idx = (Integer) idxs[i];
            labels[i] = nomResult.getItemAtIdx(idx).toString();
        }
        return labels;
    }

    public final static Integer[] getIdFromIndex(Object[] idxs, NomenclatorResult nomResult) {
        final int n = idxs.length;
        // Result is the same length and order as idxs, holding each item's ID instead of its
        // index.
        Integer[] ids = new Integer[n];
        for (int i = 0; i < n; ++i) {
            int idx = (Integer) idxs[i];
            ids[i] = nomResult.getItemAtIdx(idx).getID();
        }
        return ids;
    }

    public final static ArrayList<Integer> getArrListIdFromIndex(Object[] idxs, NomenclatorResult nomResult) {
        final int n = idxs.length;
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < n; ++i) {
            int idx = (Integer) idxs[i];
            ids.add(nomResult.getItemAtIdx(idx).getID());
        }
        return ids;
    }

    public final static boolean[] getSelectedMap(String idsSelected[], NomenclatorResult.NomenclatorItem[] items) {

        // A null ID list is treated as none selected, so every entry comes out false.
        if (idsSelected == null) {
            idsSelected = new String[]{};
        }
        final int n = items.length;
        boolean[] selected = new boolean[n];
        for (int i = 0; i < n; ++i) {
            selected[i] = false;
            int nId = idsSelected.length;
            for (int j = 0; j < nId; ++j) {
                // Each ID string is parsed with parseInt, so a non-numeric entry throws
                // NumberFormatException; the int comparison unboxes, so it compares values.
                // Example: IDs {"3","7"} over items with IDs 5, 7, 3 give {false,true,true}.
                if (Integer.valueOf(items[i].getID()) == Integer.parseInt(idsSelected[j])) {
                    selected[i] = true;
                    break;
                }
            }
        }

        return selected;
    }

    public final static boolean[] getSelectedMapInt(Integer idsSelected[], NomenclatorResult.NomenclatorItem[] items) {
        final int n = items.length;
        boolean[] selected = new boolean[n];
        for (int i = 0; i < n; ++i) {
            selected[i] = false;
            int nId = idsSelected.length;
            for (int j = 0; j < nId; ++j) {
                // equals compares the Integer values, so separately boxed equal IDs still match.
                if (Integer.valueOf(items[i].getID()).equals(idsSelected[j])) {
                    selected[i] = true;
                    break;
                }
            }
        }
        return selected;
    }

    public static String[] getNameFromIndex(Object[] idxs, NomenclatorResult nomResult) {
        final int n = idxs.length;
        String[] names = new String[n];
        for (int i = 0; i < n; ++i) {
            int idx = (Integer) idxs[i];
            // Uses the item's label field directly, while array2string uses toString.
            names[i] = nomResult.getItemAtIdx(idx).label;
        }
        return names;
    }
}
