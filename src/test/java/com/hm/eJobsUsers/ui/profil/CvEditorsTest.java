/*
 * Tests the CV editors opened from the profile screen: each test opens the profile, taps a section
 * cell or row to reach its editor, fills fields and saves, then waits for the CV to be fetched
 * again and checks both what the profile shows and what api() stored. save() and the steps from
 * ProfilTestBase hold one order: the getCVEx count is read before the action that triggers a
 * reload, and waitCvReload then waits for a fetch made after it. The last two tests check that a
 * failed licence save keeps its editor and that invalid input is refused before any insert or
 * update request.
 */
package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.ui.dialogs.FAP;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaEducatie;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaExperienta;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaLimbi;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaObiectiv;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaOtherInfo;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaPermis;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Each CV section edited from its cell, saved to the stand-in and shown again. */
public class CvEditorsTest extends ProfilTestBase {

    private void save() {
        // The count is taken before the tap, so waitCvReload waits for a fetch started by this
        // save and not for an earlier one.
        int calls = api().calls("getCVEx");
        tap(R.id.bt_save);
        waitCvReload(calls);
    }

    private void waitBackToProfile() {
        // Some editors close a while after saving; this polls up to 10 s until the profile is on
        // top again.
        assertTrue(idleUntil(() -> top(main) == profil, 10000));
    }

    @Test
    public void objectiveAboutMeAndPersonalDataAreSaved() throws Exception {
        openProfile();
        tapSection("CRITERIILE JOBULUI DORIT");
        assertTrue(top(main) instanceof EditeazaObiectiv);
        setText(R.id.editText_ob_obiectiv, "Caut un post de lider tehnic.");
        tap(R.id.sel_ob_nivel_cariera);
        // The career level list is multi-choice, so the Romanian CV stores two ids while the
        // English one keeps its single id: the edit reaches only the CV being shown.
        pick(3); // adds "Senior-Level (> 5 ani)" to "Mid-Level (2-5 ani)"
        save();
        assertTrue(shows("Mid-Level (2-5 ani), Senior-Level (> 5 ani)"));
        assertEquals("[\"3\",\"4\"]", cv("ro").getJSONArray("nivelcariera").toString());
        assertEquals("[\"3\"]", cv("en").getJSONArray("nivelcariera").toString());

        // txtCvEn switches the profile to the English CV, so this edit leaves the Romanian
        // objective saved above as it was.
        tap(profil.txtCvEn);
        tapSection("ABOUT ME");
        setText(R.id.editText_edit_obj_obiectiv, "Backend developer who ships often.");
        save();
        assertTrue(shows("Backend developer who ships often."));
        assertEquals("Caut un post de lider tehnic.", cv("ro").getString("obiectiv"));

        // Personal data, shared by both CVs.
        tap(profil.getView().findViewById(R.id.edt_info_personale));
        setText(R.id.editText_cv_datepers_prenume, "Ana Maria");
        setText(R.id.editText_cv_datepers_adresa, "Str. Lalelelor 2, Cluj-Napoca");
        save();
        assertEquals("Ana Maria Popescu", ((TextView) profil.getView().findViewById(R.id.txt_nume_user)).getText().toString());
        assertEquals("Str. Lalelelor 2, Cluj-Napoca", user().getString("adresa"));
        assertEquals("1", user().getString("oras"));
    }

