/*
 * Edits one education entry of a CV in a form fragment. It either adds or updates a record through
 * the shared service caller, or, in easy-apply mode, posts the latest studies through a Volley
 * request. Callers set item, isFromEasyApply, latestStudies and easyApplyInstitutionTypeList
 * before onCreate, which picks the target url and title from them. onCreateView fills an
 * institution-type spinner, prefills the form, and wires the save, cancel and delete buttons and
 * two year pickers; picker results come back through onSelected, which writes years into item.
 * save validates the text fields and item's dates before sending, while delete asks for
 * confirmation and onOk sends the removal.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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
import com.hm.eJobsUsers.data.LatestStudies;
import com.hm.eJobsUsers.data.NomenclatorAdapter;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ServiceCaller;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.dialogs.ConfirmDialog;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.profil.CvResult;
import com.hm.eJobsUsers.ui.profil.Educatie;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the target of the confirm dialog (onOk) and of both date pickers (onSelected), and as
 * the click listener for the root view and the two period labels.
 */
public class EditeazaEducatie extends BaseCvEditFragment implements DialogClickListener, DatePickerFragment.DateSelectedListener, View.OnClickListener {

    View rootView;
    private EditText institutie,oras,profil,obs;
    private TextView perioada_start,perioada_end;
    CheckBox checkBox;
    private Spinner nivel_studii;
    private ScrollView scrollview;
    /**
     * Null when onCreate runs means add mode; onCreateView then replaces null with a fresh
     * Educatie, so later code can write dates into it without checks.
     */
    public Educatie item;
    private NomenclatorResult nivelstudii;
    NomenclatorAdapter adapter_studii;
    /**
     * Prefills the form in easy-apply mode; sendEasyApplyData replaces it with the object it
     * sends, and the response stores the returned id into that object.
     */
    public LatestStudies latestStudies;
    /**
     * Institution types offered in easy-apply mode; when null, the spinner falls back to the
     * niveleducatie nomenclator in the CV language.
     */
    public NomenclatorResult.NomenclatorItem[] easyApplyInstitutionTypeList;
    public boolean isFromEasyApply;
    public String fromCSRF;

    /**
     * Receives latestStudies after a successful easy-apply save, before the screen is closed.
     */
    public ObjectListener listenerObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // delete_url, url and title are all assigned before super.onCreate runs; in easy-apply
        // mode url is left untouched here and set later by sendEasyApplyData.
        delete_url = getResources().getString(R.string.DELETE_EDUCATIE);

