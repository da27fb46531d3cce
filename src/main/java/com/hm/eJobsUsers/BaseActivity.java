package com.hm.eJobsUsers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;

/**
 * Common base of the app's activities: error messages, session expiry and the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Number of jobs shown on the home screen; -1 while unknown.
     */
    public int jobsCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in every activity's onCreate, before a subclass calls setContentView, so the fonts
        // are ready when its layout is inflated.
        TypeFaces.init(getApplicationContext());
    }

    /**
     * Shows the message for about durationMs: a long toast from 3.5 s up, a short one below.
     */
    public void showGenericErr(String message, int durationMs) {
        // A null message shows nothing, and no toast is shown for an activity that is closing.
        if (message == null || isFinishing()) {
            return;
        }
        // Toast has only two lengths, e.g. 4000 gives LENGTH_LONG and 2000 gives LENGTH_SHORT.
        Toast.makeText(this, message, durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * The server rejected the session token: the stored user data is dropped, so the app is
     * logged out, and the user is told to log in again.
     */
    public void handleTokenInvalid() {
        GlobalSingleton.getInstance().deleteUserData();
        showGenericErr("Sesiunea a expirat. Te rugăm să te autentifici din nou.", 4000);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view, the decor view still gives this window's token.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
