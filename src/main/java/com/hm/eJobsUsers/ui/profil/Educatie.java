/*
 * Education entry whose label is built once from the education-level nomenclator name and the
 * institution.
 */
package com.hm.eJobsUsers.ui.profil;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResponse;

import java.io.Serializable;

public class Educatie implements Serializable {


    private static final NomenclatorResponse.Rezultate nomenclatoare =
            GlobalSingleton.getInstance().getNomenclatoare();



    public String id, niveleducatie, institutie,
            profil, oras, data_admiterii,
            data_absolvirii, label, observatii;

    /**
     * niveleducatie must hold a numeric id; the result is cached, so later field changes do not
     * alter it.
     */
    public String getLabel() {
        if (label == null)
            label = (String) nomenclatoare
                    .niveleducatie.getMap()
                    .get(Integer.parseInt(niveleducatie))
                    + " " + institutie;
        return label;
    }

    /**
     * Throws NumberFormatException when id is null or not numeric.
     */
    public int getId() {
        return Integer.parseInt(id);
    }

}