        if (isFromEasyApply){
            title = R.string.title_cv_edu_studii;
        } else {
            // A non-null item means an existing entry, so the update endpoint is used; otherwise
            // the insert endpoint is used, with English titles when the CV language is en.
            if (item != null){
                url = getResources().getString(R.string.UPDATE_EDUCATIE);
                title = R.string.title_cv_edu_edit;
                if (gs.cv_lang.equalsIgnoreCase("en")){
                    title = R.string.title_cv_edu_edit_en;
                }
            }else{
                url = getResources().getString(R.string.INSERT_EDUCATIE);
                title = R.string.title_cv_edu_add;
                if (gs.cv_lang.equalsIgnoreCase("en")){
                    title = R.string.title_cv_edu_add_en;
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cv_editeaza_educatie2, container, false);

        rootView.setOnClickListener(this);

        // The nomenclator comes from the singleton, so the order values written below change those
        // shared item objects themselves.
        nivelstudii = GlobalSingleton.getInstance().getNomenclatoare().niveleducatie;
        checkBox = (CheckBox) rootView.findViewById(R.id.check1);
        if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")){
            checkBox.setText("Present");
        }

        NomenclatorResult.NomenclatorItem[] items = null;



        adapter_studii = null;

        // Easy-apply types win when present; otherwise the en or ro array is chosen by cv_lang,
        // and items stays null if the matching array is null.
        if (isFromEasyApply && easyApplyInstitutionTypeList != null){
            items = easyApplyInstitutionTypeList;

        } else if (nivelstudii != null) {

            if (gs.cv_lang.equalsIgnoreCase("en")) {
                if (nivelstudii.en != null) {
                    items = nivelstudii.en;
                }
            } else {
                if (nivelstudii.ro != null) {
                    items = nivelstudii.ro;
                }
            }

        }

        List<NomenclatorResult.NomenclatorItem> list = new ArrayList<NomenclatorResult.NomenclatorItem>();

        // id 1 is left out and id 9 is moved to the top of the list
        for (NomenclatorResult.NomenclatorItem item:items) {

            if (item.getID() != 1) {

                if (item.getID() == 9) {
                    // Sorting is by order, so id 9 (order 1) sorts ahead of every other kept id.
                    // Example: ids 1, 2, 3, 9 become orders 2, 3, 1 and sort to 9, 2, 3.
                    item.order = 1;
                } else {
                    item.order = item.getID();
                }
                list.add(item);
            }
        }

        Collections.sort(list, new Comparator<NomenclatorResult.NomenclatorItem>() {
            @Override
            public int compare(NomenclatorResult.NomenclatorItem o1, NomenclatorResult.NomenclatorItem o2) {
                return o1.order - o2.order;
            }
        });

        // The sorted list is copied into an array because the adapter is built from one; spinner
        // positions index this array, not the source nomenclator.
        NomenclatorResult.NomenclatorItem[] studii2 = new NomenclatorResult.NomenclatorItem[list.size()];

        for (int i = 0; i < list.size(); i++) {
            studii2[i] = list.get(i);
        }

        adapter_studii = new NomenclatorAdapter(getActivity(),R.layout.list_item_spinner,studii2);

        nivel_studii = (Spinner) rootView.findViewById(R.id.spinner_educatie_edu_nivel_studii);

        if (adapter_studii != null) {
            adapter_studii.setDropDownViewResource(R.layout.list_item_spinner_dropdown);
            nivel_studii.setAdapter(adapter_studii);
        }

        scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
        institutie = (EditText) rootView.findViewById(R.id.editText_edu_denumire_intitutie);
        oras = (EditText) rootView.findViewById(R.id.editText_edu_oras);
        profil = (EditText) rootView.findViewById(R.id.editText_edu_profil);
        obs = (EditText) rootView.findViewById(R.id.editText_edu_obs);

        perioada_start = (TextView) rootView.findViewById(R.id.bt_edu_perioada_start);
        perioada_end = (TextView) rootView.findViewById(R.id.bt_edu_perioada_end);

        perioada_start.setOnClickListener(this);
        perioada_end.setOnClickListener(this);

        if (item != null){

            // Compares ids case-insensitively as strings. The last match wins, and position 0 is
            // kept when the stored level is absent, for example id 1, which was filtered out.
            int index = 0;
            for (int i = 0;i < studii2.length;i++){

                if(studii2[i].id.equalsIgnoreCase(item.niveleducatie)){

                    index = i;
                }
            }

            nivel_studii.setSelection(index);

            institutie.setText(item.institutie);
            oras.setText(item.oras);
            profil.setText(item.profil);
            perioada_start.setText(item.data_admiterii);

            // "-1" stored as graduation date means studies are ongoing. The box is checked here
            // before its listener is attached below, so onSelected does not run and item keeps
            // "-1".
            if ("-1".equalsIgnoreCase(item.data_absolvirii)){
                perioada_end.setText("Prezent");

                if (lang.equalsIgnoreCase("en")){
                    perioada_end.setText("Present");
                }

                checkBox.setChecked(true);
            } else{
                perioada_end.setText(item.data_absolvirii);
            }

            obs.setText(item.observatii);

        } else{
            // Delete is hidden in add mode because there is no record to remove yet.
            rootView.findViewById(R.id.bt_delete).setVisibility(View.GONE);

            CvResult cv = new CvResult();
            item = new Educatie();


            String start = "Începând cu";
            String end = "Până în";

            if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")){
                start = "Since";
                end = "Until";
            }

            perioada_start.setText(start);
            perioada_end.setText(end);
        }

        TextView bt_save = (TextView) rootView.findViewById(R.id.bt_save);
        bt_save.setTypeface(TypeFaces.getMontSerratBold());
        bt_save.setText("Salvează");

        if (lang.equalsIgnoreCase("en")){
            bt_save.setText("Save");
        }



