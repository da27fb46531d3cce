/*
 * Pairs one AplicariResult with the row View that shows it, lets callers hide or show that row,
 * and compares two applications by date.
 */
package com.hm.eJobsUsers.ui.profil;

import android.view.View;

import com.hm.eJobsUsers.ui.profil.edit.AplicariResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AplicariContainer {
    public AplicariResult result;
    public View view;
    public boolean willShowDate=false;
    public  void hide(){
        if(view!=null)
            view.setVisibility(View.GONE);
    }
    public  void show(){
        if(view!=null)
            view.setVisibility(View.VISIBLE);
    }
    public  String getType(){
        return result.status_aplicatie;
    }
    /**
     * Parses yyyy-MM-dd and returns the current time when data is null or cannot be parsed.
     */
    public Date toDate(){
        Date d=new Date();
        try {
            d = new SimpleDateFormat("yyyy-MM-dd").parse(result.data);
        }
        catch (Exception err){}
        return d;
    }
    /**
     * Returns 1 when this date is later, 0 when it is earlier and -1 when they are equal, unlike
     * compareTo's sign convention.
     */
    public int same(AplicariContainer item){
        Date d1=toDate();
        Date d2=item.toDate();
        if(d1.after(d2))
            return 1;
        else if(d1.before(d2))
            return 0;
        else
            return -1;
    }
    public String getDay(){
        return "20";
    }
    public String getMonth(){
        return "DEC";
    }
}
