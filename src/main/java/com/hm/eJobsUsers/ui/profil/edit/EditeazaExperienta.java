/*
 * Edits one work experience and sends it either to the CV endpoints or to the easy-apply service.
 * onCreate picks the endpoint and title from item and isFromEasyApply, so both must be set before
 * the fragment is created. onCreateView fills the form from item or from the easy-apply payload.
 * The date pickers and list pickers then write into item's date fields and the
 * selOras/selDepartament/selIndustrie ids. save validates these and posts them through the shared
 * ServiceCaller or through a GsonRequest, with requestRunning keeping a second request from
 * starting while one is in flight. openPicker ties each list-picker answer to the list that was
 * opened.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NoExperince;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.ProfessionalExperience;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ServiceCaller;
import com.hm.eJobsUsers.data.staticContainer;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.dialogs.ConfirmDialog;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.profil.Experienta;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Edits one work experience of the CV. In the normal mode it inserts (item == null), updates or
 * deletes the entry. In the easy-apply mode (isFromEasyApply) it posts a "professionalExperience"
 * payload to EASY_APPLY_DATA and hands the saved ProfessionalExperience back through
 * listenerObject; "no experience" opens NoExperienceFragment instead.
 * Dates are kept as yyyy-MM-dd (day 01); an ongoing job has the end date "-1".
 */
public class EditeazaExperienta extends BaseCvEditFragment implements DialogClickListener, DatePickerFragment.DateSelectedListener, smartSelectFragment.smartSelection, View.OnClickListener {

    /**
     * Picker ids: showPicker stores one in openPicker, and onSmartOk switches on it to decide
     * which list and which selected id the answer updates.
     */
    private static final int PICK_ORAS = 53;
    private static final int PICK_DEPARTAMENT = 67;
    private static final int PICK_INDUSTRIE = 68;

    View rootView;
    private EditText titlu, firma, responsabilitati, realizari;
    private TextView perioada_start, perioada_end, sel_oras, sel_departament, sel_industrie;
    private CheckBox checkBox;
    private ScrollView scrollview;

    /**
     * Entry being edited: null on arrival means insert. onCreateView replaces null with a fresh
     * Experienta, so later code reads item without null checks. Its datainceput and datasfarsit
     * hold the chosen dates.
     */
    public Experienta item;
    /**
     * Receives the saved ProfessionalExperience after a successful easy-apply save, or the
     * NoExperince chosen in NoExperienceFragment.
     */
    public ObjectListener listenerObject;
    /**
     * Read in onCreate and onCreateView to switch between the CV endpoints and the easy-apply
     * flow, so it must be set before the fragment is created.
     */
    public boolean isFromEasyApply;
    /**
     * Prefill for easy-apply mode. sendEasyApplyData replaces it with the payload it sends, which
     * the response then stamps with the server id.
     */
    public ProfessionalExperience professionalExperience;
    /**
     * Handed to NoExperienceFragment as its starting value. It is cleared once an experience is
     * saved in easy-apply mode.
     */
    public NoExperince noExperince;
    /**
     * Used only when non-null and non-empty; otherwise the staticData lookups fill the picker
     * lists.
     */
    public ArrayList<staticContainer> easyApplyCityList, easyApplyDepartmentList, easyApplyIndustryList;

