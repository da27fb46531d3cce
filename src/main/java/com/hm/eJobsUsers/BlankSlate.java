package com.hm.eJobsUsers;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class BlankSlate extends Fragment {

    /**
     * Fragments are recreated by reflection, so this no-arg constructor must stay public.
     */
    public BlankSlate() {
        // Required empty public constructor
    }

}
