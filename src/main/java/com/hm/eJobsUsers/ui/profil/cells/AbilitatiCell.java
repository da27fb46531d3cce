/*
 * Renders a titled cell whose items appear as grey inline tags in a WebView built from an HTML
 * string, and forwards taps on the whole cell to the listener. Callers set the title and the item
 * array before getView, because the HTML is rebuilt from them on each call.
 */
package com.hm.eJobsUsers.ui.profil.cells;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;

public class AbilitatiCell extends BaseCell {
    /**
     * Shadows the base title, so setTitle stores here and only this cell's bold heading uses it.
     */
    private String title;
    private String[] items;
    
    public AbilitatiCell(Context context, int type, BaseCellListeners listeners) {
        super(context, type, listeners);
    }
    
    @Override
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setItems(String[] items) {
        this.items = items;
    }
    
    @Override
    public View getView() {

        View v = View.inflate(ctx, R.layout.vcell_abiliti, null);
        
        TextView txt = (TextView) v.findViewById(R.id.txt);
        WebView web = (WebView) v.findViewById(R.id.web);
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        txt.setTypeface(TypeFaces.getOpenSansBold());
        txt.setText(title);
        StringBuilder s = new StringBuilder();
        s.append("<body style=\"margin:0px;\">");
        s.append("<div style=\"line-height:1.4em;padding:0px;margin:0px;\">");
        
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Items of zero or one character are dropped, so "C" is skipped while "Java"
                // becomes a tag. A null element would throw here.
                if (items[i].length() > 1) {
                    s.append("<span style=\"margin-top: 10px; margin-right: 10px;font-size: 12px; display:inline-block; color:#ffffff ;background-color:#b3b3b3;border-radius:3px 3px 3px 3px;\">&nbsp;").append(items[i]).append("&nbsp;</span>");
                }
            }
        }
        
        s.append("</div>");
        s.append("<body>");
        web.loadDataWithBaseURL("", s.toString(), "text/html", "UTF-8", "");

        // Only an empty array hides the WebView; a null array still shows the empty container.
        if (items != null && items.length == 0) {
            web.setVisibility(View.GONE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the payload, unlike the base header, which passes -1.
                listeners.didClickItem(type, null);
            }
        });

        return v;
    }
}
