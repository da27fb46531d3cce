/*
 * Runs two login paths that end in the same place. The e-mail path validates the fields and posts
 * them as JSON through startRequest; on status 200 it stores the credentials and calls loggedIn.
 * The Facebook path reads the profile from the Graph API and asks the server whether the Facebook
 * id has an account. When it has none, the terms are shown first; then it posts to FB_LOGIN, and
 * existsAcc decides whether the answer logs in or continues the account creation. requestRunning
 * keeps one request of either path in flight, and the two response listeners clear it.
 */
package com.hm.eJobsUsers.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.GsonRequest301;
import com.hm.eJobsUsers.services.MessagingIDService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.altele.TCFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with e-mail and password or with Facebook. On success the token is stored, this screen
 * closes and the screen that opened it (parent) is refreshed.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set when the screen is added on top of the one that opened it; with a sign-up screen as
     * parent, the "new account" link then simply goes back to it.
     */
    public boolean isOnTop;
    /**
     * When set, a successful login goes to the tab of the parent (Salvate, else Profil) instead of
     * going back.
     */
    public boolean shouldPressAgainBottomButton;

    EditText edtEmail, edtPass;
    TextView txtTitle, txtFB, txtOr, txtEnter, txtForgot, txtNoAcc, txtNewAcc;

    /**
     * Receives the Facebook login result once onActivityResult forwards it.
     */
    private CallbackManager callbackManager;
    LoginButton loginButton;

    /**
     * Facebook only: true when the Facebook id already has an account, so FB_LOGIN logs in;
     * otherwise FB_LOGIN creates the account and the sign-up continues with job preferences.
     */
    boolean existsAcc = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, null);
        // Takes the taps so they do not reach the screen underneath.
        v.setOnClickListener(this);

        txtTitle = (TextView) v.findViewById(R.id.txt_top);
        txtFB = (TextView) v.findViewById(R.id.txt_fb);
        txtOr = (TextView) v.findViewById(R.id.txt_or);
        edtEmail = (EditText) v.findViewById(R.id.edt_email);
        edtPass = (EditText) v.findViewById(R.id.edt_pass);
        txtEnter = (TextView) v.findViewById(R.id.txt_enter);
        txtForgot = (TextView) v.findViewById(R.id.txt_forgot);
        txtNoAcc = (TextView) v.findViewById(R.id.txt_no_acc);
        txtNewAcc = (TextView) v.findViewById(R.id.txt_new_acc);

        txtTitle.setTypeface(TypeFaces.getMontSerratBold());
        txtFB.setTypeface(TypeFaces.getOpenSans());
        txtOr.setTypeface(TypeFaces.getOpenSansItalic());
        edtEmail.setTypeface(TypeFaces.getOpenSans());
        edtPass.setTypeface(TypeFaces.getOpenSans());
        txtEnter.setTypeface(TypeFaces.getOpenSans());
        txtForgot.setTypeface(TypeFaces.getOpenSans());
        txtNoAcc.setTypeface(TypeFaces.getOpenSans());
        txtNewAcc.setTypeface(TypeFaces.getOpenSansBold());

        txtEnter.setOnClickListener(this);
        txtForgot.setOnClickListener(this);
        txtNewAcc.setOnClickListener(this);
        v.findViewById(R.id.btn_back).setOnClickListener(this);

        // The last e-mail used (or the one the sign-up found already registered) is filled in.
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        edtEmail.setText(prefs.getString("saved_username", ""));
        // The stored password is filled in too, so a returning user can log in with one tap.
        edtPass.setText(prefs.getString("saved_password", ""));

        initFacebook(v);

        return v;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.txt_enter:    login();                                break;
            case R.id.txt_forgot:   addFragment(new PasswordResetFragment()); break;
            case R.id.txt_new_acc:  newAccount();                           break;
            case R.id.btn_back:     getActivity().onBackPressed();          break;
            default:                break;
        }
    }

    // ============================================================ e-mail login

    private void login() {
        String email = edtEmail.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AlertMaster.addToAlertQueue("Adresa de email nu este validă!");
            return;
        }
        // The password is sent exactly as typed, spaces included; only an empty field is refused.
        if (edtPass.getText().toString().length() <= 0) {
            AlertMaster.addToAlertQueue("Te rugăm să introduci parola.");
            return;
        }

        // Gson turns the local RequestObject into a body with just the keys email and password.
        RequestObject obj = new RequestObject(email, edtPass.getText().toString());
        mParams = new HashMap<>();
        mParams.put("json", new Gson().toJson(obj));

        // url and mParams are fields set here and read by startRequest, so they must be set before
        // it runs.
        url = getString(R.string.api_normal) + "?c=user&f=login&platform=m";
        config.removeSoftKeyboard(edtPass);
        startRequest();
    }

    private void startRequest() {
        // A second tap while a login is in flight is ignored, not queued.
        if (!requestRunning) {
            requestRunning = true;
            GsonRequest<AccountResponse> myReq = new GsonRequest<AccountResponse>(
                    Request.Method.POST,
                    url,
                    AccountResponse.class, null, mParams,
                    onResponse(),
                    this);

            // Caching is off, so a login answer is never served from an earlier response.
            myReq.setShouldCache(false);
            // Allows one retry, with config.TIMEOUT_MS as the first timeout and a backoff
            // multiplier of 1.0.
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
                // Cleared before the attach check, so a later login can start even when this
                // answer is dropped.
                requestRunning = false;

                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
                // status_code arrives as text and is parsed. Any code other than 200 shows the
                // server's message.
                if (Integer.parseInt(obj.status_code) == 200) {
                    SharedPreferences.Editor editor = getActivity()
                            .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                            .edit();
                    // Saved only after a success, so a failed attempt does not replace the last
                    // working credentials.
                    editor.putString("saved_username", edtEmail.getText().toString().replace(" ", ""));
                    editor.putString("saved_password", edtPass.getText().toString());
                    editor.commit();
                    sendEventLogin("login", "login", "email");
                    loggedIn(obj);
                } else {
                    // wrong e-mail or password
                    AlertMaster.addToAlertQueue(obj.status_message);
                }
            }
        };
    }

    /**
     * Same ending as the sign-up: token, push token, back to the screen that asked for the login
     * (or to its tab), which is refreshed. Opened from the account creation or with no parent, the
     * login ends on the home screen.
     */
    private void loggedIn(AccountResponse obj) {
        gs.setToken(obj.tokenid);
        gs.setSex(obj.sex);
        // The name is kept as the profile keeps it: the first word of the first name, and the full name.
        if (obj.rezultate instanceof Map) {
            Map<?, ?> user = (Map<?, ?>) obj.rezultate;
            String prenume = String.valueOf(user.get("prenume"));
            gs.setNume(prenume.split(" ")[0]);
            gs.setFullName(prenume + " " + user.get("nume"));
        }
        MessagingIDService.getMsgToken(getActivity(), null);

        // A sign-up parent is sent home even when shouldPressAgainBottomButton is set, since this
        // test comes first.
        if (parent == null || parent instanceof CreateAccountFragmentUser) {
            ((MainActivity) getActivity()).goToHome();
        } else if (!shouldPressAgainBottomButton) {
            getActivity().onBackPressed();
        } else {
            if (parent instanceof FragmentSalvate) {
                ((MainActivity) getActivity()).goToSalvate();
            } else {
                ((MainActivity) getActivity()).goToProfil();
            }
        }
        // The parent is refreshed after the navigation, including the cases that went home.
        if (parent != null) {
            parent.refresh();
        }

        // Profile extras are fetched last, after the token above is set.
        gs.getPhoneConfirmed(null);
        gs.getCVPercent();
    }

    // ============================================================ links

    /**
     * Coming from a sign-up screen, "new account" returns to it; otherwise the terms are shown
     * and, once accepted, the account creation opens (as from the home screen).
     */
    private void newAccount() {
        // Both conditions must hold: on top of a sign-up screen, back returns to it. Otherwise the
        // terms route runs, even from a sign-up parent that is not on top.
        if (isOnTop && (parent instanceof SignUpFragment || parent instanceof CreateAccountFragmentUser)) {
            getActivity().onBackPressed();
            return;
        }
        TCFragment tc = new TCFragment();
        tc.listeners = new TCFragment.OnTCDone() {
            @Override
            public void didClose(boolean success) {
                if (success) {
                    openCreateAccount(false);
                }
            }
        };
        addFragment(tc);
    }

    /**
     * forceStep2 is false from the "new account" link and true only after a new Facebook account
     * has been created.
     */
    private void openCreateAccount(boolean forceStep2) {
        CreateAccountFragment fragment = new CreateAccountFragment();
        fragment.forceStep2 = forceStep2;
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.container, fragment);
        trans.addToBackStack("");
        // commitAllowingStateLoss does not throw when this runs from a callback after the activity
        // has saved its state.
        trans.commitAllowingStateLoss();
    }

    // ============================================================ Facebook

    private void initFacebook(View v) {
        callbackManager = CallbackManager.Factory.create();

        // Logging out of any earlier Facebook session makes each visit start a fresh Facebook
        // login.
        LoginManager.getInstance().logOut();

        loginButton = (LoginButton) v.findViewById(R.id.facebook_button_login);
        // A field whose permission is not granted comes back absent, which is why the callback
        // reads each optional field behind has().
        List<String> permissionNeeds = Arrays.asList("email", "user_birthday", "public_profile", "user_hometown", "user_location");
        loginButton.setReadPermissions(permissionNeeds);

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph call gave no profile; the flow stops with
                        // an alert.
                        if (object == null) {
                            AlertMaster.addToAlertQueue("Facebook Error");
                            return;
                        }
                        try {
                            String id = object.getString("id");
                            String first_name = object.has("first_name") ? object.getString("first_name") : "";
                            // A missing last name falls back to the first name, while a missing
                            // first name or e-mail becomes an empty string.
                            String last_name = object.has("last_name") ? object.getString("last_name") : first_name;
                            String email = object.has("email") ? object.getString("email") : "";
                            String bdate = "";
                            if (object.has("birthday"))
                                bdate = object.getString("birthday");
                            String city = "";
                            // Only the location's name is kept; it is sent later as oras.
                            if (object.has("location"))
                                city = object.getJSONObject("location").getString("name");

                            gs.setFbId(id);
                            gs.setFbName(first_name);
                            gs.setFbEmail(email);

                            // The Facebook values are stored in gs before the server check,
                            // whatever its outcome.
                            checkAccountFb(id, first_name, last_name, email, bdate, city);
                        } catch (JSONException e) {
                            // A JSONException, such as a missing id, ends the flow with no message
                            // to the user.
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancelling leaves the screen as it was.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Forwards the Facebook dialog's result; without this, the callback registered in
        // initFacebook never fires.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    /**
     * An existing account logs in through FB_LOGIN at once; a new one must accept the terms first.
     */
    private void checkAccountFb(final String id, final String name, final String lname, final String email, final String birthday, final String oras) {
        // Only the Facebook id is sent to check whether an account exists.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (Exception e) {
        }
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=checkUserAccount", json, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject js) {
                try {
                    JSONObject rez = js.getJSONObject("rezultate");
                    final FbLoginObject obj = new FbLoginObject(email, id, oras, birthday);
                    obj.nume = lname;
                    obj.prenume = name;
                    // Sex is derived from the first name: one ending in "a", case ignored, gives
                    // "2", and any other gives "1". For example, "Ana" gives "2" and "Dan" gives
                    // "1".
                    if (name.toLowerCase().endsWith("a")) {
                        obj.sex = "2";
                    } else {
                        obj.sex = "1";
                    }

                    // existsAcc is set before loginFb because onFbResponse reads it to choose
                    // between logging in and the new-account flow.
                    if (rez.getInt("user_exists") == 1) {
                        existsAcc = true;
                        loginFb(obj);
                    } else {
                        existsAcc = false;
                        // A new account is created only if the terms are accepted; closing them
                        // unaccepted ends the flow.
                        TCFragment tc = new TCFragment();
                        tc.listeners = new TCFragment.OnTCDone() {
                            @Override
                            public void didClose(boolean success) {
                                if (success) {
                                    loginFb(obj);
                                }
                            }
                        };
                        addFragment(tc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertMaster.addToAlertQueue("A apărut o eroare, vă rugăm să încercati mai târziu.");
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void loginFb(FbLoginObject obj) {
        // Shares requestRunning with the e-mail login, so neither path can start while the other
        // is waiting.
        if (requestRunning)
            return;
        requestRunning = true;

        mParams = new HashMap<>();
        // As in the e-mail login, the body goes in the form field json, here holding the string
        // form of obj.
        mParams.put("json", obj.toString());

        // The address comes from the FB_LOGIN string resource, not from api_normal as in the
        // e-mail path.
        GsonRequest301<AccountResponse> myReq = new GsonRequest301<AccountResponse>(Request.Method.POST,
                getResources().getString(R.string.FB_LOGIN),
                AccountResponse.class,
                null,
                mParams,
                onFbResponse(),
                this);

        myReq.setShouldCache(false);
        // The same single retry as the e-mail login, but with Volley's default backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(myReq);
    }

    private Response.Listener<AccountResponse> onFbResponse() {
        return new Response.Listener<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse response) {
                requestRunning = false;
                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
                if (Integer.parseInt(response.status_code) == 200) {
                    sendEventLogin("login", "login", "facebook");
                    // existsAcc was set by checkAccountFb before this request was sent.
                    if (existsAcc) {
                        loggedIn(response);
                    } else {
                        // new account made with Facebook: terms accepted, then job preferences
                        gs.setToken(response.tokenid);
                        MessagingIDService.getMsgToken(getActivity(), null);
                        sendnewUserEvent();
                        // Records the terms acceptance for the new token with status 1; both
                        // outcomes are ignored.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("token", response.tokenid);
                            json.put("status", 1);
                        } catch (Exception e) {
                        }
                        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=updateTOSStatus", json, new GlobalSingleton.simpleJsonReqDelegate() {
                            @Override
                            public void receivedJSON(JSONObject js) {
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                        // Continues the account creation with forceStep2 set, so it skips the step
                        // already covered by Facebook.
                        openCreateAccount(true);
                    }
                } else {
                    AlertMaster.addToAlertQueue(response.status_message);
                }
            }
        };
    }

    @Override
    public String getScreenName() {
        return "Login";
    }

    /**
     * Gson turns its two fields into the JSON keys email and password.
     */
    private class RequestObject {
        String email;
        String password;

        public RequestObject(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    /**
     * Extends the app's shared RequestObject, unlike the local one above. Its string form is the
     * body sent to FB_LOGIN.
     */
    private class FbLoginObject extends com.hm.eJobsUsers.data.RequestObject {

        public FbLoginObject(String email, String fbid, String oras, String datanasterii) {
            super();
            this.email = email;
            this.fbid = fbid;
            this.oras = oras;
            this.datanasterii = datanasterii;
        }

        String nume;
        String prenume;
        String sex;
        String email;
        String fbid;
        String oras;
        String datanasterii;
    }
}
