/*
 * Lets the user create or edit one letter, made of a title, a body and a language code of ro or
 * en, and then save it to the server or delete it. onCreate uses the TYPE argument to pick the
 * insert or update endpoint. onCreateView binds the views, fills them from the arguments for an
 * existing letter and starts the form read-only through changeEditing. The edit icon and the
 * language rows switch the form to editing. save checks the text, serializes a Request into the
 * json parameter and passes this fragment to the rpc as callback, so onSuccess or onFail runs
 * afterwards. Delete is handed to the target fragment, and onStart and onStop swap and restore the
 * window's soft-input mode.
 */
package com.hm.eJobsUsers.ui.profil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;

public class ScrisoareFragment extends BaseFragment {

    /**
     * Argument keys read from getArguments(). TYPE holds NEW_LETTER or OLD_LETTER, and that value
     * decides the endpoint, whether delete is shown and whether the language can change.
     */
    public static final String TITLE = "view_letter_title";
    public static final String BODY = "view_letter_body";
    public static final String TYPE = "view_letter_type";
    public static final String NEW_LETTER = "is_new_letter";
    public static final String OLD_LETTER = "is_old_letter";
    private EditText titleView;
    private EditText contentView;
    private String type;
    /**
     * Server id of an existing letter, read from the "id" argument; save sends it back on update
     * and delete passes it to deleteItem.
     */
    private int id;
    View bt_save, bt_sterge, simg, eimg, parent_limba;
    ImageView limba_ro, limba_en;
    private String no_title, no_body;
    private SegmentedGroup lb_scrisoare;
    /**
     * Counts of ro and en letters already held. In onCreateView, a value of 3 or more switches the
     * form to the other language, and changeRo() and changeEn() compare them against 3.
     */
    public int noRo, noEn;
    /**
     * Language code sent with every save and delete. It defaults to ro and, for an existing
     * letter, is replaced by the "lang" argument.
     */
    private String limba = "ro";
    /**
     * The state that changeEditing renders. It starts false, so the form opens read-only.
     */
    public boolean isEditing = false;
    View parent_ro, parent_en;
    /**
     * Fragment that onSuccess refreshes; only ProfilContainerFragment and LettersFragment are
     * acted on.
     */
    public BaseFragment myparent;
    /**
     * Holds the window's soft-input mode as captured in onStart, so onStop can put it back.
     */
    int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Messages shown by save when the title or the body is shorter than 3 characters.
        no_title = getResources().getString(R.string.toast_letters_no_title);
        no_body = getResources().getString(R.string.toast_letters_no_body);
        limba = "ro";

