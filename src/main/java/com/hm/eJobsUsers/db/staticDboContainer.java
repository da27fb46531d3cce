/*
 * Looks up nomenclator lists by fixed key in a static nomenclatoareContainer that must be assigned
 * before any getter is useful. The getters delegate to getContainerBasedOnid. It compares ids
 * case-insensitively and returns the first hit. A missing container, a missing list or no match
 * gives null.
 */
package com.hm.eJobsUsers.db;

import com.hm.eJobsUsers.nomenclatoare.nomenclatoareContainer;
import com.hm.eJobsUsers.nomenclatoare.nomenclator;

public class staticDboContainer {
    /**
     * Static and shared by all callers; null until some other code sets it.
     */
    public static nomenclatoareContainer nomenclatoare;


    public static nomenclator getLimbi() {
        return getContainerBasedOnid("limba");

    }

    public static nomenclator getNivEducatie() {
        return getContainerBasedOnid("niveleducatie");
    }

    public static nomenclator getOrase() {
        return getContainerBasedOnid("orase");
    }

    public static nomenclator getDepartamente() {
        return getContainerBasedOnid("departamente");
    }

    public static nomenclator getTipJob() {
        return getContainerBasedOnid("tipjob");
    }

    public static nomenclator getIndustrie() {
        return getContainerBasedOnid("industrii");
    }

    public static nomenclator getNivelCariera() {
        return getContainerBasedOnid("nivelcariera");
    }

    private static nomenclator getContainerBasedOnid(String id) {
        if (nomenclatoare == null) {
            return null;
        }

        if (nomenclatoare.getNomenclatoare() == null) {
            return null;
        }

        // Stops at the first id equal to the key ignoring case, e.g. "tipjob" also matches
        // "TipJob"; later entries with the same id are never reached.
        for (nomenclator container : nomenclatoare.getNomenclatoare()) {
            if (container.id.equalsIgnoreCase(id)) {
                return container;
            }
        }
        return null;


    }
}
