/*
 * Edit text that, when Back reaches it before the input method, hides the soft keyboard and calls
 * an optional listener with doRefresh(false).
 */
package com.hm.eJobsUsers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.hm.eJobsUsers.ui.RefreshListener;

public class CustomEditText extends AppCompatEditText {

    /**
     * May stay null, in which case Back only hides the keyboard.
     */
    private RefreshListener keyboardListener;

    public void setKeyboardListener(RefreshListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0);
            Log.e("wwwwwww", "closed");
            if (keyboardListener != null)
                keyboardListener.doRefresh(false);
        }
        // Returning false leaves the Back event unconsumed, so the usual Back handling still runs
        // after the keyboard is hidden.
        return false;
    }
}
