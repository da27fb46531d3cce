/*
 * Holds one education entry: two ids, admission and graduation dates as strings, an education
 * level id, profile, institution and city, with bean getters and setters for each field.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;

public class LatestStudies implements Serializable {
    /**
     * The two id fields are kept separate, and nothing here links idLastEducation to id.
     */
    public String idLastEducation;
    public String id;
    public String data_admiterii;
    public String data_absolvirii;
    /**
     * These are int flags rather than booleans, and this class enforces no range on them.
     */
    public int data_absolvirii_prezent;
    public int still_learning_there;
    /**
     * The education level is an int id, while the city is stored as a string.
     */
    public int niveleducatie;
    public String profil;
    public String institutie;
    public String oras;

    /**
     * The explicit no-argument constructor leaves every field at its default: null for strings and
     * zero for ints.
     */
    public LatestStudies() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdLastEducation() {
        return idLastEducation;
    }

    public void setIdLastEducation(String idLastEducation) {
        this.idLastEducation = idLastEducation;
    }

    public String getData_admiterii() {
        return data_admiterii;
    }

    public void setData_admiterii(String data_admiterii) {
        this.data_admiterii = data_admiterii;
    }

    public String getData_absolvirii() {
        return data_absolvirii;
    }

    public void setData_absolvirii(String data_absolvirii) {
        this.data_absolvirii = data_absolvirii;
    }

    public int getStill_learning_there() {
        return still_learning_there;
    }

    public void setStill_learning_there(int still_learning_there) {
        this.still_learning_there = still_learning_there;
    }

    public int getData_absolvirii_prezent() {
        return data_absolvirii_prezent;
    }

    public void setData_absolvirii_prezent(int data_absolvirii_prezent) {
        this.data_absolvirii_prezent = data_absolvirii_prezent;
    }

    public int getNiveleducatie() {
        return niveleducatie;
    }

    public void setNiveleducatie(int niveleducatie) {
        this.niveleducatie = niveleducatie;
    }

    public String getProfil() {
        return profil;
    }

    public void setProfil(String profil) {
        this.profil = profil;
    }

    public String getInstitutie() {
        return institutie;
    }

    public void setInstitutie(String institutie) {
        this.institutie = institutie;
    }

    public String getOras() {
        return oras;
    }

    public void setOras(String oras) {
        this.oras = oras;
    }
}
