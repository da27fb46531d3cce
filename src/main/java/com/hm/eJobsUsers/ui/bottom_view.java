/*
 * Bottom navigation bar with five tabs: Joburi, Salvate, CV, Aplicări and Contul meu. Each tab is
 * an icon plus a label, and both run the same navigation on MainActivity, which must be the view's
 * context. selectIndex records the current tab and sets shouldMesure. The next onMeasure then
 * repaints colors and icons through selIdxVis and stretches the inflated child to the measured
 * size, once per request. isWhiteColor switches between a white-label scheme and a black-label
 * scheme with orange highlights.
 */
package com.hm.eJobsUsers.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;

public class bottom_view  extends LinearLayout {

    View view;
    Context cntx;


    ImageView txtIconCauta;
    TextView txtCauta;

    ImageView txtIconSalvate;
    TextView txtSalvate;

    ImageView txtIconProfil;
    TextView txtProfil;

    ImageView txtIconAplicari;
    TextView txtAplicari;

    ImageView txtIconAltele;
    TextView txtAltele;

    /**
     * -1 means no tab selected; selIdxVis then highlights nothing and every label stays dimmed.
     */
    int selectedIndex = -1;

    public boolean shouldMesure;
    public boolean isWhiteColor = false;
    public boolean isGrayColor;

    public bottom_view(Context context, AttributeSet attrs) {
        super(context, attrs);


        this.cntx = context;


        LayoutInflater inflater = LayoutInflater.from(getContext());


        // Inflated without a parent and attached below with addView, so the child gets default
        // LinearLayout params that onMeasure later overwrites.
        view = inflater.inflate(R.layout.bottom_view,null);

        txtIconCauta = view.findViewById(R.id.txt_icon_cauta);
        txtCauta = view.findViewById(R.id.txt_cauta);

        txtIconSalvate = view.findViewById(R.id.txt_icon_salvate);
        txtSalvate = view.findViewById(R.id.txt_salvate);

        txtIconProfil = view.findViewById(R.id.txt_icon_profil);
        txtProfil = view.findViewById(R.id.txt_profil);

        txtIconAplicari = view.findViewById(R.id.txt_icon_aplicari);
        txtAplicari = view.findViewById(R.id.txt_aplicari);

        txtIconAltele = view.findViewById(R.id.txt_icon_altele);
        txtAltele = view.findViewById(R.id.txt_altele);

        // Starting icons for the non-white scheme with Joburi shown white; selIdxVis replaces some
        // of them once a tab is selected.
        txtIconCauta.setImageResource(R.drawable.home_search_white);
        txtIconSalvate.setImageResource(R.drawable.home_heart_gray);
        txtIconProfil.setImageResource(R.drawable.home_profile_gray);
        txtIconAplicari.setImageResource(R.drawable.home_apply_gray);
        txtIconAltele.setImageResource(R.drawable.home_menu_gray);


        txtAltele.setTypeface(TypeFaces.getMontSerratBold());
        txtCauta.setTypeface(TypeFaces.getMontSerratBold());
        txtProfil.setTypeface(TypeFaces.getMontSerratBold());
        txtAplicari.setTypeface(TypeFaces.getMontSerratBold());
        txtSalvate.setTypeface(TypeFaces.getMontSerratBold());



        addView(view);

        txtCauta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedIndex == 0){
                    return;
                }

