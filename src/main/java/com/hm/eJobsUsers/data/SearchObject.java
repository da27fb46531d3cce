/*
 * Carries a free-text query q and integer filter arrays, plus a job_type list, on top of the
 * fields RequestObject provides.
 */
package com.hm.eJobsUsers.data;

import java.util.ArrayList;

public class SearchObject extends RequestObject {
    public String q;
    public Integer[] oras;
    public Integer[] departament;
    public Integer[] industrie;
    public Integer[] nivel_cariera;
    public ArrayList<Integer> job_type;

    public SearchObject(){

    }
    /**
     * Only this constructor creates job_type as an empty list; the no-argument constructor leaves
     * both q and job_type null.
     */
    public SearchObject(String query){
        q = query;
        job_type = new ArrayList<>();
    }
}
