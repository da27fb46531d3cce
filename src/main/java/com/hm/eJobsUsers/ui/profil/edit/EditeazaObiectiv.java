/*
 * Lets the user edit the CV objective and send it in one request. onCreateView inflates the layout
 * and labels it in English or Romanian, following the CV language. It builds six Lista objects,
 * each turning stored id arrays into chosen indexes shown in a tappable row. Tapping a row opens a
 * smartSelectFragment; its answer comes back through onSmartOk to the list held in current. The
 * availability row opens a date picker that answers in onSelected. save checks the salary, turns
 * every list's indexes back into ids and posts the JSON; requestRunning blocks a second send while
 * one is pending.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorAdapter;
import com.hm.eJobsUsers.data.NomenclatorResponse;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ServiceCaller;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.MultiselectDialog;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Edits the CV objective: objective text, career level, study level, job type, cities,
 * departments, industries (multi-choice lists from the nomenclator), salary with currency,
 * availability date ("0000-00-00" = anytime) and wanted benefits. Saves the whole objective in one
 * request, with the same fields as ProfilContainerFragment's CvRequestObiective.
 */
public class EditeazaObiectiv extends BaseCvEditFragment implements smartSelectFragment.smartSelection, DatePickerFragment.DateSelectedListener, View.OnClickListener {

    /** Most items a list may hold, as in MultiselectDialog. */
    private static final int LIMIT = 10;

    /**
     * Must be inflated before any Lista is built, because each Lista looks up its row through it.
     */
    View rootView;
    private ScrollView scrollview;
    private EditText obiectiv, salariu, beneficii;
    private Spinner moneda;
    private NomenclatorAdapter adapterMoneda;
    private TextView sel_disponibil;
    /**
     * Availability as yyyy-MM-dd text. Null, values shorter than 10 characters and 0000-00-00 all
     * count as anytime (see isOricand) and are sent as 0000-00-00.
     */
    private String disponibil;

    /**
     * Built in onCreateView and null until then; the loop in onClick skips null lists.
     */
    private Lista nivelCariera, nivelStudii, tipJob, orase, departamente, industrii;
    /**
     * The list whose picker was opened last; onSmartOk writes the answer into it, so opening
     * another picker changes where the answer goes.
     */
    private Lista current;

    /**
     * One multi-choice list: the nomenclator, the chosen indexes in its current-language array
     * and the row that shows them.
     */
    private class Lista {
        /**
         * May be null when the nomenclator lacks this list; items and ids then return empty
         * arrays, and the row shows na.
         */
        NomenclatorResult nom;
        /**
         * Indexes into items(), not ids; onSmartOk keeps them ascending, so ids() returns ids in
         * list order.
         */
        ArrayList<Integer> selected = new ArrayList<>();
        TextView view;
        String titlu, na;
        /**
         * Passed unchanged to smartSelectFragment.initData as the picker's id.
         */
        int smartId;

        Lista(NomenclatorResult nom, int viewId, String titlu, String na, int smartId, String[] ids) {
            this.nom = nom;
            this.view = (TextView) rootView.findViewById(viewId);
            this.titlu = titlu;
            this.na = na;
            this.smartId = smartId;
            NomenclatorResult.NomenclatorItem[] items = items();
            // getSelectedMap turns the stored ids into one flag per item of the current-language
            // array; the index of each set flag is kept.
            boolean[] map = MultiselectDialog.getSelectedMap(ids, items);
            for (int i = 0; i < map.length; i++)
                if (map[i])
                    selected.add(i);
            // Clicks go to the fragment's onClick, which finds the list by comparing the clicked
            // view with each row.
            view.setOnClickListener(EditeazaObiectiv.this);
            refresh();
        }

        // Same language rule as NomenclatorResult.getItemAtIdx, so indexes map to the same ids.
        NomenclatorResult.NomenclatorItem[] items() {
            if (nom == null)
                return new NomenclatorResult.NomenclatorItem[0];
            NomenclatorResult.NomenclatorItem[] items = isEn() ? nom.en : nom.ro;
            return items != null ? items : new NomenclatorResult.NomenclatorItem[0];
        }

        Integer[] ids() {
            if (nom == null)
                return new Integer[0];
            // Turns the chosen indexes back into nomenclator ids for the request.
            return MultiselectDialog.getIdFromIndex(selected.toArray(), nom);
        }

