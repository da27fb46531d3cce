/*
 * Shows and edits a user's phone number, city and birth date, fills the fields from
 * personalInformation, and posts the edited values to a service. onCreateView binds the views,
 * wires the listeners and then fills the fields. The phone field switches between a confirm link
 * and a checkmark, depending on whether its text matches the last confirmed number, which
 * setPhoneNumber records. Save runs checkData, then sendEasyApplyData queues a POST. On success
 * the saved data goes to listenerObject, the CV percent is refreshed, and the screen is closed
 * with a back press. The fields personalInformation, phoneNumberConfirmed and birthday are shared
 * between these steps.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.PersonalInformation;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public class PersonalInfoFragment extends BaseFragment {

    View rootView;
    ImageView imgSave;
    TextView txtSave;
    ImageView imgClose;
    ImageView imgCheckPhone;
    TextView txtConfirmPhone;
    EditText edtCity;
    EditText edtPhone;
    TextView txtBirthday;
    /**
     * Read by setData while the view is built, so it must be assigned before onCreateView for the
     * fields to be filled; it is replaced by the object that is sent on save.
     */
    PersonalInformation personalInformation;
    /**
     * Receives the information after a successful save and after a phone confirmation; when null,
     * both are skipped.
     */
    public ObjectListener listenerObject;
    /**
     * Holds the exact field text, leading 0 included, that was last confirmed; handlePhoneNumber
     * and checkData compare the live text against it.
     */
    private String phoneNumberConfirmed;

    /**
     * Multiplied by 16 to get both the picker's default date and its latest selectable date.
     */
    private final long ONE_YEAR_IN_MILLIS = Long.parseLong("31556926000");
    /**
     * A value of -1 means no birth date is known yet; the picker then opens 16 years before now.
     */
    private long birthday = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personal_info, container, false);

        // The views must be bound before setListeners and setData use them.
        initViews();
        setListeners();
        setData();
        return rootView;
    }

    private void initViews() {
        imgSave = (ImageView)rootView.findViewById(R.id.img_save);
        txtSave = (TextView)rootView.findViewById(R.id.txt_save);
        imgClose = (ImageView)rootView.findViewById(R.id.img_close);
        imgCheckPhone = (ImageView)rootView.findViewById(R.id.img_phone_checked);
        edtPhone = (EditText)rootView.findViewById(R.id.edt_phone);
        txtConfirmPhone = (TextView)rootView.findViewById(R.id.txt_confirm_phone);
        edtCity = (EditText)rootView.findViewById(R.id.edt_city);
        txtBirthday = (TextView)rootView.findViewById(R.id.txt_birthday);

    }

    private void setData(){
        if(personalInformation != null){
            if(personalInformation.getPhone() != null && !personalInformation.getPhone().isEmpty()){
                // The stored phone has no leading 0, so "712345678" is shown as "0712345678";
                // sendEasyApplyData and setPhoneNumber remove it again with substring(1).
                edtPhone.setText("0"+personalInformation.getPhone());
                // The filled-in number counts as confirmed only when the phone_confirmed flag is
                // set, so the checkmark shows instead of the confirm link.
                if(gs.phone_confirmed){
                    phoneNumberConfirmed = edtPhone.getText().toString();
                }
                handlePhoneNumber(edtPhone.getText().toString());
            }
            if(personalInformation.getCity() != null){
                edtCity.setText(personalInformation.getCity());
            }
            if(personalInformation.getBirthDate() != null){
                txtBirthday.setText(personalInformation.getBirthDate());
                // dd/MM/yyyy, falling back to yyyy-MM-dd
                try {
                    // For "05/03/1990" this gives day 5, month 3 and year 1990, and month - 1
                    // suits Calendar's zero-based months. For "1990-03-05", "19" parses but "0-"
                    // throws, so the catch reads the year, month and day positions instead.
                    int day = Integer.parseInt(personalInformation.getBirthDate().substring(0, 2));
                    int month = Integer.parseInt(personalInformation.getBirthDate().substring(3, 5));
                    int year = Integer.parseInt(personalInformation.getBirthDate().substring(6));
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day);
                    // The instance keeps the current time of day; only the date fields are
                    // replaced.
                    birthday = calendar.getTimeInMillis();
                }catch (Exception e){
                    int year = Integer.parseInt(personalInformation.getBirthDate().substring(0, 4));
                    int month = Integer.parseInt(personalInformation.getBirthDate().substring(5, 7));
                    int day = Integer.parseInt(personalInformation.getBirthDate().substring(8));
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month - 1, day);
                    birthday = calendar.getTimeInMillis();
                }
            }
        }
    }

    private void setListeners() {

        // A click listener makes the root clickable, so taps on empty areas stop here instead of
        // reaching views behind this fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Used by both the save icon and the save text; checkData returns the first failing
        // message, or null when every rule passes.
        View.OnClickListener clickSave = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String checkedData = checkData();
                if(checkedData != null){
                    showToast(checkedData);
                    return;
                }
                sendEasyApplyData();
            }
        };
        imgSave.setOnClickListener(clickSave);
        txtSave.setOnClickListener(clickSave);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() == null){
                    return;
                }
                // Closing sends nothing; it only goes back.
                getActivity().onBackPressed();
            }
        });
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-evaluates whether to show the confirm link or the checkmark.
                handlePhoneNumber(editable == null ? null : editable.toString());
            }
        });
        txtConfirmPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTelefon fragmentTelefon = new FragmentTelefon();
                fragmentTelefon.parent3 = null;
                fragmentTelefon.parent = PersonalInfoFragment.this;
                // The number is passed as typed, leading 0 included, the same form setPhoneNumber
                // later receives and strips.
                fragmentTelefon.phoneNo = edtPhone.getText().toString();
                fragmentTelefon.edit = false;
                addFragment(fragmentTelefon);

            }
        });

        txtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() == null){
                    return;
                }
                hideKeyboard();
                // With no known date, the picker starts 16 years before now.
                if(birthday == -1){
                    birthday = System.currentTimeMillis() - ONE_YEAR_IN_MILLIS * 16;
                }
                final Calendar c = Calendar.getInstance();
                c.setTimeInMillis(birthday);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based, so the display adds 1 and pads both
                        // parts; 7 February 2005 arrives as month 1 and shows "07/02/2005", the
                        // first format setData parses.
                        c.set(year, month, day);
                        birthday = c.getTimeInMillis();
                        String birthDate = (day < 10 ? "0" + day : day) + "/" + ((month + 1) < 10 ? "0" + (month + 1) : (month + 1)) + "/" + year;
                        txtBirthday.setText(birthDate);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                // The limit is recomputed each time the dialog opens, so dates less than 16 years
                // ago can't be chosen.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - ONE_YEAR_IN_MILLIS * 16);
                datePickerDialog.show();
            }
        });
    }

    /**
     * Both indicators are hidden first, so text of 6 characters or fewer shows neither. Longer
     * text shows the confirm link unless it equals the confirmed number exactly, in which case it
     * shows the checkmark.
     */
    private void handlePhoneNumber(String text) {
        txtConfirmPhone.setVisibility(View.GONE);
        imgCheckPhone.setVisibility(View.GONE);
        if(text != null && text.length() > 6){
            if((phoneNumberConfirmed == null) || (!text.toString().equals(phoneNumberConfirmed))){
                txtConfirmPhone.setVisibility(View.VISIBLE);
                imgCheckPhone.setVisibility(View.GONE);
            }else{
                txtConfirmPhone.setVisibility(View.GONE);
                imgCheckPhone.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * url and mParams are fields of the base class and are overwritten on every send.
     */
    private void sendEasyApplyData(){
        url = getResources().getString(R.string.EASY_APPLY_DATA);
        RequestEasyApplyData requestObject = new RequestEasyApplyData();
        requestObject.method = "personalInformation";
        requestObject.input = new PersonalInformation();
        // The first character, the leading 0, is dropped and the prefix is sent separately as
        // "+40".
        requestObject.input.setPhone(edtPhone.getText().toString().substring(1));
        requestObject.input.setPhone_prefix("+40");
        requestObject.input.setCity(edtCity.getText().toString());
        requestObject.input.setBirthDate(txtBirthday.getText().toString());
        // Assigned before the request, so the success handler passes on exactly what was sent.
        personalInformation = requestObject.input;
        mParams = new HashMap<>();
        // The request object's toString output is sent as the single "json" form parameter.
        mParams.put("json", requestObject.toString());
        Log.d("Service URL:", url);
        showLoading();
        hideKeyboard();
        GsonRequest<EasyApplyDataResponse> jsonObjReq = new GsonRequest<>(Request.Method.POST,
                url, EasyApplyDataResponse.class, null, mParams,
                onResponseEasyApplyData(), this);
        jsonObjReq.setShouldCache(true);
        // A Volley policy with config.TIMEOUT_MS as the timeout, one retry and the default backoff
        // multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjReq);
    }


    private Response.Listener<EasyApplyDataResponse> onResponseEasyApplyData() {
        return new Response.Listener<EasyApplyDataResponse>()
        {
            @Override
            public void onResponse(final EasyApplyDataResponse response)
            {
                requestRunning = false;
                // A response that arrives after the fragment has been detached is dropped, because
                // there are no views or activity to update.
                if(!isAdded())
                {
                    Log.i("Requestul a venit dupa "," Probabil ar fi crapat");
                    return;
                }
                // status_code arrives as a string; any code other than 200 queues status_message
                // as an alert and keeps the screen open.
                if (Integer.parseInt(response.status_code) != 200) {
                    hideLoading();
                    Log.i("Service response status", response.status_code + " " + response.status_message);
                    AlertMaster.addToAlertQueue(response.status_message);
                } else {
                    if(listenerObject != null){
                        listenerObject.sendObject(personalInformation);
                    }
                    // The loading indicator stays up until the CV percent refresh calls back. If
                    // the server reports allStepsDone equal to 3, max_cv_percent is raised to at
                    // least 50 before the screen closes.
                    GlobalSingleton.getInstance().getCVPercentNow(new RefreshListener() {
                        @Override
                        public void doRefresh(boolean aceptare) {
                            if(response.results != null && response.results.allStepsDone == 3){
                                if(GlobalSingleton.getInstance().max_cv_percent < 50){
                                    GlobalSingleton.getInstance().max_cv_percent = 50;
                                }
                            }
                            hideLoading();
                            if(getActivity() != null){
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
            }
        };
    }

    private void hideKeyboard() {
        // The focused view is taken from config.context; with nothing focused, nothing is hidden.
        View view = config.context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Request body: method names the section being saved and input carries the values.
     */
    protected class RequestEasyApplyData extends RequestObject{
        String method;
        PersonalInformation input;
    }

    public static class EasyApplyDataResponse extends BaseResponse{
        public EasyApplyDataResults results;
    }

    /**
     * allStepsDone is compared with 3 after a successful save.
     */
    public static class EasyApplyDataResults implements Serializable {
        public String status;
        public int allStepsDone;
    }


    /**
     * Called with a confirmed number. setText fires the watcher while phoneNumberConfirmed still
     * holds the old value, so the lines after it set the checkmark state explicitly and then store
     * the number.
     */
    public void setPhoneNumber(String phoneNumber) {
        edtPhone.setText(phoneNumber);
        imgCheckPhone.setVisibility(View.VISIBLE);
        txtConfirmPhone.setVisibility(View.GONE);
        phoneNumberConfirmed = phoneNumber;
        gs.phone_confirmed = true;
        if(listenerObject != null){
            if(personalInformation == null){
                personalInformation = new PersonalInformation();
            }
            // Drops the leading 0 to match the stored form used in the request.
            personalInformation.phone = phoneNumberConfirmed.substring(1);
            listenerObject.sendObject(personalInformation);
        }
    }

    /**
     * Rules are checked in order and the first failure wins. The phone needs at least 10
     * characters, as in "0712345678". It must also match the confirmed number exactly and the flag
     * must be set, so editing it after confirmation means confirming again.
     */
    private String checkData() {
        if(edtPhone.getText() != null && edtPhone.getText().toString().isEmpty()){
            return "Trebuie să introduci numărul de telefon.";
        }
        if(edtPhone.getText().toString().length() < 10){
            return "Numărul de telefon este prea scurt.";
        }
        if(!gs.phone_confirmed || (phoneNumberConfirmed == null || !phoneNumberConfirmed.equals(edtPhone.getText().toString()))){
            return "Trebuie să confirmi numărul de telefon.";

        }
        if(edtCity.getText() != null && edtCity.getText().toString().isEmpty()){
            return "Trebuie să introduci un oraș.";
        }
        if(txtBirthday.getText() != null && txtBirthday.getText().toString().isEmpty()){
            return "Trebuie să introduci data nașterii.";
        }
        return null;
    }

}