        rootView.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        rootView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity)getActivity()).hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        rootView.findViewById(R.id.bt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        // Any exception while relabelling, such as a view of another type, is swallowed so the
        // scroll, checkbox and easy-apply setup below still run.
        try{

            if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")){


           ((TextView) rootView.findViewById(R.id.tx_1)).setText("Education period");
           ((TextView) rootView.findViewById(R.id.tx_2)).setText("Institution name");
           ((TextView) rootView.findViewById(R.id.tx_3)).setText("City");
           ((TextView) rootView.findViewById(R.id.tx_4)).setText("Institution type");
           ((TextView) rootView.findViewById(R.id.tx_5)).setText("Profile / Domain");
           ((TextView) rootView.findViewById(R.id.tx_6)).setText("Observations");


                institutie.setHint("What is the school's name?");
                oras.setHint("Where did you study?");
                profil.setHint("What profile did you graduate?");
                obs.setHint("Describe your education");



                ((Button)rootView.findViewById(R.id.bt_save)).setText("Save");
                ((Button)rootView.findViewById(R.id.bt_cancel)).setText("Cancel");

            } else{

                ((TextView) rootView.findViewById(R.id.tx_1)).setText("Perioada de studiu");
                ((TextView) rootView.findViewById(R.id.tx_2)).setText("Numele instituției");
                ((TextView) rootView.findViewById(R.id.tx_3)).setText("Orasul");
                ((TextView) rootView.findViewById(R.id.tx_4)).setText("Tipul instituției");
                ((TextView) rootView.findViewById(R.id.tx_5)).setText("Profil / Specializare");
                ((TextView) rootView.findViewById(R.id.tx_6)).setText("Observații");


                institutie.setHint("Cum se numește școala?");
                oras.setHint("Unde ai studiat?");
                profil.setHint("Ce specializare ai absolvit?");
                obs.setHint("Descrie educația primită");

                ((Button)rootView.findViewById(R.id.bt_save)).setText("Save");
                ((Button)rootView.findViewById(R.id.bt_cancel)).setText("Cancel");
            }



        } catch (Exception e){

        }

        ((CustomScrollView)rootView.findViewById(R.id.scrollview)).setListener(new CustomScrollView.listeners() {
            @Override
            public void didScroll() {

                // Scrolling the form dismisses the soft keyboard for whichever view holds focus.
                View focus = rootView.findFocus();
                UIconfig.removeSoftKeyboard(focus);
            }
        },getActivity());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking routes through onSelected with senderId 1 and prezent true, which shows
                // Prezent/Present and stores "00-00-0000" as the graduation date.
                if (isChecked){
                    onSelected(0,0,0,1,true);


                }else{
                    String title = "Până în";

                    if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")){
                        title = "Until";
                    }

                    // Clearing the date makes save flag the end period in red until a new year is
                    // picked.
                    item.data_absolvirii = null;

                    perioada_end.setText(title);

                }
            }
        });

        // Easy-apply mode hides observations and delete, then copies each non-empty field of
        // latestStudies into both its view and item, so save's date checks see the prefilled
        // values.
        if (isFromEasyApply){
            rootView.findViewById(R.id.rl_parent_observations).setVisibility(View.GONE);
            rootView.findViewById(R.id.bt_delete).setVisibility(View.GONE);
            ((TextView)rootView.findViewById(R.id.txt)).setText("Studii");

            if (latestStudies != null){
                if (latestStudies.getData_admiterii() != null && !latestStudies.getData_admiterii().isEmpty()){
                    perioada_start.setText(latestStudies.getData_admiterii());
                    item.data_admiterii = latestStudies.getData_admiterii();
                }

                if (latestStudies.getData_absolvirii() != null && !latestStudies.getData_absolvirii().isEmpty()){
                    perioada_end.setText(latestStudies.getData_absolvirii());
                    item.data_absolvirii = latestStudies.getData_absolvirii();
                }

                // Either flag equal to 1 marks ongoing studies. Checking the box fires the
                // listener above, after which the label and item are overwritten with "Prezent",
                // and both flags are normalised to 1.
                if (latestStudies.getData_absolvirii_prezent() == 1 || latestStudies.getStill_learning_there() == 1){
                    checkBox.setChecked(true);
                    perioada_end.setText("Prezent");
                    item.data_absolvirii = "Prezent";
                    latestStudies.setData_absolvirii_prezent(1);
                    latestStudies.setStill_learning_there(1);
                }

                if (easyApplyInstitutionTypeList != null){
                    for(int i=0;i<easyApplyInstitutionTypeList.length;i++ ){

                        // Ids are compared as strings against the numeric niveleducatie. Only the
                        // first match is selected, at its place in the spinner's sorted list.
                        if (easyApplyInstitutionTypeList[i].id.equals(String.valueOf(latestStudies.getNiveleducatie()))) {
                            easyApplyInstitutionTypeList[i].selected = true;
                            item.niveleducatie = String.valueOf(latestStudies.getNiveleducatie());
                            // getPosition is looked up in the sorted adapter; a result below 0
                            // (type not in the spinner, for example id 1) is clamped to the first
                            // entry.
                            nivel_studii.setSelection(Math.max(0, adapter_studii.getPosition(easyApplyInstitutionTypeList[i])));
                            break;
                        }
                    }
                }

                if (latestStudies.getProfil() != null && !latestStudies.getProfil().isEmpty()){
                    profil.setText(latestStudies.getProfil());
                    item.profil = latestStudies.getProfil();
                }

                if (latestStudies.getInstitutie() != null && !latestStudies.getInstitutie().isEmpty()){
                    institutie.setText(latestStudies.getInstitutie());
                    item.institutie = latestStudies.getInstitutie();
                }

                if (latestStudies.getOras() != null && !latestStudies.getOras().isEmpty()){
                    oras.setText(latestStudies.getOras());
                    item.oras = latestStudies.getOras();
                }
            }
        }


        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Refreshes the screen title chosen in onCreate once the hosting activity exists.
        updateTitle();

    }


    /**
     * Tapping the root view reaches this method too but matches no case, so nothing opens.
     */
    @Override
    public void onClick(View v) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        String current_date = dateFormat.format(today);


        switch (v.getId()){

            case R.id.bt_edu_perioada_start:

                String start_date = current_date;

                if (!perioada_start.getText().toString().equalsIgnoreCase("selectează")){
                    start_date = perioada_start.getText().toString();
                }


                // The start picker gets the year currently shown on the end label, converted by
                // getCurrentMSDate, and uses request code 0.
                DialogFragment dateDialog = DatePickerFragment.newInstance(R.string.label_cv_exp_perioada_start, android.R.drawable.ic_dialog_info,Calendar.getInstance().get(Calendar.YEAR), 1,1, false,false,"Prezent",false,-1878394880L,getCurrentMSDate(perioada_end.getText().toString()),false,true);

                dateDialog.setTargetFragment(this,0);
                dateDialog.show(getActivity().getSupportFragmentManager(),"datePicker");

                UIconfig.removeSoftKeyboard(rootView.findFocus());
                break;

            case R.id.bt_edu_perioada_end:

                String end_date = current_date;

                if (!perioada_end.getText().toString().equalsIgnoreCase("selectează")){
                    end_date = perioada_end.getText().toString();
                }

                // The end picker is told whether the end label currently reads prezent or present
                // (any case), gets the start label's year in milliseconds, and uses request code
                // 1.
                DialogFragment dateDialog1 = DatePickerFragment.newInstance(R.string.label_cv_exp_perioada_start, android.R.drawable.ic_dialog_info,Calendar.getInstance().get(Calendar.YEAR), 1,1, true,false,"Prezent",false,end_date.equalsIgnoreCase("prezent") || end_date.equalsIgnoreCase("present"),getCurrentMSDate(perioada_start.getText().toString()),0,true,true);

                dateDialog1.setTargetFragment(this,1);
                dateDialog1.show(config.context.getSupportFragmentManager(),"datePicker");
                UIconfig.removeSoftKeyboard(rootView.findFocus());



                break;
        }

}

    /**
     * Turns a label into milliseconds. A year from 1001 to 2999 gives the current moment moved to
     * that year; for example "2015" gives today's date and time in 2015. A numeric value outside
     * that range gives 0, and non-numeric text such as "Until" or "Prezent" gives now minus 100
     * seconds.
     */
    private long getCurrentMSDate(String year){
        long cMilisec = 0;
        try{

            int y = Integer.parseInt(year);

            if (y < 3000 && y > 1000){
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR,y);

                cMilisec = calendar.getTimeInMillis();
            }

        } catch (Exception e){
            Date time = Calendar.getInstance().getTime();
            cMilisec = time.getTime() -100000;
        }

        return cMilisec;
    }






    /**
     * Sends the form as a latestStudies call to the easy-apply endpoint. The dates are taken from
     * the label text, and the ongoing flags are sent as -1 when the box is checked and 0
     * otherwise.
     */
    private void sendEasyApplyData(){
        url = getResources().getString(R.string.EASY_APPLY_DATA);

        RequestEasyApplyData requestEasyApplyData = new RequestEasyApplyData();

        requestEasyApplyData.method = "latestStudies";
        requestEasyApplyData.input = new LatestStudies();

        // Passing the previous id as idLastEducation lets a repeat save refer to the record
        // created by an earlier response.
        if (latestStudies != null && latestStudies.getId() != null){
            requestEasyApplyData.input.setIdLastEducation(latestStudies.getId());
        }

        requestEasyApplyData.input.setData_admiterii(perioada_start.getText().toString());
        requestEasyApplyData.input.setData_absolvirii(perioada_end.getText().toString());

        requestEasyApplyData.input.setData_absolvirii_prezent(checkBox.isChecked() ? -1 : 0);
        requestEasyApplyData.input.setStill_learning_there(checkBox.isChecked() ? -1 : 0);

        // 3 is the level sent when no branch below reads the spinner, which happens only for ro
        // when the position is out of range of the ro array.
        int niveleducatie = 3;

        // The spinner shows the list sorted and without id 1, so the level is read from the
        // selected item, not from the list at the spinner's position.
        if (easyApplyInstitutionTypeList != null && easyApplyInstitutionTypeList.length != 0 && easyApplyInstitutionTypeList.length >= nivel_studii.getSelectedItemPosition()){
            niveleducatie = ((NomenclatorResult.NomenclatorItem) nivel_studii.getSelectedItem()).getID();
        } else {
            if (gs.cv_lang.equalsIgnoreCase("ro")){
                if (nivelstudii.ro.length > nivel_studii.getSelectedItemPosition() && nivel_studii.getSelectedItemPosition() >= 0){
                    niveleducatie = ((NomenclatorResult.NomenclatorItem) nivel_studii.getSelectedItem()).getID();
                }
            } else {
                niveleducatie = ((NomenclatorResult.NomenclatorItem) nivel_studii.getSelectedItem()).getID();
            }
        }

        requestEasyApplyData.input.setNiveleducatie(niveleducatie);
        requestEasyApplyData.input.setProfil(profil.getText().toString());
        requestEasyApplyData.input.setInstitutie(institutie.getText().toString());
        requestEasyApplyData.input.setOras(oras.getText().toString());

        // The sent object becomes the new latestStudies, so the response handler attaches the
        // returned id to exactly what was sent.
        latestStudies = requestEasyApplyData.input;


        mParams = new HashMap<>();
        mParams.put("json", requestEasyApplyData.toString());

        Log.d("Service URL:", url);

        showLoading();
        hideKeyboard();

        // The request is posted with the serialized json parameter, the configured timeout and
        // Volley's default retry count and backoff, and its response is handled by
        // onResponseEasyApplyData.
        GsonRequest easyApplyDataResponse = new GsonRequest<>(Request.Method.POST, url, EasyApplyDataResponse.class, null, mParams, onResponseEasyApplyData(), this);
        easyApplyDataResponse.setShouldCache(true);
        easyApplyDataResponse.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(easyApplyDataResponse);
    }

    private Response.Listener<EasyApplyDataResponse> onResponseEasyApplyData() {
        return new Response.Listener<EasyApplyDataResponse>() {

            @Override
            public void onResponse(final EasyApplyDataResponse response) {
                // If the fragment is no longer attached, the response is only logged, and loading
                // is not hidden.
                requestRunning = false;

                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");

                } else {
                    if (Integer.parseInt(response.status_code) == 200) {

                        // The returned lastId is stored as both id and idLastEducation on
                        // latestStudies before that object is handed to listenerObject.
                        if (response.results != null && response.results.lastId != null){

                            if (latestStudies != null){
                                latestStudies.setId(response.results.lastId);
                                latestStudies.setIdLastEducation(response.results.lastId);
                            }

                        }



                        if (listenerObject != null){
                            listenerObject.sendObject(latestStudies);
                        }

                        GlobalSingleton.getInstance().getCVPercentNow(new RefreshListener() {
                            @Override
                            public void doRefresh(boolean didAdd) {

                                if(response.results != null){

                                    // allStepsDone equal to 3 raises max_cv_percent to at least 50
                                    // and never lowers it. Loading is hidden and the screen popped
                                    // only after the CV percentage refresh calls back.
                                    if (response.results.allStepsDone == 3){
                                        if (GlobalSingleton.getInstance().max_cv_percent<50){
                                            GlobalSingleton.getInstance().max_cv_percent = 50;
                                        }

                                    }

                                }

                                hideLoading();

                                if (getActivity() != null){
                                    getActivity().onBackPressed();
                                }

                            }
                        });



                    } else {

                        // On a non-200 status, the server's message is queued as an alert and the
                        // form stays open.
                        hideLoading();

                        Log.i("Service response status", response.status_code + " " + response.status_message);
                        AlertMaster.addToAlertQueue(response.status_message);
                    }

                }
            }
        };
    }

    /**
     * Uses the focused view of config.context; with no focused view nothing is hidden.
     */
    private void hideKeyboard(){

        View view = config.context.getCurrentFocus();
        if(view != null){

            InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }




    /**
     * Validation always runs in full before sending. Institution, city and profile are checked
     * through containers of type 33, and each date in item must be non-null and non-empty, with a
     * missing one turned red and a valid one reset to black.
     */
    @Override
    protected void save(){

        ArrayList<validationContainer> validations = new ArrayList<validationContainer>();

        validationContainer validation = new validationContainer();
        validation.field = profil;
        validation.placeholder = (TextView) rootView.findViewById(R.id.tx_5);
        validation.type = 33;
        validations.add(validation);

        validation = new validationContainer();
        validation.field = institutie;
        validation.placeholder = (TextView) rootView.findViewById(R.id.tx_2);
        validation.type = 33;
        validations.add(validation);

        validation = new validationContainer();
        validation.field = oras;
        validation.placeholder = (TextView) rootView.findViewById(R.id.tx_3);
        validation.type = 33;
        validations.add(validation);

        boolean validationCheck = true;

        if (item.data_admiterii != null){
            if (item.data_admiterii.length() == 0) {
                perioada_start.setTextColor(Color.RED);
                validationCheck = false;
            } else {
                perioada_start.setTextColor(Color.BLACK);
            }
        }else{
            perioada_start.setTextColor(Color.RED);
            validationCheck = false;
        }

        if (item.data_absolvirii != null){
            if (item.data_absolvirii.length() == 0) {
                perioada_end.setTextColor(Color.RED);
                validationCheck = false;
            } else {
                perioada_end.setTextColor(Color.BLACK);
            }
        }else{
            perioada_end.setTextColor(Color.RED);
            validationCheck = false;
        }

        // didValidate is evaluated first, so its scrolling to the first bad field happens even
        // when only a date is missing.
        if (didValidate(validations,true) && validationCheck){

            if (isFromEasyApply){
                sendEasyApplyData();

            } else {
                String val_institutie = institutie.getText().toString();
                String val_oras = oras.getText().toString();
                String val_profil = profil.getText().toString();
                String val_perioada_start = perioada_start.getText().toString();
                String val_perioada_end = perioada_end.getText().toString();
                String val_obs = obs.getText().toString();


                // The requestRunning flag blocks a second add or update while one is in flight.
                if (!requestRunning) {
                    requestRunning = true;
                    CvRequest requestObj = new CvRequest();

                    if (item != null) {
                        // If reading the id throws, the exception is ignored and id stays at its
                        // default of 0.
                        try {
                            requestObj.id = item.getId();
                        } catch (Exception e) {
                        }
                    }

                    requestObj.limba = lang;
                    requestObj.institutie = val_institutie;
                    requestObj.oras = val_oras;
                    requestObj.profil = val_profil;
                    requestObj.data_admiterii = val_perioada_start;
                    // The stored value is sent rather than the label text. It cannot be null here
                    // because validation passed. "00-00-0000" from the present checkbox, "-1" and
                    // "0" all become "-1", while a year such as "2019" is sent unchanged.
                    requestObj.data_absolvirii = item.data_absolvirii;

                    if (requestObj.data_absolvirii.equalsIgnoreCase("00-00-0000") || requestObj.data_absolvirii.equalsIgnoreCase("-1") ||requestObj.data_absolvirii.equalsIgnoreCase("0")){
                        requestObj.data_absolvirii = "-1";
                    }

                    requestObj.observatii = val_obs;
                    // The level is the id of the selected item in the sorted spinner list, not its
                    // position.
                    requestObj.niveleducatie = ((NomenclatorResult.NomenclatorItem) nivel_studii.getSelectedItem()).getID();


                    mParams = new HashMap<>();
                    mParams.put("json", requestObj.toString());

                    // The service caller is created lazily on the singleton, so later calls such
                    // as onOk reuse it.
                    if (GlobalSingleton.getInstance().rpc == null) {
                        GlobalSingleton.getInstance().rpc = new ServiceCaller(getActivity());
                    }

                    if (GlobalSingleton.getInstance().rpc != null) {
                        GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
                    }
                }
            }

        } else {
            AlertMaster.addToAlertQueue("Nu ai completat câmpurile obligatorii!");
        }

    }

    @Override
    protected void delete(){

        if (gs.cv_lang.equalsIgnoreCase("en")) {
            // Confirmation goes through ConfirmDialog with this fragment as target, and a positive
            // answer arrives in onOk.
            ConfirmDialog d = ConfirmDialog.newInstance("Confirmation",  "Are you sure you want to delete the" + " education" + " ?", android.R.drawable.ic_menu_delete);
            d.setTargetFragment(this, 0);
            d.show(getFragmentManager(), "ConfirmDialog");
        } else {
            ConfirmDialog d = ConfirmDialog.newInstance(getString(R.string.del_confirm_dialog_title),  getString(R.string.del_confirm_dialog_text) + " educația ?", android.R.drawable.ic_menu_delete);
            d.setTargetFragment(this, 0);
            d.show(getFragmentManager(), "ConfirmDialog");
        }

    }



    @Override
    public void onOk() {

        // Deletion sends only the entry's id and language to delete_url, guarded by the same
        // requestRunning flag as save.
        if (!requestRunning) {
            requestRunning = true;
            CvRequest requestObj = new CvRequest();
            requestObj.id = item.getId();
            requestObj.limba = lang;

            mParams = new HashMap<>();
            mParams.put("json", requestObj.toString());

            GlobalSingleton.getInstance().rpc.startRequest(this.delete_url, mParams, this);
        }
    }


    /**
     * Payload for add, update and delete, serialized by toString into the json parameter.
     * niveleducatie is the numeric nomenclator id, and data_absolvirii uses "-1" for ongoing
     * studies.
     */
    protected class CvRequest extends RequestObject {

        int id;
        String limba;
        String institutie;
        String oras;
        String profil;
        String data_admiterii;
        String data_absolvirii;
        int niveleducatie;
        String observatii;


    }

    @Override
    public void onSelected(int selected,int selected2,int selected3,int senderId,boolean prezent) {
        if (senderId == 0) {

            perioada_start.setText(Integer.toString(selected));
            item.data_admiterii = String.format("%d",selected);




        } else if (senderId == 1){

            if (!prezent){

                perioada_end.setText(Integer.toString(selected));
                item.data_absolvirii = String.format("%d",selected);


            } else {

                String title = "Prezent";

                if (lang.equalsIgnoreCase("en")){
                    title = "Present";
                }

                perioada_end.setText(title);
                // "00-00-0000" marks ongoing studies in item; save converts it to "-1" before
                // sending.
                item.data_absolvirii = "00-00-0000";

            }


        }

    }

    /**
     * Runs every container's check so each field can mark its own error. Scrolling targets the top
     * of the first failed placeholder with a non-zero top; for example, if fields with tops 300
     * and 500 fail, the view scrolls to 300.
     */
    private boolean didValidate(ArrayList<validationContainer> validations,boolean makeErrors) {

        boolean valid = true;
        int pos = 0;

        for (int i = 0; i < validations.size(); i++) {
            validationContainer v = validations.get(i);
            if (!v.validate()) {

                if (pos == 0) {
                    pos = v.placeholder.getTop();
                }

                if (makeErrors) {
                    scrollview.scrollTo(0, pos);
                }
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public String getScreenName() {
        // Name under which this screen is reported.
        return "Editează Educație";
    }

    /**
     * Reply to the easy-apply post: a status code and message, plus results with the new record
     * id.
     */
    public static class EasyApplyDataResponse extends BaseResponse {
        public EasyApplyDataResult results;
    }

    public static class EasyApplyDataResult implements Serializable {
        public String lastId;
        /**
         * Compared with 3 after a successful save to decide whether max_cv_percent is raised to
         * 50.
         */
        public int allStepsDone;
    }

    /**
     * Wraps the method name "latestStudies" and its LatestStudies input into the json sent by
     * sendEasyApplyData.
     */
    protected class RequestEasyApplyData extends RequestObject {
        String method;
        LatestStudies input;

    }
}
