/*
 * Asks for an email address, checks it locally against the platform email pattern, and posts it as
 * a JSON body {"email": ...} to the password recovery endpoint through the inherited request
 * helper gs. Bad input, server messages and parse failures all surface as queued alerts, and a 200
 * status pops the fragment with a back press. Separately, the fragment hides the optional view vvv
 * while the soft keyboard is up. Focusing the email field hides vvv at once and, 200 ms later,
 * attaches the layout listener victim, which keeps toggling vvv by measured keyboard height until
 * onDestroy detaches it.
 */
package com.hm.eJobsUsers.ui.account;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;

import org.json.JSONObject;

public class PasswordResetFragment extends BaseFragment {

    View rootView;
    private EditText username;
    private String invalid_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read in onCreate, when the fragment is attached and resources are reachable; url is an
        // inherited field.
        url = getResources().getString(R.string.RECOVER_PWD);
        invalid_email = getResources().getString(R.string.toast_invalid_email);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_password_reset, container, false);
        username = (EditText) rootView.findViewById(R.id.edt_reset_email);
        // Validation runs before any network call, so an invalid address only queues the
        // invalid_email alert.
        rootView.findViewById(R.id.btn_passwordReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aux_username = username.getText().toString();
                if(isValidEmail(aux_username)){

                    reset(aux_username);
                }else{
                    AlertMaster.addToAlertQueue(invalid_email);
                }
            }
        });
        // Optional view: each use checks for null, so a layout without R.id.vvv still works.
        vvv = rootView.findViewById(R.id.vvv);

        return rootView;
    }
    private void goToChangePassword() {
        PasswordResetStep2Fragment reset = new PasswordResetStep2Fragment();
        reset.parent = this;
        addFragment(reset);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    if(vvv != null)
                        vvv.setVisibility(View.GONE);
                    // Attaching is deferred by 200 ms instead of happening on the focus event.
                    // Once attached, the listener stays until onDestroy, so every later layout
                    // pass re-checks the keyboard.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.getViewTreeObserver().addOnGlobalLayoutListener(victim);
                        }
                    }, 200);

                }
            }
        });
    }

    View vvv;
    /**
     * Estimates keyboard height as the root view height minus the height of the visible window
     * frame.
     */
    ViewTreeObserver.OnGlobalLayoutListener victim = new ViewTreeObserver.OnGlobalLayoutListener(){

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            int screenHeight = rootView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);


            // Example: a root 1920 px tall with a frame from top 0 to bottom 1100 gives 820, which
            // is over 100, so vvv is hidden. Differences of 100 px or less, such as system bars
            // alone, count as a closed keyboard.
            if (keypadHeight > 100) {
                // keyboard is opened
                if(vvv != null)
                    vvv.setVisibility(View.GONE);
            }else {
                // keyboard is closed
                if(vvv != null)
                    vvv.setVisibility(View.VISIBLE);
            }
        }
    };

    private class RequestObject{

        String email;

        public RequestObject(String email) {
            this.email = email;
        }

    }

    private void reset(String email) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
        }catch (Exception e){

        }

        // Query parameters are appended to the api_normal base, while the email travels in the
        // JSON body rather than the query string.
        gs.startSimpleRequest(getString(R.string.api_normal)+"?c=user&f=recupereazaParola&platform=m", jsonObject, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject response) {
                try {
                    // A missing status_code or status_message key throws into the catch, which
                    // shows a generic alert. Any non-200 code shows the server's own
                    // status_message.
                    int status_code = response.getInt("status_code");
                    if(status_code == 200){
                        AlertMaster.addToAlertQueue("Un email cu instrucțiunile de resetare a parolei a fost trimis");
                        getActivity().onBackPressed();
                    }
                    else {
                        AlertMaster.addToAlertQueue(response.getString("status_message"));
                    }
                }catch (Exception e){
                    AlertMaster.addToAlertQueue("A apărut o eroare, vă rugăm să încercați mai târziu!");
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Null returns false before matching, since Pattern.matcher throws on null input.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the keyboard listener so it stops running against this fragment's views after
        // destruction.
        if(victim != null && rootView != null){
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(victim);
        }
        super.onDestroy();
    }
}
