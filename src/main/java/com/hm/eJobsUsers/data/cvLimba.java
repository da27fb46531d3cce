/*
 * Holds one language entry of a CV: a staticContainer found in static data by id, and a numeric
 * level with Romanian and English labels. The JSON constructor reads "id" and "level" through
 * safeJSONLoader and fills both labels once. getAllLimbiFromJSONArr builds a list from a JSON
 * array. It skips entries whose lookup gave no language and entries that failed to read.
 */
package com.hm.eJobsUsers.data;

import com.hm.eJobsUsers.networking.safeJSONLoader;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cvLimba implements Serializable {
    staticContainer limba;
    int nivelCunoastere;
    String nivelCunoastereROFormatat, nivelCunoastereENFormatat;

    cvLimba() {
    }

    cvLimba(JSONObject obiect) {
        safeJSONLoader objectdata = new safeJSONLoader(obiect);
        // A null result here is what makes getAllLimbiFromJSONArr drop this entry.
        limba = new staticData().getContainerBasedOnid(new staticData().getLimbi(), objectdata.safeString("id"));
        nivelCunoastere = objectdata.safeInt("level");
        nivelCunoastereROFormatat = getLanguageLevelRo(nivelCunoastere);
        nivelCunoastereENFormatat = getLanguageLevelEn(nivelCunoastere);
    }

    public String getLandLevelRo() {
        return getLanguageLevelRo(nivelCunoastere);
    }

    public String getLandLevelEn() {
        return getLanguageLevelEn(nivelCunoastere);
    }

    /**
     * Uses none of this object's state; it only builds new entries. A JSONException on one element
     * skips that element and the loop goes on.
     */
    public ArrayList<cvLimba> getAllLimbiFromJSONArr(JSONArray limby) {
        ArrayList<cvLimba> cvLimbi = new ArrayList<>();
        for (int i = 0; i < limby.length(); i++) {
            try {
                JSONObject limba = limby.getJSONObject(i);
                cvLimba aux = new cvLimba(limba);
                if (aux.limba != null) {
                    cvLimbi.add(aux);
                }
            } catch (JSONException e) {
            }
        }
        return cvLimbi;
    }

    /**
     * Maps levels 0 to 3 to labels, e.g. 2 gives "Advanced"; any other level, including a negative
     * one, gives an empty string.
     */
    public String getLanguageLevelEn(int lvl) {
        switch (lvl) {
            case 0:
                return "Beginner";
            case 1:
                return "Medium";
            case 2:
                return "Advanced";
            case 3:
                return "Expert";
        }
        return "";
    }

    /**
     * Same four-level scale as getLanguageLevelEn, e.g. 0 gives "Incepator"; out-of-range levels
     * give "".
     */
    public String getLanguageLevelRo(int lvl) {
        switch (lvl) {
            case 0:
                return "Incepator";
            case 1:
                return "Mediu";
            case 2:
                return "Avansat";
            case 3:
                return "Expert";
        }
        return "";
    }
}
