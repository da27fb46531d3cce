/*
 * Shows the terms and conditions, fetched as HTML over the network, in a WebView. The accept and
 * decline buttons appear only once the user has scrolled to the end. hasAcc (login versus
 * register) and isSimple (read-only view) must be set before onActivityCreated runs, because they
 * choose the intro text, analytics labels and visible controls. Accepting pops the fragment and
 * calls the listener. Declining first opens an explanatory popup, and declining again there leaves
 * through back handling without calling the listener. A "read further" button that jumps to the
 * end becomes active only after the page has finished loading.
 */
package com.hm.eJobsUsers.ui.altele;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.BaseFragment;

import org.json.JSONArray;

public class TCFragment extends BaseFragment {

    public interface OnTCDone{
        /**
         * In this file it is called only with true, from the two accept buttons. Declining never
         * calls it.
         */
        public void didClose(boolean success);
    }
    /**
     * May be null; every caller checks before use.
     */
    public OnTCDone listeners;
    View rootView,pop,tx1,tx2,tx12,tx22,tx3;
    /**
     * Selects between the login and register wording, screen name and event labels everywhere in
     * this fragment.
     */
    public boolean hasAcc = false;
    /**
     * Read-only mode: hides the intro text, all choice buttons and the bar, shows a back button,
     * and stops the scroll handler from revealing the buttons.
     */
    public boolean isSimple = false;

