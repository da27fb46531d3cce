package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Opens the CV tab as the user does, and finds and taps what the screens show. */
abstract class ProfilTestBase extends AppTestBase {

    /**
     * Set by openProfile. A test that starts the app in another way must assign both fields
     * itself.
     */
    MainActivity main;
    ProfilContainerFragment profil;

    /** Logs in, taps the CV tab of the home screen's bar and waits until both CVs are shown. */
    ProfilContainerFragment openProfile() {
        main = startMain(true);
        main.findViewById(R.id.txt_profil).performClick();
        // The first getInfo call is what this waits for. The 300 ms then lets the views fill.
        assertTrue("the CV did not load", idleUntil(() -> api().calls("getInfo") > 0, 60000));
        idleFor(300);
        return profil = top(main);
    }

    /** Waits until the CV is downloaded again, in both languages, after a save. */
    void waitCvReload(int callsBefore) {
        // +2 because each save downloads both the Romanian and the English CV.
        assertTrue("the CV was not downloaded again", idleUntil(() -> api().calls("getCVEx") >= callsBefore + 2, 30000));
        idleFor(500);
    }

    /** The shown text view whose text is text, or null. */
    static TextView find(View root, String text) {
        // Views that are not shown, and everything under them, are skipped, so text on a hidden
        // tab does not count.
        if (root == null || !root.isShown()) return null;
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    boolean shows(String text) {
        return find(top(main).getView(), text) != null;
    }

    void tap(View v) {
        // Fails with an assertion rather than a NullPointerException when the view is missing.
        assertNotNull(v);
        v.performClick();
        // Every tap is followed by 300 ms so the work it starts can settle.
        idleFor(300);
    }

    void tap(int id) {
        tap(top(main).getView().findViewById(id));
    }

    void setText(int id, String text) {
        ((TextView) top(main).getView().findViewById(id)).setText(text);
    }

    /** Taps the edit button of the CV section whose header reads title. */
    void tapSection(String title) {
        TextView header = find(top(main).getView(), title);
        assertNotNull("no section " + title, header);
        tap(((View) header.getParent()).findViewById(R.id.right));
    }

    /** Taps the edit area of the row that shows text (the row itself when it has none). */
    void tapRow(String text) {
        TextView t = find(top(main).getView(), text);
        assertNotNull("no row shows " + text, t);
        View row = (View) t.getParent();
        // findViewById also searches the row's children, so R.id.right is found however deep it
        // is.
        View edit = row.findViewById(R.id.right);
        tap(edit != null ? edit : row);
    }

    /** Picks row i of the list screen on top (a picker) and confirms it with its own button. */
    void pick(int... rows) {
        ViewGroup root = (ViewGroup) top(main).getView();
        ListView list = root.findViewById(R.id.list);
        // Each position is passed both as the position and as the id, with no row view.
        for (int i : rows) list.performItemClick(null, i, i);
        tap(root.findViewById(R.id.img));
    }

    /** Confirms the date picker dialog with the date it shows. */
    void okDate() {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok_single_select).performClick();
        idleFor(300);
    }

    /** Answers yes in the confirmation dialog on screen. */
    void confirm() {
        // Acts on the most recent dialog, so call it right after the confirmation opens.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
    }

    /** Follows a link of the CV's "other info" page, as a tap on it does. */
    void tapOtherInfo(String url) {
        // Under Robolectric a WebView follows no links, so the client is called directly.
        Shadows.shadowOf(otherInfo()).getWebViewClient().shouldOverrideUrlLoading(otherInfo(), url);
        idleFor(300);
    }

    /** The HTML page of the CV's "other info" section. */
    String otherInfoHtml() {
        return Shadows.shadowOf(otherInfo()).getLastLoadDataWithBaseURL().data;
    }

    private WebView otherInfo() {
        View header = (View) find(profil.getView(), "ALTE INFORMAȚII").getParent();
        ViewGroup cells = (ViewGroup) header.getParent();
        // The web view sits in the cell right after the header.
        return cells.getChildAt(cells.indexOfChild(header) + 1).findViewById(R.id.web);
    }

    /** Waits until the app's alert bar shows text. */
    boolean alertShows(String text) {
        TextView alert = main.findViewById(R.id.txt_alert);
        // True only if, within 15 s, the bar is shown with exactly this text.
        return idleUntil(() -> alert.isShown() && text.equals(alert.getText().toString()), 15000);
    }

    /** The seed user's CV in one language, as the stand-in holds it. */
    static JSONObject cv(String lang) throws JSONException {
        return user().getJSONObject("cv").getJSONObject(lang);
    }

    static JSONObject user() throws JSONException {
        // Parsed again on every call, so it reflects the server's state at that moment.
        return new JSONObject(api().userJson(USER_EMAIL));
    }
}
