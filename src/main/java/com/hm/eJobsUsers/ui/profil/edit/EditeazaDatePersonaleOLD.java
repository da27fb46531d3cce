/*
 * A fragment that edits the personal-data section of a CV and uploads it. onCreateView fills the
 * form from cv, preselects the gender and civil-status segments, and swaps labels to English when
 * the CV language is "en". Tapping the birth-date field opens a DatePickerFragment; onSelected
 * writes the chosen date back as text and sets the valid flag. onActivityResult turns a camera or
 * gallery picture into a base64 JPEG string in base64_img. save checks the required fields and the
 * valid flag, copies everything into a CvRequest, and posts it as JSON through the shared rpc with
 * this fragment as callback.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hm.eJobsUsers.AlertMaster;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;
import com.hm.eJobsUsers.data.RequestObject;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.UIconfig;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EditeazaDatePersonaleOLD extends BaseCvEditFragment implements DatePickerFragment.DateSelectedListener, View.OnClickListener
{
    /**
     * Civil-status codes. save writes them to both cv.scivila and the request, and onCreateView's
     * switch maps them back to buttons41–43.
     */
    static private final int NESPECIFICAT = 7;
    static private final int CASATORIT = 1;
    static private final int NECASATORIT = 6;
    static private final int SEX_MASCULIN = 124;
    static private final int SEX_FEMININ = 342;

    /**
     * Request codes that onActivityResult compares to tell a camera result from a gallery pick.
     */
    static private final int GALLERY_REQUEST = 2;
    static private final int CAMERA_REQUEST = 1;

    private EditText nume, prenume,adresa,oras,telefon;
    private TextView datanastere,email;
    private Button datapermis;
    private SegmentedGroup sex,s_civila;
    private RadioGroup s_militar;
    private CheckBox permis_a,permis_b,permis_c,permis_d;

    @Override
    protected void save()
    {
        // Required fields. Their order matters, because didValidate scrolls to the first empty one
        // in this order.
        ArrayList<TextView> fields = new ArrayList<TextView>();
        fields.add(nume);
        fields.add(prenume);
        fields.add(datanastere);
        fields.add(adresa);
        fields.add(oras);
        fields.add(telefon);

        // Passing true makes didValidate scroll the view to the first empty required field.
        boolean didvalidate = didValidate(fields,true);

        if(!didvalidate)
        {
            AlertMaster.addToAlertQueue("Nu ai completat campurile obligatorii!");
            return;
        }

        // valid is set only by onSelected. It stays false after a future date is picked until a
        // new pick passes the check, even if the text is edited some other way.
        if(!valid) {
            AlertMaster.addToAlertQueue("Data de nastere invalida!");
            scrollview.scrollTo(0,datanastere.getTop());
            return;
        }

        // Email is not in the required list, so an empty address is sent as an empty string.
        String e_email = email.getText().toString();

        // While a request is in flight, a second tap returns here without sending anything.
        if(requestRunning)
            return;

        requestRunning = true;
        CvRequest cr = new CvRequest();
        cr.limba = lang;
        cr.nume = nume.getText().toString();
        cr.prenume = prenume.getText().toString();

        // Gender is sent as 1 or 2. If neither button is checked, cr.sex keeps its default of 0.
        switch(sex.getCheckedRadioButtonId())
        {
            case R.id.button21:
                cr.sex = 1;
                break;
            case R.id.button22:
                cr.sex = 2;
                break;
        }

        cr.datanasterii = this.datanastere.getText().toString();
        cr.adresa = adresa.getText().toString();
        cr.oras = oras.getText().toString();
        cr.email = e_email;
        cr.telefon = telefon.getText().toString();

        // Both cv and the request are updated, so the local model reflects the choice even before
        // the server answers. If no button is checked, neither is changed.
        switch(s_civila.getCheckedRadioButtonId())
        {
            case R.id.button41:
                cv.scivila = CASATORIT;
                cr.scivila = CASATORIT;
                break;
            case R.id.button42:
                cv.scivila = NECASATORIT;
                cr.scivila = NECASATORIT;
                break;
            case R.id.button43:
                cv.scivila = NESPECIFICAT;
                cr.scivila = NESPECIFICAT;
                break;
        }

        // The image is attached only after a picture was encoded in onActivityResult; otherwise
        // the field stays null.
        if(base64_img!=null)
            cr.image = base64_img;

        // The whole request travels as one form parameter, "json", holding cr.toString().
        mParams = new HashMap<>();
        mParams.put("json", cr.toString());
        // Clears the shared Volley bitmap cache, so later loads through it fetch fresh bitmaps
        // instead of cached ones.
        mCache.evictAll();
        GlobalSingleton.getInstance().rpc.startRequest(url, mParams, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The URL and title are chosen before super.onCreate runs. The title switches to the
        // English resource when cv_lang is "en", ignoring case.
        url = getResources().getString(R.string.UPDATE_DATE_PERSONALE);

        title = R.string.label_cv_date_title;

        if(gs.cv_lang.equalsIgnoreCase("en"))
            title = R.string.label_cv_date_title_en;

        invalid_email = this.getResources().getString(R.string.toast_invalid_email);
        mImageLoader = VolleySingleton.getInstance(getActivity()).getImageLoader();
        mCache = VolleySingleton.theCache;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The title is refreshed once the host activity exists.
        updateTitle();
    }

    private ScrollView scrollview;
    private ImageLoader mImageLoader;
    private ImageView avatar;
    /**
     * Shared between onSelected, which sets it, and save, which refuses to send while it is false.
     */
    boolean valid = true;
    private LruCache<String, Bitmap> mCache;
    /**
     * Holds the last encoded picture. It is null until a camera or gallery result has been
     * processed.
     */
    private String base64_img;
    private String invalid_email;

    private final NomenclatorResult starecivila = GlobalSingleton.getInstance().getNomenclatoare().starecivila;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
       // title is set in onCreate
        final View rootView = inflater.inflate(R.layout.fragment_cv_editeaza_datepersonale2, container, false);

        CustomScrollView sv = ((CustomScrollView)rootView.findViewById(R.id.scrollview));
        // Any scroll of the form hides the soft keyboard of the focused view.
        sv.setListener(new CustomScrollView.listeners() {@Override public void didScroll() {UIconfig.removeSoftKeyboard(rootView.findFocus());} },getActivity());
        SegmentedGroup sg = ((SegmentedGroup)rootView.findViewById(R.id.segmented2));
        sg.setTintColor(Color.parseColor("#ff5500"), Color.parseColor("#ffffff"));
        sg = ((SegmentedGroup)rootView.findViewById(R.id.segmented4));
        sg.setTintColor(Color.parseColor("#ff5500"),Color.parseColor("#ffffff"));
        // Preselects the "unspecified" segment; the civil-status switch below then overrides it
        // with the stored value.
        sg.check(R.id.button43);

        nume = (EditText)rootView.findViewById(R.id.editText_cv_datepers_nume);
        nume.setText(cv.nume);

        prenume = (EditText)rootView.findViewById(R.id.editText_cv_datepers_prenume);
        prenume.setText(cv.prenume);

        datanastere = (TextView)rootView.findViewById(R.id.bt_cv_datepers_datanastere);
        datanastere.setOnClickListener(this);
        datanastere.setText(cv.datanasterii);

        adresa = (EditText)rootView.findViewById(R.id.editText_cv_datepers_adresa);
        oras = (EditText)rootView.findViewById(R.id.editText_cv_datepers_oras);

        email = (TextView) rootView.findViewById(R.id.editText_cv_datepers_email);
        telefon = (EditText) rootView.findViewById(R.id.editText_cv_datepers_telefon);

        adresa.setText(cv.adresa);
        oras.setText(cv.oras);
        email.setText(cv.email);
        telefon.setText(cv.telefon);

        scrollview = (ScrollView)rootView.findViewById(R.id.scrollview);

        sex = (SegmentedGroup)rootView.findViewById(R.id.segmented2);
        // Any stored gender other than 1 shows button22, so one gender button is always checked at
        // start.
        sex.check(cv.sex==1 ? R.id.button21 : R.id.button22);

        s_civila = (SegmentedGroup)rootView.findViewById(R.id.segmented4);

        // Unknown or unset codes fall back to the "unspecified" button, the same as NESPECIFICAT.
        switch(cv.scivila)
        {
            case CASATORIT:
                s_civila.check(R.id.button41);
                break;

            case NECASATORIT:
                s_civila.check(R.id.button42);
                break;

            case NESPECIFICAT:
                s_civila.check(R.id.button43);
                break;

            default:
                s_civila.check(R.id.button43);
            break;
        }

        TextView tv = (TextView)rootView.findViewById(R.id.bt_save);
        tv.setTypeface(TypeFaces.getMontSerrat());
        rootView.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 save();
            }
        });

        // Cancel hides the keyboard and goes back without saving anything.
        rootView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        // For English CVs the layout texts and hints are overwritten. Any exception here is
        // swallowed, so the view is still returned with the default texts.
        try {
            if (GlobalSingleton.getInstance().cv_lang.equalsIgnoreCase("en")) {
                ((TextView) rootView.findViewById(R.id.tx_1)).setText("Name");
                ((TextView) rootView.findViewById(R.id.tx_2)).setText("First Name");
                ((TextView) rootView.findViewById(R.id.tx_3)).setText("Birth Date");
                ((TextView) rootView.findViewById(R.id.tx_4)).setText("Civil Status");
                ((TextView) rootView.findViewById(R.id.tx_5)).setText("Address");
                ((TextView) rootView.findViewById(R.id.tx_6)).setText("City");
                ((TextView) rootView.findViewById(R.id.tx_7)).setText("Phone");

                nume.setHint("Insert your name");
                prenume.setHint("Insert your first name");
                datanastere.setHint("Insert your birth date");
                adresa.setHint("Insert your address");
                oras.setHint("Insert your hometown");
                email.setHint("Insert your e-mail");
                telefon.setHint("Insert your phone");

                ((Button) rootView.findViewById(R.id.bt_save)).setText("Save");
                ((Button) rootView.findViewById(R.id.bt_cancel)).setText("Cancel");
            }
        } catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.bt_cv_datepers_datanastere)
        {
            // The current field text is parsed so the picker opens on the date already shown.
            DatePickerFragment.DateObject date = DatePickerFragment.DateObject.parse3339(datanastere.getText().toString());

            DialogFragment dp = DatePickerFragment.newInstance(R.string.label_cv_date_data_nastere,android.R.drawable.ic_dialog_info,date.year,date.month,date.day,false,false, "Prezent", false);
            // This fragment is registered as the picker's target, with request code 0.
            dp.setTargetFragment(this,0);
            dp.show(this.getActivity().getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("ActivityRequestCode",Integer.toString(requestCode));

        Log.i("ActivityResultCode",Integer.toString(resultCode));

        // Cancelled or failed results are ignored, leaving the avatar and base64_img unchanged.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == CAMERA_REQUEST)
            {
                // Reads the bitmap from the "data" extra of the camera result. It is encoded as
                // is, without the width scaling used for gallery picks.
                Bitmap thePic = (Bitmap)data.getExtras().get("data");
                avatar.setImageBitmap(thePic);
                int w = thePic.getWidth();
                int h = thePic.getHeight();

                System.out.println("o_width " + w);
                System.out.println("o_height " + h);

                ByteArrayOutputStream baostream;
                baostream = new ByteArrayOutputStream();
                // JPEG quality 80 is used, matching the "jpeg" and "base64" labels that CvRequest
                // sends with the image. Base64.DEFAULT inserts line breaks into the string.
                thePic.compress(Bitmap.CompressFormat.JPEG, 80, baostream);
                byte[] b = baostream.toByteArray();
                base64_img = Base64.encodeToString(b,Base64.DEFAULT);
                System.gc();
            }
            else if (requestCode == GALLERY_REQUEST)
            {
                // Any exception during the query, decode or scaling is swallowed, and base64_img
                // keeps its previous value.
                try
                {
                    Uri selectedImage = data.getData();
                    // The content Uri is resolved to a file path through the MediaStore DATA
                    // column, which decodeFile then reads.
                    String[] filePath = { MediaStore.Images.Media.DATA };
                    Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    BitmapFactory.Options bitmap_opt = new BitmapFactory.Options();
                    // inSampleSize 2 halves each dimension while decoding, so a 4000×3000 file
                    // comes out as 2000×1500 before the width scaling below.
                    bitmap_opt.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath, bitmap_opt);
                    // If the file cannot be decoded, nothing changes.
                    if(bitmap==null)
                        return;

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    // scale to a width of 200 px, keeping the aspect ratio
                    double ratio = 200.0 / w;
                    // For a 2000×1500 bitmap the ratio is 0.1, giving 200×150. The int casts
                    // truncate any fractional pixel.
                    int new_w = (int)(ratio * w);
                    int new_h = (int)(ratio * h);

                    bitmap = Bitmap.createScaledBitmap(bitmap, new_w, new_h, true);

                    avatar.setImageBitmap(bitmap);
                    ByteArrayOutputStream baostream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baostream);
                    byte[] b = baostream.toByteArray();
                    base64_img = Base64.encodeToString(b,Base64.DEFAULT);
                    System.gc();
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    @Override
    public void onSelected(int year, int month, int day,int target,boolean done)
    {
        // Rejects dates after today by comparing year, then month, then day. For example, a pick
        // in the current year and month with a larger day is flagged.
        valid = true;
        Calendar cal = Calendar.getInstance();
        int thisYear = cal.get(Calendar.YEAR);
        int thisMonth = cal.get(Calendar.MONTH);
        int thisDay = cal.get(Calendar.DAY_OF_MONTH);

        if(year>thisYear)
            valid = false;
        else if(year==thisYear)
        {
            if(month>thisMonth)
                valid = false;
            else if(month==thisMonth)
            {
                if(day>thisDay)
                    valid = false;
            }
        }

        // An invalid date is still written into the field below; save blocks it later through
        // valid.
        if(!valid)
            AlertMaster.addToAlertQueue("Data invalida!");

        // Builds year-month-day with dashes. A month or day below 10 gets a leading zero, so 3
        // becomes 03.
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append("-");
        if(month<10)
            builder.append("0");
        builder.append(month);
        builder.append("-");

        if(day<10)
            builder.append("0");
        builder.append(day);

        // target picks the field to fill: 0 is the birth date and 1 is datapermis. Other values
        // leave both untouched.
        if(target==0)
            datanastere.setText(builder.toString());
        else if(target==1)
        {
            datapermis.setText(builder.toString());
        }
    }

    /**
     * Volley image callback that puts a loaded bitmap into the given view and ignores errors.
     */
    private class DefaultImageListener implements ImageLoader.ImageListener
    {
        private ImageView imageView;

        public DefaultImageListener(ImageView imageView)
        {
            this.imageView = imageView;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
        {
            // Responses without a bitmap are skipped, so the view keeps its current image.
            if (response.getBitmap() != null)
                imageView.setImageBitmap(response.getBitmap());
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
        }
    }

    /**
     * Payload that save fills and sends as the "json" parameter. encoding and imagetype describe
     * the image string produced in onActivityResult.
     */
    protected class CvRequest extends RequestObject
    {
        String limba;
        String nume,prenume,datanasterii,adresa,oras,email,telefon,image,smilitar,permisc,datapermis;
        int scivila;
        int sex;
        String encoding = "base64";
        String imagetype = "jpeg";
    }

    /**
     * Returns true when at least one activity can handle the action under MATCH_DEFAULT_ONLY, and
     * false when none can.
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
     * Marks each empty field red and each filled one black, and returns false if any is empty. It
     * also replaces each field's focus listener with one that reruns this check, without
     * scrolling, whenever the field loses focus, so colours follow the user's edits.
     */
    private boolean didValidate(final ArrayList<TextView> texts, boolean scroll)
    {
        boolean validate = true;
        int top = 0;

        for(int i=0;i<texts.size();i++)
        {
            final TextView currentT = texts.get(i);
            currentT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if(!focused)
                        didValidate(texts,false);
                }
            });

            if(currentT.getText().length()==0)
            {
                // Only the first empty field's position is kept, so the scroll goes to the
                // earliest missing entry in list order.
                if(top==0)
                    top = currentT.getTop();
                currentT.setTextColor(Color.parseColor("#fe0000"));
                validate = false;
            }
            else
            {
                currentT.setTextColor(Color.parseColor("#000000"));
            }
        }

        // Scrolls only when asked, so the rechecks triggered by focus changes do not make the view
        // jump.
        if(!validate && scroll)
            scrollview.scrollTo(0,top);

        return validate;
    }
}
