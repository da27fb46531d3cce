/*
 * Builds one profile row for a work-experience entry by inflating a layout and filling it from the
 * Experienta given to setExp, in the language given to setLimba. Callers configure the cell
 * through its setters before calling getView, because getView reads exp, limba, experienceStatus
 * and objectListener at the moment it runs. experienceStatus decides which blocks are visible.
 * When exp is set, the date range, title, company and city, department and industry, description
 * and skill tags are written into the views. The date helpers turn yyyy-MM-dd strings into
 * month-year labels and a years-and-months duration, and the skills are drawn as HTML inside a
 * WebView.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.staticContainer;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.ui.profil.Experienta;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExperientaCell extends BaseCell
{

	public ExperientaCell(Context context, int type,
			BaseCellListeners listeners) {
		super(context, type, listeners);
	}

	Experienta exp;
	/**
	 * Language code: "ro" selects Romanian text and other values mostly select English, but the
	 * duration words are translated only when the value is "en".
	 */
	public String limba="ro";
	
	/**
	 * Receives null when the no-experience message is tapped in status 2; it is never called with
	 * an entry.
	 */
	public ObjectListener objectListener;
	
	public void setExp(Experienta e)
	{
		this.exp = e;
	}
	public void setLimba(String l)
	{
		this.limba = l;
	}
	
	public Context context;
	public void setContext(Context c)
	{
		context = c;
	}
	
	
	/**
	 * Status 0 - display normal info
	 * 		  1 - display no experience info
	 *        2 - display no experience info 02 case
	 */
	public int experienceStatus;
	public void setExperienceStatus(int status)
	{
		this.experienceStatus = status;
	}
	
	public void setListener(ObjectListener listener)
	{
		objectListener = listener;
	}
	
	@Override
	public View getView() {
		View row = View.inflate(ctx, R.layout.vcell_experienta_webview, null);
		
		TextView txt1 = (TextView) row.findViewById(R.id.txt_1);
		TextView txt2 = (TextView) row.findViewById(R.id.txt_2);
		TextView txt3 = (TextView) row.findViewById(R.id.txt_3);
		TextView txt4 = (TextView) row.findViewById(R.id.txt_4);
		TextView txt5 = (TextView) row.findViewById(R.id.txt_5);
		TextView txtNoExperience = (TextView) row.findViewById(R.id.txt_no_experience); 
		LinearLayout lillin = (LinearLayout) row.findViewById(R.id.right);
		LinearLayout llcell = (LinearLayout) row.findViewById(R.id.ll_cell);
		WebView wv = (WebView)row.findViewById(R.id.web);
		View viewVerticalLine = (View) row.findViewById(R.id.view_vertical_line);
		
		txt1.setTypeface(TypeFaces.getOpenSans());
		txt2.setTypeface(TypeFaces.getMontSerratBold());
		txt3.setTypeface(TypeFaces.getOpenSans());
		txt4.setTypeface(TypeFaces.getOpenSans());
		txt5.setTypeface(TypeFaces.getOpenSans());
		
		// Status values other than 0, 1 and 2 leave every view with the visibility it has in the
		// layout.
		switch (experienceStatus) 
		{
			case 0:
				txtNoExperience.setVisibility(View.GONE);
				lillin.setVisibility(View.VISIBLE);
				viewVerticalLine.setVisibility(View.VISIBLE);
				llcell.setVisibility(View.VISIBLE);
				break;
			case 1:
				// The message text is set only when ctx is non-null, but the three blocks below
				// are hidden either way.
				if (ctx != null) {
					txtNoExperience.setVisibility(View.VISIBLE);
					// This check is case-sensitive, unlike the equalsIgnoreCase checks further
					// down, so "RO" selects the English string here.
					if (limba.equals("ro")) {
						txtNoExperience.setText(Html.fromHtml(ctx.getString(R.string.cv_no_professional_experience_ro)));
					} else {
						txtNoExperience.setText(Html.fromHtml(ctx.getString(R.string.cv_no_professional_experience_en)));
					}
				}
				lillin.setVisibility(View.GONE);
				viewVerticalLine.setVisibility(View.GONE);
				llcell.setVisibility(View.GONE);
				break;
				
			case 2:
				if (ctx != null) {
					txtNoExperience.setVisibility(View.VISIBLE);
					if (limba.equals("ro")) {
						txtNoExperience.setText(Html.fromHtml(ctx.getString(R.string.cv_no_professional_experience_02_ro)));
					} else {
						txtNoExperience.setText(Html.fromHtml(ctx.getString(R.string.cv_no_professional_experience_02_en)));
					}
				}
				lillin.setVisibility(View.GONE);
				viewVerticalLine.setVisibility(View.GONE);
				llcell.setVisibility(View.GONE);
				// Only status 2 makes the message tappable.
				txtNoExperience.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) 
						{
							if (objectListener != null)
							{
								objectListener.sendObject(null);
							}
						}
					});
				break;

			default:
				break;
		}
		
		// Without exp, status alone shapes the row: the text views keep their layout defaults and
		// the WebView loads nothing.
		if (exp != null)
		{
			staticData sta = new staticData();
			
			// Looks up the city by id in the static list of cities; sc may be null, and the city
			// part below is then skipped.
			staticContainer sc = sta.getContainerBasedOnid(sta.getOrase(), exp.oraslucru);
			
			// Example in "ro": "2015-03-01" to "2016-09-01" gives "Mar 2015 - Sep 2016 (1 an si 6
			// luni)".
			txt1.setText(getFormattedDate(exp.datainceput)
					+ " - " + getFormattedDate(exp.datasfarsit)+getformattedPeriod(exp.datainceput, exp.datasfarsit));
			txt2.setText(Html.fromHtml(exp.titlul));
			
			StringBuffer detaliiPart1 = new StringBuffer("");
			
			if (exp.firma != null && exp.firma.length() > 0) 
			{
				detaliiPart1.append(exp.firma);
			}
			
			// The ", " separator is added only after a company, so a city shown on its own has no
			// leading comma.
			if (sc != null && sc.numeRo != null)
			{
				if (exp.firma != null && exp.firma.length() > 0)
				{
					detaliiPart1.append(", ");
				}
				if (limba.equalsIgnoreCase("ro")) 
				{
					detaliiPart1.append(sc.numeRo);						
				}
				else
				{
					// In non-Romanian mode the city name "strainatate", in any letter case, is
					// displayed as "ABROAD".
					if (sc.numeEn.equalsIgnoreCase("strainatate")) 
					{
						detaliiPart1.append("ABROAD");
					}
					else
					{
						detaliiPart1.append(sc.numeEn);
					}
				}
			}
			txt3.setText(Html.fromHtml(detaliiPart1.toString()));
			
			
			String dpm = "";
			String ind  = "";
			
			if (limba.equalsIgnoreCase("ro")) 
			{
				// Both lookups are dereferenced directly, so exp.departament and exp.industrie_id
				// must match entries in the static lists. The industry id is concatenated with ""
				// so it can be passed as a String.
				dpm = sta.getContainerBasedOnid(sta.getDepartamente(), exp.departament).numeRo;
				ind = sta.getContainerBasedOnid(sta.getIndustrie(), ""+exp.industrie_id).numeRo;
				
				txt5.setText("Departament: "+dpm+" | Industria: "+ind);
			}
			else
			{
				dpm = sta.getContainerBasedOnid(sta.getDepartamente(), exp.departament).numeEn;
				ind = sta.getContainerBasedOnid(sta.getIndustrie(), ""+exp.industrie_id).numeEn;
				
				txt5.setText("Department: "+dpm+" | Industry: "+ind);
			}
			
			// Benefits, recommendations, responsibilities and achievements are joined in that
			// order. The "\n" separators become plain whitespace once Html.fromHtml parses the
			// text.
			StringBuffer descrierePart1 = new StringBuffer("");
			
			if (exp.beneficii != null && exp.beneficii.length() > 0) 
			{
				descrierePart1.append(exp.beneficii.trim());				
			}
			if (exp.recomandari != null && exp.recomandari.length() > 0) 
			{
				descrierePart1.append("\n");
				descrierePart1.append(exp.recomandari.trim());
			}
			if (exp.responsabilitati != null && exp.responsabilitati.length() > 0) 
			{
				descrierePart1.append("\n");
				descrierePart1.append(exp.responsabilitati.trim());
			}
			if (exp.realizari != null && exp.realizari.length() > 0) 
			{
				descrierePart1.append("\n");
				descrierePart1.append(exp.realizari.trim());
			}
			
			txt4.setText(Html.fromHtml(descrierePart1.toString()));
			
			// Tapping the right-hand block reports this cell's type and its Experienta to the
			// shared listeners.
			lillin.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					listeners.didClickItem(type, exp);					
				}
			});
			
			TextView stxt = (TextView)row.findViewById(R.id.stxt);
			stxt.setTypeface(TypeFaces.getMyriadPro());
			
			// With the asset base URL, relative references in the HTML resolve into the app's
			// assets folder. exp.aptitudini must be non-null, because getHtmlAbilitati reads its
			// length.
			wv.loadDataWithBaseURL("file:///android_asset/",getHtmlAbilitati(exp.aptitudini) , "text/html", "UTF-8", "");

		}
		
		return row; 
	}
	
	
	/**
	 * Both dates are parsed as yyyy-MM-dd. If the start date fails to parse, the end date is never
	 * parsed and the result is "". If only the end date fails, it stays null unless one of the
	 * present-markers below replaces it.
	 */
	private String getformattedPeriod(String a,String b)
	{
		Date d1 = null,d2 = null;
		try {
			d1 = parseDate(a,"yyyy-MM-dd");
			d2 = parseDate(b,"yyyy-MM-dd");
			
		} catch (ParseException e2) {
			e2.printStackTrace();
		}		
		
		// An end value of "present", "prezent", "0000-00-00" or "-1" is replaced by the current
		// time, so an ongoing job is measured up to now.
		if (b.equalsIgnoreCase("present") || b.equalsIgnoreCase("prezent") || b.equalsIgnoreCase("0000-00-00") || b.equalsIgnoreCase("-1") )
		{
			d2 = new Date(System.currentTimeMillis());
		}
		if ( d1 != null && d2 != null)
		{
			long milliseconds1 = d1.getTime();
			long milliseconds2 = d2.getTime();
			long diff = milliseconds2 - milliseconds1;
			// Milliseconds are turned into whole seconds by float division followed by truncation.
			long diffSeconds = (long) (diff / 1000.0F);
			String text = caluculateTimeAgo(diffSeconds);
			// When the duration text is empty, which happens under 30 days, " ()" collapses to a
			// single space.
			return (" ("+text+")").replace("()", "");
		}
		return "";
	}
	/**
	 * Years are counted as 365-day blocks (31,536,000 s) and months as 30-day blocks (2,592,000 s)
	 * of what remains. A remainder of 12 months rolls over into a year: 360 days gives an=0 and
	 * la=12, which becomes "1 an".
	 */
	public String caluculateTimeAgo(long seconds)
	{
		int an = (int)(seconds / 31536000);
		int la = (int)((seconds - 31536000 * an) / 2592000);
		
		if (la == 12) {
			la = 0;
			an += 1;
		}
		
		String str = "";
		
		if (an > 1) {
			str += an+" ani";
			if (la > 0) {
				str+= " si ";
			}
		} else if (an == 1){
			str += an+" an";
			if (la > 0) {
				str+= " si ";
			}
		}
		
		if (la > 1) {
			str += la+" luni";
		} else if (la == 1){
			str += la+" luna";
		}
		// The order matters. "ani" must become "years" before the bare "an" rule runs, and "si" is
		// replaced last so the "an" inside "and" is never rewritten. For example, "2 ani si 1
		// luna" becomes "2 years and 1 month".
		if (limba.equalsIgnoreCase("en")) {
			str = str.replaceAll("luni", "months");
			str = str.replaceAll("luna", "month");
			str = str.replaceAll("ani", "years");
			str = str.replaceAll("an", "year");
			str = str.replaceAll("si", "and");
		}
		return str;
	}
	
	/**
	 * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of raising
	 * ParseException.
	 */
	private Date parseDate(String date,String format) throws ParseException 
	{	
		  SimpleDateFormat inputFormat = new SimpleDateFormat(format);
		  Date inputDate = inputFormat.parse(date);
		  return inputDate;
	}

	/**
	 * "0000-00-00" and "-1" mean the job is ongoing. Other input becomes "Mon yyyy", for example
	 * "2016-09-15" gives "Sep 2016". Text such as "present" fails to parse here and yields "N/A".
	 */
	public String getFormattedDate (String inda)
	{
		if (inda.equalsIgnoreCase("0000-00-00") || inda.equalsIgnoreCase("-1")) 
		{
			if (limba.equalsIgnoreCase("ro")) 
			{
				return "prezent";
			}
			else return "present";
		}
		String res = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			Date date = dateFormat.parse(inda);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// Calendar.MONTH is zero-based, so 1 is added to line up with the 1-12 cases below.
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			String strMonth = "";
			
			if (limba.equalsIgnoreCase("ro")) {
				switch (month) {
				case 1:
					strMonth = "Ian";
					break;
				case 2:
					strMonth = "Feb";
					break;
				case 3:
					strMonth = "Mar";
					break;
				case 4:
					strMonth = "Apr";
					break;
				case 5:
					strMonth = "Mai";
					break;
				case 6:
					strMonth = "Iun";
					break;
				case 7:
					strMonth = "Iul";
					break;
				case 8:
					strMonth = "Aug";
					break;
				case 9:
					strMonth = "Sep";
					break;
				case 10:
					strMonth = "Oct";
					break;
				case 11:
					strMonth = "Noi";
					break;
				case 12:
					strMonth = "Dec";
					break;

				default:
					break;
				}
			}
			else
			{
				switch (month) {
				case 1:
					strMonth = "Jan";
					break;
				case 2:
					strMonth = "Feb";
					break;
				case 3:
					strMonth = "Mar";
					break;
				case 4:
					strMonth = "Apr";
					break;
				case 5:
					strMonth = "May";
					break;
				case 6:
					strMonth = "Jun";
					break;
				case 7:
					strMonth = "Jul";
					break;
				case 8:
					strMonth = "Aug";
					break;
				case 9:
					strMonth = "Sep";
					break;
				case 10:
					strMonth = "Oct";
					break;
				case 11:
					strMonth = "Nov";
					break;
				case 12:
					strMonth = "Dec";
					break;

				default:
					break;
				}
			}
			res = strMonth+" "+year;
			
		} catch (ParseException e) {
			e.printStackTrace();
			res = "N/A";
		} 
		
		return res;
	}
	
	/**
	 * Each skill longer than one character is first decoded with Html.fromHtml and then re-encoded
	 * with htmlEncode. Entity-coded names therefore display as characters, and markup characters
	 * appear as literal text inside a grey rounded tag. Skills of length 0 or 1 are dropped.
	 */
	public String getHtmlAbilitati(String [] aptitudini)
	{
		String res = "<body style=\"margin:0px;\"><div style=\"line-height:1.4em;padding:0px;margin:0px;\">";
		for (int i = 0; i < aptitudini.length; i++) 
		{
			if (aptitudini[i].length() > 1) 
			{
				String aptitudine = TextUtils.htmlEncode(Html.fromHtml(aptitudini[i]).toString());
				res += "<span style=\"margin-top: 10px; margin-right: 10px;font-size: 12px; display:inline-block; color:#ffffff ;background-color:#b3b3b3;border-radius:3px 3px 3px 3px;\">&nbsp;"+aptitudine+"&nbsp;</span>";
			}
		}
		
		res += "</div><body>";
		return res;
	}

}
