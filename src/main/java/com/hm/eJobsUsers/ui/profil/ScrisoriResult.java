/*
 * Serializable record of one letter: id, body, title and language code.
 */
package com.hm.eJobsUsers.ui.profil;

import java.io.Serializable;

public class ScrisoriResult implements Serializable {
    public int id;
    public String content, titlu, limba;

    @Override
    public String toString() {
        // An id of -1 shows only the title; any other id is prefixed with the language, so id 5,
        // limba en and titlu X give "(en) X".
        if (id != -1)
            return "(" + limba + ") " + titlu;
        else
            return titlu;
    }
}
