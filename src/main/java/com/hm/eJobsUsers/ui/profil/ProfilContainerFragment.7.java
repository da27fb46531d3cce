package com.hm.eJobsUsers.ui.profil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.account.FragmentTelefon;
import com.hm.eJobsUsers.ui.dialogs.DatePickerFragment;
import com.hm.eJobsUsers.ui.dialogs.DialogClickListener;
import com.hm.eJobsUsers.ui.home.HomeFragment;
import com.hm.eJobsUsers.ui.profil.edit.EditeazaDatePersonale;
import com.hm.eJobsUsers.ui.salvate.FragmentSalvate;
import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import java.util.ArrayList;

public class ProfilContainerFragment extends BaseFragment implements View.OnClickListener, ParallaxScrollEvent, DialogClickListener, DatePickerFragment.DateSelectedListener {

    View layoutCVEn;
    View layoutCVRo;
    TextView txtCvEn;
    TextView txtCvRo;
    private TextView txtSelection;
    private View selectionLayout;

    private TextView tx_toate;
    private TextView tx_acceptat;
    private TextView tx_respins;
    private TextView tx_analiza;
    private TextView tx_nevizualizat;

    View btnEmailAdauga;
    View btnEmailConfirma;
    View btnTelefonAdauga;
    View btnTelefonConfirma;
    TextView tx_email;
    TextView tx_telefon;

    ArrayList<AplicariContainer> aplicari;
    ScrisoriResult[] scrisori;
    ImageView imgProfilePicture;

    private boolean fakeAV = true;
    CvResult cv_ro = null;
    CvResult cv_en = null;

    String ultimulTitlu;
    String ultimaFirma;

    String enUltimulTitlu;
    String enUltimaFirma;

    public int phone_confirmed=0;

    RelativeLayout rootView;
    
