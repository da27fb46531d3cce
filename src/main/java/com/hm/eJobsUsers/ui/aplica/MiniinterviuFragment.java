/*
 * Builds a mini-interview form from the `interviu` question strings, one inflated row per
 * question, and on the send button submits a job application as a JSON POST. The request carries
 * the CV language, the optional cover-letter content and the answers. Each inner `question` object
 * owns its row's `EditText` and keeps its `answer` string in sync with the typed text.
 * `doAplicaRequest` sends nothing if any answer is empty, and it blocks a second send through the
 * shared `requestRunning` flag until the response arrives. A 200 status pushes `FragmentSuccess`
 * with this fragment as its parent; `didAplicaWithSuccess` then notifies `myparent` with the job
 * id and navigates back.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.nomenclatoare.nomenclatorObj;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MiniinterviuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled in display order, so position i holds the answer to `interviu[i]` and later becomes
     * the map key "question" + (i + 1).
     */
    ArrayList<question> questions = new ArrayList<>();
    private boolean hasChanged;
    public nomenclatorObj scrisoare_selectata;
    public String jobid;
    public String jobName;
    public String jobCompany;
    public String language;
    public BaseFragment myparent;
    /**
     * Read only when the view is created, so it must be set before the fragment is shown; null or
     * empty means no questions are drawn.
     */
    public String[] interviu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_miniinterviu, null);
        // The empty `onClick` makes the root clickable, so taps are consumed here instead of
        // falling through to views beneath this fragment.
        view.setOnClickListener(this);

        LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.ll_miniinterviuParent);
        insertMiniinterviu(rootLayout);

        View trimite = view.findViewById(R.id.btn_miniinterviu_pasUrmator);
        trimite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the keyboard does not clear focus, so the focused field's listener may
                // not run; `validateAnswerLength` re-reads the text anyway before it is used.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // A null language, or any value other than "en"/"ro", makes the tap do nothing and
                // shows no message.
                if (language != null) {
                    if (language.equalsIgnoreCase("en")) {
                        doAplicaRequest("en");
                    } else if (language.equalsIgnoreCase("ro")) {
                        doAplicaRequest("ro");
                    }
                }
            }
        });

        return view;
    }

    public void insertMiniinterviu(LinearLayout rootLayout) {
        // With no questions, neither the header nor the trailing gap is added.
        if (interviu == null || interviu.length <= 0) {
            return;
        }

        rootLayout.addView(getMiniInterviuHeader());

        for (int i = 0; i < interviu.length; i++) {
            final String q = String.format("%d", i + 1);
            final String r = interviu[i];
            // The constructor inflates the row and reads the field's current (empty) text as the
            // initial answer.
            question question = new question(i, r);
            questions.add(question);
            rootLayout.addView(question.getView());
        }

        rootLayout.addView(View.inflate(config.context, R.layout.gap_big, null));
    }

    public View getMiniInterviuHeader() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View headerView = inflater.inflate(R.layout.q_header, null);

        TextView tv = (TextView) headerView.findViewById(R.id.text);
        tv.setText(Html.fromHtml("<b></b> Mini Interviu"));

        return headerView;
    }

    /**
     * Deliberately avoids short-circuiting, so every question refreshes its answer even after the
     * first empty one is found.
     */
    private boolean validateQuestions() {
        boolean ret = true;
        for (question question : questions) {
            if (!question.validateAnswerLength()) {
                ret = false;
            }
        }
        return ret;
    }

    private void doAplicaRequest(String lang) {
        // When offline, shows a toast, clears the loading state and replaces this screen with the
        // home fragment, so the form contents are lost.
        if (!gs.isConnected()) {
            Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            hideLoading();
            replaceFragment(new HomeFragment());
            return;
        }

        RequestAplica raplica = new RequestAplica();
        raplica.anuntid = jobid;

        // From the send button, lang is always "ro" or "en", so the else branch only runs for
        // other callers.
        if (lang.equalsIgnoreCase("ro")) {
            raplica.limba = "ro";
        } else if (lang.equalsIgnoreCase("en")) {
            raplica.limba = "en";
        } else {
            UIconfig.context = getActivity();
            UIconfig.makeDebugToast("Nu ai selectat limba CV-ului");
            return;
        }

        // Stored globally before the request is sent, even if the form turns out incomplete or the
        // request fails.
        GlobalSingleton.getInstance().setLastAppliedLang(raplica.limba);

        // Without a selected cover letter, `lof` stays null.
        if (scrisoare_selectata != null) {
            raplica.lof = scrisoare_selectata.content;
        }

        boolean completedMiniinterviu = true;
        // The map is created only when questions exist. With 3 questions the keys are
        // question1..question3. An empty answer is left out of the map and marks the form
        // incomplete, so nothing is posted.
        if (interviu != null && interviu.length > 0) {
            raplica.interview_answers = new HashMap<>();
            for (int i = 0; i < questions.size(); i++) {
                question question = questions.get(i);

                if (question.validateAnswerLength()) {
                    raplica.interview_answers.put("question" + (i + 1), question.answer);
                } else {
                    completedMiniinterviu = false;
                }
            }
        }

        if (completedMiniinterviu) {
            UIconfig.context = getActivity();
            String jobj = raplica.toString();
            mParams = new HashMap<>();
            mParams.put("json", jobj);

            // Set here and cleared only in `onApplyResponse`, which keeps a double tap from
            // posting twice while a request is pending.
            if (!requestRunning) {
                requestRunning = true;
                url = getResources().getString(R.string.APPLY_2_JOB);
                GsonRequest<BaseResponse> myRequest = new GsonRequest<BaseResponse>(Request.Method.POST, url,
                        BaseResponse.class, null, mParams, onApplyResponse(), this);
                myRequest.setShouldCache(false);
                // Allows one retry using the same timeout, since the backoff multiplier is 1.
                myRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1f));
                requestQueue.add(myRequest);
            } else {
                Log.i("ScrisoriFragment", "request is already running");
            }
        }else{
            UIconfig.context = getActivity();
            UIconfig.makeDebugToast("Nu ai completat mini-interviul");
        }
    }

    private Response.Listener<BaseResponse> onApplyResponse() {
        return new Response.Listener<BaseResponse>() {

            @Override
            public void onResponse(BaseResponse result) {
                Log.i("Scrisori", "onResponse");
                // `status_code` arrives as a string and is parsed to choose the branch.
                int statusCode = Integer.parseInt(result.status_code);

                switch (statusCode) {
                    case 200:
                        Log.i("Service response status", result.status_message);
                        goToSuccesAplica();
                        break;
                    default:
                        Log.i("Service response status", result.status_message);
                        try {
                            // Any non-200 status queues the server message as an alert; exceptions
                            // from the queue are swallowed so the flag below is still reset.
                            AlertMaster.addToAlertQueue(result.status_message);
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                }

                // Reset after both branches, so the user can send again after an error.
                requestRunning = false;
            }

        };
    }

    /**
     * Uses `add` rather than `replace`, so this fragment stays underneath and can receive
     * `didAplicaWithSuccess`. `commitAllowingStateLoss` avoids an exception when the response
     * arrives after the activity state was saved.
     */
    public void goToSuccesAplica() {

        FragmentSuccess fragS = new FragmentSuccess();
        fragS.jobName = this.jobName;
        fragS.jobCompany = this.jobCompany;
        fragS.parent = this;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragS);
        transaction.addToBackStack("");
        transaction.commitAllowingStateLoss();

    }

    /**
     * Lets the parent refresh its view of this job id, then leaves the screen through the
     * activity's back handling.
     */
    public void didAplicaWithSuccess() {
        if (myparent != null) {
            myparent.shouldRefreshForAplica(jobid);
        }
        gs.context.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * `device` and `location` are fixed values sent with every application; `interview_answers`
     * stays null when there are no questions.
     */
    protected class RequestAplica extends RequestObject {
        String anuntid;
        String device = "4";
        String location = "0";
        String limba;
        String lof;
        public HashMap<String, String> interview_answers;
    }

    /**
     * Ties one question string to its inflated row; `answer` is only as current as the last
     * `updateAnswer` call.
     */
    class question {
        private View fullQuestionView;
        private TextView questionText;
        private EditText editText;

        public int index;
        public String question;
        public String answer = "";

        question(int index, String q) {
            this.index = index;
            this.question = q;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.fullQuestionView = inflater.inflate(R.layout.q_content, null);

            editText = (EditText) fullQuestionView.findViewById(R.id.edt);
            editText.setBackgroundColor(Color.rgb(242, 242, 242));
            questionText = (TextView) fullQuestionView.findViewById(R.id.txt);
            questionText.setText(q);

            // On focus loss the answer is refreshed; the validation result is ignored here.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        updateAnswer();
                        validateAnswerLength();
                    }
                }
            });
            updateAnswer();
        }

        public View getView() {
            return this.fullQuestionView;
        }

        public void updateAnswer() {
            answer = editText.getText().toString();
        }

        /**
         * Re-reads the field first, so the result reflects the current text even if focus never
         * left it. Only emptiness is checked, so a single space counts as answered.
         */
        public boolean validateAnswerLength() {
            updateAnswer();
            return this.answer.length() != 0;
        }
    }
}
