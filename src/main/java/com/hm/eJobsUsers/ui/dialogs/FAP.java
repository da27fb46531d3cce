/*
 * Shows a platform DatePickerDialog and forwards the picked date to an optional DateSetter. The
 * starting date is taken from tday/tmonth/tyear when tyear is non-zero, otherwise from the last
 * pick kept in y/m/d, otherwise today. Without the future flag, the selectable range runs from 100
 * to 16 years before today; with it, no day after the current moment can be picked. Months stay
 * 0-based throughout.
 */
package com.hm.eJobsUsers.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class FAP extends DialogFragment implements DatePickerDialog.OnDateSetListener {



    public interface DateSetter {
        public void OnSetDateReal(int year, int month, int day);
    }

    
    public FAP()
    {
    	super();
    }
    
    public FAP(int tday, int tmonth, int tyear)
    {
    	this.tday=tday;
    	this.tmonth=tmonth;
    	this.tyear=tyear;
    }
    
    
    public FAP(boolean future)
    {
    	this.future=future;
    }
    
    public FAP(boolean future, int tday, int tmonth, int tyear) {
  	  this.future=future;
  	  
  	  this.tday=tday;
  	  this.tmonth=tmonth;
  	  this.tyear=tyear;
  	  
	}
    
  int tday, tmonth, tyear;
  private boolean future;
  
  /**
   * Set by the caller after construction; when it is null, the pick is only stored in y/m/d.
   */
  public DateSetter ds;
  
  @Override

  public Dialog onCreateDialog(Bundle savedInstanceState) {

      final Calendar c = Calendar.getInstance();
      // y stays -1 until onDateSet runs, so reopening the same instance starts on the last pick
      // unless tyear is set.
      if (y != -1) {
          c.set(Calendar.YEAR, y);
          c.set(Calendar.MONTH, m);
          c.set(Calendar.DAY_OF_MONTH, d);
      }
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);
      DatePickerDialog dialog;
      if (tyear!=0)
      {
      	dialog=new DatePickerDialog(getActivity(), this, tyear, tmonth, tday);	 
         
      }
      else
      {	 
     dialog=new DatePickerDialog(getActivity(), this, year, month, day);	
      }	 


   	  DatePicker dp=dialog.getDatePicker();
   	  long sysMillis=System.currentTimeMillis();
   	  
         Calendar startCal = Calendar.getInstance();
         
         int syear = startCal.get(Calendar.YEAR);
         int smonth = startCal.get(Calendar.MONTH);
         int sday = startCal.get(Calendar.DAY_OF_MONTH);
         
   	  if(!future)
   	  {
   		  // birth dates: between 100 and 16 years ago
   		  startCal.set(Calendar.YEAR, syear-100);
   	   	  dp.setMinDate(startCal.getTimeInMillis());
   	   	 
   	   	 
   	  	  // The same Calendar is moved after the min is read, so with current year N the range is
   	  	  // N-100 to N-16, keeping today's month and day.
   	  	  startCal.set(Calendar.YEAR,syear-16);     
   	   	  dp.setMaxDate(startCal.getTimeInMillis());
   	   	  

   	  }
   	  else
   	  {
   		// startCal still holds the current moment, so it becomes the max date.
   		dp.setMaxDate(startCal.getTimeInMillis());
   	  }


     return dialog;
 }

 int y=-1;
 int m=-1;
 int d=-1;
 
  /**
   * Forwards the 0-based month to ds first, then stores the pick for the next onCreateDialog.
   */
  @Override
  public void onDateSet(DatePicker picker, int y, final  int m, final int d) {

	
      if (ds != null) {
          ds.OnSetDateReal(y, m, d);
      }

      this.y = y;
      this.m = m;
      this.d = d;

      String day = d + "";
      String month = (m + 1) + "";
   
  }

}