        Bundle argString = getArguments();
        // type and url are set only when arguments exist, and onCreateView calls type.equals, so
        // the TYPE argument is required.
        if (argString != null) {

            type = argString.getString(TYPE);
            // NEW_LETTER posts to the insert endpoint; any other type, including OLD_LETTER, uses
            // the update endpoint.
            if (type.equals(NEW_LETTER))
                url = getResources().getString(R.string.INSERT_LETTERS);
            else
                url = getResources().getString(R.string.UPDATE_LETTERS);
        }
        // Enables the options menu so that the bt_save menu item reaches onOptionsItemSelected.
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_scrisori2, container, false);
        // Keeps the keyboard hidden when the form opens; onStart later sets ADJUST_RESIZE on the
        // same window.
        GlobalSingleton.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        parent_limba = mView.findViewById(R.id.parent_limba);
        simg = mView.findViewById(R.id.simg);
        bt_save = mView.findViewById(R.id.bt_save);
        bt_sterge = mView.findViewById(R.id.bt_sterge);
        eimg = mView.findViewById(R.id.eimg);
        // The edit icon enters editing without changing the selected language.
        eimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing = true;
                changeEditing();
            }
        });

        limba_ro = (ImageView) mView.findViewById(R.id.img_ro);
        limba_en = (ImageView) mView.findViewById(R.id.img_en);

        parent_ro = mView.findViewById(R.id.parent_ro);
        parent_en = mView.findViewById(R.id.parent_en);

        parent_ro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An existing letter keeps its language, so both language rows ignore taps when
                // type is OLD_LETTER.
                if (type.equals(ScrisoareFragment.OLD_LETTER))
                    return;
                changeRo();
            }
        });

        parent_en.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (type.equals(ScrisoareFragment.OLD_LETTER))
                    return;
                changeEn();
            }
        });

        titleView = (EditText) mView.findViewById(R.id.textView_viewletter_title);
        contentView = (EditText) mView.findViewById(R.id.textView_viewletter_body);

        titleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key event hides the keyboard and is consumed. IME actions that
                // arrive with a null event fall through and return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titleView
                            .getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }
                return false;
            }
        });

        // An existing letter is filled from TITLE, BODY, "id" and "lang". Any lang other than ro
        // (case ignored) checks the en icon, while limba keeps the raw value.
        if (type.equals(OLD_LETTER)) {
            Bundle argString = getArguments();
            titleView.setText(argString.getString(TITLE));
            contentView.setText(argString.getString(BODY));
            id = argString.getInt("id");
            limba = argString.getString("lang");
            if (limba.equalsIgnoreCase("ro")) {
                limba_ro.setImageResource(R.drawable.checked_black);
                limba_en.setImageResource(R.drawable.round_black);

            } else {
                limba_en.setImageResource(R.drawable.checked_black);
                limba_ro.setImageResource(R.drawable.round_black);
            }
            bt_sterge.setVisibility(View.VISIBLE);

        } else {
            bt_sterge.setVisibility(View.GONE);

        }
        bt_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
        bt_sterge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Deletion waits for confirmation. Because the dialog is not cancelable, only Da
                // or Nu closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Ești sigur că vrei să ștergi scrisoarea?")
                        .setCancelable(false)
                        .setPositiveButton("Da", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                delete();
                            }
                        })
                        .setNegativeButton("Nu", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();


            }
        });

        mView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing so we won't propagate
            }
        });
        // Renders the read-only state first. If one language already has 3 letters, the form then
        // switches to the other one, and because changeRo and changeEn set isEditing, that case
        // opens editable. Example: noRo 3 and noEn 1 selects en; noRo 1 and noEn 1 keeps ro and
        // stays read-only.
        changeEditing();
        if (noRo >= 3)
            changeEn();
        else if (noEn >= 3)
            changeRo();
        return mView;
    }

    /**
     * Toggles between editable (black text, save shown) and read-only (grey text, faded language
     * row, edit icon shown); delete is shown in both states, for an existing letter only.
     */
    public void changeEditing() {
        if (isEditing) {
            parent_limba.setVisibility(View.VISIBLE);
            parent_limba.setAlpha(1f);
            titleView.setTextColor(Color.parseColor("#000000"));
            contentView.setTextColor(Color.parseColor("#000000"));
            titleView.setEnabled(true);
            contentView.setEnabled(true);
            eimg.setVisibility(View.GONE);
            simg.setVisibility(View.VISIBLE);
            bt_save.setVisibility(View.VISIBLE);
            bt_sterge.setVisibility(OLD_LETTER.equals(type) ? View.VISIBLE : View.GONE);

        } else {
            parent_limba.setVisibility(View.VISIBLE);
            parent_limba.setAlpha(0.4f);
            titleView.setTextColor(Color.parseColor("#b3b3b3"));
            contentView.setTextColor(Color.parseColor("#b3b3b3"));
            titleView.setEnabled(false);
            contentView.setEnabled(false);
            eimg.setVisibility(View.VISIBLE);
            simg.setVisibility(View.GONE);
            bt_save.setVisibility(View.GONE);
            bt_sterge.setVisibility(OLD_LETTER.equals(type) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Captures the current mode before switching to ADJUST_RESIZE, so the form resizes around
        // the keyboard while this fragment is started.
        mode = getActivity().getWindow().getAttributes().softInputMode;
        GlobalSingleton.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalSingleton.context.getWindow().setSoftInputMode(mode);
    }

    /**
     * Chooses the overload by whether fewer than 3 ro letters exist; changeEn() does the same for
     * en.
     */
    public void changeRo() {
        if (noRo < 3)
            changeRo(true);
        else
            changeRo(false);
    }

    public void changeEn() {
        if (noEn < 3)
            changeEn(true);
        else
            changeEn(false);
    }


    /**
     * Sets limba to ro, checks the ro icon, sets the ro hints and enters editing through
     * changeEditing; changeEn(boolean) mirrors this for en.
     */
    public void changeRo(boolean animated) {
        limba = "ro";
        limba_ro.setImageResource(R.drawable.checked_black);
        limba_en.setImageResource(R.drawable.round_black);
        titleView.setHint("Titlu");
        contentView.setHint("Scrie textul aici");
        isEditing = true;
        changeEditing();


    }


    public void changeEn(boolean animated) {
        limba = "en";
        limba_en.setImageResource(R.drawable.checked_black);
        limba_ro.setImageResource(R.drawable.round_black);
        titleView.setHint("Title");
        contentView.setHint("Write text here");
        isEditing = true;
        changeEditing();

    }


    /**
     * A target fragment of another type throws ClassCastException, which is caught and printed; a
     * null target does nothing. The parent's requestRunning flag is cleared before deleteItem, and
     * then the screen goes back.
     */
    private void delete() {
        try {
            LettersFragment parent = (LettersFragment) getTargetFragment();
            if (parent != null) {
                parent.requestRunning = false;
                parent.deleteItem(id, limba);
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bt_save) {
            save();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void save() {

        // Hides the keyboard from both fields before reading them.
        UIconfig.context = getActivity();
        UIconfig.removeSoftKeyboard(titleView);
        UIconfig.removeSoftKeyboard(contentView);

        String title = titleView.getText().toString();
        String content = contentView.getText().toString();

        // Both fields need at least 3 characters, and the title is checked first. The text is not
        // trimmed, so spaces count. Example: the title "CV" (length 2) shows no_title and nothing
        // is sent.
        if (title.length() < 3) {
            AlertMaster.addToAlertQueue(no_title);
            return;
        } else if (content.length() < 3) {
            AlertMaster.addToAlertQueue(no_body);
            return;
        } else {
            Request request = new Request();

            request.titlul = title;
            request.content = content;

            // id is set only for an existing letter, so a new letter's Request leaves it null;
            // limba is sent in both cases.
            if (type.equals(OLD_LETTER)) {
                request.id = id;
                request.limba = limba;
            } else {
                request.limba = limba;
            }
            // The Request's toString output is sent under the single json key.
            mParams = new HashMap<>();
            mParams.put("json", request.toString());
            // With no url (no arguments were given) or no rpc instance, nothing is sent and a
            // connection error is queued.
            if (url == null || GlobalSingleton.getInstance().rpc == null)
                AlertMaster.addToAlertQueue("Problemă conexiune.");
            else
                GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
        }

    }

    /**
     * Runs after a successful save: refreshes myparent if it is one of the two known types, goes
     * back through config.context and then calls the base handling.
     */
    @Override
    public void onSuccess() {
        AlertMaster.addToAlertQueue("Salvat");

        BaseFragment parent = myparent;
        if (parent != null) {
            if (parent instanceof ProfilContainerFragment) {
                ((ProfilContainerFragment) parent).startFullRefresh();
            } else if (parent instanceof LettersFragment) {
                ((LettersFragment) parent).startFullRefresh();
            }

        }
        config.context.onBackPressed();
        super.onSuccess();
    }


    /**
     * Every failure shows the same message about the limit of 3 letters per language, whatever the
     * cause.
     */
    @Override
    public void onFail() {
        AlertMaster.addToAlertQueue("In contul de candidat pot fi salvate maxim 3 scrisori de intentie in limba romana si 3 scrisori de intentie in limba engleza.");
    }

    @Override
    public void onDestroy() {
        super.onDestroySilent();
    }

    /**
     * Payload whose toString output becomes the json parameter in save; id stays null for a new
     * letter.
     */
    protected class Request extends RequestObject {
        String titlul;
        String content;
        Integer id;
        String limba;

    }
}
