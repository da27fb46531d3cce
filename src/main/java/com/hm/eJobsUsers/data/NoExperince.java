package com.hm.eJobsUsers.data;

import java.io.Serializable;

/**
 * The "no work experience" choice of the easy apply form; sent as {"noExperience":1}.
 */
public class NoExperince implements Serializable {

    /**
     * Renaming this field changes the JSON key the choice is sent under.
     */
    public int noExperience;

    public NoExperince() {
    }

    public void setNoExperience(int noExperience) {
        this.noExperience = noExperience;
    }
}
