package com.hm.eJobsUsers.ui.profil;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.jobs.JobDetailFragmentInterviu;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {


    ArrayList<InterviuContainer> containersDate;
    ArrayList<InterviuContainer> containersUpdate;
    ArrayList<InterviuContainer> globalInterviewsDate;
    ArrayList<InterviuContainer> globalInterviewsUpdate;

    DownloadManager manager;

    public boolean shouldOpenInterviuri;

    TextView tx_nume;

    private int current_poz = -1;

    boolean willLoadMoreUpdate = true;
    boolean willLoadMoreDate = true;
    boolean isLoadingMore = true;

    private int currentInterviuOrder = 12;
    int pageDate = 1;
    int pageUpdated = 1;


    public void refreshHtml(WebView webView, String tags) {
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
        webView.loadDataWithBaseURL("file:///android_asset/", html + "</div>", "text/html", "UTF-8", "");
    }

    public void downloadcv() {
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
                        String secureUrl = url.startsWith("http:") ? url.replace("http:", "https:") : url;
                        followDownloadUrl(secureUrl);
                    }
                } catch (Exception e) {
                    Log.e("horia", e.toString());
                }
                hideLoading();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void followDownloadUrl(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String fileName = "CV " + tx_nume.getText().toString() + "-" + System.currentTimeMillis() + ".pdf";

        gs.context.registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.allowScanningByMediaScanner();
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(true);
        request.setShowRunningNotification(true);

        manager = (DownloadManager) gs.context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    private String fileExt(String url) {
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

                        if (obj.getJSONObject("rezultate").getInt("page") == obj.getJSONObject("rezultate").getInt("pages")) {
                            willLoadMoreDate = false;
                        }

                        JSONArray response = obj.getJSONObject("rezultate").getJSONObject("_embedded").getJSONArray("items");
                        Gson gson = new GsonBuilder().create();

                        for (int i = 0; i < response.length(); i++) {
                            InterviuContainer container = gson.fromJson(response.getJSONObject(i).toString(), InterviuContainer.class);
                            containersDate.add(container);
                        }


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

                        putInterviewsDateinInterface(containersDate);
                        globalInterviewsDate.addAll(containersDate);

                        isLoadingMore = false;

                    } else {


                        hideLoading();
                        willLoadMoreDate = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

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

        isLoadingMore = false;
        final String mainUrl = getString(R.string.api_normal) + "?c=candidateInterview&f=getInterviews";

        JSONObject post = new JSONObject();
        try {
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

        pageUpdated = 1;
        pageDate = 1;

        downloadInterviewsDate();
        downloadInterviewsUpdated();
    }


    private View getInterviuView(final InterviuContainer cont) {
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

}
