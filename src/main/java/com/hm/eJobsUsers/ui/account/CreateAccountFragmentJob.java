package com.hm.eJobsUsers.ui.account;

import com.hm.eJobsUsers.ui.BaseFragment;

import java.util.HashMap;

/**
 * Older job-preferences sign-up step. Its child pickers (CreateAccountJobNomenclatorFragment,
 * SalariuFragment) send their current selection here after every tap; the selection is kept per
 * type, the last one sent replacing the previous.
 */
public class CreateAccountFragmentJob extends BaseFragment {

    /**
     * These are the types the child pickers report. They differ from
     * CreateAccountFragmentJobNew.NomenclatorType, so the two enums must not be mixed.
     */
    public enum NomenclatorType {
        T_ORASE, T_DEPARTAMENTE, T_INDUSTRIE, T_NIVELCARIERA, T_PERIOADA, T_SALARIU
    }

    /**
     * Selected nomenclator ids by type; for T_SALARIU the array is {amount, currency id}.
     */
    public HashMap<NomenclatorType, Integer[]> selections = new HashMap<NomenclatorType, Integer[]>();

    public void saveSelection(Integer[] selection, NomenclatorType type) {
        // The array is stored as it is passed, so later changes by the sender show up here. A null
        // selection is stored too.
        selections.put(type, selection);
    }
}
