/*
 * Serializable holder of one item's fields: ids, title, language, the data and end_date strings,
 * description and a numeric info_type.
 */
package com.hm.eJobsUsers.ui.profil;

import java.io.Serializable;

public class cvInfo implements Serializable {
    public int id;
    public String title;
    public String lang;
    public String data, end_date;
    public String description;
    public int info_type;
    public int userid;


}
