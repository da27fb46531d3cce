/*
 * Builds five choice lists from the lookup lists and the saved filters, shows each row's current
 * choice as a comma-joined label, and opens a detail picker when a row is tapped. The picker hands
 * its list back through onSelectedFilters, which replaces the matching field and label, so save
 * reads whatever the fields hold at that moment. Save turns the checked ids into two forms:
 * strings for the stored filters and integers for the request body. Skip and a successful save
 * both end on the home screen. showToaster may be called before or after onCreateView, and
 * pendingToaster bridges the two orders.
 */
package com.hm.eJobsUsers.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.NomenclatorResult.NomenclatorItem;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.search.CellFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Second page of the sign-up pager: the new user picks the jobs they want (cities, departments,
 * career level, study level, job type), each in CreateAccountFragmentJobDetailNew. Saving stores
 * the choices as the search filters and sends them to the profile objective.
 */
public class CreateAccountFragmentJobNew extends BaseFragment implements CreateAccountFragmentJobDetailNew.OnFiltersSet {

    /**
     * Tells the picker and onSelectedFilters which list and label a selection belongs to. T_UNSET
     * matches no case in onSelectedFilters, so a result sent with it changes nothing.
     */
    public enum NomenclatorType {
        T_ORASE, T_DEPARTAMENTE, T_NIVELCARIERA, T_NIVELSTUDII, T_TIPJOB, T_UNSET
    }

    /**
     * Set by whoever builds this page; this class never reads it.
     */
    public CreateAccountFragment parent;

    View rootView, toaster;
    TextView txtOrase, txtDepartamente, txtNivelCariera, txtNivelStudii, txtTipJob;

    /**
     * Each list is replaced as a whole by the one the picker returns, and save reads these fields
     * as they stand.
     */
    ArrayList<CellFilter> orase_Arr, departamente_Arr, nivel_Arr, nivelS_Arr, tipJob_Arr;

