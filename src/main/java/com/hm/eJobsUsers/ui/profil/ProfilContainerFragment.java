/*
 * Drives the signed-in user's profile screen. A chain of requests loads the Romanian CV, then the
 * English CV, then cover letters, then applications, and finally both orderings of interviews.
 * Each step renders its data into one of five tabs, and show() switches between those tabs. Scroll
 * events collapse a parallax header, and the floating application and interview headers move with
 * it. State is shared through cv_ro, cv_en, the GlobalSingleton's cv and cv_lang, and the
 * inherited url, mParams and requestRunning fields, which each request overwrites. Editors open on
 * R.id.container and call back here to save and reload.
 */
package com.hm.eJobsUsers.ui.profil;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.BaseActivity;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.RequestHandler;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NoExperince;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.ProfessionalExperience;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.db.staticDboContainer;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.services.MyMessagingService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;
import com.hm.eJobsUsers.ui.account.SetariFragment;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragmentInterviu;
import com.hm.eJobsUsers.ui.profil.cells.AbilitatiCell;
import com.hm.eJobsUsers.ui.profil.cells.AlteInfoCell;
import com.hm.eJobsUsers.ui.profil.cells.BaseCell;
import com.hm.eJobsUsers.ui.profil.cells.EducatieCell;
import com.hm.eJobsUsers.ui.profil.cells.ExperientaCell;
import com.hm.eJobsUsers.ui.profil.cells.LimbaCell;
import com.hm.eJobsUsers.ui.profil.cells.ObiectivCell;
import com.hm.eJobsUsers.ui.profil.cells.ObiectivCellSmall;
import com.hm.eJobsUsers.ui.profil.edit.AplicariResponse;
import com.hm.eJobsUsers.ui.profil.edit.AplicariResult;
import com.hm.eJobsUsers.ui.profil.edit.BaseCvEditFragment;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaAboutMe;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaCunostintePC;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaDatePersonale;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaEducatie;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaExperienta;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaLimbi;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaObiectiv;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaOtherInfo;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaPermis;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.CellFilter;
import com.hm.eJobsUsers.ui.search.CellListener;
import com.hm.eJobsUsers.ui.search.SortNewFragment;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the scroll listener of its ParallaxScrollView and the target of DatePickerFragment through
 * onSelected. It also handles taps on the tab labels, flags and CV tab backgrounds. The
 * DialogClickListener callbacks onOk and onCancel have empty bodies.
 */
public class ProfilContainerFragment extends BaseFragment   implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {
    /**
     * Tab identifiers accepted by show(). The same values appear as the literals 13, 14, 189, 413
     * and 675 in show(), onClick, executeheaderRunChange, executeHeaderTestChange and sendcv.
     * Changing a tab value means changing the constant and all of those literals together.
     */
    public static final int POSITION_ENGLEZA = 13;
    public static final int POSITION_ROMANA = 14;
    public static final int POSITION_SCRISORI = 189;
    public static final int POSITION_APLICARI = 413;
    public static final int POSITION_INTERVIURI = 675;
    /**
     * Interview orderings kept in currentInterviuOrder. The order picker in initInterviuViews and
     * doInterViewsLoadMore use the literals 12 and 45, and every value other than 12 is treated as
     * the order by last update.
     */
    public static final int ORDER_DATE = 12;
    public static final int ORDER_LAST_UPDATE = 45;
    /**
     * Permission request codes. showCamera and showGallery pass the literals 35 and 34, and
     * onRequestPermissionsResult relaunches the camera or the gallery picker by matching these
     * numbers.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 35;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 34;
    /**
     * Activity result codes. The camera starts with 1 and the gallery picker with 2, and
     * onActivityResult decodes the returned image by matching the same codes.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;
    /**
     * Fetched lazily from VolleySingleton by getAplicariViewNew, then reused for every application
     * logo.
     */
    private ImageLoader mImageLoader;
    //PARALLAX
    public static int MAX_SIZE_DP;
    /**
     * Despite the DP suffix these three hold pixels, set in onCreateView from 300, 45 and 45 dp.
     * Being static, they are shared and overwritten by every instance of the fragment. MAX_SIZE_DP
     * is the expanded header height; the two minima are the collapsed heights for CV tabs and for
     * list tabs.
     */
    public static int MIN_SIZE_DP;
    public static int MIN_SIZE_DP_2;
    /**
     * parent_surface holds the completion circle and is shown only on the two CV tabs. The other
     * views declared here are the header parts that executeHeaderTestChange resizes and recolours
     * while scrolling.
     */
    FrameLayout parent_surface;
    ImageView backGroundParalax, imageView4;
    View top, bt_v, bottom;
    TextView tx_3, tx_4, tx_5;
    mySurfaceView surface;
    View surface_hide;
    // Tab positions: 13 = CV EN, 14 = CV RO, 189 = cover letters, 413 = applications, 675 = interviews
    private int current_poz = -1;
    /**
     * Vertical scroll offset last seen on each tab. show() stores the offset of the tab being left
     * and scrolls the newly opened tab back to its stored offset, so returning to a tab restores
     * where the user was.
     */
    float index_ro = 0, index_en = 0, index_scrisori = 0, index_aplicari = 0, index_interviuri = 0;
    /**
     * Both stay -1 until startVisibilityDownload reads the privacy settings. The spinner only
     * saves a choice once both are set, so a selection event fired earlier only changes the text
     * and is never posted to the server.
     */
    int conf = -1;
    int online = -1;
    /**
     * Screen width in pixels, read from the default display in onCreateView.
     */
    int screen_w;
    //
    LinearLayout parent_en, parent_ro;
    //SCRISORI
    LinearLayout parent_scrisori;
    /**
     * Cover letters from the last successful letters response. It stays null until then, and both
     * the letters header and the letters link read it at tap time.
     */
    ScrisoriResult scrisori[];
    //APLICARI
    ArrayList<AplicariContainer> aplicari;
    LinearLayout parent_aplicari;
    /**
     * Created once by initAplicariViews and added directly onto rootView, so it floats above the
     * scroll view. While visible, executeHeaderTestChange moves its Y position.
     */
    View headerAplicari;
    RelativeLayout layoutVizibilitate;

    RelativeLayout rootView;
    /**
     * Display language remembered by startFullRefresh. After a reload, onResponseEn uses it to
     * reopen the CV the user was looking at instead of defaulting to Romanian.
     */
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

    /**
     * containersDate and containersUpdate hold only the latest page of each ordering. The two
     * global lists accumulate every page and are searched by id when an interview changes status.
     */
    ArrayList<InterviuContainer> containersDate;
    ArrayList<InterviuContainer> globalInterviewsDate;
    ArrayList<InterviuContainer> globalInterviewsUpdate;
    ArrayList<InterviuContainer> containersUpdate;
    //CV UI
    TextView tx_nume, tx_telefon, tx_email, tx_title;
    /**
     * imgProfilePicture shows the square photo and sqr_image shows the circular crop made by
     * config.GetBitmapClippedCircle. The download and send icons and their two labels all share
     * the same two click actions.
     */
    ImageView imgProfilePicture, imgCVBackground, img_download, img_send;
    ImageView img_download2, img_download3, img_send2, img_send3;
    TextView txt_download3, txt_send3, last_cv_update;
    TextView txtCvEn, txtCvRo;
    View v_1, v_2, v_3, v_4, v_5;


    TextView txt_percent, actionTxt, txtPercentTop, txtPercentBottom, txtTemp;


    //IMAGINE
    private String photopath;
    /**
     * Base64 text of the 200-pixel JPEG built in onActivityResult; updateProfilePhotoRequest sends
     * it as the image field.
     */
    private String base64_img;
    /**
     * MediaStore entry created by startCameraIntent. The camera writes the full-size photo into
     * it, and onActivityResult reads both the bitmap and its file path back from it.
     */
    Uri imageUri;
    /**
     * Set by followDownloadUrl. The completion receiver queries it and does nothing while it is
     * null.
     */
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

    /**
     * Set by the host before the view is built or by the download callbacks. shouldOpenEngleza
     * picks the English tab on creation and in initCVsInterface. shouldOpenInterviuri makes each
     * interviews-by-date response switch to the interviews tab.
     */
    public boolean shouldOpenInterviuri;
    public boolean shouldOpenRomana;
    public boolean shouldOpenEngleza;

    //Career Level
    String ultimulTitlu;
    /**
     * Last job title and employer in Romanian and English, filled by requestProfileDetailsData.
     * The header line uses the English value when the Romanian one is null or empty.
     */
    String ultimaFirma;
    String enUltimulTitlu;
    String enUltimaFirma;
    /**
     * Career-level prompt, shown when the current CV has neither a usable career level nor any
     * experience. txtCareer keeps the chosen nomenclator id in its tag until the user confirms.
     */
    LinearLayout llCareerLevel;
    TextView txtCareer, txtCareerConfirm, txtCareer01, txtCareer02;

    /**
     * Contact confirmation buttons. fillPhoneAndEmail decides their visibility and rebinds their
     * listeners each time it runs.
     */
    View btnEmailAdauga, btnEmailConfirma, btnTelefonAdauga, btnTelefonConfirma;