    /**
     * HTML fragments rendered through Html.fromHtml so the <b> parts show in bold. txttop2
     * replaces txttop when hasAcc is set.
     */
    String txttop = "Pentru a continua, te rugăm să confirmi că ești de acord cu termenii și condițiile WorkHub. Acordul este necesar pentru <b>a-ți crea cont</b> și pentru a aplica la joburile care ți se potrivesc.";
    String txttop2 = "Pentru a continua, te rugăm să confirmi că ești de acord cu termenii și condițiile WorkHub. Acordul este necesar pentru <b>a te loga în cont</b> și pentru a aplica la joburile care ți se potrivesc.";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_tc, null);
        return rootView;
    }

    /**
     * The terms load on their own queue; closing must not cancel the shared queue's requests, such
     * as the Facebook sign-up that the accept starts.
     */
    @Override
    public void onDestroy() {
        super.onDestroySilent();
    }

    /**
     * Assigned in onActivityCreated and read later by the response and scroll callbacks.
     */
    MyWebview wb = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // An empty listener makes the root clickable, so taps do not fall through to the screen
        // underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ((TextView)rootView.findViewById(R.id.ptext)).setText(Html.fromHtml("Dacă <b>nu ești de acord</b> cu termenii și condițiile WorkHub, nu-ți vei putea face cont la noi pe site. Iată ce pierzi:<br><br>- Acces la zeci de mii de joburi active în fiecare zi;<br>- Posibilitatea de a-ți face cu ușurință un CV atrăgător pentru angajatori;<br>- Vizibilitate sporită în fața companiilor care caută candidați cu pregătirea ta.<br>"));
        TextView txt = (TextView) rootView.findViewById(R.id.txt);
        pop = rootView.findViewById(R.id.popup);
        tx1 = rootView.findViewById(R.id.tx1);
        tx12 = rootView.findViewById(R.id.tx12);
        tx2 = rootView.findViewById(R.id.tx2);
        tx22 = rootView.findViewById(R.id.tx22);
        tx3 = rootView.findViewById(R.id.tx3);

        // Starts with only tx3 ("read further") visible. tx1 and tx2 stay hidden until the scroll
        // handler detects the end of the text.
        tx1.setVisibility(View.GONE);
        tx2.setVisibility(View.GONE);
        tx3.setVisibility(View.VISIBLE);
        if(hasAcc){
            sendScreenName("ToS - Login");
        } else {
            sendScreenName("ToS - Register");
        }


        // Accept closes the terms before notifying the listener, so the screen the callback opens
        // stays on top.
        tx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gs.context.getSupportFragmentManager().popBackStack();

                if(listeners!=null){
                    listeners.didClose(true);
                }

                if(hasAcc){
                    gs.context.sendCustomEvent("tos","tosChoice","sunt de acord - login");
                } else {
                    gs.context.sendCustomEvent("tos","tosChoice","sunt de acord - register");
                }
            }
        });

        // Accept button inside the decline popup. It behaves like tx2 but logs a popup-specific
        // label.
        tx22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gs.context.getSupportFragmentManager().popBackStack();

                if(listeners!=null){
                    listeners.didClose(true);
                }

                if(hasAcc){
                    gs.context.sendCustomEvent("tos","tosChoice","sunt de acord popup - login");
                } else {
                    gs.context.sendCustomEvent("tos","tosChoice","sunt de acord popup - register");
                }
            }
        });

        // The first decline does not close anything. It only reveals the popup that lists what the
        // user loses.
        tx1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasAcc){
                    gs.context.sendCustomEvent("tos","tosChoice","Nu sunt de acord - Login");
                } else {
                    gs.context.sendCustomEvent("tos","tosChoice","Nu sunt de acord - Register");
                }
                pop.setVisibility(View.VISIBLE);
            }
        });

        // Declining from the popup leaves through the activity's back handling, so the listener is
        // not notified.
        tx12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasAcc){
                    gs.context.sendCustomEvent("tos","tosChoice","nu sunt de acord popup - login");
                } else {
                    gs.context.sendCustomEvent("tos","tosChoice","nu sunt de acord popup - register");
                }
                gs.context.onBackPressed();
            }
        });

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setVisibility(View.GONE);
            }
        });

        // Any exception while wiring the back view is swallowed, so a missing back view does not
        // stop the rest of the setup.
        try {
            rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gs.context.onBackPressed();
                }
            });
        } catch (Exception e) {
        }


        txt.setText(Html.fromHtml(txttop));

        if(hasAcc){
            txt.setText(Html.fromHtml(txttop2));
        }

        wb = (MyWebview) rootView.findViewById(R.id.web1);
        wb.setBackgroundColor(Color.TRANSPARENT);
        commonWebViewSetup(wb);


        // The page is passed base64-encoded, so loadData does not read characters such as '#' or
        // '%' in the HTML as URL escapes.
        final String mime = "text/html; charset=utf-8";
        final String encoding = "base64";


        RequestQueue vQueue = Volley.newRequestQueue(gs.context);
        StringRequest nxt = new StringRequest(Request.Method.GET, "https://www.workhub.example/user/termeni-conditii/json/ro", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The endpoint is expected to return a JSON array whose first element is the HTML.
                // If parsing fails, the raw response body is shown as it is.
                try {
                    JSONArray responseA = new JSONArray(response);
                    response = responseA.getString(0);
                } catch (Exception e) {

                }

                // The text is forced white because the WebView background was made transparent
                // above.
                String s = "<html><head><style type=\"text/css\">body{color: #fff;}</style></head><body>" + response + "</body></html>";
                String encodedHtml = Base64.encodeToString(s.getBytes(), Base64.DEFAULT);

                wb.loadData(encodedHtml, mime, encoding);
                // Set after loadData. onPageFinished attaches both the scroll detector and the tx3
                // handler, so tx3 does nothing until the terms have rendered.
                wb.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {

                        // reveal the accept/decline buttons once the user scrolls to the end
                        wb.setOnScrollChangedCallback(new MyWebview.OnScrollChangedCallback() {
                            @Override
                            public void onScroll(int x, int y, int ox, int oy) {

                                // Converts content height to pixels. With a content height of 2000
                                // at scale 1.5 (3000 px) and a view height of 800, curpos is 2200,
                                // so any scroll to y of 2190 or more counts as the end.
                                int newctheight = (int) Math.floor((wb.getContentHeight() * wb.getScale()));
                                int showh = wb.getHeight();
                                int curpos = newctheight - showh;

                                if (y >= curpos - 10) {
                                    // Once revealed, the buttons are never hidden again by later
                                    // scrolling.
                                    if(!isSimple){
                                        tx1.setVisibility(View.VISIBLE);
                                        tx2.setVisibility(View.VISIBLE);
                                        tx3.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });

                        tx3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(hasAcc){
                                    gs.context.sendCustomEvent("tos","tosChoice","Citeste mai departe - Login");
                                } else {
                                    gs.context.sendCustomEvent("tos","tosChoice","Citeste mai departe - Register");
                                }

                                // Posted so the sizes are read after the pending layout pass. The
                                // target is 10 px past the last full screen (2210 in the example
                                // above), which clears the scroll handler's threshold.
                                wb.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int newctheight = (int) Math.floor((wb.getContentHeight() * wb.getScale()));
                                        int showh = wb.getHeight();
                                        int curpos = newctheight - showh + 10;

                                        wb.scrollTo(0, (int) curpos);
                                    }
                                });
                            }
                        });


                    }
                });
            }
        }, new Response.ErrorListener() {
            // Errors are ignored: the terms stay blank, tx3 never gets a listener, and in normal
            // mode the accept and decline buttons stay hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The request is queued in both modes. isSimple only changes which controls are visible.
        vQueue.add(nxt);

        // Applied after the normal visibility setup so read-only mode overrides it. The back
        // listener is set again here, outside the try block.
        if(isSimple){
            tx1.setVisibility(View.GONE);
            tx2.setVisibility(View.GONE);
            tx3.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
            rootView.findViewById(R.id.back).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gs.context.onBackPressed();
                }
            });
            rootView.findViewById(R.id.bar).setVisibility(View.GONE);
        }

    }


    /**
     * Shared WebView configuration: 80% text zoom, DOM storage and app cache under the app's own
     * directories, hidden scroll bars, and a touch filter that allows only vertical scrolling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void commonWebViewSetup(WebView webView) {

        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(80);
        }

        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabasePath(webView.getContext().getFilesDir().getPath());
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getPath());
        webSettings.setAppCacheEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setOnTouchListener(new View.OnTouchListener() {

            // X position of the most recent ACTION_DOWN, kept across events by this listener
            // instance.
            float m_downX;

            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes any multi-pointer event before the WebView sees it,
                // which blocks pinch gestures.
                if (event.getPointerCount() > 1) {
                    //Multi touch detected
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // save the x
                        m_downX = event.getX();
                    }
                    break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE: {
                        // set x so that it doesn't move
                        event.setLocation(m_downX, event.getY());
                    }
                    break;

                }

                return false;
            }
        });
    }
}
