/*
 * Static helpers for parsing and formatting dates, converting between dp and pixels, reading the
 * screen size, hiding the soft keyboard, storing search keywords, cropping a bitmap to a circle
 * and checking integer text. Most Android-facing helpers read the static context, so init must run
 * with a BaseActivity first. Dates arrive either as yyyy-MM-dd strings read by getDateFromString
 * or as "day month" text such as "05 Ian" read by getDateWithNumberFromDate. Saved keywords live
 * as one comma-joined string under "predictions" in the default SharedPreferences.
 */
package com.hm.eJobsUsers;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hm.eJobsUsers.ui.search.SearchTermContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class config {

    /**
     * Per-attempt timeout in milliseconds for RequestHandler's retry policy; as a mutable static,
     * a change affects every later request.
     */
    public static int TIMEOUT_MS = 5000;

    /**
     * Returns {two-digit day, month abbreviation in the device locale}, or null when the text
     * doesn't parse as yyyy-MM-dd.
     */
    public static String[] getArrayWithDayAndMonthFromString(String dateString)
    {
        Date originaldate  = getDateFromString(dateString);
        if (originaldate != null) {
            CharSequence month = DateFormat.format("MMM", originaldate);
            CharSequence day = DateFormat.format("dd", originaldate);
            return new String[]{day.toString(), month.toString()};
        }
        return null;
    }

    /**
     * With absolue false, a date falling on today becomes "Now"; null or unparseable input yields
     * "" rather than null, so the result can be shown directly.
     */
    public static String getDayAndMonthFromString(String dateString, boolean absolue)
    {
        if (dateString == null)
            return "";
        Date originaldate  = getDateFromString(dateString);
        if(originaldate!=null) {
            if (!absolue)
                if (DateUtils.isToday(originaldate.getTime())) {
                    return "Now";
                }
            CharSequence month = DateFormat.format("MMM", originaldate);
            CharSequence day = DateFormat.format("dd", originaldate);
            return day.toString() + " " + month.toString();
        }
        return "";
    }

    /**
     * Same rules as getDayAndMonthFromString, with the year appended after another space.
     */
    public static String getDayMonthYearFromString(String dateString, boolean absolue)
    {
        if (dateString == null)
            return "";
        Date originaldate  = getDateFromString(dateString);
        if(originaldate!=null) {
            if (!absolue)
                if (DateUtils.isToday(originaldate.getTime())) {
                    return "Now";
                }
            CharSequence year = DateFormat.format("yyyyy", originaldate);
            CharSequence month = DateFormat.format("MMM", originaldate);
            CharSequence day = DateFormat.format("dd", originaldate);
            return day.toString() + " " + month.toString() + " " + year.toString();
        }
        return "";
    }

    /**
     * A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe; parse
     * stops after the pattern, so trailing text such as a time is ignored.
     */
    public static Date getDateFromString(String dateString){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
             return sdf.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads "day month" text rather than yyyy-MM-dd; null comes back unchanged, unlike the other
     * formatters, and "Acum" replaces a date on today unless absolute is true.
     */
    public static String getDayAndMonthFromFormattedDateString(String dateString, boolean absolute)
    {
        if (dateString == null)
            return dateString;
        Date originaldate  = getDateWithNumberFromDate(dateString);
        if(originaldate!=null) {
            if (!absolute)
                if (isToday(originaldate)) {
                    return "Acum";
                }
            CharSequence month = DateFormat.format("MMM", originaldate);
            CharSequence day = DateFormat.format("dd", originaldate);
            // Lang hack
            String month_string = month.toString().replace("Jan","Ian").replace("May","Mai").replace("Jun","Iun").replace("Jul","Iul").replace("Nov","Noi");
            return day.toString() + " " + month_string;
        }
        return "";
    }

    /**
     * True when date shares both year and day of year with the current time in the default time
     * zone, so any hour of today matches.
     */
    private static boolean isToday( Date date ) {
        Calendar today = Calendar.getInstance();
        Calendar specifiedDate = Calendar.getInstance();
        specifiedDate.setTimeInMillis(System.currentTimeMillis());

        specifiedDate.setTime(date);
        return today.get( Calendar.YEAR) == specifiedDate.get( Calendar.YEAR ) &&
                today.get( Calendar.DAY_OF_YEAR ) == specifiedDate.get( Calendar.DAY_OF_YEAR );
    }

    /**
     * Splits on single spaces: parts[0] is the day and parts[1] a month abbreviation in either
     * spelling; fewer than two parts or an unknown month gives null.
     */
    private static Date getDateWithNumberFromDate(String s) {
        String[] parts = s.split(" ");
        if (parts.length>1) {
            String monthNumber = "";
            switch (parts[1]) {
                case "Ian":
                case "Jan":
                    monthNumber = "1";
                    break;
                case "Feb":
                    monthNumber = "2";
                    break;
                case "Mar":
                    monthNumber = "3";
                    break;
                case "Apr":
                    monthNumber = "4";
                    break;
                case "Mai":
                case "May":
                    monthNumber = "5";
                    break;
                case "Jun":
                case "Iun":
                    monthNumber = "6";
                    break;
                case "Iul":
                case "Jul":
                    monthNumber = "7";
                    break;
                case "Aug":
                    monthNumber = "8";
                    break;
                case "Sep":
                    monthNumber = "9";
                    break;
                case "Oct":
                    monthNumber = "10";
                    break;
                case "Nov":
                case "Noi":
                    monthNumber = "11";
                    break;
                case "Dec":
                    monthNumber = "12";
                    break;
            }
            if (!monthNumber.equalsIgnoreCase("")) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                Calendar.getInstance();
                // For "05 Ian" this parses "05-1-" plus the current four-digit year;
                // SimpleDateFormat takes a year of more than two digits literally even under "yy".
                SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yy", Locale.US);
                try {
                    return sdf.parse(parts[0] + "-" + monthNumber + "-" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Acts only on an EditText and only after init has set context; the view's window token tells
     * the input method which window's keyboard to hide.
     */
    public static void removeSoftKeyboard (View view) {
        if (view==null)
            return;
        if (context == null)
            return;
        if (view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public config()
    {
    }

    /**
     * Unlike the rest this is an instance method: null becomes "", and after trimming a
     * 150-character string keeps its first 99.
     */
    public String cropString(String s)
    {
        if(s!=null)
            s = s.trim();
        else s = "";
        if(s.length()>99)
            s = s.substring(0,99);
        return s;
    }

    /**
     * Set by init and held statically until init is called again.
     */
    public static BaseActivity context;
    public static void init(BaseActivity c){
        context = c;
    }
    /**
     * Scales by densityDpi / 160: 10 dp at 480 dpi gives 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp){

        if(context == null){
            return  dp/3;
        }
        Resources r = context.getResources();
        float px = dp * (r.getDisplayMetrics().densityDpi / 160f);
        return px;
    }
    public static Point getScreenSize(){

        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point sizeToReturn = new Point();
        display.getSize(sizeToReturn);
        return sizeToReturn;
    }
    /**
     * Inverse of convertDpToPixel, e.g. 30 px at 480 dpi gives 10 dp; needs context set by init.
     */
    public static float convertPixelsToDp(float px){
        Resources r = context.getResources();
        float dp = px / (r.getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    /**
     * An empty stored value gives an empty array instead of {""}, which split would return;
     * otherwise the string is split on commas.
     */
    public static String[] getkeywords()
    {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String keywords = pref.getString("predictions", "");
        String[] keywordsArray;

        if(keywords.length()==0) {
            keywordsArray = new String[]{};
        } else {
            keywordsArray = keywords.split(",");
        }
        return keywordsArray;
    }

    public static ArrayList<SearchTermContainer> getKeywordsContainers(){
        String[] keywords = getkeywords();
        ArrayList<SearchTermContainer> searchs = new ArrayList<>();
        for (String s : keywords){
            searchs.add(new SearchTermContainer(s, true));
        }
        return searchs;
    }

    /**
     * Reads the stored list, appends the trimmed keyword, removes duplicates and writes the list
     * back joined by commas.
     */
    public static void saveKeyword(String n)
    {
        n = n.trim();
        String[] berries = getkeywords();
        String[] newholder = new String[berries.length+1];
        for(int i = 0; i < berries.length; i++)
        {
            newholder[i] = berries[i];
        }
        newholder[newholder.length-1] = n;
        // The HashSet drops repeats, so stored "a,b" plus " b " stays two entries, but its
        // iteration order, not insertion order, sets the saved order.
        HashSet<String> duplicateCleaner = new HashSet<String>();
        duplicateCleaner.addAll(new ArrayList<String>(Arrays.asList(newholder)));
        ArrayList<String> array = new ArrayList<>(duplicateCleaner);
        String[] returnholder = new String[array.size()];
        returnholder = array.toArray(returnholder);
        StringBuilder sb = new StringBuilder();
        for(int i =0; i < returnholder.length; i++) {

            sb.append(returnholder[i]);
            // Commas go only between entries, so no trailing comma is written.
            if(i!=returnholder.length-1)
                sb.append(",");
        }

        String toSave = sb.toString();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString("predictions",toSave).commit();
    }
    /**
     * Crops a centered square whose side is the shorter dimension, then keeps only the circle
     * inscribed in it.
     */
    public static Bitmap GetBitmapClippedCircle(Bitmap bitmap) {
            final Bitmap outputBitmap;
        // A 200×300 portrait bitmap gives a 200×200 square starting at y = 150 - 100 = 50.
        if(bitmap.getWidth() < bitmap.getHeight())
            outputBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2 - bitmap.getWidth()/2, bitmap.getWidth(), bitmap.getWidth());
        else
            outputBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2 - bitmap.getHeight()/2, 0, bitmap.getHeight(), bitmap.getHeight());
        final Bitmap clippedBitmap = Bitmap.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(clippedBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, outputBitmap.getWidth(), outputBitmap.getHeight());
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so the corners outside the circle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Draw the circle at the center
        canvas.drawCircle(outputBitmap.getWidth() / 2, outputBitmap.getHeight() / 2, Math.min(outputBitmap.getWidth(), outputBitmap.getHeight() /2), paint);

        // SRC_IN draws the bitmap only where the circle's pixels already are.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // Required
        canvas.drawBitmap(outputBitmap, rect, rect, paint);
        return clippedBitmap;
    }
    public static boolean isInteger(String s) {
        return isInteger(s,10);
    }

    /**
     * Accepts an optional leading '-' followed by digits valid in radix; "" and "-" give false.
     * Only characters are checked, so twenty digits still return true.
     */
    public static boolean isInteger(String s, int radix) {
        if(s.isEmpty()) return false;
        for(int i = 0; i < s.length(); i++) {
            if(i == 0 && s.charAt(i) == '-') {
                if(s.length() == 1) return false;
                else continue;
            }
            // Character.digit returns -1 for a character outside the radix, e.g. 'a' in base 10,
            // but 10 in base 16.
            if(Character.digit(s.charAt(i),radix) < 0) return false;
        }
        return true;
    }

}