    @Test
    public void experienceIsAddedChangedAndDeleted() throws Exception {
        openProfile();
        tapSection("EXPERIENȚĂ");
        assertTrue(top(main) instanceof EditeazaExperienta);
        setText(R.id.editText_exp_titlu, "Arhitect software");
        setText(R.id.editText_exp_firma, "Gamma Tech SRL");
        tap(R.id.bt_exp_perioada_start);
        okDate();
        tap(R.id.check1); // "Prezent"
        tap(R.id.sel_exp_oras);
        pick(0);
        tap(R.id.sel_exp_departament);
        pick(0);
        tap(R.id.sel_exp_industrie);
        pick(0);
        save();
        assertTrue(shows("Arhitect software"));
        // The new entry is the third one (index 2); checking the present box stores its end date
        // as "-1".
        assertEquals("-1", cv("ro").getJSONArray("experienta").getJSONObject(2).getString("datasfarsit"));

        tapRow("Programator junior");
        setText(R.id.editText_exp_titlu, "Programator");
        save();
        // shows() on the short title alone would also match the old one, so the old title is
        // checked as gone too.
        assertTrue(shows("Programator") && !shows("Programator junior"));

        tapRow("Programator");
        tap(R.id.bt_delete);
        int calls = api().calls("getCVEx");
        // Deleting asks for confirmation, and the confirm is what sends the request, so the count
        // is taken just before it; two entries remain afterwards.
        confirm();
        waitCvReload(calls);
        assertFalse(shows("Programator"));
        assertEquals(2, cv("ro").getJSONArray("experienta").length());
    }

    @Test
    public void educationIsAddedChangedAndDeleted() throws Exception {
        openProfile();
        tapSection("EDUCAȚIE");
        assertTrue(top(main) instanceof EditeazaEducatie);
        setText(R.id.editText_edu_denumire_intitutie, "Universitatea din București");
        setText(R.id.editText_edu_oras, "București");
        setText(R.id.editText_edu_profil, "Informatică");
        tap(R.id.bt_edu_perioada_start);
        okDate();
        tap(R.id.check1);
        save();
        // The new entry is shown as institution and city joined by a comma and a space.
        assertTrue(shows("Universitatea din București, București"));

        tapRow("Facultate: Calculatoare");
        setText(R.id.editText_edu_profil, "Automatică");
        save();
        assertTrue(shows("Facultate: Automatică"));

        tapRow("Facultate: Automatică");
        tap(R.id.bt_delete);
        int calls = api().calls("getCVEx");
        confirm();
        waitCvReload(calls);
        assertFalse(shows("Facultate: Automatică"));
        // Only the entry added at the start of this test is left.
        JSONArray left = cv("ro").getJSONArray("educatie");
        assertEquals(1, left.length());
        assertEquals("Universitatea din București", left.getJSONObject(0).getString("institutie"));
    }

    @Test
    public void languagesAreAddedChangedAndDeleted() throws Exception {
        openProfile();
        tapSection("LIMBI VORBITE");
        assertTrue(top(main) instanceof EditeazaLimbi);
        tap(R.id.tx1);
        pick(2); // Germană
        tap(R.id.tx2);
        pick(1); // Mediu
        int calls = api().calls("getCVEx");
        tap(R.id.bt_save);
        waitCvReload(calls);
        assertTrue(shows("Germană - Mediu"));

        // Deleted from the editor's list, which stays open.
        tap(((View) find(top(main).getView(), "Engleză - Avansat").getParent()).findViewById(R.id.img));
        calls = api().calls("getCVEx");
        confirm();
        waitCvReload(calls);
        // The language editor stays open after a delete, so the back press returns to the profile
        // before the check.
        main.onBackPressed();
        idleFor(300);
        assertTrue(shows("Germană") && !shows("Engleză"));

        // The row opens the editor on that language: only the level is picked.
        tapRow("Franceză");
        tap(R.id.tx2);
        pick(2); // Avansat
        calls = api().calls("getCVEx");
        tap(R.id.bt_save);
        waitCvReload(calls);
        // The regex drops the token field from the body, so the comparison holds whatever the
        // token is; language id 2 is sent with level 2.
        assertEquals("{\"limbacv\":\"ro\",\"idlimba\":2,\"nivellimba\":2}", api().lastRequest("UPDATE_LANGUAGE").replaceAll(",\"token\":\"\\w+\"", ""));
        assertEquals("2", cv("ro").getJSONArray("limbicunoscute").getJSONObject(0).getString("level"));
    }

