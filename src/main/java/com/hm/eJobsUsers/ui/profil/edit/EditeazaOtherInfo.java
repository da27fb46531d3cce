/*
 * Shows a full-screen form for adding, editing or deleting one "other information" entry of a CV,
 * with the entry's category (1 to 9) deciding the header, which fields show and which ones save
 * requires. onCreateView builds the form, fills it from info when one is given, and wires the date
 * buttons, save, cancel and delete. The date picker writes the chosen date back through the shared
 * btnObiect and infoGlobal fields in onSelected. Category 8 works differently: its items live as
 * one comma-separated string in title and appear in a WebView as removable chips. Save and delete
 * both send a GET request through Volley, and on success didSave refreshes the parent and closes
 * the screen.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.cvInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date-picker target: presentDatepickerDialogwithoptions opens the picker with
 * this fragment as target, and onSelected receives the result.
 */
public class EditeazaOtherInfo extends BaseCvEditFragment
        implements DialogClickListener, DatePickerFragment.DateSelectedListener {

    /**
     * The entry being edited. Null means a new entry; onCreateView then replaces it with a fresh
     * cvInfo, so after that method it is never null.
     */
    public cvInfo info;
    /**
     * Root of the inflated layout. changeDialogType, showAll and the save-time label colouring
     * look up children through it, so it must be set before any of them run.
     */
    View view = null;
    /**
     * Button to relabel and entry to update when the open date picker returns; both are set in
     * presentDatepickerDialogwithoptions and read in onSelected.
     */
    Button btnObiect = null;
    cvInfo infoGlobal = null;

    @Override
    public String getScreenName() {
        return "Editează Alte Informații";
    }
    /**
     * Category code 1 to 9. Values above 9 are reduced by 10 in onCreateView, and an existing
     * info's info_type overrides it there.
     */
    public int type;
    /**
     * Only read in onCreate; it must be non-null whenever type is 1 to 9, since each of those
     * cases calls equalsIgnoreCase on it.
     */
    public String lang;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Chosen before super.onCreate is called. A type above 9, such as 13, matches no case and
        // keeps this default, because the reduction by 10 happens later in onCreateView.
        title = R.string.label_cv_alte_info_title; // default fallback
        switch (type) {
            case 1:
                // certificari
                title = R.string.label_cv_alte_info_certificari;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_certificari_en;
                break;
            case 2:
                // premii
                title = R.string.label_cv_alte_info_premii;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_premii_en;
                break;
            case 3:
                // proiecte
                title = R.string.label_cv_alte_info_proiecte;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_proiecte_en;
                break;
            case 4:
                // voluntariat
                title = R.string.label_cv_alte_info_voluntariat;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_voluntariat_en;
                break;
            case 5:
                // conferinte
                title = R.string.label_cv_alte_info_conferinte;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_conferinte_en;
                break;
            case 6:
                // publications
                title = R.string.label_cv_alte_info_lucrari;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_lucrari_en;
                break;
            case 7:
                // trainigs
                title = R.string.label_cv_alte_info_traininguri;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_traininguri_en;
                break;
            case 8:
                // hobby
                title = R.string.label_cv_alte_info_hobbiuri;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_hobbiuri_en;
                break;
            case 9:
                // calificari
                title = R.string.label_cv_alte_info_calificari;
                if (lang.equalsIgnoreCase("en"))
                    title = R.string.label_cv_alte_info_calificari_en;
                break;
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in the field view so later helpers and the save handler can look up child views
        // without the local v.
        View v = inflater.inflate(R.layout.pop_other_info_full_telefon2, container, false);
        view = v;

        //bag la intial ca sa nu se duca clickurile mai jos

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Relabels the form in English when the CV language is "en". Any exception, such as a null
        // language value or a missing view, is swallowed and the default labels stay.
        try {
            if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
                ((TextView)v.findViewById(R.id.bt_save)).setText("Save");
                ((Button)v.findViewById(R.id.btn_date1new)).setText("From date");
                ((Button)v.findViewById(R.id.btn_date2)).setText("To date");
                ((TextView)v.findViewById(R.id.tx_nume)).setText("Name");
                ((TextView)v.findViewById(R.id.tx_descriere)).setText("Description");
                ((TextView)v.findViewById(R.id.txtup2)).setText("Choose time period");
                ((TextView)v.findViewById(R.id.txtup)).setText("Add or edit hobbies");
                ((TextView)v.findViewById(R.id.txt1v)).setHint("Name");
                ((TextView)v.findViewById(R.id.txt2v)).setHint("Description");


            }
        } catch (Exception e) {
        }
        // A single subtraction, so 13 becomes 3, while 25 would become 15 and match no category
        // below.
        if( type > 9 ){
            type = type-10;
        }

        // A stored entry's own category wins over whatever type was passed in.
        if( info != null ) {
            type = info.info_type;
        }
        //in functie de tip voi schimba buna parte

        if( info == null ){
            //adauga un obiect pe pagina de asomeenea asa am voie sa vad delete button ul altfel nu.
            v.findViewById(R.id.bt_delete).setVisibility(View.GONE);
        }

        // Runs after the view field is set, because changeDialogType and showAll read it.
        changeDialogType(type);

        //cind declaram un custom button pentru ca sa scriu taskul il declar final ca si java sa-mi dea pace
        final cvInfo infoToSave;
        if (info == null) {
            info = new cvInfo();
            info.info_type = type;
            infoToSave = info;

        } else {

            final Button btn_from = (Button) v.findViewById(R.id.btn_date1new);
            final Button btn_to = (Button) v.findViewById(R.id.btn_date2);
            final EditText nume = (EditText) v.findViewById(R.id.txt1v);
            final EditText descrie = (EditText) v.findViewById(R.id.txt2v);

            // Tapping the description switches the window to resize mode so the keyboard does not
            // cover the field.
            descrie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            });

            // fromOldDateToNewDate gives "month/year", for example a stored month of 03 shows as
            // 3/ followed by the year. A missing or sentinel date shows the current month instead.
            btn_from.setText(fromOldDateToNewDate(info.data));
            btn_to.setText(fromOldDateToNewDate(info.end_date));

            // The "0000-00-00" sentinel is replaced by a placeholder label. A null date goes to
            // the else branch, which sets null text and clears the current-month label set above.
            if( info.data != null ) {
                if (info.data.equalsIgnoreCase("0000-00-00")) {
                    btn_from.setText("Dată început");
                }
            } else {
                btn_from.setText(info.data);
            }

            if( info.end_date != null ) {
                if (info.end_date.equalsIgnoreCase("0000-00-00")) {
                    btn_to.setText("Dată sfârșit");
                }
            } else {
                btn_to.setText(info.end_date);
            }

            nume.setText(info.title);
            descrie.setText(info.description);

            infoToSave = info;
        }

        // Looked up again outside the if/else so both the new-entry and the edit path get the same
        // listeners.
        final Button btn_from = (Button) v.findViewById(R.id.btn_date1new);
        final Button btn_to = (Button) v.findViewById(R.id.btn_date2);
        final cvInfo infoFinal = info;
        btn_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker kind 1 edits the start date (data); kind 2 below edits the end date
                // (end_date). The button is passed so onSelected can relabel it.
                presentDatepickerDialogwithoptions(1, infoFinal, btn_from);
            }
        });
        btn_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDatepickerDialogwithoptions(2, infoFinal, btn_to);
            }
        });
        // CLICK ON CANCEL

        v.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });

        // FOR HOBBY ONLY TO SHOW ADD HOBBY ETC
        if (type == 8) {
            // REFRESH HTMLVIEW
            final WebView web = (WebView) v.findViewById(R.id.web_adauga_abilitate);
            final EditText editText_cv_edit_cunostintepc = (EditText) v.findViewById(R.id.editText_cv_edit_cunostintepc);
            // Forces the hobby category on the entry, whatever info_type it had.
            infoToSave.info_type = 8;

            ((ImageView) v.findViewById(R.id.btn_add_abilitate)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the typed text as one hobby. Empty text or a lone comma is discarded.
                    // The duplicate test is case-insensitive, and a new hobby is prepended: title
                    // "chess,running" plus "Music" becomes "Music,chess,running", while "CHESS"
                    // leaves it unchanged but still clears the field.
                    String newHobby = editText_cv_edit_cunostintepc.getText().toString();
                    if (newHobby == null || newHobby.equalsIgnoreCase("") || newHobby.equalsIgnoreCase(",")) {
                        editText_cv_edit_cunostintepc.setText("");
                        return;
                    }
                    // On an empty title the first addition leaves a trailing comma, for example
                    // "Music,"; the save handler strips it later.
                    if (infoToSave.title == null)
                        infoToSave.title = "";
                    String[] items = infoToSave.title.split(",");
                    boolean comparison = false;
                    for (String item : items) {
                        if (item.equalsIgnoreCase(newHobby))
                            comparison = true;
                    }
                    if (comparison == false) {
                        infoToSave.title = (newHobby + "," + infoToSave.title);
                    }
                    refreshHtml(web, infoToSave.title);
                    editText_cv_edit_cunostintepc.setText("");
                }
            });
            // The first stored category-8 entry supplies the hobby string and its id, so a save
            // updates that entry rather than creating another. With none stored, the WebView stays
            // hidden until refreshHtml shows it on the first addition.
            ArrayList<cvInfo> hobbies = cv.getDetaliiOfType(8);
            if (hobbies.size() > 0) {
                infoToSave.title = hobbies.get(0).title;
                refreshHtml(web, hobbies.get(0).title);
                infoToSave.id = hobbies.get(0).id;
            } else {
                web.setVisibility(View.GONE);
            }

            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.startsWith("http://delete")) {
                        View view1 = getActivity().getCurrentFocus();
                        if (view1 != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Uses the token of the WebView passed to this callback, not of the
                            // focused view that was just checked.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // Exactly two parts are expected: the empty prefix before "delete" and the
                        // item text after it.
                        String[] items = url.split("delete");


                        String placeToDelete = null;
                        if (items != null && items.length == 2) {
                            // Slashes are dropped and percent-escapes decoded so the text can be
                            // compared with the stored items. Every case-insensitive match is
                            // removed, and the rest are rejoined with commas.
                            placeToDelete = Uri.decode(items[1].replace("/", ""));
                            String rez = "";
                            items = infoToSave.title.split(",");
                            for (String item : items) {
                                if (!item.equalsIgnoreCase(placeToDelete)) {
                                    rez += (item + ",");
                                }
                            }
                            // Removes the trailing comma the loop appends after the last kept
                            // item.
                            if (rez.length() > 0)
                                rez = rez.substring(0, rez.length() - 1);
                            infoToSave.title = rez;
                            refreshHtml(web, infoToSave.title);
                        }
                        // Returning true stops the WebView from navigating to the fake delete URL;
                        // other URLs load normally.
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            /// HOBBY LOGIC
            editText_cv_edit_cunostintepc.addTextChangedListener(
                    new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Typing a comma commits the whole field text, comma included. For
                            // example "golf," prepended to "chess" gives "golf,,chess";
                            // refreshHtml skips the empty item, and save collapses the double
                            // comma. Clearing the field fires this listener again, but with no
                            // comma it does nothing.
                            if (editText_cv_edit_cunostintepc.getText().toString().contains(",")) {
                                String newHobby = editText_cv_edit_cunostintepc.getText().toString();
                                if (newHobby == null || newHobby.equalsIgnoreCase("") || newHobby.equalsIgnoreCase(",")) {
                                    editText_cv_edit_cunostintepc.setText("");
                                    return;
                                }
                                if (infoToSave.title == null)
                                    infoToSave.title = "";
                                String[] items = infoToSave.title.split(",");
                                boolean comparison = false;
                                for (String item : items) {
                                    if (item.equalsIgnoreCase(newHobby))
                                        comparison = true;
                                }
                                if (comparison == false) {
                                    infoToSave.title = (newHobby + "," + infoToSave.title);
                                }
                                refreshHtml(web, infoToSave.title);
                                editText_cv_edit_cunostintepc.setText("");
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }


                    }
            );

            editText_cv_edit_cunostintepc.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            // IME_MASK_ACTION isolates the action bits, so only the Done action
                            // adds the hobby and hides the keyboard. Other actions return false
                            // and keep their default handling.
                            if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                                String newHobby = editText_cv_edit_cunostintepc.getText().toString();

                                if (newHobby == null || newHobby.equalsIgnoreCase("") || newHobby.equalsIgnoreCase(",")) {
                                    editText_cv_edit_cunostintepc.setText("");
                                } else {
                                    if (infoToSave.title == null)
                                        infoToSave.title = "";
                                    String[] items = infoToSave.title.split(",");
                                    boolean comparison = false;
                                    for (String item : items) {
                                        if (item.equalsIgnoreCase(newHobby))
                                            comparison = true;
                                    }
                                    if (comparison == false) {
                                        infoToSave.title = (newHobby + "," + infoToSave.title);
                                    }
                                    refreshHtml(web, infoToSave.title);
                                    editText_cv_edit_cunostintepc.setText("");
                                }
                                // The focused view comes from config.context, while the input
                                // manager comes from this fragment's activity.
                                View view1 = config.context.getCurrentFocus();
                                if (view1 != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                                }
                                // Done is reported as consumed even when the text was empty and
                                // nothing was added.
                                handled = true;
                            }
                            return handled;
                        }
                    }
            );
        }

        /// END OF HOBBY

        final EditText nume = (EditText) v.findViewById(R.id.txt1v);
        final EditText descrie = (EditText) v.findViewById(R.id.txt2v);

        // CLICK ON DELETE

        v.findViewById(R.id.bt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the request is sent only if the user confirms.
                sendDeleteRequest(infoToSave);
            }
        });

        // CLICK ON SAVE
        TextView bt = (TextView) v.findViewById(R.id.bt_save);
        bt.setTypeface(TypeFaces.getMontSerratBold());
        // Runs after the English labels above, so the save button always shows this text.
        bt.setText("Salvează");
        v.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Category 8 keeps the title built from the hobby chips; every other category
                // takes it from the name field.
                if (infoToSave.info_type != 8) {
                    // BEAR IN MIND THAT IN INFO TYPE 8 TITLE IS SET DIFFERENTLY


                    infoToSave.title = nume.getText().toString();

                }


                // Categories 2, 6 and 9 need a start date and a title. The other categories also
                // need an end date. Category 8 skips both checks through the info_type != 8 test.
                if (infoToSave.info_type == 2 || infoToSave.info_type == 9 || infoToSave.info_type == 6) {
                    // CHECK BASIC CRITERIA FOR DATE AND TITLE
                    if ((infoToSave.data == null || infoToSave.title.length() == 0) && infoToSave.info_type != 8) {
                        AlertMaster.addToAlertQueue("Nu ați completat câmpurile obligatorii");

                        // Marks a missing field's label red and a filled one black, so a second
                        // failed save shows only what is still missing.
                        TextView txtup2 = (TextView) view.findViewById(R.id.txtup2);
                        TextView tx_nume= (TextView) view.findViewById(R.id.tx_nume);

                        if (infoToSave.data == null)
                            txtup2.setTextColor(Color.parseColor("#ff0000"));

                        if (infoToSave.title.length() == 0)
                            tx_nume.setTextColor(Color.parseColor("#ff0000"));
                        else
                            tx_nume.setTextColor(Color.parseColor("#000000"));


                        if (infoToSave.data != null)
                            txtup2.setTextColor(Color.parseColor("#000000"));




                        return;
                    }
                } else if ((infoToSave.data == null || infoToSave.title.length() == 0 || infoToSave.end_date == null) && infoToSave.info_type != 8) {
                    AlertMaster.addToAlertQueue("Nu ați completat câmpurile obligatorii");

                        TextView txtup2 = (TextView) view.findViewById(R.id.txtup2);
                        TextView tx_nume;
                        tx_nume = (TextView) view.findViewById(R.id.tx_nume);

                        if (infoToSave.data == null)
                            txtup2.setTextColor(Color.parseColor("#ff0000"));

                        if (infoToSave.title.length() == 0)
                            tx_nume.setTextColor(Color.parseColor("#ff0000"));
                        else
                            tx_nume.setTextColor(Color.parseColor("#000000"));


                        if (infoToSave.end_date == null)
                            txtup2.setTextColor(Color.parseColor("#ff0000"));

                        // infoFinal is the same object as infoToSave, so this checks the same
                        // entry's dates.
                        if (infoFinal.end_date != null && infoToSave.data != null)
                            txtup2.setTextColor(Color.parseColor("#000000"));



                    return;
                }
                // For category 8, trims the string. Example: ",a,,b," loses the trailing comma,
                // then the leading one, then ",," becomes ",", giving "a,b". The replace runs once
                // without overlap, so ",,," still leaves ",,".
                if (infoToSave.info_type != 8) {
                    infoToSave.title = nume.getText().toString();
                } else {
                    if (infoToSave.title == null)
                        infoToSave.title = "";
                    String local = new String(infoToSave.title);
                    if (local.endsWith(","))
                        local = local.substring(0, local.length() - 1);
                    if (local.startsWith(","))
                        local = local.replaceFirst(",", "");
                    local = local.replace(",,", ",");

                    infoToSave.title = local;
                }


                    // Read for every category; for category 8 the description layout is hidden, so
                    // it normally holds whatever text the field already had.
                    infoToSave.description = descrie.getText().toString();


                // Removing every hobby with no description deletes the stored entry instead of
                // saving an empty one.
                if (infoToSave.info_type == 8 && infoToSave.description.isEmpty() && (infoToSave.title == null || infoToSave.title.isEmpty())) {

                    //delete info instead of saving
                    deleteInfo(infoToSave);
                } else {
                    sendServerRequestForOtherInfoItem(infoToSave);
                }

            }
        });
        // Sets resize mode as soon as the view is built, not only when the description is tapped.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return v;
    }

    /**
     * Pops this screen, then hides the keyboard through MainActivity; it assumes the host activity
     * is a MainActivity.
     */
    public void doCancel() {
        getActivity().onBackPressed();
        ((MainActivity) getActivity()).hideKeyboard();

    }

    /**
     * Starts the parent's refresh, then closes this screen after 500 ms. The timer cancels itself
     * on its first run, so the repeating schedule fires only once.
     */
    public void didSave() {
        parent.startFullRefresh();
        final Timer timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // Timer tasks run on a background thread, so going back must be posted to the UI
                // thread.
                config.context.runOnUiThread(new Runnable() {
                    public void run() {
                        config.context.onBackPressed();
                    }
                });
            }

        }, 500, 500);

        config.context.hideKeyboard();
    }


    /**
     * Converts a "yyyy-MM-dd" string to "month/year". Null and the "0000-00-00" sentinel both fall
     * back to the current date. A parse failure is printed and also keeps the current date.
     */
    private String fromOldDateToNewDate(String dateString) {
        Date dt = new Date();
        SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd");
        if (dateString == null)
            dateString = "0000-00-00";
        // In case new information is loaded
        if (!dateString.equalsIgnoreCase("0000-00-00")) {

            try {
                dt = DateFor.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1: a January date yields "1/" followed by the
        // year.
        return String.format("%d/%d", m + 1, y);
    }


    /**
     * Present for text views
     * @param type
     * @param infoGlobal
     * @param btnO
     */

    private void presentDatepickerDialogwithoptions(int type, final cvInfo infoGlobal, Button btnO)
    {
        // Stored in fields because the picker answers later through onSelected, which has no other
        // way to know the target button and entry.
        btnObiect = btnO;
        this.infoGlobal = infoGlobal;
        cvInfo info = infoGlobal;

        final Calendar c = Calendar.getInstance();

        String data = null;
        String end_data = null;
        // Kind 1 opens on the start date with the end date as the other bound; any other kind
        // swaps the two.
        if (type == 1) {

            data = info.data;
            end_data = info.end_date;
        } else {
            data = info.end_date;
            end_data = info.data;
        }
        Date dt = new Date();
        Date dt2 = null;
        SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd");
        // An unset or sentinel date leaves dt at the current date, so the picker opens on today.
        if (data == null)
            data = "0000-00-00";
        if (!data.equalsIgnoreCase("0000-00-00")) {

            try {
                dt = DateFor.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The other date is used only when it is set and not the sentinel; otherwise dt2 stays
        // null and no second date is passed to the picker.
        if (end_data != null && !end_data.equalsIgnoreCase("0000-00-00")) {
            try {
                dt2 = DateFor.parse(end_data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        c.setTime(dt);
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        // testFrom and testTo both start at the opened date; each branch below replaces and passes
        // only one of them.
        long MillisFrom = c.getTimeInMillis();
        long testFrom = MillisFrom;
        long testTo = MillisFrom;


        DatePickerFragment dialog;
        // Without another date, the newInstanceFuture variant is used with a "Prezent" option.
        if (dt2 == null) {
            dialog = DatePickerFragment.newInstanceFuture(
                    title,
                    android.R.drawable.ic_dialog_info,
                    mYear,
                    mMonth,
                    mDay,
                    false, false, "Prezent", true
            );
        } else {
            c.setTime(dt2);
            long MillisTo = c.getTimeInMillis();
            // Picking the start date passes the end date's milliseconds as testTo; picking the end
            // date passes the start date's milliseconds as testFrom.
            if( type == 1 ) {
                testTo = MillisTo;
                dialog = DatePickerFragment.newInstance(
                        title,
                        android.R.drawable.ic_dialog_info,
                        mYear,
                        mMonth,
                        mDay,
                        false, false, "Prezent", true,
                        false, 0, testTo, false, true);
            } else {
                testFrom = MillisTo;
                dialog = DatePickerFragment.newInstance(
                        title,
                        android.R.drawable.ic_dialog_info,
                        mYear,
                        mMonth,
                        mDay,
                        false, false, "Prezent", true,
                        false, testFrom, 0, true, true);
            }

        }
        // The picker kind is the request code, so onSelected can tell a start pick (1) from an end
        // pick (2).
        dialog.setTargetFragment(this, type);
        dialog.show(getActivity().getSupportFragmentManager(), "datePicker");

    }

    /**
     * Reverses the array in place by swapping from both ends toward the middle; [a,b,c] becomes
     * [c,b,a], the middle item stays, and null is ignored.
     */
    private void invertStringArrayObjects(String[] items) {
        if (items == null)
            return;
        for (int i = 0; i < items.length / 2; i++) {
            String bak = items[i];

            items[i] = items[items.length - i - 1];
            items[items.length - i - 1] = bak;
        }
    }

    public void refreshHtml(final WebView web, String inputTitle) {

        // split always returns at least one element, so the WebView is always made visible here,
        // even for an empty string.
        String[] items = inputTitle.split(",");
        String finalValue = "";

        if (items != null && items.length > 0)
            web.setVisibility(View.VISIBLE);
        finalValue += "<div style=\"line-height:2.1em;\">";
        for (int i = 0; i < items.length; i++) {
            if (items[i].length() > 0) {
                // Escaped once and used both in the link and in the label, so characters such as <
                // or & cannot break the markup.
                String itemHtml = TextUtils.htmlEncode(items[i]);
                finalValue += "<a href=\"http://delete" + itemHtml + "\""
                        + " style=\" color: #000000; text-decoration: none;\">"
                        + " <span style=\"background-color:#b3b3b3; margin: 5px 0; display: inline-block; color:#ffffff ; white-space:nowrap;  border-radius:5px 5px 5px 5px;\">&nbsp;"
                        + itemHtml + " &nbsp;<img src= \"cross97.png\" height=\"10\" width=\"10\" />&nbsp;" +
                        "&nbsp;&nbsp;</span></a>";
            }
        }
        finalValue += "</div>";

        // The android_asset base URL lets the relative "cross97.png" load from the app's assets.
        web.loadDataWithBaseURL("file:///android_asset/", finalValue, "text/html", "UTF-8", "");
    }

    /**
     * A null entry does nothing. On "Da" the entry is deleted and refresh() runs right away,
     * without waiting for the server's answer.
     */
    public void sendDeleteRequest(final cvInfo info) {
        if( info == null ) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Ești sigur că dorești ștergerea informațiilor selectate?")
                .setCancelable(true)
                .setPositiveButton("Da",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int id) {
                                deleteInfo(info);
                                refresh();
                            }
                        });
        builder.setNegativeButton("Nu",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only delegates to the Volley version.
     */
    public void deleteInfo(final cvInfo info) {
        deleteInfoVolley(info);
    }

    private void deleteInfoVolley(final cvInfo info) {
        // Returns silently when there is no context or the fragment is detached, since the URL is
        // read from the activity's resources.
        if (GlobalSingleton.context == null || getActivity() == null) {
            return;
        }

        // The body holds only the session token and the entry id. A new entry that was never saved
        // has id 0.
        JSONObject json_post = new JSONObject();
        try {
            json_post.put("token", GlobalSingleton.getInstance().getToken());
            json_post.put("id", info.id);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlTail = getActivity().getString(R.string.api_normal) + "?c=user&f=deleteUserOtherInfo";
        try {
            // The JSON is URL-encoded into the query string, which is what this GET request sends.
            urlTail += "&json=" + URLEncoder.encode(json_post.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        final JSONObject json_post_final = json_post;
        StringRequest request = new StringRequest(Request.Method.GET, urlTail,
                response -> {

                    // Only success calls didSave and shows "Salvat". A failure shows an error
                    // and the screen stays open.
                    AlertMaster.addToAlertQueue("Salvat");
                    didSave();
                }, error -> {
            AlertMaster.addToAlertQueue("Eroare de conexiune. Încercați din nou.");
        }
) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", json_post_final.toString());
                return params;
            }
        };
        // Builds a new request queue for each call instead of reusing one.
        RequestQueue queue = Volley.newRequestQueue(GlobalSingleton.context);
        queue.add(request);
    }

    private void sendServerRequestForOtherInfoItem(final cvInfo infoToSave) {
        sendServerRequestForOtherInfoItemVolley(infoToSave);
    }

    /**
     * Sends the entry as JSON to the save endpoint; success shows "Salvat" and runs didSave, and
     * failure only shows a connection error, leaving the form open.
     */
    private void sendServerRequestForOtherInfoItemVolley(final cvInfo infoToSave) {
        if (GlobalSingleton.context == null) {
            return;
        }
        if (infoToSave == null)
            return;
        String urlTail;

        JSONObject json_post = new JSONObject();
        try {

            json_post.put("token", GlobalSingleton.getInstance().getToken());
            json_post.put("limba", gs.cv_lang);
            json_post.put("info_type", infoToSave.info_type);
            // The id is sent only when non-zero, so a new entry goes without one and an existing
            // entry is updated by its id.
            if (infoToSave.id != 0)
                json_post.put("id", String.format("%d", infoToSave.id));
            json_post.put("description", infoToSave.description);
            json_post.put("title", infoToSave.title);
            json_post.put("end_date", infoToSave.end_date);
            json_post.put("data", infoToSave.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A detached fragment cannot read resources, so a fixed URL is used instead.
        if (getActivity() != null) {
            urlTail = getString(R.string.api_normal) + "?c=user&f=saveUserOtherInfo";
        } else {
            urlTail = "https://www.cvportal.example/RPC/apijson.php?c=user&f=saveUserOtherInfo";
        }
        try {
            urlTail += "&json=" + URLEncoder.encode(json_post.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        final JSONObject json_post_final = json_post;
        StringRequest request = new StringRequest(Request.Method.GET, urlTail,
                response -> {
                    AlertMaster.addToAlertQueue("Salvat");
                    didSave();

                },
                error -> {
                    AlertMaster.addToAlertQueue("Eroare de conexiune. Încercați din nou.");

                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("json", json_post_final.toString());
                return params;
            }
        };
        // Like the delete path, each save builds its own request queue.
        RequestQueue queue = Volley.newRequestQueue(GlobalSingleton.context);
        queue.add(request);
    }

    /**
     * Sets the header and hides the fields a category does not use. showAll first restores the
     * default layout so hidden parts from an earlier call do not carry over.
     */
    public void changeDialogType(int type) {
        TextView txtup = (TextView) view.findViewById(R.id.titluv);
        TextView txtup2 = (TextView) view.findViewById(R.id.txtup2);
        EditText nume = (EditText) view.findViewById(R.id.txt1v);
        EditText descrie = (EditText) view.findViewById(R.id.txt2v);
        LinearLayout ll1v = (LinearLayout) view.findViewById(R.id.ll1v);
        LinearLayout ll2v = (LinearLayout) view.findViewById(R.id.ll2v);
        RelativeLayout rl1v = (RelativeLayout) view.findViewById(R.id.rl1v);
        RelativeLayout rl2v = (RelativeLayout) view.findViewById(R.id.rl2v);
        Button btn_from = (Button) view.findViewById(R.id.btn_date1new);
        Button btn_to = (Button) view.findViewById(R.id.btn_date2);

        showAll();
        switch (type) {
            case 1:
                // certificari
                txtup.setText("Certificări");


                break;
            // Awards use a single date: the end-date block and the description block are hidden.
            case 2:
                // premii
                txtup.setText("Premii și distincții");
                txtup2.setText("Alege data");
                rl2v.setVisibility(View.GONE);
                btn_from.setText("Dată");
                ll2v.setVisibility(View.GONE);

                if (gs.cv_lang.equalsIgnoreCase("en") ) {
                    txtup2.setText("Choose date");
                    btn_from.setText("Date");
                }
                break;
            case 3:
                // proiecte
                txtup.setText("Proiecte");

                break;
            case 4:
                // voluntariat
                txtup.setText("Voluntariat");

                break;
            case 5:
                // conferinte
                txtup.setText("Conferințe");

                break;
            // Publications also use a single date and no description.
            case 6:
                // publications
                txtup.setText("Lucrări publicate");
                try {
                    txtup2.setText("Alege data");
                    if (gs.cv_lang.equalsIgnoreCase("en") ) {
                        txtup2.setText("Choose date");
                    }
                } catch (Exception e) {
                }
                rl2v.setVisibility(View.GONE);
                ll2v.setVisibility(View.GONE);

                break;
            // Trainings keep both dates but drop the description.
            case 7:
                // trainigs
                txtup.setText("Training-uri");
                ll2v.setVisibility(View.GONE);
                try {
                    txtup2.setText("Alege perioada");
                    if (gs.cv_lang.equalsIgnoreCase("en") ) {
                        txtup2.setText("Choose time period");
                    }
                } catch (Exception e) {
                }
                break;
            // Hobbies replace the date, name and description areas with the chip editor (ll4).
            case 8:
                // hobby
                txtup.setText("Hobby-uri");
                ll2v.setVisibility(View.GONE);
                rl1v.setVisibility(View.GONE);
                rl2v.setVisibility(View.GONE);

                // for hobby the next items are hidden
                try {


                    ((View) view.findViewById(R.id.ll1)).setVisibility(View.GONE);
                    ((View) view.findViewById(R.id.ll2)).setVisibility(View.GONE);
                    ((View) view.findViewById(R.id.ll3)).setVisibility(View.GONE);

                    ((View) view.findViewById(R.id.ll4)).setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }

                break;
            // Qualifications use a single start date and no description, as awards do.
            case 9:
                // calificari
                txtup.setText("Calificări");

                rl2v.setVisibility(View.GONE);
                btn_from.setText("Data");
                try {
                    txtup2.setText("Alege data");
                    if (gs.cv_lang.equalsIgnoreCase("en") ) {
                        txtup2.setText("Choose date");
                    }
                } catch (Exception e) {
                }
                ll2v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the form to the layout every non-hobby category starts from: ll1 to ll3 visible and
     * the hobby area ll4 hidden.
     */
    private void showAll() {
        try {


            ((View) view.findViewById(R.id.ll1)).setVisibility(View.VISIBLE);
            ((View) view.findViewById(R.id.ll2)).setVisibility(View.VISIBLE);
            ((View) view.findViewById(R.id.ll3)).setVisibility(View.VISIBLE);
            ((View) view.findViewById(R.id.ll4)).setVisibility(View.GONE);
        } catch (Exception e) {

        }
        TextView txtup = (TextView) view.findViewById(R.id.titluv);
        TextView txtup2 = (TextView) view.findViewById(R.id.txtup2);
        EditText nume = (EditText) view.findViewById(R.id.txt1v);
        EditText descrie = (EditText) view.findViewById(R.id.txt2v);
        LinearLayout ll1v = (LinearLayout) view.findViewById(R.id.ll1v);
        LinearLayout ll2v = (LinearLayout) view.findViewById(R.id.ll2v);
        RelativeLayout rl1v = (RelativeLayout) view.findViewById(R.id.rl1v);
        RelativeLayout rl2v = (RelativeLayout) view.findViewById(R.id.rl2v);
        Button btn_from = (Button) view.findViewById(R.id.btn_date1new);
        Button btn_to = (Button) view.findViewById(R.id.btn_date2);


        txtup.setVisibility(View.VISIBLE);

        nume.setVisibility(View.VISIBLE);
        descrie.setVisibility(View.VISIBLE);
        ll1v.setVisibility(View.VISIBLE);
        ll2v.setVisibility(View.VISIBLE);
        rl1v.setVisibility(View.VISIBLE);
        rl2v.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOk() {

    }


    /**
     * Relabels the button as "month/year" using the month exactly as the picker delivered it. A
     * "no date" choice shows "Prezent" and stores the "0000-00-00" sentinel instead.
     */
    @Override
    public void onSelected(int mYear, int mMonth, int mDay, int type, boolean noDate) {
        btnObiect.setText(String.format("%d/%d", mMonth, mYear));
        if( noDate ) {
            btnObiect.setText(String.format("Prezent", mMonth, mYear));
        }
        switch (type) {
            case 1:
                // Stored without zero padding, so month 3 and day 5 become the year followed by
                // "-3-5".
                infoGlobal.data = String.format("%s-%s-%s", mYear, mMonth, mDay);
                if( noDate ) {
                    infoGlobal.data = "0000-00-00";
                }

                break;
            case 2:
                infoGlobal.end_date = String.format("%s-%s-%s", mYear, mMonth, mDay);
                if( noDate ) {
                    infoGlobal.end_date = "0000-00-00";
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the screen title once the host activity exists, after onCreate has chosen it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateTitle();

    }


}
