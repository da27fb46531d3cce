/*
 * Shows the user's saved searches, saved jobs and favourite companies on three pages of a
 * ViewPager, and lets the user open, sort or delete each entry. Loading runs as one chain of
 * Volley requests: getCautari, then getJoburi, then on first load getCompanii and
 * startUrlsDownload for external apply links. Next comes measureHeight over the saved searches,
 * unless the URL request fails, and finally loadPagerViews binds the adapters. The shared
 * requestRunning flag makes each step wait for the previous one, and getJoburi and getCompanii
 * resend the mParams that getCautari built. CustomPagerAdapter fills the list and blank-view
 * fields as it builds each page, so most view updates first check those fields for null. Saved
 * jobs are held twice: a full list kept in server order, and a displayed list that the sort bar
 * rebuilds by save date or by expiry date.
 */
package com.hm.eJobsUsers.ui.salvate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.ApplyDataListener;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.search.CellButtonsClick;
import com.hm.eJobsUsers.ui.search.FiltreFragment;
import com.hm.eJobsUsers.ui.search.ResultsFragment;
import com.hm.eJobsUsers.ui.search.SearchResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the pager listener so it can track the selected tab, and CellButtonsClick for the
 * favourite, apply and requirements taps. The fragment is passed to JoburiAdapterEx as that
 * adapter's last argument.
 */
public class FragmentSalvate extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, CellButtonsClick {

    public int exp_tomorrow = -1;

    /**
     * Page shown once the pager exists in onActivityCreated. Page 0 is searches, 1 is jobs and 2
     * is companies, matching the positions in CustomPagerAdapter.
     */
    public int startPage = 0;

    /**
     * Tab labels, tab buttons and underline views. onPageSelected colours the labels and toggles
     * the underlines.
     */
    TextView title, cautari, joburi, companii;
    RelativeLayout btn_cautari, btn_joburi, btn_companii;
    View view_cautari, view_joburi, view_companii;
    ViewPager viewPager;
    CustomPagerAdapter pagerAdapter;

    /**
     * Page indexes, also used by showBlankNew and hideBlankNew to pick which blank view to toggle.
     */
    int TYPE_CAUTARI = 0;
    int TYPE_JOBURI = 1;
    int TYPE_COMPANII = 2;

    /**
     * Nomenclators that map ids to labels for the saved-search summary lines. The ViewHolder
     * constructor fills them from GlobalSingleton before selectItemsUI reads them.
     */
    NomenclatorResult orase;
    NomenclatorResult departamente;
    NomenclatorResult industrii;
    NomenclatorResult nivel;
    NomenclatorResult tipjob;

    /**
     * Ids selected in the saved search being measured, set by setSelectedArrays for each entry in
     * measureHeight.
     */
    public ArrayList<String> arr_selected_orase;
    public ArrayList<String> arr_selected_departamente;
    public ArrayList<String> arr_selected_industrii;
    public ArrayList<String> arr_selected_nivel;
    public ArrayList<String> arr_selected_tipjob;

    /**
     * cautariArr backs the saved-search adapter. initialJobsArr holds every saved job from the
     * last response and is sorted in place. jobsArr is the shown subset, and the jobs adapter
     * holds that same list.
     */
    ArrayList<SavedSearchResult> cautariArr;
    ArrayList<SavedJobsResult> initialJobsArr;
    ArrayList<SavedJobsResult> jobsArr;
    ArrayList<FavCompaniesResult> companiesArr;

    /**
     * Created in loadPagerViews. Until then they are null, and several callers check for that.
     */
    CautariAdapter adapterCautari;
    JoburiAdapter adapterJoburi;
    CompaniiAdapter adapterCompanii;


    /**
     * True while the sort popup par is visible. The sort selector toggles it, and picking a sort
     * clears it.
     */
    boolean filters_open=false;

    private ListView listCautari;
    private ListView listJoburi;
    private ListView listCompanii;

    /**
     * Sort bar labels: right shows the count, top the active sort and bottom the other one. They
     * stay null until page 1 is built, which fillCounts checks.
     */
    TextView top, bottom, right;
    View par, parentF;

    /**
     * Sort modes for performSorting. SEL_SAVED_DATE keeps server order; SEL_LIMIT_DATE orders by
     * expiry and hides expired jobs.
     */
    public final int SEL_SAVED_DATE = 23;
    public final int SEL_LIMIT_DATE = 26;
    public int current_filter = SEL_SAVED_DATE;


    /**
     * Set at the end of loadPagerViews. Before that, the blank-state checks that read list
     * adapters are skipped, because the lists have no adapter yet.
     */
    boolean didload = false;

    /**
     * txtCompanii is the companies page's header text, and each llBlank view is one page's
     * empty-state panel. All are assigned in instantiateItem.
     */
    TextView txtCompanii;
    LinearLayout llBlankCautari;
    LinearLayout llBlankJoburi;
    LinearLayout llBlankCompanii;

    /**
     * Row index of the company being deleted, read when the delete response arrives. -1 means
     * none.
     */
    private int itemToDelete = -1;

    /**
     * End of the span of saved-job rows already reported as impressions. It is reset to 0 on each
     * jobs response.
     */
    int currentIndexInScroll=0;

    /**
     * Set by the caller before loading finishes. After measuring, sort_expire switches to the jobs
     * page sorted by expiry, and gotoLastJobSearch opens the first saved search.
     */
    public boolean sort_expire,gotoLastJobSearch;
    int jobToDeleteIndex;

    /**
     * Label counts: countjobs covers every saved job, and countjobsExp only jobs not yet past
     * their expiry day. fillCounts fills both.
     */
    public int countjobs = 0;
    public int countjobsExp = 0;


    public FragmentSalvate() {
// Required empty public constructor
    }