    @Test
    public void skillsOtherInfoHobbiesAndLicence() throws Exception {
        openProfile();
        tapSection("ABILITAȚI");
        // The trailing comma turns the typed word into a tag, which is stored ahead of the skills
        // already listed.
        setText(R.id.editText_cv_edit_cunostintepc, "Kotlin,"); // the comma adds the tag
        save();
        assertEquals("Kotlin,Java, SQL, Git", cv("ro").getString("cunostintepc"));

        // An award: a title and one date.
        tapSection("ALTE INFORMAȚII");
        ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.otherList)).performItemClick(null, 1, 1);
        idleFor(300);
        assertTrue(top(main) instanceof EditeazaOtherInfo);
        setText(R.id.txt1v, "Premiul I la olimpiada de informatică");
        tap(R.id.btn_date1new);
        okDate();
        save();
        waitBackToProfile(); // the editor closes half a second after the save
        assertTrue(otherInfoHtml().contains("Premii și distincții") && otherInfoHtml().contains("Premiul I"));

        // tapOtherInfo opens the entry behind a link in the other-info HTML; after the delete,
        // that entry's text is gone.
        tapOtherInfo("http://info3001");
        tap(R.id.bt_delete);
        int calls = api().calls("getCVEx");
        confirm();
        waitCvReload(calls);
        waitBackToProfile();
        assertFalse(otherInfoHtml().contains("Oracle"));

        tapOtherInfo("http://hobby");
        setText(R.id.editText_cv_edit_cunostintepc, "Șah,");
        save();
        waitBackToProfile();
        // The hobby appears in the HTML as a span.
        assertTrue(otherInfoHtml().contains("<span>Șah</span>"));

        tapOtherInfo("http://permis");
        assertTrue(top(main) instanceof EditeazaPermis);
        tap(R.id.c3); // C, next to the B already held
        tap(R.id.btndataPermis);
        DatePickerDialog date = null;
        // The date picker is the dialog of the FAP fragment, found by scanning the fragment
        // manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FAP) date = (DatePickerDialog) ((FAP) f).getDialog();
        // DatePicker months start at zero, so the month stored below is one more than the one
        // passed here.
        date.updateDate(2015, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        calls = api().calls("getCVEx");
        tap(R.id.btnokPermis);
        waitCvReload(calls);
        // The added category is stored next to the one already held, joined by a comma.
        assertTrue(otherInfoHtml().contains("Categoria: B,C"));
        assertEquals("2015-5-20", user().getString("datapermis"));
    }

    @Test
    public void aLicenceThatFailsToSaveIsNotReportedSaved() throws Exception {
        openProfile();
        tapOtherInfo("http://permis");
        // With updateDatePersonale failing, an error alert shows, the licence editor stays open,
        // and the stored categories are unchanged.
        api().fail("updateDatePersonale");
        tap(R.id.c3);
        tap(R.id.btnokPermis);
        assertTrue(alertShows("Eroare la salvare"));
        assertTrue(top(main) instanceof EditeazaPermis);
        assertEquals("B", user().getString("permisc"));
    }

    @Test
    public void editorsCheckTheirFieldsBeforeSending() {
        openProfile();
        tapSection("EXPERIENȚĂ");
        setText(R.id.editText_exp_titlu, "Arhitect software");
        tap(R.id.bt_save);
        // An experience with only a title is refused as missing required fields.
        assertTrue(alertShows("Nu ai completat câmpurile obligatorii!"));
        main.onBackPressed();
        idleFor(300);

        tapSection("CRITERIILE JOBULUI DORIT");
        // A salary that is not a number is refused.
        setText(R.id.editText_ob_salariu, "multi bani");
        tap(R.id.bt_save);
        assertTrue(alertShows("Salariul trebuie să fie un număr!"));
        main.onBackPressed();
        idleFor(300);

        tapSection("LIMBI VORBITE");
        // Saving with no language or level picked is refused, and picking a language already in
        // the CV is refused at once.
        tap(R.id.bt_save);
        assertTrue(alertShows("Vă rugăm selectați limba și nivelul de cunoastere!"));
        tap(R.id.tx1);
        pick(0); // Engleză is already in the CV
        assertTrue(alertShows("Limba Engleză este deja adaugată"));
        // None of the three insert or update requests was ever recorded.
        assertNull(api().lastRequest("insertExperienta"));
        assertNull(api().lastRequest("updateObiective"));
        assertNull(api().lastRequest("INSERT_LANGUAGE"));
    }
}
