/*
 * Holds a name and two codes. The constructor takes the codes before the name, and toString
 * returns only the name.
 */
package com.hm.eJobsUsers.data;

public class Country {
    public Country(String code, String code2, String name) {
        this.name = name;
        this.code = code;
        this.code2 = code2;
    }
    public String name, code, code2;
    public String toString(){
        return name;
    }
}