    /**
     * Inflates the layout, wires the three tab buttons and starts the loading chain. The pager
     * itself is built later in onActivityCreated, because it is looked up through getView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
// Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_salvate, null);

        // The root uses this fragment's onClick, whose switch routes navigation taps by view id.
        view.setOnClickListener(this);
        // Off-screen row that measureHeight fills and measures for each saved search.
        dummy=view.findViewById(R.id.convert_view);

        blank = (TextView) view.findViewById(R.id.blank);
        title = (TextView) view.findViewById(R.id.title);

        cautari = (TextView) view.findViewById(R.id.txt_1);
        joburi = (TextView) view.findViewById(R.id.txt_2);
        companii = (TextView) view.findViewById(R.id.txt_3);

        view_cautari = view.findViewById(R.id.v_1);
        view_joburi = view.findViewById(R.id.v_2);
        view_companii = view.findViewById(R.id.v_3);


        title.setTypeface(TypeFaces.getOpenSans());

        cautari.setTypeface(TypeFaces.getMontSerratBold());
        joburi.setTypeface(TypeFaces.getMontSerratBold());
        companii.setTypeface(TypeFaces.getMontSerratBold());

        // Each tab button jumps straight to its page. The pager then reports the change through
        // onPageSelected, which restyles the tabs.
        btn_cautari=(RelativeLayout)view.findViewById(R.id.btn_salvate_cautari);
        btn_cautari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToPage(0);
            }
        });

        btn_companii=(RelativeLayout)view.findViewById(R.id.btn_salvate_companii);
        btn_companii.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToPage(2);
            }
        });

        btn_joburi=(RelativeLayout)view.findViewById(R.id.btn_salvate_joburi);
        btn_joburi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToPage(1);
            }
        });


        // Starts the chain with saved searches. Each response handler starts the next request.
        startDownload();

        // isWhiteColor is set on the bottom bar found in this layout; bottom_view decides what the
        // flag changes.
        bottom_view bbv = (bottom_view) view.findViewById(R.id.bottom_bar);
        bbv.isWhiteColor = true;



        return view;
    }


    /**
     * Shows the blank view for a page. That view is null until CustomPagerAdapter builds the page,
     * and then the call does nothing. Any value other than 0 or 1 is treated as companies.
     */
    private void showBlankNew(int i) {
        if (i == TYPE_CAUTARI) {
            if (llBlankCautari != null) {
                llBlankCautari.setVisibility(View.VISIBLE);
            }
        } else if (i == TYPE_JOBURI) {
            if (llBlankJoburi != null) {
                llBlankJoburi.setVisibility(View.VISIBLE);
            }
        } else {
            if (llBlankCompanii != null) {
                llBlankCompanii.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Mirror of showBlankNew that hides the page's blank view, with the same null guard and the
     * same fallback to companies.
     */
    private void hideBlankNew(int i) {
        if (i == TYPE_CAUTARI) {
            if (llBlankCautari != null) {
                llBlankCautari.setVisibility(View.GONE);
            }
        } else if (i == TYPE_JOBURI) {
            if (llBlankJoburi != null) {
                llBlankJoburi.setVisibility(View.GONE);
            }
        } else {
            if (llBlankCompanii != null) {
                llBlankCompanii.setVisibility(View.GONE);
            }
        }

    }


    /**
     * False until a company delete succeeds. While it is false, each jobs response goes on to
     * reload companies and the rest of the chain; once it is true, a jobs response only refreshes
     * the list and hides loading.
     */
    boolean didGetContentFirstTime;


    /**
     * Goes through viewPager, so it must not run before iniViewPager has set that field.
     */
    private void goToPage(int i) {
        viewPager.setCurrentItem(i);
    }

    private void startDownload() {

        getCautari();
    }

    /**
     * getView is non-null only after onCreateView has returned, so the pager is set up here and
     * then moved to startPage.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        iniViewPager();

        goToPage(startPage);
    }



    /**
     * An offscreen limit of 3 on a 3-page pager keeps every page alive. All three lists and blank
     * views are therefore built and stay in the fragment fields while the user swipes.
     */
    public void iniViewPager() {

        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new CustomPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

    }



    /**
     * Routes navigation taps by view id. Search icons replace the container with HomeFragment and
     * profile icons with ProfilContainerFragment, each with a back-stack entry. The remaining pair
     * calls showAltele on the MainActivity held in config.context.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cauta:
            case R.id.txt_icon_cauta: {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, new HomeFragment());
                ft.addToBackStack("");
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state; such a change may not be restored with that state.
                ft.commitAllowingStateLoss();
                break;
            }
            case R.id.txt_profil:
            case R.id.txt_icon_profil: {
                ProfilContainerFragment f = new ProfilContainerFragment();
                FragmentManager fm2 = getActivity().getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                ft2.replace(R.id.container, f);
                ft2.addToBackStack("");
                ft2.commitAllowingStateLoss();

                break;
            }

            case R.id.txt_icon_altele:
            case R.id.txt_altele:
                ((MainActivity) config.context).showAltele();
                break;

            default:
                break;
        }
    }





    /**
     * Scroll progress is not used. Only onPageSelected reacts to page changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }



    /**
     * Marks the chosen tab: shows its underline, colours its label and resets the other two, and
     * sends a screen name. Once adapters exist, it also shows the page's blank view when that list
     * is empty.
     */
    @Override
    public void onPageSelected(int position) {

        switch (position) {
            case 0:
                sendScreenName("Căutări Favorite");
                view_cautari.setVisibility(View.VISIBLE);
                view_joburi.setVisibility(View.GONE);
                view_companii.setVisibility(View.GONE);
                cautari.setTextColor(Color.parseColor("#f2653c"));
                joburi.setTextColor(Color.parseColor("#000000"));
                companii.setTextColor(Color.parseColor("#000000"));

                // didload keeps this check from running before loadPagerViews has given the list
                // an adapter.
                if (didload) {
                    if (listCautari != null && listCautari.getAdapter() != null) {
                        if (listCautari.getAdapter().getCount() == 0) {
                            showBlankNew(TYPE_CAUTARI);
                        } else {
                            hideBlankNew(TYPE_CAUTARI);
                        }
                    }
                }
                break;
            case 1:
                sendScreenName("Joburi Salvate");
                view_cautari.setVisibility(View.GONE);
                view_joburi.setVisibility(View.VISIBLE);
                view_companii.setVisibility(View.GONE);
                cautari.setTextColor(Color.parseColor("#000000"));
                joburi.setTextColor(Color.parseColor("#f2653c"));
                companii.setTextColor(Color.parseColor("#000000"));
                if (didload) {
                    if (listJoburi != null && listJoburi.getAdapter() != null) {
                        if (listJoburi.getAdapter().getCount() == 0) {
                            showBlankNew(TYPE_JOBURI);
                        } else {
                            hideBlankNew(TYPE_JOBURI);
                        }
                    }
                }
                break;
            case 2:
                sendScreenName("Companii Favorite");
                view_cautari.setVisibility(View.GONE);
                view_joburi.setVisibility(View.GONE);
                view_companii.setVisibility(View.VISIBLE);
                cautari.setTextColor(Color.parseColor("#000000"));
                joburi.setTextColor(Color.parseColor("#000000"));
                companii.setTextColor(Color.parseColor("#f2653c"));
                if (didload) {
                    if (listCompanii != null && listCompanii.getAdapter() != null) {
                        if (listCompanii.getAdapter().getCount() == 0) {
                            // On the companies page the header text is shown only when there is at
                            // least one company.
                            txtCompanii.setVisibility(View.GONE);
                            showBlankNew(TYPE_COMPANII);
                        } else {
                            txtCompanii.setVisibility(View.VISIBLE);
                            hideBlankNew(TYPE_COMPANII);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Clears the whole back stack, then asks MainActivity for the home screen. An
     * IllegalStateException, which popping can throw after the activity has saved its state, is
     * ignored.
     */
    private void goToCauta() {
        try {
            emptyBackStack();
            ((MainActivity) getContext()).goToHome();
        } catch (IllegalStateException ex) {

        }
    }

    private void emptyBackStack() {
        FragmentManager fm =
                ((MainActivity) getContext()).getSupportFragmentManager();
        // A null name combined with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }




    /**
     * Wires the jobs-page sort bar inside the filtre_parent view. sel opens or closes the popup
     * par, and bottom switches to the other sort mode. This also assigns the par, top, bottom and
     * right fields that the sort code reads.
     */
    private void initFiltreListeners(View v) {
        par=v.findViewById(R.id.par);
        View sel=v.findViewById(R.id.sel);
        top=(TextView)v.findViewById(R.id.txt_name_title);
        bottom=(TextView)v.findViewById(R.id.bottom);
        right=(TextView)v.findViewById(R.id.right);

        sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filters_open) {
                    par.setVisibility(View.VISIBLE);
                    filters_open=true;
                }
                else {
                    par.setVisibility(View.GONE);
                    filters_open=false;
                }
            }
        });

        // bottom always names the mode that is not in use. A tap swaps the top and bottom labels,
        // shows the matching count and re-sorts. Example: in save-date mode with 5 jobs, 3 of them
        // unexpired, a tap shows the count 3, moves the expiry label to top and leaves only those
        // 3 jobs in the list.
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_filter==SEL_SAVED_DATE)
                {
                    right.setText(countjobsExp + " joburi sortate după");
                    top.setText("data expirării");
                    bottom.setText("data salvării");
                    current_filter=SEL_LIMIT_DATE;
                }
                else {
                    right.setText(countjobs + " joburi sortate după");
                    top.setText("data salvării");
                    bottom.setText("data expirării");
                    current_filter=SEL_SAVED_DATE;
                }
                // Picking a sort also closes the popup.
                par.setVisibility(View.GONE);
                filters_open=false;

                // jobsArr is refilled in place rather than replaced, because adapterJoburi holds
                // this same list.
                if (jobsArr==null) {
                    jobsArr=new ArrayList<SavedJobsResult>();
                }
                jobsArr.clear();
                jobsArr.addAll(performSorting(current_filter));
                if (adapterJoburi!=null) {
                    adapterJoburi.notifyDataSetChanged();
                }
            }
        });
    }



    /**
     * Sorts initialJobsArr in place and returns a new list of the rows to show, setting each row's
     * willShow and date-header fields for the adapter. In save-date mode every row comes back in
     * server order without date headers. In expiry mode rows are ordered by expiry, the first row
     * of each expiry day gets willShowDate, and rows whose expiry day is before today are left
     * out.
     */
    private ArrayList<SavedJobsResult> performSorting(int sortType) {

        ArrayList<SavedJobsResult> omce=new ArrayList<SavedJobsResult>();

        if (initialJobsArr==null) {
            initialJobsArr=new ArrayList<SavedJobsResult>();
        }

        if (sortType == SEL_SAVED_DATE) {

            // jsonIdx is the row's position in the last server response, so this comparator
            // restores server order. The subtraction cannot overflow because the indexes are small
            // non-negative ints.
            Collections.sort(initialJobsArr, new Comparator<SavedJobsResult>() {
                @Override
                public int compare(SavedJobsResult lhs, SavedJobsResult rhs) {
                    return lhs.jsonIdx - rhs.jsonIdx;

                }
            });
            for (int i = 0; i < initialJobsArr.size(); i++) {
                initialJobsArr.get(i).willShowDate = false;
                initialJobsArr.get(i).willShow=true;
            }
            omce.addAll(initialJobsArr);

        }
        else {
            // toDate turns an unparsable expiry string into the current time, so such rows sort
            // among today's.
            Collections.sort(initialJobsArr, new Comparator<SavedJobsResult>() {
                @Override
                public int compare(SavedJobsResult lhs, SavedJobsResult rhs) {
                    return toDate(lhs.datalimita).compareTo(toDate(rhs.datalimita));
                }
            });

            // The first row always opens a date group and always gets a formatted date.
            if (initialJobsArr.size()>0) {
                initialJobsArr.get(0).willShowDate=true;
                String data=getFormattedDate(initialJobsArr.get(0).datalimita);
                initialJobsArr.get(0).formatedDate =data;
            }
            // A header flag is set only when a row's expiry differs from the previous row's.
            // Example: expiries D, D, D+1 give the flags true, false, true.
            for (int i = 1; i < initialJobsArr.size(); i++) {
                if (sameDate(initialJobsArr.get(i - 1), initialJobsArr.get(i))==0) {
                    initialJobsArr.get(i).willShowDate = false;
                } else {
                    initialJobsArr.get(i).willShowDate = true;
                }
                String data=getFormattedDate(initialJobsArr.get(i).datalimita);
                initialJobsArr.get(i).formatedDate =data;
            }

            // Expired rows stay in initialJobsArr with willShow false but are not added to the
            // result. A job expiring today counts as not expired, because beforedate compares
            // whole calendar days.
            for (int i = 0; i < initialJobsArr.size(); i++) {
                Date data_limita=toDate(initialJobsArr.get(i).datalimita);
                Date data_curenta=new Date();

                if (beforedate(data_limita,data_curenta)) {
                    initialJobsArr.get(i).willShow=false;
                }
                else {
                    initialJobsArr.get(i).willShow=true;
                    omce.add(initialJobsArr.get(i));
                }
            }


        }

        return omce;
    }

    /**
     * Binds adapters to the three lists and wires their callbacks. It needs the pages built by
     * CustomPagerAdapter, and it is reached either after measuring or when the external URL
     * request fails. It ends by setting didload.
     */
    private void loadPagerViews() {

        // The adapter gets the same jobsArr that later sorts refill in place, and this fragment as
        // its last argument.
        adapterJoburi = new JoburiAdapterEx(config.context, R.layout.cell_result_salvate, jobsArr,this);
        adapterJoburi.saved=true;
        adapterJoburi.cvPercent = gs.max_cv_percent;
        adapterJoburi.context = getActivity();
        if (getActivity() instanceof MainActivity) {
            adapterJoburi.currentActivity = ((MainActivity) getActivity());
        }
        // The adapter is marked logged in only when a non-empty token is stored.
        if (gs.getToken() != null && !gs.getToken().isEmpty()) {
            adapterJoburi.isLoggedIn = true;
        }
        listJoburi.setAdapter(adapterJoburi);
        if (didload) {
            if (listJoburi != null && listJoburi.getAdapter() != null) {
                if (listJoburi.getAdapter().getCount() == 0) {
                    showBlankNew(TYPE_JOBURI);
                } else {
                    hideBlankNew(TYPE_JOBURI);
                }
            }
        }
        // Opening a saved job gives the detail screen the row's apply state, plus a listener that
        // writes apply results back to the row at that index.
        listJoburi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, final int position, long id) {

                // Only for a row not yet applied that has a customTime: if its apply started under
                // 4000 ms ago, the timer is cancelled and that start time is passed on; otherwise
                // 0 is passed. Example: a start 1500 ms ago passes the start time, while one 5000
                // ms ago passes 0. The start time is reset to 0 in both cases.
                long lastApplyTimestamp = 0;
                if (jobsArr.get(position).aplicat==0) {
                    if (jobsArr.get(position).customTime != null) {
                        lastApplyTimestamp = jobsArr.get(position).customTime.getMilisecondsStart();
                        if (System.currentTimeMillis() - lastApplyTimestamp < 4000) {
                            try {
                                jobsArr.get(position).customTime.getTimer().cancel();
                            } catch (Exception ex) {
                                Log.e("crash", ex.getMessage());
                            }
                        } else {
                            lastApplyTimestamp = 0;
                        }
                        jobsArr.get(position).customTime.setMilisecondsStart(0);
                    }
                }

                adapterJoburi.notifyDataSetChanged();
                final SavedJobsResult rez = jobsArr.get(position);
                JobDetailFragment f = new JobDetailFragment();
                // The list name and row index let the detail screen refer back to this row.
                f.listing="savedJobs";
                f.listIndexOfJob=position;
                f.lastApplyTimestamp=lastApplyTimestamp;
                f.afterApplyData=jobsArr.get(position).after_apply_data;
                f.simpleLayout=true;
                // Captures position, so it updates whichever row sits at that index when the
                // detail screen reports back.
                f.listenerApplyData=new ApplyDataListener() {
                    @Override
                    public void getData(AfterApplyData afterApplyData, int applied,int jobId) {
                        jobsArr.get(position).aplicat=applied;
                        jobsArr.get(position).applied=applied;
                        jobsArr.get(position).after_apply_data=afterApplyData;
                        adapterJoburi.notifyDataSetChanged();
                    }
                };
                f.parent=FragmentSalvate.this;
                f.isActiv = rez.isActiv();
                f.isJoburiFav=true;
                f.extAplicat=rez.applied;

                // The detail screen also receives the job id as a string argument and a favourite
                // flag.
                Bundle b = new Bundle();
                b.putString("job_id", "" + rez.id);
                b.putBoolean("isFavorit", true);
                f.setArguments(b);
                f.setParent(FragmentSalvate.this);
                addFragment(f);
            }
        });

        // Reports impressions in windows of up to 10 rows. The first callback at the top sends
        // rows 0 to 9, and each time the first visible row reaches the end of the last window, the
        // next window is sent. Example: with 23 jobs the windows are 0 to 9, 10 to 19 and 20 to
        // 22, after which currentIndexInScroll is 23 and nothing more is sent.
        listJoburi.setOnScrollListener(new AbsListView.OnScrollListener() {
                                           @Override
                                           public void onScrollStateChanged(AbsListView view, int scrollState) {
                                           }

                                           @Override
                                           public void onScroll(AbsListView view, int firstVisibleItem,
                                                                int visibleItemCount, int totalItemCount) {

                                               if (firstVisibleItem == 0 && currentIndexInScroll==0) {
                                                   currentIndexInScroll=10;
                                                   // Fewer than 10 jobs shrink the first window to the
                                                   // list size.
                                                   if (jobsArr.size()<10) {
                                                       currentIndexInScroll=jobsArr.size();
                                                   }
                                                   ArrayList<SavedJobsResult> rezultateCurente=new ArrayList<SavedJobsResult>();
                                                   for (int i=0; i<currentIndexInScroll; i++) {
                                                       rezultateCurente.add(jobsArr.get(i));
                                                   }
                                                   sendProductImpressionsEvent(
                                                           rezultateCurente,"saved",0);
                                               }
                                               else
                                               {
                                                   if (firstVisibleItem==currentIndexInScroll)
                                                   {
                                                       int firstItem=currentIndexInScroll;
                                                       currentIndexInScroll=currentIndexInScroll+10;
                                                       // Caps the window at the end of the list; the
                                                       // expression reduces to jobsArr.size().
                                                       if (jobsArr.size()-firstItem<10) {
                                                           currentIndexInScroll=(jobsArr.size()-firstItem)+firstItem;
                                                       }

                                                       ArrayList<SavedJobsResult> rezultateCurente=new ArrayList<SavedJobsResult>();
                                                       for (int i=firstItem; i<currentIndexInScroll; i++) {
                                                           rezultateCurente.add(jobsArr.get(i));
                                                       }
                                                       sendProductImpressionsEvent(rezultateCurente,"saved",firstItem);

                                                   }

                                               }

                                           }
                                       }
        );

        adapterJoburi.setListeners(new JoburiAdapter.joburiListeners() {
            @Override
            public void onDelete(int position) {
                deleteSavedJob(position);
            }
        });


        // cautariArr is an empty list here if the saved-search request did not return 200 on the
        // first load.
        adapterCautari = new CautariAdapter(config.context, R.layout.cell_result_cautari, cautariArr);

        listCautari.setAdapter(adapterCautari);

        if (didload) {
            if (listCautari != null && listCautari.getAdapter() != null) {
                if (listCautari.getAdapter().getCount() == 0) {
                    showBlankNew(TYPE_CAUTARI);
                } else {
                    hideBlankNew(TYPE_CAUTARI);
                }
            }
        }

        // Tapping a saved search reopens its results. onEdit leads to unfavorite, which deletes
        // the search after the user confirms.
        adapterCautari.setListeners(new CautariAdapter.cautariListeners() {
            @Override
            public void onClick(int position) {

                SavedSearchResult rez = cautariArr.get(position);
                goToSearchedItem(rez);
            }

            @Override
            public void onEdit(int position) {
                unfavorite(position);
            }
        });


        adapterCompanii = new CompaniiAdapter(config.context, R.layout.cell_companii_salvate,
                companiesArr);
        if (didload) {
            if (listCompanii != null && listCompanii.getAdapter() != null) {
                if (listCompanii.getAdapter().getCount() == 0) {
                    if (txtCompanii != null) {
                        txtCompanii.setVisibility(View.GONE);
                    }
                    showBlankNew(TYPE_COMPANII);
                } else {
                    if (txtCompanii != null) {
                        txtCompanii.setVisibility(View.VISIBLE);
                    }
                    hideBlankNew(TYPE_COMPANII);
                }
            }
        }


        // Company rows: selecting one opens the company page on top of this one, onEnable only
        // flips a local checked flag, and onDelete removes the company on the server.
        adapterCompanii.setListeners(new CompaniiAdapter.companieListeners() {
            @Override
            public void onSelected(int index) {
                FavCompaniesResult currentFavCompany = companiesArr.get(index);
                CompanieFragment cp = new CompanieFragment();
                cp.id = currentFavCompany.id + "";
                cp.isFavorite = true;
                cp.setParent(FragmentSalvate.this);
                addFragment(cp);
            }

            @Override
            public void onEnable(int index) {
                companiesArr.get(index).checked = !companiesArr.get(index).checked;
                adapterCompanii.notifyDataSetChanged();
            }

            @Override
            public void onDelete(int index) {
                deleteCompanieSalvata(index);
            }
        });



        listCompanii.setAdapter(adapterCompanii);

        // From here on, page switches and later calls to loadPagerViews check each list for the
        // blank state.
        didload = true;
    }

    /**
     * Asks for confirmation, then deletes the saved search on the server. The row is removed only
     * on success. A failure clears requestRunning and shows the usual alert.
     */
    private void unfavorite(final int position) {
        // gs.context is cast to MainActivity so it can host the confirmation dialog.
        final MainActivity activity = ((MainActivity) gs.context);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Ești sigur că vrei să ștergi căutarea?")
                .setCancelable(false)
                .setPositiveButton("Da",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // position was captured when the dialog opened, and the same index
                                // is used to remove the row on success.
                                final SavedSearchResult rez = cautariArr.get(position);
                                requestRunning = true;
                                FavoriteSearchRequest request = new FavoriteSearchRequest();
                                request.id = rez.id;

                                String url = getResources().getString(R.string.DEL_SAVED_SEARCH);

                                // execute posts the request to the DEL_SAVED_SEARCH url and
                                // reports back through onSuccess or onFail.
                                request.execute(url, new ResponseListener() {
                                    @Override
                                    public void onSuccess() {
//just a response indicating successfull deletion
                                        requestRunning = false;
                                        cautariArr.remove(position);

                                        adapterCautari.notifyDataSetChanged();

                                        if (listCautari.getAdapter().getCount() == 0) {
                                            showBlankNew(TYPE_CAUTARI);
                                        } else {
                                            hideBlankNew(TYPE_CAUTARI);
                                        }
                                    }

                                    @Override
                                    public void onFail() {
                                        requestRunning = false;
                                        AlertMaster.addToAlertQueue("A apărut o problema. Vă rugăm încercați mai târziu.");
                                    }
                                });
                            }
                        })
                .setNegativeButton("Nu",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    private void goToFiltre(SavedSearchResult rez) {
        FiltreFragment ff = new FiltreFragment();
        ff.idSaved = rez.id;
        ff.parent = this;
        ff.keyword = rez.q;
        ff.selectedDepartament = getArrayListFromStringArray(rez.departament);
        ff.selectedIndustrie = getArrayListFromStringArray(rez.industrii);
        ff.selectedNivel = getArrayListFromStringArray(rez.nivel_cariera);
        ff.selectedTipJob = getArrayListFromStringArray(rez.job_type);
        ff.selectedOrase = getArrayListFromStringArray(rez.oras);


        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ff);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Copies a string array into a new list. Null becomes an empty list, so callers need no null
     * check.
     */
    private ArrayList<String> getIArrayListFromStringArray(String[] ar) {

        if (ar == null) {
            return new ArrayList<String>();
        } else {
            return new ArrayList<String>(Arrays.asList(ar));

        }
    }

    /**
     * Like getIArrayListFromStringArray, but each entry is converted to an Integer through
     * getIntegerArray.
     */
    private ArrayList<Integer> getArrayListFromStringArray(String[] ar) {

        if (ar == null) {
            return new ArrayList<Integer>();
        } else {
            return getIntegerArray(new ArrayList<String>(Arrays.asList(ar)));

        }
    }

    /**
     * Skips entries that are not integers and logs a warning for each. Example: "4", "x", "9"
     * gives 4 and 9.
     */
    private ArrayList<Integer> getIntegerArray(ArrayList<String> stringArray) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (String stringValue : stringArray) {
            try {
//Convert String to Integer, and store it into integer array list.
                result.add(Integer.parseInt(stringValue));
            } catch (NumberFormatException nfe) {
                Log.w("NumberFormat", "Parsing failed! " + stringValue + " can not be an integer");
            }
        }
        return result;
    }

    /**
     * Opens a saved search by putting its query and selected ids into one Bundle, shared by a new
     * FiltreFragment and a new ResultsFragment. Both are added in one transaction with a single
     * back-stack entry, so one back press removes both. The results fragment is added last, so it
     * sits on top.
     */
    private void goToSearchedItem(SavedSearchResult res) {

        Bundle b = new Bundle();
        b.putString("query_id", res.id);
        b.putString("query_string", res.q);
        b.putIntegerArrayList("orase_arr", res.getOrase());
        b.putIntegerArrayList("departamente_arr", res.getDepartamente());
        b.putIntegerArrayList("cariera_arr", res.getNivelCariera());
        b.putIntegerArrayList("job_types_arr", res.getJobTypes());
        b.putIntegerArrayList("industrie_arr", res.getIndustrie());
        b.putIntegerArrayList("studii_arr", res.getNivelStudii());
        ResultsFragment frf = new ResultsFragment();
        frf.setArguments(b);
        frf.sortPublicare = true;
        frf.setTargetFragment(this, 0);


        FragmentTransaction ft = getFragmentManager().beginTransaction();


        FiltreFragment ff = new FiltreFragment();
        ff.setArguments(b);
        // The filter fragment reports to the results fragment. It is marked as coming from saved
        // searches, with live filters on and saving turned off.
        ff.parent = frf;
        ff.isFromSavedSearches = true;
        ff.hasLiveFilters = true;
        ff.noSave = true;
        frf.fragment_filtre = ff;
        ft.add(R.id.container, ff);
        ft.add(R.id.container, frf);

        ft.addToBackStack("");
        ft.commitAllowingStateLoss();
    }




    /**
     * Deletes a saved job on the server; the call is ignored while another request runs. On
     * success the row is removed from both lists, the counts are refreshed and performSorting
     * reapplies the current mode's flags to initialJobsArr. A failure only clears the busy flag.
     */
    private void deleteSavedJob(int index) {

        final SavedJobsResult rez = jobsArr.get(index);

        if (!requestRunning) {
            jobToDeleteIndex=index;
            requestRunning = true;

            FavoriteRequest request = new FavoriteRequest();
            request.anuntid = rez.id + "";

            // The endpoint is api_normal plus a fixed query that names the action and platform.
            request.execute(getString(R.string.api_normal)+ "?c=user&f=deleteSavedJob&platform=m", new ResponseListener() {
                @Override
                public void onSuccess() {

                    // Removing by object rather than by index keeps this correct even if the lists
                    // were re-sorted after the tap.
                    jobsArr.remove(rez);
                    initialJobsArr.remove(rez);
                    fillCounts(initialJobsArr);
                    performSorting(FragmentSalvate.this.current_filter);
                    adapterJoburi.notifyDataSetChanged();
                    requestRunning = false;
                    if (listJoburi.getAdapter().getCount() == 0) {
                        showBlankNew(TYPE_JOBURI);
                    } else {
                        hideBlankNew(TYPE_JOBURI);
                    }
                }

                @Override
                public void onFail() {
                    requestRunning = false;
                }
            });


        }
    }

    /**
     * Posts the company id as the json form field and remembers the row index in itemToDelete for
     * the response handler. A second call while any request runs is only logged.
     */
    private void deleteCompanieSalvata(int index) {
        if (!requestRunning) {
            FavCompaniesResult rez = companiesArr.get(index);
            itemToDelete = index;
            RequestDelCompanie request = new RequestDelCompanie();
            request.cid = rez.id + "";
            String json = request.toString();
            mParams = new HashMap<String, String>();
            mParams.put("json", json);

            requestRunning = true;
            url = getResources().getString(R.string.DEL_COMPANY);

            GsonRequest<BaseResponse> gsObjRequest = new GsonRequest<BaseResponse>(Request.Method.POST, url, BaseResponse.class, null,
                    mParams, onApplyCompanyResponse(), this);

            gsObjRequest.setShouldCache(false);
            // In Volley, DefaultRetryPolicy(timeout, 1, 1.0f) allows one retry with the same
            // timeout.
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));
            requestQueue.add(gsObjRequest);
        } else {
            Log.i("ScrisoriFragment", "request is already running");
        }
    }


    /**
     * Handles the company delete response. Status 200 removes the remembered row if it is still in
     * range and updates the blank state; any other status queues the server message as an alert.
     * requestRunning is cleared in every case.
     */
    private Response.Listener<BaseResponse> onApplyCompanyResponse() {
        return new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                Log.i("Scrisori", "onResponse");
                // status_code arrives as a string and is parsed here, so a non-numeric value would
                // throw.
                int code_status = Integer.parseInt(response.status_code);
                switch (code_status) {
                    case 200: {
                        Log.i("Service response status", response.status_message);
                        // The range check covers the case where the list shrank after the delete
                        // was sent.
                        if (itemToDelete != -1 && itemToDelete < companiesArr.size()) {
                            adapterCompanii.remove(adapterCompanii.getItem(itemToDelete));
                            adapterCompanii.notifyDataSetChanged();
                            // After this, later jobs responses stop reloading companies and only
                            // refresh the jobs list.
                            didGetContentFirstTime = true;
                        }

                        if (listCompanii.getAdapter().getCount() == 0) {
                            txtCompanii.setVisibility(View.GONE);
                            showBlankNew(TYPE_COMPANII);
                        } else {
                            txtCompanii.setVisibility(View.VISIBLE);
                            hideBlankNew(TYPE_COMPANII);
                        }
                        break;
                    }

                    default:
                        Log.i("Service response status", response.status_message);
                        try {
                            AlertMaster.addToAlertQueue(response.status_message);
                        } catch (Exception ex) {
                        }
                        break;
                }
                requestRunning = false;
            }
        };
    }

    /**
     * Adds the fragment over this one in the shared container, with a back-stack entry so back
     * returns here.
     */
    @Override
    public void addFragment(BaseFragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, fragment);
        ft.addToBackStack("");
        ft.commitAllowingStateLoss();
    }


    /**
     * Uses the same transaction as addFragment, so the fragment is added over this one rather than
     * swapped in.
     */
    @Override
    public void replaceFragment(BaseFragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, fragment);
        ft.addToBackStack("");
        ft.commitAllowingStateLoss();
    }



    /**
     * First link of the load chain. It builds the json form field that the next two requests also
     * send. With no network it shows a toast and opens HomeFragment; when the user is not logged
     * in it returns without a request, so the chain does not start.
     */
    private void getCautari() {
        url = getResources().getString(R.string.GET_SAVED_SEARCH);
        TRequestObject request = new TRequestObject();



        // The request object's toString becomes the json parameter; RequestObject defines its
        // form.
        String json = request.toString();
        mParams = new HashMap<String, String>();
        mParams.put("json", json);

        if (!gs.isConnected()) {
            Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            hideLoading();
            replaceFragment(new HomeFragment());
            return;
        } else if (!gs.isLoggedIn()) {
            return;
        }

        Log.i("SavedSearchFragment", "startRequest");
        if (!requestRunning) {
            // The loading indicator stays up until a later link of the chain hides it.
            showLoading();
            requestRunning = true;
            final GsonRequest<SavedSearchResponse> gsObjRequest = new GsonRequest<SavedSearchResponse>(Request.Method.POST,
                    url, SavedSearchResponse.class, null,
                    mParams, onSavedSearchResponse(), this);

            gsObjRequest.setShouldCache(true);
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));
            requestQueue.add(gsObjRequest);
        } else {
            Log.i("SavedSearchFragment", "request is already running");
        }
    }


    /**
     * Fills cautariArr, then continues to getJoburi for any status code. On status 200 the list is
     * rebuilt from the response; on any other status an existing list is kept or an empty one is
     * made, so later steps do not see null.
     */
    protected Response.Listener<SavedSearchResponse> onSavedSearchResponse() {
        return new Response.Listener<SavedSearchResponse>() {
            @Override
            public void onResponse(SavedSearchResponse response) {
                Log.i("AplicariFragment", "onResponse");
                // Cleared before getJoburi below, which will not start while the flag is set.
                requestRunning = false;
                int code_status = Integer.parseInt(response.status_code);
                switch (code_status) {
                    case 301:
                    default:
                        String msg_error = response.status_code + ": " + response.status_message;
                        if (cautariArr == null) {
                            cautariArr = new ArrayList<SavedSearchResult>();
                        }
                        break;

                    case 200: {
                        // Collections.addAll would throw if rezultate were null, so a 200 response
                        // is expected to carry the array.
                        SavedSearchResult[] result = response.rezultate;
                        cautariArr = new ArrayList<SavedSearchResult>();
                        Collections.addAll(cautariArr, result);



                        if (cautariArr.size()==0)
                        {
                            showBlankNew(TYPE_CAUTARI);
                        }
                        else
                        {
                            hideBlankNew(TYPE_CAUTARI);
                        }

                        break;
                    }
                }

                // Runs for every status, so saved jobs load even when loading saved searches
                // failed.
                getJoburi();

            }
        };
    }



    /**
     * Requests saved jobs using the mParams built in getCautari, so it must not run before that.
     * It returns silently when offline and only logs when a request is already running.
     * shouldRefresh also calls it.
     */
    public void getJoburi() {

        url = getResources().getString(R.string.GET_JOB);

        if (!gs.isConnected()) {
            return;
        }


        Log.i("SavedJobsFragment", "startRequest");
        if (!requestRunning) {
            requestRunning = true;
            GsonRequest<SavedJobsResponse> gsObjRequest = new GsonRequest<SavedJobsResponse>(Request.Method.POST,
                    url, SavedJobsResponse.class, null,
                    mParams, onJobsResponse(), this);
            gsObjRequest.setShouldCache(true);
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));

            requestQueue.add(gsObjRequest);
        } else {
            Log.i("SavedJobsFragment", "request is already running");
        }
    }


    /**
     * On status 200, rebuilds the job lists: it numbers each row with its response position,
     * refreshes the counts and fills jobsArr in save-date order. Then, for any status, it either
     * continues the chain to companies or refreshes the adapter and hides loading.
     */
    private Response.Listener<SavedJobsResponse> onJobsResponse() {
        return new Response.Listener<SavedJobsResponse>() {

            @Override
            public void onResponse(SavedJobsResponse response) {
                Log.i("SavedJobsFragment", "onResponse");
                // A new set of jobs restarts impression reporting from the top of the list.
                currentIndexInScroll=0;
                int code_status = Integer.parseInt(response.status_code);
                requestRunning = false;
                // The adapter keeps this list, so it is refilled, never replaced.
                if (jobsArr==null) {
                    jobsArr=new ArrayList<SavedJobsResult>();
                }
                switch (code_status) {
                    case 301:
                        break;
                    default:
                        Log.i("Service response status", response.status_code + " " + response.status_message);
                        break;

                    case 200: {
                        SavedJobsResult[] result = response.rezultate;
                        // initialJobsArr can be replaced, unlike jobsArr, because no adapter holds
                        // it.
                        initialJobsArr = new ArrayList<SavedJobsResult>();
                        Collections.addAll(initialJobsArr, result);//pun tot si dupa filtrez

                        for (int i=0; i<initialJobsArr.size(); i++)
                        {
                            // jsonIdx records server order, which save-date sorting later
                            // restores.
                            initialJobsArr.get(i).jsonIdx=i;
                        }

                        fillCounts(initialJobsArr);

                        jobsArr.clear();
                        // Each load fills the shown list in save-date order.
                        jobsArr.addAll(performSorting(SEL_SAVED_DATE));

                        if (jobsArr.size()==0)
                        {
                            showBlankNew(TYPE_JOBURI);
                        }
                        else
                        {
                            hideBlankNew(TYPE_JOBURI);
                        }

                        // didGetContentFirstTime decides whether this response continues the load
                        // chain or is a plain refresh.
                        if (!didGetContentFirstTime) {
                            getCompanii();
                        }
                        else {
                            if (adapterJoburi != null) {
                                // jobsArr is refilled in place, so the adapter holding this same
                                // list shows the new rows.
                                adapterJoburi.notifyDataSetChanged();
                            }
                            hideLoading();
                        }

                        break;
                    }
                }

                // A non-200 response leaves the lists untouched but still advances the chain the
                // same way.
                if (code_status != 200) {
                    if (!didGetContentFirstTime) {
                        getCompanii();
                    }
                    else {
                        hideLoading();
                    }
                }

            }
        };
    }

    /**
     * Parses a yyyy-MM-dd string to midnight of that day in the default time zone. Any failure,
     * including null input, returns the current time instead.
     */
    public Date toDate(String in) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date=new Date();
        try {
            date = formatter.parse(in);

        }
        catch (Exception ex) {

        }
