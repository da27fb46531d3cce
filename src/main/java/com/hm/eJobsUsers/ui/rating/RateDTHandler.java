/*
 * Keeps the state of the app-rating prompt in a private SharedPreferences file: when the user
 * rated, when they last chose to postpone, and the app version code at rating time. The setters
 * write the current time or version and commit synchronously. checkRateAvailable and
 * didRateThisVersion read those values back to decide whether a prompt is due.
 */
package com.hm.eJobsUsers.ui.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hm.eJobsUsers.data.GlobalSingleton;

public class RateDTHandler
{
    //------------------------------------------------------------------------------------------------------------------------------------
    private static final String prefs_key = "myprefs45";
    /**
     * Keys inside that file for the rating time, the postpone time and the version code.
     */
    private static final String rate_key = "trate8734";
    private static final String later_key = "blater3545";
    private static final String vers_key = "mkEy874";
    //------------------------------------------------------------------------------------------------------------------------------------
    public static void setRate()
    {
        GlobalSingleton.getInstance();
        SharedPreferences prefs = GlobalSingleton.context.getSharedPreferences(prefs_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // Stores wall-clock milliseconds. Any non-zero value marks the user as having rated, which
        // makes checkRateAvailable return false from then on.
        long time = System.currentTimeMillis();
        edit.putLong(rate_key, time);
        // commit writes to disk synchronously on the calling thread, and its boolean result is not
        // checked.
        edit.commit();
    }
    //------------------------------------------------------------------------------------------------------------------------------------
    public static void setVersion()
    {
        PackageInfo pInfo = null;
        try
        {
            pInfo = GlobalSingleton.context.getPackageManager().getPackageInfo(GlobalSingleton.context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // If the package lookup fails, the stored version is 0.
        int version = pInfo != null ? pInfo.versionCode : 0;

        GlobalSingleton.getInstance();
        SharedPreferences prefs = GlobalSingleton.context.getSharedPreferences(prefs_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(vers_key, version);
        edit.commit();
    }
    //------------------------------------------------------------------------------------------------------------------------------------
    public static void setLater()
    {
        GlobalSingleton.getInstance();
        SharedPreferences prefs = GlobalSingleton.context.getSharedPreferences(prefs_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        // This time starts the 30-day wait that checkRateAvailable checks.
        long time = System.currentTimeMillis();
        edit.putLong(later_key, time);
        edit.commit();
    }
    //------------------------------------------------------------------------------------------------------------------------------------
    public static boolean checkRateAvailable()
    {
        GlobalSingleton.getInstance();
        SharedPreferences prefs = GlobalSingleton.context.getSharedPreferences(prefs_key, Context.MODE_PRIVATE);

        long lastRate = prefs.getLong(rate_key, 0); //daca e 0 inseamna ca nu a dat rater
        long lastLater = prefs.getLong(later_key, 0);//daca e 0 inseamna ca niucand nu a apasat LATER.
        //sp ca acum sa treaca 30 de zile de la apasarea Later.
        long delay = 30L*24*60*60*1000;
        // The long literal stops the product from overflowing int: 30*24*60*60*1000 is
        // 2,592,000,000 ms, which is above Integer.MAX_VALUE. Example: a postpone 31 days ago
        // gives 2,678,400,000 ms elapsed, which exceeds the delay, so with no rating stored the
        // result is true.
        return ((lastRate == 0) && ((lastLater == 0) || (System.currentTimeMillis()-lastLater) > delay));
    }
    //------------------------------------------------------------------------------------------------------------------------------------
    //verificam daca nu s-a facut actualizare la aplicatia pe care a evaluat-o el...
    public static boolean didRateThisVersion()
    {
        PackageInfo pInfo = null;
        try
        {
            pInfo = GlobalSingleton.context.getPackageManager().getPackageInfo(GlobalSingleton.context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        int version = pInfo.versionCode;

        GlobalSingleton.getInstance();
        SharedPreferences prefs = GlobalSingleton.context.getSharedPreferences(prefs_key, Context.MODE_PRIVATE);
        // A missing entry reads as 0, so before any rating the result is false for every positive
        // version code.
        int oldVersion = prefs.getInt(vers_key, 0);

        // True when the installed version is not newer than the one stored at rating time; an app
        // update makes it false again.
        return (version <= oldVersion);
    }
    //------------------------------------------------------------------------------------------------------------------------------------
}