        void refresh() {
            // An empty choice shows the na text, e.g. Orice oraș for cities, instead of leaving
            // the row blank.
            view.setText(selected.isEmpty() || nom == null ? na : MultiselectDialog.array2string(selected.toArray(), nom, na));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are fields of BaseCvEditFragment; save posts to url.
        url = getString(R.string.api_normal) + "?c=user&f=updateObiective&platform=m";
        title = isEn() ? R.string.profil_title_obiectiv_en : R.string.profil_title_obiectiv;
        super.onCreate(savedInstanceState);
    }

    private boolean isEn() {
        // Any value other than en (case ignored), null included, gives the Romanian texts and
        // arrays.
        return gs.cv_lang != null && gs.cv_lang.equalsIgnoreCase("en");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editeaza_obiectiv, container, false);
        // Clicks on the background also reach onClick, match no row there and do nothing.
        rootView.setOnClickListener(this);
        boolean en = isEn();

        scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
        obiectiv = (EditText) rootView.findViewById(R.id.editText_ob_obiectiv);
        salariu = (EditText) rootView.findViewById(R.id.editText_ob_salariu);
        beneficii = (EditText) rootView.findViewById(R.id.editText_ob_beneficii);
        moneda = (Spinner) rootView.findViewById(R.id.spinner_ob_moneda);
        sel_disponibil = (TextView) rootView.findViewById(R.id.sel_ob_disponibil);

        ((TextView) rootView.findViewById(R.id.tx_1)).setText(en ? "Professional objective" : "Obiectiv profesional");
        ((TextView) rootView.findViewById(R.id.tx_2)).setText(en ? "Career level" : "Nivel carieră");
        ((TextView) rootView.findViewById(R.id.tx_3)).setText(en ? "Studies level" : "Nivel studii");
        ((TextView) rootView.findViewById(R.id.tx_4)).setText(en ? "Job type" : "Tip job");
        ((TextView) rootView.findViewById(R.id.tx_5)).setText(en ? "Work cities" : "Orașe de lucru");
        ((TextView) rootView.findViewById(R.id.tx_6)).setText(en ? "Departments" : "Departamente");
        ((TextView) rootView.findViewById(R.id.tx_7)).setText(en ? "Industries" : "Industrii");
        ((TextView) rootView.findViewById(R.id.tx_8)).setText(en ? "Monthly net salary" : "Salariu net lunar");
        ((TextView) rootView.findViewById(R.id.tx_9)).setText(en ? "Availability" : "Disponibilitate");
        ((TextView) rootView.findViewById(R.id.tx_10)).setText(en ? "Wanted benefits" : "Beneficii dorite");
        obiectiv.setHint(en ? "Describe the job you are looking for" : "Descrie jobul pe care îl cauți");
        beneficii.setHint(en ? "What benefits do you want?" : "Ce beneficii îți dorești?");

        TextView bt_save = (TextView) rootView.findViewById(R.id.bt_save);
        bt_save.setTypeface(TypeFaces.getMontSerratBold());
        bt_save.setText(en ? "Save" : "Salvează");
        bt_save.setOnClickListener(this);
        TextView bt_cancel = (TextView) rootView.findViewById(R.id.bt_cancel);
        bt_cancel.setText(en ? "Cancel" : "Renunță");
        bt_cancel.setOnClickListener(this);
        sel_disponibil.setOnClickListener(this);

        NomenclatorResponse.Rezultate nom = GlobalSingleton.getInstance().getNomenclatoare();
        // Each row is filled from the ids stored in cv. The title heads the picker, and the na
        // text shows when nothing is chosen.
        nivelCariera = new Lista(nom.nivelcariera, R.id.sel_ob_nivel_cariera, en ? "Career level" : "Nivel carieră", en ? "Not specified" : "Nespecificat", 0, cv.nivelcariera);
        nivelStudii = new Lista(nom.nivelstudii, R.id.sel_ob_nivel_studii, en ? "Studies level" : "Nivel studii", en ? "Any level" : "Orice nivel", 0, cv.nivelstudii);
        tipJob = new Lista(nom.tipjob, R.id.sel_ob_tip_job, en ? "Job type" : "Tip job", en ? "Any" : "Orice", 0, cv.tipjob);
        orase = new Lista(nom.orase, R.id.sel_ob_orase, en ? "Work cities" : "Orașe", en ? "Any city" : "Orice oraș", 53, cv.oraslucru);
        departamente = new Lista(nom.departamente, R.id.sel_ob_departamente, en ? "Departments" : "Departamente", en ? "Any department" : "Orice departament", 67, cv.departament);
        industrii = new Lista(nom.industrii, R.id.sel_ob_industrii, en ? "Industries" : "Industrii", en ? "Any industry" : "Orice industrie", 67, cv.industrie_id);

