package com.hm.eJobsUsers.ui.profil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.data.ResponseListener;
import com.hm.eJobsUsers.networking.GsonRequest;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Profile screen: loads the Romanian CV first and then the English CV, sends a new profile photo,
 * and changes the header as the page scrolls.
 */
public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener,ParallaxScrollEvent,
        DialogClickListener,DatePickerFragment.DateSelectedListener{
    TextView txtCvRo, txtCvEn;
    ImageView imgCVBackground;
    ImageView imgProfilePicture,sqr_image;
    private int current_poz = -1;

    private String base64_img;

    //Interface
    LinearLayout llCareerLevel;
    public String currentCvLang;
    View v_1, v_2, v_3, v_4, v_5;
    LinearLayout parent_ro, parent_en, parent_scrisori, parent_aplicari;
    LinearLayout layout_parent_criterii_ro, layout_parent_criterii_en;

    // surface view
    mySurfaceView surface;
    TextView txtPercentBottom;

    // toolbar header
    TextView tx_3, tx_4, tx_5;
    ImageView imageView4;
    ImageView backGroundParalax;
    View btns_cont;
    View bt_v;
    LinearLayout parent_interviuri;

    CvResult cv_ro = null;
    CvResult cv_en = null;
    public boolean shouldOpenEngleza;
    public int phone_confirmed = 0;

    private int PX_BTV = (int) config.convertDpToPixel(75);

    protected class CvRequest extends RequestObject{
        String limba;
        public int golive = 0;
        public int phone_confirmed = 0;
    }

    protected class PhotoRequest extends RequestObject{
        String image;
        String imagetype;
        String firma;
    }

    protected class DRequest extends RequestObject{
        int id;
        String limba;
    }

    Uri imageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        Log.i("ActivityRequestCode", Integer.toString(requestCode));
        Log.i("ActivityResultCode", Integer.toString(resultCode));
        // Request code 51 is ignored here, even when the result is OK.
        if (requestCode == 51) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://Camera
                    try {
                        // imageUri has to be the output URI given to the camera intent. The
                        // full-size photo is read from it, because the result intent is not used
                        // for the camera case.
                        Bitmap bpOriginal = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                        String realPath = getRealPathFromURI(imageUri);
                        ExifInterface ei;

                        ei = new ExifInterface(realPath);
                        int orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        Log.d("EXIF", "Exif: " + orientation);

                        Matrix matrix = new Matrix();
                        // EXIF orientation codes 6, 3 and 8 need 90, 180 and 270 degree clockwise
                        // rotation to display upright. Any other code, including mirrored ones, is
                        // left as it is.
                        if (orientation == 6) {
                            matrix.postRotate(90);
                        } else if (orientation == 3) {
                            matrix.postRotate(180);
                        } else if (orientation == 8) {
                            matrix.postRotate(270);
                        }
                        bpOriginal = Bitmap.createBitmap(bpOriginal, 0, 0, bpOriginal.getWidth(), bpOriginal.getHeight(), matrix, true); // rotating bitmap

                        Bitmap bp = null;
                        // Center-crop to a square on the shorter side. For example, 4000x3000
                        // gives x = 2000 - 1500 = 500, which crops 3000x3000 from the middle.
                        if (bpOriginal.getWidth() >= bpOriginal.getHeight()) {
                            bp = Bitmap.createBitmap(bpOriginal, bpOriginal.getWidth() / 2 - bpOriginal.getHeight() / 2, 0, bpOriginal.getHeight(), bpOriginal.getHeight());

                        } else {
                            bp = Bitmap.createBitmap(bpOriginal, 0, bpOriginal.getHeight() / 2 - bpOriginal.getWidth() / 2, bpOriginal.getWidth(), bpOriginal.getWidth());
                        }

                        int ow = bp.getWidth();
                        int oh = bp.getHeight();
                        // This scales the square so its width is exactly 200 px. Height uses the
                        // same factor, so the result is 200x200, give or take a pixel from int
                        // truncation.
                        double scaleFactor = 200.0 / ow;

                        bp = Bitmap.createScaledBitmap(bp, (int) (ow * scaleFactor), (int) (oh * scaleFactor), true);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // JPEG at quality 80. Base64.DEFAULT inserts line breaks into the encoded
                        // string.
                        bp.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        base64_img = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        // The photo is uploaded here, and startImageRequest below is called with
                        // the same base64 data, so two requests are sent.
                        updateProfilePhotoRequest();

                        // A failure in the circular clip or the previews only skips the preview
                        // update. The upload has already been started.
                        try {
                            Bitmap bpc = config.GetBitmapClippedCircle(bp);

                            sqr_image.setImageBitmap(bpc);
                            imgProfilePicture.setImageBitmap(bp);
                        } catch (Exception e) {

                        }
                        System.gc();
                        startImageRequest(base64_img);
                    } catch (Exception e) {
                        Log.e("CAMERA_ERROR", e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 2://Gallery
                    try {
                        Uri selectedImageUri = intentData.getData();

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        // moveToFirst's return value is not checked. An empty cursor makes
                        // getString throw, and the outer catch then drops the whole pick without
                        // any message.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 decodes at half width and half height, a quarter of the
                        // pixels. This limits memory use for large gallery images before the crop
                        // brings them to 200 px.
                        options.inSampleSize = 2;
                        Bitmap bp = BitmapFactory.decodeFile(picturePath, options);
                        // decodeFile returns null for an unreadable path or a file that is not an
                        // image. The method then returns without uploading.
                        if (bp == null) {
                            return;
                        }

                        // EXIF failures are ignored here, so the image goes ahead unrotated
                        // instead of the pick being dropped.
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
        // Guards against being called before any image has been encoded.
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
        // With no rpc instance the upload is skipped silently, and no alert is shown.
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
     * True when at least one activity can handle the action with the default category, for example
     * to check for a camera app before launching it.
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
     * The header change runs after 100 ms on the handler of the calling thread, which has to be a
     * thread with a Looper.
     */
    private void changeheaderWithDelay(final float alpha) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                executeheaderRunChange(alpha);
            }
        }, 100);
    }

    private void executeheaderRunChange(float alpha) {
        int btv_height = 0;
        int btns_visibility = View.GONE;
        // current_poz decides the bottom bar. Positions 13 and 14 get a bar PX_BTV high (75 dp)
        // with buttons shown. Positions 189 and 413 hide both. Any other position shows buttons
        // with no bar.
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
        // Alpha is applied to the background only when precitionTest accepts it. The colours and
        // bar height below always follow alpha.
        if (precitionTest(alpha)) {
            backGroundParalax.setAlpha(alpha);
        }
        // Below half opacity the background is mostly transparent, so the header uses white text
        // and shows imageView4. From 0.5 upward it uses black text and hides it.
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
        // The bar height grows with scroll alpha. For example, alpha 0.4 with PX_BTV equal to 150
        // px gives a height of 60 px.
        params.height = (int) (btv_height * alpha);
        bt_v.setLayoutParams(params);
    }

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

    private Animation drawProcentAnimated(final float percent) {

        // Below 60 the text is red, exactly 100 is green, and anything else is black.
        if (percent < 60) {
            txtPercentBottom.setTextColor(Color.parseColor("#e20b0b"));
        } else if (percent == 100) {
            txtPercentBottom.setTextColor(Color.parseColor("#36d269"));
        } else {
            txtPercentBottom.setTextColor(Color.parseColor("#000000"));
        }

        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The surface fills from 0 to percent/100 over 1000 ms. For example, with 80% at
                // half interpolated time it draws 0.4 and the label shows 40%.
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
        currentCvLang = gs.cv_lang_display;
        startDownload();
    }

    public void deleteItem(final int id, final String limba) {
        // A delete is ignored while any request is marked running. After a successful delete the
        // CVs are downloaded again.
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
        // getResources needs an attached activity, so a fixed URL is used when the fragment is
        // detached.
        url = (getActivity() == null) ? "http://www.careers.example/RPC/apijson.php?c=user&f=getCVEx&platform=m" : getResources().getString(R.string.GET_CV);
        showLoading();
        startRoDownload();
        Log.d("devlog", "start download");
    }

    private void startRoDownload() {
        Log.d("devlog", "start RO");
        CvRequest request = new CvRequest();
        // The phone-confirmed flag carries over from the CV already in memory, so a refresh keeps
        // it.
        if (gs.cv != null && gs.cv.phone_confirmed == 1) {
            request.phone_confirmed = 1;
        }
        request.limba = "ro";
        mParams = new HashMap<>();
        mParams.put("json", request.toString());
        // This resets the busy flag so startRequestRo always queues a request, even if an earlier
        // request never cleared the flag.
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
        if (!gs.isConnected())
            return;
        if (requestRunning == false) {
            requestRunning = true;

            GsonRequest<CvResponse> myReq = new GsonRequest<CvResponse>(Request.Method.POST, url, CvResponse.class, null, mParams, onResponseRo(), this);
            myReq.setShouldCache(true);
            // One retry with backoff multiplier 1, so both attempts use the same
            // config.TIMEOUT_MS.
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
                // parseInt throws NumberFormatException if status_code is null or not numeric. Any
                // code other than 200 leaves cv_ro unchanged and never starts the English
                // download.
                if (Integer.parseInt(response.status_code) == 200) {
                    Log.d("devlog", "oncreateview end ro");
                    cv_ro = response.rezultate;
                    gs.cv = cv_ro;
                    gs.cv_lang = "ro";
                    if (phone_confirmed == 1) {
                        cv_ro.phone_confirmed = 1;
                    }
                    requestRunning = false;
                    // The English request starts only from inside the Romanian success path, so
                    // cv_ro is already set by the time onResponseEn reads it. requestRunning has
                    // to be false first, or startRequestEn returns without queuing anything.
                    startEnDownload();
                }
                // This also runs after startEnDownload has set requestRunning to true for the
                // English request. That clears the flag while the English request is still
                // pending, so another request can start in the meantime.
                requestRunning = false;
            }
        };
    }

    /**
     * Does the same as the Romanian success path without the status check.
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
                // The English handler is what hides the loading view. If this status is not 200,
                // or the Romanian step failed earlier, the loading view stays on screen.
                if (Integer.parseInt(response.status_code) == 200) {
                    imgCVBackground.setImageResource(R.drawable.back_profil_high_resolution);
                    hideLoading();
                    Log.d("devlog", "response en");
                    cv_en = response.rezultate;
                    if (phone_confirmed == 1) {
                        cv_en.phone_confirmed = 1;
                    }
                    // currentCvLang comes from gs.cv_lang_display in startFullRefresh. When it is
                    // set, it decides which CV becomes gs.cv. When it is null, the display
                    // language falls back to "ro" and gs.cv keeps the Romanian CV set by
                    // onResponseRo.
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
                    if (cv_ro != null) {
                        gs.cv_lang = "ro";
                        // The career-level row is hidden when the CV has experience entries, or
                        // when it has career levels with a count other than 0 or 5. It is shown
                        // when both are empty or null, or when there are exactly 5 career levels
                        // and no experience.
                        if ((cv_ro.nivelcariera != null && cv_ro.nivelcariera.length != 0 && cv_ro.nivelcariera.length != 5) || cv_ro.experienta != null && cv_ro.experienta.length != 0) {
                            llCareerLevel.setVisibility(View.GONE);
                        } else {
                            llCareerLevel.setVisibility(View.VISIBLE);
                        }
                        changeTextLanguage(1, (gs.cv == null) ? cv_ro.percentcv : gs.cv.percentcv, (gs.cv == null) ? cv_ro.last_update_cv_ro : gs.cv.last_update_cv_ro);
                        // gs.cv_lang was set to "ro" just above, so this test passes only when the
                        // display language is "en". cv_en is read without a null check, so a null
                        // rezultate in the English response would throw here.
                        if (GlobalSingleton.getInstance().cv_lang_display.equalsIgnoreCase("en") || GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
                            gs.cv_lang = "en";
                            if ((cv_en.nivelcariera != null && cv_en.nivelcariera.length != 0 && cv_en.nivelcariera.length != 5) || cv_en.experienta != null && cv_en.experienta.length != 0) {
                                llCareerLevel.setVisibility(View.GONE);
                            } else {
                                llCareerLevel.setVisibility(View.VISIBLE);
                            }
                            // gs.cv is dereferenced here with no null guard, unlike the percent
                            // argument beside it.
                            changeTextLanguage(2, (gs.cv == null) ? cv_en.percentcv : gs.cv.percentcv, gs.cv.last_update_cv_en);
                        }
                    }
                    // Clearing the flag before requestProfileDetailsData lets that call start its
                    // own request if it checks requestRunning.
                    requestRunning = false;
                    requestProfileDetailsData();
                    initCVsInterface();
                }
                requestRunning = false;
            }
        };
    }

    /**
     * Replaces null arrays and the map with empty ones, so the code that reads c can iterate
     * without null checks. c itself must not be null.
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

}
