/*
 * Exercises the profile's CV tab for a logged-in user through ProfilTestBase: the two CV languages
 * and their completion text, the letters, applications and interviews tabs, and the links to other
 * screens. A nested ContentProvider acts as the gallery, so picking a photo gives back a real JPEG
 * file path. The upload and the visibility spinner are then checked against the user's stored
 * JSON. Another test registers a new account over HTTP to get an empty CV and checks the
 * career-level prompt and the no-experience choice. The last sets a token the server rejects and
 * checks the session-expired path.
 */
package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.search.SortNewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/** The CV tab, its two CVs, completion, photo, visibility, career level, tabs and links. */
public class ProfilContainerFragmentTest extends ProfilTestBase {

    /** A gallery holding one picture, at the path the app reads from the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * The path returned by every query. It is static because Robolectric creates the provider
         * itself, so the test must set the path before registering it.
         */
        static String path;

        /**
         * Returning true reports that the provider loaded. The write methods below do nothing,
         * since only query is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single DATA column with one row, whatever the uri, projection or selection.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
    }

    @Test
    public void cvTabShowsBothCvsAndItsTabsAndLinks() {
        openProfile();
        assertEquals("Ana Popescu", ((TextView) profil.getView().findViewById(R.id.txt_nume_user)).getText().toString());
        // 95 and 70 are the completion figures of the seeded Romanian and English CVs, each worded
        // in its own language.
        assertEquals("Grad de completare CV în română: 95%", profil.txt_percent.getText().toString());
        assertTrue(shows("Programator Java") && shows("Engleză"));

        tap(profil.txtCvEn);
        assertEquals("English CV completion percentage: 70%", profil.txt_percent.getText().toString());
        assertTrue(shows("Java developer") && shows("EXPERIENCE"));
        for (android.view.View v = find(top(main).getView(), "Programator Java"); v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null)
            System.out.println("CHAIN " + v + " " + v.getId());
        // find only returns views that are shown, so after switching to English the Romanian title
        // must appear nowhere.
        assertFalse(shows("Programator Java"));
        // The chosen language is also kept in the singleton's cv_lang.
        assertEquals("en", GlobalSingleton.getInstance().cv_lang);

        // The letters, applications and interviews tabs, loaded after the CVs.
        tap(profil.tx_3);
        assertTrue(shows("Scrisoare generală(ro)"));
        tap(profil.tx_4);
        assertTrue(shows("Programator Java") && shows("Tester manual"));
        tap(profil.tx_5);
        // isShown is used here because the interviews container may have no text to search for.
        assertTrue(profil.getView().findViewById(R.id.parent_interviuri).isShown());
        // The tabs replace each other, so once interviews are open the letters row is no longer
        // shown.
        assertFalse(shows("Scrisoare generală(ro)"));
        tap(profil.txtCvRo);
        assertTrue(shows("Alfa Data SRL, București"));

        tap(profil.getView().findViewById(R.id.txt_scrisori_intentie));
        assertTrue(top(main) instanceof LettersFragment);
        // Going back from the letters screen returns to the profile before the alerts link is
        // tried.
        main.onBackPressed();
        idleFor(300);
        tap(profil.getView().findViewById(R.id.txt_alerte_joburi));
        assertTrue(top(main) instanceof SetariFragment);
    }

    @Test
    public void photoFromTheGalleryAndVisibilityAreSaved() throws Exception {
        openProfile();
        File picture = new File(main.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300 by 200 bitmap is written as a JPEG at quality 90, so the app finds a real,
            // decodable image at the returned path.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getPath();
        // Registers Gallery for the authority used in the content URI returned below.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        tap(profil.getView().findViewById(R.id.img_profile_photo));
        // Item 1 of the photo-source dialog is the gallery choice, which starts an ACTION_PICK
        // activity for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Galerie"
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image comes back as a content URI on the Gallery authority, which resolves it
        // to the JPEG file path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        assertTrue(idleUntil(() -> api().calls("updateProfilePhoto") == 1, 20000));
        assertTrue(alertShows("Imaginea a fost modificata!"));
        // The stored image URL ends in .jpg once the upload is saved.
        assertTrue(user().getString("imgurl").endsWith(".jpg"));

        Spinner visibility = profil.getView().findViewById(R.id.spinner_vizibilitate);
        visibility.setSelection(1); // "Ascuns"
        idleFor(500);
        // Selecting the hidden option stores visibility 0 in the user's privacy settings.
        assertEquals(0, user().getJSONObject("privacy").getInt("visibility"));
        assertTrue(((TextView) profil.getView().findViewById(R.id.txt_vizibilitate)).getText().toString().contains("ASCUNS"));
    }

    @Test
    public void careerLevelPromptOfAnEmptyCvSavesTheLevelAndNoExperience() throws Exception {
        // A fresh account is registered first so that its CV is empty, which is what makes the
        // career-level prompt appear.
        String json = "{\"email\":\"nou@example.com\",\"password\":\"Parola-noua1\",\"nume\":\"Ionescu\",\"prenume\":\"Dan\"}";
        try (InputStream in = new URL("https://www.jobportal.example/RPC/apijson.php?c=user&f=register&json="
                + URLEncoder.encode(json, "UTF-8")).openStream()) {
            // The raw reply is read as UTF-8, and only its status_code of 200 is checked.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"status_code\":200"));
        }
        main = startMain(false);
        // The activity started without a login, so the token from logging in the new account is
        // set directly.
        GlobalSingleton.getInstance().setToken(api().login("nou@example.com", "Parola-noua1"));
        main.findViewById(R.id.txt_profil).performClick();
        assertTrue(idleUntil(() -> api().calls("getInfo") > 0, 60000));
        profil = top(main);
        // An empty CV shows the career-level prompt, preset to the no-experience level.
        assertTrue(profil.llCareerLevel.isShown());
        assertEquals("Fără experiență", profil.txtCareer.getText().toString());

        tap(profil.txtCareer);
        assertTrue(top(main) instanceof SortNewFragment);
        // Row 1 of the picker is Entry-Level; its saved value is checked below as the string 2 in
        // the English CV.
        pick(1);
        assertEquals("Entry-Level (< 2 ani)", profil.txtCareer.getText().toString());
        int calls = api().calls("getCVEx");
        // Confirming saves the level and downloads the CV again in both languages, so waitCvReload
        // is given the count taken before.
        tap(profil.txtCareerConfirm);
        waitCvReload(calls);
        assertFalse(profil.llCareerLevel.isShown());
        assertTrue(shows("Entry-Level (< 2 ani)"));
        JSONObject cv = new JSONObject(api().userJson("nou@example.com")).getJSONObject("cv").getJSONObject("en");
        assertEquals("2", cv.getJSONArray("nivelcariera").getString(0));

        // The empty experience section offers "no experience"; once sent, it shows it as set.
        tap(profil.parent_ro.findViewById(R.id.txt_no_experience));
        assertTrue(idleUntil(() -> api().lastRequest("EASY_APPLY_DATA") != null, 10000));
        idleFor(300);
        assertTrue(shows("Ai marcat că nu ai experiență profesională."));
    }

    @Test
    public void anExpiredSessionShowsNoCvAndLogsOut() {
        main = startMain(true);
        // This is a token the server does not accept. Opening the profile must then show the
        // expiry toast and log out.
        GlobalSingleton.getInstance().setToken("expired");
        main.findViewById(R.id.txt_profil).performClick();
        assertTrue(idleUntil(() -> "Sesiunea a expirat. Te rugăm să te autentifici din nou.".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(GlobalSingleton.getInstance().isLoggedIn());
        // A count of 1 means the rejected reply stopped any further CV request.
        assertEquals(1, api().calls("getCVEx"));
        assertFalse(shows("Programator Java"));
    }
}
