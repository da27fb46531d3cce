/*
 * Shows three easy-apply steps (personal info, professional experience, studies), each a check
 * icon beside a tappable label, and tracks which steps are done. onCreateView binds the views,
 * wires the listeners, then asks the server for saved data; the reply fills `result` and turns
 * each filled step green. Tapping a label opens an editor fragment seeded from `result`, and the
 * editor's ObjectListener callback writes the returned object back into `result` and relabels the
 * step. `result` is shared by the load reply and all three callbacks and stays null until one of
 * them sets it. Once all three labels read their edit strings, the header changes and the two
 * navigation links appear.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.RequestHandler;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.EasyApplyResult;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.LatestStudies;
import com.hm.eJobsUsers.data.NoExperince;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.PersonalInformation;
import com.hm.eJobsUsers.data.ProfessionalExperience;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.staticContainer;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaEducatie;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaExperienta;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyApplyFragment  extends BaseFragment {

    public String anuntId;
    View rootView;

    ImageView imgCancel;
    TextView txtTitle;
    TextView txtSubtitle;

    LinearLayout llPersonalInfo;
    ImageView imgCheckPersonalInfo;
    TextView txtPersonalInfo;

    LinearLayout llProfessionalExperience;
    ImageView imgCheckProfessionalExperience;
    TextView txtProfessionalExperience;

    LinearLayout llStudies;
    ImageView imgCheckStudies;
    TextView txtStudies;

    TextView txtShowJobs;
    TextView txtCompleteCV;

    /**
     * Shared step data. The load reply replaces it whole, and each editor callback creates it if
     * it is still null. personalInformation, lastExperience or noExperience, and lastEducation
     * drive the check marks, and the cities, departments, industries and educationLevels maps seed
     * the editors.
     */
    EasyApplyResult result;
    public ObjectListener listenerObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the container attaches it. Views must be bound and
        // listeners set before the request starts, because the reply handler writes to these
        // views.
        rootView = inflater.inflate(R.layout.fragment_easy_apply, container, false);
        initViews();
        setListeners();
        getEasyApplyData();
        return rootView;
    }

    private void initViews() {
        imgCancel = (ImageView) rootView.findViewById(R.id.img_cancel);
        txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        txtSubtitle = (TextView) rootView.findViewById(R.id.txt_subtitle);
        llPersonalInfo = (LinearLayout) rootView.findViewById(R.id.ll_personal_info);
        imgCheckPersonalInfo = (ImageView) rootView.findViewById(R.id.img_personal_info);
        txtPersonalInfo = (TextView) rootView.findViewById(R.id.txt_personal_info);

        llProfessionalExperience = (LinearLayout) rootView.findViewById(R.id.ll_professional_experience);
        imgCheckProfessionalExperience = (ImageView) rootView.findViewById(R.id.img_professional_experience);
        txtProfessionalExperience = (TextView) rootView.findViewById(R.id.txt_professional_experience);

        llStudies = (LinearLayout) rootView.findViewById(R.id.ll_studies);
        imgCheckStudies = (ImageView) rootView.findViewById(R.id.img_studies);
        txtStudies = (TextView) rootView.findViewById(R.id.txt_studies);

        txtShowJobs = (TextView) rootView.findViewById(R.id.txt_show_jobs);
        txtCompleteCV = (TextView) rootView.findViewById(R.id.txt_complete_cv);
        // The string holds HTML markup, so it goes through Html.fromHtml. Among the lines here,
        // only the completion branches of the three callbacks set this link to VISIBLE.
        txtCompleteCV.setText(Html.fromHtml(getString(R.string.complete_cv)));
    }

    private void setListeners() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do not pass click event under this view
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so the back press is
                // skipped then.
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        txtPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoFragment fragment = new PersonalInfoFragment();
                // The editor gets null when the load has not returned, failed, or returned no
                // personal info.
                fragment.personalInformation = result != null ? result.personalInformation : null;
                fragment.listenerObject = new ObjectListener() {
                    @Override
                    public void sendObject(Object object) {
                        PersonalInformation personalInformation = (PersonalInformation) object;
                        // A null object leaves result untouched, but the completion check below
                        // still runs.
                        if (personalInformation != null) {
                            if(result == null) {
                                result = new EasyApplyResult();
                            }
                            result.personalInformation = personalInformation;
                            // Here phone and birthDate are only tested for null, and city must
                            // also be non-empty, along with the phone-confirmed flag. When the
                            // test fails the step keeps its previous icon and label, so a step
                            // already green stays green.
                            if (result.personalInformation.phone != null && result.personalInformation.city != null
                                    && !result.personalInformation.city.isEmpty() && result.personalInformation.birthDate != null
                                    && gs.phone_confirmed) {
                                imgCheckPersonalInfo.setImageResource(R.drawable.icon_checked_green);
                                txtPersonalInfo.setText(Html.fromHtml(getString(R.string.easy_apply_personal_info_edit)));
                            }
                        }

                        // Runs after every callback, so the header switches on whichever step is
                        // finished last.
                        if(areStepsComplete()) {
                            txtTitle.setText("FELICITĂRI!\nACUM POȚI APLICA RAPID LA ORICE JOB");
                            txtSubtitle.setText("Nu uita, totuși, să îți adaugi toate informațiile relevante în CV pentru a avea mai multe șanse de a fi chemat/ă la interviu.");
                            txtShowJobs.setVisibility(View.VISIBLE);
                            txtCompleteCV.setVisibility(View.VISIBLE);
                        }

                    }
                };
                addFragment(fragment, "PersonalInfoFragment");
            }
        });

        txtProfessionalExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CV language is written to the shared singleton before the editor is created,
                // and it keeps that value after the editor closes.
                GlobalSingleton.getInstance().cv_lang = "ro";
                GlobalSingleton.getInstance().cv_lang_display = "ro";
                EditeazaExperienta fragment = new EditeazaExperienta();
                fragment.listenerObject = new ObjectListener() {
                    @Override
                    public void sendObject(Object object) {
                        try {
                            if (object instanceof ProfessionalExperience) {
                                ProfessionalExperience professionalExperience = (ProfessionalExperience) object;
                                if(result == null) {
                                    result = new EasyApplyResult();
                                }
                                // An experience entry clears noExperience. The no-experience
                                // branch below leaves lastExperience as it was, and the load reply
                                // counts either field as done.
                                result.noExperience = null;
                                result.lastExperience = professionalExperience;
                                imgCheckProfessionalExperience.setImageResource(R.drawable.icon_checked_green);
                                txtProfessionalExperience.setText(Html.fromHtml(getString(R.string.easy_apply_professional_experience_edit)));
                            }
                            else if (object instanceof NoExperince) {
                                NoExperince noExperience = (NoExperince) object;
                                if(result == null) {
                                    result = new EasyApplyResult();
                                }
                                result.noExperience = noExperience;
                                imgCheckProfessionalExperience.setImageResource(R.drawable.icon_checked_green);
                                txtProfessionalExperience.setText(Html.fromHtml(getString(R.string.easy_apply_professional_experience_edit)));
                            }
                        }
                        catch(Exception e) {
                            // Any exception is only logged. The completion check below runs either
                            // way.
                            e.printStackTrace();
                        }

                        if(areStepsComplete()) {
                            txtTitle.setText("FELICITĂRI!\nACUM POȚI APLICA RAPID LA ORICE JOB");
                            txtSubtitle.setText("Nu uita, totuși, să îți adaugi toate informațiile relevante în CV pentru a avea mai multe șanse de a fi chemat/ă la interviu.");
                            txtShowJobs.setVisibility(View.VISIBLE);
                            txtCompleteCV.setVisibility(View.VISIBLE);
                        }
                    }
                };

                fragment.isFromEasyApply = true;
                // All seeds are null when nothing has loaded yet. With a result, a null map
                // becomes an empty list rather than null.
                fragment.professionalExperience = result != null ? result.lastExperience : null;
                fragment.noExperince = result != null ? result.noExperience : null;
                fragment.easyApplyCityList = result != null ? convertToArrayList(result.cities) : null;
                fragment.easyApplyDepartmentList = result != null ? convertToArrayList(result.departments) : null;
                fragment.easyApplyIndustryList = result != null ? convertToArrayList(result.industries) : null;
                addFragment(fragment, "EditeazaExperienta");
            }
        });

        txtStudies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSingleton.getInstance().cv_lang = "ro";
                GlobalSingleton.getInstance().cv_lang_display = "ro";
                EditeazaEducatie fragment = new EditeazaEducatie();
                fragment.listenerObject = new ObjectListener() {
                    @Override
                    public void sendObject(Object object) {
                        try {

                            // A wrong type throws ClassCastException, which is caught below. A
                            // null object passes the cast and changes nothing.
                            LatestStudies latestStudies = (LatestStudies) object;
                            if (latestStudies != null) {
                                if (result == null) {
                                    result = new EasyApplyResult();
                                }
                                result.lastEducation = latestStudies;
                                imgCheckStudies.setImageResource(R.drawable.icon_checked_green);
                                txtStudies.setText(Html.fromHtml(getString(R.string.easy_apply_studies_edit)));
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }

                        if(areStepsComplete()) {
                            txtTitle.setText("FELICITĂRI!\nACUM POȚI APLICA RAPID LA ORICE JOB");
                            txtSubtitle.setText("Nu uita, totuși, să îți adaugi toate informațiile relevante în CV pentru a avea mai multe șanse de a fi chemat/ă la interviu.");
                            txtShowJobs.setVisibility(View.VISIBLE);
                            txtCompleteCV.setVisibility(View.VISIBLE);
                        }
                    }
                };
                fragment.isFromEasyApply = true;
                fragment.latestStudies = result != null ? result.lastEducation : null;
                // A missing or empty educationLevels map becomes a zero-length array, never null,
                // while result is set.
                fragment.easyApplyInstitutionTypeList = result != null ? convertToNomenclator(result.educationLevels) : null;

                addFragment(fragment, "EditeazaEducatie");
            }
        });

        txtShowJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation works only when the host is MainActivity; under any other host the
                // tap does nothing.
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).goToHome();
                }
            }
        });

        txtCompleteCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).goToProfil();
                }
            }
        });
    }

    /**
     * Builds one staticContainer per map entry in the map's insertion order, with id 0, the key,
     * and the value passed twice. For example, {"7": "Iasi"} gives staticContainer(0, "7", "Iasi",
     * "Iasi"). A null or empty map gives an empty list, never null.
     */
    private ArrayList<staticContainer> convertToArrayList(LinkedHashMap<String, String> hashMap) {
        ArrayList<staticContainer> arrayList = new ArrayList<>();

        if(hashMap != null && hashMap.size() > 0) {
            // Snapshot of the keys, so index i lines up with hashMap.get for the same entry.
            Object[] keysList = hashMap.keySet().toArray();
            if(keysList != null) {
                for(int i = 0; i < hashMap.size(); i++) {
                    arrayList.add(new staticContainer(0, keysList[i].toString(), hashMap.get(keysList[i]), hashMap.get(keysList[i])));
                }
            }
        }
        return arrayList;
    }

    /**
     * Turns each map entry into an item via createItem(key, value), keeping insertion order, in an
     * array sized to the map. A null or empty map yields a zero-length array, so callers never
     * receive null.
     */
    private NomenclatorResult.NomenclatorItem[] convertToNomenclator(LinkedHashMap<String, String> hashMap) {
        NomenclatorResult.NomenclatorItem[] items = null;
        if(hashMap != null && hashMap.size() > 0) {
            // An instance is created only because createItem is called on an instance.
            NomenclatorResult temp = new NomenclatorResult();
            items = new NomenclatorResult.NomenclatorItem[hashMap.size()];
            Object[] keysList = hashMap.keySet().toArray();
            if(keysList != null) {
                for(int i = 0; i < hashMap.size(); i++) {
                    items[i] = temp.createItem(keysList[i].toString(), hashMap.get(keysList[i].toString()));
                }
            }
        }
        if(items == null) {
            items = new NomenclatorResult.NomenclatorItem[0];
        }
        return items;
    }

    /**
     * Loads the saved easy-apply data with method "index" and no input. The loading indicator is
     * hidden once the reply is handled or fails to be handled.
     */
    private void getEasyApplyData() {
        // url is a field of the base fragment, and it is reused here for the log line and the
        // request.
        url = getResources().getString(R.string.EASY_APPLY_DATA);
        RequestEasyApplyData requestObject = new RequestEasyApplyData();
        requestObject.method = "index";
        requestObject.input  = null;
        Log.d("Service URL:", url);
        showLoading();
        hideKeyboard();
        JSONObject jsonReq = null;
        try {
            // If requestObject.toString() is not valid JSON, an empty object is sent instead.
            jsonReq = new JSONObject(requestObject.toString());
        } catch (JSONException e) {
            jsonReq = new JSONObject();
            e.printStackTrace();
        }

        // A GET request carrying a JSON object. The reply is parsed into EasyApplyDataResponse
        // before it is handled.
        RequestHandler.getSingleton().startSimpleGETRequest(url, jsonReq, new RequestHandler.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject response) {
                try {
                    // A parse failure is logged and the loading indicator is hidden; every row
                    // stays unchecked.
                    EasyApplyDataResponse responseObject = GlobalSingleton.getInstance().getObjectMapper().readValue(response.toString(),EasyApplyDataResponse.class);
                    onResponseEasyApplyDataVolley(responseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        hideLoading();
                    }
                }
            }

            @Override
            public void onNoInternet() {

            }
        }, GlobalSingleton.context);
    }

    /*RESPONSE*/
    private Response.Listener<EasyApplyDataResponse> onResponseEasyApplyData() {
        return new Response.Listener<EasyApplyDataResponse>() {
            @Override
            public void onResponse(EasyApplyDataResponse response) {
                // Cleared before the detach check, so even a late reply resets the running flag.
                requestRunning = false;

                if (isAdded() == false) {
                    //fragment is dead
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }

                int status = Integer.parseInt(response.status_code);
                if (status != 200) {
                    hideLoading();
                    Log.i("Service response status", response.status_code + " " + response.status_message);
                    AlertMaster.addToAlertQueue(response.status_message);
                }
                else {
                    hideLoading();
                    result = response.results;
                    if(result.personalInformation != null && result.personalInformation.getPhone() != null && !result.personalInformation.getPhone().isEmpty()
                            && result.personalInformation.getBirthDate() != null && !result.personalInformation.getBirthDate().isEmpty()
                            && result.personalInformation.getCity() != null && !result.personalInformation.getCity().isEmpty()
                            && gs.phone_confirmed) {
                        imgCheckPersonalInfo.setImageResource(R.drawable.icon_checked_green);
                        txtPersonalInfo.setText(Html.fromHtml(getString(R.string.easy_apply_personal_info_edit)));
                    }
                    if(result.lastExperience != null || result.noExperience != null) {
                        imgCheckProfessionalExperience.setImageResource(R.drawable.icon_checked_green);
                        txtProfessionalExperience.setText(Html.fromHtml(getString(R.string.easy_apply_professional_experience_edit)));
                    }
                    if(result.lastEducation != null) {
                        imgCheckStudies.setImageResource(R.drawable.icon_checked_green);
                        txtStudies.setText(Html.fromHtml(getString(R.string.easy_apply_studies_edit)));
                    }
                }
            }
        };
    }

    /**
     * Handles the parsed reply: it clears requestRunning and drops the reply if the fragment is
     * detached. On a non-200 status it queues status_message as an alert and leaves result
     * unchanged. On 200 it replaces result, which discards anything an editor callback set
     * earlier, and turns each filled step green. It never reverts a green step and never updates
     * the completion header.
     */
    private void onResponseEasyApplyDataVolley(EasyApplyDataResponse response) {
        String msg = "EasyApplyFragment onResponseEasyApplyDataVolley";
        Log.i("VolleyRequest", msg);

        requestRunning = false;

        // Returns without hiding the loading indicator, because there is no live view to touch.
        if (isAdded() == false) {
            //fragment is dead
            Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
            return;
        }

        // A non-numeric status_code throws NumberFormatException. The caller's catch in
        // receivedJSON then hides the loading indicator.
        int status = Integer.parseInt(response.status_code);
        if (status != 200) {
            hideLoading();
            Log.i("Service response status", response.status_code + " " + response.status_message);
            AlertMaster.addToAlertQueue(response.status_message);
        }
        else {
            hideLoading();
            // If results is null, the next line throws; the exception goes back to receivedJSON's
            // catch after loading is already hidden.
            result = response.results;
            // Personal info counts only when phone, birth date and city are all non-empty and
            // gs.phone_confirmed is true. For example, a confirmed phone with an empty city stays
            // unchecked.
            if(result.personalInformation != null && result.personalInformation.getPhone() != null && !result.personalInformation.getPhone().isEmpty()
                    && result.personalInformation.getBirthDate() != null && !result.personalInformation.getBirthDate().isEmpty()
                    && result.personalInformation.getCity() != null && !result.personalInformation.getCity().isEmpty()
                    && gs.phone_confirmed) {
                imgCheckPersonalInfo.setImageResource(R.drawable.icon_checked_green);
                txtPersonalInfo.setText(Html.fromHtml(getString(R.string.easy_apply_personal_info_edit)));
            }
            // Either a last job or a no-experience answer marks this step done.
            if(result.lastExperience != null || result.noExperience != null) {
                imgCheckProfessionalExperience.setImageResource(R.drawable.icon_checked_green);
                txtProfessionalExperience.setText(Html.fromHtml(getString(R.string.easy_apply_professional_experience_edit)));
            }
            if(result.lastEducation != null) {
                imgCheckStudies.setImageResource(R.drawable.icon_checked_green);
                txtStudies.setText(Html.fromHtml(getString(R.string.easy_apply_studies_edit)));
            }
        }
    }

    /**
     * Compares each label's plain text with the HTML-stripped edit string. A label gets that text
     * only when its step is marked done, so true means all three were marked.
     */
    private boolean areStepsComplete() {
        if(txtPersonalInfo.getText().toString().equals(Html.fromHtml(getString(R.string.easy_apply_personal_info_edit)).toString())
                && txtProfessionalExperience.getText().toString().equals(Html.fromHtml(getString(R.string.easy_apply_professional_experience_edit)).toString())
                && txtStudies.getText().toString().equals(Html.fromHtml(getString(R.string.easy_apply_studies_edit)).toString())) {
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        // Focus comes from config.context rather than this fragment's activity. If nothing has
        // focus or the fragment is detached, nothing is hidden.
        View view = config.context.getCurrentFocus();
        if (view != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*REQUEST*/
    protected class RequestEasyApplyData extends RequestObject {
        String method;
        Object input;
    }

    /*RESPONSE*/
    public static class EasyApplyDataResponse extends BaseResponse {
        public EasyApplyResult results;
    }

}
