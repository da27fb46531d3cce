/*
 * Holds a CV profile and turns its stored nomenclator ids into display text. Id arrays such as
 * tipjob, oraslucru and nivelcariera are resolved through the shared nomenclator maps, either by
 * array2string into joined text cached in the *_formated fields, or by array2stringArray and
 * array2stringArrayEN into per-entry labels recomputed on every call. Extra details arrive nested
 * in altedetalii and are flattened into detalii by loadDetalii, which getDetalii and
 * getDetaliiOfType call lazily. Availability, licence flags, industries and the last job are
 * derived from raw fields on demand.
 */
package com.hm.eJobsUsers.ui.profil;

import android.text.TextUtils;

import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NoExperince;
import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.staticContainer;
import com.hm.eJobsUsers.data.staticData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CvResult implements Serializable {

    /**
     * The reference is taken once, when the class is initialized, and is shared by every instance
     * and by Limba.
     */
    private static final NomenclatorResponse.Rezultate nomenclatoare =
            GlobalSingleton.getInstance().getNomenclatoare();

    public Map<String, JSONObject> aptitudiniExp;

    /**
     * Keys understood by getTitlebasedOnEnum when it picks a section title.
     */
    public static final int INFO_CERTIFICARI = 1;
    public static final int INFO_PREMII_SI_DISTINCTII = 2;
    public static final int INFO_PROIECTE = 3;
    public static final int INFO_VOLUNTARIAT = 4;
    public static final int INFO_CONFERINTE = 5;
    public static final int INFO_LUCRARI_PUBLICATE = 6;
    public static final int INFO_TRAININGURI = 7;
    public static final int INFO_HOBBYURI = 8;
    public static final int INFO_CALIFICARI = 9;

    public String obiectiv, datanasterii, username,
            nume, prenume, datapermis, cunostintepc,
            permisc, telefon, imgurl, email, adresa, oras,
            disponibil, salariu, beneficii, alteexperiente,
            premii, salariu_moneda, salariu_valoare,
            departamente_formated, orase_formated,
            nivelcariera_formated, tipjobs_formated;

    /**
     * Each entry is a nomenclator id stored as a numeric string, which the array helpers parse
     * before looking it up; the empty defaults make those helpers return "-" or an empty array.
     */
    public String[] tipjob = {}, departament = {}, nivelcariera = {},
            nivelstudii = {}, oraslucru = {}, industrie_id = {},
            abilitati = {};

    public Limba[] limbicunoscute = {};
    public Experienta[] experienta = {};
    public Educatie[] educatie = {};

    public int lastJob, sex, scivila, varsta, percentcv,
            email_valid, confidentialitate, phone_confirmed;

    /**
     * Outer key maps to an inner map of cvInfo entries; loadDetalii flattens all inner values into
     * detalii.
     */
    public Map<String,Map<String,cvInfo>> altedetalii;

    public ArrayList<cvInfo> detalii       = new ArrayList<>();
    public String last_update_cv_ro, last_update_cv_en;
    public NoExperince noExperience;
    /**
     * Starts as an empty array, not null, so getPermis only derives flags from permisc after this
     * has been set to null.
     */
    public Boolean[] permis_c = {};

    public CvResult() {
        altedetalii = new HashMap<>();
    }

    public static class Limba {

        public int id;
        public String level, label;

        /**
         * The first call caches the label, so a later call with another language returns the text
         * resolved for the first one; "ro" reads the Romanian map, any other value the English
         * map.
         */
        public String getLabel(String lang) {
            if (label == null)
                if (lang.equalsIgnoreCase("ro")) {
                    label = (String) nomenclatoare.limba.getMap().get(id);
                } else {
                    label = (String) nomenclatoare.limba.getEnMap().get(id);
                }
            return label;
        }

        public int getId() {
            return id;
        }

        /**
         * level "0", "1" and "2" give the three levels in the chosen language, and any other value
         * gives an empty string; level must not be null. Only "ro" selects Romanian.
         */
        public String getIdLabel(String lang) {
            if (lang.equalsIgnoreCase("ro")) {
                String lvl = "";
                if (level.equalsIgnoreCase("0")) lvl = "Începător";
                if (level.equalsIgnoreCase("1")) lvl = "Mediu";
                if (level.equalsIgnoreCase("2")) lvl = "Avansat";
                return lvl;
            } else {
                String lvl = "";
                if (level.equalsIgnoreCase("0")) lvl = "Beginner";
                if (level.equalsIgnoreCase("1")) lvl = "Medium";
                if (level.equalsIgnoreCase("2")) lvl = "Advanced";
                return lvl;
            }
        }

    }

    /**
     * Stores the level as text so getIdLabel can match it, e.g. nivel 2 becomes "2" and reads as
     * "Avansat" or "Advanced".
     */
    public Limba createLimba(int id, int nivel) {
        Limba l = new Limba();
        l.id = id;
        l.level = String.valueOf(nivel);
        return l;
    }

    /**
     * Values outside the nine INFO_ keys fall back to "Alte Detalii" whatever the language; e.g. 9
     * with "en" gives "Qualifications".
     */
    public static String getTitlebasedOnEnum(int enum_value, String lang) {
        String result = "Alte Detalii";
        switch (enum_value) {
            case INFO_CERTIFICARI:
                result = lang.equalsIgnoreCase("ro") ? "Certificări" : "Certifications";
                break;
            case INFO_PREMII_SI_DISTINCTII:
                result = lang.equalsIgnoreCase("ro") ? "Premii și distincții" : "Awards and distinctions";
                break;
            case INFO_CALIFICARI:
                result = lang.equalsIgnoreCase("ro") ? "Calificări" : "Qualifications";
                break;
            case INFO_PROIECTE:
                result = lang.equalsIgnoreCase("ro") ? "Proiecte" : "Projects";
                break;
            case INFO_VOLUNTARIAT:
                result = lang.equalsIgnoreCase("ro") ? "Voluntariat" : "Volunteer";
                break;
            case INFO_CONFERINTE:
                result = lang.equalsIgnoreCase("ro") ? "Conferinte" : "Meetings";
                break;
            case INFO_LUCRARI_PUBLICATE:
                result = lang.equalsIgnoreCase("ro") ? "Lucrări publicate" : "Published works";
                break;
            case INFO_TRAININGURI:
                result = lang.equalsIgnoreCase("ro") ? "Training-uri" : "Trainings";
                break;
            case INFO_HOBBYURI:
                result = lang.equalsIgnoreCase("ro") ? "Hobby-uri" : "Hobbies";
                break;
        }
        return result;
    }

    public final String getFullName() {
        return prenume + " " + nume;
    }

    /**
     * Flags follow the order A, B, C, D; e.g. permisc "BC" yields false, true, true, false.
     */
    public final Boolean[] getPermis() {
        if (permis_c == null) {
            permis_c = new Boolean[4];
            permis_c[0] = permisc.contains("A");
            permis_c[1] = permisc.contains("B");
            permis_c[2] = permisc.contains("C");
            permis_c[3] = permisc.contains("D");
        }

        return permis_c;
    }

    /**
     * Returns null while tipjob or the nomenclators are null and caches nothing then; a missing
     * tipjob nomenclator caches an empty string.
     */
    public final String getTipJobs() {
        if (tipjobs_formated == null && tipjob != null && nomenclatoare != null) {
            if (nomenclatoare.tipjob != null)
                tipjobs_formated = array2string(tipjob, nomenclatoare.tipjob);
            else tipjobs_formated = "";
        }
        return tipjobs_formated;
    }

    public final String getOrase() {
        if (orase_formated == null) {
            orase_formated = array2string(oraslucru, nomenclatoare.orase);
        }
        return orase_formated;
    }

    public final String getNivelCariera() {
        if (nivelcariera_formated == null) {
            nivelcariera_formated = array2string(nivelcariera, nomenclatoare.nivelcariera);
        }
        return nivelcariera_formated;
    }


    /**
     * Builds the Romanian labels first and replaces them only for "en", so any other language code
     * gets Romanian.
     */
    public final String[] getTipJobsArr(String lang) {
        String[] strs = array2stringArray(tipjob, nomenclatoare.tipjob);
        if (lang.equalsIgnoreCase("en")) {
            strs = array2stringArrayEN(tipjob, nomenclatoare.tipjob);
        }
        return strs;
    }

    /**
     * Produces exactly the same result as getTipJobsArr: localized labels, not raw ids.
     */
    public final String[] getTipJobsArrIds(String lang) {
        String[] strs = array2stringArray(tipjob, nomenclatoare.tipjob);
        if (lang.equalsIgnoreCase("en")) {
            strs = array2stringArrayEN(tipjob, nomenclatoare.tipjob);
        }
        return strs;
    }

    public final String[] getOraseArr() {
        return array2stringArray(oraslucru, nomenclatoare.orase);
    }

    public final String[] getNivelCarieraArr() {
        return array2stringArray(nivelcariera, nomenclatoare.nivelcariera);
    }

    /**
     * Here only "ro" selects Romanian and every other code gets English, the reverse default of
     * getTipJobsArr.
     */
    public final String[] getNivelStudiiArr(String lang) {
        if (lang.equalsIgnoreCase("ro")) {
            return array2stringArray(nivelstudii, nomenclatoare.nivelstudii);
        } else {
            return array2stringArrayEN(nivelstudii, nomenclatoare.nivelstudii);
        }
    }

    public final String[] getNivelCarieraArr(String lang) {
        if (lang.equalsIgnoreCase("ro")) {
            return array2stringArray(nivelcariera, nomenclatoare.nivelcariera);
        } else {
            return array2stringArrayEN(nivelcariera, nomenclatoare.nivelcariera);
        }
    }

    /**
     * A null nomenclator gives "" and an empty id array gives "-"; otherwise each id is looked up
     * and the labels are joined with ", ", e.g. ids "3","7" with labels A and B give "A, B". A
     * non-numeric id is skipped by the catch and leaves its slot unset.
     */
    private final String array2string(String[] arr, NomenclatorResult r) {

        if (r == null) return "";

        int n = arr.length;
        if (n == 0) return "-";
        String[] strs = new String[n];
        for (int i = 0; i < n; i++) {
            try {
                strs[i] = (String) r.getMap().get(Integer.parseInt(arr[i]));
            } catch (NumberFormatException ignored) {
            }
        }
        return TextUtils.join(", ", strs);
    }

    /**
     * Only the first selected level counts; with none selected the result is 0.
     */
    public final int getSelectedNivelCariera() {
        if (nivelcariera.length > 0) {
            return Integer.parseInt(nivelcariera[0]);
        } else {
            return 0;
        }
    }

    /**
     * Any failure on an entry, such as a non-numeric id or a null nomenclator, turns that slot
     * into "" instead of stopping the loop.
     */
    private final String[] array2stringArray(String[] arr, NomenclatorResult r) {
        if (arr == null) return new String[0];
        int n = arr.length;
        if (n == 0) return new String[0];
        String[] strs = new String[n];
        for (int i = 0; i < n; i++) {
            try {
                strs[i] = (String) r.getMap().get(Integer.parseInt(arr[i]));
            } catch (Exception e) {
                strs[i] = "";
            }
        }
        return strs;
    }

    /**
     * Returns an empty array when there are no ids, no nomenclator or no English map; unlike
     * array2stringArray, a non-numeric id throws NumberFormatException here.
     */
    private final String[] array2stringArrayEN(String[] arr, NomenclatorResult r) {
        if (arr == null) return new String[0];
        if (r == null) return new String[0];
        if (r.getEnMap() == null) return new String[0];
        int n = arr.length;
        if (n == 0) return new String[0];
        String[] strs = new String[n];
        for (int i = 0; i < n; i++) {
            strs[i] = (String) r.getEnMap().get(Integer.parseInt(arr[i]));
        }
        return strs;
    }

    public final String getDepartamente() {
        if (departamente_formated == null) {
            departamente_formated = array2string(departament, nomenclatoare.departamente);
        }
        return departamente_formated;
    }

    public final String[] getDepartamenteArr(String lang) {
        String[] strs = array2stringArray(departament, nomenclatoare.departamente);
        if (lang.equalsIgnoreCase("en"))
            strs = array2stringArrayEN(departament, nomenclatoare.departamente);
        return strs;
    }

    /**
     * A null value and the all-zero date both mean no fixed date and read as "oricând".
     */
    public final String getDisponibil() {
        if (disponibil == null) return "oricând";
        return (disponibil.contentEquals("0000-00-00")) ? "oricând" : disponibil;
    }

    public final String getDisponibil(String lang) {
        if (disponibil == null)
            return lang.equals("en") ? "anytime" : "oricând";

        return (disponibil.contentEquals("0000-00-00")) ? (lang.equals("en") ? "anytime" : "oricând") : disponibil;
    }

    // Converts a yyyy-MM-dd date into dd/MM/yyyy
    public final String getDisponibilFormatted(String lang) {
        // Checks the all-zero sentinel before slicing; otherwise it reads characters 8-9 as day,
        // 5-6 as month and 0-3 as year, so a value shorter than ten characters throws.
        if (disponibil == null)
            return (lang.equalsIgnoreCase("en") ? "Anytime" : "Oricând");

        return (disponibil.contentEquals("0000-00-00")) ? (lang.equalsIgnoreCase("en") ? "Anytime" : "Oricând") : disponibil.substring(8, 10) + "/" + disponibil.substring(5, 7) + "/" + disponibil.substring(0, 4);
    }

    public final String getDisponibilFormatted() {
        return getDisponibilFormatted("ro");
    }

    /**
     * Wraps each entry in a grey rounded span followed by a non-breaking space inside one div; an
     * empty array yields only the div.
     */
    public final String getSpannedStringForArr(String[] arr) {
        String ex = "<div style=" + '"' + "line-height:1.6em;" + '"' + ">";
        for (int i = 0; i < arr.length; i++) {
            ex += "<span style=" + '"' + "background-color:#dadada;border-radius:5px 5px 5px 5px;" + '"' + "> " + arr[i] + " </span>" + "&nbsp;";
        }
        return ex + "</DIV>";
    }


    /**
     * Looks up each industry id in the static industry list, formats the names (English for "en")
     * and splits on commas; a null id array gives an empty array, while an empty formatted string
     * gives one empty element.
     */
    public final String[] getIndustriiArr(String lang) {
        String result = "";
        {
            ArrayList<staticContainer> sc = new ArrayList<>();
            if (industrie_id != null) {
                for (int i = 0; i < industrie_id.length; i++) {
                    staticData data = new staticData();
                    sc.add(data.getContainerBasedOnid(data.getIndustrie(), (industrie_id[i])));
                }

                String s = new staticData().getFormatedContainersString(sc);
                if (lang.equalsIgnoreCase("en")) s = new staticData().getFormatedContainersStringEN(sc);

                if (s.length() == 0) s = "";

                result += s;
            } else {
                return new String[0];
            }
        }
        return result.split(",");
    }

    /**
     * Same lookup as getIndustriiArr but returned as one string, with " - " when nothing formats
     * and "" when industrie_id is null.
     */
    public final String getIndustrii() {
        String result = "";
        {
            ArrayList<staticContainer> sc = new ArrayList<>();
            if (industrie_id != null) {
                for (int i = 0; i < industrie_id.length; i++) {
                    staticData data = new staticData();
                    sc.add(data.getContainerBasedOnid(data.getIndustrie(), (industrie_id[i])));
                }

                String ind = new staticData().getFormatedContainersString(sc);
                if (ind.length() == 0) ind = " - ";
                result += ind;
            }
        }
        return result;
    }

    /**
     * Uses the last element of experienta as the latest job and joins its title and company with
     * ", "; no entries give "".
     */
    public String getLastJob() {
        String result = "";
        if (experienta != null)
            if (experienta.length > 0) {
                Experienta e = experienta[experienta.length - 1];
                result = e.titlul+", "+ e.firma;
            }
        return result;
    }

    /**
     * Rebuilds detalii from scratch, adding every inner value of altedetalii in the maps'
     * iteration order and skipping null inner maps.
     */
    public void loadDetalii(){
        detalii = new ArrayList<>();
        if (altedetalii != null)
        if (altedetalii.size() > 0){
            for (String key : altedetalii.keySet()){
                Map<String,cvInfo> map = altedetalii.get(key);
                if (map != null)
                for (String k : map.keySet()){
                    detalii.add(map.get(k));
                }
            }
        }
    }

    /**
     * An empty list counts as not loaded, so a CV without details rebuilds on every call.
     */
    public ArrayList<cvInfo> getDetalii() {
        if (detalii == null || detalii.size() == 0) loadDetalii();
        return detalii;
    }


    /**
     * Rebuilds only when detalii is null; because detalii starts as an empty list, call getDetalii
     * or loadDetalii first or no entries match.
     */
    public ArrayList<cvInfo> getDetaliiOfType(int type) {
        ArrayList<cvInfo> result = new ArrayList<>();
        if (detalii == null) loadDetalii();
        for (cvInfo d : detalii) {
            if (d.info_type == type) result.add(d);
        }
        return result;
    }

}
