/*
 * Form that posts one or more email addresses and a message to the sendMail endpoint through the
 * shared rpc, with this fragment as callback. onCreateView sets the endpoint, the fonts and the
 * click handlers, and forces the keyboard open on the email field. sendMail strips and checks the
 * addresses, then builds a SendCvRequest with lang. requestRunning allows only one send at a time,
 * and onSuccess confirms and leaves the screen.
 */
package com.hm.eJobsUsers.ui.profil;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.ui.BaseFragment;

import java.util.HashMap;

public class TrimiteCvFragment extends BaseFragment implements View.OnClickListener {

    TextView title, email, mesaj;
    EditText edtEmail, edtMesaj;

    /**
     * Language code copied into the request; it has to be set before sending, because nothing in
     * this class assigns it.
     */
    public String lang;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // The endpoint is assigned each time the view is created, before any send can run.
        url = "https://www.jobportal.example/RPC/apijson.php?c=user&f=sendMail";
        View v = inflater.inflate(R.layout.fragment_cv_trimite_mail, container, false);

        title = (TextView) v.findViewById(R.id.tx1);
        email = (TextView) v.findViewById(R.id.tx2);
        mesaj = (TextView) v.findViewById(R.id.tx3);

        edtEmail = (EditText) v.findViewById(R.id.edt1);
        edtMesaj = (EditText) v.findViewById(R.id.edt2);

        title.setTypeface(TypeFaces.getOpenSansBold());
        email.setTypeface(TypeFaces.getOpenSans());
        mesaj.setTypeface(TypeFaces.getOpenSans());

        edtEmail.setTypeface(TypeFaces.getOpenSans());
        edtMesaj.setTypeface(TypeFaces.getOpenSans());

        // Back hides the keyboard only when the host is MainActivity, then goes back.
        v.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).hideKeyboard();

                    getActivity().onBackPressed();
                }
            }
        });
        v.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail(edtEmail.getText().toString(), edtMesaj.getText().toString());
            }
        });
        
        v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing so we won't propagate
			}
		});

        // Pans the window instead of resizing it, and forces the keyboard open on the email field.
        config.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        edtEmail.requestFocus();
        InputMethodManager imm = (InputMethodManager) config.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        return v;
    }

    @Override
    public void onClick(View v) {

        // No id has a case, so clicks routed here have no effect; the back and send views use
        // their own listeners.
        int id = v.getId();

        switch (id) {
            default:
                break;
        }

    }

    /**
     * Null is rejected first; otherwise the whole sequence must match Android's email pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void sendMail(String userEmail, String mesaj) {

        // All whitespace is removed first, so two addresses with a space after the semicolon
        // become one string that is split on semicolons. Empty pieces from ";;" or a trailing ";"
        // are skipped, and the first invalid piece is named in the alert. Without a semicolon, the
        // whole string must be one valid address.
        userEmail = userEmail.replaceAll("\\s+", "");
        if (userEmail.contains(";")) {
            String[] remails = userEmail.split("\\;");
            String invalidEmail = null;
            for (String startEmail : remails) {
                if (startEmail != null && startEmail.length() > 0) {
                    if (!isValidEmail(startEmail)) {
                        invalidEmail = startEmail;
                        break;
                    }
                }

            }
            if (invalidEmail != null) {
                AlertMaster.addToAlertQueue("Adresa \"" + invalidEmail + "\" nu este corectă");
                return;
            }
        } else
        if (!isValidEmail(userEmail)) {
            AlertMaster.addToAlertQueue("Adresa de email nu este corectă!");
            return;
        }

        // requestRunning blocks a second send while one is in progress. A tap during that time
        // still hides the keyboard but sends nothing.
        if (!requestRunning) {
            requestRunning = true;

            SendCvRequest request = new SendCvRequest();
            request.limba = this.lang;
            // The address list after whitespace removal, not the raw field text, goes into the
            // request.
            request.email = userEmail;
            request.mesaj = mesaj;

            mParams = new HashMap<String, String>();
            mParams.put("json", request.toString());

            gs.rpc.startRequest(url, mParams, this);
        }

        if (edtEmail != null) {
            InputMethodManager inputManager = (InputMethodManager) GlobalSingleton.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
        }

    }

    /**
     * Runs the base success handling, confirms with an alert and leaves the screen through
     * config.context.
     */
    @Override
    public void onSuccess() {

        super.onSuccess();
        AlertMaster.addToAlertQueue("Cv-ul a fost trimis!");

        config.context.onBackPressed();
    }

    /**
     * Payload whose toString output becomes the json parameter in sendMail.
     */
    protected class SendCvRequest extends RequestObject {
        String email;
        String mesaj;
        String limba;
    }
}
