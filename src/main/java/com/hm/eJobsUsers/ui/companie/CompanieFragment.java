/*
 * Shows one company's profile with its job ads and lets the user save the company, save jobs and
 * apply to them. onCreateView binds the views and posts a company-details request; on status 200
 * it starts a media/social request and an external-apply-URL request back to back, and the URL
 * request's callbacks build the interface through initInterface. Each job ad becomes a card from
 * getJobViewNew, whose state lives in its Anunt plus a viewHolderNew; user actions change that
 * Anunt, then redraw one card through handleAfterApplyData or every card through addJobViews.
 * Applying in the app runs a cancellable CountDownTimer, kept in Anunt.customTime, before
 * doAplicaRequest posts the application. The details request and the favourite toggles do nothing
 * while the inherited requestRunning flag is set, and the shouldRefresh* overrides let child
 * screens push changes back here.
 */
package com.hm.eJobsUsers.ui.companie;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.CircularNetworkImageView;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.AfterApplyData;
import com.hm.eJobsUsers.data.BaseResponse;
import com.hm.eJobsUsers.data.CustomTime;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.ObjectListener;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.ApplyDataListener;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.LoginFragment;
import com.hm.eJobsUsers.ui.aplica.CerinteAngajatorFragment;
import com.hm.eJobsUsers.ui.aplica.EasyApplyFragment;
import com.hm.eJobsUsers.ui.aplica.MiniinterviuNouFragment;
import com.hm.eJobsUsers.ui.aplica.ScrisoriAplicaFragment;
import com.hm.eJobsUsers.ui.bottom_view;
import com.hm.eJobsUsers.ui.companie.DetaliiCompanieResult.Anunt;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragment;
import com.hm.eJobsUsers.ui.profil.ProfilContainerFragment;
import com.hm.eJobsUsers.ui.rating.RateDTHandler;
import com.hm.eJobsUsers.ui.rating.RateFragmentStars;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click listener for the root view, txt_size and the title, but onClick reacts
 * only to txt_size.
 */
