package com.hm.eJobsUsers.nomenclatoare;

import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.data.NomenclatorResult;

import java.util.ArrayList;

/**
 * The lookup lists read from the local database or downloaded from the server, one nomenclator
 * per list id ("orase", "tipjob", "limba", ...).
 */
public class nomenclatoareContainer {

    /**
     * Entries may be null or have a null id; getResult skips them.
     */
    private ArrayList<nomenclator> nomenclatoare = new ArrayList<nomenclator>();

    public nomenclatoareContainer() {
    }

    /**
     * The live list: callers add to it directly.
     */
    public ArrayList<nomenclator> getNomenclatoare() {
        return nomenclatoare;
    }

    /**
     * Converts the lists into the form the screens use. Each list id fills the Rezultate field of
     * the same name; ids without a field there (sex, permisconducere, confidentialitate, judete)
     * are left out, and a list that is absent leaves its field null. When an id appears twice,
     * the first list wins.
     */
    public NomenclatorResponse.Rezultate getSingletonData() {
        // Every field starts unset and only the eleven ids below are copied into it.
        NomenclatorResponse.Rezultate ret = new NomenclatorResponse.Rezultate();

        ret.tipjob = getResult("tipjob");
        ret.departamente = getResult("departamente");
        ret.industrii = getResult("industrii");
        ret.limba = getResult("limba");
        ret.moneda = getResult("moneda");
        ret.nivelcariera = getResult("nivelcariera");
        ret.niveleducatie = getResult("niveleducatie");
        ret.nivelstudii = getResult("nivelstudii");
        ret.nivellimba = getResult("nivellimba");
        ret.orase = getResult("orase");
        ret.starecivila = getResult("starecivila");

        return ret;
    }

    private NomenclatorResult getResult(String id) {
        for (nomenclator item : nomenclatoare) {
            // Ids are compared ignoring case, so "Orase" also fills orase. The first matching
            // entry ends the search, and later entries with the same id are never read.
            if (item != null && item.id != null && item.id.equalsIgnoreCase(id)) {
                return item.getSingletonData();
            }
        }
        // The id is absent, so the caller's field stays null.
        return null;
    }
}
