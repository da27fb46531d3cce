/*
 * A CV list item that keeps a title and a growing list of cvInfo entries, which can be filtered by
 * info_type.
 */
package com.hm.eJobsUsers.ui.profil;

import java.util.ArrayList;

public class CvListOtherInfo extends BaseCvItem implements CvItem {

    public String dataPermis,permisFormatat;

    private String titlu;
    private ArrayList<cvInfo> info;

    /**
     * info stays null until setInfo has run, so calling this first throws; matches keep their
     * insertion order.
     */
    public ArrayList<cvInfo> getDetaliiOfType(int type) {
        ArrayList<cvInfo> result = new ArrayList<>();

        for (cvInfo d : info) {
            if (d.info_type == type) result.add(d);
        }
        return result;
    }

    public static CvListOtherInfo create(int id, int type, String eticheta){
        CvListOtherInfo cv = new CvListOtherInfo();
        cv.setLabel(eticheta);
        cv.setType(id);
        cv.setCategory(type);
        return cv;
    }
    @Override
    public Object getData() {
        return null;
    }
    @Override
    public String getLabel() {
        return titlu;
    }

    public void setLabel(String label) {
        this.titlu = label;
    }

    /**
     * Appends to the existing entries instead of replacing them, so two calls keep both lists.
     */
    public void setInfo(ArrayList info) {
        if (this.info == null) this.info = new ArrayList<>();
        this.info.addAll(info);
    }

    public ArrayList<cvInfo> getInfo() {
        return info;
    }
}
