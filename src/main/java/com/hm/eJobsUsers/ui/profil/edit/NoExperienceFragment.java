/*
 * Shows the screen where the user declares that they have no professional experience and sends
 * that choice to the server. A save click builds a "professionalExperience" request whose input
 * has noExperience set to 1, posts it through Volley, and handles the reply in
 * onResponseEasyApplyData. On status 200 it marks the choice as saved and waits for
 * GlobalSingleton to refresh the CV percentage. It then may raise max_cv_percent, hands the saved
 * object to listenerObject and goes back with MainActivity.goTwoStepsBack set to true. Close also
 * goes back with true, while the add-experience link goes back with false.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NoExperince;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;

import java.util.HashMap;

public class NoExperienceFragment extends BaseFragment{

    View rootView;

    ImageView imgClose;
    TextView txtAddExperience;
    ImageView imgSave;
    TextView txtSave;
    /**
     * Receives the saved NoExperince after a successful save; the call is skipped while it is
     * null.
     */
    ObjectListener listenerObject;
    NoExperince noExperince;
    private boolean noExperienceSaved;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_no_experience, container, false);
        // initViews must run before setListeners, which dereferences every view it looks up.
        initViews();
        setListeners();
        return rootView;
    }

    private void initViews(){
        imgSave = (ImageView) rootView.findViewById(R.id.img_save);
        txtSave = (TextView) rootView.findViewById(R.id.txt_save);
        imgClose = (ImageView) rootView.findViewById(R.id.img_close);
        txtAddExperience = (TextView) rootView.findViewById(R.id.txt_add_experience);
        // Only the save label gets the bold font; the other views keep their layout typeface.
        txtSave.setTypeface(TypeFaces.getMontSerratBold());
    }

    private void sendEasyApplyData(){
        // url and mParams are inherited fields, and both are overwritten on each send.
        url = getResources().getString(R.string.EASY_APPLY_DATA);

        RequestEasyApplyDataNoExperience request = new RequestEasyApplyDataNoExperience();
        request.method = "professionalExperience";
        request.input  = new NoExperince();
        request.input.setNoExperience(1);
        // Kept so the same object is later handed to listenerObject.
        noExperince = request.input;
        /*
        * USE VOLLEY REQUEST
        * */

        mParams = new HashMap<>();
        // The whole request object travels as its string form under the single form key "json",
        // not as separate parameters.
        mParams.put("json", request.toString());
        Log.d("Service URL:",url);
        // The loading indicator shown here is hidden only inside the success listener, after the
        // CV refresh or on a non-200 status.
        showLoading();
        hideKeyboard();
        // Arguments are POST, the URL, the class Gson parses into, null headers, the form
        // parameters, the success listener, and the fragment itself as the last listener.
        GsonRequest<EasyApplyDataResponse> bmr = new GsonRequest<EasyApplyDataResponse>(
                Request.Method.POST,
                url,
                EasyApplyDataResponse.class,
                null,
                mParams,
                onResponseEasyApplyData(), this
        );
        bmr.setShouldCache(true);
        // Volley's retry policy uses the app's timeout with the library's default retry count and
        // backoff multiplier.
        bmr.setRetryPolicy(new DefaultRetryPolicy(
                config.TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The reply arrives later through the listener, so nothing after this line can rely on the
        // save having finished.
        requestQueue.add(bmr);
    }

    private Response.Listener<EasyApplyDataResponse> onResponseEasyApplyData(){
        return response -> {
            Log.d("GsonRequest","NoExperienceFragment onResponseEasyApplyData");
            // Cleared before the isAdded check so the flag is reset even when the fragment has
            // already been detached.
            requestRunning = false;
            // A detached fragment has no activity to navigate or update, so the reply is dropped.
            if (!isAdded()) {
                Log.i("Requestul a venit dupa "," Probabil ar fi crapat");
                return;
            }
            // status_code is a string; Integer.parseInt throws NumberFormatException if it is not
            // numeric.
            if (Integer.parseInt(response.status_code) == 200) {
                // Set before the refresh finishes, so a second save click now only navigates back
                // instead of sending again.
                noExperienceSaved = true;
                // The listener, navigation and loader hiding all wait for this callback; its
                // refresh flag is not read.
                GlobalSingleton.getInstance().getCVPercentNow(new RefreshListener() {
                    @Override
                    public void doRefresh(boolean refresh) {
                        // Raises the stored maximum to a floor of 50 when allStepsDone is 3: a
                        // maximum of 30 becomes 50, while 70 stays 70.
                        if(response.results!=null && response.results.allStepsDone == 3){
                            if(GlobalSingleton.getInstance().max_cv_percent < 50){
                                GlobalSingleton.getInstance().max_cv_percent = 50;
                            }
                        }

                        if(listenerObject!=null){
                            listenerObject.sendObject(noExperince);
                        }

                        hideLoading();

                        // goTwoStepsBack is set before onBackPressed so the flag is already in
                        // place when the back press is handled.
                        if(getActivity()!=null) {
                            ((MainActivity) getActivity()).goTwoStepsBack = true;
                            getActivity().onBackPressed();
                        }
                    }
                });
            }else {
                // noExperienceSaved stays false on this branch, so the next save click sends the
                // request again.
                hideLoading();
                Log.i("Service response status", response.status_code + " " + response.status_message);
                AlertMaster.addToAlertQueue(response.status_message);

            }
        };
    }

    private void onResponseEasyApplyDataVolley(EasyApplyDataResponse response){
        Log.i("VolleyRequest","NoExperienceFragment response");
        requestRunning = false;
        if (!isAdded()) {
            Log.i("Requestul a venit dupa "," Probabil ar fi crapat");
            return;
        }
        if (Integer.parseInt(response.status_code) == 200) {
            GlobalSingleton.getInstance().getCVPercentNow(refresh -> {
                if(response.results!=null && response.results.allStepsDone == 3){
                    if(GlobalSingleton.getInstance().max_cv_percent < 50){
                        GlobalSingleton.getInstance().max_cv_percent = 50;
                    }
                }

                if(listenerObject!=null){
                    listenerObject.sendObject(noExperince);
                }

                hideLoading();

                if(getActivity()!=null) {
                    ((MainActivity) getActivity()).goTwoStepsBack = true;
                    getActivity().onBackPressed();
                }
            });
        }else {
            hideLoading();
            Log.i("Service response status", response.status_code + " " + response.status_message);
            AlertMaster.addToAlertQueue(response.status_message);

        }
    }

    /**
     * Focus is read from config.context rather than this fragment's activity; when no view has
     * focus, nothing happens.
     */
    private void hideKeyboard(){
        InputMethodManager imm;
        View view = config.context
                .getCurrentFocus();
        if (view != null) {
            imm = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setListeners(){

        // An empty click listener makes the root view clickable, so taps on it are consumed and do
        // not reach views underneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View.OnClickListener saveListener =  new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // noExperienceSaved is false until the server accepts the choice, so a failed
                // save can be sent again.
                if(!noExperienceSaved) {
                    sendEasyApplyData();
                }else {
                    if(getActivity()!=null) {
                        ((MainActivity) getActivity()).goTwoStepsBack = true;
                        getActivity().onBackPressed();
                    }
                }
            }
        };

        // The save icon and its label share one listener, so both behave identically.
        imgSave.setOnClickListener(saveListener);
        txtSave.setOnClickListener(saveListener);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null) {
                    ((MainActivity)getActivity()).goTwoStepsBack = true;
                    getActivity().onBackPressed();
                }
            }
        });

        // Unlike save and close, this leaves goTwoStepsBack false before going back.
        txtAddExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null) {
                    ((MainActivity)getActivity()).goTwoStepsBack = false;
                    getActivity().onBackPressed();
                }
            }
        });


    }

    /**
     * Reuses EditeazaExperienta's result type; this fragment reads only allStepsDone from it.
     */
    public static class EasyApplyDataResponse extends BaseResponse {
        public EditeazaExperienta.EasyApplyDataResult results;
    }

    /**
     * A non-static inner class whose method and input fields make up the request sent in
     * sendEasyApplyData.
     */
    protected class RequestEasyApplyDataNoExperience extends RequestObject{
        String method;
        NoExperince input;
    }
}
