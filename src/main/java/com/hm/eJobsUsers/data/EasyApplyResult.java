/*
 * Groups the last education, last experience, personal details and no-experience data with
 * id-to-label maps for education levels, industries, departments and cities.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class EasyApplyResult implements Serializable {
    public LatestStudies lastEducation;
    public LinkedHashMap<String, String> educationLevels, industries, departments, cities;

    public ProfessionalExperience lastExperience;
    public PersonalInformation personalInformation;
    /**
     * Kept as an int rather than a boolean.
     */
    public int allStepsDone;

    public NoExperince noExperience;
}
