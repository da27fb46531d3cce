/*
 * Runs the account settings screen: notification preferences, CV privacy and online-CV options
 * with their subdomain names, e-mail address, password, and an export of the user's data.
 * onCreateView binds the widgets and starts three independent requests (privacy, notifications,
 * e-mail info), whose answers fill the shared fields and switches in whatever order they arrive.
 * The save button first validates and submits an e-mail change. It then either runs a password
 * change that chains into doSave, or calls doSave directly; doSave posts the notification flags
 * and privacy values and then leaves the screen. The data export asks for storage permission,
 * fetches a download URL, hands it to DownloadManager and reacts to the completion broadcast with
 * a notification and a share chooser.
 */
package com.hm.eJobsUsers.ui.account;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.BaseActivity;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.services.MyMessagingService;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SetariFragment extends BaseFragment {

    /**
     * Notification switches. Each is first set from the server flags in startSetariDownload and
     * then mirrors its state into the matching int field declared below.
     */
    SwitchCompat cc1, cc2, cc3, cc4, cc5, cc6;
    /**
     * The first pair belongs to the banner for a pending change of address; the pair ending in 2
     * belongs to the banner for an unconfirmed current address.
     */
    TextView btn_resend, btn_resend2;
    TextView txt_resend, txt_resend2;
    View parent_resend, parent_resend2;
    /**
     * Pending address reported by getEmail. It is shown in the banner text and sent back by
     * resendEmail.
     */
    String new_email;

    /**
     * When true, the scroll view is moved to the bottom on creation and again after each loader
     * fills its widgets. It has to be set before onCreateView runs for the first scroll to happen.
     */
    public boolean scrollToNotification;
    ScrollView scrollView;

    /**
     * Validity indicators for the e-mail field, switched only by checkEmail.
     */
    TextView txt_err;
    View img_err;
    View img_ok;

    /**
     * Notification flags posted by saveSettings, each 0 or 1. They start at 0 and become 1 only
     * when the server reports the flag or the user switches it on.
     */
    int joburi_noi = 0, cautari_salvate = 0, expira_maine = 0, memento_actualizare = 0, cv_accesat = 0, cv_vizualizat = 0;

    EditText edt_email;

    View close, save;
    /**
     * state1/box1 show and toggle profile visibility, state2/box2 the online CV. parent_ll and
     * online_p depend on them, edt1/edt2 hold the ro and en subdomains, and edt3 to edt5 the old,
     * new and confirmed passwords.
     */
    TextView state1, state2;
    View online_p;
    SwitchCompat box1, box2;
    LinearLayout parent_ll;
    LinearLayout parent_ll2;
    EditText edt1, edt2, edt3, edt4, edt5;

    /**
     * Visibility and online-CV values, 1 meaning on. They are loaded by startPrivacyDownload,
     * changed by the box1/box2 listeners and posted by doSave.
     */
    int conf = 0, online = 0;
    String cv_ro = "", cv_en = "";

    /**
     * Kept in a field so the completion receiver can query the download that followDownloadUrl
     * enqueued.
     */
    DownloadManager manager;

    /** LISTENER ATTACHMENT DOWNLOAD COMPLETE*/
    private BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        // followDownloadUrl registers this receiver on the application-wide context, and it
        // unregisters itself on the first completion broadcast, so each registration handles
        // exactly one event.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                GlobalSingleton.context.unregisterReceiver(attachmentDownloadCompleteReceive);
                // If the id extra is missing it falls back to 0, and the query then filters on
                // that id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                if (manager != null) {
                    Cursor c = manager.query(query);
                    // Nothing is shown when the download is not found or did not finish
                    // successfully.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // The title was set to the file name in followDownloadUrl, so reading
                            // it back here rebuilds the saved file's path inside the public
                            // Downloads folder.
                            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)).trim();
                            FragmentActivity activity = getActivity();
                            // The broadcast can arrive after the fragment has left its activity;
                            // in that case no notification or chooser is shown.
                            if (activity == null) return;
                            //here show notification
                            MyMessagingService.sendDownloadNotification((BaseActivity) activity, "File Saved", "Tap here to open location folder", title);

                            File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + title);

                            // The authority has to match a FileProvider declared for the app,
                            // otherwise getUriForFile throws IllegalArgumentException.
                            Uri fileUri = FileProvider.getUriForFile(activity, "com.hm.eJobsUsers.provider", pdfFile);

                            Log.i("Fragment2", String.valueOf(fileUri));
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendIntent.setType("text/plain");
                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            Intent shareIntent = Intent.createChooser(sendIntent, "Open File");
                            // startActivity throws IllegalStateException when the fragment is no
                            // longer attached; a device with no handler for the chooser is ignored
                            // silently.
                            try {
                                startActivity(shareIntent);
                            } catch (ActivityNotFoundException e) {

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the privacy update endpoint from resources in the inherited url field before the
        // layout is inflated.
        url = getResources().getString(R.string.UPDATE_CONFIDENTIALITATE);
        View view = inflater.inflate(R.layout.fragment_setari, null);
        // setOnClickListener makes the view clickable even with a null listener, so the root
        // consumes touches instead of letting them reach views underneath.
        view.setOnClickListener(null);

        view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadData();
            }
        });

        cc1 = (SwitchCompat) view.findViewById(R.id.cc1);
        cc2 = (SwitchCompat) view.findViewById(R.id.cc2);
        cc3 = (SwitchCompat) view.findViewById(R.id.cc3);
        cc4 = (SwitchCompat) view.findViewById(R.id.cc4);
        cc5 = (SwitchCompat) view.findViewById(R.id.cc5);
        cc6 = (SwitchCompat) view.findViewById(R.id.cc6);

        btn_resend = (TextView) view.findViewById(R.id.btn_resend);
        txt_resend = (TextView) view.findViewById(R.id.txt_resend);
        parent_resend = view.findViewById(R.id.parent_resend);
        btn_resend2 = (TextView) view.findViewById(R.id.btn_resend2);
        txt_resend2 = (TextView) view.findViewById(R.id.txt_resend2);
        parent_resend2 = view.findViewById(R.id.parent_resend2);
        txt_err = (TextView) view.findViewById(R.id.txt_err);
        img_err = view.findViewById(R.id.img_err);
        img_ok = view.findViewById(R.id.img_ok);
        edt_email = (EditText) view.findViewById(R.id.edt_email);
        // The e-mail field starts empty and its indicators and change banner start hidden;
        // getEmail fills them once the server answers.
        edt_email.setText("");
        img_err.setVisibility(View.GONE);
        txt_err.setVisibility(View.GONE);
        parent_resend.setVisibility(View.GONE);
        img_ok.setVisibility(View.GONE);

        close = view.findViewById(R.id.close);
        state1 = (TextView) view.findViewById(R.id.t_check1);
        state2 = (TextView) view.findViewById(R.id.t_check2);
        online_p = view.findViewById(R.id.online_p);
        box1 = (SwitchCompat) view.findViewById(R.id.check1);
        box2 = (SwitchCompat) view.findViewById(R.id.check2);
        parent_ll = (LinearLayout) view.findViewById(R.id.parent_ll);
        parent_ll2 = (LinearLayout) view.findViewById(R.id.parent_ll2);
        edt1 = (EditText) view.findViewById(R.id.edt1);
        edt2 = (EditText) view.findViewById(R.id.edt2);
        edt3 = (EditText) view.findViewById(R.id.edt3);
        edt4 = (EditText) view.findViewById(R.id.edt4);
        edt5 = (EditText) view.findViewById(R.id.edt5);

        edt1.setTypeface(TypeFaces.getOpenSans());
        edt2.setTypeface(TypeFaces.getOpenSans());
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the address differs from the one loaded, the change has to pass sendEmail's
                // local checks before anything else is saved.
                if (email_modified()) {
                    // sendEmail returns false only when local validation fails. In that case
                    // neither the password nor the other settings are submitted.
                    if (sendEmail()) {
                        // A non-empty old-password field selects doSavePass, which calls doSave
                        // only after the server accepts the password change.
                        if (edt3.getText().toString().length() > 0) doSavePass();
                        else doSave();
                    }
                } else {
                    if (edt3.getText().toString().length() > 0) doSavePass();
                    else doSave();
                }
            }
        });

        view.findViewById(R.id.txt_stergere).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account deletion screen on top of this one.
                addFragment(new DeleteAccountFragment(), "");

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen through the activity held by config instead of through
                // getActivity().
                config.context.onBackPressed();
            }
        });

        // The three loads run in parallel and each fills its own widgets when its answer arrives.
        // The order of answers is not fixed, so none of them depends on another.
        startPrivacyDownload();
        startSetariDownload();
        getEmail();

        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        // At this point the loaded content has not arrived yet, so each loader repeats this scroll
        // after filling its widgets.
        if (scrollToNotification) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
        return view;
    }

    private void downloadData() {
        // Runtime permission checks apply from Android 6.0 (API 23); earlier versions grant
        // storage access at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(GlobalSingleton.context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The same request with the same request code is made whether or not a rationale
                // is due.
                if (ActivityCompat.shouldShowRequestPermissionRationale(GlobalSingleton.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(GlobalSingleton.context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(GlobalSingleton.context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // The activity calls this listener after the permission result, and a successful
                // result re-enters downloadData. Outside MainActivity no retry is set up.
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).listenerRefresh = new RefreshListener() {
                        @Override
                        public void doRefresh(boolean success) {
                            if (success) {
                                downloadData();
                            }
                        }
                    };
                }
                // Stops here so no export request is sent before the permission is granted.
                return;
            }

        }


        showLoading();
        JSONObject postd = new JSONObject();
        try {
            // If put fails, the exception is printed and the request is still sent without a
            // token.
            postd.put("token", gs.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        gs.startSimpleRequest(getString(R.string.api_normal) + "?class=user&function=getExportDataURL", postd, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                hideLoading();
                String url = "";
                try {
                    // An answer without "rezultate" downloads nothing, and the loading indicator
                    // is still hidden below.
                    if (result.has("rezultate")) {
                        JSONObject data = result.getJSONObject("rezultate");
                        url = data.getString("url");
                        String download_url = "";
                        if (url.startsWith("http:")) {
                            download_url = url.replace("http:", "https:");
                        } else {
                            download_url = url;
                        }
                        followDownloadUrl(download_url);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // hideLoading runs on every response, including one without "rezultate" or one
                // that throws. onFailed calls it too.
                hideLoading();
            }

            @Override
            public void onFailed() {
                hideLoading();
            }
        });
    }

    private void followDownloadUrl(String url) {
        // The current time in milliseconds makes each file name unique per request; a time of
        // 123456 gives "ExportData-123456.gzip".
        String ID = "" + System.currentTimeMillis();
        String downloadFileName = "ExportData-" + ID + ".gzip";
        Uri parse = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(parse);
        req.setTitle(downloadFileName);
        // The receiver is registered before enqueue so that a completion broadcast cannot arrive
        // before anything is listening for it.
        GlobalSingleton.context.registerReceiver(attachmentDownloadCompleteReceive,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The file goes to the public Downloads folder under the same name used as the title,
        // which the receiver relies on to find the file again.
        req.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        req.allowScanningByMediaScanner();
        // Both mobile data and Wi-Fi are allowed, but roaming is not, so the download waits while
        // the device roams.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        req.setAllowedOverRoaming(false);
        req.setVisibleInDownloadsUi(true);
        req.setShowRunningNotification(true);
        // Stored in the manager field before enqueue so the receiver can query the download status
        // by id.
        manager = (DownloadManager) GlobalSingleton.context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(req);

    }

    private boolean email_modified() {
        return !edt_email.getText().toString().equalsIgnoreCase(last_email);
    }

    private void startSetariDownload() {
        // Loads the six notification flags and wires each switch to its int field.
        gs.startSimpleRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=getNotifications", new JSONObject(), new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    JSONObject obj = result.getJSONObject("rezultate");

                    // getBoolean throws when a key is missing or is not a boolean. The remaining
                    // switches then get no listener and their fields stay at 0.
                    if (obj.getBoolean("joburi_noi")) {
                        joburi_noi = 1;
                        cc1.setChecked(true);
                    }
                    // The listener is attached only after the initial setChecked, so loading the
                    // server value does not go through it; the field was set directly just above.
                    cc1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) joburi_noi = 1;
                            else joburi_noi = 0;
                        }
                    });
                    //cc2
                    if (obj.getBoolean("cautari_salvate")) {
                        cautari_salvate = 1;
                        cc2.setChecked(true);
                    }
                    cc2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) cautari_salvate = 1;
                            else cautari_salvate = 0;
                        }
                    });
                    //cc3
                    if (obj.getBoolean("expira_maine")) {
                        expira_maine = 1;
                        cc3.setChecked(true);
                    }
                    cc3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) expira_maine = 1;
                            else expira_maine = 0;
                        }
                    });
                    //cc4
                    if (obj.getBoolean("memento_actualizare")) {
                        memento_actualizare = 1;
                        cc4.setChecked(true);
                    }
                    cc4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) memento_actualizare = 1;
                            else memento_actualizare = 0;
                        }
                    });
                    //cc5
                    if (obj.getBoolean("cv_accesat")) {
                        cv_accesat = 1;
                        cc5.setChecked(true);
                    }
                    cc5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) cv_accesat = 1;
                            else cv_accesat = 0;
                        }
                    });
                    //cc6
                    if (obj.getBoolean("cv_vizualizat")) {
                        cv_vizualizat = 1;
                        cc6.setChecked(true);
                    }
                    cc6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) cv_vizualizat = 1;
                            else cv_vizualizat = 0;
                        }
                    });
                    // Repeated after this answer because it fills switches that change what the
                    // scroll view holds.
                    if (scrollToNotification) {
                        scrollView.fullScroll(View.FOCUS_DOWN);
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
     * The privacy answer closes the screen while the e-mail change may still be on its way; its
     * answer (sent, or refused within 2 hours) must still reach the user.
     */
    @Override
    public void onDestroy() {
        super.onDestroySilent();
    }

    /**
     * Posts all six flags as 0 or 1 together with the push token. Every save sends the full set
     * rather than only the switches that changed.
     */
    public void saveSettings() {
        final JSONObject postD = new JSONObject();
        try {
            postD.put("joburi_noi", joburi_noi);
            postD.put("cautari_salvate", cautari_salvate);
            postD.put("expira_maine", expira_maine);
            postD.put("memento_actualizare", memento_actualizare);
            postD.put("cv_accesat", cv_accesat);
            postD.put("cv_vizualizat", cv_vizualizat);
            // The push token is sent with the flags, presumably so the server can link them to
            // this device.
            postD.put("deviceToken", gs.getGCMToken());
        } catch (JSONException e) {

        }

        gs.startSimpleRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=setNotifications", postD, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    // The answer is only parsed; success or failure is not shown to the user.
                    result.getJSONObject("rezultate");
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    String last_email;

    /**
     * Loads the current address, any pending new address and two confirmation states. It then
     * shows the matching resend banners and hooks up the e-mail field.
     */
    private void getEmail() {
        gs.startSimpleRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=getEmailInfo", new JSONObject(), new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    JSONObject obj = result.getJSONObject("rezultate");
                    // Declared final so the focus listener below can restore it when the field is
                    // left empty.
                    final String curr = obj.getString("current_email");
                    new_email = obj.getString("new_email");
                    boolean mailConfDef = obj.getBoolean("confirmat");

                    // This value is only honoured as a one-character string. "0" gives 0 and shows
                    // the banner, while a JSON number or a longer string keeps the default of 1
                    // and hides it.
                    Object obj_confirmat_schimbare = obj.get("confirmat_schimbare");
                    int confirmat_schimbare = 1;

                    if (obj_confirmat_schimbare instanceof String) {
                        String s = (String) obj_confirmat_schimbare;
                        if (s.length() == 1) confirmat_schimbare = Integer.parseInt(s);
                    }


                    // The current address has never been confirmed, so the banner and button for
                    // resending the first confirmation appear.
                    if (!mailConfDef) {
                        parent_resend2.setVisibility(View.VISIBLE);
                        txt_resend2.setText(Html.fromHtml("Adresa ta curentă nu este confirmată. Ți-am trimis un email de validare."));
                        btn_resend2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resendFirstEmail();
                            }
                        });
                    }
                    // A change of address is still waiting for confirmation. The banner names the
                    // new address and its button resends that confirmation.
                    if (confirmat_schimbare == 0) {

                        parent_resend.setVisibility(View.VISIBLE);
                        txt_resend.setText(Html.fromHtml("Ți-am trimis un e-mail de confirmare a contului pe adresa <b>" + new_email + "</b>. Te rugăm confirmă adresa pentru a putea finaliza modificarea."));
                        btn_resend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resendEmail();

                            }
                        });
                    }
                    img_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // last_email is set and the field filled before the text watcher is added, so
                    // loading the address does not run checkEmail.
                    last_email = curr;
                    edt_email.setText(curr);
                    edt_email.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            checkEmail();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    edt_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Focusing the field clears it so a new address can be typed; leaving
                            // it empty restores curr. Clearing it triggers checkEmail with empty
                            // text.
                            if (hasFocus) edt_email.setText("");
                            else if (edt_email.getText().toString().length() == 0)
                                edt_email.setText(curr);
                        }
                    });


                    if (scrollToNotification) {
                        scrollView.fullScroll(View.FOCUS_DOWN);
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

    private void resendFirstEmail() {
        // 7200000 ms is 2 hours. With a stored time of 5,000,000 and a current time of 10,000,000,
        // the difference is 5,000,000, which is below the limit, so the resend is refused.
        // Math.abs also refuses a stored time that lies up to 2 hours in the future.
        if (Math.abs(System.currentTimeMillis() - gs.getCoolDown()) < 7200000L) {
            AlertMaster.addToAlertQueue("Momentan nu poți să mai retrimiti un email de confirmare. Încearcă din nou peste 2 ore.");
            return;
        }
        // The cooldown is recorded before the request is sent, so it applies whatever the
        // request's outcome.
        gs.setCoolDownEmailResend();
        final JSONObject postd = new JSONObject();
        gs.startSimpleRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=resendConfirmationMail", postd, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    if (result.getInt("status_code") == 200) {

                        AlertMaster.addToAlertQueue("Mail de confirmare trimis!");
                    } else {
                        // Any non-200 answer shows the server's own status_message.
                        AlertMaster.addToAlertQueue(result.getString("status_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Resends the confirmation for the pending address from getEmail, under the same 2-hour check
     * as resendFirstEmail.
     */
    private void resendEmail() {
        if (Math.abs(System.currentTimeMillis() - gs.getCoolDown()) < 7200000L) {
            AlertMaster.addToAlertQueue("Momentan nu poți să mai retrimiti un email de confirmare. Încearcă din nou peste 2 ore.");
            return;
        }
        gs.setCoolDownEmailResend();

        JSONObject postD = new JSONObject();
        try {
            // new_email is whatever getEmail last stored; before that answer it is null.
            postD.put("email", new_email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gs.startSimpleRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=resendEmailChangeConfirm", postD, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    if (result.getInt("status_code") == 200) {
                        AlertMaster.addToAlertQueue("Mail de confirmare trimis!");
                    } else {
                        AlertMaster.addToAlertQueue(result.getString("status_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Checks the typed address locally, then requests the change. The server's answer is reported
     * only through alerts.
     */
    private boolean sendEmail() {
        final String email = edt_email.getText().toString();

        // The length check runs first, so fewer than 3 characters, including empty text, are
        // rejected before isValidEmailAddress could accept empty input.
        if (email.length() < 3) {
            AlertMaster.addToAlertQueue("Introdu un email!");
            return false;
        }
        if (!isValidEmailAddress(email)) {
            AlertMaster.addToAlertQueue("Email invalid!");
            return false;
        }

        JSONObject postd = new JSONObject();
        try {
            postd.put("new_email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gs.startSimpleRequest("https://www.jobportal.example/RPC/apijson.php?c=user&f=changeEmail", postd, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    if (result.getInt("status_code") == 200) {
                        AlertMaster.addToAlertQueue("Mail de confirmare trimis!");
                    } else if (result.getInt("status_code") == 317) {
                        AlertMaster.addToAlertQueue("Momentan nu poți să mai schimbi email-ul. Încearcă din nou peste 2 ore.");
                    } else {
                        AlertMaster.addToAlertQueue(result.getString("status_message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed() {
            }
        });
        // Returns true as soon as the request is queued, so the caller goes on saving the password
        // or other settings without waiting for the server's answer.
        return true;
    }

    String initialEmail = "";

    /**
     * Runs on every keystroke. Text equal to initialEmail (ignoring case) hides all indicators;
     * otherwise a valid address shows the OK mark and an invalid one shows the error text and
     * icon.
     */
    private void checkEmail() {
        final String email = edt_email.getText().toString();

        if (email.equalsIgnoreCase(initialEmail)) {
            txt_err.setVisibility(View.GONE);
            img_err.setVisibility(View.GONE);
            img_ok.setVisibility(View.GONE);
        } else {
            if (isValidEmailAddress(email)) {
                txt_err.setVisibility(View.GONE);
                img_err.setVisibility(View.GONE);
                img_ok.setVisibility(View.VISIBLE);
            } else {
                txt_err.setVisibility(View.VISIBLE);
                img_err.setVisibility(View.VISIBLE);
                img_ok.setVisibility(View.GONE);
            }
        }
    }


    public boolean isValidEmailAddress(String email) {
        // Empty input counts as valid here, so an empty field shows the OK mark in checkEmail.
        if (email.length() == 0) return true;
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Requests the account info with privacy included. Whatever the answer holds, it always ends
     * by calling startPrivacyDownload, which loads the privacy values itself.
     */
    private void startDownloadOLD() {
        showLoading();
        JSONObject postD = new JSONObject();
        try {
            postD.put("inc_privacy", "true");
        } catch (Exception e) {
        }
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=getInfo&platform=m", postD, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                hideLoading();
                int visibility = 0;

                try {
                    JSONObject obj = result.getJSONObject("rezultate");
                    JSONObject privacy = obj.getJSONObject("privacy_settings");
                    visibility = privacy.getInt("visibility");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startPrivacyDownload();

            }

            @Override
            public void onFailed() {
                hideLoading();
            }
        });
    }

    /**
     * Sets box2 and its label and fades or restores parent_ll. It also shows or hides online_p.
     * Any value other than 1 is treated as off.
     */
    private void setOnline(int activat) {
        if (activat == 1) {
            box2.setChecked(true);
            state2.setText("Activat");
            setGrayscale(true, parent_ll);
            online_p.setVisibility(View.VISIBLE);
        } else {
            box2.setChecked(false);
            state2.setText("Dezactivat");
            setGrayscale(false, parent_ll);
            online_p.setVisibility(View.GONE);
        }
    }

    /**
     * setOnline runs before setConf, and the switch listeners are attached only inside setConf, so
     * the initial setChecked calls do not fire them.
     */
    private void initConf() {
        setOnline(online);
        setConf(conf);
        edt1.setText(cv_ro);
        edt2.setText(cv_en);
    }

    /**
     * Posts the notification flags first, then the privacy values and subdomains. After any answer
     * from the privacy request it leaves the screen.
     */
    private void doSave() {
        saveSettings();
        JSONObject postD = new JSONObject();
        try {
            // Visibility and online CV are sent as strings such as "1", not as numbers.
            postD.put("visibility", "" + conf);
            postD.put("onlineCV", "" + online);
            JSONObject subd = new JSONObject();
            subd.put("ro", edt1.getText().toString());
            subd.put("en", edt2.getText().toString());
            postD.put("subdomains", subd);
        } catch (Exception e) {
            //ignore
        }
        showLoading();
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=savePrivacy_V2&platform=m", postD, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    // A 200 answer shows the server message. Any other answer lists the
                    // per-subdomain errors, for example "CV ro: taken\nCV en: too short"; when
                    // there are none the alert text is empty.
                    if (result.getInt("status_code") == 200) {
                        AlertMaster.addToAlertQueue(result.getString("status_message"));
                    } else {
                        String msg = "";
                        if (result.has("rezultate")) {
                            JSONObject rez = result.getJSONObject("rezultate");
                            if (rez.has("subdomains")) {
                                rez = rez.getJSONObject("subdomains");
                                if (rez.has("ro")) msg += "CV ro: " + rez.getString("ro") + "\n";
                                if (rez.has("en")) msg += "CV en: " + rez.getString("en");
                            }
                        }
                        AlertMaster.addToAlertQueue(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideLoading();
                // The screen is left whether or not the save succeeded, as long as an answer
                // arrived and the fragment is still attached.
                if (getActivity() != null) getActivity().onBackPressed();
            }

            @Override
            public void onFailed() {
                hideLoading();
            }
        });
    }

    /**
     * Sends the old, new and confirmed passwords. The loading indicator stays visible on success
     * because doSave shows it again and hides it after its own request.
     */
    private void doSavePass() {
        JSONObject postD = new JSONObject();
        try {
            postD.put("old_pass", edt3.getText().toString());
            postD.put("new_pass", edt4.getText().toString());
            postD.put("confirm_pass", edt5.getText().toString());
        } catch (Exception e) {
        }
        showLoading();
        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=changePassword&platform=m", postD, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                try {
                    if (result.getInt("status_code") == 200) {
                        // The privacy and notification settings are saved only after the password
                        // change succeeds; a refused change leaves them unsaved.
                        doSave();
                    } else {
                        hideLoading();
                        AlertMaster.addToAlertQueue(result.getString("status_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                hideLoading();
            }
        });
    }

    /**
     * Loads visibility, online CV and both subdomains into the fields and then shows them through
     * initConf. A missing key throws before initConf, and the widgets keep their layout defaults.
     */
    public void startPrivacyDownload() {

        gs.startSimpleRequest(getString(R.string.api_normal) + "?c=user&f=getPrivacy_V2&platform=m", new JSONObject(), new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject result) {
                hideLoading();
                try {
                    JSONObject obj = result.getJSONObject("rezultate");
                    conf = obj.getInt("visibility");
                    online = obj.getInt("onlineCV");
                    cv_ro = obj.getJSONObject("subdomains").getString("ro");
                    cv_en = obj.getJSONObject("subdomains").getString("en");
                    initConf();
                    hideLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (scrollToNotification) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }

            @Override
            public void onFailed() {
                hideLoading();
            }
        });
    }

    /**
     * Sets box1 and its label and shows or hides parent_ll. It then attaches the listeners for
     * both switches, which keep conf and online in step with user changes from then on.
     */
    public void setConf(int activat) {

        if (activat == 1) {
            box1.setChecked(true);
            state1.setText("Public");
            parent_ll.setVisibility(View.VISIBLE);
        } else {
            box1.setChecked(false);
            state1.setText("Confidențial");
            parent_ll.setVisibility(View.GONE);
        }
        box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is updated before the visuals, so doSave always posts the latest
                // switch state.
                conf = isChecked ? 1 : 0;
                setConfVisual(isChecked ? 1 : 0);
            }
        });
        box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                online = isChecked ? 1 : 0;
                setOnlineVisual(isChecked ? 1 : 0);
            }
        });

    }

    /**
     * Runs only from the box1 listener. It changes the label, the fading of parent_ll2 and the
     * visibility of parent_ll, without setting the switch again.
     */
    public void setConfVisual(int activat) {

        if (activat == 1) {
            state1.setText("Public");
            setGrayscale(true, parent_ll2);
            parent_ll.setVisibility(View.VISIBLE);
        } else {
            state1.setText("Confidențial");
            setGrayscale(false, parent_ll2);
            parent_ll.setVisibility(View.GONE);
        }

    }

    /**
     * Same visuals as setOnline, without setting box2, so it can run from box2's own listener
     * without firing it again.
     */
    private void setOnlineVisual(int activat) {
        if (activat == 1) {
            state2.setText("Activat");
            setGrayscale(true, parent_ll);
            online_p.setVisibility(View.VISIBLE);
        } else {
            state2.setText("Dezactivat");
            setGrayscale(false, parent_ll);
            online_p.setVisibility(View.GONE);
        }
    }

    /**
     * true restores full opacity, false fades the view to 35%. Only alpha changes, so the view
     * stays visible and can still be touched.
     */
    public void setGrayscale(boolean set, View iw) {
        if (!set) {
            iw.setAlpha(0.35F);
        } else iw.setAlpha(1.0F);
    }

    /**
     * Request code sent with the storage permission request; the permission result comes back with
     * this same code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 34;


}
