package com.hm.eJobsUsers.ui.search;

import android.text.TextUtils;

import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.CustomTime;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One job of the search results list, as the job search returns it. cities and career_levels map
 * an id to its label and keep the server's order.
 */
public class SearchResult implements Serializable
{
    public int     id;
    public String  title;
    /**
     * Company is Serializable too. A field of a non-serializable type would make serializing a
     * SearchResult throw.
     */
    public Company company;
    public LinkedHashMap<String, String> cities;
    public LinkedHashMap<String, String> career_levels;
    public String  salary;
    public String  positions;
    public String  data_formatata;
    public String  external;
    public int     aplicat;
    public int     aplicanti_count;
    public int     favorit;
    public boolean is_new;
    public String  distance_compensat;
    public String  latitude;
    public AfterApplyData after_apply_data;

    /**
     * Quick-apply countdown of this row; view state only, never read from or written to JSON.
     */
    public transient CustomTime customTime;

    public SearchResult()
    {
    }

    public boolean isFavorite()
    {
        // Only 1 counts as a favourite; 0 or any other value reads as not favourite.
        return favorit == 1;
    }

    /**
     * City names joined with ", " in the map's order; "" when there are none.
     */
    public String getCitiesAsString()
    {
        // A null map gives ""; an empty map also gives "", because nothing is joined.
        if (cities == null)
            return "";
        return TextUtils.join(", ", cities.values());
    }

    /**
     * Career level labels are joined with ", " in the map's order; "" when null.
     */
    public String getCareerLevelsAsString()
    {
        if (career_levels == null)
            return "";
        return TextUtils.join(", ", career_levels.values());
    }

    /**
     * The employer of the job: id, display name and logo URL.
     */
    public static class Company implements Serializable
    {
        public String id;
        public String name;
        public String logo;

        public Company()
        {
        }

        public String getName()
        {
            return name;
        }

        public String getLogo()
        {
            return logo;
        }
    }
}
