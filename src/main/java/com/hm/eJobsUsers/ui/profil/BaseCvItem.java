package com.hm.eJobsUsers.ui.profil;

/**
 * Common part of the CV list items: the id, the type and the category that CvItem reports.
 * Fields not set stay 0.
 */
public class BaseCvItem {

    /**
     * type and category are plain ints, with 0 meaning not set.
     */
    private int id, type, category;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
