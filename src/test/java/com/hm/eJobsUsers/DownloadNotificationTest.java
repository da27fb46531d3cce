/*
 * Launches the app through DeepLinkTest.launch, writes a small PDF into the public Downloads
 * folder and posts the download notification through MyMessagingService.sendDownloadNotification.
 * The notification's saved content intent is then handed back to the running main screen with
 * newIntent. The test checks that the screen starts a viewer for a content URI of the app's file
 * provider, with read permission granted, while the home screen stays on top.
 */
package com.hm.eJobsUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.hm.eJobsUsers.services.MyMessagingService;
import com.hm.eJobsUsers.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The notification of a downloaded file brings the main screen back, which opens the file. */
public class DownloadNotificationTest extends AppTestBase {

    @Test
    public void tappingTheNotificationOpensTheDownloadedFile() throws Exception {
        ActivityController<MainActivity> main = DeepLinkTest.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // AppTestBase's set-up places the public folders inside external storage, so the content
        // URI below can carry the external path.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "CV_Ion_Popescu.pdf").toPath(), "%PDF-1.4".getBytes("UTF-8"));

        // As the CV screen does once the download manager reports the file saved.
        MyMessagingService.sendDownloadNotification(main.get(), "CV Saved", "Tap here to open it.", "CV_Ion_Popescu.pdf");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1; for any other id getNotification gives null
        // and the next line fails.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("CV Saved", shown.extras.getString(Notification.EXTRA_TITLE));

        // newIntent hands the tap's intent to the activity that is already running, instead of
        // building a new one.
        main.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        Intent viewer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://com.hm.eJobsUsers.provider/external/" + Environment.DIRECTORY_DOWNLOADS + "/CV_Ion_Popescu.pdf",
                viewer.getDataString());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(top(main.get()) instanceof HomeFragment);
        main.pause().stop().destroy();
    }
}
