/*
 * Exercises the settings screen opened from the more tab. It loads the account into switches and
 * fields, saves notifications, privacy, a new email and a new password, and refuses bad or too
 * frequent email changes. It also throttles the confirmation resend, exports the account data and
 * handles an expired session. Each test reaches the screen through openSettings, acts with tap and
 * type, then checks what the test API counted and stored and which alerts appeared.
 */
package com.hm.eJobsUsers.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.altele.AlteleFragment;
import com.hm.eJobsUsers.ui.altele.MoreTabTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

/** The settings screen. */
public class SetariFragmentTest extends MoreTabTestBase {

    /**
     * Takes the email-info call count before tapping, so a second opening in the same test waits
     * for fresh loads. It then waits up to 5000 ms until the email-info, privacy and notification
     * counts all exceed that one snapshot. It idles 300 ms and drains the alerts raised while
     * loading.
     */
    private static MainActivity openSettings(MainActivity main) {
        int loads = api().calls("getEmailInfo");
        tap(main, R.id.row_setari);
        idleUntil(() -> api().calls("getEmailInfo") > loads && api().calls("getPrivacy_V2") > loads
                && api().calls("getNotifications") > loads, 5000);
        idleFor(300);
        alerts(main);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text at once instead of typing keys; the field's text watchers still run, and the
     * inline error check further down relies on that.
     */
    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Parses the account as the test API holds it now, so the checks see what was saved rather
     * than what the screen shows.
     */
    private static JSONObject account() throws Exception {
        return new JSONObject(api().userJson(USER_EMAIL));
    }

    @Test
    public void settingsShowTheAccountAndSaveNotificationsPrivacyAndANewAddress() throws Exception {
        MainActivity main = openSettings(openMoreTab(true));
        // The loaded account starts with cc1 on and cc3 off; tapping cc3 below is what makes
        // expira_maine true after saving.
        assertTrue(((SwitchCompat) main.findViewById(R.id.cc1)).isChecked());
        assertFalse(((SwitchCompat) main.findViewById(R.id.cc3)).isChecked());
        assertEquals(USER_EMAIL, text(main, R.id.edt_email));
        assertEquals("Public", text(main, R.id.t_check1));
        assertEquals("ana-popescu", text(main, R.id.edt1));

        tap(main, R.id.cc3);
        type(main, R.id.edt2, "ana-popescu-en");
        main.findViewById(R.id.edt_email).requestFocus();
        type(main, R.id.edt_email, "ana.noua@example.com");
        tap(main, R.id.save);
        // Saving sends three requests, and each must be made exactly once within 10 s. The 1500 ms
        // idle after that lets the replies close the screen back to the more tab.
        assertTrue(idleUntil(() -> api().calls("savePrivacy_V2") == 1 && api().calls("changeEmail") == 1
                && api().calls("setNotifications") == 1, 10000));
        idleFor(1500);
        assertTrue(top(main) instanceof AlteleFragment);
        JSONObject user = account();
        assertTrue(user.getJSONObject("notifications").getBoolean("expira_maine"));
        assertEquals("ana-popescu-en", user.getJSONObject("privacy").getJSONObject("subdomains").getString("en"));
        // The typed address lands in new_email, not in the account's own email, so the change is
        // still pending when the screen is reopened.
        assertEquals("ana.noua@example.com", user.getString("new_email"));

        // The change waits for its confirmation; its mail can be sent again. Below, the way to
        // delete the account.
        openSettings(main);
        assertTrue(main.findViewById(R.id.parent_resend).isShown());
        assertTrue(text(main, R.id.txt_resend).contains("ana.noua@example.com"));
        tap(main, R.id.btn_resend);
        assertTrue(idleUntil(() -> api().calls("resendEmailChangeConfirm") == 1, 10000));
        assertTrue(api().lastRequest("resendEmailChangeConfirm").contains("ana.noua@example.com"));
        tap(main, R.id.txt_stergere);
        assertTrue(top(main) instanceof DeleteAccountFragment);
    }

    @Test
    public void theProfilesAlertsLinkOpensTheSettingsScrolledToTheNotifications() {
        // Starts with a session and goes through the profile tab instead of the more tab, so the
        // settings screen is opened by the alerts link.
        MainActivity main = startMain(true);
        tap(main, R.id.txt_profil);
        assertTrue(idleUntil(() -> main.findViewById(R.id.txt_alerte_joburi) != null, 10000));
        // The answers come after the screen's first layout, as on a device: the stand-in waits
        // while the test holds its state.
        synchronized (api()) {
            main.findViewById(R.id.txt_alerte_joburi).performClick();
            // A condition that is never true makes idleUntil run the looper for its full 200 ms.
            idleUntil(() -> false, 200); // the layout, without waiting for the answers held back
        }
        // Leaving the synchronized block lets the held replies through; after that, both loads
        // must be counted exactly once.
        assertTrue(idleUntil(() -> api().calls("getNotifications") == 1 && api().calls("getEmailInfo") == 1, 10000));
        idleFor(300);
        // A frame drawn on screen moves the smooth scroll on.
        View decor = main.getWindow().getDecorView();
        // Drawing the decor view into an offscreen bitmap of its own size counts as a frame.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        View screen = top(main).getView();
        ScrollView scroll = screen.findViewById(R.id.scroll);
        View first = screen.findViewById(R.id.cc1);
        assertTrue(scroll.getScrollY() > 0);
        // cc1 must lie wholly inside the visible window: with scrollY 400 and height 800, its top
        // must be at least 400 and its bottom at most 1200.
        assertTrue(first.getTop() >= scroll.getScrollY() && first.getBottom() <= scroll.getScrollY() + scroll.getHeight());
    }

    @Test
    public void aShortOrInvalidAddressIsRefusedAndASecondChangeWithinTwoHoursToo() throws Exception {
        MainActivity main = openSettings(openMoreTab(true));
        // 'ab' is refused with one alert and 'ana@example' with another, so the two checks are
        // told apart.
        type(main, R.id.edt_email, "ab");
        tap(main, R.id.save);
        assertEquals(List.of("Introdu un email!"), alerts(main));
        type(main, R.id.edt_email, "ana@example");
        assertTrue(main.findViewById(R.id.txt_err).isShown());
        tap(main, R.id.save);
        assertEquals(List.of("Email invalid!"), alerts(main));
        // A zero sum proves that neither refusal let any of the three save requests out.
        assertEquals(0, api().calls("changeEmail") + api().calls("setNotifications") + api().calls("savePrivacy_V2"));

        type(main, R.id.edt_email, "ana.noua@example.com");
        tap(main, R.id.save);
        assertTrue(idleUntil(() -> api().calls("savePrivacy_V2") == 1, 10000));
        openSettings(main);
        type(main, R.id.edt_email, "ana.alta@example.com");
        tap(main, R.id.save);
        // The second change still reaches the API, so both counts reach 2; the refusal comes back
        // as the two-hour alert, and new_email keeps the first address.
        assertTrue(idleUntil(() -> api().calls("savePrivacy_V2") == 2 && api().calls("changeEmail") == 2, 10000));
        assertTrue(idleUntil(() -> alerts(main).contains("Momentan nu poți să mai schimbi email-ul. Încearcă din nou peste 2 ore."), 10000));
        assertEquals("ana.noua@example.com", account().getString("new_email"));
    }

    @Test
    public void theConfirmationMailIsSentAgainAtMostOnceInTwoHours() {
        MainActivity main = startMain(false);
        // The token of a freshly registered account is set after start, and for that account the
        // settings show the parent_resend2 row.
        GlobalSingleton.getInstance().setToken(api().register("nou@example.com", "parola99"));
        tap(main, R.id.txt_altele);
        openSettings(main);
        assertTrue(main.findViewById(R.id.parent_resend2).isShown());

        tap(main, R.id.btn_resend2);
        assertTrue(idleUntil(() -> api().calls("resendConfirmationMail") == 1, 10000));
        idleFor(200);
        assertEquals(List.of("Mail de confirmare trimis!"), alerts(main));
        // A second tap right after the first sends nothing: the count stays 1 and only the
        // two-hour alert is shown.
        tap(main, R.id.btn_resend2);
        idleFor(300);
        assertEquals(1, api().calls("resendConfirmationMail"));
        assertEquals(List.of("Momentan nu poți să mai retrimiti un email de confirmare. Încearcă din nou peste 2 ore."),
                alerts(main));

        // Two hours on (the app reads the JVM's clock): the last resend's stamp lies two hours back.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Moves the stored stamp back by 2 × 3600 × 1000 + 1000 = 7,201,000 ms, one second past
        // the limit. commit writes it before the next tap reads it.
        prefs.edit().putLong("email_resend_time", prefs.getLong("email_resend_time", 0) - 2 * 3600 * 1000L - 1000).commit();
        tap(main, R.id.btn_resend2);
        assertTrue(idleUntil(() -> api().calls("resendConfirmationMail") == 2, 10000));
    }

    @Test
    public void aNewPasswordNeedsTheCurrentOneBeforeAnythingIsSaved() {
        MainActivity main = openSettings(openMoreTab(true));
        type(main, R.id.edt3, "gresita1");
        type(main, R.id.edt4, "parolaNoua9");
        type(main, R.id.edt5, "parolaNoua9");
        tap(main, R.id.save);
        // The wrong current password is still sent: changePassword is called once, and its failure
        // raises the alert.
        assertTrue(idleUntil(() -> api().calls("changePassword") == 1, 10000));
        idleFor(300);
        assertEquals(List.of("Parola actuală nu este corectă."), alerts(main));
        // After the password failure nothing else is saved and the settings screen stays open.
        assertEquals(0, api().calls("savePrivacy_V2"));
        assertTrue(top(main) instanceof SetariFragment);

        type(main, R.id.edt3, USER_PASSWORD);
        tap(main, R.id.save);
        assertTrue(idleUntil(() -> api().calls("savePrivacy_V2") == 1, 10000));
        idleFor(300);
        assertTrue(top(main) instanceof AlteleFragment);
        assertNotNull(api().login(USER_EMAIL, "parolaNoua9"));
    }

    @Test
    public void theDataExportIsDownloadedAfterThePermissionThenNotifiedAndOfferedForSharing() {
        MainActivity main = openSettings(openMoreTab(true));
        tap(main, R.id.download);
        // The first tap only asks for the storage permission; no export URL is fetched yet.
        assertEquals(0, api().calls("getExportDataURL"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(34, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself. The grant is set on the
        // shadow, and the result is delivered by hand with the same request code 34.
        main.onRequestPermissionsResult(34, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(idleUntil(() -> api().calls("getExportDataURL") == 1, 10000));
        idleFor(300);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().startsWith("https://www.jobportal.example/user/export/9001-"));
        String file = shadowOf(request).getDestination().getLastPathSegment();
        assertTrue(file.matches("ExportData-\\d+\\.gzip"));

        // The download service finishes it: it names it after the file and says so.
        request.setTitle(file);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion for download id 0 runs the
        // app's completion handling. The checks below expect that handling to post one
        // notification and start a share chooser.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idleFor(300);
        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("File Saved", shadowOf(shown.get(0)).getContentTitle());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + file));
    }

    @Test
    public void withAnExpiredSessionNothingLoadsAndNothingIsSaved() {
        MainActivity main = startMain(false);
        // With a token the API does not accept, every load fails and the email field stays empty.
        GlobalSingleton.getInstance().setToken("expirat");
        tap(main, R.id.txt_altele);
        openSettings(main);
        assertEquals("", text(main, R.id.edt_email));
        tap(main, R.id.save);
        // Save stops at the empty-address check, so no notification or privacy request goes out
        // and the screen stays on top.
        assertEquals(List.of("Introdu un email!"), alerts(main));
        assertEquals(0, api().calls("setNotifications") + api().calls("savePrivacy_V2"));
        assertTrue(top(main) instanceof SetariFragment);
    }
}
