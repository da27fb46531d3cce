/*
 * Sign-up screen: it checks email, password and confirmation, serializes email and password with
 * Gson into a single "json" parameter, and POSTs it with Volley to the CONT_NOU url. The inherited
 * url, mParams, requestRunning and requestQueue carry the request, and requestRunning blocks a
 * second submit until onResponse clears it. A 200 reply stores the token, refreshes the messaging
 * token, backs out of the screen and may call goToSalvate or goToProfil on MainActivity. Meanwhile
 * a Timer, started in onCreateView and cancelled in onDestroy, pans a background image three
 * screens wide between its thirds.
 */
package com.hm.eJobsUsers.ui.account;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.services.MessagingIDService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SignUpFragment extends BaseFragment implements View.OnClickListener {

    ImageView background;

    TextView txtTop , txt1, txtFB, txtOr, txtEnter, txtNoAcc, txtNewAcc;
    EditText edtEmail, edtPass, edtPass_2;
    /**
     * Drives UpdateTimeTask and is replaced each time splitScreen runs.
     */
    Timer timer;
    int w_px;
    int pos_1, pos_2, pos_3;
    /**
     * Background width in pixels, three times the screen width.
     */
    int w_x_3 = 0;
    /**
     * Panel index from 1 to 3. factor is the step (+1 or -1), and delta is the target x offset,
     * written on the timer thread and read on the UI thread.
     */
    int currentPos = 1;
    int factor = 1;
    int delta = 0;
    /**
     * Duration in milliseconds of each pan animation.
     */
    int time = 1000;

    /**
     * When true, the txt_new_acc link pops back instead of opening a new LoginFragment.
     */
    public boolean isOnTop;
    /**
     * When set, a successful sign-up also routes MainActivity through goToSalvate or goToProfil.
     * It is copied into the LoginFragment opened from here.
     */
    public boolean shouldPressAgainBottomButton;

    private bottom_view bar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.fragment_signup, null);
        v.setOnClickListener(this);
        background = (ImageView) v.findViewById(R.id.myImage);
        txtTop = (TextView) v.findViewById(R.id.txt_top);
        txt1 = (TextView) v.findViewById(R.id.txt_1);
        txtFB = (TextView) v.findViewById(R.id.txt_fb);
        txtOr = (TextView) v.findViewById(R.id.txt_or);
        edtEmail = (EditText) v.findViewById(R.id.edt_email);
        edtPass = (EditText) v.findViewById(R.id.edt_pass);
        edtPass_2 = (EditText) v.findViewById(R.id.edt_pass_confirm);
        txtEnter = (TextView) v.findViewById(R.id.txt_enter);
        txtNoAcc = (TextView) v.findViewById(R.id.txt_no_acc);
        txtNewAcc = (TextView) v.findViewById(R.id.txt_new_acc);

        txtTop.setTypeface(TypeFaces.getMontSerratBold());
        txt1.setTypeface(TypeFaces.getOpenSans());
        txtFB.setTypeface(TypeFaces.getOpenSans());
        txtOr.setTypeface(TypeFaces.getOpenSansItalic());
        edtEmail.setTypeface(TypeFaces.getOpenSans());
        edtPass.setTypeface(TypeFaces.getOpenSans());
        txtEnter.setTypeface(TypeFaces.getOpenSans());
        txtNoAcc.setTypeface(TypeFaces.getOpenSans());
        txtNewAcc.setTypeface(TypeFaces.getOpenSansBold());

        txtFB.setOnClickListener(this);
        txtEnter.setOnClickListener(this);
        txtNewAcc.setOnClickListener(this);

        // Must run after background is bound, since it resizes that view.
        splitScreen();

        bar = (bottom_view) v.findViewById(R.id.signup_bottom_bar);
        bar.isGrayColor = true;

        return v;
    }

    private void splitScreen(){
        Point size = config.getScreenSize();
        w_px = size.x;
        int h_px = size.y;
        // Example: a screen 1080 px wide gives a 3240 px background whose thirds start at x 0,
        // -1080 and -2160, the values getW returns.
        w_x_3 = w_px*3;
        pos_1 = 0;
        pos_2 = 0-w_px;
        pos_3 = pos_2-w_px;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w_x_3, h_px);
        background.setLayoutParams(params);

        // Cancelling an earlier timer keeps a recreated view from having two tasks pan the same
        // image.
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        // First pan after 1 s, then one every 5 s.
        timer.schedule(new UpdateTimeTask(),1000, 5000);
    }

    /**
     * Maps panels 1, 2 and 3 to x offsets 0, -w_px and -2*w_px; any other value gives 0.
     */
    private int getW(int pos){
        int w = 0;
        switch (pos){
            case 1:
                w = 0;
                break;
            case 2:
                w = 0-w_px;
                break;
            case 3:
                w = w_px*-2;
                break;
            default:
                break;
        }
        return w;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further pan ticks from the timer created in splitScreen.
        timer.cancel();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.txt_enter:    signUp();                                                                   break;
            // isOnTop decides whether this screen returns to whatever opened it or opens
            // LoginFragment in its place.
            case R.id.txt_new_acc:  if(isOnTop) getActivity().onBackPressed(); else login();        break;
            default:                break;
        }
    }

    private boolean checkEmailIfValid(String email){
        boolean isValid = false;
        if(!TextUtils.isEmpty(email) ){
            isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        return isValid;
    }

    private boolean checkPasswordIfValid(String pass){
        // Requires more than 3 characters: "abcd" passes, while "abc" and null fail.
        if(pass != null && pass.length() > 3){
            return true;
        }else{
            return false;
        }
    }

    private boolean checkIfPasswordMatches(String p1, String p2){
        // Exact, case-sensitive comparison; p1 must not be null.
        if(p1.equals(p2))
            return true;
        else
            return false;
    }

    private void signUp() {
        // Set on every attempt because startRequest reads the inherited url field.
        url = getResources().getString(R.string.CONT_NOU);
        if(!checkEmailIfValid(edtEmail.getText().toString())){
            AlertMaster.addToAlertQueue("Adresa de email nu este validă!");
            return;
        }else if(!checkPasswordIfValid(edtPass_2.getText().toString())){
            AlertMaster.addToAlertQueue("Parola trebuie să conțină minim 4 caractere!");
            return;
        }else if(!checkIfPasswordMatches(edtPass_2.getText().toString(), edtPass.getText().toString())){
            AlertMaster.addToAlertQueue("Parolele nu coincid!");
            return;
        }else {
            // Gson turns this into an object with email and password fields, placed as the value
            // of the form parameter json.
            RequestObject obj = new RequestObject(edtEmail.getText().toString(), edtPass.getText().toString());
            Gson gson = new Gson();
            String jsonToSend = gson.toJson(obj).toString();

            mParams = new HashMap<>();
            mParams.put("json", jsonToSend);

            startRequest();
        }
    }
    private void startRequest() {
        // Ignores taps while a request is in flight; onResponse clears the flag.
        if(!requestRunning){
            requestRunning = true;
            Log.d("Service URL:", url);
            // this serves as the error listener, so error handling comes from this class or its
            // base.
            GsonRequest<AccountResponse> myReq = new GsonRequest<AccountResponse>(
                    Request.Method.POST,
                    url,
                    AccountResponse.class, null, mParams,
                    onResponse(),
                    this);

            myReq.setShouldCache(false);
            // Timeout of config.TIMEOUT_MS with one retry, and a backoff multiplier of 1.0 so the
            // retry gets the same timeout.
            myReq.setRetryPolicy(new DefaultRetryPolicy(
                    config.TIMEOUT_MS,
                    1,
                    1.0f));
            requestQueue.add(myReq);
        }
    }

    private Response.Listener<AccountResponse> onResponse() {
        return new Response.Listener<AccountResponse>() {
        @Override
        public void onResponse(AccountResponse obj) {
            Log.d("GsonRequest", "SignUpFragment onResponse");
            requestRunning = false;

            // A reply arriving after the fragment is detached is dropped before getActivity is
            // touched.
            if(!isAdded()){
                Log.i("Requestul a venit dupa " , " Probabil ar fi crapat");
                return;
            }
            else if (Integer.parseInt(obj.status_code) == 200) {
                gs.setToken(obj.tokenid);
                MessagingIDService.getMsgToken(getActivity(), null);
                // Without shouldPressAgainBottomButton this backs out here. With it, MainActivity
                // is first sent to goToSalvate when parent is a FragmentSalvate, and to goToProfil
                // otherwise. Either way, another back press follows after this branch.
                if(!shouldPressAgainBottomButton){
                    getActivity().onBackPressed();
                }
                else {
                    if(parent instanceof FragmentSalvate) {
                        ((MainActivity) getActivity()).goToSalvate();
                    }else {
                        ((MainActivity) getActivity()).goToProfil();
                    }
                }
                getActivity().onBackPressed();
                // The opener, if any, reloads after the token is stored.
                if(parent != null){
                    parent.refresh();
                }
            }else{
                AlertMaster.addToAlertQueue(obj.status_message);
            }

            // These two gs calls run for every reply that gets past the isAdded check, whether it
            // succeeded or not.
            gs.getPhoneConfirmed(null);
            gs.getCVPercent();

        }
    };
}

    /**
     * Same handling as the listener built by onResponse, taking the AccountResponse directly.
     */
    private void onResponseVolley(AccountResponse obj) {
        Log.i("VolleyRequest", "SignUpFragment response");
        requestRunning = false;

        if(!isAdded()){
            Log.i("Requestul a venit dupa " , " Probabil ar fi crapat");
            return;
        }
        else if (Integer.parseInt(obj.status_code) == 200) {
            gs.setToken(obj.tokenid);
            MessagingIDService.getMsgToken(getActivity(), null);
            if(!shouldPressAgainBottomButton){
                getActivity().onBackPressed();
            }
            else {
                if(parent instanceof FragmentSalvate) {
                    ((MainActivity) getActivity()).goToSalvate();
                }else {
                    ((MainActivity) getActivity()).goToProfil();
                }
            }
            getActivity().onBackPressed();
            if(parent != null){
                parent.refresh();
            }
        }else{
            AlertMaster.addToAlertQueue(obj.status_message);
        }

        gs.getPhoneConfirmed(null);
        gs.getCVPercent();

    }

    private void login() {
        // Copies shouldPressAgainBottomButton so the login path keeps the same post-login routing
        // flag, sets isOnTop, and makes this fragment its parent.
        LoginFragment log = new LoginFragment();
        log.shouldPressAgainBottomButton = shouldPressAgainBottomButton;
        log.isOnTop = true;
        log.parent = this;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces the content of R.id.container and records the change on the back stack, so back
        // returns to sign-up.
        ft.replace(R.id.container, log, "LOGIN_FRAGMENT");
        ft.addToBackStack("LOGIN_FRAGMENT");
        ft.commit();
    }


    /**
     * Runs on the Timer thread and moves the panel index back and forth. Starting from 1, the
     * sequence is 2, 3, 2, 1, 2, 3, so the image pans across and back.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {

            if(currentPos == 1){
                factor = 1;
                currentPos += factor;
                time = 1000;
            }
            else if(currentPos == 2){
                currentPos += factor;
                time = 1000;
            }
            else if (currentPos == 3){
                factor = -1;
                currentPos += factor;
                time = 1000;
            }
            delta = getW(currentPos);

            try {
                // The animation must run on the UI thread. The catch absorbs failures such as
                // getActivity() returning null after detach.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        background.animate().x(delta).y(0).setDuration(time).start();
                    }
                });
            } catch(Exception ex) {

            }
        }
    };

    @Override
    public String getScreenName() {
        return "Sign Up";
    }

    /**
     * Serialized by Gson under its field names, email and password.
     */
    private class RequestObject {
        String email;
        String password;

        public RequestObject(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }
}
