package com.hm.eJobsUsers.ui.profil;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.toolbox.ImageLoader;
import com.hm.eJobsUsers.BaseActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.services.MyMessagingService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.cells.BaseCell;
import com.hm.eJobsUsers.ui.profil.edit.BaseCvEditFragment;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaAboutMe;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaCunostintePC;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaEducatie;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaExperienta;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaLimbi;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaObiectiv;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaPermis;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import java.io.File;
import java.util.ArrayList;

public class ProfilContainerFragment extends BaseFragment   implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {
    public static final int POSITION_ENGLEZA = 13;
    public static final int POSITION_ROMANA = 14;
    public static final int POSITION_SCRISORI = 189;
    public static final int POSITION_APLICARI = 413;
    public static final int POSITION_INTERVIURI = 675;
    public static final int ORDER_DATE = 12;
    public static final int ORDER_LAST_UPDATE = 45;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 35;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 34;
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;
    private ImageLoader mImageLoader;
    //PARALLAX
    public static int MAX_SIZE_DP;
    public static int MIN_SIZE_DP;
    public static int MIN_SIZE_DP_2;
    FrameLayout parent_surface;
    ImageView backGroundParalax, imageView4;
    View top, bt_v, bottom;
    TextView tx_3, tx_4, tx_5;
    mySurfaceView surface;
    View surface_hide;
    /**
     * -1 means no section is selected yet.
     */
    private int current_poz = -1;
    float index_ro = 0, index_en = 0, index_scrisori = 0, index_aplicari = 0, index_interviuri = 0;
    int conf = -1;
    int online = -1;
    int screen_w;
    //
    LinearLayout parent_en, parent_ro;
    //SCRISORI
    LinearLayout parent_scrisori;
    ScrisoriResult scrisori[];
    //APLICARI
    ArrayList<AplicariContainer> aplicari;
    LinearLayout parent_aplicari;
    View headerAplicari;
    RelativeLayout layoutVizibilitate;

    RelativeLayout rootView;
    public String currentCvLang;

    //INTERVIURI
    LinearLayout parent_interviuri;
    View headerInterviuri;
    LinearLayout orderLayoutDate, orderLayoutUpdate;

    private TextView txtSelection;
    private TextView tx_acceptat;
    private TextView tx_respins;
    private TextView tx_analiza;
    private TextView tx_nevizualizat;
    private TextView tx_toate;

    private View selectionLayout;

    ArrayList<InterviuContainer> containersDate;
    ArrayList<InterviuContainer> globalInterviewsDate;
    ArrayList<InterviuContainer> globalInterviewsUpdate;
    ArrayList<InterviuContainer> containersUpdate;
    //CV UI
    TextView tx_nume, tx_telefon, tx_email, tx_title;
    ImageView imgProfilePicture, imgCVBackground, img_download, img_send;
    ImageView img_download2, img_download3, img_send2, img_send3;
    TextView txt_download3, txt_send3, last_cv_update;
    TextView txtCvEn, txtCvRo;
    View v_1, v_2, v_3, v_4, v_5;


    TextView txt_percent, actionTxt, txtPercentTop, txtPercentBottom, txtTemp;


    //IMAGINE
    private String photopath;
    private String base64_img;
    Uri imageUri;
    DownloadManager manager;
    View header;
    //REFRESHCONTAINER
    ImageView sqr_image, sqr_circle;

    //ENGLEZA
    LinearLayout layout_parent_criterii_en;

    //ROMANA
    LinearLayout layout_parent_criterii_ro;

    //cv_en_url
    String cv_en_url, cv_ro_url;
    ImageView flagRo, flagEn;
    View layoutCVEn, layoutCVRo;

    public boolean shouldOpenInterviuri;
    public boolean shouldOpenRomana;
    public boolean shouldOpenEngleza;

    //Career Level
    String ultimulTitlu;
    String ultimaFirma;
    String enUltimulTitlu;
    String enUltimaFirma;
    LinearLayout llCareerLevel;
    TextView txtCareer, txtCareerConfirm, txtCareer01, txtCareer02;

    View btnEmailAdauga, btnEmailConfirma, btnTelefonAdauga, btnTelefonConfirma;

