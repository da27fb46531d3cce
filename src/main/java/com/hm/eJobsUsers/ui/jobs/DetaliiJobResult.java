/*
 * Holds one job's details as deserialized fields, plus getters that turn numeric code arrays into
 * readable text. The getters look up each code in the lists held by GlobalSingleton's
 * getNomenclatoare(), so their output depends on those lists being loaded first. getOrase and
 * getDepartamente cache their joined text in private fields, while getNivelCariera rebuilds its
 * text on every call. The nested warnings and restriction types are Serializable like the outer
 * class, so a whole result can be serialized together.
 */
package com.hm.eJobsUsers.ui.jobs;

import android.text.TextUtils;

import com.hm.eJobsUsers.data.GlobalSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DetaliiJobResult implements Serializable {
    public String data_formatata;
    public String titlu;
    public String imgurl;
    public warnings aplicationWarnings;
    public warnings rejection;
    public warnings rejections;
    public String dataexpirarii;
    public String videoUrl;
    public String videoAd;


    public String videoType;
    public String videoHash;


    public boolean anonymous;
    public String firma;
    public String cid;
    public String dataintroducerii;
    public String dataactualizarii;
    public String responsabilitati;
    public String calitati;
    public String nrposturi;
    public String id;
    public int[] orase;
    public int aplicat;
    public int favorit;
    public String applicants;

    /**
     * Cache for getOrase; stays null until the city codes and the city list are both available.
     */
    private String orase_formated;

    public String customisedURL;
    public String externalApplyUrl;
    public LinkedHashMap<String, Object> locations;

    public String getUrlHardcodat() {


        // titlu must be non-null. Spaces become hyphens, so titlu "Java Dev" with id "12" ends in
        // "/Java-Dev/12".
        return "http://www.jobportal.example/user/locuri-de-munca/" + titlu.replace(" ", "-")+"/"+ id;
    }

    public String getOrase() {
        // Returns null and retries on the next call while orase or the loaded lists are missing.
        // Once built, the text is kept and is not rebuilt even if orase changes later.
        if (orase_formated == null && orase != null && GlobalSingleton.getInstance().getNomenclatoare()!=null && GlobalSingleton.getInstance().getNomenclatoare().orase != null) {
            String[] tmp = new String[orase.length];
            for (int i = 0; i < orase.length; i++)
                tmp[i] = (String) GlobalSingleton.getInstance().getNomenclatoare().orase.getMap().get(orase[i]);
            orase_formated = android.text.TextUtils.join(", ", tmp);
        }
        return orase_formated;
    }
    public int[] tipjob;
    public int[] industrie;
    private String departamente_formated;
    public int[] departamente;
    public String descriere;
    public int[] nivelcariera;
    public int[] nivelstudii;
    public int[] limbi;
    public restriction restrictions;

    public String source;

    public Object defaultCvToApplyWith;
    public Object custom;

    public String getNivelCariera() {
        StringBuilder sb = new StringBuilder();
        // When the codes or the lists are missing, the method returns an empty string. Nothing is
        // cached, so each call looks every code up again.
        if (nivelcariera != null && nivelcariera.length > 0 && GlobalSingleton.getInstance().getNomenclatoare()!=null && GlobalSingleton.getInstance().getNomenclatoare().nivelcariera != null) {
            for (int i = 0; i < nivelcariera.length; i++) {
                // A separator is prepended before every entry, including the first.
                sb.append(", ");
                sb.append((String) GlobalSingleton.getInstance().getNomenclatoare().nivelcariera.getMap().get(nivelcariera[i]));
            }
            // substring(1) removes only the leading comma, so codes mapping to "A" and "B" give "
            // A, B" with a leading space.
            sb = new StringBuilder(sb.substring(1));
        }
        return sb.toString();
    }

    public HashMap<String, String> interview;

    public String getDepartamente() {
        // Like getOrase, returns null while departamente or the loaded lists are missing and
        // retries on the next call.
        if (departamente_formated == null && departamente != null && GlobalSingleton.getInstance().getNomenclatoare()!=null && GlobalSingleton.getInstance().getNomenclatoare().departamente != null) {
            String[] values = new String[departamente.length];
            for (int i=0;i<departamente.length;i++){
                values[i] = (String) GlobalSingleton.getInstance().getNomenclatoare().departamente.getMap().get(departamente[i]);
            }

            departamente_formated = TextUtils.join(", ", values);
        }
        return departamente_formated;
    }

    public ArrayList<String> getInterviewQuestionsAsArrayList(){
        ArrayList<String> list = new ArrayList<String>();
        if (interview!=null && interview.size()>0) {
            // HashMap key order is not insertion order, so the returned values can come back in
            // any order.
            Object[] questions = interview.keySet().toArray();
            if (questions != null) {
                // The loop is bounded by interview.size(), which equals the length of questions.
                // The result is an empty list when interview is null or empty.
                for (int i = 0; i < interview.size(); i++) {

                    list.add(interview.get(questions[i]));
                }
            }
        }
        return list;
    }

    /**
     * Two message maps for the same warning, one in the ro field and one in the en field.
     */
    public static class warnings implements Serializable {
        public LinkedHashMap<String,String> ro;
        public LinkedHashMap<String,String> en;
    }

    public static class restriction implements Serializable {

        public int department;
        public int experience;
        public String experienceType;
        public int language;
    }
}
