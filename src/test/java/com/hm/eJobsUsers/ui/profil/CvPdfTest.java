/*
 * Tests the CV as a PDF from the profile screen. A download tap first asks for write-storage
 * permission and sends nothing; once it is granted, the app requests the PDF through getCvDL,
 * queues it with DownloadManager, and on the completion broadcast posts a notification and starts
 * a chooser that shares the file through a content URI. Sending by e-mail stores one record per
 * address, while bad addresses and a refused permission send nothing.
 */
package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.hm.eJobsUsers.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** The CV as PDF, downloaded and sent by e-mail. */
public class CvPdfTest extends ProfilTestBase {

    @Test
    public void cvIsDownloadedAfterThePermissionAndShared() {
        // On a device the public Downloads folder lies under external storage, which the app's
        // FileProvider shares; Robolectric keeps the two apart unless told so.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        openProfile();
        tap(profil.getView().findViewById(R.id.img_download));
        // The permission is asked before any download request is made.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, api().calls("getCvDL"));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric shows no permission dialog, so the grant and its result are delivered by
        // hand; 0 is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(34, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(idleUntil(() -> api().calls("getCvDL") == 1, 10000));
        // The request asks for the Romanian CV, the one shown on opening.
        assertTrue(api().lastRequest("getCvDL").contains("\"lang\":\"ro\""));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertTrue(idleUntil(() -> downloads.getRequestCount() == 1, 10000));
        // Ids are searched upward from 0 until the queued request is found; the count above is 1,
        // so it is the only one.
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        DownloadManager.Request request = downloads.getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("-ro-100000.pdf"));
        assertTrue(shadowOf(request).getTitle().toString().startsWith("CV Ana Popescu-"));

        // The download manager reports the file as done.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(500);
        Notification done = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("CV Saved", shadowOf(done).getContentTitle().toString());
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The file is shared through the app's content provider, read from the chooser's wrapped
        // intent.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .startsWith("content://com.hm.eJobsUsers.provider/"));
    }

    @Test
    public void cvIsSentByEmailToEachAddress() throws Exception {
        openProfile();
        // The English CV is selected first, so each sent record is stored with language "en".
        tap(profil.txtCvEn);
        tap(profil.getView().findViewById(R.id.img_send));
        assertTrue(top(main) instanceof TrimiteCvFragment);
        // Two addresses separated by a semicolon give two records; the second one is checked
        // below.
        setText(R.id.edt1, "hr@firma.ro; sef@firma.ro");
        setText(R.id.edt2, "Vă trimit CV-ul meu.");
        tap(R.id.send);
        assertTrue(alertShows("Cv-ul a fost trimis!"));
        assertTrue(top(main) instanceof ProfilContainerFragment);
        JSONArray sent = user().getJSONArray("sent_cvs");
        assertEquals(2, sent.length());
        assertEquals("sef@firma.ro", sent.getJSONObject(1).getString("email"));
        assertEquals("en", sent.getJSONObject(1).getString("limba"));
    }

    @Test
    public void wrongAddressesAndARefusedPermissionSendNothing() {
        openProfile();
        tap(profil.getView().findViewById(R.id.img_send));
        setText(R.id.edt1, "hr@firma");
        tap(R.id.send);
        assertTrue(alertShows("Adresa de email nu este corectă!"));
        setText(R.id.edt1, "hr@firma.ro;sef@firma");
        tap(R.id.send);
        // A bad address inside a list is named in the alert, and no sendMail request is made for
        // either attempt.
        assertTrue(alertShows("Adresa \"sef@firma\" nu este corectă"));
        assertNull(api().lastRequest("sendMail"));
        main.onBackPressed();
        idleFor(300);

        tap(profil.getView().findViewById(R.id.img_download));
        // -1 is PERMISSION_DENIED, so no download request follows.
        main.onRequestPermissionsResult(34, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        idleFor(500);
        assertEquals(0, api().calls("getCvDL"));
    }
}
