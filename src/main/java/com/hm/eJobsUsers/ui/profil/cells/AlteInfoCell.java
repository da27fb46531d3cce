/*
 * Renders the CV's other-information section as one HTML page in a WebView and turns taps on its
 * links into listener callbacks. getView walks detail types 1 to 9 from the set info. It writes a
 * localized heading for each non-empty type and a link for each entry, renders type 8 as
 * comma-separated tag spans, and then adds an optional driving-licence block. Links use fake http
 * hosts ("permis", "hobby", "info<id>"), which the WebViewClient intercepts and maps back to
 * callbacks carrying the current language. setInfo and setLimba must be called before getView,
 * since both are read without null checks.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.profil.CvListOtherInfo;
import com.hm.eJobsUsers.ui.profil.CvResult;
import com.hm.eJobsUsers.ui.profil.cvInfo;

import java.util.ArrayList;

public class AlteInfoCell extends BaseCell {
    CvListOtherInfo info;
    /**
     * Language code: "ro" selects Romanian labels and any other value selects English.
     */
    String limba;
    
    public AlteInfoCell(Context context, int type, BaseCellListeners listeners) {
        super(context, type, listeners);
    }
    
    public void setInfo(CvListOtherInfo info) {
        this.info = info;
    }
    
    public void setLimba(String limba) {
        this.limba = limba;
    }

    @Override
    public View getView() {

        View v = View.inflate(ctx, R.layout.vcell_info, null);
        
        WebView web = (WebView) v.findViewById(R.id.web);
        
        CvListOtherInfo info = this.info;
        StringBuilder s = new StringBuilder();
        s.append("<!DOCTYPE html><html><head><style>")
        .append("body {margin:0px;   background-color:#ffffff}")

        .append("p.titlu {    font-weight: bold;    color:#000000;    font-size: 14px;    padding:0px 0px 0px 0px;    margin:20px 0px 0px 0px;    }")
        .append("p.subtitlu {    font-weight: lighter;    color:#000000;     font-size: 12px;    padding:0px 0px 0px 0px;    margin:7px 0px 0px 0px;    }")
        .append("p.spans {    color:#b3b3b3;     padding:0px 0px 0px 0px;    margin:0px 0px 0px 0px;    line-height: 1.3em;   }")
        .append("a {    color:#3e95ab;     text-decoration: none;    }")
        .append("span {    margin-top: 7px;     margin-right: 7px;    font-size: 13px;     display:inline-block;    color:#ffffff;    padding:3px 3px 3px 3px;    background-color:#b3b3b3;    border-radius:5px 5px 5px 5px;    }")
        .append("</style></head><body>");

        
        // Detail types run from 1 to 9, and the heading text comes from CvResult for the same
        // index and language.
        for (int i = 1; i <= 9 ; i++) {
            ArrayList<cvInfo> lista = info.getDetaliiOfType(i);
            String title_type = CvResult.getTitlebasedOnEnum(i, limba);
            
            if (lista.size() > 0)
                s.append("<p class=titlu>").append(title_type).append("</p>");

            // Type 8 is wrapped in a single hobby link, so the whole group raises one callback.
            // Only its first entry is used: a title of "chess,running" becomes two spans, and any
            // spaces after commas are kept.
            if (i == 8) {
                s.append("<a href=\"http://hobby\">");
                s.append("<p class=spans>");

                if (lista != null && lista.size()> 0) {
                    String[] splited = lista.get(0).title.split(",");
                    for (String str : splited) {
                        s.append("<span>").append(str).append("</span>");
                    }
                }

                s.append("</p>");
                s.append("</a>");
            }else {
                if (lista != null && lista.size()> 0) {
                    for (cvInfo cvInfo : lista) {
                        s.append("<a href=\"http://info").append(cvInfo.id).append("\">");
                        s.append("<p class=subtitlu>").append(cvInfo.title).append("</p></a>");
                    }
                }
            }

        }
        // The licence block is written only when the formatted category text is non-empty.
        if (info.permisFormatat != null && !info.permisFormatat.isEmpty()) {
            s.append("<a href=\"http://permis\">");
            s.append("<p class=titlu>");

            if (limba.equalsIgnoreCase("ro"))
        	s.append("Permis Conducere");
            else
        	s.append("Driver's License");
            
            s.append("</p>");
            s.append("<p class=subtitlu>");
            if (limba.equalsIgnoreCase("ro"))
        	s.append("Categoria: " + info.permisFormatat);
            else
        	s.append("Category: " + info.permisFormatat);
            s.append("</p>");
        }

        s.append("</a>").append("</body></html>");
        
        web.loadDataWithBaseURL("", s.toString(), "text/html", "UTF-8", "");
        web.setWebViewClient(new  WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every path returns true, which keeps the WebView from navigating to these fake
                // hosts itself.
                if (url == null)
                    return true;
                
                // The checks run in this order, so a url containing "permis" never reaches the
                // hobby or info branches.
                if (url.contains("permis")) {
                    if (listeners != null)
                        listeners.didclickPermis(limba);
                    
                    return true;
                }

                if (url.contains("hobby")) {
                    if (listeners != null)
                        listeners.didclickHobbies(limba);

                    return true;
                }
                
                if (url.contains("info")) {
                    // links look like "http://info<id>"
                    String[] splited = url.replace("/", "").split("info");
                    if (splited.length == 2) {
                   	 	int inId = Integer.parseInt(splited[1]);
                   	 	if (listeners != null)
                   	 		listeners.didClickinfoWithId(inId, limba);
                    }
                    
                    return true;
                }
                
                return true;
            }
        });

        return v;
    }
}