    private void setSelectionText(String txt) {
        // The filter views and their listeners are looked up and wired once, on the first call,
        // because txtSelection stays null until then; later calls only change the text. getView()
        // must be non-null on that first call.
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
            tx_analiza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeAllVisible();
                    // Hiding the clicked option keeps the active filter out of the list, and
                    // makeAllVisible first restores whichever option was hidden before.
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
                    // The "respins" option filters on "v", not "r", so it also lists in-analysis
                    // items; the label shown then comes from the "v" case, not the "r" case.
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
     * tx_toate is left alone here; showContainersBasedOnSelection sets its visibility from the
     * selection.
     */
    private void makeAllVisible() {
        tx_analiza.setVisibility(View.VISIBLE);
        tx_acceptat.setVisibility(View.VISIBLE);
        tx_respins.setVisibility(View.VISIBLE);
        tx_nevizualizat.setVisibility(View.VISIBLE);
    }
    /**
     * This needs setSelectionText to have run once, because selectionLayout is still null until
     * then.
     */
    public void showToate(){
        makeAllVisible();
        selectionLayout.setVisibility(View.GONE);
        showContainersBasedOnSelection("");
    }
    /**
     * Any letter not listed, including the empty string, falls back to "TOATE"; a null type
     * throws, because switch on a String calls hashCode.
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
        // An empty selection shows every container and hides the "Toate" option, since that option
        // is already in effect.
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
                    // Every other letter shows only containers of exactly that type, compared
                    // case-insensitively.
                    if (c.getType().equalsIgnoreCase(selection))
                        c.show();
                    else
                        c.hide();
                }
            }
        }
    }

    private View getScrisoriView(final ScrisoriResult item) {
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
                // add, not replace, keeps this fragment under the letter screen, so going back
                // returns to it with its state intact.
                ft.add(R.id.container, sf);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction run even after state was saved, but
                // it may be lost if the activity is then restored.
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
                                // The request flag is cleared before deleteItem so that a flag
                                // left set earlier does not stop the delete.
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
                int noEn=0;
                int noRo = 0;
                // Any letter not equal to "en" (ignoring case) counts as Romanian, so noRo + noEn
                // always equals scrisori.length.
                for(ScrisoriResult item: scrisori){
                    // An item with a null limba throws here, and a null scrisori throws before the
                    // loop starts.
                    if(item.limba.equalsIgnoreCase("en")){
                        noEn ++;
                    }else   noRo ++;
                }
                // Only exactly 99 of each blocks a new letter, so the limit named in the message
                // is not what this check enforces; the counts are still passed on to
                // ScrisoareFragment.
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

    private View getHeaderAplicari() {
        return View.inflate(config.context, R.layout.header_aplicari, null);
    }

    private View getHeaderInterviu() {
        return View.inflate(config.context, R.layout.header_interviuri, null);
    }

    @Override
    public void onClick(View v) {
        // Every button handled here, including navigation, does nothing until both the Romanian
        // and English CVs have been loaded.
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
                    // The global CV and both language fields are switched together;
                    // fillPhoneAndEmail below reads the confirmation flags from GlobalSingleton,
                    // not from its argument, so this assignment must come first.
                    GlobalSingleton.getInstance().cv = cv_ro;
                    GlobalSingleton.getInstance().cv_lang = "ro";
                    GlobalSingleton.getInstance().cv_lang_display = "ro";
                    drawPercentCircle(GlobalSingleton.getInstance().cv);

                    String mJobTitle2 = ultimulTitlu;
                    String mJobEmployer2 = ultimaFirma;
                    if (mJobEmployer2 == null) mJobEmployer2 = "";
                    if (mJobTitle2 == null) mJobTitle2 = "";
                    // A title counts only if it is longer than one character and does not contain
                    // the text "null"; otherwise the employer is appended. The result is not used
                    // after the switch.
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
                // txt_2 repeats the English CV switch but does not restyle the tabs.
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
    /**
     * The number is written to the current CV and to both language CVs, so switching tabs shows
     * the same confirmed phone. cv_en, cv_ro and gs.cv must all be non-null.
     */
    public void setPhoneNumber(String numar){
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
        // The line is hidden when either part is missing, empty or the literal "null", and never
        // shown again here. Otherwise it shows, for example, "Dev at Acme", parsed as HTML, so
        // markup in either value is rendered.
        if(functie==null || functie.isEmpty() || functie.equals("null")
                || firma==null || firma.isEmpty() || firma.equals("null")){
            rootView.findViewById(R.id.txt_functie_user).setVisibility(View.GONE);
        }else{
            TextView tx = (TextView) rootView.findViewById(R.id.txt_functie_user);
            tx.setText(Html.fromHtml(functie+" at "+firma));
        }
    }
    /**
     * All four buttons are hidden first, so each call shows only the ones that fit this CV and
     * none are left over from the other language.
     */
    private void fillPhoneAndEmail(final CvResult cv) {
        btnEmailConfirma.setVisibility(View.GONE);
        btnEmailAdauga.setVisibility(View.GONE);
        btnTelefonConfirma.setVisibility(View.GONE);
        btnTelefonAdauga.setVisibility(View.GONE);

        String phone = cv.telefon;

        String email = cv.email;


        boolean hasPhone = phone!=null && phone.length()>0;
        // Confirmation comes from the global CV rather than the cv argument, so the two must be
        // the same object, as the callers in onClick make sure.
        boolean isPhoneConfirmed = GlobalSingleton.getInstance().cv.phone_confirmed == 1;

        boolean hasEmailAddress = email!=null && email.length()>0;
        boolean isEmailConfirmed = GlobalSingleton.getInstance().cv.email_valid == 1;

        // With no email, tx_email keeps whatever text it had before.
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

        if (hasPhone) {
            tx_telefon.setText(phone);
        } else {
            // With no phone, "Nespecificat" replaces any number left over from the previous CV.
            tx_telefon.setText("Nespecificat");
            btnTelefonAdauga.setVisibility(View.VISIBLE);
        }

        // A confirmed flag with no phone shows neither button, only the placeholder text.
        if (isPhoneConfirmed) {
            tx_telefon.append("");
        } else if (hasPhone) {
            btnTelefonConfirma.setVisibility(View.VISIBLE);
        }

        // Listeners are set on every call so that they capture the current cv; the Add and Confirm
        // phone buttons open the same screen in the same way.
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
                // If refreshBitmap throws, the editor still opens; the exception is ignored.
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
        executeHeaderTestChange(scrollY);
    }
}
