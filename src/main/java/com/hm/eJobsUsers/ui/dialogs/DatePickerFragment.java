/*
 * Shows a date-picking dialog built entirely from its arguments Bundle and reports the chosen date
 * to the target fragment. The static factories pack the start date, spinner visibility, checkbox
 * options and optional millisecond bounds into arguments. onCreate captures the target fragment as
 * a DateSelectedListener along with its request code. onCreateDialog then inflates a DatePicker,
 * applies the bounds, hides spinners and wraps the picker in a pop_datepicker Dialog. On OK,
 * selectedOK reads the picker, zeroes the date when the checkbox is ticked and calls onSelected.
 * Months are 0-based in the arguments and the picker but 1-based in what is reported.
 */
package com.hm.eJobsUsers.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePicker.OnDateChangedListener {

	/**
	 * Copied from the "prezentshow" argument in onCreateDialog; it picks the dialog branch that
	 * adds the checkbox row.
	 */
	private boolean willShowPrezent=false;
	/**
	 * The last picked date, with the month stored 1-based (picker month + 1); selectedOK
	 * overwrites all three from the picker before reporting.
	 */
	private int selected_year;
	private int selected_month;
	private int selected_day;
	/**
	 * Set from the checkbox in selectedOK; it stays false when no checkbox was built and is passed
	 * as the last argument of onSelected.
	 */
	private boolean prezent=false;
    /**
     * Cast from getTargetFragment in onCreate; selectedOK calls it unconditionally, so a target
     * fragment must be set before the dialog is shown.
     */
    private DateSelectedListener callback;
    private DatePicker datePicker;
    /**
     * The target request code, echoed back in onSelected so one listener can tell several pickers
     * apart.
     */
    private int requestCode;
    private long ms_start=-1;
    private long ms_end=-1;
	
    public class CDP extends DatePicker {

        public CDP(Context context, AttributeSet attrs, boolean z, boolean z1) {
            super(context, attrs);
        }

    }
	
    /**
     * True when the manufacturer string matches, ignoring case, and the API level is 21 or 22;
     * onCreateDialog then builds a Holo Light dialog theme wrapper.
     */
    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }	
	
    /**
     * Inclusive at both ends, so the min and max API levels themselves count as inside the range.
     */
    private static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }	
	
	
	  /**
	   * Passing 0 for year, month and day opens on today; the month is 0-based as in
	   * Calendar.MONTH. lowerLimit is stored under "up_limit", the key onCreateDialog reads back
	   * as lowerLimit. "future_limit" is not set here, so it reads as false.
	   */
	  public static DatePickerFragment newInstance(int titlu, int icon, int y, int m, int d, boolean willShowPrezent, boolean dayVisible, String prezent_text, boolean monthVisible, long ms_start, long ms_end, boolean lowerLimit) {
	    	DatePickerFragment f = new DatePickerFragment();
	    	  
	    	
	    	Bundle args = new Bundle();  
	    	
	    	args.putLong("ms_start", ms_start);
	    	args.putLong("ms_end", ms_end);
	    	args.putBoolean("up_limit", lowerLimit);
	    	
	    	args.putInt("title", titlu);
	        args.putInt("icon", icon);
	        args.putInt("year", y);
	        args.putInt("month", m);
	        args.putInt("day", d);
	        args.putBoolean("prezentshow",willShowPrezent);
	        args.putBoolean("dayshow",dayVisible);
	        args.putBoolean("monthshow",monthVisible);	        	
	        args.putString("extra", prezent_text);
	
	        f.setArguments(args);
	
	        return f;
	    }
	  
	  
	  
	  
	  /**
	   * Same as the previous factory, but it also stores upperLimit under "future_limit"; in the
	   * lowerLimit branch this replaces the max date with one hour past now.
	   */
	  public static DatePickerFragment newInstance(int titlu, int icon, int y, int m, int d, boolean willShowPrezent, boolean dayVisible, String prezent_text, boolean monthVisible, long ms_start, long ms_end, boolean lowerLimit, boolean upperLimit) {
	    	DatePickerFragment f = new DatePickerFragment();
	    	  
	    	
	    	Bundle args = new Bundle();  
	    	
	    	args.putLong("ms_start", ms_start);
	    	args.putLong("ms_end", ms_end);
	    	args.putBoolean("up_limit", lowerLimit);
	    	args.putBoolean("future_limit",upperLimit);
	    	
	    	args.putInt("title", titlu);
	        args.putInt("icon", icon);
	        args.putInt("year", y);
	        args.putInt("month", m);
	        args.putInt("day", d);
	        args.putBoolean("prezentshow",willShowPrezent);
	        args.putBoolean("dayshow",dayVisible);
	        args.putBoolean("monthshow",monthVisible);	        	
	        args.putString("extra", prezent_text);
	
	        f.setArguments(args);
	
	        return f;
	    }
	  
  
  /**
   * No bound keys are stored, so getLong returns 0 for both ms values and the picker stays
   * unbounded.
   */
  public static DatePickerFragment newInstance(int titlu, int icon, int y, int m, int d, boolean willShowPrezent, boolean dayVisible, String prezent_text, boolean monthVisible) {
  	DatePickerFragment f = new DatePickerFragment();
  	
  	Bundle args = new Bundle();  
  	
      args.putInt("title", titlu);
      args.putInt("icon", icon);
      args.putInt("year", y);
      args.putInt("month", m);
      args.putInt("day", d);
      args.putBoolean("prezentshow",willShowPrezent);
      args.putBoolean("dayshow",dayVisible);
      args.putBoolean("monthshow",monthVisible);	        	
      args.putString("extra", prezent_text);

      f.setArguments(args);

      return f;
  }	      
	  
  // isPrezent pre-checks the "present" checkbox
  public static DatePickerFragment newInstance(int titlu, int icon, int y, int m, int d, boolean willShowPrezent, boolean dayVisible, String prezent_text, boolean monthVisible, boolean isPrezent, long ms_start, long ms_end, boolean lowerLimit, boolean upperLimit) {
    	DatePickerFragment f = new DatePickerFragment();
    	  
    	
    	Bundle args = new Bundle();  
    	
    	args.putLong("ms_start", ms_start);
    	args.putLong("ms_end", ms_end);
    	args.putBoolean("up_limit", lowerLimit);
    	args.putBoolean("future_limit",upperLimit);
    	
    	args.putInt("title", titlu);
        args.putInt("icon", icon);
        args.putInt("year", y);
        args.putInt("month", m);
        args.putInt("day", d);
        args.putBoolean("prezentshow",willShowPrezent);
        args.putBoolean("dayshow",dayVisible);
        args.putBoolean("monthshow",monthVisible);	        	
        args.putString("extra", prezent_text);
        // Only takes effect when willShowPrezent is true, because the checkbox exists only on that
        // dialog branch.
        args.putBoolean("isprezent", isPrezent);
        f.setArguments(args);

        return f;
    }	  
	  
	  
  /**
   * Has the isPrezent flag and lowerLimit but no "future_limit", so the max date can only come
   * from ms_end.
   */
  public static DatePickerFragment newInstance(int titlu, int icon, int y, int m, int d, boolean willShowPrezent, boolean dayVisible, String prezent_text, boolean monthVisible, boolean isPrezent, long ms_start, long ms_end, boolean lowerLimit) {
  	DatePickerFragment f = new DatePickerFragment();
  	  
  	
  	Bundle args = new Bundle();  
  	
  	args.putLong("ms_start", ms_start);
  	args.putLong("ms_end", ms_end);
  	args.putBoolean("up_limit", lowerLimit);
  	
  	args.putInt("title", titlu);
      args.putInt("icon", icon);
      args.putInt("year", y);
      args.putInt("month", m);
      args.putInt("day", d);
      args.putBoolean("prezentshow",willShowPrezent);
      args.putBoolean("dayshow",dayVisible);
      args.putBoolean("monthshow",monthVisible);	        	
      args.putString("extra", prezent_text);
      args.putBoolean("isprezent", isPrezent);
      f.setArguments(args);

      return f;
       }
  
  
  /**
   * Has no bounds, only the isPrezent pre-tick on top of the basic arguments.
   */
  public static DatePickerFragment newInstance(int titlu, int icon, int y, int m, int d, boolean willShowPrezent, boolean dayVisible, String prezent_text, boolean monthVisible, boolean isPrezent) {
	  	DatePickerFragment f = new DatePickerFragment();
	  	  
	  	
	  	Bundle args = new Bundle();  
	  	
	  	
	      args.putInt("title", titlu);
	      args.putInt("icon", icon);
	      args.putInt("year", y);
	      args.putInt("month", m);
	      args.putInt("day", d);
	      args.putBoolean("prezentshow",willShowPrezent);
	      args.putBoolean("dayshow",dayVisible);
	      args.putBoolean("monthshow",monthVisible);	        	
	      args.putString("extra", prezent_text);
	      args.putBoolean("isprezent", isPrezent);
	      f.setArguments(args);

	      return f;
	       }
  
  /**
   * Stores only "future_limit"; with both ms values absent (read as 0), onCreateDialog caps the
   * max date at now plus 3600000 ms.
   */
  public static DatePickerFragment newInstanceFuture(int titlu, int icon, int y, int m, int d, boolean willShowPrezent, boolean dayVisible, String prezent_text, boolean monthVisible) {
	    	DatePickerFragment f = new DatePickerFragment();
	    	  
	    	
	    	Bundle args = new Bundle();  
	    	
	    	
	    	
	    	  args.putBoolean("future_limit", true);	    	  
	    	  args.putInt("title", titlu);
		        args.putInt("icon", icon);
		        args.putInt("year", y);
		        args.putInt("month", m);
		        args.putInt("day", d);
		        args.putBoolean("prezentshow",willShowPrezent);
		        args.putBoolean("dayshow",dayVisible);
		        args.putBoolean("monthshow",monthVisible);	        	
		        args.putString("extra", prezent_text);
	
	        f.setArguments(args);
	
	        return f;
	    }  
	  
	  @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        // target fragment receives the selected date
	        try {
	            callback = (DateSelectedListener) getTargetFragment();
	            requestCode = getTargetRequestCode();

	        } catch (ClassCastException e) {
	            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
	        }
	        super.onCreate(savedInstanceState);
	    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	
        int title = getArguments().getInt("title");        
        int icon = getArguments().getInt("icon");
        int year=getArguments().getInt("year");        
        int month=getArguments().getInt("month");
        int day=getArguments().getInt("day");
        boolean willShowPrezent=getArguments().getBoolean("prezentshow");
        boolean dayVisible=getArguments().getBoolean("dayshow");
        boolean monthVisible=getArguments().getBoolean("monthshow");
        String prezent_text=getArguments().getString("extra");
        // Bundle getters return false or 0 for absent keys, so factories that omit "future_limit"
        // or the ms keys turn those limits off.
        boolean futureLimit=getArguments().getBoolean("future_limit");
        
        long ms_end=getArguments().getLong("ms_end");
        long ms_start=getArguments().getLong("ms_start");
        
        boolean lowerLimit=getArguments().getBoolean("up_limit");
        
        boolean isPrezent = getArguments().getBoolean("isprezent");
        // All three zero means no date was given: the picker falls back to today and the checkbox
        // is pre-ticked. For example, newInstance(t, i, 0, 0, 0, true, ...) opens on today's date
        // with the box checked.
        if(year==0 && month==0 && day==0)
        {
        	//preia data de azi
        	final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);            
            month = c.get(Calendar.MONTH);            
            day = c.get(Calendar.DAY_OF_MONTH);	                
         
            
            selected_year=year;
            selected_month=month+1;
            selected_day=day;
            isPrezent = true;
        }
        
        // The month is shifted to 1-based here, so a Calendar month of 2 becomes selected_month 3.
        selected_year=year;
        selected_month=month+1;
        selected_day=day;        
        
        this.willShowPrezent=willShowPrezent;     
        
        FragmentActivity activity = getActivity();
        int style;
        ContextThemeWrapper ctw=null;
        if(isBrokenSamsungDevice())
        {
        	style=android.R.style.Theme_Holo_Light_Dialog;
        	ctw=new ContextThemeWrapper(activity,style);
        }

    	GlobalSingleton singletonClass=GlobalSingleton.getInstance();
        // The date_p layout is inflated with the singleton's context, not the activity, and its
        // root view is cast straight to DatePicker.
        datePicker = (DatePicker)View.inflate(singletonClass.context, R.layout.date_p, null);
     
        
        // Calls setCalendarViewShown(false) by reflection so that only the spinners show; any
        // failure is swallowed and the default view stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            try {
                Method m = datePicker.getClass().getMethod("setCalendarViewShown", boolean.class);
                m.invoke(datePicker, false);
            }
            catch(Exception ex){
                //do nothing...
            }
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            datePicker.setLayoutMode(1);
        }
        
        // init sets the starting date (0-based month) and registers this fragment, so
        // onDateChanged tracks each spinner change.
        datePicker.init(year, month, day, this);        
        
        
        
      
        // A value of 0 means a bound is unset. With both unset and futureLimit true, the max date
        // becomes the current time plus 3600000 ms, which is one hour.
        if(ms_start==0 && ms_end==0)
        {
        	if(futureLimit)
        	{
        		datePicker.setMaxDate(System.currentTimeMillis()+3600000);
        	}
        	
        }
        else
        {
        	// A full range is applied only when both bounds are non-zero.
        	if(ms_start!=0 && ms_end!=0)
        	{
        		datePicker.setMinDate(ms_start);        		
        		datePicker.setMaxDate(ms_end);
        	}
        	
        	// With lowerLimit, the min is set to ms_start even when ms_end is 0. With futureLimit
        	// as well, the max becomes now plus one hour, replacing ms_end. Any exception from
        	// that call is ignored.
        	if(lowerLimit)
        	{
        		long current=System.currentTimeMillis();
        		datePicker.setMinDate(ms_start);
        		 
        		if(futureLimit)
        		{
        			try{ 
        				
        				datePicker.setMaxDate(System.currentTimeMillis()+3600000);
        			}  catch (Exception e) {
        			}
        		}
        		
        	}
        	else
        	{
        		// Without lowerLimit the max is set to ms_end; if this throws
        		// IllegalArgumentException, the bounds set earlier stay as they were.
        		try{ 
        			datePicker.setMaxDate(ms_end);
        		}  catch (IllegalArgumentException e) {
        		}
        	}
        }
        
        try{
        	// On API 21 and above, the spinner child views are found by the framework id names
        	// "day" and "month". An identifier of 0 or a missing view leaves that spinner
        	// untouched.
        	if(Build.VERSION.SDK_INT>=21)
        	{
        		
        			int dayResource = Resources.getSystem().getIdentifier("day", "id", "android");

        			if (dayResource != 0) {
        			        View dayPicker = datePicker.findViewById(dayResource);
        			        if (dayPicker != null) {
        			        	if(!dayVisible)
        			        	{
        			        	dayPicker.setVisibility(View.GONE);
        			        	}
        			        	else
        			        	{
        			        		dayPicker.setVisibility(View.VISIBLE);
        			        	}
        			        }
        			    }
        			
        			int monthResource = Resources.getSystem().getIdentifier("month", "id", "android");

        			if (monthResource != 0) {
        			        View monthPicker = datePicker.findViewById(monthResource);
        			        if (monthPicker != null) {
        			        	if(!monthVisible)
        			        	{
        			        	monthPicker.setVisibility(View.GONE);
        			        	}
        			        	else
        			        	{
        			        		monthPicker.setVisibility(View.VISIBLE);
        			        	}        			            
        			        }
        			    }        			
        			
        			
        			
        			
        	}
        	else
        	{
		   // older versions: hide the spinners through the private fields of DatePicker
		   for (Field field : datePicker.getClass().getDeclaredFields()) {

			// On older APIs, the private fields are scanned by name, and each match is made
			// accessible and its View hidden; this branch only hides spinners, it never shows
			// them.
			if(!dayVisible && (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner"))) {

				 field.setAccessible(true); 
				 Object dayPicker = new Object();
				 dayPicker = field.get(datePicker);
				 ((View)dayPicker).setVisibility(View.GONE);
				 
			}
			if(!monthVisible && (field.getName().equals("mMonthPicker") || field.getName().equals("mMonthSpinner"))) {

				 field.setAccessible(true); 
				 Object monthPicker = new Object();
				 monthPicker = field.get(datePicker);
				 ((View)monthPicker).setVisibility(View.GONE);
				 	
			}			  
        	}
		}
        }
            
     

        catch (SecurityException e) {
            // Reflection failures are only logged, and the dialog is still built with the spinners
            // as they were.
            Log.d("ERROR", e.getMessage()); } catch (IllegalArgumentException e) {
                Log.d("ERROR", e.getMessage()); } catch (IllegalAccessException e) {
                    Log.d("ERROR", e.getMessage()); }        
        
             
        // Both branches build the same pop_datepicker dialog. Only this one sizes the window to
        // the full display, gives it a transparent background, and adds the checkbox row whose box
        // is kept in prezentCheck.
        if(this.willShowPrezent)
        {         
        	final Dialog d = new Dialog(getActivity());
        	d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	 // The display size comes from config.context's window manager; its width and height
        	 // become the dialog window's layout size.
        	 Display display = config.context.getWindowManager().getDefaultDisplay(); 
        	    Point size = new Point();
        	    display.getSize(size);
        	   final int width = size.x;
        	   final  int height = size.y;
        	    
               
        	d.setContentView(R.layout.pop_datepicker);
        	 d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        	 d.setCancelable(true);
        	 WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        	         lp.height=height;
        	         lp.width=width;
        	         d.getWindow().setAttributes(lp);
        	         
        	         ((TextView)d.findViewById(R.id.txttitle)).setText("Alege Data"); 
        	         LinearLayout container=(LinearLayout)d.findViewById(R.id.container);        	      
        	         // The container's own layout params are reused for the picker, with CENTER
        	         // gravity.
        	         LinearLayout.LayoutParams dpParams=(LinearLayout.LayoutParams)container.getLayoutParams();
        	         dpParams.gravity=Gravity.CENTER;
            	         
            	         datePicker.setLayoutParams(dpParams);            	         
            	         container.addView(datePicker);
        	         // The row is 100 px tall with a 30 px left padding and holds the checkbox
        	         // followed by its label.
        	         LinearLayout historyDetails=new LinearLayout(getActivity());
        	        historyDetails.setOrientation(LinearLayout.HORIZONTAL);
        	        historyDetails.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,100)); 
        	        historyDetails.setPadding(30, 0, 0, 0);
        	        CheckBox checkBox=new CheckBox(getActivity());
        	        if(isPrezent)
                    checkBox.setChecked(true);
        	        // prezentCheck is non-null only on this branch, and selectedOK uses that to
        	        // decide whether the flag can be set.
        	        prezentCheck=checkBox;
        	        historyDetails.addView(checkBox,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));      
        	        
        	        TextView tvSENDemulMinime=new TextView(getActivity());
        			LinearLayout.LayoutParams ilp3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        			
        			tvSENDemulMinime.setGravity(Gravity.CENTER);
        			tvSENDemulMinime.setText("    " + prezent_text);
        			// When cv_lang is "en" and the label text equals "prezent" (ignoring case),
        			// the English label is used instead.
        			if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en") && prezent_text.equalsIgnoreCase("prezent"))
        				tvSENDemulMinime.setText("    " + "Present");
    				
        			historyDetails.addView(tvSENDemulMinime, ilp3);  
        			    					
        			
        			container.addView(historyDetails);
        			

        	         
           
        	 // Reports the date before dismissing; cancelling the dialog never calls selectedOK,
        	 // so nothing is sent.
        	 d.findViewById(R.id.bt_ok_single_select).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 selectedOK();
                     d.dismiss();
                 }
             });
        	
        	return d;
        }
        else
        {
        	// No checkbox is built here, so prezentCheck stays null and the flag is always
        	// reported as false; the window keeps its default size and background.
        	final Dialog d = new Dialog(getActivity());
        	d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	
        	d.setContentView(R.layout.pop_datepicker);
        	((TextView)d.findViewById(R.id.txttitle)).setText("Alege Data"); 
        	LinearLayout container=(LinearLayout)d.findViewById(R.id.container);        	      
        	         LinearLayout.LayoutParams dpParams=(LinearLayout.LayoutParams)container.getLayoutParams();
        	         dpParams.gravity=Gravity.CENTER;
        	         
        	         datePicker.setLayoutParams(dpParams);
        	         
        	         container.addView(datePicker);
        	         
        	 d.findViewById(R.id.bt_ok_single_select).setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 selectedOK();
                     d.dismiss();
                 }
             });
        	
        	return d;
        }
    }

    /**
     * Created only in the willShowPrezent branch of onCreateDialog and read by selectedOK.
     */
    CheckBox prezentCheck=null;

    /**
     * Keeps the selected fields in step with the spinners, adding 1 to the 0-based month;
     * selectedOK re-reads the picker anyway.
     */
    @Override
    public void onDateChanged(DatePicker view, int yearSelected,
			int monthOfYear, int selected_day) {
    	selected_year=yearSelected;
        selected_month=monthOfYear+1;
        this.selected_day=selected_day;
	}

    /**
     * The month m is 1-based. When isPrezent is true, y, m and d are all 0.
     */
    public interface DateSelectedListener
    {
        void onSelected(int y, int m, int d, int requestCode, boolean isPrezent);
    }

    /**
     * Holds a date with a 0-based month, ready to pass as y, m, d to newInstance or to
     * DatePicker.init.
     */
    public static class DateObject
    {
    	public int year;
    	public int month;
    	public int day;
    	
    	/**
    	 * Splits a "Y-MM-DD" string on "-", so an MM token of 05 gives month 4. The listed
    	 * placeholder strings map to today. A parse failure is swallowed, keeping fields already
    	 * set and leaving the rest 0; all-zero fields make DatePickerFragment open on today. A
    	 * null argument throws from equalsIgnoreCase.
    	 */
    	public static DateObject parse3339(String ceva)
    	{
    		DateObject dateDinamic=new DateObject();
    		if(ceva.equalsIgnoreCase("0000-00-00") || ceva.equalsIgnoreCase("oricand") || ceva.equalsIgnoreCase("-1"))
    		{
    			final Calendar c = Calendar.getInstance();
    			dateDinamic.year = c.get(Calendar.YEAR);            
    			dateDinamic.month = c.get(Calendar.MONTH);            
    			dateDinamic.day = c.get(Calendar.DAY_OF_MONTH);
    			
    		}
    		else
    		{
    		try{
    			String[] tokens = ceva.split("-");
    			dateDinamic.year=Integer.parseInt(tokens[0]);
    			dateDinamic.month=Integer.parseInt(tokens[1])-1;    			    			
    			dateDinamic.day=Integer.parseInt(tokens[2]);
    		}
    		catch(Exception ex){}
    		}
    		
    		return dateDinamic;
    	}
    	
    	/**
    	 * Splits on "/" in day/month/year order: tokens[2] is the year, tokens[1] minus 1 the
    	 * month, tokens[0] the day. Besides the parse3339 placeholders, "00-00-0000" also means
    	 * today. Other dash-separated input fails to split into three tokens, and the fields stay
    	 * 0.
    	 */
    	public static DateObject parseCvDate(String ceva)
    	{
    		DateObject dateDinamic=new DateObject();
    		if(ceva.equalsIgnoreCase("0000-00-00") 
    		|| ceva.equalsIgnoreCase("00-00-0000")
    		|| ceva.equalsIgnoreCase("oricand") 
    		|| ceva.equalsIgnoreCase("-1"))
    		{
    			final Calendar c = Calendar.getInstance();
    			dateDinamic.year = c.get(Calendar.YEAR);            
    			dateDinamic.month = c.get(Calendar.MONTH);            
    			dateDinamic.day = c.get(Calendar.DAY_OF_MONTH);
    			
    		}
    		else
    		{
    		try{
    			String[] tokens = ceva.split("/");
    			dateDinamic.year=Integer.parseInt(tokens[2]);
    			dateDinamic.month=Integer.parseInt(tokens[1])-1;
    			
    			dateDinamic.day=Integer.parseInt(tokens[0]);
    		}
    		catch(Exception ex)
    		{
    			
    		}
    		}
    		
    		return dateDinamic;
    	}    	
    }
    
    /**
     * Reads the picker directly rather than trusting onDateChanged. If the box is ticked, it
     * reports 0/0/0, the same triple newInstance treats as "no date", so feeding the result back
     * reopens on today with the box ticked.
     */
    private void selectedOK()
    {
    	selected_year=datePicker.getYear();
    	selected_day=datePicker.getDayOfMonth();
    	selected_month=datePicker.getMonth()+1;
    	if(prezentCheck!=null)
    	{
    		prezent=prezentCheck.isChecked();
    		if(prezent)
    		{
    			selected_year=0;
    			selected_month=0;
    			selected_day=0;
    		}
    	}
    	
    	
    	
        callback.onSelected(selected_year, selected_month, selected_day, requestCode, prezent);
    }
}