    /**
     * Set when showToaster is called before the view exists; the toaster is then shown once the
     * view is created.
     */
    boolean pendingToaster = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_account_job_new, null);

        toaster = rootView.findViewById(R.id.toaster);
        TextView title = (TextView) rootView.findViewById(R.id.txt_title);
        title.setTypeface(TypeFaces.getMontSerratBold());

        txtOrase = (TextView) rootView.findViewById(R.id.txt_orase_val);
        txtDepartamente = (TextView) rootView.findViewById(R.id.txt_departamente_val);
        txtNivelCariera = (TextView) rootView.findViewById(R.id.txt_nivelcariera_val);
        txtNivelStudii = (TextView) rootView.findViewById(R.id.txt_nivelstudii_val);
        txtTipJob = (TextView) rootView.findViewById(R.id.txt_tipjob_val);

        // Must run after the findViewById calls above, since initDataObjects writes the first
        // labels into those TextViews.
        initDataObjects();

        // Each row opens the picker with its current list, so earlier picks show there as checked.
        rootView.findViewById(R.id.row_orase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(orase_Arr, NomenclatorType.T_ORASE);
            }
        });
        rootView.findViewById(R.id.row_departamente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(departamente_Arr, NomenclatorType.T_DEPARTAMENTE);
            }
        });
        rootView.findViewById(R.id.row_nivelcariera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(nivel_Arr, NomenclatorType.T_NIVELCARIERA);
            }
        });
        rootView.findViewById(R.id.row_nivelstudii).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(nivelS_Arr, NomenclatorType.T_NIVELSTUDII);
            }
        });
        rootView.findViewById(R.id.row_tipjob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(tipJob_Arr, NomenclatorType.T_TIPJOB);
            }
        });
        rootView.findViewById(R.id.btn_salveaza).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Skip leaves without saving, so the stored filters and the profile keep their previous
        // values.
        rootView.findViewById(R.id.txt_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A showToaster call made before the view existed was deferred; it runs now that toaster
        // is set.
        if (pendingToaster) {
            pendingToaster = false;
            showToaster();
        }
        return rootView;
    }

    /**
     * Shows the "account created" banner for three seconds.
     */
    public void showToaster() {
        // Before onCreateView, toaster is still null, so the request is remembered and replayed
        // there.
        if (toaster == null) {
            pendingToaster = true;
            return;
        }
        // Alpha is reset because an earlier fade may have left the banner at 0.
        toaster.setAlpha(1);
        toaster.setVisibility(View.VISIBLE);
        // After 3000 ms the banner fades over 500 ms and is then set to GONE, so it is fully gone
        // about 3.5 s after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toaster.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        toaster.setVisibility(View.GONE);
                    }
                }).start();
            }
        }, 3000);
    }

    /**
     * Builds the five choice lists from the lookup lists, checking what the saved search filters
     * already hold.
     */
    private void initDataObjects() {
        // The job-type choices are matched against the filter stored under PERIOADA_KEY.
        orase_Arr = createList(gs.getNomenclatoare().orase, gs.getFilter(GlobalSingleton.ORASE_KEY), CellFilter.TYPE_ORASE);
        departamente_Arr = createList(gs.getNomenclatoare().departamente, gs.getFilter(GlobalSingleton.DEPARTAMENTE_KEY), CellFilter.TYPE_DEPATAMENTE);
        nivel_Arr = createList(gs.getNomenclatoare().nivelcariera, gs.getFilter(GlobalSingleton.NIVEL_KEY), CellFilter.TYPE_NIVEL);
        nivelS_Arr = createList(gs.getNomenclatoare().nivelstudii, gs.getFilter(GlobalSingleton.NIVEL_KEY_S), CellFilter.TYPE_NIVEL_S);
        tipJob_Arr = createList(gs.getNomenclatoare().tipjob, gs.getFilter(GlobalSingleton.PERIOADA_KEY), CellFilter.TYPE_NIVEL_PERIOADA);

        // When nothing is checked, the row shows its "all" text instead of a blank label.
        txtOrase.setText(getSelectionText(orase_Arr, "Toate orașele din România si străinătate"));
        txtDepartamente.setText(getSelectionText(departamente_Arr, "Toate departamentele"));
        txtNivelCariera.setText(getSelectionText(nivel_Arr, "Toate nivelele de cariera"));
        txtNivelStudii.setText(getSelectionText(nivelS_Arr, "Toate nivelele de studii"));
        txtTipJob.setText(getSelectionText(tipJob_Arr, "Toate tipurile de joburi"));
    }

    /**
     * One CellFilter per Romanian item; entries with a label already in the list are skipped, as
     * the job-type list holds duplicates.
     */
    private ArrayList<CellFilter> createList(NomenclatorResult nom, String[] selected, int type) {
        // An absent list, or one with no Romanian items, gives an empty list, and that row then
        // shows its "all" text.
        ArrayList<CellFilter> arr = new ArrayList<CellFilter>();
        if (nom == null || nom.ro == null)
            return arr;
        // The duplicate check scans arr for every item, so n items cost up to n*n label
        // comparisons. The first item with a given label keeps its id.
        for (NomenclatorItem it : nom.ro) {
            boolean exists = false;
            for (CellFilter c : arr)
                if (c.label.equals(it.label))
                    exists = true;
            if (exists)
                continue;

            CellFilter cf = new CellFilter();
            cf.type = type;
            cf.id = it.id;
            cf.label = it.label;
            // An item starts checked when its id matches any saved id, ignoring case. With no
            // saved filter, nothing starts checked.
            if (selected != null)
                for (String s : selected)
                    if (cf.id.equalsIgnoreCase(s))
                        cf.checked = true;
            arr.add(cf);
        }
        return arr;
    }

    private String getSelectionText(ArrayList<CellFilter> arr, String allText) {
        // Each checked label is added with a leading ", ", and substring(2) drops the first
        // separator. For example, checked "Cluj" and "Iasi" give ", Cluj, Iasi", then "Cluj,
        // Iasi".
        String text = "";
        for (CellFilter c : arr)
            if (c.checked)
                text += ", " + c.label;
        if (text.length() == 0)
            return allText;
        return text.substring(2);
    }

    /**
     * The picker gets the very list held in the field, not a copy, so any change it makes to the
     * cells is seen here too. The result comes back through onSelectedFilters, since listeners is
     * this fragment.
     */
    private void openDetail(ArrayList<CellFilter> source, NomenclatorType type) {
        CreateAccountFragmentJobDetailNew detail = new CreateAccountFragmentJobDetailNew();
        detail.source = source;
        detail.type = type;
        detail.listeners = this;
        addFragment(detail);
    }

    @Override
    public void onSelectedFilters(ArrayList<CellFilter> source, NomenclatorType nomType, String text) {
        // The label text comes from the picker and is shown as is; getSelectionText is not used
        // here.
        switch (nomType) {
            case T_ORASE:
                orase_Arr = source;
                txtOrase.setText(text);
                break;
            case T_DEPARTAMENTE:
                departamente_Arr = source;
                txtDepartamente.setText(text);
                break;
            case T_NIVELCARIERA:
                nivel_Arr = source;
                txtNivelCariera.setText(text);
                break;
            case T_NIVELSTUDII:
                nivelS_Arr = source;
                txtNivelStudii.setText(text);
                break;
            case T_TIPJOB:
                tipJob_Arr = source;
                txtTipJob.setText(text);
                break;
            default:
                break;
        }
    }

    /**
     * Ids come out in list order. An empty selection gives an empty array, not null.
     */
    private String[] getSelectedIds(ArrayList<CellFilter> arr) {
        ArrayList<String> ids = new ArrayList<String>();
        for (CellFilter c : arr)
            if (c.checked)
                ids.add(c.id);
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Each checked id is parsed as an int for the request body. For example, ids "3" and "17" give
     * {3, 17}.
     */
    private Integer[] getSelectedIntIds(ArrayList<CellFilter> arr) {
        String[] ids = getSelectedIds(arr);
        Integer[] res = new Integer[ids.length];
        for (int i = 0; i < ids.length; i++)
            res[i] = Integer.parseInt(ids[i]);
        return res;
    }

    /**
     * The choices become the saved search filters (industries are kept as they were) and are sent
     * to the profile objective through user/updateNewsletter, the call the profile uses for its
     * career level. The sign-up then ends on the home screen.
     */
    private void save() {
        // The filters are stored before the request starts, so they stay saved even when the
        // server call fails.
        gs.saveFilters(getSelectedIds(orase_Arr), getSelectedIds(nivel_Arr), getSelectedIds(tipJob_Arr),
                getSelectedIds(departamente_Arr), gs.getFilter(GlobalSingleton.INDUSTRIE_KEY), getSelectedIds(nivelS_Arr));

        ObiectivRequest obj = new ObiectivRequest();
        obj.oraslucru = getSelectedIntIds(orase_Arr);
        obj.departament = getSelectedIntIds(departamente_Arr);
        obj.nivelcariera = getSelectedIntIds(nivel_Arr);
        obj.nivelstudii = getSelectedIntIds(nivelS_Arr);
        obj.tipjob = getSelectedIntIds(tipJob_Arr);

        mParams = new HashMap<>();
        // The whole objective travels as one form field named json, holding the string form of
        // obj.
        mParams.put("json", obj.toString());

        // The loading indicator is hidden on both outcomes below.
        showLoading();
        gs.rpc.startRequest(getString(R.string.api_normal) + "?c=user&f=updateNewsletter&platform=m", mParams, new ResponseListener() {
            @Override
            public void onSuccess() {
                hideLoading();
                // The answer may arrive after the page was left. finish needs getActivity, so it
                // runs only while the fragment is attached.
                if (isAdded())
                    finish();
            }

            @Override
            public void onFail() {
                // On failure the user stays on the page with the choices kept, and can save again
                // or skip.
                hideLoading();
                AlertMaster.addToAlertQueue("A apărut o eroare, vă rugăm să încercati mai târziu.");
            }
        });
    }

    /**
     * Casts the host to MainActivity. Called by both skip and a successful save.
     */
    private void finish() {
        ((MainActivity) getActivity()).goToHome();
    }

    /**
     * Holds the integer ids of the five choices, filled in by save and sent in its string form.
     */
    private class ObiectivRequest extends RequestObject {
        Integer[] oraslucru, departament, nivelcariera, nivelstudii, tipjob;
    }
}