                // Every navigating tap except Contul meu clears the global from-push flag before
                // leaving.
                GlobalSingleton.getInstance().setFromPush(false);
                goToCauta();
            }
        });

        // No screen marks Salvate as selected (index 1 is Aplicări), so it always navigates.
        txtSalvate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSingleton.getInstance().setFromPush(false);
                goToSalvate();
            }
        });

        txtProfil.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedIndex == 2){
                    return;
                }
                GlobalSingleton.getInstance().setFromPush(false);

                goToProfil();

            }
        });

        txtAplicari.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedIndex == 1){
                    return;
                }
                GlobalSingleton.getInstance().setFromPush(false);

                goToAplicari();
            }
        });

        // Contul meu navigates on every tap, even when index 3 is selected, and leaves the
        // from-push flag unchanged.
        txtAltele.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                goToAltele();

            }
        });

        // Icon listeners repeat the label listeners, so tapping either part of a tab behaves the
        // same.
        txtIconCauta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedIndex == 0){
                    return;
                }
                GlobalSingleton.getInstance().setFromPush(false);
                goToCauta();
            }
        });

        txtIconSalvate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSingleton.getInstance().setFromPush(false);
                goToSalvate();
            }
        });

        txtIconProfil.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedIndex == 2){
                    return;
                }
                GlobalSingleton.getInstance().setFromPush(false);

                goToProfil();

            }
        });

        txtIconAplicari.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(selectedIndex == 1){
                    return;
                }
                GlobalSingleton.getInstance().setFromPush(false);

                goToAplicari();
            }
        });

        txtIconAltele.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                goToAltele();

            }
        });


        // Labels are set in code and upper-cased with the device's default locale.
        txtCauta.setText("Joburi".toUpperCase());
        txtSalvate.setText("Salvate".toUpperCase());
        txtProfil.setText("CV".toUpperCase());
        txtAplicari.setText("Aplicări".toUpperCase());
        txtAltele.setText("Contul meu".toUpperCase());

        // Ensures the first measure pass runs selIdxVis even if selectIndex is never called.
        shouldMesure = true;
    }

    /**
     * Only records the index and raises the flag; colors change on the next onMeasure, so nothing
     * repaints until a layout pass happens.
     */
    public void selectIndex(int index){
        selectedIndex = index;
        shouldMesure = true;

    }



    /**
     * Resets all five labels to the base color and alpha, then gives the selected tab's label
     * colorOff at full opacity and sets that tab's icon. Default scheme: labels are white at 0.7
     * alpha and the selected label is white at 1. White scheme: every icon is first set black,
     * labels are black at full alpha, and the selected label turns #fc653c with an orange icon.
     * Outside the white scheme, only the selected icon is set and the others keep what they showed
     * before.
     */
    private void selIdxVis(int index){


        int colorOn = Color.parseColor("#ffffff");
        int colorOff = Color.parseColor("#ffffff");
        float alphaOn = 0.7f;

        if(isWhiteColor){

            colorOn = Color.parseColor("#000000");
            colorOff = Color.parseColor("#fc653c");
            alphaOn = 1;

            txtIconCauta.setImageResource(R.drawable.home_search_black);
            txtIconSalvate.setImageResource(R.drawable.home_heart_black);
            txtIconProfil.setImageResource(R.drawable.home_profile_black );
            txtIconAplicari.setImageResource(R.drawable.home_apply_black);
            txtIconAltele.setImageResource(R.drawable.home_menu_black);

        }

        txtCauta.setTextColor(colorOn);
        txtSalvate.setTextColor(colorOn);
        txtProfil.setTextColor(colorOn);
        txtAplicari.setTextColor(colorOn);
        txtAltele.setTextColor(colorOn);

        txtCauta.setAlpha(alphaOn);
        txtSalvate.setAlpha(alphaOn);
        txtProfil.setAlpha(alphaOn);
        txtAplicari.setAlpha(alphaOn);
        txtAltele.setAlpha(alphaOn);

        TextView current = null;
        // Mapping is 0 Joburi, 1 Aplicări, 2 CV, 3 Contul meu; any other index, such as -1, leaves
        // current null and highlights nothing.
        switch (index){
            case 0:
                if(isWhiteColor){
                    txtIconCauta.setImageResource(R.drawable.home_search_orange);
                }else{
                    txtIconCauta.setImageResource(R.drawable.home_search_white);
                }
                current = txtCauta;
                break;
            case 1:
                if(isWhiteColor){
                    txtIconAplicari.setImageResource(R.drawable.home_apply_orange);
                }else{
                    txtIconAplicari.setImageResource(R.drawable.home_apply_black);
                }
                current = txtAplicari;
                break;
            case 2:
                if(isWhiteColor){
                    txtIconProfil.setImageResource(R.drawable.home_profile_orange);
                }else {
                    txtIconProfil.setImageResource(R.drawable.home_profile_black);
                }

                current = txtProfil;
                break;
            case 3:
                current = txtAltele;


                if(isWhiteColor){
                    txtIconAltele.setImageResource(R.drawable.home_menu_orange);
                }else{
                    txtIconAltele.setImageResource(R.drawable.home_menu_orange);
                }


                break;
            default:break;
        }
        if(current != null){
            current.setTextColor(colorOff);
            current.setAlpha(1);
        }
    }

    /**
     * Needs a MainActivity context. An IllegalStateException, such as popping the back stack after
     * state was saved, is swallowed, and goToHome is then skipped.
     */
    void goToCauta(){
        try {
            emptyBackStack();
            ((MainActivity) getContext()).goToHome();
        }catch (IllegalStateException e){}
    }

    /**
     * As in each tab method, an IllegalStateException from MainActivity is dropped and the tap has
     * no further effect.
     */
    void goToSalvate(){
        try {
            ((MainActivity) getContext()).goToSalvate();
        }catch (IllegalStateException e){}
    }

    void goToProfil(){
        try {
            ((MainActivity) getContext()).goToProfil();
        }catch (IllegalStateException e){}
    }

    void goToAplicari(){
        try {
            ((MainActivity) getContext()).goToAplicari();
        }catch (IllegalStateException e){}
    }

    void goToAltele(){
        try {
            ((MainActivity) getContext()).goToAltele();
        }catch (IllegalStateException e){}
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry; the pop is queued
     * rather than done at once.
     */
    private  void emptyBackStack(){
        ((MainActivity)getContext()).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the bar has its own size. setLayoutParams on the child then requests
        // another layout, in which the flag is already false, so this work runs once per request.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(shouldMesure == false){
            return;
        }

        selIdxVis(selectedIndex);


        // Sizes are taken straight from the specs, so an UNSPECIFIED spec can give the child a
        // size of 0.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The cast holds because addView gave the child LinearLayout params.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();



        lp.height = height ;
        lp.width = width ;

        view.setLayoutParams(lp);



        shouldMesure = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
