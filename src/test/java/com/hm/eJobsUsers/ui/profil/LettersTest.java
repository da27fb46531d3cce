/*
 * Checks cover letters through the CV tab's letters section and through the separate letters
 * screen, using the ProfilTestBase helpers and the letters stored for the seed user. Each save or
 * delete is followed by a new getLetterOfIntentionEx request. So the tests count that call before
 * acting and wait for it to grow before they read the screen. The second test fills the Romanian
 * letters up to the limit, then checks the refusal and the short-title check.
 */
package com.hm.eJobsUsers.ui.profil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.hm.eJobsUsers.R;

import org.json.JSONArray;
import org.junit.Test;

/** Cover letters, listed, created, edited and deleted from the CV tab and the letters screen. */
public class LettersTest extends ProfilTestBase {

    /**
     * Waits up to 30 seconds for one more letters download than callsBefore, then idles so the
     * list is rebuilt from it. The count must be read before the action that triggers the
     * download, or a fast reload would be missed.
     */
    private void waitLetters(int callsBefore) {
        assertTrue(idleUntil(() -> api().calls("getLetterOfIntentionEx") > callsBefore, 30000));
        idleFor(500);
    }

    private void saveLetter() {
        // The count is taken before the tap, for the reason given in waitLetters.
        int calls = api().calls("getLetterOfIntentionEx");
        tap(R.id.bt_save);
        waitLetters(calls);
    }

    @Test
    public void lettersAreCreatedEditedAndDeletedFromBothLists() throws Exception {
        openProfile();
        tap(profil.tx_3);
        ViewGroup letters = profil.getView().findViewById(R.id.parent_scrisori);
        tap(letters.getChildAt(1)); // the list's header: a new letter
        assertTrue(top(main) instanceof ScrisoareFragment);
        setText(R.id.textView_viewletter_title, "Scrisoare IT");
        setText(R.id.textView_viewletter_body, "Vă scriu pentru postul de programator.");
        saveLetter();
        // Listed titles carry a language suffix, here (ro) for a new letter with no language
        // picked.
        assertTrue(shows("Scrisoare IT(ro)") && shows("Vă scriu pentru postul de programator."));

        tapRow("Scrisoare IT(ro)");
        tap(R.id.eimg); // the letter opens read-only
        setText(R.id.textView_viewletter_body, "Text nou.");
        saveLetter();
        assertTrue(shows("Text nou."));

        // The delete button sits in the row that holds the title view, so it is looked up from the
        // title's parent.
        tap(((View) find(letters, "Scrisoare IT(ro)").getParent()).findViewById(R.id.rubbish));
        // The count is taken before confirm, since the reload follows the confirmation, not the
        // tap on the bin.
        int calls = api().calls("getLetterOfIntentionEx");
        confirm();
        waitLetters(calls);
        assertFalse(shows("Scrisoare IT(ro)"));
        // Only the seeded letter remains in the stored user, with its title under the key titlu.
        JSONArray left = user().getJSONArray("letters");
        assertEquals(1, left.length());
        assertEquals("Scrisoare generală", left.getJSONObject(0).getString("titlu"));

        // The letters screen: a letter in English, deleted from its own screen.
        tap(profil.txtCvRo);
        tap(profil.getView().findViewById(R.id.txt_scrisori_intentie));
        assertTrue(idleUntil(() -> shows("Scrisoare generală(ro)"), 10000));
        tap(((ViewGroup) top(main).getView().findViewById(R.id.parent_letters)).getChildAt(0));
        setText(R.id.textView_viewletter_title, "Cover letter");
        setText(R.id.textView_viewletter_body, "Dear hiring team, please find my CV attached.");
        // parent_en sets the new letter's language, which shows as the (en) suffix after saving.
        tap(R.id.parent_en);
        saveLetter();
        assertTrue(top(main) instanceof LettersFragment && shows("Cover letter(en)"));
        tapRow("Cover letter(en)");
        calls = api().calls("getLetterOfIntentionEx");
        // bt_sterge deletes from the letter's own screen instead of the row's bin, with the same
        // confirmation and reload.
        tap(R.id.bt_sterge);
        confirm();
        waitLetters(calls);
        assertFalse(shows("Cover letter(en)"));
        assertEquals(1, user().getJSONArray("letters").length());
    }

    @Test
    public void aFourthLetterInOneLanguageIsRefused() throws Exception {
        openProfile();
        tap(profil.getView().findViewById(R.id.txt_scrisori_intentie));
        assertTrue(idleUntil(() -> shows("Scrisoare generală(ro)"), 10000));
        // i runs from 2 to 4. With the seeded letter, two saves make three Romanian letters; the
        // fourth is filled in but not saved, for the checks below.
        for (int i = 2; i <= 4; i++) {
            tap(((ViewGroup) top(main).getView().findViewById(R.id.parent_letters)).getChildAt(0));
            setText(R.id.textView_viewletter_title, "Scrisoarea " + i);
            setText(R.id.textView_viewletter_body, "Textul scrisorii " + i + ".");
            if (i < 4) saveLetter();
        }
        // With three Romanian letters, a new one is written in English unless the user picks Romanian.
        tap(R.id.parent_ro);
        tap(R.id.bt_save);
        assertTrue(alertShows("In contul de candidat pot fi salvate maxim 3 scrisori de intentie in limba romana si 3 scrisori de intentie in limba engleza."));
        assertTrue(top(main) instanceof ScrisoareFragment);
        // The refusal keeps the editor open and stores nothing, so three letters remain.
        assertEquals(3, user().getJSONArray("letters").length());

        // A title under 3 characters is not sent.
        setText(R.id.textView_viewletter_title, "Da");
        // INSERT_LETTERS calls are counted around the tap; an unchanged count means no request was
        // sent.
        int calls = api().calls("INSERT_LETTERS");
        tap(R.id.bt_save);
        assertEquals(calls, api().calls("INSERT_LETTERS"));
    }
}
