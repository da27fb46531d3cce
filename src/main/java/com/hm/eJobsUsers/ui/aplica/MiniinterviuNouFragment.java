/*
 * Builds a mini-interview screen from `miniInterviewQuestions`, adding a TextView/EditText pair
 * per non-empty question and tagging them question_N/answer_N so later methods find the fields by
 * scanning `rootLayout` children. When `answers` is supplied, those answers are shown read-only
 * and the send control is hidden. Otherwise the send control collects the texts, requires every
 * one to be non-empty, pads the list to five and POSTs them with `anuntId`. On a 200 status the
 * answers go to `listenerMiniInterview` and the screen closes. `isKeyboardOn` is written by the
 * activity's keyboard listener, field focus changes and taps on the layout, and a one-second timer
 * reapplies bottom padding from it.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MiniinterviuNouFragment extends BaseFragment {
    /**
     * Must be set before the view is created; null or empty strings in it are skipped when
     * drawing.
     */
    public ArrayList<String> miniInterviewQuestions;
    /**
     * On entry, a non-empty list switches the screen to read-only review. After sending, it holds
     * the submitted answers padded to five.
     */
    public ArrayList<String> answers;
    public String anuntId;
    public CerinteAngajatorFragment.StepsListener listenerMiniInterview;

    View rootView;
    LinearLayout rootLayout;
    TextView txtTrimite;
    /**
     * Shared between the keyboard listener, the field focus listeners, the layout tap handler and
     * the timer, which all run on the UI thread.
     */
    boolean isKeyboardOn;

    /**
     * Per-instance counter that gives each added pair its 1-based tag number.
     */
    int nrOfQuestions = 0;
    Timer paddingTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_miniinterviu_nou, container, false);
        // The no-op listener makes the root clickable, so taps do not reach views behind this
        // fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to do
            }
        });

        rootLayout = (LinearLayout) rootView.findViewById(R.id.layout_root);
        txtTrimite = (TextView) rootView.findViewById(R.id.txt_trimite);

        Activity currentActivity = getActivity();
        // The keyboard listener is only installed when the host is `MainActivity`, and it replaces
        // any listener already assigned there.
        if (currentActivity instanceof MainActivity) {
            ((MainActivity) getActivity()).listenerKeyboard = new RefreshListener() {
                @Override
                public void doRefresh(boolean isShowing) {
                    isKeyboardOn = isShowing;

                    if (isKeyboardOn) {
                        // Uses the size of the whole list, including skipped null or empty
                        // entries; 3 questions with the keyboard shown give 150dp.
                        rootLayout.setPadding(0, 0, 0, miniInterviewQuestions.size() * (int) config.convertDpToPixel(50));
                    } else {
                        rootLayout.setPadding(0, 0, 0, (int) config.convertDpToPixel(50));
                    }
                }
            };
        }

        //adjust the bottom margin when the keyboard appears
        paddingTimer = new Timer();
        // The activity is captured once here, so the timer keeps posting to that activity.
        final Activity finalCurrentActivity1 = currentActivity;
        // Once a second this resets the padding using 80dp steps (3 questions give 240dp), which
        // overrides the 50dp values set by the keyboard listener. The timer is cancelled when the
        // view is destroyed.
        paddingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (finalCurrentActivity1 != null) {
                    // `TimerTask` runs on the Timer's background thread, and views may only be
                    // changed on the UI thread. The `Thread` wrapper is only used as a `Runnable`,
                    // so no new thread starts.
                    finalCurrentActivity1.runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isKeyboardOn) {
                                rootLayout.setPadding(0, 0, 0, miniInterviewQuestions.size() * (int) config.convertDpToPixel(80));
                            } else {
                                rootLayout.setPadding(0, 0, 0, (int) config.convertDpToPixel(80));
                            }
                        }
                    }));
                }
            }
        }, 0, 1000);

        // Skipping null and empty items keeps the tag numbers contiguous, which `getAnswers`
        // relies on.
        if (miniInterviewQuestions != null) {
            for (String item : miniInterviewQuestions) {
                if (item != null && !item.isEmpty())
                    addQuestion(item);
            }
        }

        // Review mode fills the fields in order from the given answers and disables them, so they
        // cannot be edited or resent.
        if (answers != null && answers.size() > 0) {
            txtTrimite.setVisibility(View.GONE);
            putAnswers(answers);
            disableAnswers();
        }

        setListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so it no longer posts padding updates to a view that has been torn down.
        if (paddingTimer != null) {
            paddingTimer.cancel();
            paddingTimer = null;
        }
        super.onDestroyView();
    }

    private void setListeners() {
        // A tap on the layout marks the keyboard as hidden, so the next timer tick shrinks the
        // padding back.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKeyboardOn = false;
            }
        });

        rootView.findViewById(R.id.txt_trimite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is cleared before refilling, so repeated taps do not accumulate old
                // entries.
                if (answers == null) {
                    answers = new ArrayList<>();
                }
                answers.clear();

                boolean fillAll = true;

                for (EditText et : getAnswers()) {
                    answers.add(et.getText().toString());
                    if (et.getText().toString().isEmpty()) {
                        fillAll = false;
                    }
                }

                // When any field is empty, an alert is shown and nothing is sent, although
                // `answers` already holds this partial attempt.
                if (!fillAll) {
                    AlertMaster.addToAlertQueue("Nu a\u021bi r\u0103spuns la toate \u00eentreb\u0103rile");
                    return;
                }

                // `sendMiniInterview` always reads indexes 0 to 4, so shorter lists are padded; 2
                // questions get three empty strings appended.
                for (int i = answers.size(); i < 5; i++) {
                    answers.add("");
                }

                sendMiniInterview(answers);
            }
        });

        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * The counter is incremented before tagging, so the first pair is tagged question_1/answer_1.
     */
    private void addQuestion(String question) {
        nrOfQuestions++;
        LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextView.setMargins((int) config.convertDpToPixel(10), (int) config.convertDpToPixel(20), (int) config.convertDpToPixel(10), 0);

        TextView textView = new TextView(getActivity());
        textView.setTag("question_" + nrOfQuestions);
        textView.setLayoutParams(layoutParamsTextView);
        textView.setGravity(Gravity.START);
        textView.setText(question);
        textView.setTextSize(12f);
        textView.setTextColor(getResources().getColor(R.color.ejobs_gray));

        LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) config.convertDpToPixel(100));
        layoutParamsEditText.setMargins((int) config.convertDpToPixel(10), (int) config.convertDpToPixel(10), (int) config.convertDpToPixel(10), (int) config.convertDpToPixel(10));

        EditText editText = new EditText(getActivity());
        editText.setTag("answer_" + nrOfQuestions);
        editText.setLayoutParams(layoutParamsEditText);
        editText.setTextSize(12f);
        editText.setGravity(Gravity.TOP);
        editText.setPadding((int) config.convertDpToPixel(10), (int) config.convertDpToPixel(10), (int) config.convertDpToPixel(10), (int) config.convertDpToPixel(10));
        editText.setBackgroundColor(getResources().getColor(R.color.gray));
        // Moving between fields fires focus-out on one and focus-in on the other, leaving
        // `isKeyboardOn` true.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //the following adjustment is when the keyboard appears
                isKeyboardOn = hasFocus;
            }
        });

        rootLayout.addView(textView);
        rootLayout.addView(editText);
    }

    /**
     * Parses the number after "_" in each answer tag and inserts the field at that number minus
     * one. Because the pairs are added in increasing tag order, each insert lands at the end.
     * Question tags do not contain "answer", so they are ignored.
     */
    private ArrayList<EditText> getAnswers() {
        ArrayList<EditText> answers = new ArrayList<>();

        for (int j = 0; j < rootLayout.getChildCount(); j++) {
            View view = rootLayout.getChildAt(j);
            if (view.getTag() != null) {
                String tag = view.getTag().toString();
                if (tag.contains("answer")) {
                    int index = Integer.parseInt(tag.substring(tag.indexOf("_") + 1)) - 1;
                    answers.add(index, (EditText) view);
                }
            }
        }

        return answers;
    }

    private void disableAnswers() {
        for (int j = 0; j < rootLayout.getChildCount(); j++) {
            View view = rootLayout.getChildAt(j);
            if (view.getTag() != null && view.getTag().toString().contains("answer")) {
                view.setEnabled(false);
            }
        }
    }

    /**
     * Assigns the nth string to the nth answer field in layout order, so `answersToSet` needs at
     * least as many entries as there are fields.
     */
    private void putAnswers(ArrayList<String> answersToSet) {
        int index = 0;
        for (int j = 0; j < rootLayout.getChildCount(); j++) {
            View view = rootLayout.getChildAt(j);
            if (view.getTag() != null && view.getTag().toString().contains("answer")) {
                ((EditText) view).setText(answersToSet.get(index));
                index++;
            }
        }
    }

    /**
     * Without a job id the method returns silently and nothing is posted.
     */
    private void sendMiniInterview(ArrayList<String> answersMiniInterview) {
        if (anuntId == null) {
            return;
        }

        url = getResources().getString(R.string.SAVE_MINI_INTERVIU);

        RequestSendMiniInterview request = new RequestSendMiniInterview();
        request.anuntid = anuntId;
        // The request always has five slots, so the caller must pass at least five entries.
        request.question1 = answersMiniInterview.get(0);
        request.question2 = answersMiniInterview.get(1);
        request.question3 = answersMiniInterview.get(2);
        request.question4 = answersMiniInterview.get(3);
        request.question5 = answersMiniInterview.get(4);

        String json = request.toString();
        mParams = new HashMap<>();
        mParams.put("json", json);

        Log.d("Service URL:", url);
        GsonRequest<BaseResponse> myRequest = new GsonRequest<>(Request.Method.POST, url, BaseResponse.class, null, mParams, onResponseSendMiniInterview(), this);
        // Unlike the application request in the other fragment, this response is allowed into
        // Volley's cache.
        myRequest.setShouldCache(true);
        myRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1f));
        requestQueue.add(myRequest);
    }

    private void closeKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Serialized through its string form into the single "json" form parameter.
     */
    protected class RequestSendMiniInterview extends RequestObject {
        String anuntid;
        String question1;
        String question2;
        String question3;
        String question4;
        String question5;
    }

    private Response.Listener<BaseResponse> onResponseSendMiniInterview() {

        return new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse result) {
                requestRunning = false;
                // The response can arrive after the fragment is detached; returning here keeps the
                // code from touching a missing activity.
                if (!MiniinterviuNouFragment.this.isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }

                int statusCode = Integer.parseInt(result.status_code);

                switch (statusCode) {
                    case 200:
                        if (listenerMiniInterview != null) {
                            // Passes the padded five-entry list that was just sent.
                            listenerMiniInterview.getMiniInterview(answers);
                        }
                        closeKeyboard();
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                        break;
                    // A 301 status is ignored: no alert is shown and the screen stays open.
                    case 301:
                        break;

                    default:
                        // For any other status, the code and message are logged and the message is
                        // queued as an alert.
                        Log.i("Service response status", result.status_code + " " + result.status_message);
                        AlertMaster.addToAlertQueue(result.status_message);
                        break;
                }
            }
        };
    }
}