    /**
     * Lists actually shown. The index returned by the picker is looked up in these same lists, so
     * they must not change while a picker is open.
     */
    private ArrayList<staticContainer> listOrase, listDepartamente, listIndustrii;
    // Selected ids; null while nothing is chosen.
    private String selOras, selDepartament, selIndustrie;
    /**
     * Which picker is open. Only one list picker is tracked at a time, so a later showPicker call
     * overwrites it.
     */
    private int openPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // url, title and delete_url are set before super.onCreate, like the sibling editors. In
        // easy-apply mode url is set later by sendEasyApplyData.
        delete_url = getString(R.string.api_normal) + "?c=user&f=deleteExperienta&platform=m";
        // Same test as isEn(). It is computed inline only to pick the edit or add title.
        boolean en = gs.cv_lang != null && gs.cv_lang.equalsIgnoreCase("en");
        if (isFromEasyApply) {
            // The easy-apply title has no English variant, and url is left unset here.
            title = R.string.profil_title_exp;
        } else if (item != null) {
            url = getString(R.string.api_normal) + "?c=user&f=updateExperienta&platform=m";
            title = en ? R.string.profil_title_exp_edit_en : R.string.profil_title_exp_edit;
        } else {
            url = getString(R.string.api_normal) + "?c=user&f=insertExperienta&platform=m";
            title = en ? R.string.profil_title_exp_add_en : R.string.profil_title_exp_add;
        }
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editeaza_experienta, container, false);
        rootView.setOnClickListener(this);

        scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
        titlu = (EditText) rootView.findViewById(R.id.editText_exp_titlu);
        firma = (EditText) rootView.findViewById(R.id.editText_exp_firma);
        responsabilitati = (EditText) rootView.findViewById(R.id.editText_exp_responsabilitati);
        realizari = (EditText) rootView.findViewById(R.id.editText_exp_realizari);
        perioada_start = (TextView) rootView.findViewById(R.id.bt_exp_perioada_start);
        perioada_end = (TextView) rootView.findViewById(R.id.bt_exp_perioada_end);
        sel_oras = (TextView) rootView.findViewById(R.id.sel_exp_oras);
        sel_departament = (TextView) rootView.findViewById(R.id.sel_exp_departament);
        sel_industrie = (TextView) rootView.findViewById(R.id.sel_exp_industrie);
        checkBox = (CheckBox) rootView.findViewById(R.id.check1);

        // The easy-apply lists come from the server's answer; without them the CV lookups are used.
        staticData sta = new staticData();
        // Example: in easy-apply mode with an empty easyApplyCityList, the city list falls back to
        // sta.getOrase(). The cast relies on the lookups returning ArrayList instances.
        listOrase = isFromEasyApply && easyApplyCityList != null && !easyApplyCityList.isEmpty() ? easyApplyCityList : (ArrayList<staticContainer>) sta.getOrase();
        listDepartamente = isFromEasyApply && easyApplyDepartmentList != null && !easyApplyDepartmentList.isEmpty() ? easyApplyDepartmentList : (ArrayList<staticContainer>) sta.getDepartamente();
        listIndustrii = isFromEasyApply && easyApplyIndustryList != null && !easyApplyIndustryList.isEmpty() ? easyApplyIndustryList : (ArrayList<staticContainer>) sta.getIndustrie();

        perioada_start.setOnClickListener(this);
        perioada_end.setOnClickListener(this);
        sel_oras.setOnClickListener(this);
        sel_departament.setOnClickListener(this);
        sel_industrie.setOnClickListener(this);
        rootView.findViewById(R.id.bt_save).setOnClickListener(this);
        rootView.findViewById(R.id.bt_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.bt_delete).setOnClickListener(this);
        rootView.findViewById(R.id.txt_no_experience).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.bt_save)).setTypeface(TypeFaces.getMontSerratBold());

        // Must run after the findViewById calls above, because it writes hints and text to
        // checkBox and the EditTexts.
        setLabels();

        // An existing entry supplies text fields and the three ids. Its dates stay in item and are
        // shown further down.
        if (item != null) {
            titlu.setText(item.titlul);
            firma.setText(item.firma);
            responsabilitati.setText(item.responsabilitati);
            realizari.setText(item.realizari);
            selOras = item.oraslucru;
            selDepartament = item.departament;
            selIndustrie = item.industrie_id;
        } else {
            // New entry: a fresh Experienta receives the picked dates; nothing to delete yet.
            rootView.findViewById(R.id.bt_delete).setVisibility(View.GONE);
            item = new Experienta();
        }

        // This block runs after the item branch, so payload values override anything item
        // provided.
        if (isFromEasyApply) {
            // The easy-apply payload has no description fields and nothing to delete.
            rootView.findViewById(R.id.ll_exp_descriere).setVisibility(View.GONE);
            rootView.findViewById(R.id.bt_delete).setVisibility(View.GONE);
            rootView.findViewById(R.id.txt_no_experience).setVisibility(View.VISIBLE);
            if (professionalExperience != null) {
                ProfessionalExperience p = professionalExperience;
                if (p.getJob_title() != null) titlu.setText(p.getJob_title());
                if (p.getCompany_name() != null) firma.setText(p.getCompany_name());
                // Only non-empty dates are copied. Either present flag equal to 1 then forces the
                // end date to "-1", even when an end date was sent.
                if (p.getStart_date() != null && !p.getStart_date().isEmpty()) item.datainceput = p.getStart_date();
                if (p.getEnd_date() != null && !p.getEnd_date().isEmpty()) item.datasfarsit = p.getEnd_date();
                if (p.getPresent_date() == 1 || p.getStill_working_there() == 1) item.datasfarsit = "-1";
                // Ids of 0 or below count as not chosen and leave the selection untouched.
                if (p.getWork_city_id() > 0) selOras = String.valueOf(p.getWork_city_id());
                if (p.getDepartment_id() > 0) selDepartament = String.valueOf(p.getDepartment_id());
                if (p.getIndustry_id() > 0) selIndustrie = String.valueOf(p.getIndustry_id());
            }
        } else {
            rootView.findViewById(R.id.txt_no_experience).setVisibility(View.GONE);
        }

        // A null date shows the placeholder. Otherwise formatDate turns "2015-03-01" into
        // "03/2015" and an ongoing marker into Present.
        perioada_start.setText(item.datainceput != null ? formatDate(item.datainceput) : (isEn() ? "Since" : "Începând cu"));
        perioada_end.setText(item.datasfarsit != null ? formatDate(item.datasfarsit) : (isEn() ? "Until" : "Până în"));
        // The box is set before its listener is attached at the next step, so setting it from the
        // prefill does not trigger the clearing logic.
        checkBox.setChecked(isPrezent(item.datasfarsit));
        sel_oras.setText(getLabel(listOrase, selOras));
        sel_departament.setText(getLabel(listDepartamente, selDepartament));
        sel_industrie.setText(getLabel(listIndustrii, selIndustrie));

        // Ticking the box and picking "present" in the end-date dialog both end in onSelected, and
        // that method keeps the box and item.datasfarsit in sync.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking marks the job as ongoing; unticking clears the end date so a new one
                // must be picked before saving.
                if (isChecked) {
                    // senderId 1 with prezent true makes onSelected store "-1" as the end date.
                    // The zero year, month and day are ignored on that path.
                    onSelected(0, 0, 0, 1, true);
                } else {
                    item.datasfarsit = null;
                    perioada_end.setText(isEn() ? "Until" : "Până în");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
    }

    /**
     * English texts are used only when the CV language is "en", ignoring case. Any other value,
     * including null, gives the non-English texts.
     */
    private boolean isEn() {
        return gs.cv_lang != null && gs.cv_lang.equalsIgnoreCase("en");
    }

    /**
     * The tx_2 to tx_6 labels set here also act as the placeholders that save turns red when
     * validation fails.
     */
    private void setLabels() {
        boolean en = isEn();
        ((TextView) rootView.findViewById(R.id.tx_1)).setText(en ? "Work period" : "Perioada");
        ((TextView) rootView.findViewById(R.id.tx_2)).setText(en ? "Job title" : "Titlul postului");
        ((TextView) rootView.findViewById(R.id.tx_3)).setText(en ? "Company" : "Compania");
        ((TextView) rootView.findViewById(R.id.tx_4)).setText(en ? "City" : "Orașul");
        ((TextView) rootView.findViewById(R.id.tx_5)).setText(en ? "Department" : "Departamentul");
        ((TextView) rootView.findViewById(R.id.tx_6)).setText(en ? "Industry" : "Industria");
        ((TextView) rootView.findViewById(R.id.tx_7)).setText(en ? "Responsibilities" : "Responsabilități");
        ((TextView) rootView.findViewById(R.id.tx_8)).setText(en ? "Achievements" : "Realizări");
        checkBox.setText(en ? "Present" : "Prezent");
        titlu.setHint(en ? "What was your position?" : "Ce funcție ai avut?");
        firma.setHint(en ? "Where did you work?" : "Unde ai lucrat?");
        responsabilitati.setHint(en ? "Describe your responsibilities" : "Descrie responsabilitățile tale");
        realizari.setHint(en ? "Describe your achievements" : "Descrie realizările tale");
        ((TextView) rootView.findViewById(R.id.bt_save)).setText(en ? "Save" : "Salvează");
        ((TextView) rootView.findViewById(R.id.bt_cancel)).setText(en ? "Cancel" : "Renunță");
        ((TextView) rootView.findViewById(R.id.bt_delete)).setText(en ? "Delete" : "Șterge");
        ((TextView) rootView.findViewById(R.id.txt_no_experience)).setText("Nu am experiență profesională");
    }

    /**
     * Two ongoing markers are accepted, "-1" and "0000-00-00". save and sendEasyApplyData
     * normalise both to "-1".
     */
    private static boolean isPrezent(String date) {
        return date != null && (date.equals("-1") || date.equals("0000-00-00"));
    }

    /**
     * "2015-03-01" is shown as "03/2015"; the ongoing markers as Present / Prezent.
     */
    private String formatDate(String date) {
        // Ongoing markers are checked first, because they are not real dates.
        if (isPrezent(date))
            return isEn() ? "Present" : "Prezent";
        DatePickerFragment.DateObject d = DatePickerFragment.DateObject.parse3339(date);
        // A year of 0 from the parser means the string could not be read as a date, so it is shown
        // unchanged.
        if (d.year == 0)
            return date;
        // The +1 matches the documented example: "2015-03-01" parses to month 2 and prints as
        // "03/2015".
        return String.format(Locale.US, "%02d/%d", d.month + 1, d.year);
    }

    /**
     * Returns 0 for null, ongoing or unparseable dates. The date pickers treat 0 as having no
     * bound from that date.
     */
    private long toMillis(String date) {
        if (date == null || isPrezent(date))
            return 0;
        try {
            // Parsed in the device's default time zone, so the result is local midnight of that
            // day.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The placeholder Select appears when the id is null or not in the list. A matching entry with
     * no name in the current language shows an empty string.
     */
    private String getLabel(ArrayList<staticContainer> list, String id) {
        staticContainer c = find(list, id);
        if (c == null)
            return isEn() ? "Select" : "Selectează";
        String name = isEn() ? c.numeEn : c.numeRo;
        return name != null ? name : "";
    }

    /**
     * Linear scan that returns the first entry whose id equals the given string exactly. For
     * example, "12" does not match "012".
     */
    private static staticContainer find(ArrayList<staticContainer> list, String id) {
        if (list == null || id == null)
            return null;
        for (staticContainer c : list) {
            if (id.equals(c.id))
                return c;
        }
        return null;
    }

    /**
     * Builds parallel name and checked arrays in list order, so a returned index maps straight
     * back to list.get(index). A null list opens nothing.
     */
    private void showPicker(int pickerId, ArrayList<staticContainer> list, String current, String label) {
        if (list == null)
            return;
        String[] items = new String[list.size()];
        boolean[] selected = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            staticContainer c = list.get(i);
            String name = isEn() ? c.numeEn : c.numeRo;
            items[i] = name != null ? name : "";
            selected[i] = c.id != null && c.id.equals(current);
        }
        // Recorded before the fragment is shown, so onSmartOk knows which list the selection
        // refers to.
        openPicker = pickerId;
        smartSelectFragment frag = new smartSelectFragment();
        frag.singleSelect = true;
        frag.initFragment(1, this);
        frag.initData(pickerId == PICK_ORAS ? PICK_ORAS : 67, label, items, selected);
        // Hides the keyboard of the focused field before the picker covers the form.
        UIconfig.removeSoftKeyboard(rootView.findFocus());
        addFragment(frag);
    }

    /**
     * Only the first index is used, since the picker is single-select. An empty or null selection
     * keeps the previous choice.
     */
    @Override
    public void onSmartOk(ArrayList<Integer> selectedIDs, int id, boolean[] isSelected) {
        if (selectedIDs == null || selectedIDs.isEmpty())
            return;
        int idx = selectedIDs.get(0);
        // An openPicker value that is not one of the three constants falls through and changes
        // nothing.
        switch (openPicker) {
            case PICK_ORAS:
                selOras = listOrase.get(idx).id;
                sel_oras.setText(getLabel(listOrase, selOras));
                break;
            case PICK_DEPARTAMENT:
                selDepartament = listDepartamente.get(idx).id;
                sel_departament.setText(getLabel(listDepartamente, selDepartament));
                break;
            case PICK_INDUSTRIE:
                selIndustrie = listIndustrii.get(idx).id;
                sel_industrie.setText(getLabel(listIndustrii, selIndustrie));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exp_perioada_start: {
                // Month and year only; bounded by the end date (or today).
                DatePickerFragment.DateObject d = DatePickerFragment.DateObject.parse3339(item.datainceput != null ? item.datainceput : "-1");
                // The latest start allowed is the end date, or the current time when the end is
                // missing or ongoing, since toMillis returns 0 for both.
                long end = toMillis(item.datasfarsit);
                DialogFragment dialog = DatePickerFragment.newInstance(R.string.label_cv_exp_perioada_start, android.R.drawable.ic_dialog_info, d.year, d.month, 1, false, false, "Prezent", true, -1878394880L, end != 0 ? end : System.currentTimeMillis(), false, true);
                // Request code 0 corresponds to senderId 0, which onSelected treats as the start
                // date.
                dialog.setTargetFragment(this, 0);
                dialog.show(getActivity().getSupportFragmentManager(), "datePicker");
                UIconfig.removeSoftKeyboard(rootView.findFocus());
                break;
            }
            case R.id.bt_exp_perioada_end: {
                // Bounded below by the start date; the "present" box marks an ongoing job.
                DatePickerFragment.DateObject d = DatePickerFragment.DateObject.parse3339(item.datasfarsit != null ? item.datasfarsit : "-1");
                // The earliest end allowed comes from toMillis(start), which is 0 when no start
                // has been picked. The present flag is pre-set from the current end date.
                DialogFragment dialog = DatePickerFragment.newInstance(R.string.label_cv_exp_perioada_start, android.R.drawable.ic_dialog_info, d.year, d.month, 1, true, false, "Prezent", true, isPrezent(item.datasfarsit), toMillis(item.datainceput), 0, true, true);
                // Request code 1 corresponds to the end-date branch in onSelected.
                dialog.setTargetFragment(this, 1);
                dialog.show(getActivity().getSupportFragmentManager(), "datePicker");
                UIconfig.removeSoftKeyboard(rootView.findFocus());
                break;
            }
            case R.id.sel_exp_oras:
                showPicker(PICK_ORAS, listOrase, selOras, isEn() ? "City" : "Oraș");
                break;
            case R.id.sel_exp_departament:
                showPicker(PICK_DEPARTAMENT, listDepartamente, selDepartament, isEn() ? "Department" : "Departament");
                break;
            case R.id.sel_exp_industrie:
                showPicker(PICK_INDUSTRIE, listIndustrii, selIndustrie, isEn() ? "Industry" : "Industrie");
                break;
            case R.id.bt_save:
                save();
                break;
            case R.id.bt_cancel:
                ((MainActivity) getActivity()).hideKeyboard();
                getActivity().onBackPressed();
                break;
            case R.id.bt_delete:
                delete();
                break;
            case R.id.txt_no_experience: {
                // The wrapper updates the local noExperince before forwarding. Nothing is
                // forwarded when listenerObject is null.
                NoExperienceFragment fragment = new NoExperienceFragment();
                fragment.noExperince = noExperince;
                fragment.listenerObject = new ObjectListener() {
                    @Override
                    public void sendObject(Object obj) {
                        noExperince = (NoExperince) obj;
                        if (listenerObject != null)
                            listenerObject.sendObject(obj);
                    }
                };
                addFragment(fragment, "NoExperienceFragment");
                break;
            }
        }
    }

    /**
     * Date-picker callback: senderId 0 is the start, 1 the end; prezent marks an ongoing job.
     */
    @Override
    public void onSelected(int y, int m, int d, int senderId, boolean prezent) {
        // The day is always stored as 01 and d is ignored. For example, y=2015 and m=3 become
        // "2015-03-01".
        if (senderId == 0) {
            item.datainceput = String.format(Locale.US, "%d-%02d-01", y, m);
            perioada_start.setText(formatDate(item.datainceput));
        } else if (senderId == 1) {
            if (prezent) {
                item.datasfarsit = "-1";
                // Skipped when the box is already ticked, as when the box listener called in.
                // Ticking it from the dialog re-enters this method once with prezent true, which
                // stores "-1" again and stops there.
                if (!checkBox.isChecked())
                    checkBox.setChecked(true);
            } else {
                // Unticking first, since the box listener clears the end date.
                checkBox.setChecked(false);
                item.datasfarsit = String.format(Locale.US, "%d-%02d-01", y, m);
            }
            // Ongoing end dates display as Present / Prezent.
            perioada_end.setText(formatDate(item.datasfarsit));
        }
    }

    @Override
    protected void save() {
        // List order matters: didValidate scrolls to the first failing label, checking title,
        // company, city, department and industry in that order.
        ArrayList<validationContainer> validations = new ArrayList<validationContainer>();
        validations.add(textValidation(titlu, R.id.tx_2));
        validations.add(textValidation(firma, R.id.tx_3));
        validations.add(nullValidation(selOras, R.id.tx_4));
        validations.add(nullValidation(selDepartament, R.id.tx_5));
        validations.add(nullValidation(selIndustrie, R.id.tx_6));

        boolean datesOk = true;
        // Dates have no validation container, so their own TextViews turn red instead of a label.
        if (item.datainceput == null || item.datainceput.length() == 0) {
            perioada_start.setTextColor(Color.RED);
            datesOk = false;
        } else {
            perioada_start.setTextColor(Color.BLACK);
        }
        if (item.datasfarsit == null || item.datasfarsit.length() == 0) {
            perioada_end.setTextColor(Color.RED);
            datesOk = false;
        } else {
            perioada_end.setTextColor(Color.BLACK);
        }

        // didValidate is evaluated first, so every invalid label is coloured even when only the
        // dates fail.
        if (!(didValidate(validations) && datesOk)) {
            AlertMaster.addToAlertQueue(isEn() ? "Please fill in the required fields!" : "Nu ai completat câmpurile obligatorii!");
            return;
        }

        // The easy-apply path does its own requestRunning check in sendEasyApplyData.
        if (isFromEasyApply) {
            sendEasyApplyData();
            return;
        }

        // Stops a second tap from sending a duplicate request while one is in flight. onFail
        // clears the flag.
        if (requestRunning)
            return;
        requestRunning = true;

        CvRequest requestObj = new CvRequest();
        requestObj.id = item.getId();
        requestObj.limba = lang;
        requestObj.titlul = titlu.getText().toString();
        requestObj.firma = firma.getText().toString();
        requestObj.oraslucru = selOras;
        requestObj.departament = selDepartament;
        requestObj.industrie_id = selIndustrie;
        requestObj.datainceput = item.datainceput;
        // Stores both ongoing markers as "-1".
        requestObj.datasfarsit = isPrezent(item.datasfarsit) ? "-1" : item.datasfarsit;
        requestObj.responsabilitati = responsabilitati.getText().toString();
        requestObj.realizari = realizari.getText().toString();
        // Skills are not edited here; they are sent back unchanged.
        requestObj.aptitudini = item.aptitudini;

        // The whole request is sent as one "json" form parameter built by the RequestObject's
        // toString.
        mParams = new HashMap<>();
        mParams.put("json", requestObj.toString());

        // The shared ServiceCaller is created on first use and reused afterwards.
        if (GlobalSingleton.getInstance().rpc == null)
            GlobalSingleton.getInstance().rpc = new ServiceCaller(getActivity());
        GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
    }

    /**
     * Checks the field's text length. On failure the label with the given id is what gets marked.
     */
    private validationContainer textValidation(TextView field, int placeholderId) {
        validationContainer v = new validationContainer();
        v.field = field;
        v.placeholder = (TextView) rootView.findViewById(placeholderId);
        v.type = validationContainer.TEXT_LENGTH;
        return v;
    }

    /**
     * Stores the value as it is at call time, so a selection made after save has started does not
     * affect this check.
     */
    private validationContainer nullValidation(Object value, int placeholderId) {
        validationContainer v = new validationContainer();
        v.obj = value;
        v.placeholder = (TextView) rootView.findViewById(placeholderId);
        v.type = validationContainer.NULL;
        return v;
    }

    /**
     * Runs every check so each invalid label turns red, and scrolls to the first failure.
     */
    private boolean didValidate(ArrayList<validationContainer> validations) {
        // All checks run instead of stopping at the first failure. pos keeps the top of the first
        // failing label, or -1 when every check passes.
        boolean valid = true;
        int pos = -1;
        for (validationContainer v : validations) {
            if (!v.validate()) {
                if (pos == -1)
                    pos = v.placeholder.getTop();
                valid = false;
            }
        }
        if (pos != -1)
            scrollview.scrollTo(0, pos);
        return valid;
    }

    @Override
    public void onFail() {
        // Clearing the flag lets the user retry after a failed request.
        requestRunning = false;
    }

    @Override
    protected void delete() {
        ConfirmDialog d;
        if (isEn()) {
            d = ConfirmDialog.newInstance("Confirmation", "Are you sure you want to delete the experience?", android.R.drawable.ic_menu_delete);
        } else {
            d = ConfirmDialog.newInstance(getString(R.string.del_confirm_dialog_title), getString(R.string.del_confirm_dialog_text) + " experiența ?", android.R.drawable.ic_menu_delete);
        }
        // With this fragment as the target, a confirmation comes back through onOk.
        d.setTargetFragment(this, 0);
        d.show(getFragmentManager(), "ConfirmDialog");
    }

    /**
     * Confirmed delete of the edited entry.
     */
    @Override
    public void onOk() {
        // Only the id and the language are sent for a delete, posted to delete_url under the same
        // in-flight guard as save.
        if (requestRunning)
            return;
        requestRunning = true;
        CvRequest requestObj = new CvRequest();
        requestObj.id = item.getId();
        requestObj.limba = lang;

        mParams = new HashMap<>();
        mParams.put("json", requestObj.toString());
        if (GlobalSingleton.getInstance().rpc == null)
            GlobalSingleton.getInstance().rpc = new ServiceCaller(getActivity());
        GlobalSingleton.getInstance().rpc.startRequest(delete_url, mParams, this);
    }

    private void sendEasyApplyData() {
        if (requestRunning)
            return;
        requestRunning = true;
        // From here on url points at the easy-apply service, replacing whatever onCreate set.
        url = getResources().getString(R.string.EASY_APPLY_DATA);

        RequestEasyApplyData request = new RequestEasyApplyData();
        request.method = "professionalExperience";
        request.input = new ProfessionalExperience();
        // When editing an existing easy-apply entry, its id is carried over so the server updates
        // that entry.
        if (professionalExperience != null && professionalExperience.getId() != null)
            request.input.setExperinceId(professionalExperience.getId());

        // An ongoing job sends "-1" as the end date and sets both present flags to 1. A finished
        // job sends its end date and 0 for both flags.
        boolean prezent = isPrezent(item.datasfarsit);
        request.input.setStart_date(item.datainceput);
        request.input.setEnd_date(prezent ? "-1" : item.datasfarsit);
        request.input.setPresent_date(prezent ? 1 : 0);
        request.input.setStill_working_there(prezent ? 1 : 0);
        request.input.setJob_title(titlu.getText().toString());
        request.input.setCompany_name(firma.getText().toString());
        // save has already rejected null ids. The ids must be numeric strings, since parseInt
        // throws NumberFormatException on anything else.
        request.input.setWork_city_id(Integer.parseInt(selOras));
        request.input.setDepartment_id(Integer.parseInt(selDepartament));
        request.input.setIndustry_id(Integer.parseInt(selIndustrie));

        // The response stamps the new id onto this object before it is handed back.
        professionalExperience = request.input;

        mParams = new HashMap<>();
        mParams.put("json", request.toString());
        Log.d("Service URL:", url);

        showLoading();
        ((MainActivity) getActivity()).hideKeyboard();

        GsonRequest<EasyApplyDataResponse> req = new GsonRequest<>(Request.Method.POST, url, EasyApplyDataResponse.class, null, mParams, onResponseEasyApplyData(), this);
        req.setShouldCache(true);
        // Uses config.TIMEOUT_MS with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    private Response.Listener<EasyApplyDataResponse> onResponseEasyApplyData() {
        return new Response.Listener<EasyApplyDataResponse>() {
            @Override
            public void onResponse(final EasyApplyDataResponse response) {
                // Cleared before the isAdded check, so the flag is reset even when the fragment is
                // gone.
                requestRunning = false;
                // A detached fragment stops here before touching views or the activity.
                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }
                // status_code arrives as a string. Any value other than 200 shows the server
                // message and keeps the form open.
                if (Integer.parseInt(response.status_code) != 200) {
                    hideLoading();
                    Log.i("Service response status", response.status_code + " " + response.status_message);
                    AlertMaster.addToAlertQueue(response.status_message);
                    return;
                }
                // Both id fields get lastId, so a later save from this object updates the entry
                // instead of adding a new one.
                if (response.results != null && response.results.lastId != null) {
                    professionalExperience.setId(response.results.lastId);
                    professionalExperience.setExperinceId(response.results.lastId);
                }
                // A saved experience replaces any earlier "no experience" answer.
                noExperince = null;
                if (listenerObject != null)
                    listenerObject.sendObject(professionalExperience);

                // Like the studies step: refresh the CV percentage, then close. All three steps
                // done raises max_cv_percent to at least 50.
                GlobalSingleton.getInstance().getCVPercentNow(new RefreshListener() {
                    @Override
                    public void doRefresh(boolean didAdd) {
                        // Example: if allStepsDone is 3 and max_cv_percent is 30, it becomes 50. A
                        // value of 70 is left as it is.
                        if (response.results != null && response.results.allStepsDone == 3) {
                            if (GlobalSingleton.getInstance().max_cv_percent < 50)
                                GlobalSingleton.getInstance().max_cv_percent = 50;
                        }
                        hideLoading();
                        // The activity may be gone by the time the refresh returns, so back is
                        // only pressed when it still exists.
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }
                });
            }
        };
    }

    @Override
    public String getScreenName() {
        // Fixed name, the same in both languages.
        return "Editează Experiență";
    }

    /**
     * Payload for insert, update and delete. save fills every field, while onOk fills only id and
     * limba.
     */
    protected class CvRequest extends RequestObject {
        int id;
        String limba;
        String titlul;
        String firma;
        String oraslucru;
        String departament;
        String industrie_id;
        String datainceput;
        String datasfarsit;
        String responsabilitati;
        String realizari;
        String[] aptitudini;
    }

    /**
     * method names the easy-apply step, and input carries the experience being saved.
     */
    protected class RequestEasyApplyData extends RequestObject {
        String method;
        ProfessionalExperience input;
    }

    /**
     * results may be null. The response handler checks it before reading lastId or allStepsDone.
     */
    public static class EasyApplyDataResponse extends BaseResponse {
        public EasyApplyDataResult results;
    }

    /**
     * lastId is the server id of the saved experience. allStepsDone is compared with 3 to raise
     * max_cv_percent.
     */
    public static class EasyApplyDataResult implements Serializable {
        public String lastId;
        public int allStepsDone;
    }
}