        // Currency spinner, preselected on the stored currency id (first item otherwise).
        NomenclatorResult.NomenclatorItem[] monede = null;
        if (nom.moneda != null)
            monede = en ? nom.moneda.en : nom.moneda.ro;
        if (monede != null) {
            adapterMoneda = new NomenclatorAdapter(getActivity(), R.layout.list_item_spinner, monede);
            adapterMoneda.setDropDownViewResource(R.layout.list_item_spinner_dropdown);
            moneda.setAdapter(adapterMoneda);
            for (int i = 0; i < monede.length; i++) {
                // Ids are compared ignoring case, and with no match the spinner keeps its first
                // item. Without a currency list, adapterMoneda stays null and save leaves
                // salariu_moneda at 0.
                if (monede[i].id != null && monede[i].id.equalsIgnoreCase(cv.salariu_moneda))
                    moneda.setSelection(i);
            }
        }

        obiectiv.setText(cv.obiectiv);
        salariu.setText(cv.salariu_valoare);
        beneficii.setText(cv.beneficii);
        // Copied into the field the picker edits; save reads this field, not cv.
        disponibil = cv.disponibil;
        showDisponibil();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
    }

    private static boolean isOricand(String date) {
        // The length check also guards showDisponibil's substring(8, 10), which needs at least 10
        // characters.
        return date == null || date.length() < 10 || date.equals("0000-00-00");
    }

    /**
     * "2024-03-15" is shown as "15/03/2024"; no date as Oricând / Anytime.
     */
    private void showDisponibil() {
        if (isOricand(disponibil))
            sel_disponibil.setText(isEn() ? "Anytime" : "Oricând");
        else
            sel_disponibil.setText(disponibil.substring(8, 10) + "/" + disponibil.substring(5, 7) + "/" + disponibil.substring(0, 4));
    }

