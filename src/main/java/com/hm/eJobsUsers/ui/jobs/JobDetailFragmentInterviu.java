/*
 * Shows one job together with the candidate's interview for it. onCreateView binds a collapsing
 * parallax header from the caller-set interviu, date and time, then startRequest POSTs the job id,
 * and onResponse fills the interview panel, the logo and either a custom web page or an HTML
 * description with an optional map. The header's scroll percentage drives alpha fades, icon swaps
 * and the heart's vertical position. Once initFullscreenListener runs, a 100 ms UIUpdater poll
 * switches the card between fullscreen and on-top states from gs.fullcreen. Interview buttons open
 * motivation dialogs, and updateInterviu sends the new status, copies the reply into the
 * InterviuContainer and hands it to listenerz, while favorite and apply actions update rezult,
 * searchRezult and the parent, which onDestroy informs by parent type.
 */
package com.hm.eJobsUsers.ui.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.GsonBuilder;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.GlobalSingleton.simpleJsonReqDelegate;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.NomenclatorResult.NomenclatorItem;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.aplica.AplicaFragment;
import com.hm.eJobsUsers.ui.aplica.AplicaFragment.AplicatListener;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.profil.InterviuContainer;
import com.hm.eJobsUsers.ui.profil.MotivationTextFragment;
import com.hm.eJobsUsers.ui.profil.MotivationsFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.hm.eJobsUsers.ui.search.ResultsFragment;
import com.hm.eJobsUsers.ui.search.SearchResult;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the logo, title, subtitle and big apply button share one onClick
 * dispatch; most view fields are bound in onCreateView and are null before it runs.
 */
public class JobDetailFragmentInterviu extends BaseFragment implements OnClickListener

{

    /**
     * Base spacing in dp; deltaPx holds its pixel form, and both feed the heart margins and the
     * header-height derivation in onCreateView.
     */
    static int deltaDp = 25;

    public static final String JSON = "details_json";

    /**
     * Bundle key for the job id read in onCreateView; that id is then sent by startRequest and
     * compared with "0" in onResponse.
     */
    public static final String JOB_ID = "job_id";

    /**
     * Bundle key for the initial favorite state; it seeds isFavorite before setFavoritUI first
     * draws the heart.
     */
    public static final String FAV_STATUS = "isFavorit";

    /**
     * Taken from the arguments; it must be non-null by the time onResponse runs, since that calls
     * equalsIgnoreCase on it.
     */
    String jobId;

    /**
     * Drives the heart icon; flipped together with rezult.favorit only after a favorite request
     * succeeds.
     */
    private boolean isFavorite;

    /**
     * Job details from the last status-200 response; null until then, which is why most UI
     * updaters check it first.
     */
    private DetaliiJobResult rezult;

    private ImageLoader mImageLoader;

    /**
     * Passed through unchanged to AplicaFragment whenever the apply screen opens.
     */
    private String[] miniinterviu;

    // views
    RelativeLayout big_parent;

    private WebView webv_anuntCustom;

    View inactive, aplicat;

    TextView title;

    TextView subtitle;

    TextView web;

    TextView pretitle;

    TextView aplica;

    NetworkImageView elipsa;

    View paralaxView;

    View paralax_content;

    TextView date_dt;

    View rootView;

    TextView txt1, txt2, txt3;

    ImageView imgv_categorySelected;

    ImageView img3, img2, img1;

    /**
     * Starts true, so the selectDescriereUI call in onCreateView returns at once and the tab
     * colours stay as laid out.
     */
    boolean isDescriereVisible = true;

    TextView txt_job_criterii, txt_job_descriere;

    TextView txtRestrictions;

    /**
     * When true, onCreateView reserves 80 dp instead of 102 dp at the bottom while computing
     * downMargin.
     */
    public boolean simpleLayout = false;

    public String temp_name, temp_candidat, temp_title, time, date;

    public Bitmap temp_image;

    View bottom_container, banda;

    View selection_view;

    /**
     * Set after a successful favorite toggle; onDestroy then pushes the new favorite state to the
     * parent.
     */
    private boolean hasMadeChanges;

    /**
     * Read only in onCreateView, where true leaves the root view INVISIBLE.
     */
    public boolean shouldStartHidden;

    ImageView aplicaSmall;

    View aplicaSmall_container;

    /**
     * When true, showCompany opens nothing.
     */
    private boolean isConfidential;

    /**
     * Filled from interviu.company_id in onResponse and handed to CompanieFragment by showCompany.
     */
    public String company_id;

    ImageView btn_1, btn_2;

    TextView intv_txt1, intv_txt2;

    ParallaxScrollView scroll;

    public boolean isOnTop = false;

    public boolean isFromSaved;

    /**
     * Copied to AplicaFragment when either apply flow opens it.
     */
    public int APPLIED_TYPE;

    /**
     * A value of 1 shows the applied state in setFullscreen and picks the applied small icon in
     * onCreateView, even while rezult.aplicat is still 0.
     */
    public int extAplicat = 0;

    /**
     * Card states for setFullscreen and setOnTop; each method treats its plain and _NO_ANIM
     * variants alike in its early-return check.
     */
    public final static int STATE_FS = 16;

    public final static int STATE_FS_NO_ANIM = 17;

    public final static int STATE_OT = 23;

    public final static int STATE_OT_NO_ANIM = 24;

    /**
     * Starts at STATE_UNDEFINED so the first setFullscreen or setOnTop call always passes its
     * early-return check.
     */
    public int state = STATE_UNDEFINED;

    /**
     * Heart top margin for the header-expanded position; onCreateView sets it to heightpx after
     * heightpx is reduced by deltaPx.
     */
    int topMargin;

    /**
     * Heart top margin for the collapsed position, derived from screen height in onCreateView;
     * downAnim always ends here.
     */
    int downMargin;

    int screen_height;

    /**
     * Non-null only after initFullscreenListener; onDestroy stops it so the 100 ms loop stops
     * calling into this fragment.
     */
    UIUpdater mUIUpdater = null;

    public boolean isFromCarousel = false;

    ImageView inima;

    View inima_container;

    /**
     * Lets the next setFullscreen or setOnTop run even when state already matches; each method
     * clears it once past the check.
     */
    public boolean forceOneUpdate = false;

    public boolean isJoburiFav;

    View vv_alpha;

    /**
     * Header height in dp; heightpx is its pixel value, which onCreateView then reduces by
     * deltaPx.
     */
    int heightDP = 260;

    int deltaPx = 0;

    int heightpx = 0;

    /**
     * Last heart top margin computed while the header scrolled below 0.71; downAnim starts from it
     * when the threshold is crossed.
     */
    float marginTop = 0;

    /**
     * True while downAnim or upAnim runs; setOnScrollPercentaje leaves the heart alone meanwhile
     * so scroll events don't fight the animation.
     */
    public boolean isAnimating = false;

    /**
     * Notified when the selection overlay is tapped in the on-top state.
     */
    public onJobSelectedFromPager listener;

    private double lastPercentage = 0;

    /**
     * List row this detail was opened from, if any; favorite and apply changes are mirrored into
     * it, and it seeds the bottom bar in onCreateView.
     */
    public SearchResult searchRezult;

    /**
     * Header height less deltaPx, in pixels; combined with the scroll percentage it gives the
     * heart's scrolling top margin.
     */
    int original_H = 0;

    int delta_total_H = 0;

    /**
     * Labels picked by fillCriteriiArrays for each criterion; recreated empty on every call before
     * filling.
     */
    ArrayList<String> arr_selected_departamente, arr_selected_nivelcariera, arr_selected_orase,
            arr_selected_tipjob, arr_selected_nivelstudii;

    /**
     * Nomenclators loaded in onCreateView; any that throw while loading stay null, because the
     * exception is swallowed there.
     */
    NomenclatorResult arr_nivelcariera = null,
            arr_tipjob = null, arr_departamente = null, arr_orase = null, arr_studii = null;

    /**
     * HTML sources kept so the description and criteria tabs can be re-rendered into web without
     * rebuilding them.
     */
    String str_criteriiHTML, str_jobDetailHTML, str_jobDetailContentHTML;

    /**
     * Set when a job is removed from favorites; onDestroy then reloads FragmentSalvate.
     */
    boolean shouldRefreshSavedJobsOnBack = false;

    /**
     * Whether the heart is in its scrolling (upper) position; flipped when setOnScrollPercentaje
     * crosses 0.71 and starts downAnim or upAnim.
     */
    boolean isUp = true;

    /**
     * Starts true so a first scroll report above 0.71 does not trigger downAnim; the first report
     * below 0.71 clears it for good.
     */
    boolean ignore = true;

    /**
     * Icon set currently on btn_1 and btn_2, 1 for black and 2 for white; the initial 3 matches
     * neither, so the first scroll report always assigns one.
     */
    int type = 3;

    public boolean isActiv = true;

    /**
     * Must be set before onCreateView, which reads company_name and job_name, and it stays in use
     * by onResponse and the interview buttons.
     */
    public InterviuContainer interviu;

    /**
     * Forwarded to AplicaFragment when either apply flow opens it.
     */
    public String listing = "not set";

