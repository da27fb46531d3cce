package com.hm.eJobsUsers.ui.profil;
import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.RefreshListener;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.profil.edit.BaseCvEditFragment;
import com.hm.eJobsUsers.ui.search.CellFilter;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {


    // Tab positions: 13 = CV EN, 14 = CV RO, 189 = cover letters, 413 = applications, 675 = interviews
    private int current_poz = -1;

    TextView txtCareer;
    Uri imageUri;

    ParallaxScrollView scroll;

    LinearLayout llCareerLevel;

    FrameLayout parent_surface;
    LinearLayout parent_ro, parent_en, parent_scrisori, parent_aplicari, parent_interviuri;
    View v_1, v_2, v_3, v_4, v_5;
    LinearLayout layout_parent_criterii_en, layout_parent_criterii_ro;
    ImageView img_download2, img_send2;
    Spinner spinnerVizibilitate;

    String cv_ro_url, cv_en_url;

    /**
     * These are the saved vertical scroll offsets for each tab, restored when that tab is shown
     * again.
     */
    float index_ro = 0, index_en = 0, index_scrisori = 0, index_aplicari = 0, index_interviuri = 0;

    /**
     * conf and online stay at -1 until startVisibilityDownload succeeds.
     */
    int conf = -1;
    int online = -1;
    boolean firstTime = false;

    CvResult cv_ro = null, cv_en = null;

    /**
     * -1 means the completion percentage for that language is not yet known.
     */
    int percent_ro = -1, percent_en = -1;


    /**
     * Looks up the label of the career level with this id in the RO or EN nomenclator. If no entry
     * matches, including when id is null, it returns the fixed "no experience" label for that
     * language.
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
     * Builds one filter cell per career level and marks as checked the cell whose id equals
     * txtCareer's tag. The tag must be set before this is called, because it is read with
     * toString().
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
     * Loads the privacy settings. A conf value of 1 selects spinner row 0, and any other value
     * selects row 1. If a key is missing, a JSONException is logged and the fields keep their
     * previous values, -1 for conf and online before the first load. onFailed leaves them
     * unchanged as well.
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
     * conf is updated locally before the request is sent, and it is not restored if the request
     * fails. Values are sent as strings, so conf 1 becomes "1". If the settings were never loaded,
     * online is sent as "-1" and the subdomain URLs are null.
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
     * The parent is set before the fragment is added so the edit screen can reach this container.
     * The fragment is added over R.id.container and pushed onto the back stack, so Back removes
     * it. commitAllowingStateLoss lets the commit run even after the state has been saved, but
     * such a transaction can be lost if the activity is later restored.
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
     * Switches the visible tab. Only the five codes 13, 14, 189, 413 and 675 are accepted, and any
     * other value returns without changing anything. Selecting the tab that is already shown also
     * returns, so the scroll position is not saved twice and the screen-name event is not sent
     * again.
     */
    private void show(int poz) {
        if (!(poz == 413 || poz == 13 || poz == 14 || poz == 675 || poz == 189))
            return;

        if (poz == current_poz)
            return;


        hideAll();

        // The first call only sets the flag. Every later call redraws the percent circle from the
        // global CV before the tabs swap.
        if (!firstTime) {
            firstTime = true;


        } else
            drawPercentCircle(GlobalSingleton.getInstance().cv);

        // Remember the scroll position of the tab being left
        switch (current_poz) {
            case 13:
                index_en = new Float(scroll.getScrollY());
                // Leaving tab 13 sets both language fields to "en", and leaving tab 14 sets them
                // to "ro". The incoming tab then sets gs.cv_lang again below.
                GlobalSingleton.getInstance().cv_lang = "en";
                GlobalSingleton.getInstance().cv_lang_display = "en";


                // The career-level row is hidden when nivelcariera is non-empty with a length
                // other than 5, or when experienta is non-empty. Otherwise the row is shown. A
                // null array counts as empty.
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
        current_poz = poz;

        // Both headers are hidden first. The 413 and 675 cases then re-show only their own header.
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

                // percent_ro stays -1 until the RO percentage is known. Until then, the career row
                // and header text keep their current state.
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

                // Same rule as the RO tab, but applied to cv_en and percent_en.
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
                // Posting defers the work until after the pending layout pass. The scroll target
                // and the visibility swap for this tab therefore take effect one frame later than
                // on the other tabs.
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
                executeHeaderTestChange(0);
                // Scrolling is posted so it runs after the visibility changes above have been laid
                // out. An immediate call would clamp to the old content height.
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

        // The download and send icons exist only on the two CV tabs, 13 and 14.
        if (poz == 14 || poz == 13) {
            img_download2.setVisibility(View.VISIBLE);
            img_send2.setVisibility(View.VISIBLE);
        } else {
            img_download2.setVisibility(View.GONE);
            img_send2.setVisibility(View.GONE);
        }

        // A second posted scroll per tab sets the final position directly with x = 10. It is
        // queued after any smoothScrollTo posted above, so it runs last.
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
     * Creates an empty MediaStore entry and asks the camera app to write into it. imageUri keeps
     * that target so the result for request code 1 can find the photo.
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
     * Reads only the first row of the query. The DATA column must exist, otherwise
     * getColumnIndexOrThrow throws.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Opens the camera only if the device reports a camera. On API 23 and higher, the camera and
     * write-storage permissions are both required. Request code 35 here must match the value
     * checked in onRequestPermissionsResult.
     */
    private void showCamera() {
        boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (hasCamera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(gs.context, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(gs.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(gs.context,
                            Manifest.permission.CAMERA)) {

                        // Both branches make the same request, so no rationale UI is shown in
                        // either case.
                        ActivityCompat.requestPermissions(gs.context,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                35);
                    } else {
                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(gs.context,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                35);
                    }

                    // Only a MainActivity host receives the callback that starts the camera after
                    // a successful refresh. Under any other host, nothing is registered here.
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
     * Opens the gallery picker with request code 2. On API 23 and higher it first requires
     * READ_EXTERNAL_STORAGE, using request code 34, which must match the value in
     * onRequestPermissionsResult.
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

                // As with the camera, the deferred picker launch is registered only when the host
                // is MainActivity.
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

    /**
     * grantResults is not read here. Request 34 opens the picker and request 35 opens the camera
     * for either outcome. Any exception from the launch is turned into a queued alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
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
                // This camera intent carries no EXTRA_OUTPUT, so imageUri keeps whatever value it
                // had before.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 1);
            } catch (Exception ex) {
                AlertMaster.addToAlertQueue("Nu exista o aplicatie disponibila pentru actiunea selectata1");
            }
        }
    }


}
