/*
 * Lets a user pick one of their saved cover letters, or type one, for a job application, and saves
 * or returns the text. onCreateView wires the buttons, fills the editor from lastLetter or
 * selectedScrisoare, then loads the saved letters (unless scrisori was already supplied) and asks
 * the server about the letter for anuntId. The tapped list row and the text watcher both keep
 * selectedScrisoare in step with the editor, and "trimite scrisoare" hands it to the parent
 * AplicaFragment. "Trimite" posts the typed text with anuntId, and on success passes it to
 * listenerCoverLetter and closes the screen. Every request reuses the inherited url, mParams and
 * requestQueue fields, and every response handler returns early once the fragment is no longer
 * added.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.profil.ScrisoriResponse;
import com.hm.eJobsUsers.ui.profil.ScrisoriResult;

import java.util.HashMap;

public class ScrisoriAplicaFragment extends BaseFragment implements View.OnClickListener{
    
    /**
     * Saved letters from the server; may be preset by the parent, which skips the download in
     * onCreateView.
     */
    public ScrisoriResult[] scrisori;
    /**
     * Letter to hand back to the parent; null until a row is tapped or text changes in the editor.
     */
    public ScrisoriResult selectedScrisoare;
    View rootView;
    boolean isScrisoriShown = false;
    ListView mylist;
    ImageView imgv_arrow;
    public String anuntId;
    /**
     * Text of a letter already sent for this ad; values null, empty, "false" or "0" mean there is
     * none.
     */
    public String lastLetter;
    /**
     * Called with the editor text after a successful save.
     */
    public CerinteAngajatorFragment.StepsListener listenerCoverLetter;
    /**
     * Read with no null check by the "trimite scrisoare" button, so it has to be set before that
     * tap.
     */
    AplicaFragment myparent;
    private EditText txt_scrisoare;
    LinearLayout view_margin;
    
    /**
     * Keeps 20dp side margins and sets the bottom margin to value dp on the spacer below the
     * editor; the null check covers calls made before onCreateView has found the spacer.
     */
    public void setMarginBottom(int value) {
        if (view_margin != null) {
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) view_margin.getLayoutParams();
            
            lparams.setMargins((int) config.convertDpToPixel(20), 0, (int) config.convertDpToPixel(20), (int) config.convertDpToPixel(value));
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scrisoare_intentie, null);
        
        // Registering a listener makes the root clickable, so taps on empty areas are consumed by
        // the empty onClick instead of reaching views beneath the fragment.
        rootView.setOnClickListener(this);
        
        view_margin =  rootView.findViewById(R.id.v_lim_2);
        
        rootView.findViewById(R.id.btn_scrisoriAplicare_back).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // Arrow that shows whether the saved-letter list is expanded; swapped by
        // handleScrisoriVisibility.
        imgv_arrow = (ImageView) rootView.findViewById(R.id.imgv_handleVisibility_aplicaScrisori);
        
        rootView.findViewById(R.id.btn_scrisoriAplicare_back).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        rootView.findViewById(R.id.txt_trimite_scrisoare).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // May pass null if the user neither picked a letter nor typed anything.
                myparent.setScrisoare_selectata(selectedScrisoare);
                getActivity().onBackPressed();
            }
        });
        View view_check = rootView.findViewById(R.id.fl_handleVisibility_aplicaScrisori);
        view_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the saved-letter list between 150dp tall and collapsed, keeping
                // isScrisoriShown in step.
                if (isScrisoriShown) {
                    handleScrisoriVisibility(false);
                    isScrisoriShown = false;
                } else {
                    handleScrisoriVisibility(true);
                    isScrisoriShown = true;
                }
            }
        });
        
        
        txt_scrisoare = (EditText) rootView.findViewById(R.id.edt_aplicaScrisoare);
        // Registered before any setText call below, so text set by code also goes through this
        // watcher.
        txt_scrisoare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                
                // For example, 501 characters drops the bottom spacer margin to 0, while 500 or
                // fewer keeps it at 50dp.
                if(charSequence.toString().length()>500)
                    setMarginBottom(0);
                else
                    setMarginBottom(50);
            }
        
            @Override
            public void afterTextChanged(Editable editable) {
                // Typing without picking a saved letter creates a new entry titled "Scrisoare
                // custom"; after a row is picked, edits change that entry's content instead.
                if (selectedScrisoare == null) {
                    selectedScrisoare = new ScrisoriResult();
                    selectedScrisoare.titlu = "Scrisoare custom";
                }
                selectedScrisoare.content = txt_scrisoare.getText().toString();
            }
        });
        
        View btn_send = rootView.findViewById(R.id.txt_trimite);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of up to 3 characters only raises an alert; for example "abc" is rejected
                // and "abcd" is sent.
                if (txt_scrisoare.getText().toString().length()<=3) {
                    AlertMaster.addToAlertQueue(getResources().getString(R.string.toast_letters_no_body));
                } else {
                    saveCoverLetter(txt_scrisoare.getText().toString());
                }
            }
        });
        
        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // An existing letter for this ad makes the screen read-only: the text is shown, the editor
        // is disabled, and the send button and list toggle are hidden.
        if (lastLetter!=null&&!lastLetter.isEmpty()&&!lastLetter.equals("false")&&!lastLetter.equals("0")) {
            btn_send.setVisibility(View.GONE);
            txt_scrisoare.setText(lastLetter);
            txt_scrisoare.setEnabled(false);
            view_check.setVisibility(View.GONE);
            
        }
        
        // If lastLetter was set, the watcher has already copied it into selectedScrisoare.content,
        // so this writes back the same text.
        if (selectedScrisoare != null) {
            txt_scrisoare.setText(selectedScrisoare.content);
        }
        
        mylist = (ListView) rootView.findViewById(R.id.list_scrisoriAplicare);
        
        // The cover-letter check below is sent either way; it returns at once when anuntId is
        // null.
        if (scrisori == null) {
            
            startRequestScrisori();
        } else {
            setListViewAdapter();
        }
        getCoverLetter();
        return rootView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * An empty or missing list only alerts and returns, leaving the list and arrow unchanged.
     */
    private void handleScrisoriVisibility(boolean show) {
        if (scrisori == null) {
            scrisori = new ScrisoriResult[0];
        }
        if(scrisori.length == 0) {
            AlertMaster.addToAlertQueue("Nu ai scrisori salvate.");
            return;
        }
    
        // Keeps the list's current width; only the height is replaced, 150dp to show it or 0 to
        // collapse it.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                mylist.getWidth(),
                mylist.getHeight()
        );
        if (show) {
            imgv_arrow.setImageResource(R.drawable.arrow_up);
            lparams.height = (int) config.convertDpToPixel(150);
        } else {
            lparams.height = 0;
            imgv_arrow.setImageResource(R.drawable.arrow_down);
        }
        mylist.setLayoutParams(lparams);
         
        
    }
    /**
     * Posts an empty RequestObject as the single "json" form field; the response fills the list.
     */
    private void startRequestScrisori() {
        url = getResources().getString(R.string.GET_LETTERS);
    
        RequestObject request_model = new RequestObject();
    
        // A fresh map for each request, so a request already queued keeps its own parameters when
        // the next call replaces mParams.
        mParams = new HashMap<String, String>();
        mParams.put("json", request_model.toString());
    
        GsonRequest<ScrisoriResponse> requestObj = new GsonRequest<ScrisoriResponse>(Request.Method.POST,
                url, ScrisoriResponse.class, null, mParams, onResponseScrisori(), this);
    
        requestObj.setShouldCache(true);
        // Waits config.TIMEOUT_MS, retries once, and uses Volley's default backoff multiplier.
        requestObj.setRetryPolicy(new DefaultRetryPolicy(
                config.TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    
        requestQueue.add(requestObj);
    }
    /**
     * requestRunning is cleared before the isAdded check, so it resets even when the result is
     * dropped.
     */
    private Response.Listener<ScrisoriResponse> onResponseScrisori() {
        return new Response.Listener<ScrisoriResponse>() {
        
            @Override
            public void onResponse(ScrisoriResponse response) {
                requestRunning = false;
            
            
                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
            
                // status_code arrives as a string; a non-numeric value makes parseInt throw
                // NumberFormatException.
                int response_code = Integer.parseInt(response.status_code);
                switch (response_code) {
                    case 200:
                        scrisori = response.rezultate;
                        if (myparent != null) {
                            // Giving the parent the same array lets a later instance of this
                            // screen reuse it without downloading again.
                            myparent.scrisori = scrisori;
                        }
                        setListViewAdapter();
                        break;
                    // 301 is ignored with no alert; any other code other than 200 shows the
                    // server's status_message.
                    case 301:
                        break;
                    default:
                        Log.i("Service response status", response.status_code + " " + response
                                .status_message);
                        AlertMaster.addToAlertQueue(response.status_message);
                        break;
                }
            }
        
        };
    }
    
    /**
     * Sends anuntId in the "json" field; nothing is sent without an ad id.
     */
    private void getCoverLetter(){
        if(anuntId == null) return;
    
        url = getResources().getString(R.string.GET_COVER_LETTER);
    
        RequestCheckLetter request_model = new RequestCheckLetter();
        request_model.anuntid =anuntId;
    
        mParams = new HashMap<String, String>();
        mParams.put("json", request_model.toString());
    
        GsonRequest<BaseResponse> requestObj = new GsonRequest<BaseResponse>(Request.Method.POST,
                url, BaseResponse.class, null, mParams, onResponseGetCoverLetter(), this);
    
        requestObj.setShouldCache(true);
        requestObj.setRetryPolicy(new DefaultRetryPolicy(
                config.TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    
        requestQueue.add(requestObj);
    }
    /**
     * On 200 or 301 nothing is changed; any other status is logged and its message is shown as an
     * alert.
     */
    private Response.Listener<BaseResponse> onResponseGetCoverLetter() {
        return new Response.Listener<BaseResponse>() {
        
            @Override
            public void onResponse(BaseResponse response) {
                requestRunning = false;
            
            
                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
            
                int response_code = Integer.parseInt(response.status_code);
                switch (response_code) {
                    case 200:
                        break;
                    case 301:
                        break;
                    default:
                        Log.i("Service response status", response.status_code + " " + response
                                .status_message);
                        AlertMaster.addToAlertQueue(response.status_message);
                        break;
                }
            }
        
        };
    }
    
    
    /**
     * Hides the soft keyboard only when the activity exists and some view in it holds focus, since
     * the focused view supplies the window token.
     */
    private void closeKeyboard(){
        if (getActivity()!=null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
        
            if (imm != null && getActivity().getCurrentFocus()!=null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
    }
    
    /**
     * Does nothing when anuntId is null, so no response arrives and the screen stays open.
     */
    private void saveCoverLetter(String letter){
        if(anuntId == null) return;
    
        url = getResources().getString(R.string.SAVE_COVER_LETTER);
    
        RequestCheckLetter request_model = new RequestCheckLetter();
        request_model.anuntid =anuntId;
        // The text is passed in by the send button, which has already rejected 3 characters or
        // fewer.
        request_model.coverLetterText = letter;
    
        mParams = new HashMap<String, String>();
        mParams.put("json", request_model.toString());
    
        GsonRequest<BaseResponse> requestObj = new GsonRequest<BaseResponse>(Request.Method.POST,
                url, BaseResponse.class, null, mParams, onResponseSaveCoverLetter(), this);
    
        requestObj.setShouldCache(true);
        requestObj.setRetryPolicy(new DefaultRetryPolicy(
                config.TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    
        requestQueue.add(requestObj);
    }
    private Response.Listener<BaseResponse> onResponseSaveCoverLetter() {
        return new Response.Listener<BaseResponse>() {
        
            @Override
            public void onResponse(BaseResponse response) {
                requestRunning = false;
            
            
                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
            
                int response_code = Integer.parseInt(response.status_code);
                switch (response_code) {
                    case 200:
                        // Reads the editor again instead of the value that was sent, so edits made
                        // while the request ran are included.
                        if(listenerCoverLetter!= null){
                            listenerCoverLetter.getCoverLetter(txt_scrisoare.getText().toString());
                        
                        }
                        // The keyboard is hidden before popping back so it does not stay open over
                        // the previous screen.
                        closeKeyboard();
                        if(getActivity()!= null){
                            getActivity().onBackPressed();
                        }
                        break;
                    case 301:
                        break;
                    default:
                        Log.i("Service response status", response.status_code + " " + response
                                .status_message);
                        AlertMaster.addToAlertQueue(response.status_message);
                        break;
                }
            }
        
        };
    }
    
    
    private void setListViewAdapter(){
        ListAdapter adapter = new ListAdapter(this, R.layout
                .cell_aplica_scrisoare, scrisori);
        mylist.setAdapter(adapter);
        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the picked letter into a new object so later typing changes the copy, not
                // the entry in scrisori.
                selectedScrisoare = new ScrisoriResult();
                // setText fires the watcher, which writes the content into the new object while
                // its title is still null; the next two lines then set both fields.
                txt_scrisoare.setText(scrisori[i].content);
                selectedScrisoare.content = scrisori[i].content;
                selectedScrisoare.titlu = scrisori[i].titlu;
                // Collapses the list after a pick and resets the flag so the next toggle tap
                // expands it again.
                handleScrisoriVisibility(false);
                isScrisoriShown = false;
            }
        });
    }
    
    /**
     * Rows show only each letter's title, in the cell_aplica_scrisoare layout.
     */
    public class ListAdapter extends ArrayAdapter<ScrisoriResult> {
        
        public ListAdapter(Context context, int resource) {
            super(context, resource);
        }
        
        /**
         * The fragment argument is not used; the adapter takes its context from the outer
         * fragment's activity.
         */
        public ListAdapter(ScrisoriAplicaFragment context, int resource, ScrisoriResult[]
                custom) {
            super(ScrisoriAplicaFragment.this.getActivity(), resource, custom);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        
        
            // Reads the outer scrisori field, which setListViewAdapter passes as this adapter's
            // array, so positions match.
            ScrisoriResult custom_model = scrisori[position];
        
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.cell_aplica_scrisoare, null);
            }
        
            // A null entry leaves the row showing whatever text it had before.
            if (custom_model != null) {
                TextView tv_titlu = (TextView) convertView.findViewById(R.id
                        .txt_aplicaCell_scrisoare);
                tv_titlu.setText(custom_model.titlu);
            }
        
            return convertView;
        }
    }
    @Override
    public void onClick(View v) {
    
    }
    /**
     * Request body for the check and save calls; when Gson serializes it, coverLetterText is
     * written under the key "cover-letter-text" and anuntid under its own field name.
     */
    protected class RequestCheckLetter extends RequestObject {
        @SerializedName("cover-letter-text")
        String coverLetterText;
        String anuntid;
    }
    
    
}
