/*
 * Screen for editing the CV's list of other skills. It splits the shared CV's comma-separated
 * string into a de-duplicated list and shows each entry as a removable tag in a WebView. Entries
 * are added from an EditText by tapping the add icon, pressing done, or typing a comma, semicolon
 * or colon. Tag links are intercepted to delete entries by index. Save joins the list back with
 * commas and posts it with the language as a json parameter, after which onSuccess refreshes the
 * parent and navigates back.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditeazaCunostintePC extends BaseCvEditFragment {
	private String nothing_to_save;
	private EditText content;
	
	/**
	 * Working list of skills, with new additions at the front; its indices are the ones embedded
	 * in the tag links, so it must be re-rendered after every change.
	 */
	ArrayList<String> abilitati = null;
	
	private ImageView imgv_adauga;
	private WebView webview;
	private Button btn_adauga;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 url = getResources().getString(R.string.UPDATE_SKILLS_OTHER);
		 nothing_to_save = getResources().getString(R.string.toast_nothing_to_save);
		 title = R.string.label_cv_cunostinte_title;
		 // A null display language defaults to "ro", so the equalsIgnoreCase call below has a
		 // value to test.
		 if(gs.cv_lang_display == null)
			 gs.cv_lang_display = "ro";
		 if(gs.cv_lang_display.equalsIgnoreCase("en"))
			 title = R.string.label_cv_cunostinte_title_en; 
		 super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cv_editeaza_cunostintepc,
                container, false);

        
		// Registering a listener makes the root clickable, so taps on its empty area are consumed
		// here instead of reaching views behind it.
		v.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}
		});
		
		
		content = (EditText) v.findViewById(R.id.editText_cv_edit_cunostintepc);
		imgv_adauga = (ImageView) v.findViewById(R.id.imgv_add_abilitate);
		imgv_adauga.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAbilitate();
			}
		});
		
		webview = (WebView) v.findViewById(R.id.web_adauga_abilitate);
		
		TextView tv = (TextView) v.findViewById(R.id.bt_save);
		tv.setTypeface(TypeFaces.getMontSerratBold());
		tv.setText("Salveaza");
		v.findViewById(R.id.bt_save).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				save();	
				
			}
		});
		
		v.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).hideKeyboard();
				getActivity().onBackPressed();				
			}
		});
		
		// Must come after the lookups above: loadAbilitati renders into webview, and initListeners
		// attaches to both webview and content.
		loadAbilitati();
		initListeners();
		
		
		// If cv_lang is null the call throws and is caught, leaving the Romanian labels in place.
		try{
			if(GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en"))
			{
				((TextView) v.findViewById(R.id.bt_save)).setText("Save");
				((TextView) v.findViewById(R.id.txtup)).setText("Add other abilities");
			}
		}catch(Exception e)
		{
			
		}
		
		return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	updateTitle();
    	
    }

    
	@Override
	protected void save()
	{
		if(requestRunning)
			return;
		requestRunning  = true;
		
		CvRequest cerere = new CvRequest();
		// lang is the display language captured when the fragment was constructed.
		cerere.limba = lang;
		cerere.aptitudini = getAbilitati();
		mParams = new HashMap<String, String>();
		mParams.put("json", cerere.toString());
		GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
	}
	
	
	/**
	 * An empty string gives an empty array; otherwise the pieces are split on commas without
	 * trimming and passed through duplicateRemove.
	 */
	private String[] getUniqueStringsList(String str) {
        if (str.length() == 0) {
            return new String[0];
        }
        String[] strList = str.split(",");
        List<String> uniqueList = duplicateRemove(strList);
        String[] uniqueStrings = new String[uniqueList.size()];
        int i = 0;
        for (String val : uniqueList) {
            uniqueStrings[i] = val;
            i++;
        }
        return uniqueStrings;
   }
	
  // keeps only the last occurrence of each value, compared case-insensitively and trimmed
  public List<String> duplicateRemove(String[] strList) {
        List<String> allStringList = new ArrayList<String>();
        List<String> uniqueStrings = new ArrayList<String>();
        // Example: ["a", " B", "b"] keeps "a" and "b", because " B" matches the later "b" after
        // lowercasing and trimming; kept values retain their original spacing.
        for(int i=0;i< strList.length;i++){
            int originalCount = 0;
            for(int j=i+1;j< strList.length;j++){
                if(strList[i].toLowerCase().trim().equals(strList[j].toLowerCase().trim())){
                    originalCount++;
                }
            }
            if(originalCount<1){
                uniqueStrings.add(strList[i]);
            }
        }
        return uniqueStrings;
 }  
  
	
	
	@Override
	public void onSuccess()
	{
		View view = config.context.getCurrentFocus();
	    if (view != null) {  
	        InputMethodManager imm = (InputMethodManager)config.context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
		
	    parent.startFullRefresh();
	    gs.context.hideKeyboard();
		gs.context.onBackPressed();				
	}
    
    public void loadAbilitati()
    {
        abilitati = new ArrayList<String>();
    	String[] tmp = getUniqueStringsList(cv.cunostintepc);
    	Collections.addAll(abilitati, tmp);
    	refreshAbilitati();
    }
    
    // renders every skill as a tag whose link "http://delete<index>" removes it
    public void refreshAbilitati()
    {
    	String tmp = "<div style=\"line-height:2.1em;\">";
    	for(int i = 0 ; i < abilitati.size() ; i++)
    	{
    		
    		// Empty entries are skipped, but i still advances, so each link index stays equal to
    		// the entry's list position.
    		if(abilitati.get(i).length() > 0)
    		{
				// Text is HTML-encoded, so skill names containing < or & display literally instead
				// of becoming markup.
				tmp += "<a href=\"http://delete" + i + "\"" + " style=\" color: #000000; text-decoration: none;\"> <span style=\"background-color:#b3b3b3; margin: 5px 0; display: inline-block; color:#ffffff ; white-space:nowrap;  border-radius:5px 5px 5px 5px;\">&nbsp;" + TextUtils.htmlEncode(abilitati.get(i)) + " &nbsp;<img src= \"cross97.png\" height=\"10\" width=\"8\" />&nbsp;&nbsp;&nbsp;</span></a>";
    		}
    	}
    	tmp += "</div>";
		// The asset base URL lets the relative cross97.png image load from the app's assets
		// folder.
		webview.loadDataWithBaseURL("file:///android_asset/", tmp, "text/html", "UTF-8", "");
    }
    
    public void addAbilitate()
    {
    	String content_abilitati = content.getText().toString();
    	// Empty input and case-insensitive duplicates are dropped, but the field is cleared and
    	// the view redrawn either way; new entries go to the front.
    	if(content_abilitati.length() > 0 && !alreadyAdded(content_abilitati))
    		abilitati.add(0,content_abilitati);
    	content.setText("");
    	refreshAbilitati();
    }
    
	public void delete(String id)
	{	
		try
		{
			// id is the index taken from a tag link; text that is not a number leaves the list
			// unchanged.
			int item = Integer.parseInt(id);
			abilitati.remove(item);
		}catch(NumberFormatException e)
		{
			
		}
		
		refreshAbilitati();
	}
	
	// typing a separator commits the text entered so far as a skill
	public void checkSpecialCharacter(String content_abilitati)
	{
		  CharSequence ar[] = { ",", ";", ":"};
		  for(int i = 0 ; i < ar.length ; i++)
		  {
			  // Example: typing "Java," strips the comma and sets the field to "Java", which
			  // re-enters this method with nothing left to strip; it then adds "Java" and clears
			  // the field.
			  if(content_abilitati.contains(ar[i]))  
			  {
				  content_abilitati = content_abilitati.replace(ar[i], "");
				  content.setText(content_abilitati);
				  addAbilitate();
				  content.setText("");
			  }
		  }
		  return;
	}
    public void initListeners()
    {
    	webview.setWebViewClient(new WebViewClient()
    	{
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {            	
            	if(url.startsWith("http://delete"))
            	{
            		String[] s = url.split("delete");
            		if(s != null && s.length == 2)
            		{
            			s[1] = s[1].replace("/","");
            			delete(s[1]);
            		}
            		return true;
            	}
            	else 
            	{
            		// Any other link is left to the WebView to load.
            		return false;
            	}
            }

    	});
    	
    	content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field rather than the changed slice, so a separator pasted
				// anywhere in the text is caught.
				String tmp = content.getText().toString();
				checkSpecialCharacter(tmp);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		

		content.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// 6 is the "done" IME action
				if((actionId  & 0x000000FF) == 6)
				{
					// The done action adds the typed text, closes the keyboard and consumes the
					// event; other actions return false so default handling runs.
					addAbilitate();
	        		View view = getActivity().getCurrentFocus();
	        		if (view != null) {  
	        			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        		}
					content.setText("");
	        		return true;
	        		
				}
				return false;
			}
		});
    }
    
    public String getAbilitati()
    {
    	// Example: ["Excel", "Word"] becomes "Excel,Word"; an empty list gives an empty string.
    	String tmp ="";
    	for(int i = 0 ; i < abilitati.size(); i++)
    	{
    		tmp += abilitati.get(i);
    		if(i != abilitati.size()  -1)
    			tmp += ",";
    	}
    	return tmp;
    }
    
    public boolean alreadyAdded(String value)
    {
    	// The comparison ignores case but not surrounding spaces, so " java" is accepted even when
    	// "Java" is already listed.
    	for(String item : abilitati)
    	{
    		if (item.equalsIgnoreCase(value))
    			return true;
    	}
    	return false;
    }
    
    protected class CvRequest extends RequestObject
	{
		String aptitudini;
		String limba;
	}
    
	@Override
	public String getScreenName() {
		return "Editează Abilități";
	}
}
