/*
 * Holds app-wide static UI state: a shared Context, mode flags and counters, and helpers for
 * queuing debug messages and for hiding or showing the soft keyboard. The dialogs in this package
 * set the shared context before they queue a message, and the one-argument removeSoftKeyboard
 * depends on that same field.
 */
package com.hm.eJobsUsers.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.eJobsUsers.AlertMaster;

public class UIconfig {
    /**
     * Written by MultiselectDialog on every click and by smartSelectDialog when empty; the
     * one-argument removeSoftKeyboard needs it set.
     */
    static public Context context;
    static Toast toast = null;

    public static boolean isInPracticeMode = false;
    public static boolean isLoggedInToPlayGames = false;

    public static int will_rate;
    public static int interstitial;
    public static int first_interstitial;

    private static final UIconfig INSTANCE = new UIconfig();

    public static boolean DEBUGGING = true;


    public static void makeDebugToast(String debugMessage) {
        // Hands the message to AlertMaster's queue; no Toast is built here.
        AlertMaster.addToAlertQueue(debugMessage);
    }

    public static void removeSoftKeyboard(View view) {
        // called to remove a keyboard
        if (view != null && context != null) {
            // Only EditText views are handled; any other view or a missing context is ignored
            // silently.
            if (view instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard attached to the view's window, then drops focus so it does
                // not reopen.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
    }

    /**
     * Same as the other overload, but the passed context shadows the static field, so it works
     * before that field is set.
     */
    public static void removeSoftKeyboard(View view, Context context) {
        // called to remove a keyboard
        if (view != null && context != null) {
            if (view instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
        }
    }

    public static void showSoftkeyBoard(TextView textedit, Context context) {

        if (textedit != null && context != null) {
            if (textedit instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles rather than just shows, so calling it while the keyboard is already up
                // can hide it.
                imm.toggleSoftInputFromWindow(textedit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                textedit.requestFocus();
            }
        }
    }
}
