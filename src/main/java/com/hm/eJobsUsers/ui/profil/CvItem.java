/*
 * Defines what each row of a CV list must expose: a label, an id, an optional data object, a type
 * and a category. The int constants name numeric codes for sections, headers, items and subitems,
 * and CvListOtherInfo is one implementation.
 */
package com.hm.eJobsUsers.ui.profil;

public interface CvItem {

    /**
     * The codes are not unique: HEADER_OBIECTIV equals DATE_PERSONALE (0), ABILITATI equals
     * ITEM_CUNOSTINTE (4), and PERMIS equals SUBITEM_LUCRARI_PUBLICATE (16), so a stored number
     * cannot be mapped back to one name.
     */
    public int DATE_PERSONALE               = 0,

            OBIECTIV                        = 1,

            HEADER                          = 2,
            HEADER_OBIECTIV                 = 0,
            HEADER_EXPERIENTA               = 1,
            HEADER_EDUCATIE                 = 2,
            HEADER_LIMBI                    = 3,
            HEADER_ALTELE                   = 4,
            HEADER_ALTE_INFO                = 5,
            HEADER_ABILITATI                = 6,

            HEADER_EXPERIENTA_ADD           = 1_434,
            HEADER_EDUCATIE_ADD             = 2_324,
            HEADER_ADD_EXP                  = 18,
            HEADER_ADD_EDU                  = 19,

            ITEM                            = 3,
            ABILITATI                       = 4,
            ITEM_CUNOSTINTE                 = 4,
            ALTE_DETALII                    = 5,
            ITEM_ALTE_CUNOSTINTE            = 5,
            ITEM_PREMII                     = 6,
            SUB_PERMIS = 9,
            ITEM_CONFIDENTIALITATE          = 7,
            SUBITEM_ABILITATI               = 8,
            SUBITEM_PREMII_SI_DISTINCTII    = 2,
            SUBITEM_CERTIFICARI             = 1,
            SUBITEM_PROIECTE                = 3,
            SUBITEM_TOATE_TOATE             = 20,
            SUBITEM_HOBBIURI     = 18,
            SUBITEM_CALIFICARI   = 19,
            PERMIS               = 16,
            SUBITEM_TRAININGURI  = 17,
            SUBITEM_VOLUNTARIAT  = 14,
            SUBITEM_CONFERINTE   = 15,

            SUBITEM_LUCRARI_PUBLICATE       = 16,
            ITEM_EXPERIENTA                 = 11,
            ITEM_EDUCATIE                   = 12,
            ITEM_LIMBI                      = 13,
            CUSTOM_VIEW                     = 34;

    public String getLabel();
    public int getId();

    Object getData();

    public int getType();

    public int getCategory();

}