    /**
     * Shared by both send icons, the third send icon and its label. sendcv only opens anything on
     * the two CV tabs.
     */
    View.OnClickListener sendCVAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendcv();
        }
    };

    /**
     * Shared by the download icons and label. On Android 6 and later, downloadcv asks for storage
     * permission first and retries after the grant.
     */
    View.OnClickListener downloadCVAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            downloadcv();
        }
    };

    //APLICARI
    int headerAplicariMarginTop = 0;
    /**
     * Pixel Y positions of the floating headers: 45 dp when the main header is collapsed and 300
     * dp when it is expanded. Both values are computed when a floating header is first created and
     * are shared by the application and interview headers.
     */
    int headerAplicariMarginHuge = 0;
    int APLICARI_MARGIN_TOP_DP = 45;
    int APLICARI_MARGIN_HUGE_DP = 300;
    boolean aplicariInitOk = false;
    //INTERVIURI
    private int currentInterviuOrder = ORDER_DATE;
    /**
     * These flags turn false once a response reports its page equal to its page count, or fails
     * with a non-200 status. After that, no further pages are requested for that ordering.
     */
    boolean willLoadMoreUpdate = true;
    boolean willLoadMoreDate = true;
    /**
     * Starts true so that reaching the bottom cannot request a page before the first one arrives.
     * Each successful interview response sets it back to false.
     */
    boolean isLoadingMore = true;
    /**
     * Id of an application to jump to. When it is not -1, initAplicariViews opens the applications
     * tab and scrolls to that item.
     */
    public int aplic_idx_id = -1;

    //VERIFICARI
    public int phone_confirmed = 0;
    /**
     * Makes the first show() call skip drawPercentCircle. Later calls redraw the circle for
     * whichever CV the singleton holds.
     */
    boolean firstTime = false;
    /**
     * True while the bundled placeholder avatar is displayed. initCVsInterface sets it, a server
     * photo that loads clears it, and the value is handed to EditeazaDatePersonale.
     */
    private boolean fakeAV = true;

    /**
     * Latest downloaded CV per language. The save and delete callbacks null both before reloading.
     * Most rendering code reads them without checks and so expects both to have arrived.
     */
    CvResult cv_ro = null;
    CvResult cv_en = null;

    /**
     * pro and pen hold the two completion percentages compared when showLowest is set. functie_ro
     * and functie_en join title and employer with a comma and become empty when the result is
     * shorter than five characters; two empty parts, for example, give a two-character string.
     */
    int pro = 0;
    int pen = 0;
    String functie_ro = "";
    String functie_en = "";

    //SCROLL
    ParallaxScrollView scroll;
    /**
     * btns_cont is shown on CV tabs and hidden on list tabs. blank_interviuri is looked up lazily
     * the first time the interview blank slate is toggled.
     */
    View btns_cont;
    View blank_interviuri;

    //GS
    staticData sData;

    //CONSTRAINS
    private int TOP_MAX_DP = (int) config.convertDpToPixel(45);
    /**
     * Pixel sizes converted from dp: the name-row height, the bar heights and the avatar size used
     * when the header is fully expanded. onCreateView converts them again each time the view is
     * built.
     */
    private int BOTTOM_MAX_DP = (int) config.convertDpToPixel(75);
    private int MIDDLE_MAX_DP = (int) config.convertDpToPixel(75);
    private int PX_BTV = (int) config.convertDpToPixel(75);
    private int mg_1 = (int) config.convertDpToPixel(95);
    private int mg_2 = (int) config.convertDpToPixel(45);
    int max_padding = (int) config.convertDpToPixel(15);
    /**
     * currentIdx keeps the last collapse value passed to executeHeaderTestChange.
     */
    public float maxV = 0.66f;
    public float currentIdx = 0.0f;
    /**
     * Completion percentages copied in initCVsInterface. While they are -1 the CVs have not been
     * rendered, and show() skips the percentage and career texts.
     */
    int percent_ro = -1;
    int percent_en = -1;

    //VIZIBILITATE
    public boolean showLowest;
    /**
     * Spinner position 0 means public and 1 means hidden. The server value is abs(position - 1),
     * so position 0 sends 1 and position 1 sends 0. When showLowest is set, the applications
     * response opens whichever CV is less complete.
     */
    Spinner spinnerVizibilitate;
    TextView txtVizibilitate, visibilityTxt;
    ArrayList<String> vizibilitateList;

    //motivations array.
    ArrayList<String> motivations;

    /**
     * Routes clicks from CV cells by action code. Four-digit codes ending in 0 come from section
     * headers and open an empty editor. Three-digit codes come from content cells and pass the
     * clicked item. 111034 and 11134 both open the about-me editor. Code 116, used by the
     * other-info cells, has no case here and falls to default.
     */
    BaseCell.BaseCellListeners baseCellListeners = new BaseCell.BaseCellListeners() {
        @Override
        public void didClickItem(int type, Object item) {
            // type is the action code of the clicked cell
            switch (type) {
                case 1110://ADD OBJECTIVE
                    addFragment(new EditeazaObiectiv());
                    break;
                case 111:
                    addFragment(new EditeazaObiectiv());
                    break;
                case 1120://ADD EXPERIENCE
                    EditeazaExperienta fragmentExperienta = new EditeazaExperienta();
                    fragmentExperienta.setTargetFragment(ProfilContainerFragment.this, 0);
                    addFragment(fragmentExperienta);
                    break;
                case 112:
                    EditeazaExperienta fragmentEditeazaExperienta = new EditeazaExperienta();
                    fragmentEditeazaExperienta.setTargetFragment(ProfilContainerFragment.this, 0);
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

                // Edits the language list as a whole; the clicked language's id is passed as the
                // idx argument.
                case 114:
                    EditeazaLimbi fragmentLimbi = new EditeazaLimbi();
                    fragmentLimbi.target = ProfilContainerFragment.this;
                    // Both language cases pass the singleton CV's array, which is the CV of the
                    // language shown last.
                    fragmentLimbi.limbiCunoscute = GlobalSingleton.getInstance().cv.limbicunoscute;
                    Bundle bundle = new Bundle();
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

                    // Lists the ten kinds of other info. The clicked position plus one becomes the
                    // info type. Hobby-uri at position 7 gives type 8, the same value
                    // didclickHobbies passes. The last entry gives type 10, which
                    // presentAddOtherInfoPopup sends to the driving-licence editor.
                    Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.pop_other_info_select_telefon);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setCancelable(true);
                    ListView list = (ListView) dialog.findViewById(R.id.otherList);
                    String lista[] =
                            {"Certificări", "Premii și distincții", "Proiecte", "Voluntariat", "Conferințe", "Lucrări Publicate", "Training-uri", "Hobby-uri", "Calificări", "Permis Conducere"};

                    // The English labels keep the same order as the Romanian ones, so a position
                    // maps to the same type in either language.
                    if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {

                        lista = new String[]{"Certifications", "Awards and distinctions", "Projects", "Volunteer", "Meetings", "Published works", "Trainings", "Hobbies", "Qualifications", "Driver's licence",};
                        ((TextView) dialog.findViewById(R.id.title)).setText("Select other info type");

                    }

                    final String[] finalLista = lista;
                    final int count = lista.length;
                    // Each row is inflated fresh and its delete icon hidden. getItem returns null
                    // because the click handler uses only the position.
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
        // Opens an editor above this screen on R.id.container and adds it to the back stack.
        // commitAllowingStateLoss lets the commit go through even after state has been saved, but
        // such a transaction is not restored with the saved state.
        private void addFragment(BaseCvEditFragment fragment)
        {
            fragment.parent = ProfilContainerFragment.this;
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Same steps as addFragment, kept for editors of personal data.
        private void addEditFragment(BaseCvEditFragment fragment)
        {
            fragment.parent = ProfilContainerFragment.this;
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }


        // Searches the singleton CV's other-info entries for the id. If ids repeat, the last match
        // wins; an unknown id does nothing.
        @Override
        public void didClickinfoWithId(int anId, String str) {

            cvInfo element = null;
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

            // Type 8 is the same value the other-info list gives for its hobbies entry.
            presentAddOtherInfoPopup(8, null);

        }

        // Unlike the type-10 route in presentAddOtherInfoPopup, this editor gets no language, only
        // the permit category and date from the singleton CV.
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

    /**
     * String resource used as the date picker title. The save and delete callbacks switch it to
     * the Romanian or English CV title.
     */
    int title = R.string.title_cv_ro;
    /**
     * btnObiect and infoGlobal carry the button and entry from presentDatepickerDialogwithoptions
     * to onSelected.
     */
    Button btnObiect = null;
    cvInfo infoGlobal = null;
    boolean validPermis = true;

    /**
     * The four header toggles accept a null header, because the floating headers are created only
     * after the applications arrive.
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
     * Exactly one of the two interview containers is visible: the date ordering for ORDER_DATE,
     * the update ordering for anything else.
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
            // Unregisters itself on the first completion broadcast, so each registration made in
            // followDownloadUrl serves one download. A download that did not succeed is only
            // unregistered, with no message to the user.
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                GlobalSingleton.context.unregisterReceiver(attachmentDownloadCompleteReceive);
                // The download id defaults to 0 when the extra is absent. A query that finds no
                // row makes moveToFirst false, and the receiver stops there.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                if (manager != null) {
                    Cursor c = manager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // The title column holds the file name followDownloadUrl gave the
                            // download, which is also its name in the public Downloads folder. The
                            // File built below therefore points at the saved PDF.
                            String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)).trim();
                            MyMessagingService.sendDownloadNotification((BaseActivity) getActivity(), "CV Saved", "Tap here to open it.", fileName);
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + fileName);

                            // The authority string has to match a FileProvider declared for the
                            // app, or getUriForFile throws.
                            Uri MyUri = FileProvider.getUriForFile(getActivity(), "com.hm.eJobsUsers.provider", file);
                            Log.i("Fragment2", String.valueOf(MyUri));

                            Intent intentFromFile = new Intent(Intent.ACTION_SEND);
                            intentFromFile.putExtra(Intent.EXTRA_STREAM, MyUri);
                            intentFromFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intentFromFile.setType("text/plain");
                            intentFromFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // ActivityNotFoundException covers a device with no matching handler.
                            // IllegalStateException covers a fragment that is no longer attached
                            // when the broadcast arrives, since startActivity needs a host.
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
     * Next page to request for each ordering. downloadXInterviews and performInterviuChange reset
     * them to 1, and doInterViewsLoadMore increases them before each extra page.
     */
    int pageDate = 1;
    int pageUpdated = 1;

    /**
     * Main screen setup method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // Builds every view, wires the listeners, selects the first tab and starts the download
        // chain. The chain's callbacks fill these views later, so every view field they use must
        // be found here first.
        Log.d("horia", "oncreateview");

        // When MainActivity reports nomenclators without values and the wrapper exists, copies
        // them into the singleton and staticDboContainer. This gives lookups such as
        // getCareerLabelById data to work with.
        if(getActivity() != null && (MainActivity)getActivity() != null && !((MainActivity)getActivity()).allNomenclatoareHaveValue()
                && GlobalSingleton.mwrapper != null){
            GlobalSingleton.getInstance().nomenclatoare = GlobalSingleton.mwrapper.getNomenclatoare().getSingletonData();
            staticDboContainer.nomenclatoare = GlobalSingleton.mwrapper.getNomenclatoare();
        }

        // These sizes are converted again here, replacing the values from the field initializers.
        TOP_MAX_DP = (int) config.convertDpToPixel(45);
        BOTTOM_MAX_DP = (int) config.convertDpToPixel(75);
        MIDDLE_MAX_DP = (int) config.convertDpToPixel(75);
        PX_BTV = (int) config.convertDpToPixel(75);
        mg_1 = (int) config.convertDpToPixel(95);
        mg_2 = (int) config.convertDpToPixel(45);


        // Fresh, empty accumulators for interview pages; each later page is appended to them.
        globalInterviewsUpdate = new ArrayList<>();
        globalInterviewsDate = new ArrayList<>();
        // inflate view =====================
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragmet_profil, null);
        orderLayoutDate = (LinearLayout) rootView.findViewById(R.id.ord1);
        orderLayoutUpdate = (LinearLayout) rootView.findViewById(R.id.ord2);

        // Starts with the container that matches currentInterviuOrder visible.
        updateInterviuBasedOnType();

        // ==========================================================================================
        // scroll parallax variables settings
        MAX_SIZE_DP = (int) config.convertDpToPixel(300);
        MIN_SIZE_DP = (int) config.convertDpToPixel(45);
        MIN_SIZE_DP_2 = (int) config.convertDpToPixel(45);

        bt_v = (View) rootView.findViewById(R.id.bt_v);
        btns_cont = (View) rootView.findViewById(R.id.btns_cont);

        txt_percent = (TextView) rootView.findViewById(R.id.txt_cv_procent_simplu);

        img_send = (ImageView) rootView.findViewById(R.id.img_send);
        img_download = (ImageView) rootView.findViewById(R.id.img_download);

        img_send2 = (ImageView) rootView.findViewById(R.id.img_send2);
        img_download2 = (ImageView) rootView.findViewById(R.id.img_download2);

        img_send3 = (ImageView) rootView.findViewById(R.id.img_send3);
        img_download3 = (ImageView) rootView.findViewById(R.id.img_download3);

        txt_send3 = (TextView) rootView.findViewById(R.id.txt_send3);
        txt_download3 = (TextView) rootView.findViewById(R.id.txt_download3);

        // The same two listeners are attached to every send and download icon and label, so
        // behaviour lives in sendcv and downloadcv only.
        img_send2.setOnClickListener(sendCVAction);
        img_send.setOnClickListener(sendCVAction);
        img_send3.setOnClickListener(sendCVAction);
        txt_send3.setOnClickListener(sendCVAction);

        img_download.setOnClickListener(downloadCVAction);
        img_download2.setOnClickListener(downloadCVAction);
        img_download3.setOnClickListener(downloadCVAction);
        txt_download3.setOnClickListener(downloadCVAction);



        imageView4 = (ImageView) rootView.findViewById(R.id.imageView4);

        // No case in onClick matches the root's id, so this only makes the root clickable,
        // absorbing taps on empty areas.
        rootView.setOnClickListener(this);

        TextView edt = (TextView)rootView.findViewById(R.id.text_edt);
        edt.setTypeface(TypeFaces.getOpenSansBold());

        // Opens the personal data editor with the current photo, the phone confirmation flag and
        // whether the placeholder avatar is showing. If copying the photo fails, the error is
        // ignored and the editor still opens.
        rootView.findViewById(R.id.edt_info_personale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditeazaDatePersonale e = new EditeazaDatePersonale();

                try{
                    e.refreshBitmap(imgProfilePicture);
                } catch (Exception ex){
                }


                if(gs.cv != null)
                    e.setPhone_confirmed(gs.cv.phone_confirmed);
                e.parent3 = ProfilContainerFragment.this;
                e.fakeAv = fakeAV;
                addEditFragment(e);
            }
        });

        sqr_image = (ImageView) rootView.findViewById(R.id.sqr_image);
        sqr_circle = (ImageView) rootView.findViewById(R.id.orange_circle_profil);
        imgProfilePicture = (ImageView) rootView.findViewById(R.id.img_profile_photo);

        parent_surface = (FrameLayout) rootView.findViewById(R.id.surface_container_fl);

        parent_scrisori = (LinearLayout) rootView.findViewById(R.id.parent_scrisori);
        parent_aplicari = (LinearLayout) rootView.findViewById(R.id.parent_aplicari);
        parent_interviuri = (LinearLayout) rootView.findViewById(R.id.parent_interviuri);

        parent_ro = (LinearLayout) rootView.findViewById(R.id.parent_ro_2);
        parent_en = (LinearLayout) rootView.findViewById(R.id.parent_en_2);

        parent_scrisori = (LinearLayout) rootView.findViewById(R.id.parent_scrisori);
        parent_aplicari = (LinearLayout) rootView.findViewById(R.id.parent_aplicari);
        parent_interviuri = (LinearLayout) rootView.findViewById(R.id.parent_interviuri);

        layout_parent_criterii_ro = (LinearLayout) rootView.findViewById(R.id.layout_parent_criterii_ro);
        layout_parent_criterii_en = (LinearLayout) rootView.findViewById(R.id.layout_parent_criterii_en);


        tx_title = (TextView) rootView.findViewById(R.id.tx_title);
        tx_nume = (TextView) rootView.findViewById(R.id.txt_nume_user);
        tx_email = (TextView) rootView.findViewById(R.id.txt_email_user);
        tx_telefon = (TextView) rootView.findViewById(R.id.txt_telefon_user);
        imgCVBackground = (ImageView) rootView.findViewById(R.id.img_bg_cv_image);
        last_cv_update = (TextView) rootView.findViewById(R.id.txt_actualizare_data);



        // Changing the photo is offered only after both CVs have loaded. The action sheet reports
        // Camera as index 0 and Galerie as 1; cancelling calls only onDismiss, so nothing starts.
        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(cv_en != null && cv_ro != null) {
                    ActionSheet.createBuilder(config.context, config.context.getSupportFragmentManager())
                            .setCancelButtonTitle("Anuleaz\u0103")
                            .setOtherButtonTitles("Camera", "Galerie")
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                }

                                @Override
                                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                    if (index == 0) {
                                        showCamera();
                                    } else {
                                        showGallery();
                                    }

                                }
                            }).show();
                     }
                }
        };

        sqr_image.setOnClickListener(o);
        imgProfilePicture.setOnClickListener(o);

        tx_3 = (TextView) rootView.findViewById(R.id.txt_3);
        tx_4 = (TextView) rootView.findViewById(R.id.txt_4);
        tx_5 = (TextView) rootView.findViewById(R.id.txt_5);

        layoutCVRo = rootView.findViewById(R.id.layout_cv_ro);
        layoutCVEn = rootView.findViewById(R.id.layout_cv_en);
        txtCvRo = (TextView) rootView.findViewById(R.id.txt_cv_ro);
        txtCvEn = (TextView) rootView.findViewById(R.id.txt_cv_en);

        flagRo = (ImageView) rootView.findViewById(R.id.img_ro_flag);
        flagEn = (ImageView) rootView.findViewById(R.id.img_en_flag);

        v_1 = (View) rootView.findViewById(R.id.v_o_1);
        v_2 = (View) rootView.findViewById(R.id.v_o_2);
        v_3 = (View) rootView.findViewById(R.id.v_o_3);
        v_4 = (View) rootView.findViewById(R.id.v_o_4);
        v_5 = (View) rootView.findViewById(R.id.v_o_5);

        actionTxt = (TextView) rootView.findViewById(R.id.actions_txt);
        visibilityTxt = (TextView) rootView.findViewById(R.id.txt_vizibilitate_title);

        actionTxt.setTypeface(TypeFaces.getMyriadProBold());
        visibilityTxt.setTypeface(TypeFaces.getMyriadProBold());


        tx_title.setTypeface(TypeFaces.getMontSerratBold());
        tx_nume.setTypeface(TypeFaces.getOpenSansBold());
        tx_email.setTypeface(TypeFaces.getOpenSans());
        txt_percent.setTypeface(TypeFaces.getOpenSans());
        txtCvRo.setTypeface(TypeFaces.getMontSerratBold());
        txtCvEn.setTypeface(TypeFaces.getMontSerratBold());

        tx_3.setTypeface(TypeFaces.getMontSerratBold());
        tx_4.setTypeface(TypeFaces.getMontSerratBold());
        tx_5.setTypeface(TypeFaces.getMontSerratBold());

        layoutCVRo.setOnClickListener(this);
        layoutCVEn.setOnClickListener(this);
        txtCvRo.setOnClickListener(this);
        txtCvEn.setOnClickListener(this);

        tx_3.setOnClickListener(this);
        tx_4.setOnClickListener(this);
        tx_5.setOnClickListener(this);

        flagRo.setOnClickListener(this);
        flagEn.setOnClickListener(this);

        // get scree width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_w = size.x;

        // SURFACE
        surface_hide = (View) rootView.findViewById(R.id.comp_bottom);
        txtPercentTop = (TextView) rootView.findViewById(R.id.comp_top);
        txtPercentBottom = (TextView) rootView.findViewById(R.id.comp_bottom);
        txtPercentTop.setTypeface(TypeFaces.getMyriadPro());
        txtPercentBottom.setTypeface(TypeFaces.getMyriadProBold());


        // mySurfaceView draws the completion circle from its currentDrawValue. It stays hidden
        // until initCVsInterface shows it.
        surface = (mySurfaceView) rootView.findViewById(R.id.surface);
        backGroundParalax = (ImageView) rootView.findViewById(R.id.img_alpha);

        top = rootView.findViewById(R.id.txt_name_title);
        bottom = rootView.findViewById(R.id.bottom);
        header = rootView.findViewById(R.id.header_view);

        // consumes clicks on the header
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.txtTemp = (TextView) rootView.findViewById(R.id.txt);

        // custom scroll view
        scroll = (ParallaxScrollView) rootView.findViewById(R.id.scroll);

        // load more interviews when the interviews list is scrolled to the end
        scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Worked case: a child bottom of 3000 px, a view height of 1200 px and a scrollY
                // of 1800 px give diff 0, so the bottom is reached. A page is then requested only
                // on the interviews tab and only while no page is loading.
                if(scroll == null) {return;}

                int diff = (scroll.getChildAt(0).getBottom()
                        - (scroll.getHeight() + scroll.getScrollY()));
                if (diff <= 0 && current_poz == 675) {

                    if(!isLoadingMore) doInterViewsLoadMore();
                }
            }
        });


        // parallax view with the header's maximum height
        RelativeLayout par = new RelativeLayout(getActivity());
        par.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, MAX_SIZE_DP
        ));
        scroll.setParallaxView(par);

        // setup scroll
        scroll.setScrollEvent(this);

        // re-set header heigh
        RelativeLayout.LayoutParams params_header = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // With a factor of 1.0 this is MIN + (MAX - MIN) = MAX, so the header starts fully
        // expanded at 300 dp.
        params_header.height = (int) (MIN_SIZE_DP + (MAX_SIZE_DP - MIN_SIZE_DP) * 1.0f);
        header.setLayoutParams(params_header);


        // The CV percentages are still -1 here, so show() skips the parts that read cv_ro or
        // cv_en.
        if(shouldOpenEngleza) show(13);
        else show(14);


        surface.setVisibility(View.GONE);

        // Starts the chain: Romanian CV, English CV, letters, applications, then interviews.
        startDownload();

        // set the layout higth/width to middle scale
        RelativeLayout.LayoutParams params_img = (RelativeLayout.LayoutParams) sqr_image.getLayoutParams();
        params_img.height = MIDDLE_MAX_DP;
        params_img.width = MIDDLE_MAX_DP;
        sqr_image.setLayoutParams(params_img);

        RelativeLayout.LayoutParams params_circle = (RelativeLayout.LayoutParams) sqr_circle.getLayoutParams();
        params_circle.height = MIDDLE_MAX_DP;
        params_circle.width = MIDDLE_MAX_DP;
        sqr_circle.setLayoutParams(params_circle);

        // bottom bar =========================================================================
        bottom_view btm = (bottom_view) rootView.findViewById(R.id.bottom_bar);
        // Marks the third bar item, index 2, as selected in the white style.
        btm.isWhiteColor = true;
        btm.selectIndex(2);


        // confirmare email/telefon
        btnEmailConfirma = rootView.findViewById(R.id.txt_email_confirma);
        btnEmailAdauga = rootView.findViewById(R.id.txt_email_adauga);
        btnTelefonConfirma = rootView.findViewById(R.id.txt_telefon_confirma);
        btnTelefonAdauga = rootView.findViewById(R.id.txt_telefon_adauga);



        // career level
        llCareerLevel = (LinearLayout) rootView.findViewById(R.id.ll_career_level);
        txtCareer01 = (TextView) rootView.findViewById(R.id.txt_career_txt_01);
        txtCareer02 = (TextView) rootView.findViewById(R.id.txt_career_txt_02);
        txtCareerConfirm = (TextView) rootView.findViewById(R.id.txt_career_confirm);
        txtCareer = (TextView) rootView.findViewById(R.id.txt_career);


        // confrim carreer
        txtCareerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag holds the nomenclator id picked in SortNewFragment. It is parsed as an
                // integer and sent as a one-element nivelcariera array, the only field of
                // CvRequestObiective filled here.
                Integer[] arr_ = {Integer.parseInt(txtCareer.getTag().toString())};

                CvRequestObiective obj = new CvRequestObiective();
                obj.nivelcariera = arr_;

                mParams = new HashMap<>();
                mParams.put("json", obj.toString());
                // sending request
                GlobalSingleton.getInstance().rpc.startRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=updateNewsletter&platform=m", mParams, new ResponseListener() {
                    @Override
                    public void onSuccess() {
                        startDownload();
                        llCareerLevel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

        txtCareer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the career list in the singleton's language with the current tag marked. A
                // pick stores the id in the tag and shows its label; saving waits for the confirm
                // button.
                SortNewFragment fr = new SortNewFragment();
                fr.cellList = getCareerList(GlobalSingleton.getInstance().cv_lang.equals("ro"));
                fr.cellListener = new CellListener() {
                    @Override
                    public void onClickCell(String id) {
                        txtCareer.setTag(id);

                        txtCareer.setText(getCareerLabelById(GlobalSingleton.getInstance().cv_lang.equals("ro"), id));
                    }
                };
                addFragment(fr);
            }
        });



        // visibility
        layoutVizibilitate = (RelativeLayout) rootView.findViewById(R.id.layout_vizibilitate);
        spinnerVizibilitate = (Spinner) rootView.findViewById(R.id.spinner_vizibilitate);
        vizibilitateList = new ArrayList<>();
        // add in the correct order.
        vizibilitateList.add("Public (recomandat)");
        vizibilitateList.add("Ascuns");
        spinnerVizibilitate.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, vizibilitateList));
        spinnerVizibilitate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A selection event that fires while conf or online is still -1, such as the
                // spinner's initial one, only updates the text. Later changes are saved too.
                if(conf != -1 && online != -1) saveVisibilityOption(Math.abs(i - 1));
                changeVisibilityText(Math.abs(i - 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // set default text
        txtVizibilitate = (TextView) rootView.findViewById(R.id.txt_vizibilitate);
        // Shows the public text until the server answers.
        changeVisibilityText(1);

        // download visibility settings
        startVisibilityDownload();


        // Opens settings scrolled to the notification section.
        rootView.findViewById(R.id.txt_alerte_joburi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SetariFragment fr = new SetariFragment();
                fr.scrollToNotification = true;
                addFragment(fr);
            }
        });

        // Passes the letters array as loaded at tap time, which is null if the letters have not
        // arrived yet.
        rootView.findViewById(R.id.txt_scrisori_intentie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LettersFragment fr = new LettersFragment();
                fr.letters = scrisori;
                addFragment(fr);
            }
        });

        return rootView;
    }

    /**
     * Looks the id up in the Romanian or English career-level list by exact string match. An id
     * not in the list falls back to the no-experience label.
     */
    private String getCareerLabelById(boolean isRO, String id) {
        NomenclatorResult nomenclatorResult = GlobalSingleton.getInstance().getNomenclatoare().nivelcariera;
        NomenclatorResult.NomenclatorItem[] vals;
        if (isRO)
            vals = nomenclatorResult.ro;
        else
            vals = nomenclatorResult.en;

        for (int i = 0; i < vals.length; i++) {
            if (vals[i].id.equals(id))
                return vals[i].label;
        }

        return isRO ? "F\u0103r\u0103 experien\u021b\u0103" : "No experience";
    }

    /**
     * Builds one selectable cell per career level, in nomenclator order, and marks the one whose
     * id equals txtCareer's tag.
     */
    private ArrayList<CellFilter> getCareerList(boolean isRO) {
        NomenclatorResult nomenclatorResult = GlobalSingleton.getInstance().getNomenclatoare().nivelcariera;
        NomenclatorResult.NomenclatorItem[] vals;

        ArrayList<CellFilter> result = new ArrayList<CellFilter>();

        if (isRO)
            vals = nomenclatorResult.ro;
        else
            vals = nomenclatorResult.en;

        for (int i = 0; i < vals.length; i++) {
            CellFilter cf = new CellFilter();
            cf.id = vals[i].id;
            cf.label = vals[i].label;

            if (cf.id.equals(txtCareer.getTag().toString()))
                cf.checked = true;

            result.add(cf);

        }

        return result;
    }

    /**
     * Reads visibility, onlineCV and the two CV subdomains. Visibility 1 selects spinner position
     * 0 and any other value position 1. Because conf and online are set by then, a selection
     * change here saves the same value back. A malformed response is logged and the defaults stay.
     */
    public void startVisibilityDownload() {
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=getPrivacy_V2&platform=m", new JSONObject(), new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    JSONObject jo = result.getJSONObject("rezultate");

                    conf = jo.getInt("visibility");
                    online = jo.getInt("onlineCV");

                    cv_ro_url = jo.getJSONObject("subdomains").getString("ro");
                    cv_en_url = jo.getJSONObject("subdomains").getString("en");


                    if (conf == 1)
                        spinnerVizibilitate.setSelection(0);
                    else
                        spinnerVizibilitate.setSelection(1);

                    changeVisibilityText(conf);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed() {


            }
        });
    }

    /**
     * Sends all four privacy fields together: visibility and onlineCV as strings, plus the
     * subdomains read earlier, so the server always gets the whole setting. The reply is only
     * logged.
     */
    private void saveVisibilityOption(int option) {
        this.conf = option;

        JSONObject obj = new JSONObject();

        JSONObject subobj = null;
        try {
            obj.put("visibility", "" + conf);
            obj.put("onlineCV", "" + online);

            subobj = new JSONObject();
            subobj.put("ro", cv_ro_url);
            subobj.put("en", cv_en_url);

            obj.put("subdomains", subobj);
        } catch (Exception ex) {

        }

        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=savePrivacy_V2&platform=m", obj, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    int code = result.getInt("status_code");

                    if (code == 200) {
                        Log.i("Request", result.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Same steps as the listener's addFragment. The personal data and email editors use it.
     */
    private void addEditFragment(BaseCvEditFragment fragment) {
        fragment.parent = this;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

// Add this fragment on top of the container view,
// and add the transaction to the back stack
        transaction.add(R.id.container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);

// Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    /**
     * Switches tabs in a fixed order. It rejects unknown codes and the current tab, hides every
     * tab body, saves the old tab's offset, shows the new tab's views, then restores that tab's
     * offset after layout. Example: going from 14 to 413 stores the current scrollY in index_ro
     * and scrolls the applications list to index_aplicari.
     */
    private void show(int poz) {
        if (!(poz == 413 || poz == 13 || poz == 14 || poz == 675 || poz == 189))
            return;

        if (poz == current_poz)
            return;


        hideAll();

        // The first call skips drawing the completion circle. Later calls animate it for the
        // singleton CV.
        if (!firstTime) {
            firstTime = true;


        } else
            drawPercentCircle(GlobalSingleton.getInstance().cv);

        // Remember the scroll position of the tab being left
        switch (current_poz) {
            // Leaving a CV tab leaves the singleton on that CV's language, so the letter,
            // application and interview tabs keep using the language last shown.
            case 13:
                index_en = new Float(scroll.getScrollY());
                GlobalSingleton.getInstance().cv_lang = "en";
                GlobalSingleton.getInstance().cv_lang_display = "en";


                // Career prompt rule: hidden when cv_ro has a career-level list whose length is
                // neither 0 nor 5, or has any experience; otherwise shown. A list of length 1
                // hides it, while length 5 with no experience shows it.
                if (((cv_ro.nivelcariera != null && cv_ro.nivelcariera.length != 0 && cv_ro.nivelcariera.length != 5) || (cv_ro.experienta != null && cv_ro.experienta.length != 0)))
                    llCareerLevel.setVisibility(View.GONE);
                else
                    llCareerLevel.setVisibility(View.VISIBLE);


                changeTextLanguage(1, percent_en, gs.cv.last_update_cv_en);
                break;
            case 14:
                index_ro = new Float(scroll.getScrollY());
                GlobalSingleton.getInstance().cv_lang = "ro";
                GlobalSingleton.getInstance().cv_lang_display = "ro";


                if (((cv_ro.nivelcariera != null && cv_ro.nivelcariera.length != 0 && cv_ro.nivelcariera.length != 5) || (cv_ro.experienta != null && cv_ro.experienta.length != 0)))
                    llCareerLevel.setVisibility(View.GONE);
                else
                    llCareerLevel.setVisibility(View.VISIBLE);

                changeTextLanguage(1, percent_ro, gs.cv.last_update_cv_ro);
                break;
            case 413:
                index_aplicari = new Float(scroll.getScrollY());
                break;
            case 675:
                index_interviuri = new Float(scroll.getScrollY());
                break;
            case 189:
                index_scrisori = new Float(scroll.getScrollY());
                break;
        }
        // From here on current_poz names the new tab, which executeHeaderTestChange,
        // executeheaderRunChange and sendcv read.
        current_poz = poz;

        // Both floating headers start hidden; the applications and interview cases show theirs
        // again below.
        hideAplicariHeader();
        hideInterviuHeader();
        switch (poz) {
            case 14:
                sendScreenName("CV RO");
                changeHeader(index_ro);
                parent_surface.setVisibility(View.VISIBLE);
                parent_ro.setVisibility(View.VISIBLE);
                layout_parent_criterii_ro.setVisibility(View.VISIBLE);
                v_1.setVisibility(View.VISIBLE);
                gs.cv_lang = "ro";

                // Only after initCVsInterface has set percent_ro does opening this tab refresh the
                // career prompt and the Romanian texts.
                if (percent_ro != -1) {
                    if (((cv_ro.nivelcariera != null && cv_ro.nivelcariera.length != 0 && cv_ro.nivelcariera.length != 5) || (cv_ro.experienta != null && cv_ro.experienta.length != 0)))
                        llCareerLevel.setVisibility(View.GONE);
                    else
                        llCareerLevel.setVisibility(View.VISIBLE);
                    changeTextLanguage(1, percent_ro, gs.cv.last_update_cv_ro);
                }
                break;


            case 13:
                sendScreenName("CV EN");
                changeHeader(index_en);
                parent_surface.setVisibility(View.VISIBLE);
                parent_en.setVisibility(View.VISIBLE);
                layout_parent_criterii_en.setVisibility(View.VISIBLE);
                v_2.setVisibility(View.VISIBLE);
                gs.cv_lang = "en";

                if (percent_en != -1) {
                    if (((cv_en.nivelcariera != null && cv_en.nivelcariera.length != 0 && cv_en.nivelcariera.length != 5) || (cv_en.experienta != null && cv_en.experienta.length != 0)))
                        llCareerLevel.setVisibility(View.GONE);
                    else
                        llCareerLevel.setVisibility(View.VISIBLE);
                    changeTextLanguage(2, percent_en, gs.cv.last_update_cv_en);
                }
                break;
            case 189:
                sendScreenName("Scrisori de Inten\u021bie");
                changeHeader(index_scrisori);
                // Posted so that the scroll and the visibility change run after the pending layout
                // pass.
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.smoothScrollTo(0, (int) index_scrisori);
                        parent_surface.setVisibility(View.GONE);
                        parent_scrisori.setVisibility(View.VISIBLE);
                        v_3.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 413:
                parent_surface.setVisibility(View.GONE);
                parent_aplicari.setVisibility(View.VISIBLE);
                v_4.setVisibility(View.VISIBLE);
                showAplicariHeader();
                sendScreenName("Aplic\u0103rile Mele");
                // A collapse value of 0 puts the header in its fully expanded state and places the
                // floating header under it.
                executeHeaderTestChange(0);
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.smoothScrollTo(0, (int) index_aplicari);
                    }
                });
                break;
            case 675:
                parent_surface.setVisibility(View.GONE);
                parent_interviuri.setVisibility(View.VISIBLE);
                v_5.setVisibility(View.VISIBLE);
                showInterviuHeader();
                sendScreenName("Interviuri");
                executeHeaderTestChange(0);
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.smoothScrollTo(0, (int) index_interviuri);
                    }
                });
                break;
        }

        // The second row of send and download icons is shown only on the two CV tabs.
        if (poz == 14 || poz == 13) {
            img_download2.setVisibility(View.VISIBLE);
            img_send2.setVisibility(View.VISIBLE);
        } else {
            img_download2.setVisibility(View.GONE);
            img_send2.setVisibility(View.GONE);
        }

        // A second posted jump to the saved offset. For the CV tabs it is the only scroll restore.
        switch (poz) {
            case 413:
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.scrollTo(10, (int) index_aplicari);
                    }
                });
                break;

            case 189:
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.scrollTo(10, (int) index_scrisori);
                    }
                });
                break;

            case 13:
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.scrollTo(10, (int) index_en);
                    }
                });
                break;

            case 14:
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.scrollTo(10, (int) index_ro);
                    }
                });
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates an empty MediaStore image first and passes its Uri as EXTRA_OUTPUT. The camera then
     * writes the full-size photo there instead of returning only a thumbnail, and onActivityResult
     * reads it back through imageUri.
     */
    private void startCameraIntent() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Resolves the file path of a MediaStore Uri through its DATA column, which ExifInterface
     * needs. It expects the query to return a row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void showCamera() {
        // A device without a camera, or without an app that handles ACTION_IMAGE_CAPTURE, gets an
        // alert instead of an intent.
        boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (hasCamera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // On Android 6 and later both CAMERA and WRITE_EXTERNAL_STORAGE must be granted.
                // If either is missing, both are requested with code 35, whichever branch of the
                // rationale check runs.
                if (ContextCompat.checkSelfPermission(gs.context, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(gs.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(gs.context,
                            Manifest.permission.CAMERA)) {

                        ActivityCompat.requestPermissions(gs.context,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                35);
                    } else {
                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(gs.context,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                35);
                    }

                    // MainActivity receives the permission result and calls listenerRefresh, which
                    // starts the camera when access was granted.
                    FragmentActivity fa = getActivity();
                    if (fa instanceof MainActivity) {

                        MainActivity ma = (MainActivity) fa;
                        ma.listenerRefresh = new RefreshListener() {
                            @Override
                            public void doRefresh(boolean isSuccess) {
                                if (isSuccess)
                                    startCameraIntent();
                            }
                        };
                    }

                } else {

                    // Permission has already been granted
                    if (isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE))
                        startCameraIntent();
                    else
                        AlertMaster.addToAlertQueue("no camera app available");
                }
            } else {
                if (isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE))
                    startCameraIntent();
                else
                    AlertMaster.addToAlertQueue("no camera app available");

            }
        } else
            AlertMaster.addToAlertQueue("no camera available");
    }

    /**
     * Same permission pattern as showCamera, using READ_EXTERNAL_STORAGE and code 34. Once access
     * is held, the picker starts with result code 2.
     */
    private void showGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(gs.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(gs.context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(gs.context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            34);
                } else {
                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(gs.context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            34);
                }

                FragmentActivity fa = getActivity();
                if (fa instanceof MainActivity) {

                    MainActivity ma = (MainActivity) fa;
                    ma.listenerRefresh = new RefreshListener() {
                        @Override
                        public void doRefresh(boolean isSuccess) {
                            if (isSuccess) {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                startActivityForResult(intent, 2);
                            }
                        }
                    };
                }
            } else {
                // Permission has already been granted
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(intent, 2);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Relaunches by request code alone; grantResults are not read here. Code 34 opens the
        // gallery picker, 35 the camera with result code 1, and a launch exception becomes an
        // alert.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 34) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            } catch (Exception ex) {
                AlertMaster.addToAlertQueue("Nu exista o aplicatie disponibila pentru actiunea selectata1");
            }
        } else if (requestCode == 35) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 1);
            } catch (Exception ex) {
                AlertMaster.addToAlertQueue("Nu exista o aplicatie disponibila pentru actiunea selectata1");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        Log.i("ActivityRequestCode", Integer.toString(requestCode));
        Log.i("ActivityResultCode", Integer.toString(resultCode));
        // Results with request code 51 are ignored here.
        if (requestCode == 51) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://Camera
                    try {
                        // Camera path: the full-size bitmap is read from imageUri and its EXIF
                        // orientation from the resolved file path.
                        Bitmap bpOriginal = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        String realPath = getRealPathFromURI(imageUri);
                        ExifInterface ei;

                        ei = new ExifInterface(realPath);
                        int orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        Log.d("EXIF", "Exif: " + orientation);

                        Matrix matrix = new Matrix();
                        // EXIF orientations 6, 3 and 8 mean the stored pixels must turn 90, 180
                        // and 270 degrees to stand upright. Any other value leaves the matrix as
                        // identity and the bitmap unturned.
                        if (orientation == 6) {
                            matrix.postRotate(90);
                        } else if (orientation == 3) {
                            matrix.postRotate(180);
                        } else if (orientation == 8) {
                            matrix.postRotate(270);
                        }
                        bpOriginal = Bitmap.createBitmap(bpOriginal, 0, 0, bpOriginal.getWidth(), bpOriginal.getHeight(), matrix, true); // rotating bitmap

                        Bitmap bp = null;
                        // Crops the centred square. A 4000 x 3000 photo starts at x = 2000 - 1500
                        // = 500 and keeps 3000 x 3000; a portrait 3000 x 4000 starts at y = 500
                        // instead.
                        if (bpOriginal.getWidth() >= bpOriginal.getHeight()) {
                            bp = Bitmap.createBitmap(bpOriginal, bpOriginal.getWidth() / 2 - bpOriginal.getHeight() / 2, 0, bpOriginal.getHeight(), bpOriginal.getHeight());

                        } else {
                            bp = Bitmap.createBitmap(bpOriginal, 0, bpOriginal.getHeight() / 2 - bpOriginal.getWidth() / 2, bpOriginal.getWidth(), bpOriginal.getWidth());
                        }

                        int ow = bp.getWidth();
                        int oh = bp.getHeight();
                        // Scales the square to 200 pixels wide: for 3000 pixels the factor is 200
                        // / 3000, giving 200 x 200.
                        double scaleFactor = 200.0 / ow;

                        bp = Bitmap.createScaledBitmap(bp, (int) (ow * scaleFactor), (int) (oh * scaleFactor), true);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Compressed as JPEG at quality 80, then encoded to Base64 in DEFAULT
                        // mode, which inserts line breaks in the text.
                        bp.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        base64_img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        // Uploads first, then shows the circle crop in the header and the square
                        // in the profile image. A display error is swallowed after the upload has
                        // already started.
                        updateProfilePhotoRequest();

                        try {
                            Bitmap bpc = config.GetBitmapClippedCircle(bp);

                            sqr_image.setImageBitmap(bpc);
                            imgProfilePicture.setImageBitmap(bp);
                        } catch (Exception e) {

                        }
                        System.gc();
                        startImageRequest(base64_img);
                    } catch (Exception e) {
                        Log.e("CAMERA_ERROR", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }
                    break;
                case 2://Gallery
                    try {
                        // Gallery path: resolves the picked image's file path and decodes it at
                        // half width and half height through inSampleSize 2, so a 4000 x 3000 file
                        // decodes to 2000 x 1500.
                        Uri selectedImageUri = intentData.getData();

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap bp = BitmapFactory.decodeFile(picturePath, options);
                        // An unreadable file returns without any message.
                        if (bp == null) {
                            return;
                        }

                        // Rotation is optional here: any EXIF error leaves the unrotated bitmap
                        // and the flow continues.
                        try {
                            ExifInterface ei = new ExifInterface(picturePath);
                            int orientation = ei.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                            Log.d("EXIF", "Exif: " + orientation);


                            Matrix matrix = new Matrix();
                            if (orientation == 6) {
                                matrix.postRotate(90);
                            } else if (orientation == 3) {
                                matrix.postRotate(180);
                            } else if (orientation == 8) {
                                matrix.postRotate(270);
                            }
                            bp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true); // rotating bitmap
                        } catch (Exception e) {

                        }

                        // Same centred square crop, 200-pixel scale, JPEG encoding and upload as
                        // the camera path.
                        Bitmap bp2 = null;
                        if (bp.getWidth() >= bp.getHeight()) {
                            bp2 = Bitmap.createBitmap(bp, bp.getWidth() / 2 - bp.getHeight() / 2, 0, bp.getHeight(), bp.getHeight());
                        } else {
                            bp2 = Bitmap.createBitmap(bp, 0, bp.getHeight() / 2 - bp.getWidth() / 2, bp.getWidth(), bp.getWidth());
                        }

                        int ow = bp2.getWidth();
                        int oh = bp2.getHeight();
                        double scaleFactor = 200.0 / ow;

                        bp2 = Bitmap.createScaledBitmap(bp2, (int) (ow * scaleFactor), (int) (oh * scaleFactor), true);


                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bp2.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        base64_img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        updateProfilePhotoRequest();

                        try {
                            Bitmap bpc = config.GetBitmapClippedCircle(bp2);
                            sqr_image.setImageBitmap(bpc);
                            imgProfilePicture.setImageBitmap(bp2);
                        } catch (Exception e) {

                        }
                        System.gc();
                        startImageRequest(base64_img);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    private void updateProfilePhotoRequest() {
        // Without image data it alerts and stops. Otherwise it sends the Base64 JPEG as image with
        // imagetype jpg and alerts on success or failure. Nothing is sent while the singleton's
        // rpc helper is null.
        if (base64_img == null) {
            AlertMaster.addToAlertQueue("A intervenit o eroare!");
            return;
        }
        PhotoRequest request = new PhotoRequest();
        request.image = base64_img;
        request.imagetype = "jpg";
        String url = getString(R.string.api_normal) + "?c=user&f=updateProfilePhoto";

        mParams = new HashMap<>();
        mParams.put("json", request.toString());
        if (GlobalSingleton.getInstance().rpc != null) {
            GlobalSingleton.getInstance().rpc.startRequest(url, mParams, new ResponseListener() {
                @Override
                public void onSuccess() {
                    AlertMaster.addToAlertQueue("Imaginea a fost modificata!");
                }

                @Override
                public void onFail() {
                    AlertMaster.addToAlertQueue("A intervenit o eroare!");
                }
            });
        }
    }

    /**
     * True when at least one activity resolves the bare action with MATCH_DEFAULT_ONLY, the same
     * filtering an implicit startActivity applies.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs executeheaderRunChange 100 ms later on the thread whose looper created the Handler.
     */
    private void changeheaderWithDelay(final float alpha) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                executeheaderRunChange(alpha);
            }
        }, 100);
    }

    /**
     * Sets the bar under the header to btv_height times alpha. On a CV tab with alpha 0.4 it
     * becomes 0.4 of 75 dp; on the letters and applications tabs it is 0. Tab labels turn white
     * below 0.5 and black from 0.5.
     */
    private void executeheaderRunChange(float alpha) {
        int btv_height = 0;
        int btns_visibility = View.GONE;
        switch (current_poz) {
            case 13:
            case 14:
                btv_height = PX_BTV;
                btns_visibility = View.VISIBLE;
                break;
            case 189:
            case 413:
                btv_height = 0;
                btns_visibility = View.GONE;
                break;
            default:
                btv_height = 0;
                btns_visibility = View.VISIBLE;
                break;
        }
        // The alpha is applied only when rounding it to two decimals does not lower it.
        if (precitionTest(alpha)) {
            backGroundParalax.setAlpha(alpha);
        }
        if (alpha < .5f) {
            txtCvRo.setTextColor(Color.parseColor("#ffffff"));
            txtCvEn.setTextColor(Color.parseColor("#ffffff"));
            tx_3.setTextColor(Color.parseColor("#ffffff"));
            tx_4.setTextColor(Color.parseColor("#ffffff"));
            tx_5.setTextColor(Color.parseColor("#ffffff"));
            imageView4.setVisibility(View.VISIBLE);
        } else {
            txtCvRo.setTextColor(Color.parseColor("#000000"));
            txtCvEn.setTextColor(Color.parseColor("#000000"));
            tx_3.setTextColor(Color.parseColor("#000000"));
            tx_4.setTextColor(Color.parseColor("#000000"));
            tx_5.setTextColor(Color.parseColor("#000000"));
            imageView4.setVisibility(View.GONE);
        }
        btns_cont.setVisibility(btns_visibility);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bt_v.getLayoutParams();
        params.height = (int) (btv_height * alpha);
        bt_v.setLayoutParams(params);
    }

    /**
     * Hides every tab body and all five underline views; show() then turns on only those belonging
     * to the chosen tab.
     */
    private void hideAll() {
        parent_ro.setVisibility(View.GONE);
        parent_en.setVisibility(View.GONE);
        parent_aplicari.setVisibility(View.GONE);
        parent_scrisori.setVisibility(View.GONE);
        parent_interviuri.setVisibility(View.GONE);
        layout_parent_criterii_ro.setVisibility(View.GONE);
        layout_parent_criterii_en.setVisibility(View.GONE);
        v_1.setVisibility(View.GONE);
        v_2.setVisibility(View.GONE);
        v_3.setVisibility(View.GONE);
        v_4.setVisibility(View.GONE);
        v_5.setVisibility(View.GONE);
    }

    /**
     * Colours the percentage red below 60, green at exactly 100 and black otherwise. Returns a
     * one-second animation whose frames drive the circle and the text: at 80 percent and
     * interpolated time 0.5, the circle gets 0.4 and the text reads 40%.
     */
    private Animation drawProcentAnimated(final float percent) {

        if (percent < 60) {
            txtPercentBottom.setTextColor(Color.parseColor("#e20b0b"));
        } else if (percent == 100) {
            txtPercentBottom.setTextColor(Color.parseColor("#36d269"));
        } else {
            txtPercentBottom.setTextColor(Color.parseColor("#000000"));
        }

        // This animation leaves the Transformation untouched and only runs side effects each
        // frame, so the view it is started on does not move.
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                surface.currentDrawValue = ((float) percent / 100.0f) * interpolatedTime;
                surface.invalidate();

                int time = (int) (percent * interpolatedTime);
                txtPercentBottom.setText(time + "%");
            }
        };

        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setDuration(1000);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return a;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    public void startFullRefresh() {
        // Remembers the language being shown so onResponseEn reopens the same CV after the reload.
        currentCvLang = gs.cv_lang_display;
        startDownload();
    }

    public void deleteItem(final int id, final String limba) {
        // Ignored while another request is flagged as running. On success the whole profile
        // reloads; on failure the flag clears so the user can retry.
        if (requestRunning == false) {
            DRequest request = new DRequest();
            request.id = id;
            request.limba = limba;

            request.execute(getActivity().getString(R.string.DELETE_LETTERS), new ResponseListener() {
                @Override
                public void onSuccess() {
                    AlertMaster.addToAlertQueue("Scrisoarea a fost ștearsă!");
                    requestRunning = false;
                    startDownload();
                }

                @Override
                public void onFail() {
                    AlertMaster.addToAlertQueue("Vă rugăm încercați mai târziu!");
                    requestRunning = false;
                }
            });
        }
    }

    private void startDownload() {
        // Picks the CV endpoint: from resources when attached, otherwise a fixed address, because
        // getResources needs a host. url and mParams are shared fields rewritten by later steps of
        // the chain, so each step sets them just before queuing.
        url = (getActivity() == null) ? "http://www.careers.example/RPC/apijson.php?c=user&f=getCVEx&platform=m" : getResources().getString(R.string.GET_CV);
        showLoading();
        startRoDownload();
        Log.d("devlog", "start download");
    }

    private void startRoDownload() {
        Log.d("devlog", "start RO");
        CvRequest request = new CvRequest();
        // Carries the confirmed-phone flag forward when the CV currently held already has it.
        if (gs.cv != null && gs.cv.phone_confirmed == 1) {
            request.phone_confirmed = 1;
        }
        request.limba = "ro";
        mParams = new HashMap<>();
        mParams.put("json", request.toString());
        // Clears the running flag so startRequestRo is not blocked by an earlier request.
        requestRunning = false;
        startRequestRo();
    }

    private void startEnDownload() {
        Log.d("devlog", "start EN");
        CvRequest request = new CvRequest();
        if (gs.cv != null && gs.cv.phone_confirmed == 1) {
            request.phone_confirmed = 1;
        }
        request.limba = "en";
        mParams = new HashMap<>();
        mParams.put("json", request.toString());
        requestRunning = false;
        startRequestEn();

    }

    private void startRequestRo() {
        // When offline, nothing is queued and the chain stops here.
        if (!gs.isConnected())
            return;
        if (requestRunning == false) {
            requestRunning = true;

            // POSTs the json parameter built in startRoDownload. The response may be cached, and
            // the request is retried once with the configured timeout and a backoff multiplier of
            // 1.
            GsonRequest<CvResponse> myReq = new GsonRequest<CvResponse>(Request.Method.POST, url, CvResponse.class, null, mParams, onResponseRo(), this);
            myReq.setShouldCache(true);
            myReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, (float) 1));
            requestQueue.add(myReq);
        }
    }

    private void startRequestEn() {
        if (!gs.isConnected())
            return;
        if (requestRunning == false) {
            requestRunning = true;

            GsonRequest<CvResponse> myReq = new GsonRequest<CvResponse>(Request.Method.POST, url, CvResponse.class, null, mParams, onResponseEn(), this);
            myReq.setShouldCache(true);
            myReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, (float) 1));
            requestQueue.add(myReq);
        }
    }

    private Response.Listener<CvResponse> onResponseRo() {
        return new Response.Listener<CvResponse>() {

            @Override
            public void onResponse(CvResponse response) {
                Log.d("GsonRequest", "ProfilContainerFragment onResponseRo");
                // status_code arrives as a string and is parsed to an int. Only 200 continues the
                // chain, storing the Romanian CV as the singleton CV before asking for the English
                // one.
                if (Integer.parseInt(response.status_code) == 200) {
                    Log.d("devlog", "oncreateview end ro");
                    cv_ro = response.rezultate;
                    gs.cv = cv_ro;
                    gs.cv_lang = "ro";
                    // A phone confirmed during this session through setPhoneNumber overrides the
                    // flag that was downloaded.
                    if (phone_confirmed == 1) {
                        cv_ro.phone_confirmed = 1;
                    }
                    requestRunning = false;
                    startEnDownload();
                }
                requestRunning = false;
            }
        };
    }

    /**
     * Same steps as the 200 branch of onResponseRo, applied to a response that has already been
     * parsed.
     */
    private void onResponseRoVolley(CvResponse rezultate) {
        Log.d("devlog", "oncreateview end ro");
        cv_ro = rezultate.rezultate;
        gs.cv = cv_ro;
        gs.cv_lang = "ro";
        if (phone_confirmed == 1) {
            cv_ro.phone_confirmed = 1;
        }
        requestRunning = false;

        startEnDownload();
        requestRunning = false;
    }

    private Response.Listener<CvResponse> onResponseEn() {
        return new Response.Listener<CvResponse>() {
            @Override
            public void onResponse(CvResponse response) {
                Log.d("GsonRequest", "ProfilContainerFragment onResponseEn");
                // On 200 the English CV completes the pair, and the header background and loading
                // state are reset. The singleton CV and language are restored from currentCvLang:
                // en selects cv_en and opens English, anything else selects cv_ro. Without a
                // remembered language, the display language becomes ro.
                if (Integer.parseInt(response.status_code) == 200) {
                    imgCVBackground.setImageResource(R.drawable.back_profil_high_resolution);
                    hideLoading();
                    Log.d("devlog", "response en");
                    cv_en = response.rezultate;
                    if (phone_confirmed == 1) {
                        cv_en.phone_confirmed = 1;
                    }
                    if (currentCvLang != null) {
                        gs.cv_lang = currentCvLang;
                        gs.cv_lang_display = currentCvLang;
                        if (gs.cv_lang_display.equalsIgnoreCase("en")) {
                            shouldOpenEngleza = true;
                            gs.cv = cv_en;
                        } else {
                            gs.cv = cv_ro;
                        }
                    } else {
                        GlobalSingleton.getInstance().cv_lang_display = "ro";
                    }
                    // Romanian texts are filled first, then overwritten with the English ones when
                    // either singleton language is en, so the English tab shows English texts.
                    if (cv_ro != null) {
                        gs.cv_lang = "ro";
                        if ((cv_ro.nivelcariera != null && cv_ro.nivelcariera.length != 0 && cv_ro.nivelcariera.length != 5) || cv_ro.experienta != null && cv_ro.experienta.length != 0) {
                            llCareerLevel.setVisibility(View.GONE);
                        } else {
                            llCareerLevel.setVisibility(View.VISIBLE);
                        }
                        // gs.cv was set by onResponseRo, so the fallbacks to cv_ro only apply when
                        // the singleton has been cleared meanwhile.
                        changeTextLanguage(1, (gs.cv == null) ? cv_ro.percentcv : gs.cv.percentcv, (gs.cv == null) ? cv_ro.last_update_cv_ro : gs.cv.last_update_cv_ro);
                        if (GlobalSingleton.getInstance().cv_lang_display.equalsIgnoreCase("en") || GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
                            gs.cv_lang = "en";
                            if ((cv_en.nivelcariera != null && cv_en.nivelcariera.length != 0 && cv_en.nivelcariera.length != 5) || cv_en.experienta != null && cv_en.experienta.length != 0) {
                                llCareerLevel.setVisibility(View.GONE);
                            } else {
                                llCareerLevel.setVisibility(View.VISIBLE);
                            }
                            changeTextLanguage(2, (gs.cv == null) ? cv_en.percentcv : gs.cv.percentcv, gs.cv.last_update_cv_en);
                        }
                    }
                    requestRunning = false;
                    // Order matters: the profile details fill the name, the CV views need both
                    // CVs, and the letters request continues the chain.
                    requestProfileDetailsData();
                    initCVsInterface();
                    // The letters, then the applications and the interviews follow the two CVs.
                    startRequestScrisori();
                }
                requestRunning = false;
            }
        };
    }

    /**
     * Replaces each null array or map of a CV with an empty one, so later loops can read lengths
     * without null checks.
     */
    private void checkCVNull(CvResult c) {
        if (c.tipjob == null)
            c.tipjob = new String[0];
        if (c.departament == null)
            c.departament = new String[0];
        if (c.nivelcariera == null)
            c.nivelcariera = new String[0];
        if (c.nivelstudii == null)
            c.nivelstudii = new String[0];
        if (c.oraslucru == null)
            c.oraslucru = new String[0];
        if (c.industrie_id == null)
            c.industrie_id = new String[0];
        if (c.abilitati == null)
            c.abilitati = new String[0];
        if (c.limbicunoscute == null)
            c.limbicunoscute = new CvResult.Limba[0];
        if (c.experienta == null)
            c.experienta = new Experienta[0];
        if (c.educatie == null)
            c.educatie = new Educatie[0];
        if (c.aptitudiniExp == null)
            c.aptitudiniExp = new HashMap<>();
    }

	void changeVisibilityText(int conf)
	{
		// Returns while the singleton or its language is absent, because every text here depends
		// on the language.
		if(gs == null || gs.cv_lang == null) return;
		
		// A value of 1 means public, with a white background; any other value means hidden, with a
		// light yellow background. The spinner labels are rebuilt in the same order, public first,
		// and the adapter is notified so the spinner follows the language change.
		if(conf == 1)
		{
			if(gs.cv_lang.equals("ro"))
			{
				visibilityTxt.setText("VIZIBILITATE CV");
				vizibilitateList.clear();
				vizibilitateList.add("Public (recomandat)");
				vizibilitateList.add("Ascuns");
				txtVizibilitate.setText(Html.fromHtml("Vizibilitate CV la cautare: <b><font color='#7EAB86'>PUBLIC</font></b>. Angajatorii te pot g\u0103si acum la c\u0103utarea \u00een baza de date."));
			}
			else
			{
				visibilityTxt.setText("CV VISIBILITY");
				vizibilitateList.clear();
				vizibilitateList.add("Public (recommended)");
				vizibilitateList.add("Hidden");
				txtVizibilitate.setText(Html.fromHtml("CV Search Visibility: <b><font color='#7EAB86'>PUBLIC</font></b>. Employers can find you in the database search."));
			}
			
			layoutVizibilitate.setBackgroundColor(getResources().getColor(R.color.white));
		}
		else
		{
			if(gs.cv_lang.equals("ro"))
			{
				visibilityTxt.setText("VIZIBILITATE CV");
				vizibilitateList.clear();
				vizibilitateList.add("Public (recomandat)");
				vizibilitateList.add("Ascuns");
				txtVizibilitate.setText(Html.fromHtml("Vizibilitate CV la cautare: <b><font color='#FF5400'>ASCUNS</font></b>. Angajatorii nu te pot g\u0103si la c\u0103utarea \u00een baza de date."));
			}
			else
			{
				visibilityTxt.setText("CV VISIBILITY");
				vizibilitateList.clear();
				vizibilitateList.add("Public (recommended)");
				vizibilitateList.add("Hidden");
				txtVizibilitate.setText(Html.fromHtml("CV Search Visibility: <b><font color='#FF5400'>HIDDEN</font></b>. Employers can not find you in the database search."));
			}
			
			layoutVizibilitate.setBackgroundColor(getResources().getColor(R.color.colorLightYellow));
		}
		((ArrayAdapter)spinnerVizibilitate.getAdapter()).notifyDataSetChanged();
	}

	void changeTextLanguage(int cv2,int percent,String lastUpdate)
	{
		// percent color: #aa0000 (<50%), #000000 (>=50%)
		switch(cv2){
		case 1:
			
			// When attached, the template comes from resources; when detached, from the literal.
			// The placeholders x|color|x and x|percent|x are replaced: 45 gives colour #aa0000 and
			// the text 45%, while 50 gives #000000.
			String str=getActivity()!=null?
				getString(R.string.cv_percent_ro) : 
				"Grad de completare CV \u00een rom\u00e2n\u0103: <font color=\"x|color|x\"><b>x|percent|x%</b></font>";
			str = str.replace("x|color|x", percent>=50?"#000000":"#aa0000")
				.replace("x|percent|x", String.valueOf(percent));
			
			txt_percent.setText(Html.fromHtml(str));
			
			last_cv_update.setText("Angajatorii v\u0103d acest CV ca actualizat pe: "+
					config.getDayMonthYearFromString(lastUpdate, true));
			
			txtPercentTop.setText("Completat".toUpperCase());
			actionTxt.setText("AC\u021aIUNI CV");
			txt_send3.setText("Trimite pe email");
			txt_download3.setText("Descarc\u0103");
			
			// Career texts are refreshed only when cv_ro has no usable career level and no
			// experience, the same state in which the prompt is visible.
			if(cv_ro.nivelcariera == null || cv_ro.nivelcariera.length == 0 || cv_ro.nivelcariera.length == 5)
				if(cv_ro.experienta == null || cv_ro.experienta.length == 0)
				{
					if(getActivity() != null)
					{
						txtCareer01.setText(getString(R.string.career_txt_01_ro));
						txtCareer02.setText(getString(R.string.career_txt_02_ro));
						txtCareerConfirm.setText(getString(R.string.career_confirm_ro));
					}
					else{
						txtCareer01.setText("Te rug\u0103m s\u0103 confirmi nivelul t\u0103u de cariera");
						txtCareer02.setText("Pentru 93% din angajatori, nivelul de senioritate este o informa\u021bie esen\u021bial\u0103 \u00een procesul de recrutare.");
						txtCareerConfirm.setText("Confirm\u0103");
					}
					
					txtCareer.setText(getCareerLabelById(GlobalSingleton.getInstance().cv_lang.equals("ro"), txtCareer.getTag().toString()));
				}
			
			// Refreshes the visibility texts in the current language with the last known setting.
			changeVisibilityText(conf);
			break;
		case 2:
			String strEn=getActivity()!=null?
				getString(R.string.cv_percent_en) :
				"English CV completion percentage: <font color=\"x|color|x\"><b>x|percent|x%</b></font>";
			strEn = strEn.replace("x|color|x", percent>=50?"#000000":"#aa0000")
				.replace("x|percent|x", String.valueOf(percent));
			
			txt_percent.setText(Html.fromHtml(strEn));
			
			last_cv_update.setText("Employers view this CV as updated on: "+
					config.getDayMonthYearFromString(lastUpdate, true));
			
			txtPercentTop.setText("Completed".toUpperCase());
			actionTxt.setText("CV ACTIONS");
			txt_send3.setText("E-mail this CV");
			txt_download3.setText("Download");
			
			if(cv_en.nivelcariera == null || cv_en.nivelcariera.length == 0 || cv_en.nivelcariera.length == 5)
				if(cv_en.experienta == null || cv_en.experienta.length == 0)
				{
					if(getActivity() != null)
					{
						txtCareer01.setText(getString(R.string.career_txt_01_en));
						txtCareer02.setText(getString(R.string.career_txt_02_en));
						txtCareerConfirm.setText(getString(R.string.career_confirm_en));
					}
					else{
						txtCareer01.setText("Please confirm your career level");
						txtCareer02.setText("For 93% of employers, seniority is an essential piece of information in the recruitment process.");
						txtCareerConfirm.setText("Confirm");
					}
					
					txtCareer.setText(getCareerLabelById(GlobalSingleton.getInstance().cv_lang.equals("ro"), txtCareer.getTag().toString()));
				}
			
			changeVisibilityText(conf);
			break;
		}
	}

	private void startRequestScrisori()//download Scrisori Intentie
	{
		// Queues the letters request with an empty request object. Unlike the CV requests, it does
		// not check requestRunning or connectivity first.
		Log.d("devlog","start scrisori");
		
	    url = getString(R.string.api_normal) +"?c=user&f=getLetterOfIntentionEx&platform=m";
	    
	    RequestObject jObj = new RequestObject();
	    
	    mParams = new HashMap<>();
	    
	    mParams.put("json",  jObj.toString());
	    
	    GsonRequest<ScrisoriResponse> gsonObjRequest = new GsonRequest<>(
	    		Request.Method.POST, 
	    		url, 
	    		ScrisoriResponse.class, 
	    		null, 
	    		mParams, 
	    		onResponseScrisori(), 
	    		this);
	    gsonObjRequest.setShouldCache(true);
	    
	    gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
	    		config.TIMEOUT_MS, 
	    		1, 
	    		1.0F));
	    
	    requestQueue.add(gsonObjRequest);
	}

	private Response.Listener<ScrisoriResponse> onResponseScrisori(){
		
		return new Response.Listener<ScrisoriResponse>() {
		    @Override
		    public void onResponse(ScrisoriResponse response) {
		    	
		    	// 200 stores the letters and starts the applications request. 301 ends silently,
		    	// and any other status shows the server message; only 200 continues the chain.
		    	switch (Integer.parseInt(response.status_code)) {
				case 200:{
					Log.d("devlog","response scrisori");
		    		scrisori = response.rezultate;
		    		
		    		// letters are shown only after the applications have arrived too
		    		startAplicariDownload();
		    		
					break;
				}
				case 301:{
					break;
				}
				default:{
					Log.i("Service response status", response.status_code +" "+response.status_message);
					AlertMaster.addToAlertQueue(response.status_message);
					break;
				}
				}

		    	requestRunning = false;
		    }
		};
	}

	private void startAplicariDownload()//download Aplicari
	{
		Log.d("devlog","start aplicari");
		
		// The applications call sends its body under the data key instead of json, carrying the
		// token and the filter values of FavoriteRequest. Errors are only logged, which ends the
		// chain at this step.
		url = getResources().getString(R.string.GET_APLICARI);

		FavoriteRequest reqObj = new FavoriteRequest();
		reqObj.token = GlobalSingleton.getInstance().getToken();

		mParams = new HashMap<>();
		mParams.put("data",  reqObj.toString());

		Log.d("devlog","start aplicari = params = "+mParams.keySet());

		GsonRequest<AplicariResponse> gsonObjRequest = new GsonRequest<>(
				Request.Method.POST, 
				url, 
				AplicariResponse.class, 
				null, 
				mParams, 
				onResponseAplicari(), 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.toString();
						Log.d("devlog","response aplicari fail = "+error.networkResponse);
					}

				});
		gsonObjRequest.setShouldCache(true);

		gsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				config.TIMEOUT_MS, 
				1,
				1.0F));

		requestQueue.add(gsonObjRequest);
	}

	//called in onResponseAplicari
	public void requestProfileDetailsData()
	{
		// Does nothing for a signed-out user. On status 200 it fills the displayed name, the
		// stored first name and the title and employer fields. A missing key throws, and the
		// fields not yet reached keep their old values.
		if(gs.isLoggedIn())
		{
			showLoading();
			
			JSONObject dataObject = new JSONObject();
			try {dataObject.put("token", gs.getToken());} 
			catch (JSONException e) {e.printStackTrace();}
			
			RequestHandler r = RequestHandler.getSingleton();	
			r.startSimpleGETRequest("https://www.portal.example/RPC/apijson.php?c=user&f=getInfo&platform=m", dataObject, new RequestHandler.simpleJsonReqDelegate(){

				@Override
				public void receivedJSON(JSONObject obj) {
					if(obj == null) return;
					try{
						if(obj.has("status_code") && obj.getInt("status_code") == 200) { 
							try {

								JSONObject data = obj.getJSONObject("rezultate");
																			
								// The stored first name is the first space-separated word of
								// prenume, so a two-word given name keeps only its first word.
								String first_name = data.getString("prenume").split(" ")[0];
								gs.setNume(first_name);

								String full_name = data.getString("prenume") + " " + data.getString("nume");
								tx_nume.setText(full_name);

								ultimulTitlu = data.getString("ultimul_titlu");
								enUltimulTitlu = data.getString("en_ultimul_titlu");
								ultimaFirma = data.getString("ultima_firma");
								enUltimaFirma = data.getString("en_ultima_firma");

								functie_ro = ultimulTitlu+", "+ultimaFirma;
								if(functie_ro.length()<5)
									functie_ro = "";

								functie_en = enUltimulTitlu+", "+enUltimaFirma;

								if(functie_en.length()<5)
									functie_en = "";

								// fall back to the English values when the Romanian ones are missing
								String details1 = ultimulTitlu;

								// Prefers the Romanian title and employer, using the English ones
								// when the Romanian value is null or empty. A result that is still
								// null becomes empty, which hides the line in
								// fillFunctionAndCompany.
								if(ultimulTitlu == null) {
									details1 = enUltimulTitlu;
								} else if(ultimulTitlu.length()==0) {
									details1 = enUltimulTitlu;
								}

								if(details1 == null) 
									details1 = "";

								String details2 = ultimaFirma;

								if(ultimaFirma == null) {
									details2 = enUltimaFirma;
								} else if(ultimaFirma.length()==0) {
									details2 = enUltimaFirma;
								}

								if(details2 == null)
									details2 = "";

								fillFunctionAndCompany(details1, details2);

								// Refreshes the contact data from whichever CV the singleton
								// holds.
								fillPhoneAndEmail(GlobalSingleton.getInstance().cv);

							}catch(JSONException elem) {
								elem.printStackTrace();
							}
						}
					}catch(JSONException e) {e.printStackTrace();}
				}

				@Override
				public void onNoInternet() {

				}
				
			}, getActivity());
		}
	}

	@Override
	public void shouldRefreshForFavorite(String entity_id, boolean isFavorite) {
		super.shouldRefreshForFavorite(entity_id, isFavorite);
		
		// Finds the application by comparing its id as text with entity_id, updates its favourite
		// flag, stops at the first match and then rebuilds every application view.
		for(AplicariContainer container : aplicari)
		{
			AplicariResult res = container.result;
			
			if((res.id+"").equalsIgnoreCase(entity_id))
			{
				res.favorit = isFavorite ? 1 : 0;
				break;
			}
		}
		
		initAplicariViews();
	}

	private Response.Listener<AplicariResponse> onResponseAplicari(){

		return new Response.Listener<AplicariResponse>() {
			@Override
			public void onResponse(AplicariResponse response) {

				Log.d("devlog","response aplicari "+response.status_code+" - "+response.status_message);

				switch (Integer.parseInt(response.status_code)) {
				case 200:{
					// Wraps each result so that its view and filter state can be kept alongside
					// it.
					aplicari = new ArrayList<>();

					for(AplicariResult res : response.rezultate)
					{
						
						AplicariContainer container = new AplicariContainer();
						container.result = res;
						aplicari.add(container);
					}
					
					requestProfileDetailsData();
					
					
					// With showLowest set, the less complete CV opens: Romanian at 70 and English
					// at 40 switch to the English tab, while equal values keep Romanian.
					if(showLowest)
					{
						pro = cv_ro.percentcv;
						pen = cv_en.percentcv;

						if(pen<pro) {
							gs.cv = cv_en;
							shouldOpenEngleza = true;
							show(13);
						}
					}

					Log.d("devlog","init interface");
					// The CV views are rebuilt after any tab switch above. Then the letters, the
					// applications and the interview header are built, and finally both interview
					// orderings start loading.
					initCVsInterface();
					initScrisoriAplicariInterface(scrisori, aplicari);
					
					downloadXInterviews();

					break;
				}
				case 301:{
					break;
				}
				default:{
					Log.i("Service response status", response.status_code +" "+response.status_message);
					break;
				}
				}

				requestRunning = false;
			}
		};
	}

	private void initScrisoriAplicariInterface(ScrisoriResult[] scrisoriArray, ArrayList<AplicariContainer> aplicariArray)
	{
		// Rebuilds the letters tab from scratch: a 10 dp spacer, the header that creates new
		// letters, then one row per letter.
		parent_scrisori.removeAllViews();
		
		int height = 10;
		parent_scrisori.addView(getBlankView(height));
		
		parent_scrisori.addView(getHeaderScrisori());
		
		for(ScrisoriResult res : scrisoriArray)
			parent_scrisori.addView(getScrisoriView(res));

		initAplicariViews();
		
		initInterviuViews();
		
		setSelectionText("Toate");
	}

	private void initAplicariViews()
	{
		// Clears and refills the list each time, starting with a 40 dp spacer under the floating
		// header.
		parent_aplicari.removeAllViews();
		parent_aplicari.addView(getBlankView(40));
				
		if(headerAplicari == null)
		{
			headerAplicari = getHeaderAplicari();
			hideAplicariHeader();
			headerAplicariMarginTop = (int) config.convertDpToPixel(APLICARI_MARGIN_TOP_DP);
			headerAplicariMarginHuge = (int) config.convertDpToPixel(APLICARI_MARGIN_HUGE_DP);
			rootView.addView(headerAplicari);
			
			// swallow clicks so they do not reach the views below the header
			headerAplicari.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
		}
		
		// Top + (huge - top) x 1 equals the huge margin, so the header first appears in its
		// expanded position at 300 dp.
		float currentMargin = headerAplicariMarginTop + (headerAplicariMarginHuge-headerAplicariMarginTop+0)*1f;
		headerAplicari.setY(currentMargin);
		
		String data = "";
		int scroll_y = 0;
		boolean shouldScroll = false;
		
		// one date header per group of applications; sum the heights above the selected one
		for(int i=0;i<aplicari.size();i++)
		{
			// A date heading is shown only where an application's date differs from the previous
			// one, so results must arrive grouped by date.
			AplicariContainer container = aplicari.get(i);
			container.view = getAplicariViewNew(container);
			parent_aplicari.addView(container.view);
			
			if(!container.result.data.equalsIgnoreCase(data))
			{
				data = container.result.data;
				container.view.findViewById(R.id.parent_aplicare_data).setVisibility(View.VISIBLE);
				
				String arr[] = config.getArrayWithDayAndMonthFromString(container.result.data);
				TextView txtApliData = (TextView) container.view.findViewById(R.id.txt_aplicari_data);
				if(arr != null && arr.length>1)
					txtApliData.setText(arr[0]+ " " + arr[1]); 
					
				// While looking for aplic_idx_id, each item before it adds a height estimate: 200
				// dp with a date heading, 180 dp without. If the target is third and the first two
				// share a date, this gives 200 + 180 = 380 dp.
				if(aplic_idx_id != -1)
				{
					if(container.result.id == aplic_idx_id) shouldScroll = true;
					if(!shouldScroll)
					scroll_y += config.convertDpToPixel(200);
				}
			}
			else
			{
				container.view.findViewById(R.id.parent_aplicare_data).setVisibility(View.GONE);
				
				if(aplic_idx_id != -1)
				{
					if(container.result.id == aplic_idx_id) shouldScroll = true;
					if(!shouldScroll)
						scroll_y += config.convertDpToPixel(180);
				}
			}
		}
		
		// With a target, the applications tab opens and the scroll goes to the estimate plus 200
		// dp, 580 dp in that example. A target that comes first gives 0, and no scroll happens.
		if(aplic_idx_id != -1)
		{
			show(413);
						
			final int finalVal = scroll_y;
			if(scroll_y>0)
			{
				scroll.post(new Runnable(){

					@Override
					public void run() {
						scroll.scrollTo(0, (int) (finalVal+config.convertDpToPixel(200)));
					}});
			}
		}
	}

	private void initInterviuViews() {
		// The interview header is created once, added over the scroll view and placed at the
		// expanded position. The order picker is rewired on each call.
		if(headerInterviuri==null){
			headerInterviuri = getHeaderInterviu();
			hideInterviuHeader();
	        headerAplicariMarginTop = (int) config.convertDpToPixel(APLICARI_MARGIN_TOP_DP);
	        headerAplicariMarginHuge = (int) config.convertDpToPixel(APLICARI_MARGIN_HUGE_DP);
	        
			rootView.addView(headerInterviuri);
			headerInterviuri.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
				}
			});
	        headerInterviuri.setY(headerAplicariMarginTop + (headerAplicariMarginHuge - headerAplicariMarginTop) * 1.0F);
		}
		final TextView txt_sel_interviu = (TextView)headerInterviuri.findViewById(R.id.selection_i);
		TextView txt_1_interviu = (TextView)headerInterviuri.findViewById(R.id.tx_1_i);
		TextView txt_2_interviu = (TextView)headerInterviuri.findViewById(R.id.tx_2_i);
		final View sel_layout = headerInterviuri.findViewById(R.id.selection_layout_i);
		// The picker list starts closed each time the header is rewired; tapping the current label
		// opens it.
		sel_layout.setVisibility(View.GONE);
		txt_sel_interviu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sel_layout.setVisibility(View.VISIBLE);
			}
		});
		// Each choice records the ordering, reloads it from page one, closes the picker, updates
		// the label and shows the matching container.
		txt_1_interviu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentInterviuOrder = 12;
				performInterviuChange(12);
				sel_layout.setVisibility(View.GONE);
				txt_sel_interviu.setText("După dată");
				updateInterviuBasedOnType();
			}
		});
		txt_2_interviu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				currentInterviuOrder = 45;
				performInterviuChange(45);
				sel_layout.setVisibility(View.GONE);
				txt_sel_interviu.setText("După ultimul update");
				updateInterviuBasedOnType();
			}
		});
	};

	/**
	 * Builds an application row in the cell_aplicari style: logo, company and title, a favourite
	 * heart, and a status label for codes n, v, r, a and s, where r is shown as viewed.
	 */
	private View getAplicariView(final AplicariContainer currentContainer) {
		View cell = View.inflate(config.context, R.layout.cell_aplicari, null);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToAnuntDetailFragment(currentContainer);
			}
		});
		ImageLoader mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		NetworkImageView nep = (NetworkImageView) cell.findViewById(R.id.elipsa_content);
		nep.setImageUrl(currentContainer.result.imgurl, mImageLoader);
		TextView mTitle = (TextView) cell.findViewById(R.id.title);
		mTitle.setTypeface(TypeFaces.getMyriadPro());
		mTitle.setText(currentContainer.result.companie);
		TextView mSubtitle = (TextView) cell.findViewById(R.id.subtitle);
		mSubtitle.setTypeface(TypeFaces.getOpenSansBold());
		mSubtitle.setText(currentContainer.result.titlu);
		final ImageView imgv_favorit = (ImageView) cell.findViewById(R.id.imgv_aplicari_favorit);
		View fl_favorit = cell.findViewById(R.id.btn_applications_favorite);
		fl_favorit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doFavoriteAnunt(currentContainer, imgv_favorit);
			}
		});
		if (currentContainer.result.favorit == 1) {
			imgv_favorit.setImageResource(R.drawable.icon_heart_orange);
		} else {
			imgv_favorit.setImageResource(R.drawable.home_heart_orange);
		}
		TextView txt_StatusAnunt = (TextView) cell.findViewById(R.id.txt_1);
		ImageView img_StatusAnunt = (ImageView) cell.findViewById(R.id.img_1);
		switch(currentContainer.result.status_aplicatie){
			case "n":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				txt_StatusAnunt.setText("Nevizualizat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_nevizualizat);
				break;
			case "v":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				txt_StatusAnunt.setText("Vizualizat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_nevizualizat);
				break;
			case "r":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				txt_StatusAnunt.setText("Vizualizat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_nevizualizat);
				break;
			case "a":
				txt_StatusAnunt.setTextColor(Color.argb(255, 54, 210, 105));
				txt_StatusAnunt.setText("Acceptat".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_accceptat);
				break;
			case "s":
				txt_StatusAnunt.setTextColor(Color.argb(255, 242, 155, 55));
				txt_StatusAnunt.setText("In Analiza".toUpperCase());
				img_StatusAnunt.setImageResource(R.drawable.icon_cv_inanaliza);
				break;
		}
		return cell;
	}

	/**
	 * Builds an application row in the job card layout. It hides the parts that only apply to
	 * search results and adds a status sentence, the cities, the post count and the salary.
	 */
	private View getAplicariViewNew(final AplicariContainer res) {
		String text;
		if (sData == null)
			sData = new staticData();

		if (mImageLoader == null) {
			mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
		}

		View cellToReturn = null;
		cellToReturn = View.inflate(getContext(), R.layout.cell_job_new, null);

		viewHolderNew newViewHolder = new viewHolderNew();

		newViewHolder.imagine = (NetworkImageView) cellToReturn.findViewById(R.id.elipsa_content);
		newViewHolder.imagine.setDefaultImageResId(R.drawable.no_logo);
		newViewHolder.title = (TextView) cellToReturn.findViewById(R.id.title);
		newViewHolder.subtitle = (TextView) cellToReturn.findViewById(R.id.subtitle);
		newViewHolder.img1 = (ImageView) cellToReturn.findViewById(R.id.img_1);
		newViewHolder.txt1 = (TextView) cellToReturn.findViewById(R.id.txt_1);
		newViewHolder.img2 = (ImageView) cellToReturn.findViewById(R.id.img_2);
		newViewHolder.txt2 = (TextView) cellToReturn.findViewById(R.id.txt_2);
		newViewHolder.img3 = (ImageView) cellToReturn.findViewById(R.id.img_3);
		newViewHolder.txt3 = (TextView) cellToReturn.findViewById(R.id.txt_3);
		newViewHolder.aplic_ext = (TextView) cellToReturn.findViewById(R.id.aplic_e);
		newViewHolder.save_img = (ImageView) cellToReturn.findViewById(R.id.save_img);
		newViewHolder.save_txt = (TextView) cellToReturn.findViewById(R.id.save);
		newViewHolder.aplica_view = cellToReturn.findViewById(R.id.ll_aplica);
		newViewHolder.aplica_view_ext = cellToReturn.findViewById(R.id.ll_ext);
		newViewHolder.aplica_txt = (TextView) cellToReturn.findViewById(R.id.aplica_t);
		newViewHolder.aplicat_img = (ImageView) cellToReturn.findViewById(R.id.aplica_img);
		newViewHolder.aplicat_txt = (TextView) cellToReturn.findViewById(R.id.applied);
		newViewHolder.title.setTypeface(TypeFaces.getOpenSansBold());
		newViewHolder.subtitle.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.txt1.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.txt2.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.txt3.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.aplic_ext.setTypeface(TypeFaces.getOpenSansSBold());
		newViewHolder.save_txt.setTypeface(TypeFaces.getOpenSans());
		newViewHolder.aplicat_txt.setTypeface(TypeFaces.getOpenSans());
		newViewHolder.aplica_txt.setTypeface(TypeFaces.getMontSerratBold());

		final TextView txt_StatusAnunt = (TextView) cellToReturn.findViewById(R.id.txt_11);
		final ImageView img_StatusAnunt = (ImageView) cellToReturn.findViewById(R.id.img_11);
		// Bold covers the start of the sentence: length - (length - 37) is 37, so for n the first
		// 37 characters are bold. For v, r and s it is the first 43 characters, leading spaces
		// included. For a it is the first 69, with the rest in gray.
		switch(res.result.status_aplicatie){
			case "n":
				txt_StatusAnunt.setTextColor(Color.parseColor("#b3b3b3"));
				text = "Angajatorul nu ți-a vizualizat CV-ul.";
				Spannable spanText = new SpannableString(text);
				spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText.length() - (text.length() - 37), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageBitmap(null);
				break;
			case "v":
				txt_StatusAnunt.setTextColor(Color.parseColor("#ff5500"));
				text = "         Angajatorul ți-a vizualizat CV-ul.";
				Spannable spanText2 = new SpannableString(text);
				spanText2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText2.length() - (text.length() - 43), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText2, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.eyr);
				break;
			case "r":
				txt_StatusAnunt.setTextColor(Color.parseColor("#ff5500"));
				text = "         Angajatorul ți-a vizualizat CV-ul.";
				Spannable spanText3 = new SpannableString(text);
				spanText3.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText3.length() - (text.length() - 43), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText3, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.eyr);
				break;
			case "a":
				txt_StatusAnunt.setTextColor(Color.parseColor("#61B601"));
				text = "        Angajatorul ți-a evaluat CV-ul ca fiind potrivit pentru job. " +
						"Ai șanse mari să fii invitat la interviu!";
				Spannable spanText4 = new SpannableString(text);
				spanText4.setSpan(new ForegroundColorSpan(Color.parseColor("#9A9A9B")), 69, spanText4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanText4.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText4.length() - (text.length() - 69), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText4, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.ok_aplicari);
				break;
			case "s":
				txt_StatusAnunt.setTextColor(Color.parseColor("#ff5500"));
				text = "         Angajatorul ți-a vizualizat CV-ul.";
				Spannable spanText5 = new SpannableString(text);
				spanText5.setSpan(new StyleSpan(Typeface.BOLD), 0, spanText5.length() - (text.length() - 43), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txt_StatusAnunt.setText(spanText5, TextView.BufferType.SPANNABLE);
				img_StatusAnunt.setImageResource(R.drawable.eyr);
				break;
		}
		cellToReturn.setTag(newViewHolder);
		cellToReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToAnuntDetailFragment(res);
			}
		});
		cellToReturn.findViewById(R.id.ll_11).setVisibility(View.VISIBLE);
		ImageView imgV = (ImageView) cellToReturn.findViewById(R.id.img_a);
		imgV.setVisibility(View.GONE);
		newViewHolder = (viewHolderNew)cellToReturn.getTag();
		newViewHolder.img1.setVisibility(View.GONE);
		newViewHolder.txt1.setVisibility(View.GONE);
		newViewHolder.txt2.setText("");
		newViewHolder.imagine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The logo opens the company page unless the company name is confidential; any
					// error is printed.
					if(!res.result.companie.equalsIgnoreCase("confidential")) {
						CompanieFragment companieFragment = new CompanieFragment();
						companieFragment.id = "" + res.result.cid;
						FragmentTransaction ft = (GlobalSingleton.context).getSupportFragmentManager().beginTransaction();
						ft.add(R.id.container, companieFragment);
						ft.addToBackStack("");
						ft.commitAllowingStateLoss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// City line: 10 or more cities read as all cities. One city shows its name and two show
		// both names. Three or more show the first name followed by the count of the rest, so four
		// cities give the first name and 3 more.
		if (res.result.orase_lucru != null) {
			if (res.result.orase_lucru.length > 0) {
				if (res.result.orase_lucru.length >= 10) {
					newViewHolder.txt2.setText("toate orașele");
					newViewHolder.txt2.setVisibility(View.VISIBLE);
				} else {
					String st = sData.getContainerBasedOnid(sData.getOrase(), "" + res.result.orase_lucru[0])
							.numeRo;
					int no = res.result.orase_lucru.length - 1;
					if (no > 0) {
						if (no == 1)
							st = st + ", " +
									sData.getContainerBasedOnid(sData.getOrase(), "" + res.result.orase_lucru[1]).numeRo;
						else
							st = st + " si alte " + no + " orase";
					}
					newViewHolder.txt2.setText(st);
					newViewHolder.txt2.setVisibility(View.VISIBLE);
				}
			} else {
				newViewHolder.img2.setVisibility(View.GONE);
				newViewHolder.txt2.setVisibility(View.GONE);
			}
		} else {
			newViewHolder.img2.setVisibility(View.GONE);
			newViewHolder.txt2.setVisibility(View.GONE);
		}
		newViewHolder.aplic_ext.setVisibility(View.INVISIBLE);
		newViewHolder.subtitle.setText(res.result.companie);
		newViewHolder.title.setText(res.result.titlu);
		newViewHolder.aplica_view_ext.setVisibility(View.GONE);
		newViewHolder.aplica_view.setVisibility(View.GONE);
		newViewHolder.aplicat_img.setVisibility(View.GONE);
		newViewHolder.aplicat_txt.setVisibility(View.GONE);
		// A single post hides the count. Any other value is shown, with post for values not above
		// 1 and posturi otherwise, so 0 reads 0 post.
		if (res.result.posturi == 1) {
			newViewHolder.img3.setVisibility(View.GONE);
			newViewHolder.txt3.setVisibility(View.GONE);
		} else {
			newViewHolder.img3.setVisibility(View.VISIBLE);
			newViewHolder.txt3.setVisibility(View.VISIBLE);
			newViewHolder.txt3.setText("" + res.result.posturi
					+ ((Integer.parseInt("" + res.result.posturi) > 1) ? " posturi" : " post"));
		}

		newViewHolder.imagine.setImageUrl(res.result.imgurl, mImageLoader);

		newViewHolder.save_img.setVisibility(View.GONE);
		newViewHolder.save_txt.setVisibility(View.GONE);

		View height = cellToReturn.findViewById(R.id.parent_4);
		// The salary is hidden when it is missing, empty or one of the placeholder phrases,
		// compared without regard to case.
		if (res.result.salariu != null) {
			if (res.result.salariu.length() == 0 ||
					res.result.salariu.equalsIgnoreCase("unspecified") ||
					res.result.salariu.equalsIgnoreCase("nespecificat") ||
					res.result.salariu.equalsIgnoreCase("Negociat in urma interviului") ||
					res.result.salariu.equalsIgnoreCase("Se va negocia in urma interviului")) {
				height.setVisibility(View.GONE);
			} else {
				TextView txt4 = (TextView) cellToReturn.findViewById(R.id.txt_4);
				txt4.setText(res.result.salariu);
				height.setVisibility(View.VISIBLE);
			}
		} else {
			height.setVisibility(View.GONE);
		}
		return cellToReturn;
	}

	/**
	 * Opens the job details for the application, reusing the logo bitmap already on screen when it
	 * is a BitmapDrawable; company_id receives the company name. An IllegalStateException from the
	 * transaction is ignored.
	 */
	private void goToAnuntDetailFragment(AplicariContainer currentContainer) {
		try {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			JobDetailFragment jobDetail = new JobDetailFragment();
			jobDetail.simpleLayout = true;
			Bundle args = new Bundle();
			args.putString("job_id", "" + currentContainer.result.id);
			args.putBoolean("isFavorit", false);
			jobDetail.extAplicat = 1;
			jobDetail.setArguments(args);
			jobDetail.setParent(this);
			jobDetail.company_id = currentContainer.result.companie;


			jobDetail.parent = this;
			com.android.volley.toolbox.NetworkImageView nip = (com.android.volley.toolbox.NetworkImageView)
					currentContainer.view.findViewById(R.id.elipsa_content);
			Bitmap bitmap = null;
			if (nip != null) {
				BitmapDrawable bitmapDrawable = ((BitmapDrawable) nip.getDrawable());
				if (bitmapDrawable != null) {
					bitmap = bitmapDrawable.getBitmap();
				}
			}
			jobDetail.temp_image = bitmap;
			jobDetail.temp_name = currentContainer.result.titlu;
			jobDetail.temp_title = currentContainer.result.companie;

			ft.add(R.id.container, jobDetail);
			ft.addToBackStack("");
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}
	}

	private void doFavoriteAnunt(final AplicariContainer currentContainer, final ImageView imgv_favorit) {
		// Signed-out users get a toast instead. Otherwise the call is skipped while another
		// request runs. The endpoint follows the current flag, either removing a saved job or
		// adding one, and the flag and heart flip only on success.
		if(!gs.isLoggedIn()){
			Toast.makeText(getActivity(), "Intra in contul tau pentru a salva acest job!", Toast.LENGTH_SHORT).show();
			return;
		}

        if(!requestRunning) {
            requestRunning = true;
            DoFavoriteRequest req = new DoFavoriteRequest();
            req.anuntid = "" + currentContainer.result.id;
			if(currentContainer.result.favorit==0){
				sendnewNewSavedSearchEvent();
			}
            req.execute(getResources().getString(currentContainer.result.favorit == 1 ? R.string.DEL_JOB : R.string.ADD_JOB), new ResponseListener() {
                @Override
                public void onSuccess() {
                    if (currentContainer.result.favorit == 1)
                        currentContainer.result.favorit = 0;
                    else {
						gs.sendSaveJobEvent("yes");
                        currentContainer.result.favorit = 1;
                    }
                    requestRunning = false;
                    if (currentContainer.result.favorit == 1)
                        imgv_favorit.setImageResource(R.drawable.icon_heart_orange);
                    else
                        imgv_favorit.setImageResource(R.drawable.home_heart_orange);
                }

                @Override
                public void onFail() {
                }
            });
        }
	}

    private void setSelectionText(String txt) {
        // The first call wires the filter menu found in the fragment's view, so getView must
        // already exist. Later calls only change the label.
        if (txtSelection == null) {
            selectionLayout = getView().findViewById(R.id.selection_layout);
            selectionLayout.setVisibility(View.GONE);
            txtSelection = (TextView) getView().findViewById(R.id.selection);
            txtSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionLayout.getVisibility() == View.VISIBLE) {
                        selectionLayout.setVisibility(View.GONE);
                    } else {
                        selectionLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            tx_analiza = (TextView) getView().findViewById(R.id.tx_analiza);
            tx_acceptat = (TextView) getView().findViewById(R.id.tx_acceptat);
            tx_respins = (TextView) getView().findViewById(R.id.tx_respins);
            tx_nevizualizat = (TextView) getView().findViewById(R.id.tx_nevizualizat);
            tx_toate = (TextView) getView().findViewById(R.id.tx_toate);
            // Each status option hides itself and shows the others, so the open menu lists only
            // the choices not currently active. tx_respins filters with v, which also shows r and
            // s.
            tx_analiza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeAllVisible();
                    v.setVisibility(View.GONE);
                    selectionLayout.setVisibility(View.GONE);
                    showContainersBasedOnSelection("s");
                }
            });
            tx_acceptat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeAllVisible();
                    v.setVisibility(View.GONE);
                    selectionLayout.setVisibility(View.GONE);
                    showContainersBasedOnSelection("a");
                }
            });
            tx_nevizualizat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeAllVisible();
                    v.setVisibility(View.GONE);
                    selectionLayout.setVisibility(View.GONE);
                    showContainersBasedOnSelection("n");
                }
            });
            tx_respins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeAllVisible();
                    v.setVisibility(View.GONE);
                    selectionLayout.setVisibility(View.GONE);
                    showContainersBasedOnSelection("v");
                }
            });
            tx_toate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeAllVisible();
                    selectionLayout.setVisibility(View.GONE);
                    showContainersBasedOnSelection("");
                }
            });
        }
        txtSelection.setText(txt);
    }

    /**
     * tx_toate is left alone here; showContainersBasedOnSelection hides it for all and shows it
     * when a filter is active.
     */
    private void makeAllVisible() {
        tx_analiza.setVisibility(View.VISIBLE);
        tx_acceptat.setVisibility(View.VISIBLE);
        tx_respins.setVisibility(View.VISIBLE);
        tx_nevizualizat.setVisibility(View.VISIBLE);
    }

    public void showToate(){
        makeAllVisible();
        selectionLayout.setVisibility(View.GONE);
        showContainersBasedOnSelection("");
    }

    /**
     * Maps a status code to its upper-case heading; an empty or unknown code gives TOATE.
     */
    private String getStatusStringBasedOnShortDesc(String type) {
        String txt = "Toate".toUpperCase();
        switch (type) {
            case "s": {
                txt = "În Analiza".toUpperCase();
                break;
            }
            case "r": {
                txt = "Respinse".toUpperCase();
                break;
            }
            case "a": {
                txt = "CV evaluat ca potrivit".toUpperCase();
                break;
            }
            case "n": {
                txt = "CV nevizualizat".toUpperCase();
                break;
            }
            case "v": {
                txt = "CV vizualizat".toUpperCase();
                break;
            }
        }
        return txt;
    }

    public void showContainersBasedOnSelection(String selection) {
        // An empty code shows every application; otherwise each item is shown or hidden by its
        // status code.
        if (selection.length() == 0) {
            for (AplicariContainer c : aplicari) {
                c.show();
            }
            tx_toate.setVisibility(View.GONE);
            setSelectionText(getStatusStringBasedOnShortDesc(selection));
        } else {
            tx_toate.setVisibility(View.VISIBLE);
            setSelectionText(getStatusStringBasedOnShortDesc(selection));
            for (AplicariContainer c : aplicari) {
                if (selection.equalsIgnoreCase("v")) {
                    // "viewed" also covers rejected and in-analysis applications
                    if (c.getType().equalsIgnoreCase(selection) || c.getType().equalsIgnoreCase("r") || c.getType().equalsIgnoreCase("s"))
                        c.show();
                    else
                        c.hide();
                } else {
                    if (c.getType().equalsIgnoreCase(selection))
                        c.show();
                    else
                        c.hide();
                }
            }
        }
    }

    private View getScrisoriView(final ScrisoriResult item) {
        // A letter row shows its title with the language in brackets, plus its body. Tapping opens
        // it for viewing with its id and language; the bin asks for confirmation and then deletes
        // it.
        View v = View.inflate(config.context, R.layout.content_scrisori, null);
        ((TextView)v.findViewById(R.id.txt_2)).setText(item.titlu + "(" + item.limba + ")");
        ((TextView)v.findViewById(R.id.txt_3)).setText(item.content);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                Bundle b = new Bundle();
                b.putString("view_letter_type", "is_old_letter");
                b.putString("view_letter_title", item.titlu);
                b.putString("view_letter_body", item.content);
                b.putInt("id", item.id);
                b.putString("lang",item.limba);
                ScrisoareFragment sf = new ScrisoareFragment();
                sf.myparent=ProfilContainerFragment.this;
                sf.setArguments(b);
                sf.setTargetFragment(ProfilContainerFragment.this, 0);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.container, sf);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });
        v.findViewById(R.id.rubbish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Ești sigur că vrei să ștergi scrisoarea?")
                        .setCancelable(false)
                        .setPositiveButton("Da", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The flag is cleared first because deleteItem does nothing while
                                // a request is flagged as running.
                                requestRunning=false;
                                deleteItem(item.id,item.limba);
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
        return v;
    }

    /**
     * White spacer of the given height in dp, filling the width.
     */
    private View getBlankView(int height) {
        LinearLayout l = new LinearLayout(config.context);
        l.setBackgroundColor(Color.WHITE);
        l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) config.convertDpToPixel(height)));
        return l;
    }

    private View getHeaderScrisori() {
        View v = View.inflate(config.context, R.layout.header_scrisori, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Counts the current letters by language, counting anything other than en as
                // Romanian, and passes both counts to the new-letter editor.
                int noEn=0;
                int noRo = 0;
                for(ScrisoriResult item: scrisori){
                    if(item.limba.equalsIgnoreCase("en")){
                        noEn ++;
                    }else   noRo ++;
                }
                if(noEn == 99 &&  noRo == 99){
                    showToast("Ai atins deja limita de 3 scrisori în limba română și 3 scrisori în limba engleză.");
                } else{
                    Bundle b = new Bundle();
                    b.putString("view_letter_type", "is_new_letter");
                    ScrisoareFragment sf= new ScrisoareFragment();
                    sf.myparent=ProfilContainerFragment.this;
                    sf.isEditing = true;
                    sf.noRo=noRo;
                    sf.noEn=noEn;
                    sf.setArguments(b);
                    sf.setTargetFragment(ProfilContainerFragment.this, 0);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(R.id.container, sf);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            }
        });

        return v;
    }

    /**
     * Both floating headers are inflated without a parent; their callers add them to rootView.
     */
    private View getHeaderAplicari() {
        return View.inflate(config.context, R.layout.header_aplicari, null);
    }

    private View getHeaderInterviu() {
        return View.inflate(config.context, R.layout.header_interviuri, null);
    }

    @Override
    public void onClick(View v) {
        // Tab taps are ignored until both CVs have loaded. The two CV cases restyle the language
        // tabs, switch the tab, point the singleton at that CV and language, redraw the circle and
        // refresh the contact data.
        if (cv_ro != null && cv_en != null) {
            switch (v.getId()) {
                case R.id.layout_cv_ro:
                case R.id.img_ro_flag:
                case R.id.txt_cv_ro:
                    layoutCVRo.setBackgroundResource(R.drawable.white_rounded_top_right_5px);
                    layoutCVEn.setBackgroundColor(getResources().getColor(R.color.gray));
                    txtCvRo.setTextColor(getResources().getColor(R.color.black));
                    txtCvEn.setTextColor(getResources().getColor(R.color.colorGray));
                    show(14);
                    GlobalSingleton.getInstance().cv = cv_ro;
                    GlobalSingleton.getInstance().cv_lang = "ro";
                    GlobalSingleton.getInstance().cv_lang_display = "ro";
                    drawPercentCircle(GlobalSingleton.getInstance().cv);

                    String mJobTitle2 = ultimulTitlu;
                    String mJobEmployer2 = ultimaFirma;
                    if (mJobEmployer2 == null) mJobEmployer2 = "";
                    if (mJobTitle2 == null) mJobTitle2 = "";
                    if (mJobTitle2.length() > 1 && !mJobTitle2.contains("null")) {
                        mJobTitle2 = mJobTitle2;
                        if (mJobEmployer2.length() > 1) {
                            mJobTitle2 += "";
                        }
                    } else if (mJobEmployer2.length() > 1)
                        if(!mJobEmployer2.contains("null"))
                            mJobTitle2 += mJobEmployer2;
                    fillPhoneAndEmail(GlobalSingleton.getInstance().cv);
                    break;
                case R.id.layout_cv_en:
                case R.id.img_en_flag:
                case R.id.txt_cv_en:
                    layoutCVRo.setBackgroundColor(getResources().getColor(R.color.gray));
                    layoutCVEn.setBackgroundResource(R.drawable.white_rounded_top_left_5px);
                    txtCvRo.setTextColor(getResources().getColor(R.color.colorGray));
                    txtCvEn.setTextColor(getResources().getColor(R.color.black));
                    show(13);
                    GlobalSingleton.getInstance().cv = cv_en;
                    GlobalSingleton.getInstance().cv_lang = "en";
                    GlobalSingleton.getInstance().cv_lang_display = "en";
                    drawPercentCircle(GlobalSingleton.getInstance().cv);
                    String mJobTitle = enUltimulTitlu;
                    String mJobEmployer = enUltimaFirma;
                    if (mJobEmployer == null) mJobEmployer = "";
                    if (mJobTitle == null) mJobTitle = "";
                    if (mJobTitle.length() > 1 && !mJobTitle.contains("null")) {
                        mJobTitle = mJobTitle;
                        if (mJobEmployer.length() > 1) {
                            mJobTitle += "";
                        }
                    } else if (mJobEmployer.length() > 1)
                        if(!mJobEmployer.contains("null"))
                            mJobTitle += mJobEmployer;
                    fillPhoneAndEmail(GlobalSingleton.getInstance().cv);
                    break;
                case R.id.txt_cauta:
                case R.id.txt_icon_cauta:
                    FragmentTransaction ftCauta = getActivity().getSupportFragmentManager().beginTransaction();
                    HomeFragment fc = new HomeFragment();
                    fc.instantResults = true;
                    ftCauta.replace(R.id.container, fc);
                    ftCauta.addToBackStack("");
                    ftCauta.commitAllowingStateLoss();
                    break;
                case R.id.txt_salvate:
                case R.id.txt_icon_salvate:
                    FragmentTransaction ftSalvate = getActivity().getSupportFragmentManager().beginTransaction();
                    ftSalvate.replace(R.id.container, new FragmentSalvate());
                    ftSalvate.addToBackStack("");
                    ftSalvate.commitAllowingStateLoss();
                    break;
                case R.id.txt_icon_altele:
                case R.id.txt_altele:
                    ((MainActivity) config.context).showAltele();
                    break;
                case R.id.txt_icon_profil:
                case R.id.txt_profil:
                    show(14);
                    break;
                // txt_2 behaves like the English tab.
                case R.id.txt_2:
                    show(13);
                    GlobalSingleton.getInstance().cv = cv_en;
                    GlobalSingleton.getInstance().cv_lang = "en";
                    GlobalSingleton.getInstance().cv_lang_display = "en";
                    drawPercentCircle(GlobalSingleton.getInstance().cv);
                    String mJobTitle1 = enUltimulTitlu;
                    String mJobEmployer1 = enUltimaFirma;
                    if (mJobEmployer1 == null) mJobEmployer1 = "";
                    if (mJobTitle1 == null) mJobTitle1 = "";
                    if (mJobTitle1.length() > 1 && !mJobTitle1.contains("null")) {
                        mJobTitle1 = mJobTitle1;
                        if (mJobEmployer1.length() > 1) {
                            mJobTitle1+= "";
                        }
                    } else if (mJobEmployer1.length() > 1)
                        if(!mJobEmployer1.contains("null"))
                            mJobTitle1 += mJobEmployer1;
                    fillPhoneAndEmail(GlobalSingleton.getInstance().cv);
                    break;
                // The three list labels only switch tabs; their colours come from
                // executeHeaderTestChange.
                case R.id.txt_3:
                    show(189);
                    break;
                case R.id.txt_4:
                    show(413);
                    break;
                case R.id.txt_5:
                    show(675);
                    break;
            }
        }
    }

    public void setPhoneNumber(String numar){
        // Writes the number and the confirmed flag into the singleton and both CVs. It also sets
        // the field so later downloads keep the flag, then redraws the contact area.
        gs.cv.telefon=numar;
        gs.cv.phone_confirmed=1;
        gs.cv.telefon=numar;
        phone_confirmed=1;
        cv_en.phone_confirmed=1;
        cv_ro.phone_confirmed=1;
        cv_ro.telefon=numar;
        cv_en.telefon=numar;
        fillPhoneAndEmail(gs.cv);
    }

    private void fillFunctionAndCompany(String functie, String firma){
        // Hides the line when either part is null, empty or the text null. Otherwise it shows
        // "title at company", parsed as HTML.
        if(functie==null || functie.isEmpty() || functie.equals("null")
                || firma==null || firma.isEmpty() || firma.equals("null")){
            rootView.findViewById(R.id.txt_functie_user).setVisibility(View.GONE);
        }else{
            TextView tx = (TextView) rootView.findViewById(R.id.txt_functie_user);
            tx.setText(Html.fromHtml(functie+" at "+firma));
        }
    }

    private void fillPhoneAndEmail(final CvResult cv) {
        // All four buttons start hidden and each rule below may show one. The confirmation flags
        // come from the singleton CV, not from the cv argument.
        btnEmailConfirma.setVisibility(View.GONE);
        btnEmailAdauga.setVisibility(View.GONE);
        btnTelefonConfirma.setVisibility(View.GONE);
        btnTelefonAdauga.setVisibility(View.GONE);

        String phone = cv.telefon;

        String email = cv.email;


        boolean hasPhone = phone!=null && phone.length()>0;
        boolean isPhoneConfirmed = GlobalSingleton.getInstance().cv.phone_confirmed == 1;

        boolean hasEmailAddress = email!=null && email.length()>0;
        boolean isEmailConfirmed = GlobalSingleton.getInstance().cv.email_valid == 1;

        // Email: shown when present, with an add button when absent and a confirm button when
        // present but not validated.
        if (hasEmailAddress) {
            tx_email.setText(email);
        }else {
            btnEmailAdauga.setVisibility(View.VISIBLE);
        }

        if (isEmailConfirmed && hasEmailAddress) {
            tx_email.append("");
        } else if(hasEmailAddress) {
            btnEmailConfirma.setVisibility(View.VISIBLE);
        }

        // Phone: Nespecificat and an add button when absent, and a confirm button when present but
        // not confirmed.
        if (hasPhone) {
            tx_telefon.setText(phone);
        } else {
            tx_telefon.setText("Nespecificat");
            btnTelefonAdauga.setVisibility(View.VISIBLE);
        }

        if (isPhoneConfirmed) {
            tx_telefon.append("");
        } else if (hasPhone) {
            btnTelefonConfirma.setVisibility(View.VISIBLE);
        }

        // Listeners are rebound on every call so they capture the latest cv. Confirm and add open
        // the same phone screen in non-edit mode.
        btnTelefonConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTelefon fragment = new FragmentTelefon();
                fragment.parent3 = ProfilContainerFragment.this;
                fragment.phoneNo = cv.telefon;
                fragment.edit=false;
                addFragment(fragment);
            }
        });
        btnTelefonAdauga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTelefon fragment = new FragmentTelefon();
                fragment.parent3 = ProfilContainerFragment.this;
                fragment.phoneNo = cv.telefon;
                fragment.edit =false;
                addFragment(fragment);
            }
        });
        btnEmailConfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditeazaDatePersonale editeazaDatePersonale = new EditeazaDatePersonale();
                try {
                    editeazaDatePersonale.refreshBitmap(imgProfilePicture);
                } catch (Exception e) {
                }
                editeazaDatePersonale.setPhone_confirmed(cv.phone_confirmed);
                editeazaDatePersonale.parent3 = ProfilContainerFragment.this;
                editeazaDatePersonale.fakeAv = fakeAV;
                addEditFragment(editeazaDatePersonale);
            }
        });
        btnEmailAdauga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditeazaDatePersonale editeazaDatePersonale = new EditeazaDatePersonale();
                try {
                    editeazaDatePersonale.refreshBitmap(imgProfilePicture);
                } catch (Exception e) {
                }
                editeazaDatePersonale.setPhone_confirmed(cv.phone_confirmed);
                editeazaDatePersonale.parent3 = ProfilContainerFragment.this;
                editeazaDatePersonale.fakeAv = fakeAV;
                addEditFragment(editeazaDatePersonale);
            }
        });
    }

    @Override
    public void onScroll(double scrollY, double oldscrollY, View view) {
        // The scroll value is passed straight through. executeHeaderTestChange clamps it between 0
        // and the tab's maximum and treats it as a collapse fraction.
        executeHeaderTestChange(scrollY);
    }

	public void executeHeaderTestChange(double pozIdx) {
		// Turns a collapse fraction into header geometry. CV tabs collapse towards 45 dp but stop
		// at 0.75, while list tabs collapse fully. At 0.4 on a CV tab the header is 45 + 255 x 0.6
		// = 198 dp, the avatar 45 dp, the name row 27 dp, the bar 30 dp and the background alpha
		// 1.9 x 0.4 = 0.76.
		float aplha = 0;
		float maxUltra = 0f;
		int bttv = 0;
		int visi = View.VISIBLE;
		int myModif = 0;
		// Negative values from overscroll count as 0.
		if (pozIdx < 0) {
			pozIdx = 0;
		}
		// txtTemp shows the raw value followed by .f.
		txtTemp.setText(pozIdx + ".f");
		currentIdx = (float) pozIdx;
		switch (current_poz) {
			case 189:
			case 413:
			case 675:
				myModif = MIN_SIZE_DP_2;
				// Alpha is computed before the clamp below, so on CV tabs it keeps growing with
				// the raw value.
				aplha = (float) (1 * pozIdx);
				maxUltra = 1.0f;
				visi = View.GONE;
				break;
			case 14:
			case 13:
				myModif = MIN_SIZE_DP;
				maxUltra = 0.75f;
				aplha = (float) (1.9f * pozIdx);
				bttv = PX_BTV;
				visi = View.VISIBLE;
				break;
		}
		// The clamp caps the CV-tab header at 45 + 255 x 0.25, about 109 dp, and lets list tabs
		// reach 45 dp.
		if (pozIdx > maxUltra) {
			pozIdx = maxUltra;
		}

		RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) header.getLayoutParams();
		vlp.height = (int) (myModif + (MAX_SIZE_DP - myModif) * (1.0 - pozIdx));
		header.setLayoutParams(vlp);

		vlp = (RelativeLayout.LayoutParams) sqr_image.getLayoutParams();
		int asd = (int) (0 + (MIDDLE_MAX_DP * (1 - pozIdx)));
		vlp.height = vlp.width = asd;

		sqr_image.setLayoutParams(vlp);
		vlp = (RelativeLayout.LayoutParams) sqr_circle.getLayoutParams();
		vlp.height = vlp.width = asd;

		sqr_circle.setLayoutParams(vlp);

		vlp = (RelativeLayout.LayoutParams) top.getLayoutParams();
		vlp.height = (int) (0 + (TOP_MAX_DP * (1 - pozIdx)));
		top.setLayoutParams(vlp);
		if (precitionTest(pozIdx)) {
			backGroundParalax.setAlpha(aplha);
		}
		// Below half the labels are white. From half on they are black, with the active tab's
		// label orange.
		if (pozIdx < 0.5) {
			txtCvRo.setTextColor(Color.parseColor("#ffffff"));
			txtCvEn.setTextColor(Color.parseColor("#ffffff"));
			tx_3.setTextColor(Color.parseColor("#ffffff"));
			tx_4.setTextColor(Color.parseColor("#ffffff"));
			tx_5.setTextColor(Color.parseColor("#ffffff"));
			imageView4.setVisibility(View.VISIBLE);
		} else {
			txtCvRo.setTextColor(Color.parseColor("#000000"));
			txtCvEn.setTextColor(Color.parseColor("#000000"));
			tx_3.setTextColor(Color.parseColor("#000000"));
			tx_4.setTextColor(Color.parseColor("#000000"));
			tx_5.setTextColor(Color.parseColor("#000000"));
			imageView4.setVisibility(View.GONE);

			switch (current_poz) {
				case 13:
					txtCvEn.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 14:
					txtCvRo.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 189:
					tx_3.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 413:
					tx_4.setTextColor(Color.parseColor("#ff5500"));
					break;
				case 675:
					tx_5.setTextColor(Color.parseColor("#ff5500"));
					break;
			}
		}
		btns_cont.setVisibility(visi);
		vlp = (RelativeLayout.LayoutParams) header.getLayoutParams();
		LinearLayout.LayoutParams vlp2 = (LinearLayout.LayoutParams) bt_v.getLayoutParams();
		// The bar height follows the fraction unless both the product and the header height are
		// zero.
		if (bttv * pozIdx != 0 || (vlp.height != 0)) {
			vlp2.height = (int) (bttv * pozIdx);
		}
		// Floating headers move with the main header: Y = 45 dp + 255 dp x (1 - p), which is 300
		// dp at 0 and 45 dp at 1.
		if (headerAplicari != null && headerAplicari.getVisibility() == View.VISIBLE) {
			headerAplicari.setY((float) (headerAplicariMarginTop + (headerAplicariMarginHuge - headerAplicariMarginTop) * (1.0 - pozIdx)));
		}
		if (headerInterviuri != null && headerInterviuri.getVisibility() == View.VISIBLE) {
			headerInterviuri.setY((float) (headerAplicariMarginTop + (headerAplicariMarginHuge - headerAplicariMarginTop) * (1.0 - pozIdx)));
		}
	}

	// false when rounding to two decimals gives a smaller value
	boolean precitionTest(double num) {
		// Examples: 0.456 formats as 0.46, which is not smaller, so the result is true; 0.454
		// formats as 0.45, which is smaller, so false. When the formatted text cannot be parsed,
		// as with a comma decimal separator, the exception is swallowed and the result is true.
		boolean ret = true;
		double initial = num;
		try {
			DecimalFormat df = new DecimalFormat("#.##");
			num = Float.parseFloat(df.format(num));
			if (initial > num) {
				ret = false;
			}
		} catch (Exception ex) {

		}

		return ret;
	}

	private String getRRGGBB_Grayscale(double value) {
		// Builds a gray colour from a value between 0 and 1 rounded to two decimals. 0.5 gives
		// 127.5, rounded to 128, hex 80, so #808080. 0.02 gives 5, padded to #050505. 0 returns
		// black directly.
		if (value == 0) {
			return "#000000";
		}
		String hex = Integer.toHexString((int) Math.round(Math.round(value * 100.0) / 100.0 * 255.0)).toUpperCase();
		if (hex.length() == 1) {
			hex = "0" + hex;
		}
		return "#" + hex + hex + hex;
	}

	private void drawPercentCircle(CvResult cv) {
		// A null CV draws nothing; otherwise the percentage animation runs on rootView.
		if (cv == null) {
			return;
		}
		Animation a = drawProcentAnimated((float) cv.percentcv);
		rootView.startAnimation(a);
	}

	private void initCVsInterface() {
		// Shows the circle for the CV that will be open, records both percentages and stores the
		// higher one in the singleton. The placeholder avatar is shown until the real photo loads.
		showLoading();
		surface.setVisibility(View.VISIBLE);
		if (shouldOpenEngleza) {
			drawPercentCircle(cv_en);
		} else {
			drawPercentCircle(cv_ro);
		}
		percent_ro = cv_ro.percentcv;
		percent_en = cv_en.percentcv;
		if (percent_ro > percent_en) {
			gs.max_cv_percent = percent_ro;
		} else {
			gs.max_cv_percent = percent_en;
		}
		Random rand = new Random();
		// rand.nextInt() % 991 lies between -990 and 990, so randnum lies between -980 and 1000.
		// It makes the photo address differ between loads, so a cached copy under the old address
		// is not returned.
		int randnum = rand.nextInt() % 991 + 10;
		Bitmap source = BitmapFactory.decodeResource(this.getResources(), R.drawable.user73);
		Bitmap dest = config.GetBitmapClippedCircle(source);
		sqr_image.setImageBitmap(dest);
		imgProfilePicture.setImageBitmap(source);
		sqr_image.setVisibility(View.VISIBLE);
		fakeAV = true;

		if (cv_ro.imgurl != null) {
			cv_ro.imgurl += "?rand=" + randnum;
			// Size limits of 0 and 0 keep the original size. There is no error listener, so a
			// failed photo leaves the placeholder and fakeAV true.
			ImageRequest ir = new ImageRequest(cv_ro.imgurl, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					if (bitmap == null) {
						return;
					}
					Bitmap dest = config.GetBitmapClippedCircle(bitmap);
					sqr_image.setVisibility(View.VISIBLE);
					sqr_image.setImageBitmap(dest);
					imgProfilePicture.setImageBitmap(bitmap);
					fakeAV = false;
				}
			}, 0, 0, null, null);

			requestQueue.add(ir);
		}
		// Both CV tabs are rebuilt from scratch, Romanian first.
		initCVRomana();
		initCVEngleza();
	}

	private void sendEasyApplyData(final String lang) {
		// Marks the profile as having no work experience through the easy apply endpoint, using
		// the professionalExperience method with noExperience 1.
		url = getResources().getString(R.string.EASY_APPLY_DATA);
		RequestEasyApplyDataNoExperience requestEasyApplyData = new RequestEasyApplyDataNoExperience();
		requestEasyApplyData.method = "professionalExperience";
		requestEasyApplyData.input = new NoExperince();
		requestEasyApplyData.input.setNoExperience(1);
		mParams = new HashMap<String, String>();
		mParams.put("json", requestEasyApplyData.toString());
		Log.d("Service URL:", url);
		showLoading();
		GsonRequest<EasyApplyDataResponse> myReq = new GsonRequest<EasyApplyDataResponse>(Request.Method.POST, url,
				EasyApplyDataResponse.class, null, mParams, onResponseEasyApplyData(lang), this);

		myReq.setShouldCache(true);
		myReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1f));
		requestQueue.add(myReq);
	}

	private Response.Listener<EasyApplyDataResponse> onResponseEasyApplyData(final String lang) {
		return new Response.Listener<EasyApplyDataResponse>() {
			@Override
			public void onResponse(EasyApplyDataResponse response) {
				requestRunning = false;
				// A response that arrives after the fragment is detached is dropped, since the
				// views and getString need a host.
				if (!isAdded()) {
					Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
					return;
				}

				if (Integer.parseInt(response.status_code) == 200) {

					// On success both CVs gain 28 points locally, so 40 percent shows as 68
					// without a reload.
					cv_ro.percentcv += 28;
					cv_en.percentcv += 28;
					percent_ro += 28;
					percent_en += 28;
					if (lang.equalsIgnoreCase("ro")) {
						changeTextLanguage(1, percent_ro, gs.cv.last_update_cv_ro);
					} else {
						changeTextLanguage(2, percent_en, gs.cv.last_update_cv_en);
					}

					// A CV without experience gets a noExperience marker, so the rebuilt
					// experience cell shows status 1 instead of the prompt.
					if (cv_ro.experienta == null || cv_ro.experienta.length == 0)
						cv_ro.noExperience = new NoExperince();

					if (cv_en.experienta == null || cv_en.experienta.length == 0)
						cv_en.noExperience = new NoExperince();

					initCVRomana();
					initCVEngleza();
				} else {
					hideLoading();
					Log.i("Service response status", response.status_code + " " + response.status_message);
					AlertMaster.addToAlertQueue(response.status_message);
				}
			}
		};
	}

	private void initCVRomana() {
		// Rebuilds the Romanian tab: the criteria header and card, then About me, Experience,
		// Education, Languages, Abilities and Other info. Each section is a header with its add or
		// edit code, followed by its content cells.
		showLoading();
		parent_ro.removeAllViews();
		layout_parent_criterii_ro.removeAllViews();
		// Absent languages and skills become empty values, so the length checks below can always
		// read them.
		if (cv_ro.limbicunoscute == null) {
			cv_ro.limbicunoscute = new CvResult.Limba[0];
		}
		if (cv_ro.cunostintepc == null) {
			cv_ro.cunostintepc = "";
		}
		BaseCell ch1 = new BaseCell(config.context, 1110, baseCellListeners);
		ch1.setTitle("CRITERIILE JOBULUI DORIT");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_obiectiv);
		ch1.setSecondImageId(R.drawable.n_edit);
		ch1.hideTopBar = true;
		layout_parent_criterii_ro.addView(ch1.getView());

		ObiectivCell ch2 = new ObiectivCell(config.context, 111, baseCellListeners);
		ch2.setLimba("ro");
		ch2.setObiectiv(cv_ro.obiectiv);
		ch2.setNivelCariera(cv_ro.getNivelCarieraArr());
		ch2.setNivelStudii(cv_ro.getNivelStudiiArr("ro"));
		// A null salary becomes 0 with currency 1. A value of 0 reads Nespecificat; any other
		// value is shown with its currency code.
		if (cv_ro.salariu_valoare == null) {
			cv_ro.salariu_valoare = "0";
		}
		if (cv_ro.salariu_moneda == null) {
			cv_ro.salariu_moneda = "1";
		}
		if (cv_ro.salariu_valoare.equalsIgnoreCase("0")) {
			ch2.setSalariu("Nespecificat");
		} else {
			ch2.setSalariu(cv_ro.salariu_valoare + " " + getCurencyBasedOnid(cv_ro.salariu_moneda));
		}
		ch2.setOrase(cv_ro.getOraseArr());
		ch2.setParioada(cv_ro.getTipJobsArr("ro"));
		ch2.setIndustrii(cv_ro.getIndustriiArr("ro"));
		ch2.setDepartamente(cv_ro.getDepartamenteArr("ro"));
		ch2.setDisponibil(cv_ro.getDisponibilFormatted("ro"));
		layout_parent_criterii_ro.addView(ch2.getView());

		ch1 = new BaseCell(config.context, 111034, baseCellListeners);
		ch1.setTitle("DESPRE MINE");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_obiectiv);
		ch1.setSecondImageId(R.drawable.n_edit);
		ch1.hideTopBar = true;
		parent_ro.addView(ch1.getView());

		ObiectivCellSmall ch2s = new ObiectivCellSmall(config.context, 11134, baseCellListeners);
		ch2s.setLimba("ro");
		ch2s.setObiectiv(cv_ro.obiectiv);
		parent_ro.addView(ch2s.getView());

		ch1 = new BaseCell(config.context, 1120, baseCellListeners);
		ch1.setTitle("Experien\u021b\u0103");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_experienta);
		ch1.setSecondImageId(R.drawable.n_plus);
		parent_ro.addView(ch1.getView());

		// With no experience the cell reflects noExperience. If the marker is absent, it gets
		// status 2 and a listener that marks the profile as having none; if present, status 1.
		if (cv_ro.experienta.length == 0) {
			ExperientaCell ch3 = new ExperientaCell(config.context, 112, baseCellListeners);
			ch3.setExp(null);
			ch3.setLimba("ro");
			ch3.setContext(getActivity());
			if (cv_ro.noExperience == null) {
				ch3.setExperienceStatus(2);
				ch3.setListener(new ObjectListener() {

					@Override
					public void sendObject(Object data) {
						sendEasyApplyData("ro");
					}
				});
			} else {
				ch3.setExperienceStatus(1);
			}
			parent_ro.addView(ch3.getView());
		} else {
			for (Experienta experienta : cv_ro.experienta) {
				ExperientaCell ch3 = new ExperientaCell(config.context, 112, baseCellListeners);
				ch3.setExp(experienta);
				ch3.setLimba("ro");
				parent_ro.addView(ch3.getView());
			}
		}

		ch1 = new BaseCell(config.context, 1130, baseCellListeners);
		ch1.setTitle("Educa\u021bie");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_educatie);
		ch1.setSecondImageId(R.drawable.n_plus);
		parent_ro.addView(ch1.getView());
		if (cv_ro.educatie.length != 0) {
			for (Educatie educatie : cv_ro.educatie) {
				EducatieCell ch4 = new EducatieCell(config.context, 113, baseCellListeners);
				ch4.setEdu(educatie);
				ch4.setLimba("ro");
				parent_ro.addView(ch4.getView());
			}
		}

		ch1 = new BaseCell(config.context, 1140, baseCellListeners);
		ch1.setTitle("Limbi vorbite");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_limbi);
		ch1.setSecondImageId(R.drawable.n_edit);
		parent_ro.addView(ch1.getView());

		if (cv_ro.limbicunoscute.length != 0) {
			for (CvResult.Limba limba : cv_ro.limbicunoscute) {
				LimbaCell ch5 = new LimbaCell(config.context, 114, baseCellListeners);
				ch5.setLimbaBaza("ro");
				ch5.setLimba(limba);
				parent_ro.addView(ch5.getView());
			}
		}

		ch1 = new BaseCell(config.context, 1150, baseCellListeners);
		ch1.setTitle("Abilita\u021bi");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_abilitati);
		ch1.setSecondImageId(R.drawable.n_edit);
		parent_ro.addView(ch1.getView());

		// General skills come from one comma-separated string, split and deduplicated.
		if (cv_ro.cunostintepc.length() != 0) {
			AbilitatiCell ch6 = new AbilitatiCell(config.context, 115, baseCellListeners);
			ch6.setTitle("Abilita\u021bi Generale");
			ch6.setItems(getUniqueStringsList(cv_ro.cunostintepc));
			parent_ro.addView(ch6.getView());
		}

		// The keys of aptitudiniExp replace abilitati, in the map's key order.
		if (cv_ro.aptitudiniExp != null) {
			Set<String> keys = cv_ro.aptitudiniExp.keySet();
			cv_ro.abilitati = new String[keys.size()];
			int k = 0;
			for (String key : keys) {
				cv_ro.abilitati[k] = key;
				k++;
			}
		}

		// The technical block is added when abilitati is null or non-empty; only an empty array
		// leaves it out.
		if (cv_ro.abilitati == null || cv_ro.abilitati.length != 0) {
			AbilitatiCell ch7 = new AbilitatiCell(config.context, 115, baseCellListeners);
			ch7.setTitle("Abilita\u021bi Tehnice");
			ch7.setItems(cv_ro.abilitati);
			parent_ro.addView(ch7.getView());
		}

		cv_ro.getDetalii();

		ch1 = new BaseCell(config.context, 1160, baseCellListeners);
		ch1.setTitle("Alte Informa\u021bii");
		ch1.setSecondTitle("");
		ch1.setImageId(R.drawable.clip_alte_info);
		ch1.setSecondImageId(R.drawable.n_edit);
		parent_ro.addView(ch1.getView());

		// The other-info cell gets every detail entry plus the permit category and date.
		CvListOtherInfo a = CvListOtherInfo.create(5, 20, "Premii si distinctii");
		a.setInfo(cv_ro.getDetalii());
		a.permisFormatat = cv_ro.permisc;
		a.dataPermis = cv_ro.datapermis;
		AlteInfoCell ch7 = new AlteInfoCell(config.context, 116, baseCellListeners);
		ch7.setLimba("ro");
		ch7.setInfo(a);
		parent_ro.addView(ch7.getView());
	}

	private String[] getUniqueStringsList(String cunostintepc) {
		// Splits on commas and keeps the last of each repeated value. "Excel, word,Word" becomes
		// Excel and Word, and each kept item keeps its original spacing.
		int length = cunostintepc.length();
		if (length == 0) {
			return new String[]{};
		}
		String[] split = cunostintepc.split(",");
		List<String> duplicateRemove = duplicateRemove(split);
		String[] rr = new String[duplicateRemove.size()];
		int k = 0;
		for (String string : duplicateRemove) {
			rr[k] = string;
			k++;
		}
		return rr;
	}

	// keeps only the last occurrence of each value (compared trimmed and case-insensitive)
	public List<String> duplicateRemove(String [] values){
		List<String> unique = new ArrayList<>();
		List<String> others = new ArrayList<>();
		int i,j;
		// Quadratic: each value is compared with every later one, and only values with no later
		// match are kept, in their original order.
		for( i=0;i< values.length;i++){
			int duplicates = 0;
			for(j=i+1;j<values.length;j++){
				if(values[i].toLowerCase().trim().equals(values[j].toLowerCase().trim())){
					duplicates++;
				}
			}
			if(duplicates<1){
				unique.add(values[i]);
			}
		}
		
		return unique;
	}

	private void initCVEngleza()
	{

		// Same structure as initCVRomana in English, with career levels from getNivelCarieraArr
		// with en. This method ends the loading state for both tabs, since Romanian is built
		// first.
		parent_en.removeAllViews();
		layout_parent_criterii_en.removeAllViews();
		if(cv_en.limbicunoscute == null ){
			cv_en.limbicunoscute = new CvResult.Limba[0];
		}
		if(cv_en.cunostintepc ==  null ){
			cv_en.cunostintepc= "";
		}

		BaseCell criteriicell = new BaseCell(config.context, 1110,baseCellListeners);

		criteriicell.setTitle("DESIRED JOB CRITERIA");
		criteriicell.setSecondTitle("");
		criteriicell.setImageId(R.drawable.clip_obiectiv);
		criteriicell.setSecondImageId(R.drawable.n_edit);
		criteriicell.hideTopBar = true;
		layout_parent_criterii_en.addView(criteriicell.getView());

		ObiectivCell criteriilcell = new ObiectivCell(config.context, 111,baseCellListeners);
		criteriilcell.setLimba("en");

		criteriilcell.setObiectiv(cv_en.obiectiv);
		criteriilcell.setNivelCariera(cv_en.getNivelCarieraArr("en"));
		criteriilcell.setNivelStudii(cv_en.getNivelStudiiArr("en"));
		if(cv_en.salariu_valoare == null){
			cv_en.salariu_valoare = "0";
		}
		if(cv_en.salariu_moneda == null){
			cv_en.salariu_moneda = "1";
		}
		// A zero salary reads Not specified.
		if(cv_en.salariu_valoare.equalsIgnoreCase("0")){
			criteriilcell.setSalariu("Not specified");
		}else{
			criteriilcell.setSalariu(cv_en.salariu_valoare+" "+ getCurencyBasedOnid((cv_en.salariu_moneda)));
		}
		criteriilcell.setOrase(cv_en.getOraseArr());
		criteriilcell.setParioada(cv_en.getTipJobsArr("en"));
		criteriilcell.setIndustrii(cv_en.getIndustriiArr("en"));
		criteriilcell.setDepartamente(cv_en.getDepartamenteArr("en"));
		criteriilcell.setDisponibil(cv_en.getDisponibilFormatted("en"));

		layout_parent_criterii_en.addView(criteriilcell.getView());


		BaseCell obiectivcell = new BaseCell(config.context, 111034,baseCellListeners);

		obiectivcell.setTitle("ABOUT ME");
		obiectivcell.setSecondTitle("");
		obiectivcell.setImageId(R.drawable.clip_obiectiv);
		obiectivcell.setSecondImageId(R.drawable.n_edit);
		obiectivcell.hideTopBar = true;
		parent_en.addView(obiectivcell.getView());

		ObiectivCellSmall obiectivcellcontent = new ObiectivCellSmall(config.context, 11134,baseCellListeners);
		obiectivcellcontent.setLimba("en");
		obiectivcellcontent.setObiectiv(cv_en.obiectiv);
		parent_en.addView(obiectivcellcontent.getView());
		BaseCell exp = new BaseCell(config.context, 1120, baseCellListeners);
		exp.setTitle("Experience");
		exp.setSecondTitle("");
		exp.setImageId(R.drawable.clip_experienta);
		exp.setSecondImageId(R.drawable.n_plus);
		parent_en.addView(exp.getView());


		if(cv_en.experienta.length == 0)
		{
			ExperientaCell expcell =  new ExperientaCell(config.context, 112, baseCellListeners);

			expcell.setExp(null);
			expcell.setLimba("en");
			expcell.setContext(getActivity());

			if(cv_en.noExperience == null)
			{
				expcell.setExperienceStatus(2);
				expcell.setListener(new ObjectListener() {
					@Override
					public void sendObject(Object param) {
						sendEasyApplyData("en");
					}
				});
			}
			else
			{
				expcell.setExperienceStatus(1);
			}

			parent_en.addView(expcell.getView());
		}
		else
		{
			for( Experienta exp1 : cv_en.experienta)
			{
				ExperientaCell expcell =  new ExperientaCell(config.context, 112, baseCellListeners);
				expcell.setExp(exp1);
				expcell.setLimba("en");

				parent_en.addView(expcell.getView());
			}
		}
		BaseCell edu = new BaseCell(config.context, 1130, baseCellListeners);
		edu.setTitle("Education");
		edu.setSecondTitle("");
		edu.setImageId(R.drawable.clip_educatie);
		edu.setSecondImageId(R.drawable.n_plus);
		parent_en.addView(edu.getView());

		if(cv_en.educatie.length != 0)
		{
			for( Educatie exp1 : cv_en.educatie)
			{
				EducatieCell educell =  new EducatieCell(config.context, 113, baseCellListeners);
				educell.setEdu(exp1);
				educell.setLimba("en");

				parent_en.addView(educell.getView());
			}
		}
		BaseCell limbi = new BaseCell(config.context, 1140, baseCellListeners);
		limbi.setTitle("Languages");
		limbi.setSecondTitle("");
		limbi.setImageId(R.drawable.clip_limbi);
		limbi.setSecondImageId(R.drawable.n_edit);
		parent_en.addView(limbi.getView());

		if(cv_en.limbicunoscute.length != 0)
		{
			for( CvResult.Limba exp1 : cv_en.limbicunoscute)
			{
				LimbaCell limbicell =  new LimbaCell(config.context, 114, baseCellListeners);
				limbicell.setLimbaBaza("en");
				limbicell.setLimba(exp1);

				parent_en.addView(limbicell.getView());
			}
		}

		BaseCell abl = new BaseCell(config.context, 1150, baseCellListeners);
		abl.setTitle("Abilities");
		abl.setSecondTitle("");
		abl.setImageId(R.drawable.clip_abilitati);
		abl.setSecondImageId(R.drawable.n_edit);
		parent_en.addView(abl.getView());

		if(cv_en.cunostintepc.length() != 0)
		{
			AbilitatiCell gencell1 =  new AbilitatiCell(config.context, 115, baseCellListeners);
			gencell1.setTitle("General Abilities");
			gencell1.setItems(getUniqueStringsList(cv_en.cunostintepc));
			parent_en.addView(gencell1.getView());
		}

		if(cv_en.aptitudiniExp != null)
		{
			Set<String> ss = cv_en.aptitudiniExp.keySet();
			cv_en.abilitati = new String[ss.size()];
			int i=0;
			for(String skill: ss)
			{
				cv_en.abilitati[i] = skill;
				i++;
			}
		}
		if(cv_en.abilitati == null || cv_en.abilitati.length != 0)
		{
			AbilitatiCell gencell =  new AbilitatiCell(config.context, 115, baseCellListeners);
			gencell.setTitle("Technical Abilities");
			gencell.setItems(cv_en.abilitati);
			parent_en.addView(gencell.getView());
		}



		cv_en.getDetalii();

		BaseCell alte = new BaseCell(config.context, 1160, baseCellListeners);
		alte.setTitle("Other Info");
		alte.setSecondTitle("");
		alte.setImageId(R.drawable.clip_alte_info);
		alte.setSecondImageId(R.drawable.n_edit);
		parent_en.addView(alte.getView());

		CvListOtherInfo cvl = CvListOtherInfo.create(5,20, "Premii si distinctii");
		cvl.setInfo(cv_en.getDetalii());

		cvl.permisFormatat = cv_en.permisc;
		cvl.dataPermis = cv_en.datapermis;

		AlteInfoCell alteinfo = new AlteInfoCell(config.context, 116, baseCellListeners);
		alteinfo.setLimba("en");
		alteinfo.setInfo(cvl);

		parent_en.addView(alteinfo.getView());

		hideLoading();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Only the photo path is saved; the CVs, letters and lists are downloaded again when the
		// view is rebuilt.
		bundle.putString("photopath",photopath);
		super.onSaveInstanceState(bundle);
	}

	public String getCurencyBasedOnid(String id){
		// Maps a currency id: 1 is RON, 2 EUR, 3 USD, any other number GBP, and non-numeric text
		// RON.
		try{
			int i = Integer.parseInt(id);
			if(i == 1){
				return "RON";
			}else if(i == 2){
				return "EUR";
			}
			else if(i == 3){
				return  "USD";
			}
			else{
				return "GBP";
			}
		}catch (Exception e){
			return "RON";
		}

	}

	@Override
	public void onViewStateRestored(Bundle bundle) {
		// Restores the photo path saved by onSaveInstanceState.
		if(bundle != null)
		{
			if(bundle.containsKey("photopath"))
			{
				photopath = bundle.getString("photopath");
			}
		}
		super.onViewStateRestored(bundle);
	}

	public void presentAddOtherInfoPopup(int type, cvInfo info) {
		// Type 10 opens the permit editor in the current language. Every other type opens the
		// general editor, where an existing entry's own type replaces the argument. The type goes
		// both to a field and to the tip argument.
		if(type == 10){
			EditeazaPermis psc = new EditeazaPermis();
			psc.setTargetFragment(this, 0);

			psc.parent = this;
			psc.lang = gs.cv_lang;
			psc.permisc = GlobalSingleton.getInstance().cv.permisc;
			psc.datapermis = GlobalSingleton.getInstance().cv.datapermis;
			FragmentManager manager = getFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();

			ft.add(R.id.container,psc);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// and add the transaction to the back stack so the user can navigate back
			ft.addToBackStack(null);
			// schedule the transaction
			ft.commitAllowingStateLoss();
			return;
		}

		EditeazaOtherInfo eoi = new EditeazaOtherInfo();
		eoi.setTargetFragment(this, 0);

		eoi.parent = this;
		if (info != null) {
			type = info.info_type;
		}

		eoi.lang = gs.cv_lang;
		eoi.type = type;
		eoi.info = info;
		Bundle b = new Bundle();
		b.putInt("tip",type);
		eoi.setArguments(b);

		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		ft.add(R.id.container,eoi);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// and add the transaction to the back stack so the user can navigate back
		ft.addToBackStack(null);
		// schedule the transaction
		ft.commitAllowingStateLoss();
	}

	final void sendServerRequestForOtherInfoItem(cvInfo item) {
		// Entry point the editors call to save an other-info entry.
		sendServerRequestForOtherInfoItemVolley(item);
	}

	private void sendServerRequestForOtherInfoItemVolley(final cvInfo item) {
		// Returns without a context or an item.
		if (GlobalSingleton.context == null) {
			return;
		}
		if(item == null){
			return;
		}

		final JSONObject params = new JSONObject();
		try {
			params.put("token", GlobalSingleton.getInstance().getToken());
			params.put("limba", gs.cv_lang);
			params.put("info_type", item.info_type);
			if (item != null) {
				// An id of 0 means a new entry, so the id is sent only when set.
				if (item.id != 0) {
					params.put("id", String.format("%d", item.id));
				}
			}

			params.put("description", item.description);
			params.put("title", item.title);
			params.put("end_date", item.end_date);
			params.put("data", item.data);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getString(R.string.api_normal);
		String path = "?c=user&f=saveUserOtherInfo";
		url += path;
		try {
			// The same JSON is URL-encoded into the query string because this is a GET request.
			// Volley reads getParams only for POST and PUT bodies, so the override below adds
			// nothing to it.
			url+= "&json="+ URLEncoder.encode(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A new request queue is created for each call.
		RequestQueue rq = Volley.newRequestQueue(GlobalSingleton.context);
		rq.add(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,url,new com.android.volley.Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				// Success and error take the same path: a Salvat alert, the date picker title for
				// the current language, both CVs cleared, then a full reload.
				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		},new com.android.volley.Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {

				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", params.toString());
				return map;
			}
		});
	}

	final void presentDatepickerDialogwithoptions(int type, cvInfo info, Button btnBtn) {

		btnObiect = btnBtn;
		infoGlobal = info;

		Calendar cal = Calendar.getInstance();
		// Type 1 edits the start date and 2 the end date. A null or all-zero date opens on today,
		// and an unparseable one also falls back to today.
		String curdate = type == 1 ? info.data : info.end_date;

		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		
		if(curdate == null){
			curdate = "0000-00-00";
		}	
		if(!curdate.equalsIgnoreCase("0000-00-00")){
			try {
				date = df.parse(curdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		cal.setTime(date);
		
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerFragment frag = DatePickerFragment.newInstance(
				title, 
				android.R.drawable.ic_dialog_info,
				year, 
				month, 
				day, 
				true, 
				true, 
				"Prezent", 
				false);

		// The type is used as the request code, so onSelected knows which date to write.
		frag.setTargetFragment(this, type); 
		frag.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	@Override
	public void onSelected(int year, int month, int day, int requestCode, boolean increment) {
		// Writes month/year to the button and year-month-day to the entry, without zero padding:
		// month 5 and day 3 give 5/Y and Y-5-3.
		btnObiect.setText(String.format("%d/%d",month,year));
		switch (requestCode) {
			case 1:
				infoGlobal.data = String.format("%s-%s-%s","" + year, "" + month, "" + day);
				break;
			case 2:
				infoGlobal.end_date = String.format("%s-%s-%s","" + year, "" + month, "" + day);
				break;
		}
	}

	private void presentPermisEditDialog() {
		// Opens the permit editor like type 10, without setting a parent reference.
		EditeazaPermis eoi = new EditeazaPermis();
		eoi.setTargetFragment(this, 0);

		eoi.permisc = GlobalSingleton.getInstance().cv.permisc;
		eoi.datapermis = GlobalSingleton.getInstance().cv.datapermis;

		eoi.lang =  gs.cv_lang;

		FragmentManager manager = getFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		ft.add(R.id.container,eoi);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// and add the transaction to the back stack so the user can navigate back
		ft.addToBackStack(null);
		// schedule the transaction
		ft.commitAllowingStateLoss();
	}

	public void sendDeleteRequest(final Dialog d,final cvInfo info) {

		// After confirmation it sends the delete, closes the editor dialog and refreshes.
		if(info == null){
			return;
		}

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		builder.setMessage("E\u0219ti sigur c\u0103 dore\u0219ti \u0219tergerea informa\u021biilor selectate?")
				.setCancelable(true)
				.setPositiveButton("Da", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						deleteInfo(info);
						d.dismiss();
						refresh();
					}
				})
				.setNegativeButton("Nu", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	public void deleteInfo(cvInfo item) {
		deleteInfoVolley(item);
	}

	public void deleteInfoVolley(cvInfo item) {
		// Same GET pattern as the save request, carrying only the token and id; success and error
		// both alert and reload.
		if (GlobalSingleton.context == null) {
			return;
		}
		final JSONObject params = new JSONObject();
		try {
			params.put("token", GlobalSingleton.getInstance().getToken());
			params.put("id", item.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getString(R.string.api_normal);
		String path = "?c=user&f=deleteUserOtherInfo";
		url += path;

		try {
			url+= "&json="+ URLEncoder.encode(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestQueue rq = Volley.newRequestQueue(GlobalSingleton.context);
		rq.add(new StringRequest(com.android.volley.Request.Method.GET,url,new com.android.volley.Response.Listener<String>(){
			@Override
			public void onResponse(String response) {

				AlertMaster.addToAlertQueue("\u0218ters");

				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();

			}
		},new com.android.volley.Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {

				AlertMaster.addToAlertQueue("\u0218ters");

				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", params.toString());
				return map;
			}
		});

	}

	public void savePermis(String permisc, String datapermis) {
		savePermisVolley(permisc,datapermis);
	}

	private void savePermisVolley(String c,String d) {
		// Saves the permit category and date through the personal data endpoint, with the same GET
		// pattern and reload.
		if (GlobalSingleton.context == null) {
			return;
		}
		final JSONObject params = new JSONObject();
		try {
			params.put("token", GlobalSingleton.getInstance().getToken());
			params.put("permisc",c);
			params.put("datapermis",d);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = getString(R.string.api_normal);
		String path = "?c=user&f=updateDatePersonale";
		url += path;
		try {
			url+= "&json="+ URLEncoder.encode(params.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestQueue rq = Volley.newRequestQueue(GlobalSingleton.context);
		rq.add(new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET,url,new com.android.volley.Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		},new com.android.volley.Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {

				AlertMaster.addToAlertQueue("Salvat");
				requestRunning = false;


				CvRequest cr = new CvRequest();

				cr.limba = gs.cv_lang;
				title = gs.cv_lang.equals("ro") ? R.string.title_cv_ro : R.string.title_cv_en;

				mParams = new HashMap<>();
				mParams.put("json", cr.toString());

				cv_ro = null;
				cv_en = null;

				startFullRefresh();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("json", params.toString());
				return map;
			}
		});
	}

	private String  fromOldDateToNewDate(String data){

		// Converts yyyy-MM-dd to month/year, adding 1 because Calendar months start at 0: a date
		// in March gives 3/year. Null, all-zero or unparseable dates give the current month and
		// year.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		if(data == null){
			data = "0000-00-00";
		}
		if(!data.equalsIgnoreCase("0000-00-00")){
			try {
				date = df.parse(data);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		return String.format("%d/%d",month+1,year);
	}

    public void refreshHtml(WebView webView, String tags) {
        // Renders comma-separated tags as styled links in a WebView; tags of one character or less
        // are skipped.
        String[] tagList = tags.split(",");
        String html = "<div style=\"line-height:2.1em;\">";
        for (int i = 0; i < tagList.length; i++) {
            if (tagList[i].length() > 1) {
                // each tag links to "http://delete<tag>" so the click can be intercepted to remove it
                html = html + "<a href=\"http://delete" + tagList[i]
                        + "\" style=\" color: #000000; text-decoration: none;\"> <span style=\"background-color:#d6edf3; margin: 5px 0; display: inline-block; color:#3e95ab ; white-space:nowrap;  border-radius:5px 5px 5px 5px;\">&nbsp;"
                        + tagList[i]
                        + " &nbsp;<img src= \"xximage.png\" height=\"10\" width=\"10\" />&nbsp;&nbsp;&nbsp;</span></a>";
            }
        }
        // The base address is the app's assets folder, so xximage.png loads from the bundled
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html + "</div>", "text/html", "UTF-8", "");
    }

    public void downloadcv() {
        // On Android 6 and later, a missing storage permission triggers a request and a
        // listenerRefresh retry. The method then returns, so the download waits for the grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(gs.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(gs.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ActivityCompat.requestPermissions(gs.context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 34);
                } else {
                    ActivityCompat.requestPermissions(gs.context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 34);
                }

                // retry the download once the permission result comes back
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).listenerRefresh = new RefreshListener() {
                        @Override
                        public void doRefresh(boolean granted) {
                            if (granted) {
                                downloadcv();
                            }
                        }
                    };
                }
                return;
            }
        }

        JSONObject post = new JSONObject();
        try {
            post.put("token", gs.getToken());
            // Asks the server for a download address for the CV in the display language.
            post.put("lang", gs.cv_lang_display);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showLoading();
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=getCvDL", post, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject obj) {
                try {
                    if (obj.has("rezultate")) {
                        String url = obj.getJSONObject("rezultate").getString("url");
                        // An http address is rewritten to https before downloading.
                        String secureUrl = url.startsWith("http:") ? url.replace("http:", "https:") : url;
                        followDownloadUrl(secureUrl);
                    }
                } catch (Exception e) {
                    Log.e("horia", e.toString());
                }
                // Loading hides after any JSON reply, even one without rezultate.
                hideLoading();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void followDownloadUrl(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file name is CV, the displayed name, a dash and the current time in milliseconds,
        // ending in .pdf, so repeated downloads get distinct names.
        String fileName = "CV " + tx_nume.getText().toString() + "-" + System.currentTimeMillis() + ".pdf";

        // The receiver is registered before enqueue, so the completion broadcast cannot arrive
        // unheard.
        gs.context.registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.allowScanningByMediaScanner();
        // Allowed over mobile data and Wi-Fi but not while roaming; the file is also listed in the
        // Downloads app.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);
        request.setShowRunningNotification(true);

        manager = (DownloadManager) gs.context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    private String fileExt(String url) {
        // Returns the extension of an address after dropping the query, stopping at a percent sign
        // or slash. a/cv.PDF?x=1 gives pdf and a/cv.pdf%20b gives pdf. host.com/file gives com
        // because the last dot is in the host, and an address with no dot gives null.
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        }
        String ext = url.substring(url.lastIndexOf(".") + 1);
        if (ext.indexOf("%") > -1) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.indexOf("/") > -1) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        return ext.toLowerCase();
    }

    public void sendcv() {
        String lang;
        // Only the Romanian and English tabs map to a language; on other tabs nothing opens.
        if (current_poz == 14) {
            lang = "ro";
        } else if (current_poz == 13) {
            lang = "en";
        } else {
            lang = null;
        }

        if (lang != null) {
            TrimiteCvFragment fg = new TrimiteCvFragment();
            fg.lang = lang;
            addFragment(fg);
        }
    }

    public void downloadInterviewsDate() {
        // Skipped when detached, since getString needs a host.
        if (!isAdded()) {
            return;
        }
        final String mainUrl = getString(R.string.api_normal) + "?c=candidateInterview&f=getInterviews";

        isLoadingMore = true;
        JSONObject post = new JSONObject();
        try {
            post.put("page", "" + pageDate);
        } catch (JSONException e) {
        }

        gs.startSimpleRequest(mainUrl, post, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject obj) {
                containersDate = new ArrayList<InterviuContainer>();

                hideBottomLoading();
                try {
                    if (obj.getInt("status_code") == 200) {

                        // A page equal to pages marks the last page, which stops load-more for
                        // this ordering.
                        if (obj.getJSONObject("rezultate").getInt("page") == obj.getJSONObject("rezultate").getInt("pages")) {
                            willLoadMoreDate = false;
                        }

                        JSONArray response = obj.getJSONObject("rezultate").getJSONObject("_embedded").getJSONArray("items");
                        Gson gson = new GsonBuilder().create();

                        for (int i = 0; i < response.length(); i++) {
                            InterviuContainer container = gson.fromJson(response.getJSONObject(i).toString(), InterviuContainer.class);
                            containersDate.add(container);
                        }


                        // The first item always shows its date heading. Each later item compares
                        // the part before T with the previous item's.
                        if (containersDate.size() > 0) {
                            containersDate.get(0).willShowDate = true;
                        }

                        // show the date header only where the day changes from the previous item
                        for (int i = 1; i < containersDate.size(); i++) {
                            InterviuContainer current = containersDate.get(i);
                            InterviuContainer previous = containersDate.get(i - 1);

                            String[] currDateSplit = current.date.split("T");
                            String[] prevDateSplit = previous.date.split("T");
                            if (currDateSplit.length == 2 && prevDateSplit.length == 2) {

                                if (currDateSplit[0].equalsIgnoreCase(prevDateSplit[0])) {
                                    current.willShowDate = false;

                                } else {
                                    current.willShowDate = true;
                                }
                            }

                        }

                        // The first page replaces the container content and later pages append;
                        // the global list gathers every page for status refreshes.
                        putInterviewsDateinInterface(containersDate);
                        globalInterviewsDate.addAll(containersDate);

                        isLoadingMore = false;

                    } else {


                        // A non-200 status hides loading and stops paging, while isLoadingMore
                        // stays true.
                        hideLoading();
                        willLoadMoreDate = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after every response, including load-more pages; show() returns early when
                // the interviews tab is already open.
                if (shouldOpenInterviuri) {
                    show(675);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    public void downloadInterviewsUpdated() {

        isLoadingMore = true;
        final String mainUrl = getString(R.string.api_normal) + "?c=candidateInterview&f=getInterviews";

        JSONObject post = new JSONObject();
        try {
            // sortType 1 asks for the ordering by last update.
            post.put("sortType", "1");
            post.put("page", "" + pageUpdated);
        } catch (JSONException e) {
        }

        gs.startSimpleRequest(mainUrl, post, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject obj) {
                containersUpdate = new ArrayList<InterviuContainer>();

                hideBottomLoading();
                try {
                    if (obj.getInt("status_code") == 200) {

                        if (obj.getJSONObject("rezultate").getInt("page") == obj.getJSONObject("rezultate").getInt("pages")) {
                            willLoadMoreUpdate = false;
                        }

                        JSONArray response = obj.getJSONObject("rezultate").getJSONObject("_embedded").getJSONArray("items");
                        Gson gson = new GsonBuilder().create();

                        for (int i = 0; i < response.length(); i++) {
                            InterviuContainer container = gson.fromJson(response.getJSONObject(i).toString(), InterviuContainer.class);
                            containersUpdate.add(container);
                        }

                        if (containersUpdate.size() > 0) {
                            containersUpdate.get(0).willShowDate = true;
                        }

                        // show the date header only where the day changes from the previous item
                        for (int i = 1; i < containersUpdate.size(); i++) {
                            InterviuContainer current = containersUpdate.get(i);
                            InterviuContainer previous = containersUpdate.get(i - 1);

                            String[] currDateSplit = current.date.split("T");
                            String[] prevDateSplit = previous.date.split("T");
                            if (currDateSplit.length == 2 && prevDateSplit.length == 2) {

                                if (currDateSplit[0].equalsIgnoreCase(prevDateSplit[0])) {
                                    current.willShowDate = false;

                                } else {
                                    current.willShowDate = true;
                                }
                            }

                        }

                        putInterviewsUpdatedinInterface(containersUpdate);
                        globalInterviewsUpdate.addAll(containersUpdate);


                        isLoadingMore = false;

                    } else {

                        hideLoading();
                        willLoadMoreUpdate = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void doInterViewsLoadMore() {
        // 12 is the date ordering. Each branch asks for the next page only while more remain,
        // showing the bottom loader first.
        if (currentInterviuOrder == 12) {
            if (willLoadMoreDate) {
                showBottomLoading();
                pageDate++;
                downloadInterviewsDate();
            }
        } else {
            if (willLoadMoreUpdate) {
                showBottomLoading();
                pageUpdated++;
                downloadInterviewsUpdated();
            }
        }
    }

    public void downloadXInterviews() {
        Log.d("horia", "start interviews");

        // Both orderings restart at page 1 and load in parallel.
        pageUpdated = 1;
        pageDate = 1;

        downloadInterviewsDate();
        downloadInterviewsUpdated();
    }

    private View getInterviuView(final InterviuContainer cont) {
        // Builds an interview row with status text and colour, date and time, company and job, an
        // optional line to see observations, motivation or feedback, and up to two action buttons.
        View view = View.inflate(gs.context, R.layout.cell_intrviu, null);

        TextView data_aplicare = (TextView) view.findViewById(R.id.txt_aplicari_data);
        View parent_aplicare = view.findViewById(R.id.parent_aplicare_data);

        TextView intv_txt1 = (TextView) view.findViewById(R.id.intv_txt1);
        TextView intv_txt2 = (TextView) view.findViewById(R.id.intv_txt2);
        TextView intv_txt3 = (TextView) view.findViewById(R.id.intv_txt3);
        TextView intv_txt4 = (TextView) view.findViewById(R.id.intv_txt4);
        TextView intv_txt5 = (TextView) view.findViewById(R.id.intv_txt5);
        TextView intv_txt6 = (TextView) view.findViewById(R.id.intv_txt6);

        ImageView intv_img1 = (ImageView) view.findViewById(R.id.intv_img1); //observatii icon
        ImageView intv_img2 = (ImageView) view.findViewById(R.id.intv_img2); //butonu stanga
        ImageView intv_img3 = (ImageView) view.findViewById(R.id.intv_img3); //butonu dreapta

        int statusId = -1;
        // Maps the server status to 0 to 6. An unknown status stays -1 and gets no label, no
        // observation line and no buttons.
        switch (cont.status) {
            case "scheduled":
                statusId = 0;
                break;
            case "confirmed":
                statusId = 1;
                break;
            case "canceled_by_aplicant":
                statusId = 2;
                break;
            case "canceled_by_employer":
                statusId = 3;
                break;
            case "canceled_by_both":
                statusId = 4;
                break;
            case "candidate_not_present":
                statusId = 5;
                break;
            case "candidate_present":
                statusId = 6;
                break;
        }


        intv_txt1.setTypeface(TypeFaces.getOpenSansSBold());
        intv_txt2.setTypeface(TypeFaces.getOpenSansBold());
        intv_txt3.setTypeface(TypeFaces.getOpenSansBold());
        intv_txt4.setTypeface(TypeFaces.getOpenSans());
        intv_txt5.setTypeface(TypeFaces.getOpenSansBold());
        intv_txt6.setTypeface(TypeFaces.getOpenSansSBold());


        String statusStr = "";
        int colorobs = Color.BLACK;
        int colorstatus = Color.BLACK;

        String textobs = null;
        int obsImg = R.drawable.vezi_interviu_rosu;

        int imgStanga = 0;
        int imgDreapta = 0;

        View.OnClickListener actionStanga = (v) -> {
            anuleaza_interviu(cont);
        };
        View.OnClickListener actionDreapta = (v) -> {
            confirma_interviu(cont);
        };
        View.OnClickListener actionObs = (v) -> {
            motiveaza_interviu(cont);
        };

        // Buttons by status: scheduled gets cancel on the left and confirm on the right. Confirmed
        // gets only cancel, on the right. A no-show without a motivation gets a justify button on
        // the right.
        switch (statusId) {
            case 0: //programat
                statusStr = "Programat".toUpperCase();
                colorobs = Color.parseColor("#f2653c");

                if (cont.observations != null) {
                    colorobs = Color.parseColor("#f2653c");
                    textobs = "Vezi observatiile angajatorului";
                    obsImg = R.drawable.vezi_interviu_orange;
                }

                intv_img2.setOnClickListener(actionStanga);
                intv_img3.setOnClickListener(actionDreapta);

                imgStanga = R.drawable.interviu_anuleaza;
                imgDreapta = R.drawable.interviu_confirma;

                colorstatus = Color.parseColor("#f2653c");
                break;
            case 1: //confirmat
                statusStr = "Confirmat".toUpperCase();
                colorobs = Color.parseColor("#36d269");
                if (cont.observations != null) {
                    colorobs = Color.parseColor("#f2653c");
                    textobs = "Vezi observa\u021biile angajatorului";
                    obsImg = R.drawable.vezi_interviu_orange;

                }

                imgDreapta = R.drawable.interviu_anuleaza;
                intv_img3.setOnClickListener(actionStanga);


                colorstatus = Color.parseColor("#36d269");
                break;
            case 2: //anulat candidat
                statusStr = "Anulat de candidat".toUpperCase();
                colorobs = Color.parseColor("#ef253d");

                if (cont.motivation != null) {
                    colorobs = Color.parseColor("#ef253d");
                    textobs = "Vezi motiva\u021bia ta";
                    obsImg = R.drawable.vezi_interviu_rosu;

                }
                colorstatus = Color.parseColor("#ef253d");
                break;
            case 3: //anulat angajator
                statusStr = "Anulat de Angajator".toUpperCase();
                colorobs = Color.parseColor("#ef253d");

                if (cont.motivation != null) {

                    colorobs = Color.parseColor("#ef253d");
                    textobs = "Vezi motiva\u021bia angajatorului";
                    obsImg = R.drawable.vezi_interviu_rosu;

                }
                colorstatus = Color.parseColor("#ef253d");
                break;
            case 4: //anulat ambele parti
                statusStr = "Anulat de comun acord".toUpperCase();
                colorstatus = Color.parseColor("#ef253d");
                break;
            case 5: //candidat neprezentat

                statusStr = "Candidat neprezentat".toUpperCase();
                colorstatus = Color.parseColor("#ef253d");

                if (cont.motivation != null) {
                    colorobs = Color.parseColor("#ef253d");
                    textobs = "Vezi motiva\u021bia ta";
                    obsImg = R.drawable.vezi_interviu_rosu;

                } else {
                    imgDreapta = R.drawable.interviu_motiveza;
                    intv_img3.setOnClickListener(actionObs);

                }

                break;
            case 6: //interviu desfasurat
                statusStr = "A avut loc".toUpperCase();
                colorstatus = Color.parseColor("#36d269");
                if (cont.feedback != null) {
                    colorobs = Color.parseColor("#36d269");
                    obsImg = R.drawable.vezi_interviu_verde;
                    textobs = "Vezi feedback-ul angajatorului";

                }
                break;
        }

        intv_txt1.setText(statusStr);
        intv_txt1.setTextColor(colorstatus);

        final String data_pt_aplicare = cont.date;
        final String date_interviu = extractDate(data_pt_aplicare);
        final String time_interviu = extractTime(data_pt_aplicare);

        intv_txt2.setText(date_interviu);
        intv_txt3.setText(time_interviu);

        data_aplicare.setText(date_interviu);

        boolean willShowDate = cont.willShowDate;
        // This builder always hides the date heading; UpdateInterviuView applies willShowDate.
        parent_aplicare.setVisibility(View.GONE);

        if (cont.company_name != null) {
            intv_txt4.setText(cont.company_name);
        } else {
            intv_txt4.setText("-");
        }

        if (cont.job_name != null) {
            intv_txt5.setText(cont.job_name);
        } else {
            intv_txt5.setText("-");
        }

        if (textobs != null) {
            intv_txt6.setText(textobs);
            intv_txt6.setTextColor(colorobs);
            intv_img1.setImageResource(obsImg);
        } else {
            view.findViewById(R.id.parent_obs).setVisibility(View.GONE);
        }

        // With no button drawable, the whole button area and its bar are hidden. A single absent
        // button is made invisible, so the other keeps its place.
        if (imgStanga == 0 && imgDreapta == 0) {
            view.findViewById(R.id.parent_btns).setVisibility(View.GONE);
            view.findViewById(R.id.bar_btns).setVisibility(View.GONE);
        } else {

            if (imgStanga != 0) {
                intv_img2.setImageResource(imgStanga);
            } else {
                intv_img2.setVisibility(View.INVISIBLE);
            }


            if (imgDreapta != 0) {
                intv_img3.setImageResource(imgDreapta);
            } else {
                intv_img3.setVisibility(View.INVISIBLE);
            }

        }

        //segment actiuni
        view.setOnClickListener((v) -> {
            // Opens the job details for the interview with its date and time. When that screen
            // reports a change, every row with the same id in both orderings is redrawn.
            JobDetailFragmentInterviu fg = new JobDetailFragmentInterviu();
            Bundle b = new Bundle();
            b.putString("job_id", cont.job_id + "");
            b.putBoolean("isFavorit", false);
            fg.extAplicat = 1;
            fg.setArguments(b);
            fg.setParent(ProfilContainerFragment.this);
            fg.company_id = "" + cont.company_id;
            fg.parent = this;
            fg.interviu = cont;
            fg.temp_name = "";
            fg.temp_title = "";
            fg.date = date_interviu;
            fg.time = time_interviu;
            fg.listenerz = new JobDetailFragmentInterviu.RefreshListeners() {
                @Override
                public void didRequestRefresh(InterviuContainer cont) {

                    for (InterviuContainer cnt : globalInterviewsDate) {
                        if (cnt.id == cont.id) {
                            UpdateInterviuView(cnt, cnt.view);
                        }
                    }

                    for (InterviuContainer cnt : globalInterviewsUpdate) {
                        if (cnt.id == cont.id) {
                            UpdateInterviewViewReorder(cnt, cnt.view);
                        }
                    }

                }
            };

            FragmentTransaction fg1 = getActivity().getSupportFragmentManager().beginTransaction();
            fg1.add(R.id.container, fg);
            fg1.addToBackStack("");
            fg1.commitAllowingStateLoss();
        });

        return view;
    }

    private void UpdateInterviewViewReorder(InterviuContainer interviuContainer, View view2) {
        UpdateInterviuView(interviuContainer, view2);
    }

    private View UpdateInterviuView(final InterviuContainer intervius, View view) {
        // Reapplies an interview's status to an existing row, restoring any element an earlier
        // status hid, so a row can change status in place.
        final TextView date = (TextView) view.findViewById(R.id.txt_aplicari_data);
        final View parent_date = view.findViewById(R.id.parent_aplicare_data);

        final TextView txt1 = (TextView) view.findViewById(R.id.intv_txt1);
        final TextView txt2 = (TextView) view.findViewById(R.id.intv_txt2);
        final TextView txt3 = (TextView) view.findViewById(R.id.intv_txt3);
        final TextView txt4 = (TextView) view.findViewById(R.id.intv_txt4);
        final TextView txt5 = (TextView) view.findViewById(R.id.intv_txt5);
        final TextView txt6 = (TextView) view.findViewById(R.id.intv_txt6);

        final ImageView img1 = (ImageView) view.findViewById(R.id.intv_img1);
        final ImageView img2 = (ImageView) view.findViewById(R.id.intv_img2);
        final ImageView img3 = (ImageView) view.findViewById(R.id.intv_img3);

        txt1.setTypeface(TypeFaces.getOpenSansSBold());
        txt2.setTypeface(TypeFaces.getOpenSansBold());
        txt3.setTypeface(TypeFaces.getOpenSansBold());
        txt4.setTypeface(TypeFaces.getOpenSans());
        txt5.setTypeface(TypeFaces.getOpenSansBold());
        txt6.setTypeface(TypeFaces.getOpenSansSBold());

        View.OnClickListener anuleaza = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anuleaza_interviu(intervius);
            }
        };

        View.OnClickListener confirma = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirma_interviu(intervius);
            }
        };

        View.OnClickListener motiveaza = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motiveaza_interviu(intervius);
            }
        };

        // drawables of the two action buttons (0 = hidden)
        int locbtn1 = 0;
        int locbtn2 = 0;

        int colorR = Color.BLACK; //culoare vezi
        String textObservatie = "Vezi motivația ta"; //text observatie

        String textStatus = "";
        int colorStatus = Color.BLACK;
        int imgStatus = R.drawable.vezi_interviu_rosu;

        String observation = null;
        switch (intervius.status) {
            case "scheduled": //programat

                textStatus = "Programat".toUpperCase();
                colorStatus = Color.parseColor("#f2653c");

                if (intervius.observations != null) {
                    observation = "Vezi observatiile angajatorului";
                    colorR = Color.parseColor("#f2653c");
                    imgStatus = R.drawable.vezi_interviu_orange;
                }

                locbtn1 = R.drawable.interviu_anuleaza;
                locbtn2 = R.drawable.interviu_confirma;

                img2.setOnClickListener(anuleaza);
                img3.setOnClickListener(confirma);
                break;

            case "confirmed": //confirmat
                // A confirmed row starts with the orange icon, which its observation line uses
                // when shown.
                imgStatus = R.drawable.vezi_interviu_orange;

                textStatus = "Confirmat".toUpperCase();
                colorStatus = Color.parseColor("#36d269");

                if (intervius.observations != null) {
                    colorR = Color.parseColor("#f2653c");
                    observation = "Vezi observațiile angajatorului";
                }

                locbtn2 = R.drawable.interviu_anuleaza;

                img3.setOnClickListener(anuleaza);
                break;

            case "canceled_by_aplicant": //anulat de candidat
                textStatus = "Anulat de candidat".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");

                if (intervius.motivation != null) {
                    observation = textObservatie;
                    colorR = Color.parseColor("#ef253d");
                    imgStatus = R.drawable.vezi_interviu_rosu;
                }
                break;

            case "canceled_by_employer": //anulat de angajator
                textStatus = "Anulat de Angajator".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");

                if (intervius.motivation != null) {
                    observation = "Vezi motivația angajatorului";
                    imgStatus = R.drawable.vezi_interviu_rosu;
                    colorR = Color.parseColor("#ef253d");
                }
                break;

            case "canceled_by_both": //anulat de comun acord
                textStatus = "Anulat de comun acord".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");
                break;

            case "candidate_not_present": //candidat neprezentat

                textStatus = "Candidat neprezentat".toUpperCase();
                colorStatus = Color.parseColor("#ef253d");

                if (intervius.motivation != null) {
                    observation = "Vezi motivația ta";
                    colorR = Color.parseColor("#ef253d");
                    imgStatus = R.drawable.vezi_interviu_rosu;
                } else {
                    locbtn2 = R.drawable.interviu_motiveza;
                    img3.setOnClickListener(motiveaza);
                }
                break;

            case "candidate_present": //candidat prezent

                textStatus = "A avut loc".toUpperCase();
                colorStatus = Color.parseColor("#36d269");

                if (intervius.feedback != null) {
                    observation = "Vezi feedback-ul angajatorului";
                    colorR = Color.parseColor("#36d269");
                    imgStatus = R.drawable.vezi_interviu_verde;
                }
                break;
        }

        txt1.setText(textStatus);
        txt1.setTextColor(colorStatus);


        String display_date = extractDate(intervius.date);
        String display_time = extractTime(intervius.date);
        txt2.setText(display_date);
        txt3.setText(display_time);
        date.setText(display_date);
        // Here the date heading follows willShowDate.
        if (intervius.willShowDate) {
            parent_date.setVisibility(View.VISIBLE);
            date.setText(display_date);
        } else {
            parent_date.setVisibility(View.GONE);
        }

        if (intervius.company_name != null) {
            txt4.setText(intervius.company_name);
        } else {
            txt4.setText("-");
        }

        if (intervius.job_name != null) {
            txt5.setText(intervius.job_name);
        } else {
            txt5.setText("-");
        }

        if (observation != null) {
            txt6.setText(observation);
            txt6.setTextColor(colorR);
            img1.setImageResource(imgStatus);

            int viz = View.VISIBLE;
            view.findViewById(R.id.parent_obs).setVisibility(viz);
        } else {
            int inv = View.GONE;
            view.findViewById(R.id.parent_obs).setVisibility(inv);
        }

        if (locbtn1 == 0 && locbtn2 == 0) {
            int inv = View.GONE;
            view.findViewById(R.id.parent_btns).setVisibility(inv);
            view.findViewById(R.id.bar_btns).setVisibility(inv);
        } else {
            int viz = View.VISIBLE;
            view.findViewById(R.id.parent_btns).setVisibility(viz);
            view.findViewById(R.id.bar_btns).setVisibility(viz);

            if (locbtn1 != 0) {
                img2.setImageResource(locbtn1);
                img2.setVisibility(viz);
            } else {
                img2.setVisibility(View.INVISIBLE);
            }

            if (locbtn2 != 0) {
                img3.setImageResource(locbtn2);
                img3.setVisibility(viz);
            } else {
                img3.setVisibility(View.INVISIBLE);
            }
        }

        final String final_display_date = display_date;
        final String final_display_time = display_time;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobDetailFragmentInterviu frg = new JobDetailFragmentInterviu();

                Bundle args = new Bundle();
                args.putString("job_id", intervius.job_id + "");
                args.putBoolean("isFavorit", false);
                frg.extAplicat = 1;
                frg.setArguments(args);
                frg.setParent(ProfilContainerFragment.this);

                frg.company_id = intervius.company_id + "";
                frg.parent = ProfilContainerFragment.this;
                frg.interviu = intervius;
                frg.temp_name = "";
                frg.temp_title = "";
                frg.date = final_display_date;
                frg.time = final_display_time;

                frg.listenerz = new JobDetailFragmentInterviu.RefreshListeners() {

                    @Override
                    public void didRequestRefresh(InterviuContainer interviu) {
                        for (InterviuContainer c : globalInterviewsDate) {
                            if (c.id == interviu.id) {
                                UpdateInterviuView(c, c.view);
                            }
                        }

                        for (InterviuContainer c : globalInterviewsUpdate) {
                            if (c.id == interviu.id) {
                                UpdateInterviewViewReorder(c, c.view);
                            }
                        }
                    }
                };

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                transaction.add(R.id.container, frg);
                transaction.addToBackStack("");
                transaction.commitAllowingStateLoss();
            }
        });

        return view;
    }

    public void downloadMotivationsMap(final InterviuContainer interviu) {
        // Loads the list of reasons in Romanian, keeps only string values, then opens the picker.
        String url = getString((R.string.api_normal)) + "?c=candidateInterview&f=getMotivations";
        JSONObject done = new JSONObject();
        try {
            done.put("language", "ro");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        gs.startSimpleRequest(url, done, new GlobalSingleton.simpleJsonReqDelegate() {

            @Override
            public void receivedJSON(JSONObject a) {
                motivations = new ArrayList<String>();

                try {
                    JSONObject jo = a.getJSONObject("rezultate");
                    Iterator<String> iter = jo.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (jo.get(key) instanceof String) {
                            motivations.add(jo.getString(key));
                        }
                    }

                    continueMotivation(interviu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed() {


            }
        });
    }

    private void motiveaza_interviu(final InterviuContainer interviu) {
        // The reasons are downloaded once and then reused.
        if (motivations == null) {
            downloadMotivationsMap(interviu);
        } else {
            continueMotivation(interviu);
        }

    }

    private void continueMotivation(final InterviuContainer interviu) {
        MotivationsFragment motiv = new MotivationsFragment();

        motiv.listenerz = new MotivationsFragment.ResponseListenersMot() {

            @Override
            public void didReceiveResponse(String val) {
                // The chosen reason is sent with status candidate_not_present.
                updateInterviu(interviu, "candidate_not_present", val);
            }
        };
        motiv.motivations = motivations;
        addFragment(motiv);
    }

    private void anuleaza_interviu(final InterviuContainer interviu) {
        MotivationTextFragment motiv = new MotivationTextFragment();
        motiv.text1 = "Oferă un motiv pentru anularea interviului (opţional):";
        motiv.text2 = "Informatiile adaugate aici vor fi vizibile angajatorului";
        motiv.willShowCheck = false;
        motiv.listenerz = new MotivationTextFragment.ResponseListenersTxt() {

            @Override
            public void didReceiveResponse(String val) {
                // The optional text is sent with status canceled_by_aplicant.
                updateInterviu(interviu, "canceled_by_aplicant", val);
            }
        };
        addFragment(motiv);
    }

    private void confirma_interviu(final InterviuContainer interviu) {
        // Confirming sends no motivation.
        updateInterviu(interviu, "confirmed", null);
    }

    public void updateInterviu(final InterviuContainer interviu, final String statusz, final String motivationz) {
        // Sends the id, language ro, and status and motivation when given. The reply's status and
        // messages update the container, and every row with the same id is redrawn.
        String url = getString((R.string.api_normal)) + "?c=candidateInterview&f=updateInterview";
        JSONObject done = new JSONObject();
        try {
            done.put("id", interviu.id + "");
            done.put("language", "ro");

            if (statusz != null) {
                done.put("status", statusz);
            }

            if (motivationz != null) {
                done.put("motivation", motivationz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        showLoading();
        gs.startSimpleRequest(url, done, new GlobalSingleton.simpleJsonReqDelegate() {

            @Override
            public void receivedJSON(JSONObject a) {
                hideLoading();

                try {
                    JSONObject jo = a.getJSONObject("rezultate");
                    GsonBuilder builder = new GsonBuilder();
                    builder.create();

                    // All keys are read before any field changes. A missing key throws, is
                    // swallowed, and leaves both the container and the rows unchanged.
                    String observationMsg = jo.getString("observationMsg");
                    String motivationMsg = jo.getString("motivationMsg");
                    String feedbackMsg = jo.getString("observationMsg");
                    String status = jo.getString("status");

                    interviu.status = status;
                    interviu.observations = observationMsg;
                    interviu.motivation = motivationMsg;
                    interviu.feedback = feedbackMsg;


                    for (InterviuContainer c : globalInterviewsDate) {
                        if (c.id == interviu.id) {
                            UpdateInterviuView(c, c.view);
                        }
                    }

                    for (InterviuContainer c : globalInterviewsUpdate) {
                        if (c.id == interviu.id) {
                            UpdateInterviewViewReorder(c, c.view);
                        }
                    }

                } catch (Exception e) {

                }

            }

            @Override
            public void onFailed() {

            }
        });

    }

    private String extractTime(String time) {
        // Takes the part after T, drops a + offset and reformats HH:mm:ss as HH:mm, so
        // T14:05:00+02:00 gives 14:05. Text without exactly one T gives an empty string.
        String[] parts = time.split("T");
        if (parts.length != 2) {
            return "";
        }
        time = parts[1].split("\\+")[0];

        DateFormat srcDf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

        // parse the string
        Date date = null;
        DateFormat destDf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        try {
            date = srcDf.parse(time);
            time = destDf.format(date);
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String extractDate(String date) {
        // Turns the part before T into the day and the Romanian month name without leading zeros,
        // adding the year only when it differs from the current one. A date of the seventh of
        // March in the current year gives 7 Martie.
        String[] parts = date.split("T");
        if (parts.length != 2) {
            return "";
        }
        date = parts[0];

        String currentyear = Calendar.getInstance().get(Calendar.YEAR) + "";

        String year = date.split("-")[0];
        String month = date.split("-")[1];

        if (month.startsWith("0")) {
            month = month.substring(1);
        }

        String day = date.split("-")[2];

        if (day.startsWith("0")) {
            day = day.substring(1);
        }

        int imonth = Integer.parseInt(month);
        int iday = Integer.parseInt(day);

        month = "";
        switch (imonth) {
            case 1:
                month = "Ianuarie";
                break;

            case 2:
                month = "Februarie";
                break;

            case 3:
                month = "Martie";
                break;

            case 4:
                month = "Aprilie";
                break;

            case 5:
                month = "Mai";
                break;

            case 6:
                month = "Iunie";
                break;

            case 7:
                month = "Iulie";
                break;

            case 8:
                month = "August";
                break;

            case 9:
                month = "Septembrie";
                break;

            case 10:
                month = "Octombrie";
                break;

            case 11:
                month = "Noiembrie";
                break;

            case 12:
                month = "Decembrie";
                break;
        }

        date = iday + "" + " " + month;
        if (!currentyear.equalsIgnoreCase(year)) {
            date += " " + year;
        }

        return date;
    }

    private void putInterviewsUpdatedinInterface(ArrayList<InterviuContainer> interviuri) {
        checkBlankSlateInterviuri();

        // Page 1 replaces the list and later pages append. Each row's view is kept on its
        // container for later status updates.
        if (pageUpdated == 1) {
            orderLayoutUpdate.removeAllViews();
        }

        for (InterviuContainer c : interviuri) {
            c.view = getInterviuView(c);
            orderLayoutUpdate.addView(c.view);
        }
    }

    private void putInterviewsDateinInterface(ArrayList<InterviuContainer> interviuri) {
        checkBlankSlateInterviuri();

        if (pageDate == 1) {
            orderLayoutDate.removeAllViews();
        }
        for (InterviuContainer c : interviuri) {
            c.view = getInterviuView(c);
            orderLayoutDate.addView(c.view);
        }
    }

    private void checkBlankSlateInterviuri() {
        // Waits until both orderings have answered once. The blank slate shows only when both
        // latest pages are empty.
        if (containersDate == null || containersUpdate == null) {
            return;
        }

        hideInterviuBlankSlate();

        if (containersUpdate.size() + containersDate.size() == 0) {
            showInterviuBlankSlate();
        } else {
            hideInterviuBlankSlate();
        }
    }

    private void showInterviuBlankSlate() {
        if (blank_interviuri == null) {
            blank_interviuri = rootView.findViewById(R.id.blank_interviuri);
        }
        blank_interviuri.setVisibility(View.VISIBLE);
    }

    private void hideInterviuBlankSlate() {
        if (blank_interviuri == null) {
            blank_interviuri = rootView.findViewById(R.id.blank_interviuri);
        }
        blank_interviuri.setVisibility(View.GONE);
    }

    private void changeHeader(float percentage) {
    }

    @Override
    public void onOk() {
    }

    @Override
    public void onCancel() {
    }

    public void gotoEdit(boolean b, boolean c) {
    }

    public void loadMoreUpdated() {
    }

    public void loadModeDate() {
    }

    /**
     * Called after each new photo. It has no body here, so the upload goes only through
     * updateProfilePhotoRequest.
     */
    public void startImageRequest(String string) {
    }

    public void performInterviuChange(int i) {
        // The list of the order picked is asked for again from its first page: answering an
        // interview changes its status and its place in the order by update.
        if (i == ORDER_DATE) {
            pageDate = 1;
            willLoadMoreDate = true;
            downloadInterviewsDate();
        } else {
            pageUpdated = 1;
            willLoadMoreUpdate = true;
            downloadInterviewsUpdated();
        }
    }

    /**
     * Class for the CV request.
     */
    public class CvRequestObiective extends RequestObject {

        /**
         * Fields mirror the CV objective. The career confirmation fills only nivelcariera, and the
         * object's toString text is sent as the json parameter.
         */
        String beneficii;
        Integer[] departament, industrie_id;
        String disponibil;
        String limba;
        String obiectiv;
        Integer[] oraslucru, tipjob, nivelstudii, nivelcariera;

        String salariu_valoare;
        int salariu_moneda;
    }

    /**
     * Response of the easy apply call; only its status code and message are read here.
     */
    public static class EasyApplyDataResponse extends BaseResponse {
        public EasyApplyDataResult results;
    }

    public static class EasyApplyDataResult implements Serializable {
        public String lastId;
    }

    /**
     * Request bodies for the easy apply endpoint: method names the operation, and input carries
     * experience data or the no-experience flag.
     */
    protected class RequestEasyApplyData extends RequestObject {
        String method;
        ProfessionalExperience input;
    }

    protected class RequestEasyApplyDataNoExperience extends RequestObject {
        String method;
        NoExperince input;
    }

	/**
	 * Body of the CV request: limba chooses ro or en, phone_confirmed 1 keeps the flag, and golive
	 * stays 0.
	 */
	protected class CvRequest extends RequestObject{

		public int golive=0,phone_confirmed=0;
		String limba;

	}

    /**
     * Letter delete body: the letter id and its language.
     */
    protected class DRequest extends RequestObject {
        String limba;
        int id;
    }

    /**
     * Photo upload body carrying the Base64 image and its type.
     */
    protected class PhotoRequest extends RequestObject {
        String image;
        String imagetype;
        String firma;
    }

    /**
     * Favourite toggle body carrying the job id.
     */
    private class DoFavoriteRequest extends RequestObject {
        String anuntid;
    }

	private class FavoriteRequest extends RequestObject {
		/**
		 * Filter sent with the applications request: fav_status 1 and type all.
		 */
		String fav_status = "1";
		String type = "all";//all,interviu,process,refuzat
	}

    /**
     * Holder attached with setTag in getAplicariViewNew and read back within the same call.
     */
    class viewHolderNew {
        TextView aplic_ext;
        View aplica_view;
        View aplica_view_ext;
        TextView aplicat_txt;
        ImageView aplicat_img;
        TextView aplica_txt;
        TextView companie_txt;
        TextView title;
        TextView subtitle;
        NetworkImageView imagine;
        ImageView save_img;
        TextView save_txt;

        TextView txt1;
        TextView txt2;
        TextView txt3;
        ImageView img1;
        ImageView img2;
        ImageView img3;
    }
}
