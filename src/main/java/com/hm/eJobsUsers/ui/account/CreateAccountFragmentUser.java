/*
 * Sign-up screen for a user account, with two paths: a manual email form and Facebook sign-up. On
 * the manual path, validate() runs first. checkRegisterEmail() then asks the server whether the
 * email exists; if it does, the user is sent to login, otherwise register() posts the form, stores
 * the token and moves to the phone step through parent. On the Facebook path, the login button
 * callback reads the Graph profile and checkRegisterFb() sets url and mParams. startRequest() then
 * posts them, and onResponse() decides between HomeFragment and the phone step using existsAcc.
 * The inherited requestRunning flag and registerRequestSent stop duplicate requests, and
 * handleLocation() can fill the city field from the device position.
 */
package com.hm.eJobsUsers.ui.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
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
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest301;
import com.hm.eJobsUsers.services.MessagingIDService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.FAP;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountFragmentUser extends BaseFragment {
    /**
     * Holds the window's soft-input mode captured in onStart so onStop can put it back; the
     * initial value only matters if onStop somehow runs first.
     */
    int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    EditText city;
    EditText edt1;
    /**
     * Set just before opening the system location settings so that onResume, on return, knows to
     * run handleLocation again; it is cleared before that call so it runs only once per trip.
     */
    boolean startedSettings = false;
    boolean startedSettingsPermission = false;
    TextView edt6;
    private EditText edtNume;
    EditText edtPrenume;
    EditText edtEmail;
    EditText edtPassword;
    /**
     * Set by checkRegisterFb when the server reports the Facebook account already exists;
     * onResponse reads it to choose HomeFragment instead of the phone step.
     */
    boolean existsAcc = false;
    boolean isPassowrdShowed;
    /**
     * Owner that receives control after a successful registration via goToPhoneStep; when null,
     * gotoNextStep does nothing.
     */
    public CreateAccountFragment parent;

    @Override
    public void onStart() {
        super.onStart();
        // The mode is read from the activity's window before being overwritten, so onStop can
        // restore whatever the previous screen used.
        mode = getActivity().getWindow().getAttributes ().softInputMode;
        gs.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only one of the two settings flags is handled per resume; each is reset before
        // handleLocation runs so a later ordinary resume does not re-trigger it.
        if(startedSettings) {
            startedSettings = false;
            handleLocation();
        }
        else if(startedSettingsPermission) {
            startedSettingsPermission = false;
            handleLocation();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the soft-input mode saved in onStart, undoing the ADJUST_PAN override once this
        // screen is no longer visible.
        gs.context.getWindow().setSoftInputMode(mode);

    }


    /**
     * Created in onCreateView and fed by onActivityResult; without that forwarding the Facebook
     * login callback registered below never fires.
     */
    private CallbackManager callbackManager;
    LoginButton loginButton;
    /**
     * True from the moment register() is started until its response or failure arrives;
     * checkRegisterEmail refuses to start while it is set.
     */
    boolean registerRequestSent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default target for startRequest; checkRegisterFb replaces it with the Facebook login
        // endpoint before its own request.
        url = getResources().getString(R.string.UPDATE_CONFIDENTIALITATE);
        View v = inflater.inflate(R.layout.fragment_create_account_user, null);
        v.findViewById(R.id.btn_pas2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegisterEmail();
            }
        });
        v.findViewById(R.id.txt_aceseaza_cont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
        v.findViewById(R.id.btn_pasBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Runs half a second later, by which time edtPrenume has been assigned further down in
        // this method; any exception, for example if the view is already gone, is swallowed so
        // focusing cannot crash the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    edtPrenume.requestFocus();
                    InputMethodManager imm = (InputMethodManager) config.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtPrenume, InputMethodManager.SHOW_FORCED);
                } catch (Exception e) {

                }
            }
        }, 500);
        edtPrenume = v.findViewById(R.id.edt2);
        edtEmail = v.findViewById(R.id.edt3);
        edtPassword = v.findViewById(R.id.edt4);

        city = v.findViewById(R.id.edt5);
        edt6 = v.findViewById(R.id.edt6);

        // Rejects the whole inserted chunk when any character is not a letter, space or hyphen;
        // returning null accepts the input unchanged. Example: typing "Ana-Maria" is kept, but
        // pasting "Ana2" inserts nothing.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i)) && !Character.toString(source.charAt(i)).equalsIgnoreCase("-")) {
                        return "";
                    }
                }
                return null;
            }
        };
        edtPrenume.setFilters(new InputFilter[]{filter});
        edt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAP date = new FAP();
                date.ds = new FAP.DateSetter() {
                    @Override
                    public void OnSetDateReal(int year, int month, int day) {
                        // The code adds one to the month before formatting, then zero-pads day and
                        // month to two digits. Example: year 1990, month 2, day 5 becomes
                        // "1990-03-05", the text validate() later only checks for non-emptiness.
                        month = month + 1;
                        String monthS = "" + month;
                        String dayS = "" + day;

                        if (day < 10) {
                            dayS = "0" + dayS;
                        }
                        if (month < 10) {
                            monthS = "0" + monthS;
                        }
                        edt6.setText(year + "-" + monthS + "-" + dayS);
                    }
                };

                date.show(getActivity().getSupportFragmentManager(), "datePicker");

            }
        });
        edtNume = v.findViewById(R.id.txt_s_nume);

        final TextView txtArataParola = v.findViewById(R.id.txt_parola_arata);
        txtArataParola.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch swaps the transformation and label, then clears and re-appends the
                // same text so the cursor ends up after the last character instead of jumping to
                // the start.
                if (isPassowrdShowed) {
                    isPassowrdShowed = false;
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtArataParola.setText("ARATĂ");

                    String p = edtPassword.getText().toString();
                    edtPassword.setText("");
                    edtPassword.append(p);

                } else {
                    isPassowrdShowed = true;
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    txtArataParola.setText("ASCUNDE");

                    String p = edtPassword.getText().toString();
                    edtPassword.setText("");
                    edtPassword.append(p);
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();

        // Logs out of any previous Facebook session so that pressing the button starts a fresh
        // login and the callback below receives a new token.
        LoginManager.getInstance().logOut();

        loginButton = (LoginButton) v.findViewById(R.id.facebook_button_signup);
        List<String> permissionNeeds = Arrays.asList("email", "user_birthday", "public_profile", "user_hometown", "user_location");

        loginButton.setReadPermissions(permissionNeeds);


        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {


                System.out.println("onSuccess");

                // Asks the Graph API for the logged-in user's profile; the fields requested are
                // set on the request just before it is executed asynchronously.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph call returned no profile, so the flow
                        // stops after queueing an alert.
                        if (object == null) {
                            AlertMaster.addToAlertQueue("Facebook Error");
                            return;
                        }
                        Log.i("LoginActivity", response.toString());
                        try {
                            String id = object.getString("id");

                            // The picture URL is only built and logged; nothing later in this
                            // callback uses it.
                            URL profile_pic = null;
                            try {
                                profile_pic = new URL(
                                        "http://graph.facebook.com/" + id + "/picture?type=large"
                                );
                                Log.i("profile_pic", profile_pic + "");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            String first_name = null;
                            if (object.has("first_name")) {
                                first_name = object.getString("first_name");
                            }
                            String last_name = null;
                            if (object.has("last_name")) {
                                last_name = object.getString("last_name");
                            }
                            String middle_name = null;
                            if (object.has("middle_name")) {
                                middle_name = object.getString("middle_name");
                            }


                            // Fills in a missing first or last name from whichever names exist.
                            // Examples: first "Ion", middle "Vasile", last "Pop" gives first "Ion
                            // Vasile"; first "Ana", middle "Maria", no last gives last "Maria";
                            // only last "Pop" gives "Pop" for both.
                            if (first_name != null) {
                                if (last_name != null) {
                                    if (middle_name != null)
                                        first_name = first_name + " " + middle_name;
                                } else if (middle_name != null)
                                    last_name = middle_name;
                                else
                                    last_name = first_name;


                            } else if (last_name != null) {
                                if (middle_name != null)
                                    first_name = middle_name;
                                else {
                                    first_name = last_name;
                                    last_name = first_name;
                                }
                            } else if (middle_name != null) {
                                first_name = middle_name;
                                last_name = first_name;
                            }
                            // getString throws when the profile has no email, so the JSONException
                            // handler below ends the flow without registering.
                            String email = object.getString("email");
                            String bdate = "";
                            if (object.has("birthday"))
                                bdate = object.getString("birthday");
                            String city = "";
                            if (object.has("location"))
                                city = object.getJSONObject("location").getString("name");
                            gs.setFbId(id);
                            gs.setFbName(first_name);
                            gs.setFbEmail(email);

                            // Hands the normalized profile to the server-side existence check,
                            // which then starts the Facebook login request.
                            checkRegisterFb(id, first_name, last_name, email, bdate, city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,location"); // Parámetros que pedimos a facebook
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                System.out.println("onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
            }
        });


        return v;
    }
    /**
     * Three cases: permission and location both on fills the city; permission granted but location
     * off shows the settings dialog; otherwise, on Android M and later, location permission is
     * requested. Below M, the last case does nothing.
     */
    private void handleLocation() {
        if(gs.isPermissionEnabled() && gs.isLocationEnabled()) {
            changeLocation();
        } else if(gs.isPermissionEnabled()) {
            showLocationAlert ();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FragmentActivity activityFr = getActivity();
                if (activityFr instanceof MainActivity) {
                    ((MainActivity) activityFr).listenerRefreshLocation = bGranted -> {
                        if(bGranted) {
                            handleLocation();
                            gs.getInstance().checkLastLocation();
                        }
                    };
                }
                // Request code 95 is what the activity's permission result handling sees for this
                // request.
                gs.context.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 95);
            }
        }
    }

    private void changeLocation() {

        // Only a successful fix changes the city field; when location is unavailable the field is
        // left as the user typed it.
        gs.getLocationAsync(new GlobalSingleton.LocationSListeners() {
            @Override
            public void onLocationUnavailable() {

            }

            @Override
            public void onLocationRetrieved(double lat, double lng) {

                String address = convertCoordinatesToAddress(lat, lng);
                // The converter can return an empty string on failure or null when both locality
                // and sublocality are missing, so both are filtered out here.
                if (address != null && !address.isEmpty()) {
                    city.setText(address);
                }
            }
        });

    }

    private void showLocationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Html.fromHtml("<b>Permisiune geolocalizare</b>" +
                "<br/>Pentru a g\u0103si ora\u0219ul de re\u0219edin\u021b\u0103 este nevoie de permisiunea ta pentru a accesa geolocalizarea."))
                .setCancelable(true)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Marks the trip to system settings so onResume calls handleLocation when
                        // the user comes back.
                        startedSettings = true;
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);

                    }
                })
                .setNegativeButton("Renun\u021b", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the locality of the first geocoder match, falling back to its sublocality. Any
     * exception, including an empty match list hitting get(0), is logged and yields "". A null
     * sublocality is returned as null.
     */
    String convertCoordinatesToAddress(double lat, double lng) {
        String strAdd = "";

        try {
            Geocoder mGeocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = mGeocoder.getFromLocation(lat, lng, 1);

            String v = addresses.get(0).getLocality();
            strAdd = v;
            if (strAdd == null || strAdd.isEmpty())
                strAdd = addresses.get(0).getSubLocality();
        } catch (Exception e) {
            Log.e("" , "Error in converting coordinates to address!");
        }

        return strAdd;
    }

    /**
     * Adds LoginFragment over this one instead of replacing it, and puts it on the back stack so
     * Back returns to the sign-up form; commitAllowingStateLoss avoids a crash if state was
     * already saved.
     */
    private void goToLogin() {
        LoginFragment frag = new LoginFragment();
        frag.isOnTop = true;
        frag.parent = this;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, frag, "LOGIN_FRAGMENT");
        fragmentTransaction.addToBackStack("LOGIN_FRAGMENT");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void startRequest() {
        // The inherited requestRunning flag makes repeated calls no-ops while a request is in
        // flight; onResponse clears it.
        if (!requestRunning) {
            requestRunning = true;

            // POSTs mParams to whatever url was last set, parsing the reply into AccountResponse;
            // the fragment itself is passed as the error listener.
            GsonRequest301<AccountResponse> myReq = new GsonRequest301<AccountResponse>(Request.Method.POST,
                    url,
                    AccountResponse.class,
                    null,
                    mParams,
                    onResponse(),
                    this);

            myReq.setShouldCache(false);

            // One retry after the configured timeout, using Volley's default backoff multiplier.
            myReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(myReq);

        }
    }

    private Response.Listener<AccountResponse> onResponse() {
        return new Response.Listener<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse response) {
                requestRunning = false;
                // The reply can arrive after the fragment was removed; only an attached fragment
                // touches the activity or fragment manager.
                if (isAdded()) {
                    // status_code arrives as a string and is parsed here, so a non-numeric value
                    // would throw a NumberFormatException.
                    if (Integer.parseInt(response.status_code) == 200) {
                        gs.setToken(response.tokenid);
                        // After the session token is stored, the messaging token is fetched for
                        // this activity.
                        MessagingIDService.getMsgToken(getActivity(), null);
                        if (existsAcc) {
                            replaceFragment (new HomeFragment());
                        } else {
                            gotoNextStep();
                        }
                    }
                    else
                        AlertMaster.addToAlertQueue(response.status_message);
                } else {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                }
            }
        };
    }

    private void gotoNextStep() {
        if (parent != null)
            parent.goToPhoneStep(false);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Forwards every activity result to the Facebook CallbackManager, which is how the login
        // button's onSuccess, onCancel or onError gets called.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    public void checkRegisterEmail() {


        // Nothing is sent unless every form field passes validate().
        if (!validate())
            return;

        JSONObject json = new JSONObject();
        try {
            json.put("id", edtEmail.getText().toString().replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blocks a new check while one is running or while a registration started by an earlier
        // check has not finished.
        if (!requestRunning && !registerRequestSent) {
            requestRunning = true;

            gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=checkUserAccount", json, new GlobalSingleton.simpleJsonReqDelegate() {
                @Override
                public void receivedJSON(JSONObject js) {
                    requestRunning = false;
                    try {
                        JSONObject rez = js.getJSONObject("rezultate");
                        // When the email is already registered, it is saved as the remembered
                        // username with an empty password, so the login screen opens pre-filled.
                        if (rez.getInt("user_exists") == 1) {
                            SharedPreferences.Editor editor = getActivity()
                                    .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                                    .edit();
                            editor.putString("saved_username", edtEmail.getText().toString().replace(" ", ""));
                            editor.putString("saved_password", "");
                            editor.commit();
                            replaceFragment(new LoginFragment());
                            AlertMaster.addToAlertQueue("Contul există!");
                        } else {
                            // The flag is raised before register() so a second tap cannot start a
                            // parallel registration; register's callbacks lower it again.
                            registerRequestSent = true;
                            register();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AlertMaster.addToAlertQueue("A apărut o eroare, vă rugăm sa încercati mai târziu.");
                    }

                }

                @Override
                public void onFailed() {
                    // Only the running flag is reset on failure; no message is shown.
                    requestRunning = false;
                }
            });
        }

    }

    /**
     * Checks whether the Facebook id is already known, then always builds and posts the Facebook
     * login payload. A known account also triggers a LoginFragment replacement and sets existsAcc,
     * which later routes a successful response to HomeFragment.
     */
    public void checkRegisterFb(final String id, final String name, final String lname, final String email, final String birthday, final String oras) {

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
                    if (rez.getInt("user_exists") == 1) {
                        replaceFragment (new LoginFragment());
                        AlertMaster.addToAlertQueue("Contul există!");
                        existsAcc = true;
                    }
                    gs.setFbId(id);
                    gs.setFbName(name);
                    gs.setFbEmail(email);
                    //de send la server
                    FbLoginObject obj = new FbLoginObject(email, id, birthday, oras);
                    obj.datanasterii = birthday;
                    obj.nume = lname;
                    obj.prenume = name;

                    // Sex is guessed from the first name: a name ending in "a" (case-insensitive)
                    // sends "2", anything else "1". Example: "Maria" gives "2", "Ion" gives "1".
                    if (name.toLowerCase().endsWith("a")) {
                        obj.sex = "2";
                    } else {
                        obj.sex = "1";
                    }
                    obj.oras = oras;

                    mParams = new HashMap<>();
                    // The whole object is sent as a single form parameter named json, using the
                    // object's string form.
                    mParams.put("json", obj.toString());

                    // startRequest posts to whatever url holds, so the Facebook endpoint must be
                    // set before the call.
                    url = getResources().getString(R.string.FB_LOGIN);
                    startRequest();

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


    public void register() {
        JSONObject json = new JSONObject();
        try {
            // Builds the registration payload from the form: email with spaces stripped, the
            // password twice as password and retypepass, and the sex guessed from the first name
            // as in checkRegisterFb.
            json.put("hid", "");
            json.put("deviceType", "1");
            json.put("email", edtEmail.getText().toString().replace(" ", ""));
            json.put("password", edtPassword.getText().toString());
            json.put("retypepass", edtPassword.getText().toString());
            json.put("nume", edtNume.getText().toString());
            json.put("prenume", edtPrenume.getText().toString());
            json.put("datanasterii", edt6.getText().toString());
            json.put("oras", city.getText().toString());


            if (edtPrenume.getText().toString().toLowerCase().endsWith("a")) {
                json.put("sex", "2");
            } else {
                json.put("sex", "1");
            }
        } catch (Exception e) {
        }

        // The loading indicator and hidden keyboard stay until a response or failure arrives; both
        // callbacks call hideLoading.
        showLoading();
        hideKeyboard();

        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=register", json, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject js) {
                hideLoading();
                registerRequestSent = false;
                try {
                    int status = js.getInt("status_code");
                    // Called for every reply that carries a parseable status code, before the
                    // status is checked. A reply without status_code throws, so nothing is shown
                    // to the user.
                    sendnewUserEvent();
                    if (status == 200) {
                        String token = js.getString("tokenid");

                        // On success the phone is marked unconfirmed and the terms status is sent
                        // with the new token; that request's reply and failure are both ignored.
                        gs.phone_confirmed = false;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("token", token);
                            json.put("status", 1);
                        } catch (Exception e) {
                        }

                        String url2 = getString(R.string.api_normal) + "?c=user&f=updateTOSStatus";
                        gs.startSimpleRequest(url2, json, new GlobalSingleton.simpleJsonReqDelegate() {
                            @Override
                            public void onFailed() {

                            }

                            @Override
                            public void receivedJSON(JSONObject js) {

                            }
                        });

                        gs.setToken(token);

                        String nume = edtPrenume.getText().toString();
                        gs.setNume(nume);
                        // The full name is first name, a space, then surname. Example: "Ana" and
                        // "Pop" give "Ana Pop", while setNume receives only "Ana".
                        gs.setFullName(nume + " " + edtNume.getText());
                        if (nume.toLowerCase().endsWith("a")) {
                            gs.setSex(2);
                        } else {
                            gs.setSex(1);
                        }

                        gotoNextStep();
                    } else if (status == 303) {
                        //parola prea usoara
                        AlertMaster.addToAlertQueue("Ai ales o parola usor de ghicit. Te rugam sa alegi alta.");
                    } else if (js.has("status_message")) {
                        AlertMaster.addToAlertQueue(js.getString("status_message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed() {
                hideLoading();
                registerRequestSent = false;
            }
        });

    }

    private void hideKeyboard() {
        // The focused view is looked up on config.context; when nothing has focus there is no
        // window token to pass, so the keyboard is left alone.
        View view = config.context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Posts the same form payload as register() but without a sex field. On success it reads the
     * surname field as the name and guesses the sex with a case-sensitive check, so "ANA" gives 1
     * while "Ana" gives 2. It then stores the token and moves to the phone step.
     */
    public void loginFb(final String id, final String name) {

        JSONObject json = new JSONObject();
        try {
            json.put("hid", "");
            json.put("deviceType", "1");
            json.put("email", edtEmail.getText().toString().replace(" ", ""));
            json.put("password", edtPassword.getText().toString());
            json.put("retypepass", edtPassword.getText().toString());
            json.put("nume", edtNume.getText().toString());
            json.put("prenume", edtPrenume.getText().toString());
            json.put("datanasterii", edt6.getText().toString());
            json.put("oras", city.getText().toString());
        } catch (Exception e) {
        }

        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=register", json, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject js) {
                try {
                    int status = js.getInt("status_code");
                    if (status == 200) {
                        String token = js.getString("tokenid");
                        String nume = edtNume.getText().toString();
                        gs.setNume(nume);
                        if (nume.endsWith("a")) {
                            gs.setSex(2);
                        } else {
                            gs.setSex(1);
                        }
                        gs.setToken(token);
                        MessagingIDService.getMsgToken(getActivity(), null);

                        gotoNextStep();
                    } else {
                        // Any non-200 status shows a generic message asking the user to fill in
                        // the required fields correctly.
                        Toast.makeText(getActivity(), "Va rug\u0103m completa\u021bi corect c\u00e2mpurile obligatorii", Toast.LENGTH_SHORT).show();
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


    /**
     * Checks run in order and stop at the first failure with its own message: surname, first name,
     * email present, email format, password length, date. Example: an empty first name with a bad
     * email reports only the first name. The password failure is queued as an alert instead of a
     * toast.
     */
    public boolean validate() {
        if (edtNume.getText().toString().length() <= 0) {
            showToast("Care este numele tău?");
            return false;
        }
        if (edtPrenume.getText().toString().length() <= 0) {
            showToast("Care este prenumele tău?");
            return false;
        }
        if (edtEmail.getText().toString().replace(" ", "").length() <= 0) {
            showToast("Care este email-ul tău?");
            return false;
        }
        if(!isValidEmailAddress(edtEmail.getText().toString().replace(" ", ""))) {
            showToast("Te rugam să introduci un email valid");
            return false;
        }
        if(!validPass(edtPassword.getText().toString())) {
            AlertMaster.addToAlertQueue("Parola trebuie s\u0103 aib\u0103 \u00eentre 4 \u0219i 50 de caractere permise.");
            return false;
        }
        if (edt6.getText().toString().length() <= 0) {
            showToast("Te rugăm alege o dată validă");
            return false;
        }

        return true;
    }

    /**
     * Accepts lengths 4 to 50 inclusive. Example: "abc" fails, and any 50-character string passes;
     * the content itself is not checked.
     */
    private boolean validPass (String pass) {
        if((pass.length() < 4) || (pass.length() > 50))
            return false;
        return true;
    }

    public boolean isValidEmailAddress(String email) {
        if(!email.contains("@")) {
            return false;
        }
        if(!email.contains(".")) {
            return false;
        }
        String regex = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Payload for the Facebook login request; checkRegisterFb fills all fields and sends its
     * string form through startRequest.
     */
    private class FbLoginObject extends RequestObject {

        /**
         * Parameter order is email, fbid, oras, datanasterii; name, surname and sex are assigned
         * by the caller afterwards.
         */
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