    /**
     * Stops the poller, then reports the final job state to whichever parent opened this fragment;
     * the branch depends on the parent's class.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUIUpdater != null) {
            mUIUpdater.stopUpdates();
        }

        // ResultsFragment hears of favorite changes and always runs its back animation;
        // FragmentSalvate reloads only after an un-favorite; the profile and company parents hear
        // only favorite changes.
        if (parent instanceof ResultsFragment) {
            if (hasMadeChanges) {
                shouldRefreshForFavorite(jobId, rezult.favorit == 1);
            }
            ((ResultsFragment) parent).performBackAnim();
        } else if (parent instanceof FragmentSalvate) {
            if (shouldRefreshSavedJobsOnBack) {
                ((FragmentSalvate) parent).getJoburi();
            }
        } else if (parent instanceof ProfilContainerFragment) {
            if (hasMadeChanges) {
                shouldRefreshForFavorite(jobId, rezult.favorit == 1);
            }
        } else if (parent instanceof CompanieFragment && hasMadeChanges) {
            shouldRefreshForFavorite(jobId, rezult.favorit == 1);
        }
    }

    /**
     * Starts a 100 ms main-thread loop that applies the shared gs.fullcreen flag; because
     * setFullscreen and setOnTop return early in their own state, repeated ticks are cheap.
     */
    public void initFullscreenListener() {
        mUIUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {
                if (gs.fullcreen == true) {
                    JobDetailFragmentInterviu.this.setFullscreen();
                } else {
                    JobDetailFragmentInterviu.this.setOnTop();
                }
            }
        });
        mUIUpdater.startUpdates();
    }

    /**
     * Switches to the fullscreen card: hides the selection overlay and bottom bar, shows banda,
     * shows the apply button or the applied or inactive badge, zeroes big_parent margins and
     * animates the heart back.
     */
    public void setFullscreen() {
        // Already fullscreen: return unless forceOneUpdate requests one more pass, as
        // shouldRefreshForAplica does after marking the job applied.
        if (state == STATE_FS_NO_ANIM || state == STATE_FS) {
            if (forceOneUpdate == true) {

            } else
                return;
        }
        state = STATE_FS;
        forceOneUpdate = false;
        // Re-read from the current view when one exists; otherwise the field bound in onCreateView
        // is used.
        View v = getView();
        if (v != null)
            selection_view = v.findViewById(R.id.selection_view);

        if (selection_view != null) {
            selection_view.setVisibility(View.GONE);
        }

        // Applied wins over inactive: with aplicat or extAplicat at 1 the applied badge shows;
        // otherwise a source of "inactive" hides the button and shows the inactive badge.
        if (aplica != null && rezult != null) {
            if (rezult.aplicat == 1 || extAplicat == 1) {
                aplica.setVisibility(View.GONE);
                showAplicat();
                aplica.setEnabled(false);
            } else {
                aplica.setVisibility(View.VISIBLE);
                aplica.setEnabled(true);
                if (rezult.source != null && rezult.source.equalsIgnoreCase("inactive")) {
                    aplica.setVisibility(View.GONE);
                    aplica.setEnabled(false);

                    showInactive();
                }
            }
        }

        // Fullscreen shows banda and hides the bottom bar; setOnTop does the reverse.
        if (banda != null) {
            banda.setVisibility(View.VISIBLE);
        }
        if (bottom_container != null) {
            bottom_container.setVisibility(View.GONE);
        }

        if (big_parent != null) {
            float margin = config.convertDpToPixel(10);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) big_parent.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
        // The heart and small apply icon shrink back to the right edge; see
        // setHeartFullScreenAnim.
        setHeartFullScreenAnim();

    }

    /**
     * Shows the applied badge and swaps the small apply icon to its applied image; both views must
     * already be bound by onCreateView.
     */
    public void showAplicat() {
        aplicat.setVisibility(View.VISIBLE);
        aplicaSmall.setImageResource(R.drawable.btn_applied);
    }

    public void showInactive() {
        inactive.setVisibility(View.VISIBLE);

    }

    public void hideAplicat() {
        aplicat.setVisibility(View.GONE);
    }

    public static final int STATE_UNDEFINED = -3;

    /**
     * Switches to the compact on-top card: scrolls to the top, shows the tappable selection
     * overlay, hides the apply button and banda, shows the bottom bar, insets big_parent and grows
     * the heart.
     */
    public void setOnTop() {
        if (state == STATE_OT_NO_ANIM || state == STATE_OT) {
            if (forceOneUpdate == true) {
            } else {
                return;
            }
        }
        state = STATE_OT;
        forceOneUpdate = false;

        // Posted so fullScroll runs on a later pass of the main loop, after the visibility and
        // margin changes below.
        scroll.post(new Runnable() {
            public void run() {
                scroll.fullScroll(View.FOCUS_UP);
            }
        });

        // showing bottom bar

        if (selection_view != null) {
            // A tap on the overlay anywhere on the card selects the job through listener, when one
            // is set.
            selection_view.setVisibility(View.VISIBLE);
            selection_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.didSelectJob();
                }
            });
        }

        if (aplica != null) {
            aplica.setVisibility(View.GONE);
            hideAplicat();
        }

        if (banda != null) {
            banda.setVisibility(View.GONE);
        }

        if (bottom_container != null)
            bottom_container.setVisibility(View.VISIBLE);

        if (big_parent != null) {
            // margin is the pixel value for 5 dp, so the sides get three times it and top and
            // bottom five times it.
            float margin = (int) config.convertDpToPixel(5);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) big_parent.getLayoutParams();
            lp.setMargins((int) (margin * 3), (int) (margin * 5), (int) (margin * 3),
                    (int) (margin * 5));
        }

        setHeartOnTopAnim();
    }

    /**
     * Returns a copy of bitmap with rounded corners, radius given in dp; a false flag keeps that
     * corner square. Any exception returns the input bitmap itself.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float pixels, boolean topleft,
            boolean topright, boolean bottomleft, boolean bottomright) {
        MainActivity mContext = gs.context;
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            // Converted here, so callers pass the radius in dp.
            pixels = config.convertDpToPixel(pixels);

            paint.setAntiAlias(true);
            // Transparent start: everything outside the drawn mask stays transparent after the
            // SRC_IN pass.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);

            // Filling a quadrant over the rounded rectangle squares off that corner; with all four
            // flags false the mask is the full rectangle.
            if (topleft == false) {
                Rect b = new Rect(0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                canvas.drawRect(b, paint);
            }
            if (topright == false) {
                Rect b = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight()
                        / 2);
                canvas.drawRect(b, paint);
            }

            if (bottomright == false) {
                Rect b = new Rect(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                        bitmap.getWidth(), bitmap.getHeight());
                canvas.drawRect(b, paint);
            }

            if (bottomleft == false) {
                Rect b = new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth() / 2,
                        bitmap.getHeight());
                canvas.drawRect(b, paint);
            }

            // SRC_IN keeps source pixels only where the mask was drawn, so the rounded shape cuts
            // the bitmap.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        } catch (Exception e) {
            return bitmap;
        }

    }

    /**
     * Instant layout for the fullscreen apply container: top margin heightpx, right margin 7 dp,
     * hidden; needs both heart and apply containers bound.
     */
    private void setHeartFullScreen() {
        if (inima_container == null || aplicaSmall_container == null) {
            return;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) aplicaSmall_container
                .getLayoutParams();
        lp.setMargins(0, heightpx, (int) config.convertDpToPixel(7), 0);
        aplicaSmall_container.setLayoutParams(lp);
        aplicaSmall_container.setVisibility(View.GONE);
    }

    /**
     * Animates the heart and small apply icon into their on-top spots over 400 ms, then sets their
     * icons and clicks from rezult; returns early without views or rezult.
     */
    private void setHeartOnTopAnim() {
        if (inima_container == null || aplicaSmall_container == null || rezult == null)
            return;

        // The apply container's top margin is 2 dp less than the heart's, so it sits slightly
        // higher.
        final int heightpxAplica = (int) (heightpx - config.convertDpToPixel(2));

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container
                        .getLayoutParams();
                // The right margin goes from 17 dp to 34 dp plus 2 * deltaPx; with deltaPx at 25
                // dp that is 17 to 84 dp worth of pixels, while scale goes from 1 to 1.35.
                lp.setMargins(
                        0,
                        (heightpx),
                        (int) ((int) (config.convertDpToPixel(17))
                                + ((2 * deltaPx) + (int) (config.convertDpToPixel(17)))
                                * interpolatedTime),
                        0);
                inima_container.setLayoutParams(lp);
                inima_container.setVisibility(View.VISIBLE);
                float scale = (float) (1 + 0.35 * interpolatedTime);
                inima_container.setScaleX((float) (scale));
                inima_container.setScaleY((float) (scale));

                // logo
                RelativeLayout.LayoutParams lp_aplica = (RelativeLayout.LayoutParams) aplicaSmall_container
                        .getLayoutParams();
                // The apply container's right margin goes from 7 to 15 dp at the same scale as the
                // heart.
                lp_aplica.setMargins(0, heightpxAplica,
                        (int) (config.convertDpToPixel(7) + (config.convertDpToPixel(8))
                                * interpolatedTime),
                        0);
                aplicaSmall_container.setLayoutParams(lp_aplica);
                aplicaSmall_container.setScaleX(scale);
                aplicaSmall_container.setScaleY(scale);
            }

        };

        a.setDuration(state == STATE_FS_NO_ANIM ? 0 : 400);
        a.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The apply container appears only once the heart has settled; applied clears its
                // click, otherwise the small icon starts the quick apply flow.
                aplicaSmall_container.setVisibility(View.VISIBLE);

                if (rezult != null) {
                    if (rezult.aplicat == 1) {
                        aplicaSmall.setImageResource(R.drawable.btn_applied);
                        aplicaSmall_container.setOnClickListener(null);
                    } else {
                        aplicaSmall.setImageResource(R.drawable.btn_quickapply);
                        aplicaSmall.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAplica(true);
                            }
                        });
                    }

                    // The heart image is refreshed from isFavorite at the end of every move.
                    if (isFavorite) {
                        inima.setImageResource(R.drawable.icon_heart_orange);
                    } else {
                        inima.setImageResource(R.drawable.home_heart_orange);
                    }

                } else {
                    // Without a result the state is recorded as STATE_FS_NO_ANIM, which the next
                    // setFullscreen treats as already fullscreen and skips, while setOnTop still
                    // runs.
                    state = STATE_FS_NO_ANIM;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        inima_container.startAnimation(a);
    }

    /**
     * Reverses setHeartOnTopAnim over 400 ms; needs both containers but not rezult, and hides the
     * small apply container at the end.
     */
    private void setHeartFullScreenAnim() {
        if (inima_container == null || aplicaSmall_container == null)
            return;

        final int heightpxAplica = (int) (heightpx - config.convertDpToPixel(2));

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container
                        .getLayoutParams();
                // The right margin shrinks from 14 dp plus 2 * deltaPx to 7 dp; with deltaPx at 25
                // dp that is 64 dp down to 7 dp.
                lp.setMargins(
                        0,
                        heightpx,
                        (int) ((int) config.convertDpToPixel(7) + (((2 * deltaPx) + (int) (config
                                .convertDpToPixel(7))) * (1 - interpolatedTime))),
                        0);
                inima_container.setLayoutParams(lp);
                inima_container.setVisibility(View.VISIBLE);
                // Scale goes from 1.35 back to 1.
                float scale = (float) (1 + 0.35 * (1 - interpolatedTime));
                inima_container.setScaleX((float) (scale));
                inima_container.setScaleY((float) (scale));

                // logo
                RelativeLayout.LayoutParams lp_aplica = (RelativeLayout.LayoutParams) aplicaSmall_container
                        .getLayoutParams();
                lp_aplica.setMargins(0, heightpxAplica,
                        (int) (config.convertDpToPixel(7) + (config.convertDpToPixel(8))
                                * (1 - interpolatedTime)),
                        0);
                aplicaSmall_container.setLayoutParams(lp_aplica);
                aplicaSmall_container.setScaleX(scale);
                aplicaSmall_container.setScaleY(scale);

            }
        };
        a.setDuration(400);
        a.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // animate view position too, in this case!
                if (rezult != null && rezult.custom != null && !(rezult.custom instanceof Boolean)) {
                    // Starts from topMargin via the -1 sentinel, so the heart slides down to
                    // downMargin alongside this move.
                    downAnim(-1);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at the end; fullscreen uses the large apply button instead.
                aplicaSmall_container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        inima_container.startAnimation(a);
    }

    /*
     * Public carousel listener.
     */
    public interface onJobSelectedFromPager {
        /**
         * Called from the selection_view click set up in setOnTop.
         */
        public void didSelectJob();
    }

    /**
     * Repeating main-thread task: each run executes the given Runnable and reposts itself after
     * UPDATE_INTERVAL ms until stopUpdates removes the pending post.
     */
    public class UIUpdater {
        // Create a Handler that uses the Main Looper to run in
        private Handler mHandler;

        /**
         * 100 ms, so the fullscreen poll fires roughly ten times a second.
         */
        private int UPDATE_INTERVAL = 100; // every X millis

        private Runnable mStatusChecker;

        public UIUpdater(final Runnable uiUpdater) {
            // Bound to the main looper so the wrapped Runnable can touch views whichever thread
            // builds this.
            mHandler = new Handler(Looper.getMainLooper());
            /*
             * The Runnable I give to the Handler will basically start itself
             * again after it has run After __UPDATE_INTERVAL__ milliseconds
             */
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Run the passed runnable
                    uiUpdater.run();
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        /**
         * Runs the first tick synchronously on the calling thread; a second call starts another
         * chain of posts, and one stopUpdates clears both since removeCallbacks drops every
         * pending post of that Runnable.
         */
        public synchronized void startUpdates() {
            mStatusChecker.run();
        }

        public synchronized void stopUpdates() {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * True when percentage, rounded by DecimalFormat to at most two decimals, is not below it:
     * 0.456 formats to 0.46 and passes, 0.454 formats to 0.45 and fails; any format or parse
     * failure also returns true.
     */
    boolean precitionTest(double percentage) {

        boolean domiddle = false;
        try {
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            try {
                // DecimalFormat follows the default locale, so where the decimal separator is a
                // comma parseFloat throws and the catch returns true.
                float prec = Float.parseFloat(twoDForm.format(percentage));
                if (percentage > prec)
                    domiddle = false;
                else
                    domiddle = true;

            } catch (Exception e) {
                domiddle = true;
            }
        } catch (Exception e) {
            domiddle = true;
        }

        return domiddle;
    }

    /**
     * Handles each header scroll report: fades, swaps the close and share icons at 0.6, and moves
     * the heart, either following the scroll or animating across the 0.71 threshold.
     */
    private void setOnScrollPercentaje(final double percentage) {
        // Stored for upAnim, which recomputes the scrolling margin from it on every frame.
        currentPercentage = percentage;
        // Content fades out while pretitle and vv_alpha fade in; at 0.25 the content alpha is 0.75
        // and the others 0.25.
        if (precitionTest(percentage)) {
            paralax_content.setAlpha((float) (1 - percentage));
            pretitle.setAlpha((float) percentage);
            vv_alpha.setAlpha((float) percentage);
            lastPercentage = percentage;
        }

        // Each icon bitmap is decoded once, on first scroll, and kept in its field.
        if (close_btn_black == null)
            close_btn_black = BitmapFactory.decodeResource(getResources(),
                    R.drawable.close_btn_black);
        if (share_btn_black == null)
            share_btn_black = BitmapFactory.decodeResource(getResources(),
                    R.drawable.share_btn_black);
        if (close_btn_white == null)
            close_btn_white = BitmapFactory.decodeResource(getResources(),
                    R.drawable.close_btn_white);
        if (share_btn_white == null)
            share_btn_white = BitmapFactory.decodeResource(getResources(),
                    R.drawable.share_btn_white);

        // Above 0.6 the buttons switch to black icons, at or below it to white; type skips
        // reassigning the same bitmaps on every event.
        if (percentage > 0.6) {
            if (type != 1) {
                btn_1.setImageBitmap(close_btn_black);
                btn_2.setImageBitmap(share_btn_black);
                type = 1;
            }

        } else {
            if (type != 2) {
                btn_1.setImageBitmap(close_btn_white);
                btn_2.setImageBitmap(share_btn_white);
                type = 2;
            }

        }
        // In the on-top states, or while an animation runs, the heart is left where it is.
        if (state == STATE_OT || state == STATE_OT_NO_ANIM) {

        } else if (isAnimating) {

        } else {
            // Crossing above 0.71 while up sends the heart down from its last scrolled margin;
            // ignore blocks this until one report below 0.71 has arrived, and exactly 0.71 matches
            // neither branch.
            if (percentage > 0.71) {
                if (ignore == false) {
                    if (isUp) {
                        isUp = false;
                        downAnim(marginTop);
                    } else {

                    }

                } else {

                }
            } else if (percentage < 0.71) {
                // Coming back below 0.71 while down starts upAnim and skips this frame's direct
                // margin update.
                ignore = false;
                if (isUp) {

                } else {
                    isUp = true;
                    upAnim();
                    return;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container
                        .getLayoutParams();
                // With original_H as H and the 25 dp value as D, margin = (1 - p) * H - p * D; at
                // p = 0 it is H, at p = 0.5 it is H/2 - D/2.
                marginTop = (float) (((1 - percentage) * original_H) - (percentage * config
                        .convertDpToPixel(deltaDp)));
                // The right margin here is a fixed 15 pixels, unlike the dp-based values of the
                // fullscreen animations.
                lp.setMargins(0, (int) marginTop, 15, 0);
                inima_container.setLayoutParams(lp);
            }
        }
    }

    /**
     * Latest scroll percentage, written on every scroll report, including during animations.
     */
    double currentPercentage = 0;

    /**
     * Slides the heart from top margin baseInc to downMargin over 500 ms, shrinking heart and
     * apply container from 1.35 to 1; -1 means start from topMargin, and isAnimating stays true
     * until the end.
     */
    public void downAnim(float baseInc) {
        if (baseInc == -1) {
            baseInc = topMargin;
        } else {

        }

        // delta turns negative when baseInc is already below downMargin, so the heart then moves
        // up instead.
        final int delta = (int) (downMargin - baseInc);
        isAnimating = true;
        final float finalCurrentMargin = baseInc;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container
                        .getLayoutParams();
                lp.setMargins(0, (int) (finalCurrentMargin + (delta * interpolatedTime)), 15, 0);
                inima_container.setLayoutParams(lp);

                // normal is 1 && state 2 = 0.35
                float scale = (float) (1 + 0.35 * (1 - interpolatedTime));
                inima_container.setScaleX(scale);
                inima_container.setScaleY(scale);
                aplicaSmall_container.setScaleX(scale);
                aplicaSmall_container.setScaleY(scale);
            }
        };
        a.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The apply container stays hidden for the whole move and afterwards.
                aplicaSmall_container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        a.setDuration(500);

        a.setInterpolator(new AccelerateInterpolator());
        inima_container.startAnimation(a);
    }

    /**
     * Returns the heart to the scrolling region over 500 ms, ending at topMargin; isAnimating
     * stays true until the end.
     */
    public void upAnim() {
        isAnimating = true;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The start offset is the distance between the margin implied by currentPercentage
                // and downMargin, recomputed each frame, then shrunk to zero as the animation
                // runs.
                int originalMargin = (int) (((1 - currentPercentage) * original_H) - (currentPercentage * config
                        .convertDpToPixel(deltaDp)));
                originalMargin = originalMargin - (downMargin);
                originalMargin = Math.abs(originalMargin);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container
                        .getLayoutParams();

                lp.setMargins(0, (int) (topMargin + (originalMargin * (1 - interpolatedTime))), 15,
                        0);
                inima_container.setLayoutParams(lp);
            }
        };
        a.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        a.setDuration(500);

        a.setInterpolator(new AccelerateInterpolator());
        inima_container.startAnimation(a);

    }

    /**
     * Switches to the description tab and re-renders str_jobDetailContentHTML, which
     * fillBottomWithInfo stores; while it is null, web keeps its text.
     */
    private void showDescriere() {

        selectDescriereUI();

        if (str_jobDetailContentHTML != null) {
            String HTML_CONTENT_UNPARSED = str_jobDetailContentHTML;
            String HTML_CONTENT_PARSED = HTML_CONTENT_UNPARSED;

            web.setText(Html.fromHtml(HTML_CONTENT_PARSED));
        }
    }

    /**
     * Renders str_criteriiHTML, built by fillCriteriiArrays, then restyles the tabs; null HTML
     * leaves web unchanged.
     */
    private void showCriterii() {

        if (str_criteriiHTML != null) {
            String HTML_CONTENT_UNPARSED = str_criteriiHTML;
            String HTML_CONTENT_PARSED = HTML_CONTENT_UNPARSED;

            web.setText(Html.fromHtml(HTML_CONTENT_PARSED));
        }
        selectCriteriiUI();
    }

    /**
     * No-op when the description tab is already active; otherwise the description label turns
     * black and the criteria label gray.
     */
    private void selectDescriereUI() {
        if (isDescriereVisible)
            return;
        isDescriereVisible = true;
        moveSelectionImgvToTextview(txt_job_descriere);
        setCategoryState(txt_job_descriere, true);
        setCategoryState(txt_job_criterii, false);
    }

    /**
     * Mirror of selectDescriereUI for the criteria tab.
     */
    private void selectCriteriiUI() {
        if (isDescriereVisible == false)
            return;
        isDescriereVisible = false;
        moveSelectionImgvToTextview(txt_job_criterii);
        setCategoryState(txt_job_descriere, false);
        setCategoryState(txt_job_criterii, true);
    }

    /**
     * Builds plain restriction sentences: one language line when restrictions.language is 1, and
     * one experience line when experience is positive; an empty list when there are no
     * restrictions.
     */
    private ArrayList<String> getRestrictionsFromResult(DetaliiJobResult result) {

        ArrayList<String> retArray = new ArrayList<String>();

        staticData data = new staticData();

        if (rezult.restrictions == null)
            return retArray;

        // Each language id is resolved through the language nomenclator and the names are comma
        // joined; substring removes the final ", ".
        if (result.restrictions.language == 1) {

            ArrayList<NomenclatorResult.NomenclatorItem> limbiNomenc = (ArrayList<NomenclatorResult.NomenclatorItem>) data
                    .getLimbi();
            int arrLimbi[] = result.limbi;
            String finalLimbiStr = "Cunoștințe de ";
            for (int i : arrLimbi) {
                com.hm.eJobsUsers.data.staticContainer item = data.getContainerBasedOnid(limbiNomenc,
                        String.format("%d", i));
                finalLimbiStr += item.numeRo + ", ";
            }
            retArray.add(finalLimbiStr.substring(0, finalLimbiStr.length() - 2));

        }

        // experience counts days: "full" means general work experience, other types list
        // departments; 200 days gives 200 / 365 = 0 years, so 200 / 30 = 6 months; 400 gives one
        // year; 800 gives 2 years.
        if (result.restrictions.experienceType.equalsIgnoreCase("full")) {

            if (result.restrictions.experience > 0) {
                int precvInani = result.restrictions.experience / 365;

                if (precvInani < 1) {
                    String expString = (result.restrictions.experience / 30)
                            + " luni de experiență în muncă.";
                    retArray.add(expString);

                } else {

                    String expString = "";

                    if (precvInani == 1) {
                        expString = "Un an de experiență în muncă.";
                    } else
                        expString = precvInani + " ani de experiență în muncă.";
                    retArray.add(expString);
                }
            }

        } else {

            if (result.restrictions.experience > 0) {
                int precvInani = result.restrictions.experience / 365;

                String expString = "";
                if (precvInani < 1) {
                    expString = (result.restrictions.experience / 30)
                            + " luni de experiență în ";

                } else {
                    if (precvInani == 1)
                        expString = "Un an de experiență în ";
                    else
                        expString = precvInani + " ani de experiență în ";
                }
                ArrayList<NomenclatorResult.NomenclatorItem> limbiNomenc = (ArrayList<NomenclatorResult.NomenclatorItem>) data
                        .getDepartamente();
                int arrLimbi[] = result.departamente;

                // Department ids in rezult.departamente are resolved via the department
                // nomenclator and comma joined like the languages.
                for (int i : arrLimbi) {
                    com.hm.eJobsUsers.data.staticContainer item = data
                            .getContainerBasedOnid(limbiNomenc, String.format("%d", i));
                    expString += item.numeRo + ", ";
                }
                retArray.add(expString.substring(0, expString.length() - 2));
            }
        }

        return retArray;
    }

    /**
     * Selected tabs are black, the other one light gray (210, 210, 210).
     */
    private void setCategoryState(TextView v, boolean isSelected) {
        if (isSelected == false) {
            v.setTextColor(Color.rgb(210, 210, 210));
        } else {
            v.setTextColor(Color.BLACK);
        }
    }

    private void moveSelectionImgvToTextview(TextView v) {
    }

    /**
     * Resolves each criterion's ids in rezult against its nomenclator into labels, then builds
     * str_criteriiHTML; rezult and all five nomenclators must be set.
     */
    private void fillCriteriiArrays() {

        arr_selected_departamente = new ArrayList<String>();
        arr_selected_nivelcariera = new ArrayList<String>();
        arr_selected_orase = new ArrayList<String>();
        arr_selected_tipjob = new ArrayList<String>();
        arr_selected_nivelstudii = new ArrayList<String>();

        fillSelectedStringArray(arr_selected_departamente, arr_departamente,
                rezult.departamente);
        fillSelectedStringArray(arr_selected_nivelcariera, arr_nivelcariera,
                (rezult.nivelcariera));
        fillSelectedStringArray(arr_selected_orase, arr_orase, rezult.orase);
        fillSelectedStringArray(arr_selected_tipjob, arr_tipjob, rezult.tipjob);
        fillSelectedStringArray(arr_selected_nivelstudii, arr_studii,
                rezult.nivelstudii);

        createCriteriiHTMLString();

    }

    /**
     * Appends the label of each nomenclator.ro item whose numeric id equals an id in rezultRecom,
     * in rezultRecom order; items with null id are skipped, and a repeated id adds its label
     * twice.
     */
    private void fillSelectedStringArray(ArrayList<String> arr_selected,
            NomenclatorResult nomenclator, int[] rezultRecom) {

        for (int newint : rezultRecom) {
            NomenclatorItem[] item = nomenclator.ro;
            for (int i = 0; i < item.length; i++) {

                NomenclatorItem newN = item[i];
                if (newN == null || newN.id == null)
                    continue;
                if (newint == Integer.parseInt(newN.id)) {
                    arr_selected.add(newN.label);
                }

            }
        }
    }

    /**
     * Concatenates one block per non-empty criterion in a fixed order and closes the document; the
     * city block collapses to a single message past 10 entries.
     */
    private void createCriteriiHTMLString() {
        str_criteriiHTML = createCriteriuWith("Departament",
                arr_selected_departamente)
                + createCriteriuWith("Tip job", arr_selected_tipjob)
                + createCriteriuWith("Oraș", arr_selected_orase,
                        "toate orașele")
                + createCriteriuWith("Nivel carieră", arr_selected_nivelcariera)
                + createCriteriuWith("Nivel studii", arr_selected_nivelstudii)
                + "</body></html>";
    }

    /**
     * Gray bold title on a new line followed by the joined values; a null or empty list yields ""
     * so that criterion disappears.
     */
    private String createCriteriuWith(String title, ArrayList<String> list) {
        if (list == null)
            return "";

        if (list.size() == 0)
            return "";

        String critTitle = " <font color=\"#b3b3b3\"> <br><b>" + title
                + "</b> </font>";
        String retRezult = critTitle;

        String arrString = getStringFromArr(list);
        String criteriu = "<font color=\"#b3b3b3\">" + arrString + "</font>";
        retRezult += criteriu;

        return retRezult;
    }

    /**
     * Like the two-argument form, except that more than 10 values are replaced by message: 11
     * cities print "toate orașele", 10 still print the list.
     */
    private String createCriteriuWith(String title, ArrayList<String> list,
            String message) {
        if (list == null)
            return "";

        if (list.size() == 0)
            return "";

        String critTitle = " <font color=\"#b3b3b3\"> <br><b>" + title
                + "</b> </font>";
        StringBuilder retRezult = new StringBuilder(critTitle);

        if (list.size() > 10) {
            retRezult.append("<font color=\"#b3b3b3\">" + message + "</font>");
            return retRezult.toString();
        }

        String arrString = getStringFromArr(list);
        String criteriu = "<font color=\"#b3b3b3\">" + arrString + "</font>";
        retRezult.append(criteriu);

        return retRezult.toString();
    }

    /**
     * Joins with ", " and ends with ";": [a, b, c] gives "a, b, c;", an empty list gives "".
     */
    private String getStringFromArr(ArrayList<String> list) {
        if (list == null)
            return "";

        String retString = "";
        StringBuilder ret = new StringBuilder();
        String item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            if (i == list.size() - 1) {
                ret.append(item + ";");
            } else {
                ret.append(item + ", ");
            }
        }
        retString = ret.toString();
        return retString;
    }

    /**
     * Fills the three bottom-bar stats: the deadline or applied marker, the post count and the
     * candidate count; with shouldShowAplicat other than 1, a null delta leaves txt1 untouched.
     */
    private void fillBottomBarUIFrom(int shouldShowAplicat, int aplicantsNo,
            int postsCount, String delta) {
        View parent = rootView.findViewById(R.id.parent_joburi);
        if (shouldShowAplicat == 1) {
            aplica.setVisibility(View.INVISIBLE);

            showAplicat();
            String expireStringType = config.getDayAndMonthFromFormattedDateString(delta, false);
            txt1.setText(delta);
            txt1.setTextColor(Color.rgb(33, 147, 162));
            img1.setImageResource(R.drawable.icon_aplicat_small_green);
        } else {
            if (delta != null) {
                String expireStringType = config.getDayAndMonthFromFormattedDateString(delta, false);
                txt1.setText(delta);
                // A "Now" result from getDayAndMonthFromFormattedDateString marks the deadline
                // orange; anything else is gray.
                if (expireStringType.equalsIgnoreCase("Now")) {
                    txt1.setTextColor(Color.rgb(242, 101, 60));
                    img1.setImageResource(R.drawable.search_clock_orange);
                } else {
                    txt1.setTextColor(Color.rgb(179, 179, 179));
                    img1.setImageResource(R.drawable.search_clock_gray);
                }
            }
        }
        // Romanian plural forms: 1 gives "1 post", values under 20 (including 0) give "posturi",
        // 20 and up give "de posturi".
        if (postsCount == 1) {
            txt2.setText(gs.formatNumber(postsCount) + " post");
        } else if (postsCount < 20) {
            txt2.setText(gs.formatNumber(postsCount) + " posturi");
        } else {
            txt2.setText(gs.formatNumber(postsCount) + " de posturi");
        }

        txt3.setText(aplicantsNo + " candidați");
        // The parent_joburi row is hidden for a single post and shown otherwise.
        if (postsCount == 1 && parent != null) {
            parent.setVisibility(View.GONE);
        } else {
            if (parent != null)
                parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orange filled heart when saved, the outline variant when not.
     */
    private void setFavoritUI() {
        if (this.isFavorite) {
            inima.setImageResource(R.drawable.icon_heart_orange);
        } else {
            inima.setImageResource(R.drawable.home_heart_orange);
        }
    }

    /*
     * When pressed, we should also update the result.
     */
    private void btnPressed_favorite() {

        // Only a toast is shown here; execution continues to the checks below.
        if (!gs.isLoggedIn()) {
            Toast.makeText(getActivity(), "Intră în contul tău pentru a salva acest job!",
                    Toast.LENGTH_SHORT).show();
        }

        if (rezult == null)
            return;

        // requestRunning is shared with startRequest, so a favorite tap while the details load is
        // pending is dropped, and a refresh during a favorite request is skipped.
        if (!requestRunning) {
            FavoriteRequest add = new FavoriteRequest();
            requestRunning = true;
            add.anuntid = rezult.id;

            // The saved-search event is sent before the request, and only when adding.
            if (rezult.favorit == 0) {
                sendnewNewSavedSearchEvent();
            }

            // The endpoint follows the current flag: favorit 1 removes, any other value adds.
            add.execute((rezult.favorit == 1 ? getResources().getString(R.string.DEL_JOB)
                    : getResources().getString(R.string.ADD_JOB)), new ResponseListener() {
                        @Override
                        public void onSuccess() {
                            hasMadeChanges = true;

                            // Local state flips, is mirrored into searchRezult so the list row
                            // matches, then the heart is redrawn.
                            if (rezult.favorit == 1) {
                                shouldRefreshSavedJobsOnBack = true;
                                rezult.favorit = 0;
                                isFavorite = false;
                                if (searchRezult != null) {
                                    searchRezult.favorit = 0;
                                }
                            } else {
                                gs.sendSaveJobEvent("no");

                                rezult.favorit = 1;
                                isFavorite = true;
                                if (searchRezult != null) {
                                    searchRezult.favorit = 1;
                                }
                            }
                            requestRunning = false;
                            setFavoritUI();

                        }

                        @Override
                        public void onFail() {
                            // Failure only releases the flag; favorit and the heart keep their old
                            // state.
                            requestRunning = false;
                        }
                    });
        }
    }

    /**
     * Writes the logo to img.png on external storage, then opens a share chooser with the job URL
     * as text, title and company as subject and the file as a stream; a failed write is ignored
     * and the share still goes out.
     */
    private void shareCUrrentJob(DetaliiJobResult rezult) {

        /*
         * Write file from the image
         */
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // elipsa's drawable must be a BitmapDrawable; another type or no drawable throws
            // inside the try and skips the file write.
            if (((BitmapDrawable) elipsa.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) elipsa.getDrawable()).getBitmap().compress(
                        Bitmap.CompressFormat.PNG, 0, bytes);
            }

            byte[] byteArray = bytes.toByteArray();

            InputStream in = new ByteArrayInputStream(byteArray);
            OutputStream out = new FileOutputStream(new File(Environment
                    .getExternalStorageDirectory(), "img.png"));
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e1) {

        }

        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.setType("text/plain");

        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, rezult.getUrlHardcodat() + "");

        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                rezult.titlu + " " + rezult.firma);
        // FileProvider.getUriForFile throws IllegalArgumentException unless the authority is
        // declared with a path covering this file.
        myIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                "com.hm.eJobsUsers.MainActivity",
                new File(Environment.getExternalStorageDirectory(), "img.png")));

        startActivity(Intent.createChooser(myIntent, "Share..."));
    }

    /**
     * Copies in to out in 1 KB chunks until read returns -1; neither stream is closed here, the
     * caller does that.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Two independent switches: logo, title and subtitle open the company page; the big apply
     * button starts the full apply flow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.elipsa_content:
            case R.id.subtitle:
            case R.id.title:
                showCompany();
                break;
            default:
                break;

        }
        switch (v.getId()) {
            case R.id.aplica:
                showAplica();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Quick-apply variant used by the small icon: an external non-mailto link is recorded straight
     * through gs.applyJob, with no confirmation alert; otherwise it opens login or AplicaFragment
     * with isFromQuickApply set.
     */
    private void showAplica(boolean isQuickApply) {
        if (rezult == null)
            return;

        if (rezult.aplicat == 1)
            return;

        // More than 3 characters and not starting with mailto counts as an external link; mailto
        // and short values fall through to the in-app flow.
        if (rezult.externalApplyUrl != null && rezult.externalApplyUrl.length() > 3
                && rezult.externalApplyUrl.startsWith("mailto") == false) {

            gs.applyJob(rezult.id);
            rezult.aplicat = 1;
            shouldRefresh();
        } else {// daca nu e logat... trimite sa se logheze
            if (!gs.isLoggedIn()) {
                goToLogin();
            } else {
                AplicaFragment dialog = new AplicaFragment();
                dialog.listing = listing;
                dialog.isFromQuickApply = isQuickApply;
                // After applying, the big button is hidden and disabled, and the small icon shows
                // applied with no click handler.
                dialog.setListener(new AplicatListener() {
                    @Override
                    public void onAplicat(boolean super_quicklyapplied) {
                        if (aplica != null && rezult != null && aplicaSmall != null
                                && aplicaSmall_container != null) {
                            aplica.setVisibility(View.GONE);
                            aplica.setEnabled(false);
                            aplicaSmall.setImageResource(R.drawable.btn_applied);
                            aplicaSmall_container.setOnClickListener(null);
                        }
                    }
                });
                dialog.APPLIED_TYPE = this.APPLIED_TYPE;

                dialog.parent = this;
                dialog.jobName = subtitle.getText().toString();
                dialog.jobCompany = title.getText().toString();
                dialog.jobid = rezult.id;
                dialog.miniinterviu = miniinterviu;

                // rezult.rejection and both its ro and en maps must be non-null, or this line
                // throws.
                dialog.str_rejectionsRo = rezult.rejection.ro
                        .get("message");
                dialog.str_rejectionsEn = rezult.rejection.en
                        .get("message");
                dialog.myparent = this;
                // commitAllowingStateLoss lets the transaction run after state was saved, at the
                // cost of being lost if the activity is restored.
                FragmentTransaction ft = this.getActivity().getSupportFragmentManager()
                        .beginTransaction();
                ft.add(R.id.container, dialog);
                ft.addToBackStack("aplica");
                ft.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Full apply flow from the big button: external links go through showExternalAlert; the rest
     * matches the quick variant without setting isFromQuickApply.
     */
    private void showAplica() {
        if (rezult == null)
            return;

        if (rezult.aplicat == 1)
            return;

        if (rezult.externalApplyUrl != null && rezult.externalApplyUrl.length() > 3
                && rezult.externalApplyUrl.startsWith("mailto") == false) {

            // The application is only opened externally; rezult.aplicat is not changed here.
            showExternalAlert(rezult.externalApplyUrl, this.rezult);
        } else// daca nu e logat... trimite sa se logheze
        {
            if (!gs.isLoggedIn()) {
                goToLogin();
            } else {

                AplicaFragment dialog = new AplicaFragment();
                dialog.listing = listing;
                dialog.setListener(new AplicatListener() {
                    @Override
                    public void onAplicat(boolean super_quicklyapplied) {

                        if (aplica != null && rezult != null && aplicaSmall != null
                                && aplicaSmall_container != null) {
                            aplica.setVisibility(View.GONE);
                            aplica.setEnabled(false);
                            aplicaSmall.setImageResource(R.drawable.btn_applied);
                            aplicaSmall_container.setOnClickListener(null);
                        }
                    }
                });
                dialog.APPLIED_TYPE = this.APPLIED_TYPE;

                dialog.parent = this;
                dialog.jobName = subtitle.getText().toString();
                dialog.jobCompany = title.getText().toString();
                dialog.jobid = rezult.id;
                dialog.miniinterviu = miniinterviu;

                dialog.str_rejectionsRo = rezult.rejection.ro
                        .get("message");
                dialog.str_rejectionsEn = rezult.rejection.en
                        .get("message");
                dialog.myparent = this;
                FragmentTransaction ft = this.getActivity().getSupportFragmentManager()
                        .beginTransaction();
                ft.add(R.id.container, dialog);
                ft.addToBackStack("aplica");
                ft.commitAllowingStateLoss();

            }
        }

    }

    /**
     * Reloads the details through startRequest, which does nothing while another request holds
     * requestRunning.
     */
    @Override
    public void refresh() {
        super.refresh();
        startRequest();
    }

    /**
     * Adds LoginFragment over the container with "LOGIN_FRAGMENT" as both tag and back-stack name,
     * with this fragment as its parent.
     */
    private void goToLogin() {
        LoginFragment dialog = new LoginFragment();
        dialog.parent = this;
        dialog.isOnTop = true;

        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();

        ft.add(R.id.container, dialog, "LOGIN_FRAGMENT");
        ft.addToBackStack("LOGIN_FRAGMENT");
        ft.commitAllowingStateLoss();

    }

    /**
     * Opens CompanieFragment for company_id on top of the container, back-stack name empty, unless
     * isConfidential is true.
     */
    private void showCompany() {

        if (!this.isConfidential) { // daca nu e confidential, pune detalii
                                    // companie
            CompanieFragment dialog = new CompanieFragment();
            dialog.parent = this;
            dialog.id = company_id;

            FragmentTransaction ft = this.getActivity().getSupportFragmentManager()
                    .beginTransaction();
            ft.add(R.id.container, dialog);
            ft.addToBackStack("");
            ft.commitAllowingStateLoss();

        } else {
            // nu face nimic
        }
    }

    /**
     * Payload turned into the "json" form field by toString; carries the job id.
     */
    protected class JobDetailRequest extends RequestObject {

        String id;
    }

    /**
     * Payload for the favorite toggle, carrying the job id as anuntid.
     */
    protected class FavoriteRequest extends RequestObject {

        String anuntid;
    }

    /**
     * POSTs the job id to url through the request queue, guarded by requestRunning; offline it
     * shows a toast, hides the loader and replaces this screen with HomeFragment.
     */
    private void startRequest() {
        Log.i("DetaliiJobFragment", "startRequest");

        if (!this.requestRunning) {
            this.requestRunning = true;

            JobDetailRequest request = new JobDetailRequest();

            if (jobId != null)
                request.id = jobId;

            mParams = new HashMap<String, String>();
            mParams.put("json", request.toString());

            if (!gs.isConnected()) {
                Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT)
                        .show();
                hideLoading();

                replaceFragment(new HomeFragment());

                return;
            }

            GsonRequest<DetaliiJobResponse> myReq = new GsonRequest<DetaliiJobResponse>(
                    Request.Method.POST,
                    JobDetailFragmentInterviu.this.url,
                    DetaliiJobResponse.class, null, mParams, onResponse(), this);

            myReq.setShouldCache(true);

            // Initial timeout config.TIMEOUT_MS, one retry, backoff multiplier 1, so the retry
            // waits double the initial timeout.
            myReq.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, 1f));
            requestQueue.add(myReq);
        } else {
            Log.i("DetaliiJobFragment", "request is already running");
        }
    }

    /**
     * Builds the success listener for startRequest; it releases requestRunning and fills the
     * screen from a 200 response.
     */
    private Listener<DetaliiJobResponse> onResponse() {
        return new Response.Listener<DetaliiJobResponse>() {

            @Override
            public void onResponse(DetaliiJobResponse response) {

                requestRunning = false;
                // status_code arrives as a string and must parse as an integer; only 200 changes
                // the screen.
                int status_code = Integer.parseInt(response.status_code);

                if (status_code == 200) {
                    // populate all data

                    DetaliiJobResult rezultate = response.rezultate;
                    // company_id and the interview panel come from interviu, not from the
                    // response, so they are filled before rezult is replaced.
                    company_id = "" + interviu.company_id;

                    fillInterviu();

                    rezult = rezultate;

                    // Job id "0" gets a fixed placeholder logo and skips both the custom page and
                    // the description.
                    if (jobId.equalsIgnoreCase("0")) {
                        elipsa.setImageUrl("https://img.jobboard.example/img/webcore/no-logo.jpg",
                                mImageLoader);
                    } else {
                        mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
                        if (rezult.imgurl != null && rezult.imgurl.length() > 0) {
                            // Protocol-relative image URLs get an http: scheme so the image loader
                            // can fetch them.
                            if (rezult.imgurl.startsWith("//")) {
                                rezult.imgurl = "http:" + rezult.imgurl;
                            }
                            elipsa.setImageUrl(rezult.imgurl, mImageLoader);
                        }

                        // A Boolean custom means no custom page; any other value is cast to
                        // LinkedHashMap and its "path" entry is loaded in the WebView.
                        if (rezult.custom != null
                                && !(rezult.custom instanceof Boolean)) {
                            webv_anuntCustom.setVisibility(View.VISIBLE);

                            webv_anuntCustom.setWebChromeClient(new WebChromeClient());
                            webv_anuntCustom.setWebViewClient(new WebViewClient());

                            webv_anuntCustom.loadUrl((String) ((LinkedHashMap) rezult.custom).get("path"));
                            webv_anuntCustom.getSettings().setLoadWithOverviewMode(true);
                            webv_anuntCustom.getSettings().setUseWideViewPort(true);
                            webv_anuntCustom.getSettings().setBuiltInZoomControls(true);
                            webv_anuntCustom.getSettings().setDisplayZoomControls(false);

                            // Forces the fully collapsed header look: dark icons, faded content,
                            // visible pretitle.
                            setOnScrollPercentaje(1);

                        } else {
                            webv_anuntCustom.setVisibility(View.GONE);
                            fillBottomWithInfo(rezult);

                        }
                    }
                }
            }
        };
    }

    /*
     * Interview status, observations and action buttons.
     */
    private void fillInterviu() {

        // Fills the interview panel from interviu.status: a status label and colour, an
        // observation, motivation or feedback text, and up to two action buttons. Local img2 and
        // img3 are the interview buttons (intv_img2, intv_img3) and shadow the bottom-bar fields
        // of the same names.
        final ImageView img2 = (ImageView) rootView.findViewById(R.id.intv_img2);
        final ImageView img3 = (ImageView) rootView.findViewById(R.id.intv_img3);

        TextView no_obs = (TextView) rootView.findViewById(R.id.itxt_no_obs);
        TextView itxt_newprez = (TextView) rootView.findViewById(R.id.itxt_newprez);
        TextView itxt_motiveaza = (TextView) rootView.findViewById(R.id.itxt_motiveaza);

        TextView itxt_obs_title = (TextView) rootView.findViewById(R.id.itxt_obs_title);
        TextView itxt_obs_text = (TextView) rootView.findViewById(R.id.itxt_obs_text);
        View itxt_obs_parent = rootView.findViewById(R.id.itxt_obs_parent);

        no_obs.setTypeface(TypeFaces.getOpenSans());
        itxt_newprez.setTypeface(TypeFaces.getOpenSans());
        itxt_motiveaza.setTypeface(TypeFaces.getOpenSansSBold());
        itxt_obs_title.setTypeface(TypeFaces.getOpenSansBold());
        itxt_obs_text.setTypeface(TypeFaces.getOpenSansItalic());

        // Everything starts hidden; each status branch reveals only what it uses.
        no_obs.setVisibility(View.GONE);
        itxt_newprez.setVisibility(View.GONE);
        itxt_motiveaza.setVisibility(View.GONE);
        itxt_obs_title.setVisibility(View.GONE);
        itxt_obs_text.setVisibility(View.GONE);
        itxt_obs_parent.setVisibility(View.GONE);

        // The handlers read the interviu field when clicked, so they act on whatever container is
        // set at that moment.
        OnClickListener cancelsetter = new OnClickListener() {

            @Override
            public void onClick(View v) {
                anuleaza_interviu(interviu);
            }
        };
        OnClickListener confirmsetter = new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirma_interviu(interviu);
            }
        };
        OnClickListener motiveazasetter = new OnClickListener() {

            @Override
            public void onClick(View v) {
                motiveaza_interviu(interviu);
            }
        };

        int imgres1 = 0, imgres2 = 0;

        String infoString = "";

        int textColor = Color.BLACK;
        String status = interviu.status;

        // The two HTML entities are replaced in place on interviu, since these texts go to setText
        // without HTML parsing.
        if (interviu.observations != null) {
            interviu.observations = interviu.observations.replace("&acirc;", "â");
            interviu.observations = interviu.observations.replace("&icirc;", "î");
        }
        if (interviu.motivation != null) {
            interviu.motivation = interviu.motivation.replace("&acirc;", "â");
            interviu.motivation = interviu.motivation.replace("&icirc;", "î");
        }
        if (interviu.feedback != null) {
            interviu.feedback = interviu.feedback.replace("&acirc;", "â");
            interviu.feedback = interviu.feedback.replace("&icirc;", "î");
        }

        // status must be non-null, as switching on a null String throws.
        switch (status) {
            // img2 shows the cancel image and cancels, img3 shows the confirm image and confirms;
            // imgres1 feeds img2 and imgres2 feeds img3.
            case "scheduled":
                /*
                 * Programat, coral #f2653c
                 */
                infoString = "Programat".toUpperCase();
                textColor = Color.parseColor("#f2653c");
                img2.setOnClickListener(cancelsetter);
                img3.setOnClickListener(confirmsetter);
                if (interviu.observations != null) {
                    itxt_obs_title.setVisibility(View.VISIBLE);
                    itxt_obs_text.setVisibility(View.VISIBLE);
                    itxt_obs_parent.setVisibility(View.VISIBLE);
                    itxt_obs_text.setText(interviu.observations);
                } else {
                    no_obs.setVisibility(View.VISIBLE);
                }

                imgres2 = R.drawable.interviu_confirma;
                imgres1 = R.drawable.interviu_anuleaza;
                break;

            // Only img3 remains, showing the cancel image and cancelling; img2 becomes invisible.
            case "confirmed":
                /*
                 * Confirmat, green #36d269
                 */
                infoString = "Confirmat".toUpperCase();
                textColor = Color.parseColor("#36d269");
                img3.setOnClickListener(cancelsetter);

                if (interviu.observations != null) {
                    itxt_obs_title.setVisibility(View.VISIBLE);
                    itxt_obs_text.setVisibility(View.VISIBLE);
                    itxt_obs_parent.setVisibility(View.VISIBLE);
                    itxt_obs_text.setText(interviu.observations);
                } else {
                    no_obs.setVisibility(View.VISIBLE);
                }
                imgres1 = 0;
                imgres2 = R.drawable.interviu_anuleaza;

                break;
            // Shows the candidate's own motivation under its own title; no actions remain.
            case "canceled_by_aplicant":
                /*
                 * anulat de candidat
                 */
                infoString = "Anulat de candidat".toUpperCase();
                textColor = Color.parseColor("#ef253d");
                if (interviu.motivation != null) {
                    itxt_obs_title.setVisibility(View.VISIBLE);
                    itxt_obs_text.setVisibility(View.VISIBLE);
                    itxt_obs_parent.setVisibility(View.VISIBLE);
                    itxt_obs_text.setText(interviu.motivation);
                } else {
                    no_obs.setVisibility(View.VISIBLE);
                }
                itxt_obs_title.setText("Motivația candidatului");

                imgres1 = 0;
                imgres2 = 0;
                break;
            // Shows the motivation under whatever title text the view already has; no actions.
            case "canceled_by_employer":
                /*
                 * Anulat de Angajator
                 */
                infoString = "Anulat de Angajator".toUpperCase();
                textColor = Color.parseColor("#ef253d");

                if (interviu.motivation != null) {
                    itxt_obs_title.setVisibility(View.VISIBLE);
                    itxt_obs_text.setVisibility(View.VISIBLE);
                    itxt_obs_parent.setVisibility(View.VISIBLE);
                    itxt_obs_text.setText(interviu.motivation);
                } else {
                    no_obs.setVisibility(View.VISIBLE);
                }
                imgres1 = 0;
                imgres2 = 0;
                break;
            case "canceled_by_both":
                /*
                 * Anulat de comun acord
                 */
                infoString = "Anulat de comun acord".toUpperCase();
                textColor = Color.parseColor("#ef253d");

                if (interviu.observations != null) {
                    itxt_obs_title.setVisibility(View.VISIBLE);
                    itxt_obs_text.setVisibility(View.VISIBLE);
                    itxt_obs_parent.setVisibility(View.VISIBLE);
                    itxt_obs_text.setText(interviu.observations);
                } else {
                    no_obs.setVisibility(View.VISIBLE);
                }
                imgres1 = 0;
                imgres2 = 0;
                break;
            // With a motivation already sent it is displayed and nothing is left to do; without
            // one, the motivate link and img3 both open the motivation picker.
            case "candidate_not_present":
                /*
                 * Candidat neprezentat red: ef253d motiveaza interviul
                 */

                infoString = "Candidat neprezentat".toUpperCase();
                textColor = Color.parseColor("#ef253d");
                img3.setOnClickListener(motiveazasetter);
                itxt_motiveaza.setOnClickListener(motiveazasetter);
                if (interviu.motivation != null) {
                    itxt_obs_title.setVisibility(View.VISIBLE);
                    itxt_obs_title.setText("Motivația ta");
                    itxt_obs_text.setVisibility(View.VISIBLE);
                    itxt_obs_parent.setVisibility(View.VISIBLE);
                    itxt_obs_text.setText(interviu.motivation);
                    itxt_motiveaza.setVisibility(View.GONE);
                    itxt_newprez.setVisibility(View.GONE);

                    imgres1 = 0;
                    imgres2 = 0;
                } else {
                    itxt_motiveaza.setVisibility(View.VISIBLE);
                    itxt_newprez.setVisibility(View.VISIBLE);
                    imgres1 = 0;
                    imgres2 = R.drawable.interviu_motiveza;
                }
                break;

            // Shows the employer's feedback when present; no actions.
            case "candidate_present":
                /*
                 * a avut loc, green #36d269
                 */

                infoString = "A avut loc".toUpperCase();
                textColor = Color.parseColor("#36d269");
                if (interviu.feedback != null) {
                    itxt_obs_title.setVisibility(View.VISIBLE);
                    itxt_obs_text.setVisibility(View.VISIBLE);
                    itxt_obs_parent.setVisibility(View.VISIBLE);
                    itxt_obs_text.setText(interviu.feedback);
                    itxt_obs_title.setText("Feedback-ul angajatorului");
                } else {
                    no_obs.setVisibility(View.VISIBLE);
                }
                imgres1 = 0;
                imgres2 = 0;
                break;

            // An unknown status leaves an empty black label and hides both buttons.
            default:
                break;
        }

        // intv_txt1_n is a separate label from the header's intv_txt1.
        TextView textf = (TextView) rootView.findViewById(R.id.intv_txt1_n);
        textf.setTypeface(TypeFaces.getOpenSans());
        textf.setText(infoString);
        textf.setText(infoString);
        textf.setTextColor(textColor);

        // A zero resource means no action, so the button is made INVISIBLE, keeping its space in
        // the layout.
        if (imgres1 != 0) {
            img2.setImageResource(imgres1);
        } else {
            img2.setVisibility(View.INVISIBLE);
        }

        if (imgres2 != 0) {
            img3.setImageResource(imgres2);
        } else {

            img3.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Receives the updated InterviuContainer once updateInterviu succeeds.
     */
    public interface RefreshListeners {
        public void didRequestRefresh(InterviuContainer container);
    }

    /**
     * Must be set before an interview update completes; the reply handler calls it without a null
     * check, inside its catch-all.
     */
    public RefreshListeners listenerz;

    /**
     * Cached motivation texts; null until the first download, after which motiveaza_interviu
     * reuses them.
     */
    ArrayList<String> motivations;

    /**
     * Fetches the motivation texts with language "ro" and, on success, opens the picker for cont;
     * failures are ignored.
     */
    public void downloadMotivationsMap(final InterviuContainer cont) {
        String URL_DATA = getString(R.string.api_normal);

        URL_DATA = URL_DATA + "?c=candidateInterview&f=getMotivations";

        JSONObject toSendTest = new JSONObject();

        try {
            toSendTest.put("language", "ro");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gs.startSimpleRequest(URL_DATA, toSendTest,
                new simpleJsonReqDelegate() {

                    @Override
                    public void receivedJSON(JSONObject response) {

                        // Replaced before parsing, so even a failed parse leaves a non-null list
                        // and later taps skip the download.
                        motivations = new ArrayList<>();

                        try {
                            response = response.getJSONObject("rezultate");
                            Iterator<String> it = response.keys();
                            while (it.hasNext()) {
                                String s = it.next();
                                // Only string values under "rezultate" are kept, in key-iteration
                                // order; nested values are skipped.
                                if (response.get(s) instanceof String) {
                                    motivations.add(response.getString(s));
                                }
                            }

                            continueMotivation(cont);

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
     * Downloads the texts once, then opens the picker straight away on later taps.
     */
    private void motiveaza_interviu(final InterviuContainer container) {
        if (motivations == null) {
            downloadMotivationsMap(container);
        } else {
            continueMotivation(container);
        }
    }

    /**
     * Opens MotivationsFragment with the cached texts; the chosen one is sent as the motivation
     * with status candidate_not_present.
     */
    private void continueMotivation(final InterviuContainer cont) {
        MotivationsFragment dialog = new MotivationsFragment();
        dialog.listenerz = new MotivationsFragment.ResponseListenersMot() {

            @Override
            public void didReceiveResponse(String response) {
                updateInterviu(cont, "candidate_not_present", response);
            }
        };

        dialog.motivations = motivations;
        addFragment(dialog);
    }

    /**
     * Opens a free-text dialog; its answer is sent as the motivation with status
     * canceled_by_aplicant.
     */
    private void anuleaza_interviu(final InterviuContainer cont) {
        MotivationTextFragment dialog = new MotivationTextFragment();
        dialog.text1 = "Oferă un motiv pentru anularea interviului (opţional):";
        dialog.text2 = "Informatiile adaugate aici vor fi vizibile angajatorului";
        // No checkbox is shown in this dialog.
        dialog.willShowCheck = false;
        dialog.listenerz = new MotivationTextFragment.ResponseListenersTxt() {

            @Override
            public void didReceiveResponse(String response) {
                updateInterviu(cont, "canceled_by_aplicant", response);
            }
        };
        addFragment(dialog);
    }

    /**
     * Confirms without a motivation.
     */
    private void confirma_interviu(final InterviuContainer container) {
        updateInterviu(container, "confirmed", null);
    }

    /**
     * Sends id, language and the optional status and motivation, then copies status and messages
     * from the reply into cont, passes cont to listenerz and goes back one step.
     */
    public void updateInterviu(final InterviuContainer cont,
            String status, String motivationPrefilled) {
        String URL_DATA = getString(R.string.api_normal);
        URL_DATA = URL_DATA + "?c=candidateInterview&f=updateInterview";

        JSONObject toSendTest = new JSONObject();

        try {
            toSendTest.put("id", "" + cont.id);
            toSendTest.put("language", "ro");

            // Null status or motivation simply leave out their keys.
            if (status != null)
                toSendTest.put("status", status);

            if (motivationPrefilled != null) {
                toSendTest.put("motivation", motivationPrefilled);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        gs.startSimpleRequest(URL_DATA, toSendTest,
                new simpleJsonReqDelegate() {

                    @Override
                    public void receivedJSON(JSONObject response) {
                        try {
                            // getString throws on any missing key, so cont changes only once all
                            // four values are read; the catch swallows every failure, leaving cont
                            // as it was.
                            response = response.getJSONObject("rezultate");
                            new GsonBuilder().create();

                            String observations = response
                                    .getString("observationMsg");
                            String motivation = response
                                    .getString("motivationMsg");
                            String feedback = response
                                    .getString("observationMsg");

                            String statzz = response.getString("status");

                            cont.status = statzz;
                            cont.observations = observations;
                            cont.motivation = motivation;
                            cont.feedback = feedback;

                            // Goes back one step in MainActivity, closing the fragment on top.
                            listenerz.didRequestRefresh(cont);

                            ((MainActivity)gs.context).onBackPressed();

                        } catch (Exception e) {
                        }
                    }

                    // Failure is ignored; cont and the screen stay unchanged.
                    @Override
                    public void onFailed() {

                    }
                });
    }

    /**
     * Writes the publish date, an optional re-update date and the expiry date into date_dt,
     * separated by " | "; rezult and all three dates must be non-null.
     */
    private void publishDates() {

        String timp_introducere = rezult.dataintroducerii;
        String timp_actualizare = rezult.dataactualizarii;
        String timp_expirare = rezult.dataexpirarii;

        String _timp_introducere = getFormattedDate(timp_introducere);
        String _timp_actualizare = getFormattedDate(timp_actualizare);
        String _timp_expirare = getFormattedDate(timp_expirare);

        String datePersonalized = "";

        // The re-update part appears only when the two raw strings differ, compared ignoring case.
        if (timp_actualizare.equalsIgnoreCase(timp_introducere)) {
            datePersonalized = "Publicat " + _timp_introducere + " | " + "Expira la "
                    + _timp_expirare;
        } else {
            datePersonalized = "Publicat " + _timp_introducere + " | " + "Reactualizat "
                    + _timp_actualizare + " | " + "Expira la " +
                    _timp_expirare;
        }

        date_dt.setText(datePersonalized);
    }

    /**
     * Turns yyyy-MM-dd into day, Romanian month abbreviation and year; day 5 of month 3 gives "5
     * Mar" followed by the year. "0000-00-00", "-1" and unparseable text give "N/A"; null input
     * throws.
     */
    public String getFormattedDate(String raw) {

        if (raw.equalsIgnoreCase("0000-00-00") || raw.equalsIgnoreCase("-1")) {
            return "N/A";
        }

        // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
        // failing; month 13 becomes January of the next year.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = dateFormatter.parse(raw);
        } catch (ParseException e) {
            e.printStackTrace();
            return "N/A";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String month = "";

        // Calendar.MONTH is zero-based, hence the +1 to match the switch.
        int int_month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        switch (int_month) {
            case 1:
                month = "Ian";
                break;
            case 2:
                month = "Feb";
                break;
            case 3:
                month = "Mar";
                break;
            case 4:
                month = "Apr";
                break;
            case 5:
                month = "Mai";
                break;
            case 6:
                month = "Iun";
                break;
            case 7:
                month = "Iul";
                break;
            case 8:
                month = "Aug";
                break;
            case 9:
                month = "Sep";
                break;
            case 10:
                month = "Oct";
                break;
            case 11:
                month = "Noi";
                break;
            case 12:
                month = "Dec";
                break;
            default:
                break;

        }
        return day + " " + month + " " + year;

    }

    /**
     * Counts the job's cities that resolve to real city entries; used by fillBottomWithInfo to
     * decide whether a map is shown.
     */
    private boolean hasOnlyOneCity(DetaliiJobResult rezult) {

        int count = 0;
        NomenclatorItem[] items = GlobalSingleton.getInstance().getNomenclatoare().orase.ro;
        for (NomenclatorItem item : items) {
            for (int i : rezult.orase) {
                // A match counts only if the label has some lower-case letter, so all-caps labels
                // are excluded, is not "remote" and the id is not 381; a repeated id in
                // rezult.orase counts twice.
                if (i == item.getID() && (!(item.label.toUpperCase().equals(item.label)))) {
                    if (item.label.equalsIgnoreCase("remote") == false && i != 381) {
                        count++;
                    }
                }
            }
        }

        // True only for exactly one counted city; zero or two give false.
        if (count == 1)
            return true;
        else
            return false;
    }

    /**
     * Asks before leaving the app: Accept logs an event and opens the link with ACTION_VIEW,
     * ignoring any failure to start it; Renunț just closes the dialog.
     */
    private void showExternalAlert(final String externalApplyUrl, final DetaliiJobResult rezult) {

        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity())
                .setMessage("Atenție ! \n" + gs.getExtApply()).setCancelable(true)
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appLink = externalApplyUrl;
                        gs.context.sendCustomEvent("aplicareexterna", "", "");
                        try {
                            Intent goToPlayStore = new Intent(Intent.ACTION_VIEW).setData(Uri
                                    .parse(appLink));
                            startActivity(goToPlayStore);
                        } catch (Exception e) {

                        }
                    }
                }).setNegativeButton("Renunț", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert2 = builder2.create();
        alert2.show();

    }

    /**
     * Renders the ideal-candidate, responsibilities and company texts as HTML into web, then, for
     * a single-city job with coordinates, shows a map image and a tap target that opens the
     * location.
     */
    public void fillBottomWithInfo(DetaliiJobResult r) {

        StringBuilder ret = new StringBuilder("<body>");

        ret.append("<b> Descrierea jobului </b><br><br>");
        ret.append("<b> Candidatul ideal </b><br>");
        ret.append(r.calitati);
        ret.append("<br><br><b> Responsabilități / Beneficii </b><br><br>");
        ret.append(r.responsabilitati);
        ret.append("<br><br><b> Descrierea companiei </b><br><br>");
        ret.append(r.descriere);

        ret.append("</font></body></html>");

        String updated = ret.toString();
        // Every newline convention becomes <br /> so Html.fromHtml keeps the line breaks.
        updated = updated.replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
        // These literal brackets would be read as tag starts, so they are replaced by their
        // numeric character references.
        updated = updated.replace("<2 ani)", "&#60; 2 ani)");
        updated = updated.replace("> 5 ani)", "&#62; 5 ani)");

        String text = updated;

        // Kept so showDescriere can re-render the same text later.
        str_jobDetailContentHTML = text;

        Spanned toDisplay = Html.fromHtml(text);
        web.setText(toDisplay);

        int sdk = Build.VERSION.SDK_INT;
        // Without a locations map the method stops after the text is shown.
        if (r.locations == null)
            return;
        Set<String> set = r.locations.keySet();

        Object crap = null;
        // Only a single counted city shows a map, taken from the first location entry.
        if (set.size() > 0 && hasOnlyOneCity(r)) {

            crap = r.locations.get(set.iterator().next());
        }

        if (crap != null) {

            // The entry must be a LinkedHashMap holding both latitude and longitude.
            LinkedHashMap myMap2 = (crap instanceof LinkedHashMap ? (LinkedHashMap) crap : null);

            if (myMap2 != null) {
                if (myMap2.containsKey("latitude") && myMap2.containsKey("longitude")) {
                    String final_url = (String) myMap2.get("google_map");
                    final String lat = (String) myMap2.get("latitude");
                    final String lng = (String) myMap2.get("longitude");

                    // google_map, when present, is used as the image URL; otherwise a Google
                    // static map URL centred and marked on the coordinates is built, unless either
                    // coordinate is the string "0.0".
                    if (final_url == null) {
                        String staticMapUrl = null;
                        if (!lat.equalsIgnoreCase("0.0") && !lng.equalsIgnoreCase("0.0")) {
                            ret.append("<font color=\"#b3b3b3\"> <br>  <br><b> Locația jobului </b><br>  </font>");
                            final int screen_size = config.getScreenSize().x;
                            staticMapUrl = "https://maps.googleapis.com/maps/api/staticmap?center="
                                    + lat + "," + lng
                                    + "&zoom=16&size=900x400&key=YOUR_GOOGLE_MAPS_API_KEY&maptype=roadmap&markers=color:red|" + lat +
                                    "," + lng;
                        }
                        final_url = staticMapUrl;
                    }

                    View parent = rootView.findViewById(R.id.parent_location);
                    if (parent != null)
                        parent.setVisibility(View.VISIBLE);

                    final ImageView img = (ImageView) rootView.findViewById(R.id.img);
                    if (img != null) {
                        // Fetched through the request queue and decoded to at most 1000 by 1000;
                        // the result is dropped if the fragment is no longer added.
                        ImageRequest imageReq = new ImageRequest(final_url,
                                new Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        if (!isAdded())
                                            return;

                                        img.setImageBitmap(response);
                                    }

                                }, 1000, 1000, null, null);

                        requestQueue.add(imageReq);

                    }

                    // txt_h opens a geo: URI using the coordinates as both centre and query, so
                    // any installed map app can handle it.
                    View h = rootView.findViewById(R.id.txt_h);
                    if (h != null) {
                        h.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                final String geoUri =
                                        String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s", lat, lng,
                                                lat, lng);

                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                gs.context.startActivity(i);
                            }
                        });
                    }
                }
            }

        }

    }

    /**
     * Joins getRestrictionsFromResult into an HTML block under a bold heading, one line each; with
     * no restrictions it returns "".
     */
    private String getRestrictions() {

        ArrayList<String> strArr = getRestrictionsFromResult(rezult);
        if (strArr.size() == 0)
            return "";

        String retString = "<b>Criterii de selecție</b><br>";
        for (String str : strArr) {
            retString += str + "<br>";
        }

        // Removes the final "<br>", which is 4 characters long.
        return retString.substring(0, retString.length() - 4);

    }

    /**
     * Marks the job applied locally, and in searchRezult and the parent when a list row exists,
     * then shows the applied badge and sets txt1 to "Acum" in teal.
     */
    @Override
    public void shouldRefresh() {
        super.shouldRefresh();

        this.rezult.aplicat = 1;
        if (this.searchRezult != null) {
            this.searchRezult.aplicat = 1;
            if (parent != null)
                parent.shouldRefresh();
        }
        aplica.setVisibility(View.INVISIBLE);

        showAplicat();

        txt1.setText("Acum");
        txt1.setTextColor(Color.rgb(33, 147, 162));
        img1.setImageResource(R.drawable.icon_aplicat_small_green);

    }

    /**
     * Forwards to the known parent types using rezult's own id and favorit flag rather than the
     * arguments; rezult must be set.
     */
    @Override
    public void shouldRefreshForFavorite(String id, boolean isFavorit) {
        super.shouldRefreshForFavorite(id, isFavorit);

        if (parent != null) {
            if (parent instanceof ResultsFragment || parent instanceof FragmentSalvate
                    || parent instanceof CompanieFragment || parent instanceof ProfilContainerFragment) {
                parent.shouldRefreshForFavorite(rezult.id, rezult.favorit == 1 ? true : false);
            }
        }
    }

    /**
     * Marks the job applied and forces one more setFullscreen pass so the applied badge replaces
     * the button even when already fullscreen, then tells the known parent types.
     */
    @Override
    public void shouldRefreshForAplica(String id) {
        super.shouldRefreshForAplica(id);

        this.rezult.aplicat = 1;
        this.forceOneUpdate = true;
        setFullscreen();

        if (parent != null) {
            if (parent instanceof ResultsFragment || parent instanceof FragmentSalvate
                    || parent instanceof CompanieFragment || parent instanceof ProfilContainerFragment) {
                parent.shouldRefreshForAplica(rezult.id);
            }
        }

    }

    /**
     * Binds the views, loads the nomenclators, reads the arguments, logs analytics, starts the
     * details request and derives the heart geometry from the screen height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        sendScreenName("Detalii Job");

        // Pixel values used by the heart animations and the margin formulas.
        deltaPx = (int) config.convertDpToPixel((float) deltaDp);

        heightpx = (int) config.convertDpToPixel((float) heightDP);

        // Inflated with a null parent, so the root element's own layout_ attributes are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_job_detail_interviu,
                null);
        date_dt = (TextView) rootView.findViewById(R.id.date_dt);
        rootView.setOnClickListener(this);

        try {
            arr_nivelcariera = GlobalSingleton.getInstance().getNomenclatoare().nivelcariera;
            arr_tipjob = GlobalSingleton.getInstance().getNomenclatoare().tipjob;
            arr_departamente = GlobalSingleton.getInstance().getNomenclatoare().departamente.getSortedAlphabetically();
            arr_orase = GlobalSingleton.getInstance().getNomenclatoare().orase;
            arr_studii = GlobalSingleton.getInstance().getNomenclatoare().nivelstudii;
        } catch (Exception e) {
        }

        aplicat = rootView.findViewById(R.id.aplicat);
        inactive = rootView.findViewById(R.id.inactive);

        bottom_container = rootView.findViewById(R.id.bottom_container);
        selection_view = rootView.findViewById(R.id.selection_view);

        if (shouldStartHidden) {
            rootView.setVisibility(View.INVISIBLE);
        }
        big_parent = (RelativeLayout) rootView.findViewById(R.id.big_parent);

        banda = rootView.findViewById(R.id.banda);

        vv_alpha = rootView.findViewById(R.id.vv_alpha);

        scroll = (ParallaxScrollView) rootView.findViewById(R.id.scroll); // scroll

        // The parallax header is inflated from gs.context and handed to the scroll view, which
        // collapses it as the content scrolls.
        LayoutInflater inflaterParalax = LayoutInflater.from(gs.context);
        paralaxView = inflaterParalax.inflate(R.layout.cell_paralax_interviu, scroll, false);

        elipsa = (NetworkImageView) paralaxView.findViewById(R.id.elipsa_content);
        elipsa.setOnClickListener(this);
        scroll.setParallaxView(paralaxView);

        txtRestrictions = (TextView) rootView.findViewById(R.id.restrictions);

        paralax_content = paralaxView.findViewById(R.id.paralax);
        title = (TextView) paralaxView.findViewById(R.id.title);

        intv_txt1 = (TextView) paralaxView.findViewById(R.id.intv_txt1);
        intv_txt2 = (TextView) paralaxView.findViewById(R.id.intv_txt2);

        title.setTypeface(TypeFaces.getOpenSans());

        subtitle = (TextView) paralaxView.findViewById(R.id.subtitle);

        // close_btn
        paralaxView.findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity)gs.context).onBackPressed();
            }
        });

        subtitle.setTypeface(TypeFaces.getMontSerratBold());

        intv_txt1.setTypeface(TypeFaces.getMontSerratBold());
        intv_txt2.setTypeface(TypeFaces.getMontSerratBold());

        // date, time and interviu must already be set by the caller.
        intv_txt1.setText(date);
        intv_txt2.setText(time);

        title.setText(interviu.company_name);
        subtitle.setText(interviu.job_name);

        inima = (ImageView) rootView.findViewById(R.id.img_save_search);
        inima.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnPressed_favorite();
            }
        });

        inima_container = rootView.findViewById(R.id.img_heart_container);
        aplicaSmall = (ImageView) rootView.findViewById(R.id.img_aplica);

        aplicaSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAplica();
            }
        });

        aplicaSmall_container = rootView.findViewById(R.id.img_aplica_container);

        web = (TextView) rootView.findViewById(R.id.webview);

        webv_anuntCustom = (WebView) rootView.findViewById(R.id.webv_job_anuntCustom);

        pretitle = (TextView) rootView.findViewById(R.id.pretitle);
        aplica = (TextView) rootView.findViewById(R.id.aplica);
        btn_1 = (ImageView) rootView.findViewById(R.id.btn_1);
        btn_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().onBackPressed();
            }
        });
        btn_2 = (ImageView) rootView.findViewById(R.id.btn_2);
        btn_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareCUrrentJob(rezult);
            }
        });
        aplica.setTypeface(TypeFaces.getMontSerratBold());

        pretitle.setTypeface(TypeFaces.getOpenSansBold());

        // url is read by startRequest, so it must be set before the call below.
        url = getResources().getString(R.string.JOB_DETAILS);
        mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

        mParams = new HashMap<String, String>();

        // Without arguments jobId stays null and isFavorite keeps its current value.
        Bundle b = getArguments();
        if (b != null) {
            jobId = b.getString(JOB_ID);
            isFavorite = b.getBoolean(FAV_STATUS);
            sendJobViewEvent(jobId);
        }

        // SEND AF event

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Content-view event with the job id, sent even when jobId is null, as the text "null".
        eventValue.put("af_content_type", "job");
        eventValue.put("af_content_id", "" + jobId);
        AppsFlyerLib.getInstance().logEvent(gs.context, "af_content_view", eventValue);

        setFavoritUI();
        // Runs before the views further down are bound; the handling in onResponse depends on the
        // response being delivered after this method returns.
        startRequest();

        /*
         * initialize height here
         */
        original_H = heightpx -= deltaPx;

        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_height = size.y;
        // The screen height less two deltaPx gaps and the header height.
        delta_total_H = (int) (screen_height - (2 * deltaPx) - original_H);

        // heightpx was reduced by deltaPx just above, so topMargin equals original_H, the 260 dp
        // value minus the 25 dp value.
        topMargin = (int) heightpx;
        // Leaves two 25 dp gaps and 102 dp at the bottom: if convertDpToPixel returns 75 for 25
        // and 306 for 102, a 2000 px screen gives 2000 - 150 - 306 = 1544.
        downMargin = (int) (screen_height - config.convertDpToPixel(deltaDp) * 2
                - config.convertDpToPixel(102));

        // The simple layout reserves 80 dp instead of 102 dp, putting the collapsed heart lower.
        if (simpleLayout) {
            downMargin = (int) (screen_height - config.convertDpToPixel(deltaDp) * 2
                    - config.convertDpToPixel(80));
        }

        // Starts fully expanded, with pretitle and the vv_alpha overlay invisible until scrolling
        // raises their alpha.
        pretitle.setAlpha(0f);
        vv_alpha.setAlpha(0);
        scroll.setScrollEvent(new ParallaxScrollEvent() {

            @Override
            public void onScroll(
                    double percentage,
                    double percentage_scroll_top,
                    View currentView) {
                setOnScrollPercentaje(percentage);
            }

        });

        subtitle.setOnClickListener(this);
        title.setOnClickListener(this);
        aplica.setOnClickListener(this);

        img1 = (ImageView) rootView.findViewById(R.id.img_1);
        txt1 = (TextView) rootView.findViewById(R.id.txt_1);
        img2 = (ImageView) rootView.findViewById(R.id.img_2);
        txt2 = (TextView) rootView.findViewById(R.id.txt_2);
        img3 = (ImageView) rootView.findViewById(R.id.img_3);
        txt3 = (TextView) rootView.findViewById(R.id.txt_3);

        txt1.setTypeface(TypeFaces.getOpenSans());
        txt2.setTypeface(TypeFaces.getOpenSans());
        txt3.setTypeface(TypeFaces.getOpenSans());
        // With a source row the bottom bar fills at once from it, passing aplicanti_count for both
        // counts.
        if (searchRezult != null) {
            fillBottomBarUIFrom(searchRezult.aplicat, searchRezult.aplicanti_count,
                    searchRezult.aplicanti_count, searchRezult.data_formatata);
        }
        // isDescriereVisible is already true, so this returns immediately.
        selectDescriereUI();

        // extAplicat picks the applied icon before any response arrives.
        if (extAplicat == 1) {
            aplicaSmall.setImageResource(R.drawable.btn_applied);
        } else {
            aplicaSmall.setImageResource(R.drawable.btn_quickapply);
        }

        return rootView;
    }

    /**
     * Decoded lazily by setOnScrollPercentaje and reused for every later icon swap.
     */
    Bitmap close_btn_black;

    Bitmap share_btn_black;

    Bitmap close_btn_white;

    Bitmap share_btn_white;

}