    @Override
    public void onClick(View v) {
        if (v == sel_disponibil) {
            // When the current value counts as anytime, the picker starts from "-1" instead of a
            // stored date. The last argument passes whether anytime is the current choice.
            DatePickerFragment.DateObject d = DatePickerFragment.DateObject.parse3339(isOricand(disponibil) ? "-1" : disponibil);
            DialogFragment dialog = DatePickerFragment.newInstance(R.string.profil_title_obiectiv, android.R.drawable.ic_dialog_info, d.year, d.month, d.day, true, true, isEn() ? "Anytime" : "Oricând", true, isOricand(disponibil));
            // Makes this fragment, which implements DateSelectedListener, the dialog's target for
            // the result.
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getSupportFragmentManager(), "datePicker");
            UIconfig.removeSoftKeyboard(rootView.findFocus());
        } else if (v.getId() == R.id.bt_save) {
            save();
        } else if (v.getId() == R.id.bt_cancel) {
            ((MainActivity) getActivity()).hideKeyboard();
            getActivity().onBackPressed();
        } else {
            // Any other view is matched against the six rows; null lists are skipped.
            for (Lista l : new Lista[]{nivelCariera, nivelStudii, tipJob, orase, departamente, industrii}) {
                if (l != null && v == l.view) {
                    openPicker(l);
                    break;
                }
            }
        }
    }

    private void openPicker(Lista l) {
        NomenclatorResult.NomenclatorItem[] items = l.items();
        // Null labels become empty strings, so the picker gets one entry per item.
        String[] labels = new String[items.length];
        boolean[] selected = new boolean[items.length];
        for (int i = 0; i < items.length; i++)
            labels[i] = items[i].label != null ? items[i].label : "";
        for (Integer i : l.selected)
            selected[i] = true;

        // Remembered so that onSmartOk knows which list the answer belongs to.
        current = l;
        smartSelectFragment frag = new smartSelectFragment();
        // Hands LIMIT, 10, to the picker as its limit.
        frag.initFragment(LIMIT, this);
        frag.initData(l.smartId, l.titlu, labels, selected);
        UIconfig.removeSoftKeyboard(rootView.findFocus());
        addFragment(frag);
    }

    @Override
    public void onSmartOk(ArrayList<Integer> selectedIDs, int id, boolean[] isSelected) {
        if (current == null || selectedIDs == null)
            return;
        // A sorted copy replaces the old choice; e.g. picks 7, 2, 4 are stored as 2, 4, 7.
        current.selected = new ArrayList<>(selectedIDs);
        Collections.sort(current.selected);
        current.refresh();
    }

    /**
     * Availability picker: "anytime" is stored as "0000-00-00".
     */
    @Override
    public void onSelected(int y, int m, int d, int requestCode, boolean prezent) {
        // Locale.US keeps the digits ASCII; y 2024, m 3, d 5 gives "2024-03-05".
        disponibil = prezent ? "0000-00-00" : String.format(Locale.US, "%d-%02d-%02d", y, m, d);
        showDisponibil();
    }

    @Override
    protected void save() {
        validationContainer v = new validationContainer();
        v.field = salariu;
        v.placeholder = (TextView) rootView.findViewById(R.id.tx_8);
        v.type = validationContainer.NUMBERS;
        // Validation runs before the running check, so a bad salary is reported even while a send
        // is pending.
        if (!v.validate()) {
            // Scrolls up to the salary label so the field is in view.
            scrollview.scrollTo(0, v.placeholder.getTop());
            AlertMaster.addToAlertQueue(isEn() ? "The salary must be a number!" : "Salariul trebuie să fie un număr!");
            return;
        }

        // A second tap while a request is pending is ignored.
        if (requestRunning)
            return;
        requestRunning = true;

        CvRequestObiectiv requestObj = new CvRequestObiectiv();
        requestObj.limba = lang;
        requestObj.obiectiv = obiectiv.getText().toString();
        requestObj.nivelcariera = nivelCariera.ids();
        requestObj.nivelstudii = nivelStudii.ids();
        requestObj.tipjob = tipJob.ids();
        requestObj.oraslucru = orase.ids();
        requestObj.departament = departamente.ids();
        requestObj.industrie_id = industrii.ids();
        requestObj.salariu_valoare = salariu.getText().toString();
        // Skipped when there is no currency list or nothing is selected; salariu_moneda then stays
        // 0.
        if (adapterMoneda != null && moneda.getSelectedItem() != null)
            requestObj.salariu_moneda = ((NomenclatorResult.NomenclatorItem) moneda.getSelectedItem()).getID();
        // Values that count as anytime are normalised; e.g. null or "2024" is sent as 0000-00-00.
        requestObj.disponibil = isOricand(disponibil) ? "0000-00-00" : disponibil;
        requestObj.beneficii = beneficii.getText().toString();

        // A fresh map is built for each send and holds the whole objective as one json value.
        mParams = new HashMap<>();
        mParams.put("json", requestObj.toString());

        // The shared ServiceCaller is created on first use and kept in the singleton.
        if (GlobalSingleton.getInstance().rpc == null)
            GlobalSingleton.getInstance().rpc = new ServiceCaller(getActivity());
        // This fragment is passed as the listener; onFail clears requestRunning so the user can
        // try again.
        GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
    }

    @Override
    public void onFail() {
        requestRunning = false;
    }

    @Override
    public String getScreenName() {
        return "Editează Obiectiv";
    }

    /**
     * Same fields as ProfilContainerFragment.CvRequestObiective.
     */
    protected class CvRequestObiectiv extends RequestObject {
        /**
         * The toString text of this object is the json value that save sends; fields left unset
         * stay null or 0.
         */
        Integer[] nivelcariera;
        Integer[] nivelstudii;
        String obiectiv;
        String disponibil;
        Integer[] tipjob;
        Integer[] departament;
        Integer[] oraslucru;
        Integer[] industrie_id;
        int salariu_moneda;
        String salariu_valoare;
        String beneficii;
        String limba;
    }
}