public class CompanieFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only after removing the company from favourites succeeds; onDestroy reads it to make a
     * FragmentSalvate parent reload its company list.
     */
    private boolean shouldRefreshSavedJobsOnBack = false;

    View paralaxView, img_adresa_1, inima_container, fb_parent, web_parent;
    TextView title, pretitle, aplica, txtSize, txt_about, txt_website_1, txt_website_2, txt_adresa_1, txt_adresa_2, txt_adresa_4,
            txt_email_1, txt_email_2;
    CircularNetworkImageView elipsa;
    ParallaxScrollView scroll;
    WebView txtContent;
    View paralax_content, banda;
    ImageView inima;
    bottom_view bar;

    ImageView btn_1, btn_2;

    public String temp_name;
    public String temp_candidat;
    public String temp_title;
    public Bitmap temp_image;

    LinearLayout container_ll;
    /**
     * Collapsed height of the description WebView in pixels, converted from minHeightDp; expand
     * and collapse animate between it and maxHeightPX without changing it.
     */
    int currentHeight;
    /**
     * Full content height of the description WebView, read 500 ms after its page finishes loading
     * and before it is shrunk.
     */
    int maxHeightPX;
    TextView txt_fb_1, txt_fb_2;
    TextView txt_joburi;
    /**
     * Handle from the profile response's "social" key; it stays empty when that key or the whole
     * "media" object is missing, and putMediaInterface then hides fb_parent.
     */
    String urlFB = "";
    private MenuItem favorite;
    private ImageLoader mImageLoader;

    public boolean isFavorite;
    public boolean isJoburiFav;

    /**
     * Company id sent by startDownload and startMediaDownload; it has to be set before
     * onCreateView, which starts the download.
     */
    public String id;

    /**
     * Company result from the last status-200 details response. It is null until that response
     * arrives, yet doFavorite, fillInterface, the job save handlers and the shouldRefresh*
     * overrides all read it.
     */
    private DetaliiCompanieResult rezult;

    public static final String JSON = "details_company_json";
    public static final int MAX_CHARS = 50;

    /**
     * Set to 1 while an expand or collapse animation runs; changeSize ignores taps until
     * endListener sets it back to 0.
     */
    private int ignoreMovement;
    /**
     * 1 while the description shows its short height, 0 while it is expanded.
     */
    private int collapsed;
    /**
     * Collapsed description height in dp, converted to pixels each time it is applied.
     */
    int minHeightDp;
    /**
     * original_H is the heart's top margin with the header fully shown (header height minus
     * deltaDp in pixels); delta_total_H is the screen height less twice that offset and less
     * original_H.
     */
    int original_H, delta_total_H;
    /**
     * Offset in dp that lifts the heart above the header's bottom edge and that the heart moves
     * past once the header is scrolled away.
     */
    int deltaDp;
    int screen_height;
    /**
     * The last job id sent by doAplicaRequest, parsed to int, and later logged in the apply
     * analytics event; it is -1 before any apply.
     */
    int jobid = -1;

    public LinearLayout parentMedia;
    /**
     * One entry per media item, images and videos alike, handed whole to GalleryMediaFragment
     * along with the tapped index.
     */
    public SimpleMedia[] medz;

    /**
     * A FragmentSalvate parent reloads its companies only if a removal from favourites succeeded
     * on this screen; any other parent, or only adding to favourites, triggers nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        /*
         * in cazul in care userul a scos compania de la favorite
         * trebuie sa reincarcam salvate din fragment-ul FragmentSalvate
         * */
        if (parent instanceof FragmentSalvate) {
            if (shouldRefreshSavedJobsOnBack) {
                ((FragmentSalvate) parent).getCompanii();
            }
        }
    }

    /**
     * Opens the URL in any app that can VIEW it; when resolveActivity finds none the call does
     * nothing, so no ActivityNotFoundException is thrown. getActivity() must be non-null.
     */
    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Sets the defaults: a 65 dp collapsed description, a 25 dp heart offset, and a description
     * that starts collapsed with no animation running.
     */
    public CompanieFragment() {
        minHeightDp = 65;
        ignoreMovement = 0;
        collapsed = 1;
        deltaDp = 25;
    }

    /**
     * Binds every view field before startDownload near the end, because the response listeners
     * later write into these fields. The parallax header is a separate inflated layout, so title,
     * elipsa and paralax_content are looked up in paralaxView, not convertView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout_ attributes on the root element of fragment_company
        // are not applied.
        final View convertView = inflater.inflate(R.layout.fragment_company, null);
        convertView.setOnClickListener(this);

        fb_parent = convertView.findViewById(R.id.fb_parent);
        web_parent = convertView.findViewById(R.id.web_parent);
        tx_media = (TextView) convertView.findViewById(R.id.txt_media);
        // Kept hidden until putMediaInterface receives at least one media item.
        tx_media.setVisibility(View.GONE);

        tx_media.setTypeface(TypeFaces.getMontSerratBold());
        parentMedia = (LinearLayout) convertView.findViewById(R.id.contaier_media);

        // The shared loader that feeds the company logo and every job card's NetworkImageView.
        mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();

        txt_about = (TextView) convertView.findViewById(R.id.txt_about);
        txt_website_1 = (TextView) convertView.findViewById(R.id.txt_web_1);
        txt_website_2 = (TextView) convertView.findViewById(R.id.txt_web_2);
        txt_fb_1 = (TextView) convertView.findViewById(R.id.txt_fb_1);
        txt_fb_2 = (TextView) convertView.findViewById(R.id.txt_fb_2);
        txt_adresa_1 = (TextView) convertView.findViewById(R.id.txt_adresa_1);
        txt_adresa_2 = (TextView) convertView.findViewById(R.id.txt_adresa_2);

        txt_email_1 = (TextView) convertView.findViewById(R.id.txt_email_1);
        txt_email_2 = (TextView) convertView.findViewById(R.id.txt_email_2);
        txt_adresa_4 = (TextView) convertView.findViewById(R.id.txt_adresa_4);

        img_adresa_1 = convertView.findViewById(R.id.view_show_on_map);

        txt_joburi = (TextView) convertView.findViewById(R.id.txt_joburi);
        container_ll = (LinearLayout) convertView.findViewById(R.id.contaier_ll);
        txtContent = (WebView) convertView.findViewById(R.id.txt_content);

        txtSize = (TextView) convertView.findViewById(R.id.txt_size);
        txtSize.setOnClickListener(this);

        banda = convertView.findViewById(R.id.banda);
        scroll = (ParallaxScrollView) convertView.findViewById(R.id.scroll);

        LayoutInflater inflaterParalax = LayoutInflater.from(getActivity());
        // Inflated against scroll only for its layout params (attachToRoot false); setParallaxView
        // then takes it over as the scrolling header.
        paralaxView = inflaterParalax.inflate(R.layout.cell_paralax_title, scroll, false);

        scroll.setParallaxView(paralaxView);

        paralax_content = paralaxView.findViewById(R.id.paralax);

        elipsa = (CircularNetworkImageView) paralaxView.findViewById(R.id.elipsa_content);
        title = (TextView) paralaxView.findViewById(R.id.title);
        title.setTypeface(TypeFaces.getOpenSansBold());

        inima = (ImageView) convertView.findViewById(R.id.img_save_search);
        inima_container = convertView.findViewById(R.id.img_heart_container);

        inima_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFavorite();
            }

        });
        // Shows isFavorite as it stands now, false unless set before creation; initInterface calls
        // this again when the result marks the company as favourite.
        updateFavoriteUI();

        pretitle = (TextView) convertView.findViewById(R.id.pretitle);
        aplica = (TextView) convertView.findViewById(R.id.aplica);

        btn_1 = (ImageView) convertView.findViewById(R.id.btn_1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the activity's back handling instead of removing the fragment
                // directly.
                getActivity().onBackPressed();
            }
        });

        btn_2 = (ImageView) convertView.findViewById(R.id.btn_2);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCUrrentJob();
            }
        });

        aplica.setTypeface(TypeFaces.getOpenSansBold());
        pretitle.setTypeface(TypeFaces.getOpenSansBold());



        // Runs after the first layout pass, when the header has a real height; before that,
        // getHeight() returns 0. Example: a 600 px header with 25 dp converted to 50 px gives
        // original_H = 550, so the heart sits 550 px from the top. The listener removes itself, so
        // later layouts leave the margin to onScroll.
        paralax_content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        @SuppressWarnings("deprecation")
                        int height = paralax_content.getHeight();
                        float h = config.convertPixelsToDp(height);

                        int deltaY = (int) config.convertDpToPixel(deltaDp);

                        original_H = (int)  ( height - deltaY);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
                        lp.setMargins(0, original_H, 15, 0);
                        inima_container.setLayoutParams(lp);

                        // The screen height comes from the window manager of config.context, not
                        // of this fragment's activity. Example: 1920 - 2 * 50 - 550 gives
                        // delta_total_H = 1270.
                        Display display = config.context.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        screen_height = size.y;

                        delta_total_H = (int) (screen_height - 2 * deltaY - original_H);
                        inima_container.setVisibility(View.VISIBLE);
                        // removeGlobalOnLayoutListener is the name before Jelly Bean; on later
                        // versions removeOnGlobalLayoutListener detaches the same listener.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            paralax_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            paralax_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            paralax_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                });

        // Starts invisible; onScroll fades it in as the header fades out.
        pretitle.setAlpha(0);

        // progress rises as the header scrolls away. Alphas cross-fade: header 1 - progress,
        // pretitle progress. Above 0.6 the close and share icons switch to their black versions.
        // The heart's top margin is original_H * (1 - progress) minus progress * deltaDp in px;
        // with original_H 550, 50 px and progress 0.5 that is 275 - 25 = 250.
        scroll.setScrollEvent(new ParallaxScrollEvent() {

            @Override
            public void onScroll(double progress, double maxProgress, View view) {

                paralax_content.setAlpha((float) (1 - progress));
                pretitle.setAlpha((float) progress);

                if (progress > 0.6) {
                    btn_1.setImageResource(R.drawable.close_btn_black);
                    btn_2.setImageResource(R.drawable.share_btn_black);
                } else {
                    btn_1.setImageResource(R.drawable.close_btn_white);
                    btn_2.setImageResource(R.drawable.share_btn_white);
                }

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
                lp.setMargins(0, (int) ( original_H * (1 - progress) - progress * config.convertDpToPixel(deltaDp)), 15, 0);
                inima_container.setLayoutParams(lp);
            }

        });

        // On first creation original_H is still 0 here, because the layout listener has not run
        // yet; that listener overwrites this margin once the header is measured.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inima_container.getLayoutParams();
        lp.setMargins(0, (int) (original_H + delta_total_H * 0), 15, 0);
        inima_container.setLayoutParams(lp);

        bar = (bottom_view) convertView.findViewById(R.id.login_bottom_bar);
        bar.isWhiteColor = true;

        title.setOnClickListener(this);

        // The request is posted here, while the view is still being built; its listeners reach the
        // views only after onCreateView has returned them.
        startDownload();

        txt_about.setTypeface(TypeFaces.getMontSerratBold());
        txtSize.setTypeface(TypeFaces.getOpenSans());
        txt_joburi.setTypeface(TypeFaces.getMontSerratBold());
        txt_adresa_1.setTypeface(TypeFaces.getMontSerratBold());
        txt_website_1.setTypeface(TypeFaces.getMontSerratBold());
        txt_fb_1.setTypeface(TypeFaces.getMontSerratBold());


        txt_fb_2.setTypeface(TypeFaces.getOpenSans());
        txt_website_2.setTypeface(TypeFaces.getOpenSans());
        txt_adresa_2.setTypeface(TypeFaces.getOpenSans());
        txt_adresa_4.setTypeface(TypeFaces.getOpenSans());
        txt_email_1.setTypeface(TypeFaces.getMontSerratBold());
        txt_email_2.setTypeface(TypeFaces.getOpenSans());

        return convertView;

    }

    TextView tx_media;

    /**
     * Builds the single "json" POST parameter. Logged out (gs.isLoggedIn() false) it is a
     * JSONObject with id and ext_url "1"; logged in it is a CompanyDetailRequest's toString().
     * Both replace the inherited mParams and use the COMPANY_DETAILS URL. shouldRefresh calls this
     * again to reload the whole company.
     */
    private void startDownload() {
        url = getResources().getString(R.string.COMPANY_DETAILS);
        CompanyDetailRequest request;
        String jsonParams = null;
        if (!gs.isLoggedIn()) {
            try {
                jsonParams = new JSONObject()
                        .put("id", this.id)
                        .put("ext_url", "1")
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mParams = new HashMap<>();
            mParams.put("json", jsonParams);
        } else {

            request = new CompanyDetailRequest();
            request.id = this.id;
            jsonParams = request.toString();
            mParams = new HashMap<>();
            mParams.put("json", jsonParams);
        }
        startRequest();
    }

    /**
     * Does nothing while requestRunning is set by another details, favourite or apply request. The
     * POST reply is parsed into DetaliiCompanieResponse, and this fragment is passed as the error
     * listener. Caching is on, and DefaultRetryPolicy allows one retry after config.TIMEOUT_MS.
     * showLoading here is undone by the response listener or by startUrlsDownload's callbacks.
     */
    private void startRequest() {
        Log.i("DetaliiJobFragment", "startRequest");
        if (!requestRunning) {
            requestRunning = true;
            GsonRequest<DetaliiCompanieResponse> jobsRequest = new GsonRequest<DetaliiCompanieResponse>(Request.Method.POST, url,
                    DetaliiCompanieResponse.class, null, mParams, onResponse(), this);
            jobsRequest.setShouldCache(true);

            // Set the retry policy
            jobsRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(jobsRequest);
            showLoading();
        } else {
            Log.i("DetaliiJobFragment", "request is already running");
        }
    }

    /**
     * Creates the listener which will be called for any response
     */
    private Response.Listener<DetaliiCompanieResponse> onResponse() {
        // requestRunning is cleared before anything else, so the flag drops even when the fragment
        // has been detached and the reply is discarded.
        return new Response.Listener<DetaliiCompanieResponse>() {
            @Override
            public void onResponse(DetaliiCompanieResponse response) {
                requestRunning = false;
                if (!isAdded()) {
                    Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                    return;
                }


                // A null reply and a null status_code each raise their own alert text, so the two
                // failure points can be told apart.
                if (response == null) {

                    // TODO tratare exceptii gson

                    hideLoading();
                    AlertMaster.addToAlertQueue("Compania nu a putut fi incarcata - 41");
                    return;
                }
                if (response.status_code == null) {

                    // TODO tratare exceptii gson

                    hideLoading();
                    AlertMaster.addToAlertQueue("Compania nu a putut fi incarcata - 52");
                    return;
                }
                // On 200 the loading indicator stays up: only startUrlsDownload's callbacks hide
                // it, after the external URLs have been merged. startMediaDownload runs
                // independently and touches only the media views and the social row.
                if ((Integer.parseInt(response.status_code)) == 200) {
                    rezult = response.rezultate;
                    startMediaDownload();
                    startUrlsDownload(rezult);

                } else {
                    hideLoading();
                    AlertMaster.addToAlertQueue(response.status_message);
                }
            }
        };
    }

    /**
     * Called here only from startUrlsDownload's callbacks, after the external URLs have been
     * merged into the ads, so the cards can show the external-apply state. favorit == 1 turns the
     * heart on; any other value leaves isFavorite as it was.
     */
    public void initInterface(final DetaliiCompanieResult rezult) {

        if (rezult.favorit == 1) {
            isFavorite = true;
            updateFavoriteUI();
        }

        addJobViews(rezult);
        fillInterface(rezult);

        if (rezult.getDescriere().length() > 0) {
            // The description is HTML loaded with an empty base URL and wrapped in center tags.
            txtContent.loadDataWithBaseURL("", "<center>" + rezult.getDescriere() + "</center>", "text/html", "utf-8", null);

            // After the page finishes, a 500 ms delay gives layout time before the full height is
            // read into maxHeightPX; the view is then shrunk to the collapsed height, so expand()
            // has a target to grow back to.
            txtContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            maxHeightPX = txtContent.getHeight();
                            currentHeight = (int) config.convertDpToPixel(minHeightDp);
                            setHeight(currentHeight);
                        }
                    }, 500);
                }
            });

        } else {
            //ascundem caseta "despre noi"

            txtContent.setVisibility(View.GONE);
            txtSize.setVisibility(View.GONE);
            txt_about.setVisibility(View.GONE);
        }

        // With an empty website the whole web row is hidden; otherwise tapping the text opens the
        // site through openWebPage.
        if (rezult.getWebsite().length() > 0) {

            txt_website_2.setText(rezult.website);
            txt_website_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage(rezult.website);
                }
            });
        } else {
            web_parent.setVisibility(View.GONE);
        }

    }

    /**
     * Posts every ad id as {"jobs": [...]} and reads back "rezultate", an object keyed by id
     * strings. Each ad with a key gets that value as urlExtern, and the others keep theirs.
     * Whether the call succeeds or fails, loading is hidden and, if the fragment is still
     * attached, initInterface builds the screen, so a failed lookup only means no external-apply
     * cards. With a null anunturi the loop throws inside the try, so no "jobs" key is sent.
     */
    private void startUrlsDownload(final DetaliiCompanieResult rezult) {
        JSONObject obj = new JSONObject();
        JSONArray jobs = new JSONArray();

        try {
            final Anunt[] ans = rezult.anunturi;
            for (final Anunt an : ans) {
                jobs.put(an.id);
            }
            obj.put("jobs", jobs);
        } catch (final Exception e) {
        }

        gs.startSimpleRequest("https://www.jobboard.example/RPC/apijson.php?c=job&f=getExternalApplyUrls", obj, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject object) {
                try {
                    JSONObject urls = object.getJSONObject("rezultate");

                    for (final Anunt ann : rezult.anunturi) {
                        // Keys are looked up by the id's string form.
                        if (urls.has("" + ann.id)) {
                            ann.urlExtern = urls.getString("" + ann.id);
                        }
                    }

                } catch (final Exception e) {
                }
                hideLoading();
                if (!isAdded()) {
                    return;
                }
                initInterface(rezult);
            }

            @Override
            public void onFailed() {
                hideLoading();
                if (!isAdded()) {
                    return;
                }
                initInterface(rezult);
            }
        });
    }

    /**
     * Requests the company profile with the media, social and follower_info flags set to "true".
     * On failure nothing changes, so the media header stays hidden and fb_parent keeps the
     * visibility from the layout.
     */
    private void startMediaDownload() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("media", "true");
            obj.put("social", "true");
            obj.put("follower_info", "true");
        } catch (final Exception e) {
        }

        gs.startSimpleRequest("https://www.jobboard.example/RPC/apijson.php?c=job&f=getCompanyProfile", obj, new GlobalSingleton.simpleJsonReqDelegate() {

            @Override
            public void receivedJSON(JSONObject object) {
                ArrayList<Media> medz = new ArrayList<Media>();
                try {
                    // Each value of the "media" object is turned into a Media with Gson, in the
                    // order its key iterator returns. A JSONException part-way through still
                    // renders the items parsed so far, through the catch below.
                    JSONObject media = object.getJSONObject("media");
                    Iterator<String> keys = media.keys();
                    Gson gson = new GsonBuilder().create();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject me = media.getJSONObject(key);
                        Media med = gson.fromJson(me.toString(), Media.class);
                        medz.add(med);
                    }

                    // urlFB has to be set before putMediaInterface, which reads it to fill or hide
                    // the social row; if "media" is missing, the throw above skips this and the
                    // row is hidden.
                    if (object.has("social")) {
                        urlFB = object.getString("social");
                    }

                    putMediaInterface(medz);

                } catch (JSONException e) {
                    e.printStackTrace();
                    putMediaInterface(medz);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Fills medz with every item before any cell is built. getMediaView may skip items that have
     * no thumbnail, but medz does not, so the idx passed to the gallery is the item's position in
     * the list, not its position among the visible cells.
     */
    private void putMediaInterface(ArrayList<Media> media) {
        if (media.size() > 0) {
            tx_media.setVisibility(View.VISIBLE);
        }

        medz = new SimpleMedia[media.size()];

        for (int i = 0; i < media.size(); i++) {
            SimpleMedia simple = new SimpleMedia();
            Media m = media.get(i);
            // media_type 1 is treated as an image that shows its src; any other value is a video,
            // whose thumbnail falls back from video_thumb_url to thumb_src and whose target is
            // url.
            if (m.media_type == 1) {
                simple.url = m.src;
                simple.isImage = true;
            } else {
                simple.thumb = m.video_thumb_url;
                if (m.video_thumb_url == null) {
                    simple.thumb = m.thumb_src;
                }
                simple.url = m.url;
                simple.isImage = false;
            }

            medz[i] = simple;
        }


        for (int i = 0; i < media.size(); i++) {
            Media m = media.get(i);
            View elem = getMediaView(m, i);

            if (elem != null) {
                parentMedia.addView(elem);
            }

        }


        // The stored handle is shown after a fixed domain prefix, and the tap opens the same
        // prefix plus the handle.
        if (urlFB.length() > 0) {
            txt_fb_2.setText("www.facebook.com/" + urlFB);
            txt_fb_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebPage("http://www.facebook.com/" + urlFB);
                }
            });
        } else {
            fb_parent.setVisibility(View.GONE);
        }

    }

    /**
     * Returns null when both thumb_src and video_thumb_url are null, so putMediaInterface adds no
     * cell for that item. thumb_src wins when both exist. A URL that contains no "http" anywhere
     * gets "http:" put in front, so a value starting with two slashes becomes an absolute http
     * URL.
     */
    private View getMediaView(Media m, final int idx) {
        View convertView = View.inflate(config.context, R.layout.media_cell, null);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        String url = m.thumb_src;
        if (m.thumb_src == null) {
            url = m.video_thumb_url;
        }

        if (url == null) {
            return null;
        }

        if (!url.contains("http")) {
            url = "http:" + url;
        }

        downloadImageRedirect(url, img);

        // idx is fixed per cell, and the gallery receives the whole medz array, so it can page
        // through the items from the tapped one.
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryMediaFragment  f = new GalleryMediaFragment();
                f.media = medz;
                f.idx = idx;
                addFragment(f);
            }
        });

        return convertView;
    }

    /**
     * Downloads in an AsyncTask and sets the bitmap on the UI thread in onPostExecute; a null
     * result clears the ImageView. With execute(), tasks from all media cells run one after
     * another on AsyncTask's default serial executor.
     */
    public void downloadImageRedirect(String url, ImageView img) {
        final String finalUrl = url;
        final ImageView img_f = img;
        class DImage extends AsyncTask<String, String, Bitmap> {

            @Override
            protected Bitmap doInBackground(String... args) {
                return downloadBitmap(finalUrl);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                img_f.setImageBitmap(bm);
            }
        }
        new DImage().execute();
    }

    /**
     * Issues a GET. Any status other than 200 follows the last Location header by calling itself
     * with a fresh client, for example a 301 that points elsewhere; with no Location header it
     * returns null. On 200 the body is decoded by BitmapFactory, which gives null for data it
     * cannot decode. The stream is closed and the entity consumed before returning, and the client
     * is closed in finally.
     */
    private static Bitmap downloadBitmap(String url) {
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Header[] headers = response.getHeaders("Location");

                if (headers != null && headers.length != 0) {
                    String newUrl = headers[headers.length - 1].getValue();
                    return downloadBitmap(newUrl);
                } else
                    return null;
            }
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            getRequest.abort();
            client.close();
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return null;
    }



    /**
     * Animates the description from currentHeight to maxHeightPX over 200 ms; with currentHeight
     * 130 and maxHeightPX 900, interpolatedTime 0.5 gives 130 + 385 = 515. The animation is
     * started on the root view, but applyTransformation leaves t untouched and only sets the
     * WebView's height. currentHeight never changes, so collapse can reuse it as its target.
     */
    private void expand() {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setHeight(currentHeight + (int) ((maxHeightPX - currentHeight) * (interpolatedTime)));
            }
        };

        a.setDuration(200);
        a.setAnimationListener(endListener);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        getView().startAnimation(a);

        txtSize.setText("Ascunde toată descrierea");

    }

    /**
     * The same interpolation run backwards with 1 - interpolatedTime, ending at currentHeight; the
     * 200 ms duration matches expand, and both share endListener to release the lock.
     */
    private void collapse() {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                setHeight(currentHeight + (int) ((maxHeightPX - currentHeight) * (1f - interpolatedTime)));
            }
        };

        a.setDuration(200);
        a.setAnimationListener(endListener);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        getView().startAnimation(a);

        txtSize.setText("Arata toată descrierea");

    }

    /**
     * Aceasta metoda este in cazul in care userul da click pe buton "arata toata descrierea"
     */

    private void changeSize() {
        // Taps during the 200 ms animation are dropped, so expand and collapse never overlap on
        // the same height.
        if (ignoreMovement == 1) {
            return;
        }
        ignoreMovement = 1;

        if (collapsed == 1) {
            expand();
        } else {
            collapse();
        }
        // Flips between 1 and 0: abs(1 - 1) = 0 and abs(0 - 1) = 1.
        collapsed = Math.abs(collapsed - 1);
    }

    /**
     * Sets the WebView's layout height in pixels and asks for a new layout, so the content below
     * moves with it.
     */
    private void setHeight(int h) {
        ViewGroup.LayoutParams params = txtContent.getLayoutParams();
        params.height = h;
        txtContent.setLayoutParams(params);
        txtContent.requestLayout();
    }

    /**
     * Only onAnimationEnd matters: it releases the lock that changeSize set.
     */
    private Animation.AnimationListener endListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ignoreMovement = 0;
        }
    };

    /**
     * Toggles the company itself, not a job: isFavorite picks DEL_COMPANY or ADD_COMPANY, the
     * request carries only cid = rezult.id, and the heart changes only on success. Logged-out
     * users get an alert. A tap while requestRunning is set is ignored without feedback. rezult
     * must already be loaded.
     */
    public void doFavorite() {
        if (!gs.isLoggedIn()) {
            AlertMaster.addToAlertQueue("Intră în contul tău pentru a salva această companie!");
            return;
        }
        if (isFavorite) {

            if (!requestRunning) {
                requestRunning = true;
                FavoriteRequest favRequest = new FavoriteRequest();

                favRequest.cid = rezult.id;

                favRequest.execute(getResources().getString(R.string.DEL_COMPANY), new ResponseListener() {
                    @Override
                    public void onSuccess() {
                        requestRunning = false;
                        if (!isAdded()) {
                            Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                            return;
                        }
                        // Only a removal marks the saved list for reload in onDestroy; adding does
                        // not.
                        shouldRefreshSavedJobsOnBack = true;
                        isFavorite = false;
                        updateFavoriteUI();
                    }

                    @Override
                    public void onFail() {
                        // A failure only releases the flag; isFavorite and the heart stay as they
                        // were.
                        requestRunning = false;
                    }
                });

            }

        } else {

            if (!requestRunning) {
                requestRunning = true;
                FavoriteRequest favRequest = new FavoriteRequest();
                favRequest.cid = rezult.id;

                favRequest.execute(getResources().getString(R.string.ADD_COMPANY), new ResponseListener() {
                    @Override
                    public void onSuccess() {
                        requestRunning = false;
                        if (!isAdded()) {
                            Log.i("Requestul a venit dupa ", " Probabil ar fi crapat");
                            return;
                        }
                        isFavorite = true;
                        updateFavoriteUI();
                    }

                    @Override
                    public void onFail() {
                        requestRunning = false;
                    }
                });

            }
        }
    }

    /**
     * Chooses one of two drawables from isFavorite; call it after every change to isFavorite.
     */
    void updateFavoriteUI() {
        if(isFavorite) {
            inima.setImageResource(R.drawable.icon_heart_orange);
        } else {
            inima.setImageResource(R.drawable.home_heart_orange);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The local id hides the field id; clicks on the root view and the title reach here and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_size) {
            changeSize();
        }
    }

    /**
     * The logo comes from this.rezult and the text from the parameter; in this file both are the
     * same object. The address joins adresa and oras with ", " and drops any "[object Object],"
     * fragment, so "[object Object]" plus ", Town" displays as " Town".
     */
    private void fillInterface(final DetaliiCompanieResult rezult) {
        elipsa.setImageUrl(this.rezult.logo, mImageLoader);
        pretitle.setText(rezult.nume);
        title.setText(rezult.nume);

        txt_website_2.setText(rezult.website);
        txt_adresa_2.setText("");

        final String adresa = rezult.adresa + ", " + rezult.oras;

        txt_adresa_2.setText(adresa.replace("[object Object],",""));
        txt_email_2.setText("");

        // Coordinates come first: when latitude and longitude are both non-empty, a
        // driving-directions URL is built. Otherwise the address is used as the destination if it
        // is longer than 2 characters, so ", " built from two empty parts opens nothing.
        txt_adresa_4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String uri = null;
                DetaliiCompanieResult current = CompanieFragment.this.rezult;

                if ((current.latitude != null) && (!current.latitude.isEmpty()) && (current.longitude != null) &&
                        (!current.longitude.isEmpty())) {
                    uri = "https://www.google.com/maps/dir/?api=1&&destination=" + rezult.latitude + ", " + rezult.longitude
                            + "&travelmode=driving";
                } else if (adresa.length() > 2) {
                    uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%s", Uri.encode(adresa));
                }

                // Tries the explicit Maps activity, then any app for the same URI, then a
                // coordinate-only query, and shows a toast only when all three are missing.
                if (uri != null) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {

                        try {
                            Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                            try {
                                String urrl = "http://maps.google.com/maps?q=loc:" + rezult.latitude + "," + rezult.longitude;
                                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urrl));
                                startActivity(unrestrictedIntent);
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Please install a maps application", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });

        bar.shouldMesure = false;
    }

    /**
     * Removes all cards and rebuilds them from rezult.anunturi. A null array is replaced on the
     * result object itself, so the later loops in the shouldRefresh* overrides never see null.
     */
    private void addJobViews(DetaliiCompanieResult rezult) {
        if (container_ll.getChildCount() > 0) {
            container_ll.removeAllViews();
        }

        if (rezult.anunturi == null) {
            rezult.anunturi = new Anunt[0];
        }

        for (View v : getJobViews(rezult.anunturi)) {
            container_ll.addView(v);
        }
    }


    /**
     * Created lazily in getJobViewNew; it maps city ids to display names.
     */
    staticData sData;

    /**
     * One card per ad, in array order.
     */
    private ArrayList<View> getJobViews(final Anunt[] list) {
        ArrayList<View> eden = new ArrayList<View>();
        for (final Anunt res : list) {
            eden.add(getJobViewNew(res));
        }

        return eden;

    }

    /**
     * Inflates cell_job_new and binds one Anunt. The apply area is shown through four sibling
     * layouts: aplica (apply button), in_curs_aplicare (countdown), aplicat (applied in the app)
     * and aplicat_extern (applied with an external URL). The branches below and every callback
     * switch them as a group. holder.id ties the holder to res.id, and the timers compare it
     * before touching the card.
     */
    private View getJobViewNew(final Anunt res) {
        if (sData == null) {
            sData = new staticData();
        }

        View convertView = View.inflate(getContext(), R.layout.cell_job_new, null);
        final viewHolderNew holder = new viewHolderNew();


        holder.imagine = (NetworkImageView) convertView.findViewById(R.id.elipsa_content);
        holder.imagine.setDefaultImageResId(R.drawable.no_logo);

        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        holder.img1 = (ImageView) convertView.findViewById(R.id.img_1);
        holder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
        holder.img2 = (ImageView) convertView.findViewById(R.id.img_2);
        holder.txt2 = (TextView) convertView.findViewById(R.id.txt_2);
        holder.img3 = (ImageView) convertView.findViewById(R.id.img_3);
        holder.txt3 = (TextView) convertView.findViewById(R.id.txt_3);

        holder.aplic_ext = (TextView) convertView.findViewById(R.id.aplic_e);

        holder.save_img = (ImageView) convertView.findViewById(R.id.save_img);
        holder.save_txt = (TextView) convertView.findViewById(R.id.save);

        holder.aplica_view = convertView.findViewById(R.id.ll_aplica);
        holder.aplica_txt = (TextView) convertView.findViewById(R.id.aplica_t);

        holder.aplicat_img = (ImageView) convertView.findViewById(R.id.aplica_img);
        holder.aplicat_txt = (TextView) convertView.findViewById(R.id.applied);

        holder.aplica_layout = (LinearLayout) convertView.findViewById(R.id.layout_aplica);
        holder.in_curs_aplicare_layout = (LinearLayout) convertView.findViewById(R.id.layout_in_curs_aplicare);
        holder.aplicat_layout = (LinearLayout) convertView.findViewById(R.id.layout_aplicat);
        holder.aplicat_extern_layout = convertView.findViewById(R.id.layout_aplicat_extern);
        holder.anuleaza_txt = (TextView) convertView.findViewById(R.id.txt_anuleaza_aplicare);
        holder.middle_line_view = convertView.findViewById(R.id.view_middle_line);

        holder.ascunde_txt = (TextView) convertView.findViewById(R.id.txt_hide);
        holder.ascuns_layout = (LinearLayout) convertView.findViewById(R.id.parent_hide);

        holder.aplicat_extern_txt = (TextView) convertView.findViewById(R.id.txt_aplicat_extern);
        holder.ascuns_job_txt = (TextView) convertView.findViewById(R.id.txt_job_hide);
        holder.afiseaza_txt = (TextView) convertView.findViewById(R.id.txt_unhide);

        holder.aplicat_success_numar_cerinte_txt = (TextView) convertView.findViewById(R.id.txt_aplicat_success_cerinte);
        holder.vizualizare_angajator_txt = (TextView) convertView.findViewById(R.id.txt_vizualizare_angajator);
        holder.vezi_cerintele_txt = (TextView) convertView.findViewById(R.id.txt_vezi_cerintele);
        holder.blank_view = convertView.findViewById(R.id.view_blank);
        holder.blank_view.setVisibility(View.VISIBLE);
        holder.vezi_cerintele_txt.setVisibility(View.GONE);
        holder.save_img.setImageResource(R.drawable.heart_e_2);

        // Without a context the string resource cannot be read, so inline HTML text is used.
        if(getContext() != null)
            holder.aplicat_extern_txt.setText(Html.fromHtml(getContext().getString(R.string.aplicat_extern_succes)));
        else
            holder.aplicat_extern_txt.setText(Html.fromHtml("<![CDATA[<b>Ai aplicat cu succes.</b> Asigură-te că ai finalizat aplicarea pe <font color=\"#0099ff\"> site-ul angajatorului</font>.]]>"));


        holder.title.setTypeface(TypeFaces.getOpenSansBold());
        holder.subtitle.setTypeface(TypeFaces.getOpenSansSBold());
        holder.txt1.setTypeface(TypeFaces.getOpenSansSBold());
        holder.txt2.setTypeface(TypeFaces.getOpenSansSBold());
        holder.txt3.setTypeface(TypeFaces.getOpenSansSBold());
        holder.aplic_ext.setTypeface(TypeFaces.getOpenSansSBold());
        holder.save_txt.setTypeface(TypeFaces.getOpenSans());
        holder.aplicat_txt.setTypeface(TypeFaces.getOpenSans());
        holder.aplica_txt.setTypeface(TypeFaces.getMontSerratBold());

        // The tag and the local holder are the same object, so the id written through getTag() is
        // the one the timers compare.
        convertView.setTag(holder);

        ((viewHolderNew) convertView.getTag()).id = res.id;

        final View finalConvertView = convertView;
        // Opening the job cancels a countdown started less than 4000 ms ago and passes its start
        // time to JobDetailFragment as lastApplyTimestamp; an older or absent start passes 0. For
        // example, a tap 1500 ms after pressing apply passes that start and stops the card's
        // timer. In either case the start is reset to 0 and the card goes back to the apply
        // layout.
        convertView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                FragmentManager fragmentManager = CompanieFragment.this.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // start time of a pending apply countdown, 0 when none is running
                long seconds = 0;
                if (res.aplicat == 0 && res.customTime != null) {
                    seconds = res.customTime.getMilisecondsStart();
                    if (System.currentTimeMillis() - seconds >= 4000) {
                        seconds = 0;
                    } else {
                        try {
                            res.customTime.getTimer().cancel();
                        } catch (Exception e) {
                            Log.e("crash",e.getMessage());
                        }
                    }
                    res.customTime.setMilisecondsStart(0);
                    holder.aplicat_layout.setVisibility(View.GONE);
                    holder.aplicat_extern_layout.setVisibility(View.GONE);
                    holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                    holder.aplica_layout.setVisibility(View.VISIBLE);

                }

                final JobDetailFragment jdf = new JobDetailFragment();
                jdf.listing = "companyDetail";
                jdf.lastApplyTimestamp = seconds;
                jdf.afterApplyData = res.after_apply_data;
                jdf.simpleLayout = true;

                // The detail screen reports apply results back here. handleAfterApplyData always
                // shows the applied layout, whatever aplicat it received.
                jdf.listenerApplyData = new ApplyDataListener() {
                    @Override
                    public void getData(AfterApplyData after_apply_data, int aplicat, int isRomanian) {
                        res.aplicat = aplicat;
                        res.after_apply_data = after_apply_data;
                        handleAfterApplyData(res, holder);
                    }
                };

                Bundle bundle = new Bundle();
                bundle.putString("job_id", "" + res.id);
                bundle.putBoolean("isFavorit", res.favorite == 1 ? true : false);

                jdf.setArguments(bundle);
                jdf.setParent(CompanieFragment.this);
                jdf.company_id = res.id;
                jdf.parent = CompanieFragment.this;
                // If the logo is not a loaded BitmapDrawable, the cast or getBitmap fails inside
                // the try and temp_image is left unset.
                try {
                    NetworkImageView img = (NetworkImageView) finalConvertView.findViewById(R.id.elipsa_content);
                    if (img != null) {
                        BitmapDrawable draw = (BitmapDrawable) img.getDrawable();
                        jdf.temp_image = draw.getBitmap();
                    }
                } catch (Exception e) {
                }
                jdf.temp_name = res.titlupost;
                jdf.temp_title = res.titlupost;

                fragmentTransaction.add(R.id.container, jdf);
                fragmentTransaction.addToBackStack("");
                // commitAllowingStateLoss lets a tap that comes after the activity saved its state
                // still commit, at the cost of losing the transaction if that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        ImageView img_external_link = (ImageView) convertView.findViewById(R.id.img_a);
        img_external_link.setVisibility(View.GONE);
        // 10 or more cities show a fixed "all cities" label. Otherwise the first city's name is
        // shown, followed by the second name when there are exactly 2, or by " si alte N orase"
        // for the rest, e.g. 4 cities give the first name plus " si alte 3 orase". A null or empty
        // array hides both the icon and the text.
        String orase = "";
        holder.txt2.setText("");
        if (res.orase != null) {
            if (res.orase.length > 0) {
                if (res.orase.length >= 10) {
                    orase = "toate orașele";
                    holder.txt2.setText(orase);
                    holder.txt2.setVisibility(View.VISIBLE);
                } else {

                    orase = sData.getContainerBasedOnid(sData.getOrase(), res.orase[0]).numeRo;

                    if (res.orase.length > 1) {

                        int diff = res.orase.length - 1;
                        if (diff == 1) {
                            orase = orase + ", " + sData.getContainerBasedOnid(sData.getOrase(), res.orase[1]).numeRo;
                        } else {
                            orase = orase + " si alte " + diff + " orase";
                        }
                    }
                    holder.txt2.setText(orase);

                    holder.txt2.setVisibility(View.VISIBLE);

                }

            } else {
                holder.img2.setVisibility(View.GONE);
                holder.txt2.setVisibility(View.GONE);
            }

        } else {
            holder.img2.setVisibility(View.GONE);
            holder.txt2.setVisibility(View.GONE);
        }

        holder.aplic_ext.setVisibility(View.VISIBLE);
        // The date line changes only for an external URL longer than 3 characters that does not
        // start with "mailto"; then the label gets an external prefix, the button text changes,
        // and tapping aplicat_extern_layout opens the URL.
        String data = res.getFormatedData();

        holder.aplic_ext.setText(data);
        if (res.urlExtern != null && res.urlExtern.length() > 3 && !res.urlExtern.startsWith("mailto")) {
            img_external_link.setVisibility(View.VISIBLE);
            holder.aplic_ext.setText("Aplicare extern\u0103 | " + data);
            holder.aplica_txt.setText("APLIC\u0102 EXTERN");
            holder.aplicat_extern_layout.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    String url = res.urlExtern;
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getContext().startActivity(i);

                    } catch (Exception e) {
                    }
                }
            });
        }

        holder.subtitle.setText(res.companie);
        holder.title.setText(res.titlupost);
        // Hidden first; the applied branch below shows it again when the ad has an external URL.
        holder.aplicat_extern_layout.setVisibility(View.GONE);
        // Applied ads derive a message and a requestCode from the string counts
        // check_steps_after_apply (steps left) and check_steps_before_apply (steps at apply time).
        // onClickCerinte reads requestCode: 1 or 2 open the profile, 3 the mini-interview, 4 the
        // cover letter, 0 the requirement list, and -1 does nothing. In the single-step case this
        // block checks cover letter, mini-interview, English CV and then Romanian CV, and skips
        // both CV prompts when cv_request is "all".
        if (res.aplicat == 1) {
            config.getDayAndMonthFromString(res.data, true);
            holder.aplicat_layout.setVisibility(View.VISIBLE);
            holder.aplicat_img.setVisibility(View.VISIBLE);
            holder.aplicat_txt.setVisibility(View.VISIBLE);
            holder.aplica_layout.setVisibility(View.GONE);
            holder.in_curs_aplicare_layout.setVisibility(View.GONE);

            if (res.after_apply_data != null) {
                holder.aplicat_success_numar_cerinte_txt.setVisibility(View.VISIBLE);

                if (res.after_apply_data.check_steps_after_apply == null || res.after_apply_data.check_steps_after_apply.isEmpty()) {
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                } else {
                    // Zero before and zero after means the job never had requirements: plain
                    // success text and requestCode -1.
                    if (res.after_apply_data.check_steps_after_apply.equals("0") && res.after_apply_data.check_steps_before_apply.equals("0")) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                        res.after_apply_data.requestCode = -1;
                    } else if (res.after_apply_data.check_steps_after_apply.equals("0")) {
                        if (res.after_apply_data.check_steps_before_apply.equals("1")) {
                            if (res.after_apply_data.getCoverLetterRequestState() == 1) {
                                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi scrisoare"));
                                res.after_apply_data.requestCode = 4;
                            } else if (res.after_apply_data.getMiniInterviewRequestState() == 1) {
                                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi mini-interviu"));
                                res.after_apply_data.requestCode = 3;
                            } else {
                                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                                res.after_apply_data.requestCode = -1;
                            }
                        } else {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai îndeplinit toate cerințele angajatorului."));
                            res.after_apply_data.requestCode = 0;
                        }
                    } else if (res.after_apply_data.check_steps_after_apply.equals("1") && res.after_apply_data.check_steps_before_apply.equals("1")) {
                        if (res.after_apply_data.getCoverLetterRequestState() == 0) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să atașezi scrisoarea de intenție!"));
                            res.after_apply_data.requestCode = 4;
                        } else if (res.after_apply_data.getMiniInterviewRequestState() == 0) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi mini-interviul!"));
                            res.after_apply_data.requestCode = 3;
                        } else if (res.after_apply_data.getCVEnRequestState() == 0 && !res.after_apply_data.cv_request.equals("all")) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în engleză!"));
                            res.after_apply_data.requestCode = 2;
                        } else if (res.after_apply_data.getCVRoRequestState() == 0 && !res.after_apply_data.cv_request.equals("all")) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în română!"));
                            res.after_apply_data.requestCode = 1;
                        }
                    } else if (res.after_apply_data.check_steps_after_apply.equals("1")) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai o cerință de la angajator!"));
                        res.after_apply_data.requestCode = 0;
                    } else if (Integer.parseInt(res.after_apply_data.check_steps_after_apply) == Integer.parseInt(res.after_apply_data.check_steps_before_apply)) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai " + res.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                        res.after_apply_data.requestCode = 0;
                    } else { //partially completed
                        if (Integer.parseInt(res.after_apply_data.check_steps_after_apply) > 0) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai " + res.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                            res.after_apply_data.requestCode = 0;
                        } else {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));

                        }
                    }
                }
            } else {
                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
            }

            // Here any non-empty external URL that does not start with "mailto" replaces the
            // in-app applied layout with the external one.
            if (res.urlExtern != null && res.urlExtern.length() > 0 && !res.urlExtern.startsWith("mailto")) {
                holder.aplicat_layout.setVisibility(View.GONE);
                holder.aplicat_extern_layout.setVisibility(View.VISIBLE);
            }


        } else if (res.customTime == null || System.currentTimeMillis() - res.customTime.getMilisecondsStart() > 9000) {
            holder.aplica_layout.setVisibility(View.VISIBLE);
            holder.in_curs_aplicare_layout.setVisibility(View.GONE);
            holder.aplicat_layout.setVisibility(View.GONE);
            holder.aplicat_extern_layout.setVisibility(View.GONE);
            holder.aplicat_img.setVisibility(View.GONE);
            holder.aplicat_txt.setVisibility(View.GONE);

            // Any non-null date turns the first row into an orange "Nou" marker.
            if (res.data != null) {
                holder.txt1.setTextColor(Color.rgb(242, 101, 60));
                holder.img1.setImageResource(R.drawable.search_clock_orange);
                holder.txt1.setText("Nou");
            }
        }

        // 1 hides the row; 3 gives "3 posturi"; 0 gives "0 post" and stays visible.
        String jobTitle = " post";
        if (res.nrposturi > 1) {
            jobTitle = " posturi";
        }
        jobTitle = res.nrposturi + jobTitle;

        holder.txt3.setText(jobTitle);
        if (res.nrposturi == 1) {
            holder.img3.setVisibility(View.GONE);
            holder.txt3.setVisibility(View.GONE);
        }

        holder.imagine.setImageUrl(res.imgurl, mImageLoader);

        if (res.favorite == 1) {
            holder.save_img.setVisibility(View.VISIBLE);
            holder.save_txt.setText("Salvat");
        } else {
            holder.save_img.setVisibility(View.GONE);
            holder.save_txt.setText("Salvează");
        }


        // Toggles the job in favourites. The endpoint is chosen from res.favorite at tap time, and
        // res.favorite flips through abs(f - 1) only on success. The saved-search event fires when
        // the company is not a favourite (rezult.favorit == 0), before the result is known.
        // save_img has the same handler below.
        holder.save_txt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (!gs.isLoggedIn()) {
                    AlertMaster.addToAlertQueue("Intră în contul tău pentru a salva acest job!");
                    return;
                }

                // The shared flag stops a second toggle from starting before the first one
                // answers.
                if (!requestRunning) {
                    requestRunning = true;
                    FavoriteRequest favRequest = new FavoriteRequest();
                    favRequest.anuntid = String.valueOf(res.id);

                    if (rezult.favorit == 0) {
                        sendnewNewSavedSearchEvent();
                    }
                    favRequest.execute(getResources().getString(res.favorite == 1 ? R.string.DEL_JOB : R.string.ADD_JOB), new ResponseListener() {
                        @Override
                        public void onSuccess() {
                            res.favorite = Math.abs(res.favorite - 1);
                            if (res.favorite == 1) {
                                gs.sendSaveJobEvent("yes");
                                holder.save_img.setVisibility(View.VISIBLE);
                                holder.save_txt.setText("Salvat");
                            } else {
                                holder.save_img.setVisibility(View.GONE);
                                holder.save_txt.setText("Salvează");
                            }
                            requestRunning = false;
                        }

                        @Override
                        public void onFail() {
                            requestRunning = false;
                        }
                    });
                }
            }
        });


        // Same handler as save_txt, so a tap on either the icon or the text toggles the job.
        holder.save_img.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (!gs.isLoggedIn()) {
                    AlertMaster.addToAlertQueue("Intră în contul tău pentru a salva acest job!");
                    return;
                }

                if (!requestRunning) {
                    requestRunning = true;
                    FavoriteRequest favRequest = new FavoriteRequest();
                    favRequest.anuntid = String.valueOf(res.id);

                    if (rezult.favorit == 0) {
                        sendnewNewSavedSearchEvent();
                    }

                    favRequest.execute(getResources().getString(res.favorite == 1 ? R.string.DEL_JOB : R.string.ADD_JOB), new ResponseListener() {

                        @Override
                        public void onSuccess() {
                            res.favorite = Math.abs(res.favorite - 1);
                            if (res.favorite == 1) {
                                gs.sendSaveJobEvent("yes");
                                holder.save_img.setVisibility(View.VISIBLE);
                                holder.save_txt.setText("Salvat");
                            } else {
                                holder.save_img.setVisibility(View.GONE);
                                holder.save_txt.setText("Salvează");
                            }
                            requestRunning = false;
                        }

                        @Override
                        public void onFail() {
                            requestRunning = false;
                        }
                    });
                }
            }
        });


        // Only for a logged-in user who has not applied. When gs.max_cv_percent is below 50 or
        // gs.phone_confirmed is false, EasyApplyFragment replaces this screen. An external URL
        // brings up the confirmation dialog. Otherwise a 4000 ms cancellable countdown starts, and
        // only its end calls showAplicaFragment, which sends the request.
        holder.aplica_view.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (!gs.isLoggedIn()) {
                    AlertMaster.addToAlertQueue("Intră în contul tău pentru a aplica la acest job!");
                    return;
                }

                if (res.aplicat != 1) {
                    if (gs.max_cv_percent < 50 || !gs.phone_confirmed) {
                        EasyApplyFragment easyApplyFragment = new EasyApplyFragment();
                        easyApplyFragment.anuntId = String.valueOf(res.id);
                        easyApplyFragment.listenerObject = new ObjectListener() {
                            @Override
                            public void sendObject(Object object) {
                            }
                        };
                        replaceFragment(easyApplyFragment, "EasyApplyFragment");
                    } else {
                        if (res.urlExtern != null && res.urlExtern.length() > 3 && !res.urlExtern.startsWith("mailto")) {
                            holder.aplica_layout.setVisibility(View.GONE);
                            showExternalAlert(res.urlExtern, res, holder);
                        } else {
                            holder.in_curs_aplicare_layout.setVisibility(View.VISIBLE);
                            holder.aplica_layout.setVisibility(View.GONE);
                            holder.aplicat_layout.setVisibility(View.GONE);
                            holder.aplicat_extern_layout.setVisibility(View.GONE);
                            // Called once the apply reply arrives: success shows the applied
                            // state, with the external layout when a URL exists; failure goes back
                            // to the apply button.
                            CountDownTimer cdt = anuleazaCountDown(holder, res, 4000, new ApplyDataListener() {
                                @Override
                                public void getData(AfterApplyData after_apply_data, int aplicat, int isRomanian) {
                                    Log.e("testing", "id |  | in listener");
                                    res.after_apply_data = after_apply_data;
                                    res.aplicat = aplicat;
                                    if (res.aplicat == 1) {
                                        handleAfterApplyData(res, holder);
                                        if (res.urlExtern != null && res.urlExtern.length() > 3 && !res.urlExtern.startsWith("mailto")) {
                                            holder.aplicat_extern_layout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        holder.aplica_layout.setVisibility(View.VISIBLE);
                                        holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                                        holder.aplicat_layout.setVisibility(View.GONE);
                                        holder.aplicat_extern_layout.setVisibility(View.GONE);
                                    }

                                }
                            });
                            // Saved after anuleazaCountDown has started the timer. The cancel
                            // handler reads result.customTime at click time, so it sees this
                            // object, and a rebuilt card can resume from its start time.
                            res.customTime = new CustomTime(System.currentTimeMillis(), cdt);
                        }

                    }
                }
            }
        });

        // Opens whatever requirement screen the last computed requestCode selects; nothing happens
        // when after_apply_data is null.
        holder.aplicat_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (res.after_apply_data != null) {
                    onClickCerinte(res.after_apply_data.requestCode, res, holder);
                }
            }
        });

        // The parent_4 row shows the salary unless it is null, empty, or one of four placeholder
        // texts, compared without regard to case.
        View adresa = convertView.findViewById(R.id.parent_4);

        if(res.salary != null) {
            if (res.salary.length() != 0 && !res.salary.equalsIgnoreCase("unspecified") && !res.salary.equalsIgnoreCase("nespecificat")
                    && !res.salary.equalsIgnoreCase("Negociat in urma interviului") && !res.salary.equalsIgnoreCase("Se va negocia in urma interviului")) {
                TextView txt = (TextView) convertView.findViewById(R.id.txt_4);

                txt.setText(res.salary);

                adresa.setVisibility(View.VISIBLE);
            } else {
                adresa.setVisibility(View.GONE);
            }
        }
        else {
            adresa.setVisibility(View.GONE);
        }


        // addJobViews rebuilds cards while a countdown may be running, and the old timer still
        // holds the old holder. It is cancelled, otherwise both timers would reach onFinish and
        // apply twice, and a new one runs for the rest of the time. Example: started 1200 ms ago
        // leaves 2800 ms and the label "ANULEAZĂ (2 sec)". The start time stays the same, so the
        // next rebuild computes from the original start again.
        if (res.customTime != null) {
            long seconds = System.currentTimeMillis() - res.customTime.getMilisecondsStart();
            if (seconds < 4000) {
                long remainingSeconds = 4000 - seconds;
                try {
                    res.customTime.getTimer().cancel();
                } catch (Exception e) {
                    Log.e("Crash",e.getMessage());
                }
                CountDownTimer countDownTimer = anuleazaCountDown(holder, res, remainingSeconds, new ApplyDataListener() {
                    @Override
                    public void getData(AfterApplyData after_apply_data, int aplicat, int isRomanian) {
                        Log.e("testing", "id |  | in listener");

                        res.after_apply_data = after_apply_data;
                        res.aplicat = aplicat;
                        if (res.aplicat == 1) {
                            handleAfterApplyData(res, holder);
                            if (res.urlExtern != null && res.urlExtern.length() > 3 && !res.urlExtern.startsWith("mailto")) {
                                holder.aplicat_extern_layout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            holder.aplica_layout.setVisibility(View.VISIBLE);
                            holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                            holder.aplicat_layout.setVisibility(View.GONE);
                            holder.aplicat_extern_layout.setVisibility(View.GONE);
                        }

                    }
                });
                res.customTime.setTimer(countDownTimer);
            }
        }

        return convertView;
    }
    /**
     * Bold dark success text, followed by the inserted text in orange; "" gives only the success
     * sentence and a trailing space.
     */
    Spanned formatSuccesCerinteText(String texttoInsert){
        return Html.fromHtml("<b><font color=\"#111111\">Ai aplicat cu succes. </font></b><font color= \"#f2653c\">" + texttoInsert + " </font>");
    }
    /**
     * Switches the card to the in-progress layout and starts a timer of seconds ms that ticks
     * every 1000 ms. The label never shows more than 3: with 4000 ms it reads 3 sec until under
     * 3000 ms remain, then 2 and 1, and below 1000 ms the cancel control and its line are hidden.
     * onFinish always calls showAplicaFragment, whatever the holder check gives.
     */
    public CountDownTimer anuleazaCountDown(final viewHolderNew holder, final Anunt result, long seconds, final ApplyDataListener listenerApplyData) {
        holder.in_curs_aplicare_layout.setVisibility(View.VISIBLE);
        holder.aplica_layout.setVisibility(View.GONE);
        holder.aplicat_layout.setVisibility(View.GONE);
        holder.aplicat_extern_layout.setVisibility(View.GONE);
        holder.middle_line_view.setVisibility(View.VISIBLE);
        holder.anuleaza_txt.setVisibility(View.VISIBLE);

        if (seconds >= 3000) {
            holder.anuleaza_txt.setText("ANULEAZĂ (3 sec)");
        } else {
            holder.anuleaza_txt.setText(String.valueOf("ANULEAZĂ (" + (seconds / 1000) + " sec)"));
        }

        final CountDownTimer countDownTimer = new CountDownTimer(seconds, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Holds when this holder was built for this ad; otherwise the card only loses its
                // in-progress layout.
                if (holder.id.equals(result.id)) {
                    Log.e("testing", "id | " + result.id + " | continue" + " | " + millisUntilFinished);
                    if (millisUntilFinished >= 3000) {
                        holder.anuleaza_txt.setText("ANULEAZĂ (3 sec)");
                        holder.middle_line_view.setVisibility(View.VISIBLE);
                        holder.anuleaza_txt.setVisibility(View.VISIBLE);
                    } else if (millisUntilFinished >= 1000) {
                        holder.anuleaza_txt.setText(String.valueOf("ANULEAZĂ (" + (millisUntilFinished / 1000) + " sec)"));
                        holder.middle_line_view.setVisibility(View.VISIBLE);
                        holder.anuleaza_txt.setVisibility(View.VISIBLE);
                    } else {
                        holder.middle_line_view.setVisibility(View.GONE);
                        holder.anuleaza_txt.setVisibility(View.GONE);
                    }
                    holder.aplica_layout.setVisibility(View.GONE);
                    holder.aplicat_layout.setVisibility(View.GONE);
                    holder.aplicat_extern_layout.setVisibility(View.GONE);
                } else {
                    holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {

                if (holder.id.equals(result.id)) {
                    holder.middle_line_view.setVisibility(View.GONE);
                    holder.anuleaza_txt.setVisibility(View.GONE);
                    holder.aplica_layout.setVisibility(View.GONE);
                    holder.aplicat_layout.setVisibility(View.GONE);
                    holder.aplicat_extern_layout.setVisibility(View.GONE);
                }
                Log.e("testing", "id | " + result.id + " | done");
                showAplicaFragment(result, listenerApplyData, holder);
            }
        };
        countDownTimer.start();

        // Cancel stops the timer before onFinish can send anything, and resets the start to 0 so a
        // rebuilt card neither resumes nor hides the apply button.
        holder.anuleaza_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                countDownTimer.cancel();
                Log.e("testing", "id | " + result.id + " | cancel");
                if (result.customTime != null) {
                    result.customTime.setMilisecondsStart(0);
                }
                if (holder.id.equals(result.id)) {
                    holder.in_curs_aplicare_layout.setVisibility(View.GONE);
                    holder.aplicat_layout.setVisibility(View.GONE);
                    holder.aplica_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        return countDownTimer;
    }

    /**
     * For an ad not yet applied: with no external URL it sends the request through
     * doAplicaRequest, and with one it shows the external confirmation. A logged-out user is sent
     * to login instead. Any aplicat other than 0 only raises an alert.
     */
    public void showAplicaFragment(Anunt res, ApplyDataListener listenerApplyData, viewHolderNew holder) {
        if (res.aplicat == 0) {
            if (res.urlExtern == null || res.urlExtern.equalsIgnoreCase("")) {
                if (!gs.isLoggedIn())
                    goToLogin();
                else {
                    doAplicaRequest(res, listenerApplyData);
                }
            } else {
                if (!gs.isLoggedIn())
                    goToLogin();
                else {
                    showExternalAlert(res.urlExtern, res, holder);
                }
            }
        } else {
            AlertMaster.addToAlertQueue("Ai aplicat deja la acest anunt");
        }
    }

    /**
     * Maps requestCode to a screen: 1 or 2 open the profile, 3 the mini-interview, 4 the cover
     * letter, 0 the requirement list; any other value, -1 included, does nothing. Each callback
     * updates after_apply_data, redraws the card and passes the change on through
     * shouldRefreshForCerinte.
     */
    public void onClickCerinte(int requestCode, Anunt rez, viewHolderNew holder) {
        if (requestCode == 1 || requestCode == 2) {
            addFragment(new ProfilContainerFragment());
        } else if (requestCode == 3) {
            MiniinterviuNouFragment mif = new MiniinterviuNouFragment();
            // The mini-interview screen takes lists, so the map forms are converted before their
            // list fields are handed over.
            rez.after_apply_data.convertMiniInterviewQuestionsFromMapToList();
            rez.after_apply_data.convertMiniInterviewAnswerFromMapToList();
            mif.anuntId = String.valueOf(rez.id);
            mif.miniInterviewQuestions = rez.after_apply_data.miniInterviewQuestionsList;
            mif.answers = rez.after_apply_data.miniInterviewAnswersList;
            mif.listenerMiniInterview = new CerinteAngajatorFragment.StepsListener() {
                @Override
                public void getCoverLetter(String str) {

                }

                @Override
                public void getMiniInterview(ArrayList<String> stepsAnswers) {
                    if (stepsAnswers != null) {
                        rez.after_apply_data.miniInterviewAnswersList = stepsAnswers;
                        rez.after_apply_data.mini_interview_by_user = String.valueOf(rez.id);
                        // One requirement fewer: "2" becomes "1", and with a before count of 2
                        // handleAfterApplyData then shows the one-requirement text with code 0.
                        // The count must be a numeric string.
                        rez.after_apply_data.check_steps_after_apply = String.valueOf(Integer.parseInt(rez.after_apply_data.check_steps_after_apply) - 1);
                        handleAfterApplyData(rez, holder);
                        shouldRefreshForCerinte(rez.id, rez.after_apply_data);
                    }
                }
            };
            addFragment(mif);
        } else if (requestCode == 4) {
            ScrisoriAplicaFragment saf = new ScrisoriAplicaFragment();
            saf.anuntId = String.valueOf(rez.id);
            saf.lastLetter = "";
            saf.listenerCoverLetter = new CerinteAngajatorFragment.StepsListener() {
                @Override
                public void getCoverLetter(String cover_letter) {
                    if (cover_letter != null) {
                        rez.after_apply_data.content_cover_letter = cover_letter;
                        rez.after_apply_data.cover_letter_by_job = String.valueOf(rez.id);
                        // The same single-step decrement as the mini-interview path, applied after
                        // a cover letter is returned.
                        rez.after_apply_data.check_steps_after_apply = String.valueOf(Integer.parseInt(rez.after_apply_data.check_steps_after_apply) - 1);
                        handleAfterApplyData(rez, holder);
                        shouldRefreshForCerinte(rez.id, rez.after_apply_data);
                    }
                }

                @Override
                public void getMiniInterview(ArrayList<String> integers) {

                }
            };
            addFragment(saf);
        } else if (requestCode == 0) {
            CerinteAngajatorFragment caf = new CerinteAngajatorFragment();
            caf.anuntId = String.valueOf(rez.id);
            caf.afterApplyData = rez.after_apply_data;
            // The requirement list returns fresh after_apply_data; its second argument is ignored
            // here.
            caf.listenerApplyData = new ApplyDataListener() {
                @Override
                public void getData(AfterApplyData after_apply_data, int nu_foloseste, int isRomanian) {
                    rez.after_apply_data = after_apply_data;
                    handleAfterApplyData(rez, holder);
                    shouldRefreshForCerinte(rez.id, rez.after_apply_data);
                }

            };
            addFragment(caf);
        }
    }

    /**
     * Redraws a card as applied, whatever rez.aplicat holds, and sets the requirement message and
     * requestCode from the string counts. In the single-step case the order is Romanian CV,
     * English CV, mini-interview, cover letter. Unlike the inline block in getJobViewNew, a null
     * or empty count sets requestCode -1, and a partial count always gets the "Mai ai N" text with
     * code 0.
     */
    public void handleAfterApplyData(Anunt rez, viewHolderNew holder) {
        Log.e("testing", "id |  | handle");
        holder.aplicat_img.setVisibility(View.VISIBLE);
        holder.aplicat_txt.setVisibility(View.VISIBLE);
        holder.aplicat_layout.setVisibility(View.VISIBLE);
        holder.aplica_layout.setVisibility(View.GONE);
        holder.in_curs_aplicare_layout.setVisibility(View.GONE);
        if (rez.after_apply_data != null) {
            if (rez.after_apply_data.check_steps_after_apply == null || rez.after_apply_data.check_steps_after_apply.isEmpty()) {
                holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                rez.after_apply_data.requestCode = -1;
            } else {
                if (rez.after_apply_data.check_steps_after_apply.equals("0") && rez.after_apply_data.check_steps_before_apply.equals("0")) {
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                    rez.after_apply_data.requestCode = -1;
                } else if (rez.after_apply_data.check_steps_after_apply.equals("0")) {
                    if (rez.after_apply_data.check_steps_before_apply.equals("1")) {
                        if (rez.after_apply_data.getCoverLetterRequestState() == 1) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi scrisoare"));
                            rez.after_apply_data.requestCode = 4;
                        } else if (rez.after_apply_data.getMiniInterviewRequestState() == 1) {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Vezi mini-interviu"));
                            rez.after_apply_data.requestCode = 3;
                        } else {
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                            rez.after_apply_data.requestCode = -1;
                        }
                    } else {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai îndeplinit toate cerințele angajatorului."));
                        rez.after_apply_data.requestCode = 0;
                    }
                } else if (rez.after_apply_data.check_steps_after_apply.equals("1") && rez.after_apply_data.check_steps_before_apply.equals("1")) {
                    if (rez.after_apply_data.getCVRoRequestState() == 0) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uitza să completezi CV-ul în română!"));
                        rez.after_apply_data.requestCode = 1;
                    } else if (rez.after_apply_data.getCVEnRequestState() == 0) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi CV-ul în engleză!"));
                        rez.after_apply_data.requestCode = 2;
                    } else if (rez.after_apply_data.getMiniInterviewRequestState() == 0) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să completezi mini-interviul!"));
                        rez.after_apply_data.requestCode = 3;
                    } else if (rez.after_apply_data.getCoverLetterRequestState() == 0) {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita să atașezi scrisoarea de intenție!"));
                        rez.after_apply_data.requestCode = 4;
                    } else {
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
                        rez.after_apply_data.requestCode = -1;
                    }
                } else if (rez.after_apply_data.check_steps_after_apply.equals("1")) {
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai o cerință de la angajator!"));
                    rez.after_apply_data.requestCode = 0;
                } else if (Integer.parseInt(rez.after_apply_data.check_steps_after_apply) == Integer.parseInt(rez.after_apply_data.check_steps_before_apply)) {
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai " + rez.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                    rez.after_apply_data.requestCode = 0;
                } else { //partially completed
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai " + rez.after_apply_data.check_steps_after_apply + " cerințe de la angajator!"));
                    rez.after_apply_data.requestCode = 0;
                }
            }
        } else {
            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText(""));
        }

    }

    /**
     * Accept marks the ad applied here and in the parent through shouldRefreshForAplica, which
     * also rebuilds the cards; it then calls gs.applySilentId with the id, logs a custom event and
     * opens the URL. Renunț restores the apply button that the caller hid before showing the
     * dialog.
     */
    private void showExternalAlert(final String UrlExternalApply, final Anunt obj, final viewHolderNew holder) {

        AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
        myDialog.setMessage("Atenție ! \n" + GlobalSingleton.getExtApply()).setCancelable(true).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                CompanieFragment.this.shouldRefreshForAplica(obj.id + "");
                gs.applySilentId(obj.id + "");
                GlobalSingleton.context.sendCustomEvent("aplicareexterna", "", "");

                final String url = UrlExternalApply;
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        }).setNegativeButton("Renunț", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                holder.aplica_layout.setVisibility(View.VISIBLE);
                holder.aplicat_layout.setVisibility(View.GONE);
                holder.aplicat_extern_layout.setVisibility(View.GONE);
            }
        });

        AlertDialog alertDialog = myDialog.create();
        alertDialog.show();
    }

    /**
     * Adds the login screen on top of the container with a back-stack entry, so going back returns
     * here; login.parent points back at this fragment.
     */
    private void goToLogin() {
        final LoginFragment login = new LoginFragment();
        login.isOnTop = true;
        login.parent = this;
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, login, "LOGIN_FRAGMENT");
        fragmentTransaction.addToBackStack("LOGIN_FRAGMENT");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Offline, it shows a toast, hides loading and replaces the screen with HomeFragment, and the
     * listener is never called. Online it posts a RequestAplica with language "ro", quick apply on
     * and location "4", and stores "ro" as the last applied language. res.id must be numeric,
     * because it is parsed into jobid. The request is not cached and retries once.
     */
    private void doAplicaRequest(final Anunt res, ApplyDataListener listenerApplyData) {
        Log.e("testing", "id | " + res.id + " | apply" );
        if (!gs.isConnected()) {
            Toast.makeText(getActivity(), R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            hideLoading();
            final HomeFragment hm = new HomeFragment();
            replaceFragment(hm);

            return;
        }
        final RequestAplica aplicaRequest = new RequestAplica();
        aplicaRequest.anuntid = String.valueOf(res.id);
        jobid = Integer.parseInt(res.id);
        aplicaRequest.location = "4";
        aplicaRequest.limba = "ro";
        GlobalSingleton.getInstance().setLastAppliedLang(aplicaRequest.limba);
        aplicaRequest.isQuickApply = true;

        UIconfig.context = getActivity();

        String jsonParams = aplicaRequest.toString();
        mParams = new HashMap<>();
        mParams.put("json", jsonParams);
        requestRunning = true;

        // getString needs an attached activity; without one a fixed endpoint is used.
        if(getActivity() != null)
            url = getString(R.string.APPLY_2_JOB);
        else
            url = "http://www.jobboard.example/RPC/apijson.php?c=user&f=aplicaJob&platform=m";

        final GsonRequest<ApplyResponse> gsonRequest = new GsonRequest<ApplyResponse>(Request.Method.POST, url, ApplyResponse.class, null, mParams,
                onApplyResponse(listenerApplyData), this);

        gsonRequest.setShouldCache(false);

        // Set the retry policy
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(config.TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(gsonRequest);
    }

    /**
     * Reply of the apply endpoint: the BaseResponse fields plus the after-apply requirement data
     * given to the listener.
     */
    public static class ApplyResponse extends BaseResponse  {

        public AfterApplyData after_apply_data;

    }

    /**
     * 200 hands the listener the data with aplicat 1, logs an analytics purchase event with jobid,
     * and may open the rating prompt. Status "310" or an "already applied" message is also treated
     * as applied, and the server message is shown. Any other status, or any exception such as a
     * null reply or a non-numeric code, reports aplicat 0 with null data, and the card listeners
     * turn that back into the apply layout.
     */
    private Response.Listener<ApplyResponse> onApplyResponse(final ApplyDataListener listenerApplyData) {
        return new Response.Listener<ApplyResponse>() {
            @Override
            public void onResponse(ApplyResponse response) {
                Log.e("testing", "id |  | apply response");
                requestRunning = false;
                try {
                    if (Integer.parseInt(response.status_code) == 200) {
                        if (listenerApplyData != null) {
                            listenerApplyData.getData(response.after_apply_data, 1, 0);
                        }
                        Map<String, Object> userValues = new HashMap<String, Object>();
                        userValues.put("af_content_type", "job");
                        userValues.put("af_content_id", jobid + "");
                        AppsFlyerLib.getInstance().logEvent(GlobalSingleton.context, "af_purchase", userValues);
                        rateApp();
                    } else if (response.status_code.equalsIgnoreCase("310") || response.status_message.equalsIgnoreCase("Aplicatia nu a putut fi inregistrata, eroarea a fost: Ai aplicat deja la acest job.") || response.status_message.contains("Ai aplicat deja la acest job")) {
                        if (listenerApplyData != null) {
                            listenerApplyData.getData(response.after_apply_data, 1, 0);
                        }
                        AlertMaster.addToAlertQueue(response.status_message);
                        rateApp();
                    } else {
                        if (listenerApplyData != null) {
                            listenerApplyData.getData(null, 0, 0);
                        }
                        AlertMaster.addToAlertQueue(response.status_message);
                    }
                } catch (Exception e) {
                    if (listenerApplyData != null) {
                        listenerApplyData.getData(null, 0, 0);
                    }
                    AlertMaster.addToAlertQueue("Aplicatia nu a putut fi inregistrata.");
                }
            }
        };
    }

    /**
     * When RateDTHandler allows it, the rating screen is added on top, through the activity held
     * in GlobalSingleton.context rather than this fragment's.
     */
    private void rateApp() {
        if (RateDTHandler.checkRateAvailable()) {
            final FragmentManager fragmentManager = GlobalSingleton.context.getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.container, new RateFragmentStars());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds a cell_result card with its own favourite and apply buttons. A successful favourite
     * toggle here rebuilds every card and the header through addJobViews and fillInterface, and
     * applying goes through MainActivity.doAplica.
     */
    private View getJobView(final Anunt res) {

        View convertView = View.inflate(config.context, R.layout.cell_result, null);


        View div = convertView.findViewById(R.id.parent_joburi);

        viewHolder holder = new viewHolder();

        holder.imagine = (NetworkImageView) convertView.findViewById(R.id.elipsa_content);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        holder.img1 = (ImageView) convertView.findViewById(R.id.img_1);
        holder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
        holder.img2 = (ImageView) convertView.findViewById(R.id.img_2);
        holder.txt2 = (TextView) convertView.findViewById(R.id.txt_2);
        holder.img3 = (ImageView) convertView.findViewById(R.id.img_3);
        holder.txt3 = (TextView) convertView.findViewById(R.id.txt_3);

        holder.title.setTypeface(TypeFaces.getMyriadPro());
        holder.subtitle.setTypeface(TypeFaces.getOpenSansBold());
        holder.txt1.setTypeface(TypeFaces.getOpenSans());
        holder.txt2.setTypeface(TypeFaces.getOpenSans());
        holder.txt3.setTypeface(TypeFaces.getOpenSans());

        holder.imagine.setImageUrl(res.imgurl, mImageLoader);

        holder.title.setText(res.companie);
        holder.subtitle.setText(res.titlupost);
        holder.txt1.setText(res.data);

        // e.g. 1 gives "1 post" and 4 gives "4 posturi".
        String text = res.nrposturi + (res.nrposturi > 1 ? " posturi" : " post");

        holder.txt2.setText(text);

        // The posts row exists only in some versions of the layout, so div is checked for null; it
        // is hidden when there is exactly one post.
        if (res.nrposturi == 1 && div != null) {
            div.setVisibility(View.GONE);
        } else if (div != null) {
            div.setVisibility(View.VISIBLE);
        }

        holder.txt3.setText("? Candidați");

        holder.btn_favorite = (RelativeLayout) convertView.findViewById(R.id.btn_searchResult_favorite);
        holder.btn_aplica = (RelativeLayout) convertView.findViewById(R.id.btn_searchResult_quickApply);
        holder.imgv_favorite = (ImageView) convertView.findViewById(R.id.imgv_searchResult_heart);

        if (res.favorite == 1) {
            holder.imgv_favorite.setImageResource(R.drawable.icon_heart_orange);
        }

        if (res.aplicat == 1) {
            holder.txt1.setText("Aplicat");
        } else {

            String data_ora = config.getDayAndMonthFromString(res.data, true);

            holder.txt1.setText(data_ora);
            holder.img1.setImageResource(R.drawable.search_clock_gray);
        }

        holder.btn_favorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!gs.isLoggedIn()) {
                    AlertMaster.addToAlertQueue("Intră în contul tău pentru a salva acest job!");
                    return;
                }

                if (!requestRunning) {
                    requestRunning = true;
                    FavoriteRequest favRequest = new FavoriteRequest();
                    favRequest.anuntid = String.valueOf(res.id);

                    if (rezult.favorit == 0) {
                        sendnewNewSavedSearchEvent();
                    }

                    favRequest.execute(getResources().getString(res.favorite == 1 ? R.string.DEL_JOB : R.string.ADD_JOB), new ResponseListener() {

                        @Override
                        public void onSuccess() {
                            if (res.favorite == 1) {
                                res.favorite = 0;
                            } else {
                                res.favorite = 1;
                                gs.sendSaveJobEvent("yes");
                            }
                            requestRunning = false;

                            addJobViews(rezult);
                            fillInterface(rezult);
                        }

                        @Override
                        public void onFail() {

                        }

                    });

                }
            }

        });

        holder.btn_aplica.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                if (!gs.isLoggedIn()) {
                    AlertMaster.addToAlertQueue("Intră în contul tău pentru a aplica la acest job!");
                    return;
                }

                if (res.aplicat != 1) {


                    // When doAplica returns false, the ad is marked applied here and in the
                    // parent.
                    if (!((MainActivity) getActivity()).doAplica(CompanieFragment.this, res.urlExtern, res.titlupost, res.companie, String.valueOf(res.id),
                            true, "companyDetail")) {
                        CompanieFragment.this.shouldRefreshForAplica(res.id + "");

                    }
                }
            }

        });

        convertView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FragmentManager fragmentManager = CompanieFragment.this.getActivity().getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                JobDetailFragment jdf = new JobDetailFragment();
                jdf.listing = "companyDetail";
                jdf.simpleLayout = true;
                Bundle bundle = new Bundle();
                bundle.putString("job_id", "" + res.id);
                bundle.putBoolean("isFavorit", res.favorite == 1);


                jdf.setArguments(bundle);
                jdf.setParent(CompanieFragment.this);
                jdf.company_id = res.id;
                jdf.parent = CompanieFragment.this;

                try {
                    NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.elipsa_content);
                    if (img != null) {
                        BitmapDrawable draw = (BitmapDrawable) img.getDrawable();
                        jdf.temp_image = draw.getBitmap();
                    }
                } catch (Exception e) {
                }
                jdf.temp_name = res.titlupost;
                jdf.temp_title = res.titlupost;

                fragmentTransaction.add(R.id.container, jdf);
                fragmentTransaction.addToBackStack("");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        return convertView;
    }

    /**
     * Reloads the whole company; startRequest's guard skips the reload while requestRunning is
     * set.
     */
    @Override
    public void shouldRefresh() {
        super.shouldRefresh();
        startDownload();
    }

    /**
     * Updates only the first ad whose id matches as a string, ignoring case, then rebuilds every
     * card; rezult must already be loaded.
     */
    @Override
    public void shouldRefreshForFavorite(String id, boolean favorit) {
        super.shouldRefreshForFavorite(id, favorit);

        for (Anunt ann : rezult.anunturi) {
            if (("" + ann.id).equalsIgnoreCase(id)) {
                ann.favorite = favorit ? 1 : 0;
                break;
            }
        }

        addJobViews(rezult);

    }

    /**
     * The parent is told first, then the matching ad is marked applied and the cards are rebuilt,
     * which also resumes any countdown still under 4000 ms.
     */
    @Override
    public void shouldRefreshForAplica(String id) {
        super.shouldRefreshForAplica(id);

        if (parent != null) {
            parent.shouldRefreshForAplica(id);
        }

        for (Anunt ann : rezult.anunturi) {
            if (("" + ann.id).equalsIgnoreCase(id)) {
                ann.aplicat = 1;
                break;
            }
        }

        addJobViews(rezult);

    }

    /**
     * Calls the inherited one-argument version, since it takes an extra argument. It stores the
     * new requirement data on the matching ad, marks it applied and rebuilds the cards.
     */
    public void shouldRefreshForCerinte(String id, AfterApplyData afterApplyData) {
        super.shouldRefreshForCerinte(id);

        if (parent != null) {
            parent.shouldRefreshForCerinte(id);
        }

        for (Anunt ann : rezult.anunturi) {
            if (("" + ann.id).equalsIgnoreCase(id)) {
                ann.aplicat = 1;
                ann.after_apply_data = afterApplyData;
                break;
            }
        }

        addJobViews(rezult);

    }

    /**
     * Holder for the cell_result cards built by getJobView.
     */
    class viewHolder {
        NetworkImageView imagine;
        TextView title, subtitle, txt1, txt2, txt3;
        ImageView img1, img2, img3;
        RelativeLayout btn_favorite, btn_aplica;
        ImageView imgv_favorite;

    }

    /**
     * Holder for the cell_job_new cards; id is the ad's id and is compared by the countdown
     * callbacks.
     */
    class viewHolderNew {
        NetworkImageView imagine;
        TextView title, subtitle, txt1, txt2, txt3, aplic_ext, save_txt, aplica_txt,
                aplicat_txt, companie_txt, anuleaza_txt, ascunde_txt, aplicat_extern_txt, ascuns_job_txt, afiseaza_txt,
                aplicat_success_numar_cerinte_txt, vizualizare_angajator_txt,vezi_cerintele_txt;
        ImageView img1, img2, img3, save_img, aplicat_img;
        View aplica_view, middle_line_view, aplicat_extern_layout;
        LinearLayout aplica_layout, aplicat_layout, in_curs_aplicare_layout, ascuns_layout;
        View blank_view;
        String id;
    }

    /**
     * Its toString() output is posted as the "json" parameter by doAplicaRequest, which overwrites
     * location with "4".
     */
    protected class RequestAplica extends RequestObject {
        String anuntid;
        String device = "4";
        String location = "0";
        String limba;
        boolean isQuickApply;

    }

    /**
     * Set anuntid when toggling a job and cid when toggling the company; the shown callers set
     * only one of the two.
     */
    protected class FavoriteRequest extends RequestObject {
        String anuntid;
        String cid;

    }

    /**
     * Logged-in form of the details request; ext_url "1" matches the field the logged-out JSON
     * sends.
     */
    protected class CompanyDetailRequest extends RequestObject {
        String id;
        String ext_url = "1";
    }

    /**
     * Length of spanName: 8 for "Mai Mult".
     */
    public int getSpanNameSize() {
        return spanName.length();
    }

    public void initSpan(TextView txtSize, String s) {

    }

    String spanName = "Mai Mult";

    /**
     * Fixed screen name for this screen.
     */
    @Override
    public String getScreenName() {
        return "Detalii Companie";
    }

    /**
     * Saves the logo as PNG to img.png in external storage, then shares text only: the company
     * name as subject and a company page link built from rezult.id. Any failure while writing the
     * file, such as a logo that is not a BitmapDrawable, is swallowed, and sharing goes ahead.
     * Before the details load, rezult is null and the chooser opens with no subject or text.
     */
    private void shareCUrrentJob() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap mBitmap = ((BitmapDrawable) elipsa.getDrawable()).getBitmap();

            mBitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, stream);
            byte[] byteArray = stream.toByteArray();
            ByteArrayInputStream in = new ByteArrayInputStream(byteArray);

            File f = new File(Environment.getExternalStorageDirectory(), "img.png");
            OutputStream oS = new FileOutputStream(f);
            copyFile(in, oS);
            in.close();
            oS.flush();
            oS.close();

        } catch (Exception e) {
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setType("text/plain");
        if (rezult != null) {
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, rezult.nume + " ");
            share.putExtra(android.content.Intent.EXTRA_TEXT, "https://www.jobboard.example/company/" + rezult.id);
        }
        startActivity(Intent.createChooser(share, "Share..."));

    }

    /**
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
     * does.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
