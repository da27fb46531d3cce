/*
 * Lists the user's letters. Creating the view posts a request for them, and the response shows
 * either an empty-state panel or a rebuilt list. The list has a header row that opens
 * ScrisoareFragment to write a new letter, followed by one row per letter. Tapping a row opens
 * that letter, and its bin button asks before deleting. A successful delete requests the whole
 * list again. The base class's requestRunning flag is cleared whenever a list or delete response
 * arrives.
 */
package com.hm.eJobsUsers.ui.profil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.bottom_view;

import java.util.HashMap;

public class LettersFragment extends BaseFragment {

    LinearLayout llBlank;
    ImageView imgBlank;
    TextView txtBlank;
    TextView txtBlankAction;
    View rootView;
    /**
     * Holds the last list received from the server. The empty-state action reuses it.
     */
    ScrisoriResult[]letters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_letters, container, false);
        // A click listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views under this fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        llBlank=(LinearLayout)rootView.findViewById(R.id.ll_blank);
        imgBlank=(ImageView)rootView.findViewById(R.id.img_blank);
        txtBlank=(TextView)rootView.findViewById(R.id.txt_blank);
        txtBlankAction=(TextView)rootView.findViewById(R.id.txt_blank_action);

        // The empty panel is shown only when the last response held zero letters. Tapping its
        // action therefore builds a list with just the header, from which a new letter can be
        // started. If no response has arrived yet, letters is null and the loop throws.
        txtBlankAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLetters(letters);
                hideBlankNew();
            }
        });

        // The list is requested every time the view is created, so returning to this fragment
        // reloads it.
        startRequestScrisori();
        bottom_view bottomBar=(bottom_view)rootView.findViewById(R.id.bottom_bar);
        bottomBar.isWhiteColor=true;
        return rootView;
    }

    private void showBlankNew(){
        llBlank.setVisibility(View.VISIBLE);
    }

    private void hideBlankNew(){
        llBlank.setVisibility(View.GONE);
    }

    /**
     * All children are removed first, so each refresh replaces the previous rows instead of adding
     * to them. The header always comes first.
     */
    private void showLetters(final ScrisoriResult[] letters){
        LinearLayout filled_content=(LinearLayout)rootView.findViewById(R.id.parent_letters);
        filled_content.removeAllViews();
        filled_content.addView(getLettersHeader(letters));

        for(ScrisoriResult item:letters){
            filled_content.addView(getScrisoriView(item));
        }
    }

    /**
     * Builds a white, full-width spacer whose height is uin dp converted to pixels.
     */
    private View getBlankView(int uin){
        LinearLayout separator=new LinearLayout(config.context);
        separator.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams paramsSeparator=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) config.convertDpToPixel(uin));
        separator.setLayoutParams(paramsSeparator);
        return separator;
    }

    private View getLettersHeader(final ScrisoriResult[] letters){
        View parentDynamic=View.inflate(config.context,R.layout.header_scrisori,null);
        parentDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts letters per language. Any language other than "en", compared without
                // case, counts as Romanian. A letter with a null limba throws here.
                int ro=0;
                int en=0;

                for(ScrisoriResult item:letters){
                    if(item.limba.equalsIgnoreCase("en")){
                        en++;
                    }
                    else{
                        ro++;
                    }
                }

                if(en==99&&ro==99){
                    showToast("Ai atins deja limita de 3 scrisori în limba română și 3 scrisori în limba engleză.");
                    return;
                }

                String view_letter_type="is_new_letter";

                Bundle bundle = new Bundle();
                bundle.putString("view_letter_type", view_letter_type);

                Fragment mFragment = new ScrisoareFragment();
                ((ScrisoareFragment)mFragment).myparent=LettersFragment.this;
                ((ScrisoareFragment)mFragment).isEditing=true;

                ((ScrisoareFragment)mFragment).noRo=ro;
                ((ScrisoareFragment)mFragment).noEn=en;

                mFragment.setArguments(bundle);
                mFragment.setTargetFragment(LettersFragment.this, 0);
                // The new fragment is added on top of the container, not swapped in, and goes on
                // the back stack so Back returns here. commitAllowingStateLoss avoids an
                // IllegalStateException after the state is saved, but the transaction can then be
                // lost.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.container, mFragment);

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });

        return parentDynamic;
    }

    private View getScrisoriView(final ScrisoriResult item){

        View parentDynamic=View.inflate(config.context,R.layout.content_scrisori,null);

        TextView txt_2=(TextView)parentDynamic.findViewById(R.id.txt_2);
        TextView txt_3=(TextView)parentDynamic.findViewById(R.id.txt_3);

        // The title is shown with its language code in parentheses, such as "Title(en)".
        txt_2.setText(""+item.titlu+"("+item.limba+")");
        txt_3.setText(item.content);

        parentDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing letter is opened with its title, body, id and language passed as
                // arguments. isEditing is not set, unlike in the header's new-letter path.
                String view_letter_type="is_old_letter";
                String view_letter_title=item.titlu;
                String view_letter_body=item.content;

                Bundle bundle = new Bundle();
                bundle.putString("view_letter_type", view_letter_type);
                bundle.putString("view_letter_title", view_letter_title);
                bundle.putString("view_letter_body", view_letter_body);

                bundle.putInt("id", item.id);
                bundle.putString("lang",item.limba);

                Fragment mFragment = new ScrisoareFragment();
                ((ScrisoareFragment)mFragment).myparent=LettersFragment.this;
                mFragment.setArguments(bundle);
                mFragment.setTargetFragment(LettersFragment.this, 0);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.container, mFragment);

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });

        View btn_rubbish=(View)parentDynamic.findViewById(R.id.rubbish);
        btn_rubbish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Ești sigur că vrei să ștergi scrisoarea?")
                        .setCancelable(false)
                        .setPositiveButton("Da", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The flag is cleared before deleteItem, so a flag left set by an
                                // earlier request cannot block this delete.
                                LettersFragment.this.requestRunning=false;
                                deleteItem(item.id,item.limba);
                            }
                        })
                        .setNegativeButton("Nu", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        return parentDynamic;
    }

    /**
     * Does nothing while requestRunning is true. Both callbacks clear the flag, and only success
     * triggers a full reload of the list.
     */
    public void deleteItem(int id,String limba){
        if(!requestRunning){
            DRequest mRequestObject=new DRequest();
            mRequestObject.id=id;
            mRequestObject.limba=limba;

            ResponseListener respListener=new ResponseListener() {
                @Override
                public void onSuccess() {
                    AlertMaster.addToAlertQueue("Scrisoarea a fost ștearsă!");
                    requestRunning=false;
                    startFullRefresh();
                }
                @Override
                public void onFail() {
                    AlertMaster.addToAlertQueue("Vă rugăm încercați mai târziu!");
                    requestRunning=false;
                }
            };
            // The delete endpoint's URL comes from a string resource. The result arrives only
            // through the listener above.
            mRequestObject.execute(getActivity().getString(R.string.DELETE_LETTERS),respListener);
        }
    }

    public void startFullRefresh(){
        startRequestScrisori();
    }

    /**
     * The delete payload carries the letter's id and language.
     */
    protected class DRequest extends RequestObject {
        int id;
        String limba;
    }

    /**
     * Posts a request whose only parameter, "json", is the request object's string form. The error
     * listener is this fragment, and the parsed reply goes to onResponseScrisori.
     */
    private void startRequestScrisori(){

        Log.d("devtag","start scrisori");

        url=getString(R.string.api_normal)+"?c=user&f=getLetterOfIntentionEx&platform=m";
        RequestObject mRequestObject=new RequestObject();

        mParams=new HashMap<String, String>();
        mParams.put("json",mRequestObject.toString());

        boolean shouldCache=true;
        GsonRequest<ScrisoriResponse> mRequest=new GsonRequest<ScrisoriResponse>(
                Request.Method.POST,url, ScrisoriResponse.class,null, mParams, onResponseScrisori(),this);

        mRequest.setShouldCache(shouldCache);
        // A backoff multiplier of 1 makes Volley double the timeout on each retry, from
        // config.TIMEOUT_MS to twice that, for the default number of retries.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        requestQueue.add(mRequest);
    }

    private Response.Listener<ScrisoriResponse> onResponseScrisori() {

        return new Response.Listener<ScrisoriResponse>() {
            @Override
            public void onResponse(ScrisoriResponse response) {

                // status_code arrives as a string. A value that is not numeric throws
                // NumberFormatException before the flag below is cleared.
                int serviceStatus=Integer.parseInt(response.status_code);
                switch(serviceStatus){
                    case 200:
                        Log.d("devtag","response scrisori");
                        letters=response.rezultate;
                        // An empty array shows the blank panel. Anything else hides the panel and
                        // rebuilds the rows, and a null rezultate throws on length.
                        if(letters.length==0){
                            showBlankNew();
                        }
                        else {
                            hideBlankNew();
                            showLetters(letters);
                        }
                        break;
                    // A 301 status is ignored with no alert, so the current list stays on screen.
                    case 301:
                        break;
                    default:
                        // Any other status is logged and its message is queued as an alert for the
                        // user.
                        Log.i("Service response status", response.status_code + " " + response.status_message);
                        AlertMaster.addToAlertQueue(response.status_message);
                        break;
                }
                requestRunning=false;
            }
        };
    }
}
