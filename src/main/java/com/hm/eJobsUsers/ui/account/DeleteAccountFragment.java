/*
 * Guides the user through choosing a reason for deleting the account and, after a confirmation
 * popup, posts the deletion request. Four rows act as a radio group: each tap resets all rows with
 * closeViews, opens the chosen one and stores its number in currentReason. Only the fourth row
 * reveals a free-text field. The delete button runs checkData and either toasts its message or
 * shows rlAlert. The popup's delete button calls deleteAccount, whose handler on status 200 clears
 * the user data, logs out of Facebook when a profile exists and replaces the screen with
 * HomeFragment. The texts of the first three rows carry clickable spans that open notifications or
 * the profile.
 */
package com.hm.eJobsUsers.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import java.util.HashMap;

public class DeleteAccountFragment extends BaseFragment {

    View rootView;
    ImageView imgStep01, imgStep02, imgStep03, imgStep04;
    TextView txtStep01, txtStep02, txtStep03, txtStep04;
    RelativeLayout rlStep01, rlStep02, rlStep03, rlStep04, rlAlert;
    EditText edtStep04;

    /**
     * 0, the int default, means no reason picked; 1 to 4 match the four rows in order.
     */
    int currentReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_delete_account, container, false);
        // Views must be found before setListeners runs, since it uses rlAlert and the step views.
        initViews();
        setListeners();
        return rootView;
    }

    private void initViews() {
        imgStep01 = rootView.findViewById(R.id.img_step_01);
        imgStep02 = rootView.findViewById(R.id.img_step_02);
        imgStep03 = rootView.findViewById(R.id.img_step_03);
        imgStep04 = rootView.findViewById(R.id.img_step_04);
        txtStep01 = rootView.findViewById(R.id.txt_step_01);
        txtStep02 = rootView.findViewById(R.id.txt_step_02);
        txtStep03 = rootView.findViewById(R.id.txt_step_03);
        txtStep04 = rootView.findViewById(R.id.txt_step_04);
        rlStep01 = rootView.findViewById(R.id.rl_step_01);
        rlStep02 = rootView.findViewById(R.id.rl_step_02);
        rlStep03 = rootView.findViewById(R.id.rl_step_03);
        rlStep04 = rootView.findViewById(R.id.rl_step_04);
        edtStep04 = rootView.findViewById(R.id.edt_step_04);
        rlAlert = rootView.findViewById(R.id.rl_alert);

        // Starts with every row closed, matching currentReason at 0.
        closeViews();
        setTexts();
    }

    /**
     * Resets every row to the unchecked icon with its panel hidden, and hides the fourth row's
     * text field while keeping the text already in it.
     */
    private void closeViews() {
        imgStep01.setImageResource(R.drawable.round_black);
        imgStep02.setImageResource(R.drawable.round_black);
        imgStep03.setImageResource(R.drawable.round_black);
        imgStep04.setImageResource(R.drawable.round_black);
        rlStep01.setVisibility(View.GONE);
        rlStep02.setVisibility(View.GONE);
        rlStep03.setVisibility(View.GONE);
        rlStep04.setVisibility(View.GONE);
        edtStep04.setVisibility(View.GONE);
    }

    private void openView(ImageView img, RelativeLayout rl) {
        img.setImageResource(R.drawable.round_black_check);
        rl.setVisibility(View.VISIBLE);
    }

    private void setTexts() {
        String string01 = getString(R.string.stergere_cont_step_01);
        SpannableString spannableString01 = new SpannableString(string01);

        ClickableSpan clickableSpan01 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                addFragment(new NotificationFragment(), "NotificationFragment");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline so the span looks like plain text.
                ds.setUnderlineText(false);
            }
        };

        // The string resource must contain that word; the span runs from there to just before the
        // last character, which stays unclickable.
        spannableString01.setSpan(clickableSpan01, string01.indexOf("Notificări"), string01.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtStep01.setText(spannableString01);
        // LinkMovementMethod routes taps to the span, and the transparent highlight hides the tap
        // background.
        txtStep01.setMovementMethod(LinkMovementMethod.getInstance());
        txtStep01.setHighlightColor(Color.TRANSPARENT);

        String string02 = getString(R.string.stergere_cont_step_02);
        SpannableString spannableString02 = new SpannableString(string02);

        ClickableSpan clickableSpan02 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Goes to the profile only when the fragment is hosted by MainActivity.
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).goToProfil();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        spannableString02.setSpan(clickableSpan02, string02.indexOf("pagina de CV"), string02.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtStep02.setText(spannableString02);
        txtStep02.setMovementMethod(LinkMovementMethod.getInstance());
        txtStep02.setHighlightColor(Color.TRANSPARENT);

        String string03 = getString(R.string.stergere_cont_step_03);
        SpannableString spannableString03 = new SpannableString(string03);
        // The same span object is reused, so the link in step 3 also opens the profile.
        spannableString03.setSpan(clickableSpan02, string03.indexOf("pagina de CV"), string03.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtStep03.setText(spannableString03);
        txtStep03.setMovementMethod(LinkMovementMethod.getInstance());
        txtStep03.setHighlightColor(Color.TRANSPARENT);
    }

    protected class RequestDeteleAccount extends RequestObject {
        int del_reason;
        String del_reason_desc;
    }

    private void deleteAccount() {
        url = getResources().getString(R.string.DELETE_ACCOUNT);

        RequestDeteleAccount requestDeleteAcc = new RequestDeteleAccount();
        requestDeleteAcc.del_reason = this.currentReason;
        // Taken from the text field whatever the reason, so text typed under option 4 is still
        // sent after switching to another option.
        requestDeleteAcc.del_reason_desc = edtStep04.getText().toString();

        mParams = new HashMap<>();
        // The request travels as one form parameter named json holding the object's toString.
        mParams.put("json", requestDeleteAcc.toString());

        Log.d("Service URL:", url);

        // The loading indicator shown here is hidden only in the response handler.
        showLoading();
        hideKeyboard();

        GsonRequest<BaseResponse> request = new GsonRequest<>(Request.Method.POST, url, BaseResponse.class, null, mParams, onResponseDelete(), this);
        request.setShouldCache(true);
        // Volley retry policy: config.TIMEOUT_MS timeout and one retry, with backoff multiplier 1
        // doubling the timeout for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1));
        requestQueue.add(request);
    }


    private void hideKeyboard() {
        // Focus is read from config.context, while the input manager comes from getActivity();
        // nothing happens without a focused view or an attached activity.
        View view = config.context.getCurrentFocus();
        if (view != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private Response.Listener<BaseResponse> onResponseDelete() {
        return response -> {
            Log.d("GsonRequest", "DeleteAccountFragment onResponseDelete");
            // Cleared first, so it is reset even when the fragment is gone.
            requestRunning = false;

            // A response arriving after the fragment was detached is dropped, because the steps
            // below need resources and fragment transactions.
            if (!isAdded()) {
                Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                return;
            }

            // status_code arrives as a string, and a non-numeric value throws here. Any code other
            // than 200 shows the server's message and leaves the screen open.
            if (Integer.parseInt(response.status_code) != 200) {
                hideLoading();
                Log.i("Service response status", response.status_code + " " + response.status_message);
                AlertMaster.addToAlertQueue(response.status_message);
            } else {
                hideLoading();
                gs.cleanApplicationVizibility();
                gs.deleteUserData();
                // Logs out of the Facebook SDK only when a profile is cached.
                Profile currentProfile = Profile.getCurrentProfile();
                currentProfile = Profile.getCurrentProfile();
                if (currentProfile != null) {
                    LoginManager.getInstance().logOut();
                }
                rereplaceFragment(new HomeFragment());
            }
        };
    }

    /**
     * Returns the first message to show, or null when the choice may be submitted. Reason 4 needs
     * text: empty input gives one message and fewer than 5 characters after trimming gives
     * another, for example "  ab " trims to "ab", which has length 2.
     */
    private String checkData() {
        if (this.currentReason == 0) { // nici macar un radio button ales?
            return "Nu ai selectat un motiv pentru a șterge contul eJobs";
        }
        if (this.currentReason == 4) { // ultima optiune
            if (edtStep04.getText().toString().isEmpty()){
                return "Nu ați introdus motivul";
            }
            else if (edtStep04.getText().toString().trim().length() < 5){
                return "Vă rugăm dezvoltați motivul";
            }
        }
        return null;
    }

    private void setListeners() {
        // The empty listeners here and on rlAlert make those views clickable, so taps are consumed
        // there instead of reaching views underneath.
        rootView.setOnClickListener(view -> {

        });

        rootView.findViewById(R.id.img_close).setOnClickListener(view -> {
            config.context.onBackPressed();
        });

        rootView.findViewById(R.id.txt_delete).setOnClickListener(view -> {
            hideKeyboard();
            // Validation runs before the popup, so the confirmation is shown only for a valid
            // choice.
            String data = checkData();
            if (data != null){
                showToast(data);
                return;
            }
            rlAlert.setVisibility(View.VISIBLE); // se activeaza popup-ul de confirmare
        });

        rootView.findViewById(R.id.img_alert_close).setOnClickListener(view -> { // inchide popup-ul
            rlAlert.setVisibility(View.GONE);
        });

        rootView.findViewById(R.id.txt_alert_delete).setOnClickListener(view -> { // asta se intampla ca sa stearga contul
            deleteAccount();
        });

        rootView.findViewById(R.id.ll_step_01).setOnClickListener(view -> { // primul buton
            closeViews();
            openView(imgStep01, rlStep01);
            currentReason = 1;
            hideKeyboard();
        });

        rootView.findViewById(R.id.ll_step_02).setOnClickListener(view -> { // al doilea buton
            closeViews();
            openView(imgStep02, rlStep02);
            currentReason = 2;
            hideKeyboard();
        });

        rootView.findViewById(R.id.ll_step_03).setOnClickListener(view -> { // al treilea buton
            closeViews();
            openView(imgStep03, rlStep03);
            currentReason = 3;
            hideKeyboard();
        });

        // Only this option shows the free-text field that checkData requires for reason 4.
        rootView.findViewById(R.id.ll_step_04).setOnClickListener(view -> { // ultima optiune
            closeViews();
            openView(imgStep04, rlStep04);
            edtStep04.setVisibility(View.VISIBLE);
            currentReason = 4;
            hideKeyboard();
        });

        rlAlert.setOnClickListener(view -> {

        });
    }
}