    /**
     * These shared listeners let several buttons trigger the same send or download without each
     * needing its own anonymous class.
     */
    View.OnClickListener sendCVAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendcv();
        }
    };

    View.OnClickListener downloadCVAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            downloadcv();
        }
    };

    //APLICARI
    int headerAplicariMarginTop = 0;
    int headerAplicariMarginHuge = 0;
    int APLICARI_MARGIN_TOP_DP = 45;
    int APLICARI_MARGIN_HUGE_DP = 300;
    boolean aplicariInitOk = false;
    //INTERVIURI
    private int currentInterviuOrder = ORDER_DATE;
    /**
     * Separate flags track whether more pages remain for the date order and the last-update order,
     * so each list can be exhausted on its own.
     */
    boolean willLoadMoreUpdate = true;
    boolean willLoadMoreDate = true;
    /**
     * This starts true, so nothing counts as idle until the first load finishes and clears it.
     */
    boolean isLoadingMore = true;
    public int aplic_idx_id = -1;

    //VERIFICARI
    public int phone_confirmed = 0;
    boolean firstTime = false;
    private boolean fakeAV = true;

    CvResult cv_ro = null;
    CvResult cv_en = null;

    int pro = 0;
    int pen = 0;
    String functie_ro = "";
    String functie_en = "";

    //SCROLL
    ParallaxScrollView scroll;
    View btns_cont;
    View blank_interviuri;

    //GS
    staticData sData;

    //CONSTRAINS
    private int TOP_MAX_DP = (int) config.convertDpToPixel(45);
    private int BOTTOM_MAX_DP = (int) config.convertDpToPixel(75);
    private int MIDDLE_MAX_DP = (int) config.convertDpToPixel(75);
    private int PX_BTV = (int) config.convertDpToPixel(75);
    private int mg_1 = (int) config.convertDpToPixel(95);
    private int mg_2 = (int) config.convertDpToPixel(45);
    int max_padding = (int) config.convertDpToPixel(15);
    /**
     * This caps the parallax progress at 0.66, while currentIdx tracks the current value starting
     * from 0.
     */
    public float maxV = 0.66f;
    public float currentIdx = 0.0f;
    /**
     * -1 marks a completion percentage that has not been loaded yet, as opposed to a real 0.
     */
    int percent_ro = -1;
    int percent_en = -1;

    //VIZIBILITATE
    public boolean showLowest;
    Spinner spinnerVizibilitate;
    TextView txtVizibilitate, visibilityTxt;
    ArrayList<String> vizibilitateList;

    //motivations array.
    ArrayList<String> motivations;

    BaseCell.BaseCellListeners baseCellListeners = new BaseCell.BaseCellListeners() {
        @Override
        public void didClickItem(int type, Object item) {
            // type is the action code of the clicked cell
            switch (type) {
                // 1110 and 111 open the same objective editor, and 1150/115 and 11134/111034 pair
                // up the same way. The codes for experience and education differ only in whether
                // the clicked item is passed as an existing entry.
                case 1110://ADD OBJECTIVE
                    addFragment(new EditeazaObiectiv());
                    break;
                case 111:
                    addFragment(new EditeazaObiectiv());
                    break;
                case 1120://ADD EXPERIENCE
                    EditeazaExperienta fragmentExperienta = new EditeazaExperienta();
                    // Request code 0 marks this fragment as the editor's target so results can be
                    // delivered back here.
                    fragmentExperienta.setTargetFragment(ProfilContainerFragment.this, 0);
                    addFragment(fragmentExperienta);
                    break;
                case 112:
                    EditeazaExperienta fragmentEditeazaExperienta = new EditeazaExperienta();
                    fragmentEditeazaExperienta.setTargetFragment(ProfilContainerFragment.this, 0);
                    // The cast assumes a cell sending 112 always passes an Experienta; any other
                    // item type throws ClassCastException.
                    fragmentEditeazaExperienta.item = (Experienta) item;
                    addFragment(fragmentEditeazaExperienta);
                    break;
                case 1130://ADD EDUCATION
                    EditeazaEducatie educatieFragment = new EditeazaEducatie();
                    educatieFragment.setTargetFragment(ProfilContainerFragment.this, 0);
                    addFragment(educatieFragment);
                    break;

                case 113:
                    EditeazaEducatie fragmentEditeazaEducatie = new EditeazaEducatie();
                    fragmentEditeazaEducatie.setTargetFragment(ProfilContainerFragment.this, 0);
                    fragmentEditeazaEducatie.item = (Educatie) item;
                    addFragment(fragmentEditeazaEducatie);
                    break;

                case 114:
                    EditeazaLimbi fragmentLimbi = new EditeazaLimbi();
                    fragmentLimbi.target = ProfilContainerFragment.this;
                    // The editor gets the singleton's language list itself, so it works on the
                    // same list the CV holds.
                    fragmentLimbi.limbiCunoscute = GlobalSingleton.getInstance().cv.limbicunoscute;
                    Bundle bundle = new Bundle();
                    // The clicked language's id is passed under "idx" so the editor opens that
                    // entry. The 1140 path leaves it out, which starts a new language.
                    bundle.putInt("idx", ((CvResult.Limba) item).id);
                    fragmentLimbi.setArguments(bundle);
                    addFragment(fragmentLimbi);
                    break;


                case 1140://ADD LANGS
                    EditeazaLimbi fragment = new EditeazaLimbi();
                    fragment.target = ProfilContainerFragment.this;
                    fragment.limbiCunoscute = GlobalSingleton.getInstance().cv.limbicunoscute;
                    addFragment(fragment);
                    break;
                case 1150:
                    addFragment(new EditeazaCunostintePC());
                    break;

                case 115:
                    addFragment(new EditeazaCunostintePC());
                    break;

                case 11134:
                    addFragment(new EditeazaAboutMe());
                    break;

                case 111034:
                    addFragment(new EditeazaAboutMe());
                    break;

                case 1160://ADD OTHER INFO

                    Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.pop_other_info_select_telefon);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    ListView list = (ListView) dialog.findViewById(R.id.otherList);
                    String lista[] =
                            {"Certificări", "Premii și distincții", "Proiecte", "Voluntariat", "Conferințe", "Lucrări Publicate", "Training-uri", "Hobby-uri", "Calificări", "Permis Conducere"};

                    // The English list replaces the Romanian one entry for entry. Both hold 10
                    // items in the same order, because the position alone selects the info type.
                    if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {

                        lista = new String[]{"Certifications", "Awards and distinctions", "Projects", "Volunteer", "Meetings", "Published works", "Trainings", "Hobbies", "Qualifications", "Driver's licence",};
                        ((TextView) dialog.findViewById(R.id.title)).setText("Select other info type");

                    }

                    // The adapter and click listener capture final copies, so the language chosen
                    // at this moment stays fixed for the life of the dialog.
                    final String[] finalLista = lista;
                    final int count = lista.length;
                    list.setAdapter(new BaseAdapter() {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item, null);
                            ((TextView) convertView.findViewById(R.id.text)).setText(finalLista[position]);
                            convertView.findViewById(R.id.imgdelete).setVisibility(View.GONE);
                            return convertView;
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public int getCount() {
                            return count;

                        }
                    });
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Info types are 1-based while list positions start at 0, so position
                            // 0 ("Certificări") gives type 1 and position 7 ("Hobby-uri") gives
                            // type 8, the same type didclickHobbies passes.
                            presentAddOtherInfoPopup(position + 1, null);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    break;

                default:
                    break;
            }
        }
        // The editor is added over the profile rather than replacing it and goes on the back
        // stack, so Back returns to the profile with its state intact. parent is set before the
        // commit so the editor can reach this fragment once it starts.
        private void addFragment(BaseCvEditFragment fragment)
        {
            fragment.parent = ProfilContainerFragment.this;
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss lets this run after the activity has saved its state; the
            // transaction may then be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // This does the same as addFragment, step for step.
        private void addEditFragment(BaseCvEditFragment fragment)
        {
            fragment.parent = ProfilContainerFragment.this;
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }


        @Override
        public void didClickinfoWithId(int anId, String str) {

            cvInfo element = null;
            // The loop does not stop at the first hit, so with duplicate ids the last matching
            // entry wins. With no match nothing opens.
            for (cvInfo c : gs.cv.getDetalii()) {
                if (c.id == anId) {
                    element = c;
                }
            }
            if (element != null) {
                presentAddOtherInfoPopup(element.info_type, element);
            }

        }

        @Override
        public void didclickHobbies(String str) {

            // Hobbies reuse the generic other-info popup with type 8, the same value the picker
            // list gives for "Hobby-uri".
            presentAddOtherInfoPopup(8, null);

        }

        // The licence editor is given the current licence fields from the CV singleton before it
        // is added, then pushed with the same add-and-back-stack sequence as addFragment.
        @Override
        public void didclickPermis(String str) {

            EditeazaPermis newFrag = new EditeazaPermis();
            newFrag.setTargetFragment(ProfilContainerFragment.this, 0);
            newFrag.parent = ProfilContainerFragment.this;
            newFrag.permisc = GlobalSingleton.getInstance().cv.permisc;
            newFrag.datapermis = GlobalSingleton.getInstance().cv.datapermis;
            FragmentTransaction fragT = getFragmentManager().beginTransaction();
            fragT.add(R.id.container, newFrag);
            fragT.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragT.addToBackStack(null);
            fragT.commitAllowingStateLoss();
        }
    };

    int title = R.string.title_cv_ro;
    Button btnObiect = null;
    cvInfo infoGlobal = null;
    boolean validPermis = true;

    /**
     * The header views may not be inflated yet, so the show and hide helpers do nothing until they
     * exist.
     */
    public void showAplicariHeader() {
        if (headerAplicari != null) {
            headerAplicari.setVisibility(View.VISIBLE);
        }
    }

    public void hideAplicariHeader() {
        if (headerAplicari != null) {
            headerAplicari.setVisibility(View.GONE);
        }
    }

    public void showInterviuHeader() {
        if (headerInterviuri != null) {
            headerInterviuri.setVisibility(View.VISIBLE);
        }
    }

    public void hideInterviuHeader() {
        if (headerInterviuri != null) {
            headerInterviuri.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one ordering layout is visible. ORDER_DATE shows the date layout, and any other
     * value shows the last-update layout.
     */
    public void updateInterviuBasedOnType() {
        if (currentInterviuOrder == ORDER_DATE) {
            orderLayoutDate.setVisibility(View.VISIBLE);
            orderLayoutUpdate.setVisibility(View.GONE);
        } else {
            orderLayoutDate.setVisibility(View.GONE);
            orderLayoutUpdate.setVisibility(View.VISIBLE);
        }
    }
    //================================================================================
    //  Receiver For download complete event
    //--------------------------------------------------------------------------------
    //================================================================================

    private BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The receiver unregisters itself on the first ACTION_DOWNLOAD_COMPLETE it sees,
                // whatever the download id, so it reacts to one completion per registration and
                // must be registered again before the next download.
                GlobalSingleton.context.unregisterReceiver(attachmentDownloadCompleteReceive);
                // A missing id extra yields 0, and the query below then matches no row.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // Without a DownloadManager there is nothing to query, so the event is dropped
                // after the receiver has already been unregistered.
                if (manager != null) {
                    Cursor c = manager.query(query);
                    // An empty cursor (unknown or removed download) ends handling silently, with
                    // no notification and no chooser.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // Only a successful download goes on to notify and share; failed or paused
                        // states fall through with no feedback.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // The title column doubles as the file name, so the title set when the
                            // download was enqueued must equal the name of the file saved in the
                            // public Downloads directory.
                            String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)).trim();
                            MyMessagingService.sendDownloadNotification((BaseActivity) getActivity(), "CV Saved", "Tap here to open it.", fileName);
                            // The path is rebuilt from the public Downloads directory plus the
                            // title; if the download was saved elsewhere this File will not match
                            // it.
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + fileName);

                            // The authority must match a FileProvider declared for the app, and
                            // the file's directory must be covered by that provider's paths, or
                            // getUriForFile throws IllegalArgumentException.
                            Uri MyUri = FileProvider.getUriForFile(getActivity(), "com.hm.eJobsUsers.provider", file);
                            Log.i("Fragment2", String.valueOf(MyUri));

                            Intent intentFromFile = new Intent(Intent.ACTION_SEND);
                            intentFromFile.putExtra(Intent.EXTRA_STREAM, MyUri);
                            intentFromFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intentFromFile.setType("text/plain");
                            intentFromFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // ActivityNotFoundException covers a device with nothing to receive
                            // the share; IllegalStateException covers a fragment that is no longer
                            // attached when the download finishes. Both are only logged.
                            try {
                                Intent c2 = Intent.createChooser(intentFromFile, "Open File");
                                startActivity(c2);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Log.e("cvdownload", e.toString());
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                Log.e("cvdownload", e.toString());
                            }

                        }
                    }
                }
            }
        }
        }
    };

    /**
     * Page counters for the two interview orders start at 1 and advance on their own.
     */
    int pageDate = 1;
    int pageUpdated = 1;
}
