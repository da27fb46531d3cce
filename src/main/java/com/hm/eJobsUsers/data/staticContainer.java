/*
 * Serializable entry of static lookup data with an id, numeRo and numeEn names, a tip value,
 * checked and prechecked flags, and two order fields.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;

public class staticContainer implements Serializable {
    public staticContainer(int tip, String id, String numeRo, String numeEn) {
        this.id = id;
        this.tip = tip;
        this.numeEn = numeEn;
        this.numeRo = numeRo;
        this.checked = false;
    }

    public String id, numeRo, numeEn;
    public boolean checked, prechecked;
    public int tip = 0;
    /**
     * Both order fields start at 99 unless other code sets them.
     */
    public int order = 99;
    public int order1 = 99;
}
