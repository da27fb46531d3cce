/*
 * Work experience entry held as strings; its label is the job title.
 */
package com.hm.eJobsUsers.ui.profil;

import java.io.Serializable;

public class Experienta implements Serializable {

    public String id, industrie_id, firma,
            oraslucru, salariu, titlul, salary,
            salary_confidential, salary_curency,
            datainceput, datasfarsit, responsabilitati,
            realizari, departament, aptitudini[],
            domeniu_firma, recomandari, beneficii;

    public String getLabel() {
        return titlul;
    }

    /**
     * A null id gives 0; a non-numeric id throws NumberFormatException.
     */
    public int getId() {
        return (id != null) ? Integer.parseInt(id) : 0;
    }

}
