/*
 * Holds one work-experience entry: two ids, start and end dates as strings, job title, company,
 * city, department and industry ids, and a no-experience object, each with bean getters and
 * setters.
 */
package com.hm.eJobsUsers.data;

import java.io.Serializable;

public class ProfessionalExperience implements Serializable {
    public String id;
    /**
     * This second id sits alongside id, and nothing here ties the two together.
     */
    public String experinceId;
    public String start_date;
    public String end_date;
    /**
     * These are int flags with no range enforced here.
     */
    public int present_date;
    public int still_working_there;
    public String job_title;
    public String company_name;
    /**
     * City, department and industry are int ids, unlike the string dates and titles, and default
     * to zero when unset.
     */
    public int work_city_id;
    public int department_id;
    public int industry_id;
    /**
     * EasyApplyResult also holds a NoExperince directly, so both objects can carry one.
     */
    public NoExperince noExperience;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExperinceId() {
        return experinceId;
    }

    public void setExperinceId(String experinceId) {
        this.experinceId = experinceId;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public int getPresent_date() {
        return present_date;
    }

    public void setPresent_date(int present_date) {
        this.present_date = present_date;
    }

    public int getStill_working_there() {
        return still_working_there;
    }

    public void setStill_working_there(int still_working_there) {
        this.still_working_there = still_working_there;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public int getWork_city_id() {
        return work_city_id;
    }

    public void setWork_city_id(int work_city_id) {
        this.work_city_id = work_city_id;
    }

    public int getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(int department_id) {
        this.department_id = department_id;
    }

    public int getIndustry_id() {
        return industry_id;
    }

    public void setIndustry_id(int industry_id) {
        this.industry_id = industry_id;
    }

    public NoExperince getNoExperience() {
        return noExperience;
    }

    public void setNoExperience(NoExperince noExperience) {
        this.noExperience = noExperience;
    }
}
