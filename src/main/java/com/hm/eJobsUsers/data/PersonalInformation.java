package com.hm.eJobsUsers.data;

import java.io.Serializable;

/**
 * Personal data step of the easy apply form. phone is kept without the leading "0" and
 * phone_prefix holds the country prefix ("+40"); birthDate is "dd.mm.yyyy" or "yyyy-mm-dd".
 */
public class PersonalInformation implements Serializable {

    /**
     * Read through the public field as well as the getter.
     */
    public String phone;
    /**
     * Has a setter only, so the value is read through the public field.
     */
    public String phone_prefix;
    public String city;
    /**
     * No check or conversion is made here, so code reading this must accept both date formats.
     */
    public String birthDate;

    public PersonalInformation() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_prefix(String phone_prefix) {
        this.phone_prefix = phone_prefix;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
}
