/*
 * Follows a newly added account, whose CV is empty, from applying to job 1003 into the easy-apply
 * screen that takes the application's place. That screen has three sections: personal information
 * with an SMS-confirmed phone, professional experience marked as none, and current studies. Each
 * section opens its own edit screen on top of EasyApplyFragment and returns to it once saved,
 * where the section label gains an edit suffix. The tests then check the user JSON the API holds.
 * The second test checks that personal information without a confirmed phone is refused and that
 * the chosen study level is saved and selected again when studies reopen.
 */
package com.hm.eJobsUsers.ui.aplica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobTestBase;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaEducatie;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaExperienta;
import com.hm.eJobsUsers.ui.profil.edit.NoExperienceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The easy-apply steps for a user whose CV is not complete enough to apply quickly. */
public class EasyApplyTest extends JobTestBase {

    /**
     * Each test adds this account before starting, so the app begins with no CV data for it.
     */
    private static final String EMAIL = "nou@example.com", PASSWORD = "parola77";

    /**
     * Sets the text of the EditText with the given id in the fragment's view.
     */
    private static void type(androidx.fragment.app.Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /** Applies to job 1003 from its detail screen once the new account's empty CV is known. */
    private static EasyApplyFragment applyWithAnEmptyCv(MainActivity main) {
        // Waiting for exactly one call each of the CV percentage and CV queries makes the tap
        // happen after the first load of the empty CV, which decides that the easy-apply screen
        // opens.
        waitFor(() -> api().calls("getPercentCVS") == 1 && api().calls("getCVEx") == 1);
        tap(openJob(main, "1003", false), R.id.aplica);
        EasyApplyFragment easy = waitForTop(main, EasyApplyFragment.class);
        // The screen loads its data with one EASY_APPLY_DATA call; the second test later checks
        // that the count is still 1.
        waitFor(() -> api().calls("EASY_APPLY_DATA") == 1);
        return easy;
    }

    @Test
    public void easyApplyStepsCompleteTheMinimumProfile() {
        api().addAccount(EMAIL, PASSWORD);
        MainActivity main = startMainAs(EMAIL, PASSWORD);
        EasyApplyFragment easy = applyWithAnEmptyCv(main);
        // No aplicaJob call is made: the easy-apply screen opens instead of an application being
        // sent.
        assertEquals(0, api().calls("aplicaJob"));

        // Personal information, with the phone confirmed by SMS code.
        tap(easy, R.id.txt_personal_info);
        PersonalInfoFragment personal = waitForTop(main, PersonalInfoFragment.class);
        type(personal, R.id.edt_phone, "0744555666");
        tap(personal, R.id.txt_confirm_phone);
        FragmentTelefon phone = waitForTop(main, FragmentTelefon.class);
        tap(phone, R.id.btn_trimiteCod);
        // The first tap asks the API for a code; the helper records it, and the same button then
        // sends the typed code back.
        waitFor(() -> api().lastPhoneCode() != null);
        idleFor(300);
        // The code the API recorded is typed in, so the confirmation matches.
        type(phone, R.id.edt, api().lastPhoneCode());
        tap(phone, R.id.btn_trimiteCod);
        waitFor(() -> top(main) == personal);
        type(personal, R.id.edt_city, "Cluj-Napoca");
        tap(personal, R.id.txt_birthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1995, 2, 7) is 7 March 1995, shown as 07/03/1995
        // and saved as 1995-03-07.
        birthday.updateDate(1995, 2, 7);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(200);
        assertEquals("07/03/1995", text(personal, R.id.txt_birthday));
        tap(personal, R.id.txt_save);
        waitFor(() -> top(main) == easy);
        // Once saved, the section label is its title followed by "Editează".
        assertEquals("Informații personale Editează", text(easy, R.id.txt_personal_info));

        // Professional experience: none.
        tap(easy, R.id.txt_professional_experience);
        EditeazaExperienta experience = waitForTop(main, EditeazaExperienta.class);
        // Choosing no experience opens its own screen, whose save marks the CV as no_experience.
        tap(experience, R.id.txt_no_experience);
        NoExperienceFragment none = waitForTop(main, NoExperienceFragment.class);
        tap(none, R.id.txt_save);
        waitFor(() -> top(main) == easy);
        assertEquals("Experiență profesională Editează", text(easy, R.id.txt_professional_experience));

        // Latest studies, still going on.
        tap(easy, R.id.txt_studies);
        EditeazaEducatie studies = waitForTop(main, EditeazaEducatie.class);
        type(studies, R.id.editText_edu_denumire_intitutie, "Universitatea Babeș-Bolyai");
        type(studies, R.id.editText_edu_oras, "Cluj-Napoca");
        type(studies, R.id.editText_edu_profil, "Marketing");
        tap(studies, R.id.bt_edu_perioada_start);
        idleFor(200);
        // The start-date picker is a DialogFragment tagged "datePicker"; its OK button accepts the
        // date already preselected.
        Dialog start = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        start.findViewById(R.id.bt_ok_single_select).performClick();
        // check1 is ticked so the studies are saved as still going on, with only a start date
        // chosen.
        studies.getView().findViewById(R.id.check1).performClick();
        tap(studies, R.id.bt_save);
        waitFor(() -> top(main) == easy);
        assertEquals("Studii Editează", text(easy, R.id.txt_studies));

        // With all three sections done, the screen switches to the congratulations title and a
        // show-jobs button.
        assertTrue(text(easy, R.id.txt_title).startsWith("FELICITĂRI!"));
        assertTrue(shown(easy, R.id.txt_show_jobs));
        assertTrue(api().userJson(EMAIL).contains("\"no_experience\":true"));
        assertTrue(api().userJson(EMAIL).contains("\"institutie\":\"Universitatea Babeș-Bolyai\""));
        assertTrue(api().userJson(EMAIL).contains("\"datanasterii\":\"1995-03-07\""));
        assertTrue(api().userJson(EMAIL).contains("\"phone_confirmed\":1"));
        tap(easy, R.id.txt_show_jobs);
        // Show jobs returns to HomeFragment with an empty back stack, so nothing of the apply flow
        // stays behind.
        waitFor(() -> top(main) instanceof HomeFragment && main.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void personalInfoNeedsAConfirmedPhoneAndStudiesKeepTheChosenLevel() {
        api().addAccount(EMAIL, PASSWORD);
        MainActivity main = startMainAs(EMAIL, PASSWORD);
        EasyApplyFragment easy = applyWithAnEmptyCv(main);

        tap(easy, R.id.txt_personal_info);
        PersonalInfoFragment personal = waitForTop(main, PersonalInfoFragment.class);
        type(personal, R.id.edt_phone, "0744555666");
        type(personal, R.id.edt_city, "Cluj-Napoca");
        tap(personal, R.id.txt_save);
        idleFor(300);
        // Saving with an unconfirmed phone raises the alert and sends nothing: the EASY_APPLY_DATA
        // count stays at the single load.
        assertTrue(alerts(main).contains("Trebuie să confirmi numărul de telefon."));
        assertEquals(1, api().calls("EASY_APPLY_DATA"));
        // Back closes the personal information screen and returns to the easy-apply screen.
        main.onBackPressed();

        tap(easy, R.id.txt_studies);
        EditeazaEducatie studies = waitForTop(main, EditeazaEducatie.class);
        Spinner level = studies.getView().findViewById(R.id.spinner_educatie_edu_nivel_studii);
        // The Master row is found by its label, so the test does not depend on the order of the
        // level list; if several rows match, the last one wins.
        int master = -1;
        for (int i = 0; i < level.getCount(); i++)
            if (((NomenclatorResult.NomenclatorItem) level.getItemAtPosition(i)).label.equals("Master")) master = i;
        level.setSelection(master);
        type(studies, R.id.editText_edu_denumire_intitutie, "Universitatea Babeș-Bolyai");
        type(studies, R.id.editText_edu_oras, "Cluj-Napoca");
        type(studies, R.id.editText_edu_profil, "Marketing");
        tap(studies, R.id.bt_edu_perioada_start);
        idleFor(200);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog()
                .findViewById(R.id.bt_ok_single_select).performClick();
        studies.getView().findViewById(R.id.check1).performClick();
        tap(studies, R.id.bt_save);
        waitFor(() -> top(main) == easy);
        // The level chosen as Master is saved as the code "4".
        assertTrue(api().userJson(EMAIL).contains("\"niveleducatie\":\"4\""));

        tap(easy, R.id.txt_studies);
        EditeazaEducatie again = waitForTop(main, EditeazaEducatie.class);
        Spinner shown = again.getView().findViewById(R.id.spinner_educatie_edu_nivel_studii);
        // Reopening studies reads the saved code back and selects the row labelled Master.
        assertEquals("Master", ((NomenclatorResult.NomenclatorItem) shown.getSelectedItem()).label);
    }
}