return date;
    }


    /**
     * Returns 1, -1 or 0 as the first job's expiry is after, before or equal to the second's.
     * Parsed dates are both at midnight, so 0 means the same day.
     */
    public int sameDate(SavedJobsResult sjr1, SavedJobsResult sjr2) {
        Date data1=toDate(sjr1.datalimita);
        Date data2=toDate(sjr2.datalimita);
        if (data1.after(data2)) return 1;
        else
        if (data1.before(data2)) return -1;
        else
        return 0;

    }

    public boolean sameDate(Date data1, Date data2) {

        boolean sameDate=false;

        int d1year=data1.getYear();
        int d1month=data1.getMonth();
        int d1day=data1.getDay();

        int d2day=data2.getDay();
        int d2month=data2.getMonth();
        int d2year=data2.getYear();

        if (d1year==d2year && d1month==d2month && d1day==d2day) {
            sameDate=true;
        }

        return sameDate;
    }




    /**
     * Labels an expiry date with a fixed today text, a fixed tomorrow text, or the day number plus
     * a short month name. A string that fails to parse yields N/A.
     */
    public String getFormattedDate(String in) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date=formatter.parse(in);
            // The current date is read before cal is moved to the parsed date.
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH);
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            if (year==currentYear && month==currentMonth && day==currentDay)
            {
//azi
                return "Astăzi";
            }
            //daca e maine?
            Calendar calTomorrow = Calendar.getInstance();
            // Tomorrow is computed with Calendar.add, so month-end and year-end rollovers are
            // handled.
            calTomorrow.add(Calendar.DATE, 1);
            int currentYearT = calTomorrow.get(Calendar.YEAR);
            int currentMonthT = calTomorrow.get(Calendar.MONTH);
            int currentDayT = calTomorrow.get(Calendar.DAY_OF_MONTH);
            if (year==currentYearT && month==currentMonthT && day==currentDayT) {
                return "Mâine";
            }
            // Calendar.MONTH is zero-based, hence the +1 before the switch.
            month=cal.get(Calendar.MONTH);
            month=month+1;
            String monthName="";
            switch (month) {
                case 1: monthName="Ian";break;
                case 2: monthName="Feb";break;
                case 3: monthName="Mar";break;
                case 4: monthName="Apr";break;
                case 5: monthName="Mai";break;
                case 6: monthName="Iun";break;
                case 7: monthName="Iul";break;
                case 8: monthName="Aug";break;
                case 9: monthName="Sep";break;
                case 10: monthName="Oct";break;
                case 11: monthName="Noi";break;
                case 12: monthName="Dec";break;
            }
            int cyear=cal.get(Calendar.YEAR);
            String yearString="";
            // The year is compared with tomorrow's year. A date in that year drops the year and
            // keeps a trailing space; example: the 5th of March gives "5 Mar ".
            if (currentYearT!=cyear)
            {
                yearString=cyear+"";
            }
            int cday=cal.get(Calendar.DAY_OF_MONTH);
            return cday+" "+monthName+" "+yearString;
        } catch (ParseException e) {
            e.printStackTrace();
        }



        return "N/A";
    }

    /**
     * True only when d falls on an earlier calendar day than dCompare. The same day returns false
     * even if d is earlier in time. Callers pass the current date as dCompare to test whether a
     * job has expired.
     */
    public boolean beforedate(Date d, Date dCompare) {
        Calendar cal = Calendar.getInstance();
        Calendar calCompare = Calendar.getInstance();
        cal.setTime(d);
        calCompare.setTime(dCompare);

        int indiv1=cal.get(Calendar.YEAR);
        int indiv2=cal.get(Calendar.MONTH);
        int indiv3=cal.get(Calendar.DAY_OF_MONTH);

        int indiv4=calCompare.get(Calendar.YEAR);
        int indiv5=calCompare.get(Calendar.MONTH);
        int indiv6=calCompare.get(Calendar.DAY_OF_MONTH);

        // daysBetween returns 0 only for the same calendar day.
        int days=daysBetween(cal,calCompare);
        if (days==0)
        {
//sameDate
            return false;
        }
        if (cal.before(calCompare)) {
            return true;
        }
        return false;
    }

    /**
     * Counts whole days between the dates of two Calendars, regardless of their order. Clones are
     * used so the callers' Calendars are not moved.
     */
    public static int daysBetween(Calendar day1, Calendar day2){
        Calendar dayOne = (Calendar) day1.clone(),
                dayTwo = (Calendar) day2.clone();

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            // Makes dayOne the later year, so the loop below steps it back.
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
//swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;

            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            // Adds the length of each year dayOne steps back into until it reaches dayTwo's year.
            // Example: day 2 of a year, against day 365 of the 365-day year before it, gives 365 -
            // 365 + 2 = 2.
            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            return extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays ;
        }
    }

    /**
     * Off-screen cell used only for measuring saved-search rows; onCreateView sets it.
     */
    View dummy;

    /**
     * Recomputes both job counts and rewrites the sort bar labels for the current mode, using the
     * singular label for exactly one job. It returns early while the jobs page's labels are not
     * yet built.
     */
    public void fillCounts(ArrayList<SavedJobsResult> jobs) {
        
        if (jobs==null) return;
        
        if (right ==null) return;

        if (top ==null) return;

        if (bottom == null) return;


        countjobs = jobs.size();

        countjobsExp = 0;
        // countjobs comes from the list passed in, but this scan always reads initialJobsArr,
        // counting jobs not past their expiry day.
        for (int i = 0; i < initialJobsArr.size(); i++) {
            Date data_curenta=new Date();
            Date data_limita=toDate(initialJobsArr.get(i).datalimita);
            if (!beforedate(data_limita,data_curenta)) {
                countjobsExp++;
            }
        }
        if (current_filter==SEL_SAVED_DATE)
        {
            if (countjobs==1) {
                right.setText(countjobs + " job sortat după");
            }
            else {
                right.setText(countjobs + " joburi sortate după");
            }
            top.setText("data salvării");
            bottom.setText("data expirării");
        }
        else {
            if (countjobsExp==1) {
                right.setText(countjobsExp + " job sortat după");
            }
            else {
                right.setText(countjobsExp + " joburi sortate după");
            }
            bottom.setText("data salvării");
            top.setText("data expirării");
        }


    }

    /**
     * Requests favourite companies with the shared mParams. It returns silently when offline and
     * logs when another request is running.
     */
    public void getCompanii() {

        url = getResources().getString(R.string.GET_COMPANY);

        if (!gs.isConnected()) {
            return;
        }


        Log.i("FavCompaniesFragment", "startRequest");
        if (!requestRunning) {
            requestRunning = true;
            GsonRequest<FavCompaniesResponse> gsObjRequest = new GsonRequest<FavCompaniesResponse>(Request.Method.POST,
                    url, FavCompaniesResponse.class, null,
                    mParams, onCompanyResponse(), this);

            gsObjRequest.setShouldCache(true);
            gsObjRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1.0f));

            requestQueue.add(gsObjRequest);
        } else {
            Log.i("FavCompaniesFragment", "request is already running");
        }
    }

    /**
     * Hides the loading indicator first. On status 200 it rebuilds companiesArr, sets the blank
     * state and continues to startUrlsDownload; only that branch continues the chain.
     */
    private Response.Listener<FavCompaniesResponse> onCompanyResponse() {
        return new Response.Listener<FavCompaniesResponse>() {

            @Override
            public void onResponse(FavCompaniesResponse response) {
                Log.i("FavCompaniesFragment", "onResponse");
                hideLoading();
                int code_status = Integer.parseInt(response.status_code);
                requestRunning = false;
                switch (code_status) {
                    case 301:
                        break;
                    default:
                        Log.i("Service response status", response.status_code + " " + response.status_message);
                        break;

                    case 200: {
                        FavCompaniesResult[] result = response.rezultate;
                        companiesArr = new ArrayList<FavCompaniesResult>();
                        Collections.addAll(companiesArr, result);

                        if (companiesArr.size()==0)
                        {
                            if (txtCompanii != null) {
                                txtCompanii.setVisibility(View.GONE);
                            }
                            showBlankNew(TYPE_COMPANII);
                        }
                        else
                        {
                            if (txtCompanii != null) {
                                txtCompanii.setVisibility(View.VISIBLE);
                            }
                            hideBlankNew(TYPE_COMPANII);
                        }

                        // On a load, jobsArr is still in save-date order here, so it holds every
                        // saved job.
                        startUrlsDownload(jobsArr);
                        break;
                    }
                }

            }
        };
    }


    /**
     * Posts the ids of the given jobs as a jobs array and stores each returned external apply URL
     * on its row, matched by the id's string form under rezultate. Rows missing from the answer
     * keep their old urlExtern. Parse errors are ignored and measuring still starts; a failed
     * request skips measuring and binds the lists directly.
     */
    private void startUrlsDownload(final ArrayList<SavedJobsResult> rezult) {

        String url="https://portal.example/RPC/apijson.php?c=job&f=getExternalApplyUrls";
        JSONObject postData=new JSONObject();
        JSONArray jsa=new JSONArray();
        try {
            for (SavedJobsResult rez : rezult) {
                // Ids are added as they are; the answer is keyed by each id's string form.
                jsa.put(rez.id);
            }
            postData.put("jobs", jsa);
        }
        catch (Exception ex) {

        }
        // gs.startSimpleRequest posts postData and reports back through receivedJSON or onFailed.
        gs.startSimpleRequest(url, postData, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject json) {

                try {
                    JSONObject rezultat = json.getJSONObject("rezultate");
                    for (SavedJobsResult rez : rezult) {

                        if (rezultat.has(rez.id+"")) {
                            rez.urlExtern=rezultat.getString(rez.id+"");
                        }
                    }


                } catch (Exception e) {

                }
                // Measuring starts once the URLs are in, whether or not the answer parsed.
                startMeasuring();
            }

            @Override
            public void onFailed() {
                hideLoading();
                loadPagerViews();
            }
        } );
    }

    /**
     * Stores the id lists that the next selectItemsUI calls compare against.
     */
    public void setSelectedArrays(ArrayList<String> orase, ArrayList<String> departamente, ArrayList<String> industrii, ArrayList<String> nivel, ArrayList<String> tipjob) {
        arr_selected_orase=orase;
        arr_selected_departamente=departamente;
        arr_selected_industrii=industrii;
        arr_selected_nivel=nivel;
        arr_selected_tipjob=tipjob;
    }

    // index of the saved search currently being measured
    int p=0;
    /**
     * Starts the measuring loop at index p.
     */
    private void startMeasuring() {

        measureHeight();
    }

    /**
     * Measures one saved search per layout pass. It fills the off-screen row with that search's
     * texts, waits for a global layout, records the row height, advances p and calls itself again.
     * When p reaches the end of cautariArr, it binds the lists, hides loading and carries out the
     * gotoLastJobSearch and sort_expire requests.
     */
    private void measureHeight() {

        if (p<cautariArr.size()) {
            final View v = dummy;
            final LinearLayout ll=(LinearLayout)v.findViewById(R.id.ll);
            // Building the holder also loads the five nomenclators into the fragment fields used
            // just below, so it must come before selectItemsUI.
            ViewHolder holder = new ViewHolder(v.findViewById(R.id.creion), (TextView)v.findViewById(R.id.titlu), (TextView)v.findViewById(R.id.txt_cautare_tipjob),(TextView)v.findViewById(R.id.txt_cautare_oras),(TextView)v.findViewById(R.id.txt_cautare_departament),(TextView)v.findViewById(R.id.txt_cautare_nivel),(TextView)v.findViewById(R.id.txt_cautare_industrii));


            final SavedSearchResult rez=cautariArr.get(p);


            // The ids stay strings because selectItemsUI compares them with nomenclator ids as
            // text.
            setSelectedArrays(getIArrayListFromStringArray(rez.oras), getIArrayListFromStringArray(rez.departament), getIArrayListFromStringArray(rez.industrii), getIArrayListFromStringArray(rez.nivel_cariera), getIArrayListFromStringArray(rez.job_type));
            holder.titlu.setText(rez.q);
            holder.titlu.setTypeface(TypeFaces.getOpenSansBold());

            // This text is replaced by the selectItemsUI call for the same view a few lines below.
            holder.txt_orase.setText(getLoremIpsum());

            // The contract-type line goes into holder.content, whose view is txt_cautare_tipjob.
            this.selectItemsUI(tipjob,arr_selected_tipjob, "Tip Contract:", holder.content,"toate ...");

            this.selectItemsUI(orase,arr_selected_orase,"în:",holder.txt_orase,"toate orașele");
            this.selectItemsUI(departamente,arr_selected_departamente,"departamente:",holder.txt_departamente,"toate departamentele");
            this.selectItemsUI(industrii,arr_selected_industrii,"industrii:",holder.txt_industrii,"toate industriile");
            this.selectItemsUI(nivel,arr_selected_nivel,"nivel:",holder.txt_nivel,"toate nivelurile");

            ViewTreeObserver vto = ll.getViewTreeObserver();

            if (vto.isAlive()) {
                // The listener removes itself first, so each layout pass measures exactly one
                // entry before the next entry is set up.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        catch (Exception e) {

                        }
                        int height = ll.getHeight();
                        // Stored heights: the expanded height is the measured height plus
                        // config.convertDpToPixel(20), the collapsed height is
                        // config.convertDpToPixel(55), and each entry starts expanded.
                        int finalHeight=(int)(height+config.convertDpToPixel(20));
                        rez.expandHeight=finalHeight;
                        rez.currentHeight=finalHeight;
                        rez.collapsedHeigth = (int) config.convertDpToPixel(55);
                        rez.expanded=true;
                        // p only grows, so a later startMeasuring resumes at the first entry not
                        // yet measured.
                        p++;
                        measureHeight();
                    }

                });
            }

        }
        else {

            // The lists are bound before the jumps below, which need adapterJoburi and the sort
            // bar fields.
            loadPagerViews();
            hideLoading();

            // Opening the first saved search assumes cautariArr has at least one entry.
            if (gotoLastJobSearch) {
                goToSearchedItem(cautariArr.get(0));
            }

            // Same switch as tapping the sort bar, except it always selects expiry mode and also
            // jumps to the jobs page.
            if (sort_expire) {
                goToPage(1);

                right.setText(countjobsExp + " joburi sortate după");
                top.setText("data expirării");
                bottom.setText("data salvării");
                current_filter=SEL_LIMIT_DATE;
                par.setVisibility(View.GONE);
                filters_open=false;

                if (jobsArr==null) {
                    jobsArr=new ArrayList<SavedJobsResult>();
                }
                jobsArr.clear();
                jobsArr.addAll(performSorting(current_filter));
                adapterJoburi.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes prep, then the labels of the selected ids in bold, in the nomenclator's order and
     * matching ids without regard to case. With no match it writes the all text in bold instead.
     * Example: ids 3 and 7 with labels A and B give prep followed by a bold "A, B".
     */
    private void selectItemsUI(NomenclatorResult rez, ArrayList<String> arr, String prep, TextView txtlbl, String all) {
        StringBuilder builderttt = new StringBuilder(100);
        boolean hasSelectedItems=false;
        // Each nomenclator item is appended at most once, because the inner loop stops at the
        // first matching id.
        for (NomenclatorResult.NomenclatorItem item : rez.ro) {

            for (String value : arr) {
                if (item.id.equalsIgnoreCase(value)) {
                    hasSelectedItems=true;
                    builderttt.append(item.label+", ");
                    break;
                }
            }
        }

        // The view is cleared and rebuilt with append, so the bold span covers only the value
        // part.
        txtlbl.setText("");
        txtlbl.append(prep+" ");

        if (!hasSelectedItems) {
            SpannableString text = new SpannableString(all);
            text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), 0);
            txtlbl.append(text);
        }
        else {
            SpannableString text = new SpannableString(getStringWithoutLastChar(builderttt.toString()));
            text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), 0);
            txtlbl.append(text);
        }
    }

    /**
     * Drops the trailing comma and space. It needs at least two characters, which holds because it
     * is called only after at least one label was appended.
     */
    private String getStringWithoutLastChar(String str) {
        return str.substring(0, str.length() - 2);//remove last 2 charactes, which are a space and ,
    }

    /**
     * Holds the off-screen row's text views. Its constructor also copies the nomenclators from
     * GlobalSingleton into the outer fragment.
     */
    class ViewHolder
    {
        TextView titlu,content,txt_orase,txt_departamente,txt_industrii,txt_nivel;
        View creion;
        /**
         * Views are taken in the order content, cities, departments, level, industries, and
         * measureHeight passes them in that order.
         */
        public ViewHolder (View creion, TextView titlu, TextView content, TextView txt_orase, TextView txt_departamente, TextView txt_nivel, TextView txt_industrii)
        {
            this.creion=creion;
            this.titlu=titlu;
            this.content=content;
            this.txt_orase=txt_orase;
            this.txt_departamente=txt_departamente;
            this.txt_industrii=txt_industrii;
            this.txt_nivel=txt_nivel;
            orase=GlobalSingleton.getInstance().getNomenclatoare().orase;
            departamente=GlobalSingleton.getInstance().getNomenclatoare().departamente;
            industrii=GlobalSingleton.getInstance().getNomenclatoare().industrii;
            nivel=GlobalSingleton.getInstance().getNomenclatoare().nivelcariera;
            tipjob=GlobalSingleton.getInstance().getNomenclatoare().tipjob;
        }
    }

    /**
     * Delete request for a saved job; anuntid carries the job id as text.
     */
    protected class FavoriteRequest extends RequestObject {
        String anuntid;
    }

    /**
     * Delete request for a favourite company; cid carries the company id as text.
     */
    protected class RequestDelCompanie extends RequestObject {
        String cid;
    }


    /**
     * Request body for the load chain. getCautari serializes it into mParams, and getJoburi and
     * getCompanii send that same map.
     */
    class TRequestObject extends RequestObject
    {
        public String type="all";
        public String apply_status="1";
    }


    /**
     * Delete request for a saved search; id carries the search id.
     */
    protected class FavoriteSearchRequest extends RequestObject {
        String id;
    }

    /**
     * A favourite tap on a saved job removes it from the saved list. Logged-out users get a toast
     * instead.
     */
    @Override
    public void onFavoriteTapCallback(int i) {
        if (!gs.isLoggedIn()) {
            Toast.makeText(getActivity(), "Intră în contul tău pentru a salva acest job!", Toast.LENGTH_SHORT).show();
            return;
        }

        deleteSavedJob(i);
    }


    private void showExternalAlert(final String externalApplyUrl, final SearchResult rez) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Atenție ! \n"+gs.getExtApply())
                .setCancelable(true)
                .setPositiveButton("Accept",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String finalUrl = externalApplyUrl;

                                GlobalSingleton.context.sendCustomEvent("aplicareexterna", "", "");
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                    startActivity(browserIntent);
                                } catch (Exception ex) {

                                }
                            }
                        })
                .setNegativeButton("Renunț",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        builder.create().show();

    }


    private void showExternalAlert2(final String externalApplyUrl, final SavedJobsResult rez) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Atenție ! \n"+gs.getExtApply())
                .setCancelable(true)
                .setPositiveButton("Accept",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String finalUrl = externalApplyUrl;

                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                    startActivity(browserIntent);
                                } catch (Exception ex) {

                                }
                            }
                        })
                .setNegativeButton("Renunț",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        builder.create().show();

    }

    /**
     * Applies to a saved job unless it is already applied or inactive. When doAplica returns
     * false, the row is marked applied at once through shouldRefreshForAplica.
     */
    @Override
    public void onAplicaTapCallback(int i) {
        final SavedJobsResult rez = jobsArr.get(i);

        if (rez.applied==1) return;

        if (!rez.isActiv()) return;

        boolean appliedExternal=((MainActivity)getActivity()).doAplica(this,rez.urlExtern,rez.titlu,rez.companie,rez.id+"",false,"savedJobs");
        if (!appliedExternal) {
            shouldRefreshForAplica(rez.id+"");
        }
    }



    /**
     * Opens the requirements flow for a row. jobId is used as the row index in jobsArr, and type
     * -1 means there is nothing to open. The callback stores the new after-apply data on the row.
     */
    @Override
    public void onClickCerinte(int jobId, int type) {
        if (type == -1)
            return;
        final SavedJobsResult rez = jobsArr.get(jobId);
        openCerinte(rez.after_apply_data, rez.id, type, adapterJoburi, (afterApplyData, applied, id) -> {
            rez.after_apply_data = afterApplyData;
            adapterJoburi.notifyDataSetChanged();
        });
    }


    /**
     * A refresh reloads only the jobs, through getJoburi.
     */
    @Override
    public void shouldRefresh() {
        super.shouldRefresh();
        getJoburi();
    }

    /**
     * Marks every row whose id matches anuntId as applied, comparing ids as text without regard to
     * case.
     */
    @Override
    public void shouldRefreshForAplica(String anuntId) {
        super.shouldRefreshForAplica(anuntId);
        for (SavedJobsResult rez: jobsArr) {
            if (anuntId.equalsIgnoreCase(rez.id+""))
            {
                rez.applied=1;
            }
        }
        adapterJoburi.notifyDataSetChanged();
    }

    private void deleteCompanii() {

    }

    public String getLoremIpsum() {
        String lorem="Lorem ipsum dolor sit amet, consectetur adipiscing elit. Etiam sit amet convallis tortor. Praesent tristique justo velit, finibus porta mauris vulputate quis. Suspendisse quis nisi nulla. Cras a enim nec nulla blandit interdum et non urna. Suspendisse at tristique risus. Donec imperdiet cursus tempor. Nam id magna in lorem aliquet rhoncus. Nam tincidunt auctor justo vitae bibendum. Nullam consequat ligula eu turpis ultrices auctor. Donec in erat et leo ultricies feugiat. Vivamus ut lorem tortor. Vivamus sit amet nisl a leo lacinia interdum sit amet quis massa.\n" +
                "\n" +
                "Quisque dapibus lacinia enim, sed feugiat felis congue id. Suspendisse quis rutrum est. Nullam at orci lectus. Mauris tincidunt suscipit urna, eget varius mauris posuere quis. Aenean luctus aliquam facilisis. Morbi a iaculis orci. Nunc pharetra vulputate dictum. Pellentesque id dictum velit. Proin imperdiet eros sit amet porttitor posuere.\n" +
                "\n" +
                "Suspendisse tempor turpis tellus, ac mattis risus sodales luctus. Donec in nunc vitae risus sodales pellentesque non ac ante. Vestibulum tincidunt felis quis quam posuere tempus. Aenean ullamcorper turpis ut ligula ullamcorper, in venenatis velit molestie. Curabitur bibendum id lectus ac imperdiet. Sed pellentesque ligula nec nunc mollis, et facilisis turpis viverra. Nulla diam libero, consectetur posuere vulputate vel, accumsan id nisi.\n" +
                "\n" +
                "Nam placerat risus id ante porttitor facilisis. Curabitur vestibulum rutrum metus at condimentum. Suspendisse eu magna magna. In vel ante pharetra, egestas lorem quis, egestas eros. Fusce luctus viverra mauris et interdum. Integer dignissim orci vel tristique molestie. Sed dignissim placerat sem, ac pharetra nisi accumsan id. Duis sollicitudin ac mi at pharetra. Nunc a mauris ac metus sagittis scelerisque quis congue urna. Nullam et nibh quis dui tristique dignissim ut at turpis. Vestibulum pretium, arcu vel convallis faucibus, turpis enim varius sem, varius semper turpis lacus eget nibh. Vivamus malesuada vehicula erat, nec tempor metus tempus vel. Nulla fringilla odio ante, at mollis lectus sodales at.\n" +
                "\n" +
                "Pellentesque lectus diam, efficitur vulputate tincidunt non, laoreet in metus. Donec in augue ac libero mattis laoreet ac a metus. Nulla facilisi. In tempor mi enim. Aliquam pharetra quis magna non bibendum. Cras commodo elit eu eros eleifend interdum. Phasellus gravida lorem eu dui gravida placerat. Morbi hendrerit est a ligula dignissim elementum. Ut augue felis, pharetra sit amet mollis id, consequat eu urna. Aenean feugiat orci eu augue molestie lacinia. Vivamus nulla nisl, ultrices sed dignissim in, tincidunt sit amet est. Praesent bibendum at odio id fringilla. Vestibulum porta, augue a dignissim rhoncus, turpis augue cursus leo, ullamcorper imperdiet ipsum ipsum vitae quam. Duis metus tellus, accumsan non commodo nec, finibus id justo. Nunc tristique lacus non enim lacinia, sed dignissim lectus consectetur. Vivamus purus dolor, porta at pretium quis, rhoncus vitae urna.";
        return lorem;
    }

    /**
     * Builds the three pages from the same cell layout and hands each page's views to fields of
     * the fragment, which is how the rest of the fragment reaches the lists.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Each page is inflated with attachToRoot false and then added to the pager below.
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.cell_salvate, collection, false);
            // parentF keeps the view from whichever page was built last.
            parentF=layout.findViewById(R.id.parent_full);
            ListView lv=(ListView)layout.findViewById(R.id.list);
            TextView txt=(TextView)layout.findViewById(R.id.txt);
            txt.setTypeface(TypeFaces.getOpenSans());
            View filters=layout.findViewById(R.id.filtre_parent);
            LinearLayout llBlank = (LinearLayout) layout.findViewById(R.id.ll_blank);
            ImageView ivBlankPerson = (ImageView) layout.findViewById(R.id.img_blank);
            TextView txtContentBlank = (TextView) layout.findViewById(R.id.txt_blank);
            TextView txtBlankAction = (TextView) layout.findViewById(R.id.txt_blank_action);
            // The blank view's action clears the back stack and goes home.
            txtBlankAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToCauta();
                }
            });

            switch (position) {
                case 0:
                    ivBlankPerson.setImageResource(R.drawable.icon_blank_search);
                    txtContentBlank.setText(getString(R.string.blank_saved_search));
                    txtBlankAction.setText(getString(R.string.blank_action_search_jobs));

                    // Saved-search page: no header text and no sort bar, and the list is placed
                    // below the shadow view.
                    llBlankCautari = llBlank;
                    listCautari = lv;
                    txt.setVisibility(View.GONE);
                    filters.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lv.getLayoutParams();
                    param.addRule(RelativeLayout.BELOW, R.id.view_shadow);
                    lv.setLayoutParams(param);

                    break;

                // Saved-jobs page: the sort bar is shown here and wired below.
                case 1:
                    ivBlankPerson.setImageResource(R.drawable.icon_blank_search);
                    txtContentBlank.setText(getString(R.string.blank_saved_jobs));
                    txtBlankAction.setText(getString(R.string.blank_action_show_jobs));
                    llBlankJoburi = llBlank;
                    listJoburi = lv;
                    txt.setVisibility(View.GONE);
                    filters.setVisibility(View.VISIBLE);
                    param = (RelativeLayout.LayoutParams) lv.getLayoutParams();
                    param.addRule(RelativeLayout.BELOW, R.id.view_shadow);
                    lv.setLayoutParams(param);

                    // This assigns top, bottom, right and par, which fillCounts and the sorting
                    // code need.
                    initFiltreListeners(filters);

                    break;

                // Companies page: no blank action, and the list sits below the header text, which
                // stays hidden until there are companies.
                case 2:
                    ivBlankPerson.setImageResource(R.drawable.icon_blank_save);
                    txtContentBlank.setText(getString(R.string.blank_saved_company));
                    txtBlankAction.setVisibility(View.GONE);

                    llBlankCompanii = llBlank;
                    listCompanii = lv;
                    txt.setVisibility(View.GONE);
                    filters.setVisibility(View.GONE);
                    txtCompanii = txt;
                    param = (RelativeLayout.LayoutParams) lv.getLayoutParams();
                    param.addRule(RelativeLayout.BELOW, R.id.txt);
                    lv.setLayoutParams(param);

                    break;
            }
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        /**
         * Fixed at three pages: searches, jobs and companies.
         */
        @Override
        public int getCount() {
            return 3;
        }

        /**
         * instantiateItem returns the page view itself, so identity decides the match.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }



        /**
         * Pages have no titles; the fragment draws its own tab bar.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }

}
