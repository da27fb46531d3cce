/*
 * Fragment that lists the steps still open after applying to a job ad: cover letter,
 * mini-interview and CV, each drawn as a row. afterApplyData must be assigned before onCreateView,
 * because initializeVariables converts its mini-interview maps to lists and checkSteps reads it
 * straight away. checkSteps picks each row's visibility and look from the request states in
 * afterApplyData, capped by check_steps_before_apply. When a step counts as done but its content
 * is missing locally, it fires a GET request whose handler writes the result back into
 * afterApplyData. Child fragments opened from the rows report through StepsListener, which
 * decrements check_steps_after_apply, redraws the rows and forwards afterApplyData to
 * listenerApplyData.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.RequestHandler;
import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.ui.ApplyDataListener;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CerinteAngajatorFragment extends BaseFragment {

    /**
     * Inflated in onCreateView; every findViewById goes through it, so initializeVariables and
     * listeners only work after inflation.
     */
    View rootView;

    /**
     * Passed to each child fragment and sent as anuntid in both fetches, which return early when
     * it is null; also stored as cover_letter_by_user / mini_interview_by_user once a step is
     * completed.
     */
    public String anuntId;
    /**
     * State shared with the caller and mutated in place by click callbacks and network handlers;
     * it must be non-null before the view is created.
     */
    public AfterApplyData afterApplyData;
    TextView txtLetter, txtCv, txtShowLetter, txtMiniInterview, txtShowMiniInterview;
    ImageView imgLetter, imgCv, imgMiniInterview;

    /**
     * Callback that ScrisoriAplicaFragment and MiniinterviuNouFragment use to hand results back;
     * each instance created here gives a body to only one of the two methods and leaves the other
     * empty.
     */
    public interface StepsListener
    {
        void getCoverLetter(String letter);
        void getMiniInterview(ArrayList<String> answers);
    }

    /**
     * Optional; when set it receives afterApplyData with arguments 1 and 0 on close and after each
     * step completed here.
     */
    public ApplyDataListener listenerApplyData;

    /**
     * Body of the GET_COVER_LETTER response, mapped by the shared ObjectMapper;
     * coverLetterByUser.content holds the letter text.
     */
    public static class CoverLetterResponse extends BaseResponse {
        public static class CoverLetterResult implements Serializable {
            public String content;
        }

        public CoverLetterResult coverLetterByUser;
    }

    /**
     * A LinkedHashMap keeps the answers in the order they were parsed, which is the order the
     * answer list is rebuilt in.
     */
    public static class MiniInterviewResponse extends BaseResponse {
        public LinkedHashMap<String, String> miniInterviewByUser;
    }

    /**
     * Request payload; its toString() output is parsed into the JSONObject sent with both fetches.
     */
    protected static class RequestSteps extends RequestObject {
        public String anuntid;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cerinte_angajatori, container, false);

        // Must run before checkSteps, which uses the views and the converted mini-interview lists.
        initializeVariables();
        checkSteps();

        listeners();

        return rootView;
    }

    private void initializeVariables() {

        imgLetter = rootView.findViewById(R.id.img_letter);
        imgCv = rootView.findViewById(R.id.img_cvs);
        imgMiniInterview = rootView.findViewById(R.id.img_mini_interview);
        txtLetter = rootView.findViewById(R.id.txt_letter);
        txtCv = rootView.findViewById(R.id.txt_cvs);
        txtMiniInterview = rootView.findViewById(R.id.txt_mini_interview);
        txtShowLetter = rootView.findViewById(R.id.txt_show_letter);
        txtShowMiniInterview = rootView.findViewById(R.id.txt_show_mini_interview);

        // checkSteps and the row handlers read only the list forms (miniInterviewQuestionsList,
        // miniInterviewAnswersList), so both conversions have to run first.
        afterApplyData.convertMiniInterviewQuestionsFromMapToList();
        afterApplyData.convertMiniInterviewAnswerFromMapToList();
    }

    private void listeners() {

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consuma click-ul ca sa nu ajunga la fragmentul din spatele acestui layout
            }
        });


        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the latest data to the parent before leaving, so it sees any step
                // completed on this screen.
                if (listenerApplyData != null) listenerApplyData.getData(afterApplyData, 1, 0);
                // getActivity() is null once the fragment is detached, so popping is skipped then.
                if (getActivity() != null) getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        rootView.findViewById(R.id.layout_letter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty editor opens only while no letter exists, with the string "false" also
                // treated as no letter; once a letter exists this row does nothing and
                // txtShowLetter is the way to view it.
                if (afterApplyData.content_cover_letter == null || afterApplyData.content_cover_letter.isEmpty() || afterApplyData.content_cover_letter.equals("false")) {
                    ScrisoriAplicaFragment scrisoriAplicaFragment = new ScrisoriAplicaFragment();
                    scrisoriAplicaFragment.anuntId = anuntId;
                    // An empty lastLetter starts the editor blank.
                    scrisoriAplicaFragment.lastLetter = "";
                    scrisoriAplicaFragment.listenerCoverLetter = new StepsListener() {
                        @Override
                        public void getCoverLetter(String coverLetter) {
                            // A null letter leaves the counters and rows untouched.
                            if (coverLetter != null) {
                                afterApplyData.content_cover_letter = coverLetter;
                                afterApplyData.cover_letter_by_user = anuntId;

                                // check_steps_after_apply is a numeric string counting the steps
                                // left, e.g. "2" becomes "1"; a non-numeric value throws
                                // NumberFormatException.
                                afterApplyData.check_steps_after_apply = String.valueOf(Integer.parseInt(afterApplyData.check_steps_after_apply) - 1);

                                // Redraw so the letter row switches to its checked state.
                                checkSteps();

                                if (listenerApplyData != null) listenerApplyData.getData(afterApplyData, 1, 0);
                            }
                        }

                        @Override
                        public void getMiniInterview(ArrayList<String> answers) {

                        }
                    };
                    addFragment(scrisoriAplicaFragment);
                }
            }
        });

        txtShowLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor filled with the current letter; no listener is set here, so
                // this fragment gets no callback from it.
                ScrisoriAplicaFragment scrisoriAplicaFragment = new ScrisoriAplicaFragment();
                scrisoriAplicaFragment.anuntId = anuntId;
                scrisoriAplicaFragment.lastLetter = afterApplyData.content_cover_letter;
                addFragment(scrisoriAplicaFragment);
            }
        });

        rootView.findViewById(R.id.layout_cvs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The CV row always opens the profile screen, whatever the CV states are.
                ProfilContainerFragment profilContainerFragment = new ProfilContainerFragment();
                addFragment(profilContainerFragment);
            }
        });

        rootView.findViewById(R.id.layout_mini_interview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the letter, the form opens for new answers only while the answer list is
                // missing or empty.
                if (afterApplyData.miniInterviewAnswersList == null || afterApplyData.miniInterviewAnswersList.size() <= 0) {
                    MiniinterviuNouFragment miniinterviuNouFragment = new MiniinterviuNouFragment();
                    miniinterviuNouFragment.anuntId = anuntId;
                    // Only the questions are passed, so the form starts without answers.
                    miniinterviuNouFragment.miniInterviewQuestions = afterApplyData.miniInterviewQuestionsList;
                    miniinterviuNouFragment.listenerMiniInterview = new StepsListener() {
                        @Override
                        public void getCoverLetter(String coverLetter) {

                        }

                        @Override
                        public void getMiniInterview(ArrayList<String> answers) {
                            // Null answers leave the counters and rows untouched.
                            if (answers != null) {
                                afterApplyData.miniInterviewAnswersList = answers;
                                afterApplyData.mini_interview_by_user = anuntId;

                                // Same countdown as the letter step, e.g. "1" becomes "0".
                                afterApplyData.check_steps_after_apply = String.valueOf(Integer.parseInt(afterApplyData.check_steps_after_apply) - 1);

                                checkSteps();

                                if (listenerApplyData != null) listenerApplyData.getData(afterApplyData, 1, 0);
                            }
                        }
                    };
                    addFragment(miniinterviuNouFragment);
                }
            }
        });

        txtShowMiniInterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiniinterviuNouFragment miniinterviuNouFragment = new MiniinterviuNouFragment();
                miniinterviuNouFragment.anuntId = anuntId;
                miniinterviuNouFragment.miniInterviewQuestions = afterApplyData.miniInterviewQuestionsList;
                // Passes both lists so the form shows the existing answers; no listener is
                // attached.
                miniinterviuNouFragment.answers = afterApplyData.miniInterviewAnswersList;
                addFragment(miniinterviuNouFragment);
            }
        });

    }

    /**
     * Walks the rows in a fixed order (letter, mini-interview, CV) and counts shown rows in
     * totalLayoutVisible. The letter row is never capped, while the later rows appear only while
     * the count is below check_steps_before_apply. Example: with a cap of "1" and a requested
     * letter, the letter row counts 1, so the mini-interview row takes the final else branch and
     * is hidden, and the CV row is hidden too. A request state of -1 means the step is hidden and
     * not counted.
     */
    private void checkSteps() {

        int totalLayoutVisible = 0;

        // Scrisoare de intentie
        if (afterApplyData.getCoverLetterRequestState() == -1) {
            imgLetter.setVisibility(View.GONE);
            txtLetter.setVisibility(View.GONE);
            txtShowLetter.setVisibility(View.GONE);
        } else {
            // The row shows as pending only when the state is 0 and the content is empty, "false"
            // or "0"; any other state, or state 0 with content present, shows it as done.
            if (afterApplyData.getCoverLetterRequestState() == 0 && (afterApplyData.content_cover_letter == null || afterApplyData.content_cover_letter.isEmpty() || afterApplyData.content_cover_letter.equals("false") || afterApplyData.content_cover_letter.equals("0"))) {
                // Lipseste scrisoarea
                imgLetter.setImageResource(R.drawable.next_tutorial);
                txtLetter.setText("Trimite scrisoare de intenție");
                txtLetter.setTextColor(getResources().getColor(R.color.colorLightBlue));
                txtShowLetter.setVisibility(View.GONE);
            } else {
                // Are scrisoare
                imgLetter.setImageResource(R.drawable.checked_green);
                txtLetter.setText("Ai adăugat scrisoare de intenție");
                txtLetter.setTextColor(getResources().getColor(R.color.black));
                txtShowLetter.setVisibility(View.VISIBLE);

                // The fetch is asynchronous; the row already shows as done, and the response
                // handler only stores the text without redrawing.
                if (afterApplyData.content_cover_letter == null || afterApplyData.content_cover_letter.isEmpty() || afterApplyData.content_cover_letter.equals("false")) {
                    // Daca nu are scrisoarea aici, incercam sa dam un request ca sa o luam de pe net
                    getCoverLetterByUser();
                }
            }

            // The letter row is counted whenever it is requested, with no check against the cap.
            totalLayoutVisible++;
        }

        // Mini interviu
        if (afterApplyData.getMiniInterviewRequestState() == -1) {
            imgMiniInterview.setVisibility(View.GONE);
            txtMiniInterview.setVisibility(View.GONE);
            txtShowMiniInterview.setVisibility(View.GONE);
        } else {
            // The "missing answers" branch also needs room under check_steps_before_apply. If the
            // count is already reached, the else-if below fails too and the row is set to GONE,
            // like the CV row.
            if (afterApplyData.getMiniInterviewRequestState() == 0 && (afterApplyData.miniInterviewAnswersList == null || afterApplyData.miniInterviewAnswersList.isEmpty()) && totalLayoutVisible < Integer.parseInt(afterApplyData.check_steps_before_apply)) {
                // Lipsesc raspunsurile
                imgMiniInterview.setImageResource(R.drawable.next_tutorial);
                txtMiniInterview.setText("Răspunde la mini-interviu");
                txtMiniInterview.setTextColor(getResources().getColor(R.color.colorLightBlue));
                txtShowMiniInterview.setVisibility(View.GONE);

                totalLayoutVisible++;
            } else if (totalLayoutVisible < Integer.parseInt(afterApplyData.check_steps_before_apply)) {
                // Are raspunsuri
                imgMiniInterview.setImageResource(R.drawable.checked_green);
                txtMiniInterview.setText("Ai răspuns la mini-interviu");
                txtMiniInterview.setTextColor(getResources().getColor(R.color.black));
                txtShowMiniInterview.setVisibility(View.VISIBLE);

                // Reached, for example, when the state marks the step done but the list is still
                // empty; the fetched answers fill the list later without a redraw.
                if (afterApplyData.miniInterviewAnswersList == null || afterApplyData.miniInterviewAnswersList.size() <= 0) {
                    // Raspunsurile nu sunt aici, le cerem de pe net
                    getMiniInterview();
                }

                totalLayoutVisible++;
            } else {
                imgMiniInterview.setVisibility(View.GONE);
                txtMiniInterview.setVisibility(View.GONE);
                txtShowMiniInterview.setVisibility(View.GONE);
            }
        }


        // The CV row is skipped when cv_request is "all" or the cap is already reached; cv_request
        // must be non-null here. Being last, the CV row is not added to the count.
        if (!afterApplyData.cv_request.equals("all") && totalLayoutVisible < Integer.parseInt(afterApplyData.check_steps_before_apply)) {


            if (afterApplyData.getCVEnRequestState() == -1 && afterApplyData.getCVRoRequestState() == -1) {
                // Nu sunt necesare CV-uri

                imgCv.setVisibility(View.GONE);
                txtCv.setVisibility(View.GONE);

            } else {

                // A single CV in state 0 is enough to show the row as pending.
                if (afterApplyData.getCVEnRequestState() == 0 || afterApplyData.getCVRoRequestState() == 0) {
                    // Are cel putin un CV care da eroare la download / nu a fost completat deloc
                    imgCv.setImageResource(R.drawable.next_tutorial);

                    // When both states are 0, neither branch matches and txtCv keeps whatever text
                    // it already had.
                    if (afterApplyData.getCVEnRequestState() == 0 && afterApplyData.getCVRoRequestState() != 0) {
                        // Lipsesete cel in engleza
                        txtCv.setText("Completează-ți CV-ul în engleză");
                    } else if (afterApplyData.getCVRoRequestState() == 0 && afterApplyData.getCVEnRequestState() != 0) {
                        // Lipsesete cel in romana
                        txtCv.setText("Completează-ți CV-ul în română");
                    }

                    txtCv.setTextColor(getResources().getColor(R.color.colorLightBlue));
                } else {
                    // Nu lipseste niciun CV cerut
                    imgCv.setImageResource(R.drawable.checked_green);

                    // Example: En 1 and Ro -1 gives the English-only text; En 1 and Ro 1 falls
                    // through to the text for both.
                    if (afterApplyData.getCVEnRequestState() == 1 && afterApplyData.getCVRoRequestState() != 1) {
                        // Are doar in engleza
                        txtCv.setText("Ai CV-ul în engleză completat");
                    } else if (afterApplyData.getCVRoRequestState() == 1 && afterApplyData.getCVEnRequestState() != 1) {
                        // Are doar in romana
                        txtCv.setText("Ai CV-ul în română completat");
                    } else {
                        // Are in ambele
                        txtCv.setText("Ai ambele CV-uri completate");
                    }

                    txtCv.setTextColor(getResources().getColor(R.color.black));
                }

            }

        } else {
            imgCv.setVisibility(View.GONE);
            txtCv.setVisibility(View.GONE);
        }

    }

    //#region Volley

    //#region CoverLetter

    private void getCoverLetterByUser() {

        // Without an ad id no request is sent.
        if (anuntId == null) return;
        // url and mParams are inherited fields; mParams is filled with the same JSON, but the
        // request below is given only url and obj.
        url = getResources().getString(R.string.GET_COVER_LETTER);
        RequestSteps requestSteps = new RequestSteps();
        requestSteps.anuntid = anuntId;

        mParams = new HashMap<>();
        mParams.put("json", requestSteps.toString());
        Log.d("Service URL:", url);


        JSONObject obj = null;
        try {
            // If toString() is not valid JSON, an empty object is sent instead, without anuntid.
            obj = new JSONObject(requestSteps.toString());
        } catch (JSONException e) {
            obj = new JSONObject();
            e.printStackTrace();
        }

        // Parses the reply into CoverLetterResponse with the shared ObjectMapper; any failure here
        // or in the handler is only printed. onNoInternet is empty, so when offline nothing is
        // fetched and no message is shown.
        RequestHandler.getSingleton().startSimpleGETRequest(url, obj, new RequestHandler.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject responseObject) {
                try {
                    CoverLetterResponse serviceResponse = GlobalSingleton.getInstance().getObjectMapper().readValue(responseObject.toString(), CoverLetterResponse.class);
                    onResponseCoverLetterVolley(serviceResponse);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void onNoInternet() {

            }
        }, GlobalSingleton.context);
    }

    /**
     * Volley-listener form of onResponseCoverLetterVolley, with the same status handling.
     */
    private Response.Listener<CoverLetterResponse> onResponseCoverLetter() {
        return new Response.Listener<CoverLetterResponse>() {
            @Override
            public void onResponse(CoverLetterResponse response) {
                requestRunning = false;
                // Drops the response when the fragment is no longer attached to its activity.
                if (!isAdded()) {
                    android.util.Log.i("Requestul a venit dupa ", "Probabil ar fi crapat");
                    return;
                }
                // status_code arrives as a string; a non-numeric value throws
                // NumberFormatException.
                int resultCode = Integer.parseInt(response.status_code);
                switch (resultCode) {
                    case 200:
                        afterApplyData.content_cover_letter = response.coverLetterByUser.content;
                        break;
                    // 301 is ignored: nothing is stored and no alert is queued.
                    case 301:
                        break;
                    default:
                        android.util.Log.i("Service response status", response.status_code + " " + response.status_message);
                        AlertMaster.addToAlertQueue(response.status_message);
                        break;
                }
            }
        };
    }

    /**
     * Called inside the try in receivedJSON, so exceptions raised here, such as a non-numeric
     * status or a 200 without coverLetterByUser, are caught and printed there.
     */
    private void onResponseCoverLetterVolley(CoverLetterResponse response) {
        android.util.Log.i("VolleyRequest", "CerinteAngajatorFragment onResponseCoverLetterVolley");
        // The inherited flag is cleared before the attachment check, so it is reset even when the
        // response is dropped.
        requestRunning = false;
        if (!isAdded()) {
            android.util.Log.i("Requestul a venit dupa ", "Probabil ar fi crapat");
            return;
        }
        int resultCode = Integer.parseInt(response.status_code);
        switch (resultCode) {
            case 200:
                // Stores the text only; the rows are not redrawn here.
                afterApplyData.content_cover_letter = response.coverLetterByUser.content;
                break;
            case 301:
                break;
            default:
                android.util.Log.i("Service response status", response.status_code + " " + response.status_message);
                // Any status other than 200 or 301 queues the server message as a user alert.
                AlertMaster.addToAlertQueue(response.status_message);
                break;
        }

    }

    //#endregion

    //#region Mini-interview

    private void getMiniInterview() {

        // Same request flow as getCoverLetterByUser, against GET_MINI_INTERVIU.
        if (anuntId == null) return;
        url = getResources().getString(R.string.GET_MINI_INTERVIU);
        RequestSteps requestSteps = new RequestSteps();
        requestSteps.anuntid = anuntId;

        mParams = new HashMap<>();
        mParams.put("json", requestSteps.toString());
        android.util.Log.d("Service URL:", url);


        JSONObject obj = null;
        try {
            obj = new JSONObject(requestSteps.toString());
        } catch (JSONException e) {
            obj = new JSONObject();
            e.printStackTrace();
        }

        // Parsing or handler failures are only printed, and onNoInternet does nothing, so the
        // answer list stays as it was.
        RequestHandler.getSingleton().startSimpleGETRequest(url, obj, new RequestHandler.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject responseObject) {
                try {
                    MiniInterviewResponse serviceResponse = GlobalSingleton.getInstance().getObjectMapper().readValue(responseObject.toString(), MiniInterviewResponse.class);
                    onResponseMiniInterviewVolley(serviceResponse);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void onNoInternet() {

            }
        }, GlobalSingleton.context);
    }

    /**
     * Volley-listener form of onResponseMiniInterviewVolley, with the same handling.
     */
    private Response.Listener<MiniInterviewResponse> onResponseMiniInterview() {
        return new Response.Listener<MiniInterviewResponse>() {
            @Override
            public void onResponse(MiniInterviewResponse response) {
                requestRunning = false;
                if (!isAdded()) {
                    android.util.Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
                int resultCode = Integer.parseInt(response.status_code);
                switch (resultCode) {
                    case 200:

                        // The list is created if absent and then cleared, so a reply replaces
                        // earlier answers instead of adding to them.
                        if (afterApplyData.miniInterviewAnswersList == null) {
                            afterApplyData.miniInterviewAnswersList = new ArrayList<>();
                        }

                        afterApplyData.miniInterviewAnswersList.clear();

                        if (response.miniInterviewByUser != null && response.miniInterviewByUser.size() > 0) {
                            // Example: a map {q1: "A", q2: "B"} gives the list ["A", "B"]; keys
                            // are used only to look up values in map order.
                            Object[] keys = response.miniInterviewByUser.keySet().toArray();

                            if (keys != null) {
                                for (int i = 0; i < response.miniInterviewByUser.size(); i++) {
                                    afterApplyData.miniInterviewAnswersList.add(response.miniInterviewByUser.get(keys[i]));
                                }
                            }
                        }
                        break;
                    case 301:
                        break;
                    default:
                        android.util.Log.i("Service response status", response.status_code + " " + response.status_message);
                        AlertMaster.addToAlertQueue(response.status_message);
                        break;
                }
            }
        };
    }

    /**
     * Called inside the try in receivedJSON, so a non-numeric status_code thrown here is caught
     * and printed there.
     */
    private void onResponseMiniInterviewVolley (MiniInterviewResponse response) {
        android.util.Log.i("VolleyRequest", "CerinteAngajatorFragment onResponseMiniInterviewVolley");
        requestRunning = false;
        if (!isAdded()) {
            android.util.Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
            return;
        }
        int resultCode = Integer.parseInt(response.status_code);
        switch (resultCode) {
            case 200:

                if (afterApplyData.miniInterviewAnswersList == null) {
                    afterApplyData.miniInterviewAnswersList = new ArrayList<>();
                }

                // A 200 with a missing or empty map leaves an empty list, which the next
                // checkSteps treats as missing answers.
                afterApplyData.miniInterviewAnswersList.clear();

                if (response.miniInterviewByUser != null && response.miniInterviewByUser.size() > 0) {
                    Object[] keys = response.miniInterviewByUser.keySet().toArray();

                    if (keys != null) {
                        // Keys are indexed by position up to the map size, so one answer is taken
                        // per entry.
                        for (int i = 0; i < response.miniInterviewByUser.size(); i++) {
                            afterApplyData.miniInterviewAnswersList.add(response.miniInterviewByUser.get(keys[i]));
                        }
                    }
                }
                break;
            // 301 leaves the answer list unchanged and queues no alert.
            case 301:
                break;
            default:
                // Other codes log the status and queue status_message for the user.
                android.util.Log.i("Service response status", response.status_code + " " + response.status_message);
                AlertMaster.addToAlertQueue(response.status_message);
                break;
        }
    }

    //#endregion

    //#endregion

}
