/*
 * Handles the phone-number step of account creation: the user enters a number, asks for an SMS
 * code and then confirms it, or skips straight to the job preferences step. A send-code click runs
 * validate(1) and then register, which posts the number to the registerPhone endpoint. On status
 * 200 it reveals the code-entry section and turns the send button into a resend button. A confirm
 * click runs validate(2) and then validate(), which posts number and code to confirmPhone and, on
 * 200, moves parent on to the job preferences step. The caller sets isWithConfirmaNumar and
 * parent; the first is read only when the view is created.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CreateAccountFragmentTelefon extends BaseFragment {

    EditText edt, edt2;
    LinearLayout view_valideazaNumar;
    TextView txt_trimiteCod;
    FrameLayout btn_trimiteCod, btn_valideazaNumar;
    /**
     * Soft-input mode of the activity window, saved in onStart and written back in onStop.
     */
    int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    /**
     * Read only in onCreateView: true opens the screen with the code section already shown and the
     * button labelled for resending.
     */
    public boolean isWithConfirmaNumar = false;
    public CreateAccountFragment parent;

    @Override
    public void onStart() {
        super.onStart();
        // The current mode is saved before ADJUST_PAN is forced, so this order matters; the mode
        // is read from getActivity() but set on the window of GlobalSingleton.context.
        mode=getActivity().getWindow().getAttributes().softInputMode;
        GlobalSingleton.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    @Override
    public void onStop() {
        super.onStop();
        GlobalSingleton.context.getWindow().setSoftInputMode(mode);
    }

    /**
     * The parameter hides the mode field: 1 checks the phone field edt, and any other value checks
     * the code field edt2. An empty field queues an alert and returns false. Whitespace-only input
     * counts as filled.
     */
    public boolean validate(int mode) {
        if (mode == 1) {
            if (edt.getText().toString().length() <= 0) {
                AlertMaster.addToAlertQueue("Trebuie să introduci numărul de telefon.");
                return false;
            }
        } else {
            if (edt2.getText().toString().length() <= 0) {
                AlertMaster.addToAlertQueue("Trebuie să introduci codul primit prin SMS.");
                return false;
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_account_telefon2, null);
        edt = (EditText) rootView.findViewById(R.id.edt);
        edt2 = (EditText) rootView.findViewById(R.id.edt2);
        rootView.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a parent the skip tap does nothing.
                if (parent != null)
                    parent.goToJobPreferencesStep();
            }
        });

        view_valideazaNumar = (LinearLayout) rootView.findViewById(R.id.view_valideazaNumar);
        txt_trimiteCod = (TextView) rootView.findViewById(R.id.txt_trimiteCod);
        btn_trimiteCod = (FrameLayout) rootView.findViewById(R.id.btn_trimiteCod);
        btn_trimiteCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number stops here with an alert; otherwise the code is requested.
                if (!validate(1))
                    return;
                register();
            }
        });
        btn_valideazaNumar = (FrameLayout) rootView.findViewById(R.id.btn_valideazaNumar);
        btn_valideazaNumar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validate(2))
                    return;
                // Calls the no-argument overload, which sends number and code for confirmation.
                validate();
            }
        });

        // Sets the initial state; register switches to the same resend state after a successful
        // send.
        if (isWithConfirmaNumar) {
            view_valideazaNumar.setVisibility(View.VISIBLE);
            txt_trimiteCod.setText("Retrimite-mi codul");
            btn_trimiteCod.setBackgroundResource(R.drawable.signup_next_step_black_large);
        } else {
            btn_trimiteCod.setBackgroundResource(R.drawable.signup_next_step_orange_large);
            view_valideazaNumar.setVisibility(View.GONE);
            txt_trimiteCod.setText("Trimite-mi codul");
        }

        txt_trimiteCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls register without the validate(1) check that the send button makes.
                register();
            }
        });
        return rootView;
    }

    public void register() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", edt.getText().toString());
        } catch (Exception ex) {
        }

        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=registerPhone", params, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject resp) {
                try {
                    if (resp.getInt("status_code") == 200) {
                        // Visibility tells a first send from a resend. Only when the section was
                        // already visible is the resent alert queued, so a first success shows the
                        // section silently and a second success also queues the alert.
                        if (view_valideazaNumar.getVisibility() == View.VISIBLE) {
                            AlertMaster.addToAlertQueue("Cod retrimis!");
                        }
                        view_valideazaNumar.setVisibility(View.VISIBLE);
                        txt_trimiteCod.setText("Retrimite-mi codul");
                        btn_trimiteCod.setBackgroundResource(R.drawable.signup_next_step_black_large);
                    } else {
                        AlertMaster.addToAlertQueue("Te rugăm să introduci un număr valid de telefon!");
                    }
                } catch (JSONException e) {
                    // A response without an integer status_code lands here and leaves the screen
                    // as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    public void validate() {
        JSONObject params = new JSONObject();
        try {
            // The number is read again from edt, so editing it after the code was sent confirms
            // against the new value.
            params.put("phone", edt.getText().toString());
            params.put("phone_code", edt2.getText().toString());
        } catch (Exception ex) {
        }

        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=confirmPhone", params, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject resp) {
                try {
                    if (resp.getInt("status_code") == 200) {
                        // Only a 200 status moves on; any other status queues the wrong-code
                        // alert.
                        if (parent != null)
                            parent.goToJobPreferencesStep();

                    } else {
                        AlertMaster.addToAlertQueue("Codul introdus este incorect!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
