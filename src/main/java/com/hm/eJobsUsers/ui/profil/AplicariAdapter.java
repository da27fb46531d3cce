/*
 * Binds each AplicariResult in the list to a recycled cell_job_new row for a job the user applied
 * to. The row shows the logo, title, company, work cities, salary and application date, plus a
 * status block about the employer's view of the CV and any steps still open. getView inflates a
 * row only once and caches its child views in a viewHolderEx tag, so every bind must reset
 * visibility, texts and listeners. Taps on the save controls and on the requirements link go to
 * the AplicariFragment callback with the row position. While binding, the adapter writes a
 * requestCode into the item's after_apply_data, and the requirements tap later passes that code
 * back.
 */
package com.hm.eJobsUsers.ui.profil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.config;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.staticData;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.companie.CompanieFragment;
import com.hm.eJobsUsers.ui.profil.edit.AplicariResult;
import com.hm.eJobsUsers.ui.salvate.BaseAdapter;
import com.hm.eJobsUsers.ui.search.CellButtonsClick;

import java.util.ArrayList;

/**
 * The callback given to the constructor is stored as a CellButtonsClick, so AplicariFragment must
 * implement that interface. getView always inflates cell_job_new and ignores the layout id passed
 * to the super constructor.
 */
public class AplicariAdapter extends BaseAdapter {

    public boolean saved=false;
    /**
     * Recomputed on every bind from the item just above, so it carries no state from one getView
     * call to the next.
     */
    String lastDate="";
    int width=0;
    public ImageLoader mImageLoader;
    public CellButtonsClick mAdapterCallback;
    /**
     * Created on the first bind and reused afterwards for city-name lookups by id.
     */
    staticData sData;
    public AplicariAdapter(Context context, int textViewResourceId, ArrayList objects,AplicariFragment callback) {
        super(context, textViewResourceId, objects);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        mAdapterCallback=callback;
    }
    public joburiListeners listeners;
    public void setListeners(joburiListeners l){
        listeners=l;
    }
    public interface joburiListeners{
        public void onDelete(int position);
    }
    /**
     * Caches the row's child views so a recycled row skips findViewById. It is stored as the row's
     * tag when the row is created and read back on every bind.
     */
    class viewHolderEx{
        LinearLayout aplicat_layout;
        TextView companie_txt;
        TextView aplic_ext;
        NetworkImageView imagine;
        TextView title;
        TextView aplica_txt;
        ImageView img1;
        TextView txt1;
        ImageView img2;
        TextView txt2;
        ImageView img3;
        TextView txt3;
        TextView subtitle;
        ImageView save_img;
        TextView save_txt;

        View aplica_view;
        View aplica_view_ext;
        ImageView aplicat_img;
        TextView aplicat_txt;

        View img_a_x;
        TextView aplica_t_x;
        View ll_aplica_x;

        TextView txt_salvare_data;
        LinearLayout ll_salvare_data;
        LinearLayout aplica_layout;

        TextView aplicat_extern_txt;
        TextView aplicat_success_numar_cerinte_txt;
        TextView vezi_cerintele_txt;
        TextView vizualizare_angajator_txt;
        TextView txtDate;
        View linie;
        View linie2;
        View space;
        ImageView aplicat_succes_img;
        ImageView aplicat_succes_extern_img;
        TextView aplicat_succes_extern_txt;
    }
    /**
     * Everything after the inflation block runs on every bind, including for recycled rows. Each
     * branch must therefore set the visibility of the views it touches, or the row keeps whatever
     * the previous item left.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        View v = convertView;
        if (v == null) {
            int layoutResource =R.layout.cell_job_new;
            View vi = View.inflate(getContext(),layoutResource, null);
            viewHolderEx holder = new viewHolderEx();
            holder.imagine=(NetworkImageView)vi.findViewById(R.id.elipsa_content);
            // NetworkImageView shows this drawable until the logo loads, and also when the URL is
            // null.
            holder.imagine.setDefaultImageResId(R.drawable.no_logo);
            holder.title=(TextView)vi.findViewById(R.id.title);
            holder.subtitle=(TextView)vi.findViewById(R.id.subtitle);
            holder.img1=(ImageView)vi.findViewById(R.id.img_1);
            holder.txt1=(TextView)vi.findViewById(R.id.txt_1);
            holder.img2=(ImageView)vi.findViewById(R.id.img_2);
            holder.txt2=(TextView)vi.findViewById(R.id.txt_2);
            holder.img3=(ImageView)vi.findViewById(R.id.img_3);
            holder.txt3=(TextView)vi.findViewById(R.id.txt_3);


            holder.aplic_ext=(TextView)vi.findViewById(R.id.aplic_e);
            holder.save_img=(ImageView) vi.findViewById(R.id.save_img);
            holder.save_txt=(TextView)vi.findViewById(R.id.save);
            holder.aplica_view=(View)vi.findViewById(R.id.ll_aplica);
            holder.aplica_view_ext=(View)vi.findViewById(R.id.layout_aplicat_extern);
            holder.aplica_txt=(TextView)vi.findViewById(R.id.aplica_t);
            holder.aplicat_img=(ImageView)vi.findViewById(R.id.aplica_img);
            holder.aplicat_txt=(TextView)vi.findViewById(R.id.applied);
            holder.title.setTypeface(TypeFaces.getOpenSansBold());
            holder.subtitle.setTypeface(TypeFaces.getOpenSansSBold());

            holder.txt1.setTypeface(TypeFaces.getOpenSansSBold()); // >change the font here
            holder.txt2.setTypeface(TypeFaces.getOpenSansSBold()); // >change the font here
            holder.txt3.setTypeface(TypeFaces.getOpenSansSBold());


            holder.ll_aplica_x=(View)vi.findViewById(R.id.ll_aplica_x);
            holder.aplica_t_x=(TextView)vi.findViewById(R.id.aplica_t_x);
            holder.img_a_x=(View)vi.findViewById(R.id.img_a_x);



            holder.aplic_ext.setTypeface(TypeFaces.getOpenSansSBold());
            holder.save_txt.setTypeface(TypeFaces.getOpenSans());
            holder.aplicat_txt.setTypeface(TypeFaces.getOpenSans());
            holder.aplica_t_x.setTypeface(TypeFaces.getOpenSans());
            holder.aplica_txt.setTypeface(TypeFaces.getMontSerratBold());



            holder.ll_salvare_data=(LinearLayout)vi.findViewById(R.id.parent_aplicare_data);
            holder.txt_salvare_data=(TextView)vi.findViewById(R.id.txt_aplicari_data);
            holder.aplica_layout=(LinearLayout)vi.findViewById(R.id.layout_aplica);
            // These visibilities are only starting values; the bind code below sets linie, linie2
            // and space again for each item.
            holder.aplica_layout.setVisibility(View.GONE);
            holder.linie=vi.findViewById(R.id.linie);
            holder.linie.setVisibility(View.VISIBLE);
            holder.linie2=vi.findViewById(R.id.linie2);
            holder.linie2.setVisibility(View.GONE);
            holder.space=vi.findViewById(R.id.view_space);
            holder.space.setVisibility(View.GONE);

            //APLICAT FORMAT
            holder.aplicat_layout=(LinearLayout)vi.findViewById(R.id.layout_aplicat);
            holder.aplicat_extern_txt=(TextView)vi.findViewById(R.id.txt_aplicat_extern);
            holder.aplicat_success_numar_cerinte_txt=(TextView)vi.findViewById(R.id.txt_aplicat_success_cerinte);
            holder.vizualizare_angajator_txt=(TextView)vi.findViewById(R.id.txt_vizualizare_angajator);
            holder.vezi_cerintele_txt=(TextView)vi.findViewById(R.id.txt_vezi_cerintele);
            holder.txtDate=(TextView)vi.findViewById(R.id.txt_date);

            holder.aplicat_succes_img=(ImageView) vi.findViewById(R.id.img_aplicat_succes);
            holder.aplicat_succes_extern_img=(ImageView) vi.findViewById(R.id.img_aplicat_succes_extern);
            holder.aplicat_succes_extern_txt=(TextView)vi.findViewById(R.id.txt_aplicat_extern);
            holder.aplicat_succes_extern_img.setVisibility(View.GONE);
            holder.aplicat_succes_img.setVisibility(View.GONE);
            holder.vezi_cerintele_txt.setVisibility(View.VISIBLE);
            holder.aplicat_success_numar_cerinte_txt.setVisibility(View.VISIBLE);
            // The string resource contains HTML markup, so it goes through Html.fromHtml rather
            // than being set as plain text.
            holder.aplicat_extern_txt.setText(Html.fromHtml(getContext().getString(R.string.aplicat_extern_succes)));
            holder.aplicat_succes_extern_txt.setText(Html.fromHtml("Asigur\u0103-te c\u0103 ai finalizat aplicarea pe <font color=\"#0099ff\"> site-ul angajatorului</font>."));

            v = vi;
            // Binding the holder to the row as its tag lets a recycled convertView reuse the
            // cached views.
            v.setTag(holder);
        }

        // img_a is not held in viewHolderEx and is looked up on each bind. It starts hidden and is
        // shown only for external applications further down.
        ImageView img=(ImageView)v.findViewById(R.id.img_a);
        img.setVisibility(View.GONE);


        final AplicariResult p = ( AplicariResult) getItem(position);
        final viewHolderEx holder = (viewHolderEx) v.getTag();
        holder.linie.setVisibility(View.VISIBLE);


        // Formatted application date, used as the row label and, through its first six characters,
        // as the date header. It must be at least six characters long or the substring calls below
        // throw.
        final String str= config.getDayMonthYearFromString(p.data,true);
        holder.imagine.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Companies named "confidential" (any case) have no profile to open, so the logo
                // tap does nothing for them.
                if(!p.companie.equalsIgnoreCase("confidential") ){
                        try{
                            CompanieFragment frag=new CompanieFragment();
                            frag.id=String.valueOf(p.cid);
                            // The profile fragment is added over R.id.container and put on the
                            // back stack, so Back returns to this list. commitAllowingStateLoss
                            // avoids an exception if state was already saved, and any other
                            // exception is swallowed.
                            FragmentTransaction transaction=GlobalSingleton.context.getSupportFragmentManager().beginTransaction();
                            transaction.add(R.id.container, frag);
                            transaction.addToBackStack("");
                            transaction.commitAllowingStateLoss();
                        }catch (Exception er){}

                }
            }
        });
        holder.txt2.setText("");
        holder.save_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is captured as final, so the callback receives the adapter index of the
                // item bound when the listener was set.
                mAdapterCallback.onFavoriteTapCallback(position);

            }
        });

        holder.save_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapterCallback.onFavoriteTapCallback(position);
            }
        });

        if(sData==null)
            sData=new staticData();
        holder.txt2.setText("");
            // City label rules: one id gives that city's name; two give "A, B"; three to ten give
            // the first name plus the count of the rest (five ids give "A si alte 4 orase"); more
            // than ten give "Toate orasele".
            if(p.orase_lucru!=null ){
                if(p.orase_lucru.length>0)
                {
                    // Ids are looked up as strings, hence the +"" conversion; only the Romanian
                    // name is used.
                    String nume=sData.getContainerBasedOnid(sData.getOrase(),p.orase_lucru[0]+"").numeRo;
                    if(p.orase_lucru.length>1){
                        if(p.orase_lucru.length==0 || p.orase_lucru.length>10){
                            nume="Toate orasele";
                        }else {
                            int per=p.orase_lucru.length-1;
                            if(per==1){nume+=", "+sData.getContainerBasedOnid(sData.getOrase(),p.orase_lucru[1]+"").numeRo;}
                            else nume=nume+" si alte "+per+" orase";
                        }
                    }

                    holder.txt2.setText(nume);
                    holder.txt2.setVisibility(View.VISIBLE);
                }else{
                    holder.img2.setVisibility(View.GONE);
                    holder.txt2.setVisibility(View.GONE);
                }
            }else{
                holder.img2.setVisibility(View.GONE);
                holder.txt2.setVisibility(View.GONE);
            }


        holder.aplicat_layout.setVisibility(View.VISIBLE);
        // Status codes "v", "s" and "r" all produce the orange "viewed" text. "n" produces the
        // grey "not viewed" text, and "a" produces the green "rated suitable" text.
        if(!p.status_aplicatie.equals("v") && !p.status_aplicatie.equals("s") && !p.status_aplicatie.equals("r") )
        {
            if(p.status_aplicatie.equals("n")){
                holder.vizualizare_angajator_txt.setText(Html.fromHtml("<font color=\"#9b9b9b\">Angajatorul nu \u021bi-a vizualizat CV-ul.</font>"));
            }else if(p.status_aplicatie.equals("a")) {
                holder.vizualizare_angajator_txt.setText(Html.fromHtml("<font color=\"#61B601\">Angajatorul \u021bi-a evaluat CV-ul ca fiind potrivit pentru job.</font> Ai \u0219anse mari s\u0103 fii chemat la interviu."));
            }
        }else holder.vizualizare_angajator_txt.setText(Html.fromHtml("<font color=\"#ff5500\">Angajatorul \u021bi-a vizualizat CV-ul.</font>"));


        holder.aplic_ext.setVisibility(View.VISIBLE);
        holder.linie.setVisibility(View.VISIBLE);

        // The default label is the date alone. The external branch below replaces it with an
        // "external application" prefix before the date.
        holder.aplic_ext.setText(str);
        // An application counts as external when its link is longer than three characters and does
        // not start with mailto. In that case the in-app status block is hidden and the external
        // layout opens the link.
        if(p.external_aplication!=null && p.external_aplication.length()>3 && !p.external_aplication.startsWith("mailto"))
        {
            holder.aplicat_layout.setVisibility(View.GONE);
            holder.linie.setVisibility(View.VISIBLE);
            holder.aplic_ext.setVisibility(View.VISIBLE);
            holder.aplic_ext.setText("Aplicare extern\u0103 | "+config.getDayMonthYearFromString(p.data,true));
            img.setVisibility(View.VISIBLE);
            holder.aplica_view_ext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link=p.external_aplication;
                    try {

                        // The link is opened with an ACTION_VIEW intent. Any exception from
                        // parsing or startActivity, such as no app able to handle the URI, is
                        // ignored.
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });

        }

        holder.ll_aplica_x.setVisibility(View.GONE);

        holder.subtitle.setText(p.companie);
        holder.title.setText(p.titlu);
        // Both apply layouts are hidden first and the external one is shown again only for
        // external links. This order keeps a recycled row from showing an external layout that
        // belongs to a previous item.
        holder.aplica_view_ext.setVisibility(View.GONE);
        holder.aplica_view.setVisibility(View.GONE);
        holder.aplicat_img.setVisibility(View.VISIBLE);
        holder.aplicat_txt.setVisibility(View.VISIBLE);
        if(p.external_aplication!=null && p.external_aplication.length()>3 && !p.external_aplication.startsWith("mailto"))
        {
           holder.aplica_view_ext.setVisibility(View.VISIBLE);
            holder.linie.setVisibility(View.VISIBLE);
        }

        if(width==0) {
            Display display = ((WindowManager) config.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        // A job with at most one opening hides the third info line.
        if(p.posturi<=1){
            holder.img3.setVisibility(View.GONE);
            holder.txt3.setVisibility(View.GONE);
        }


        // Volley loads the logo through the shared ImageLoader from VolleySingleton; a null URL
        // leaves the default no_logo image.
        holder.imagine.setImageUrl(p.imgurl, mImageLoader);
        // Every row shows the filled heart and the "Salvat" label regardless of item state.
        holder.save_img.setImageResource(R.drawable.heart_e_2);

        holder.save_txt.setText("Salvat");
        holder.save_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onFavoriteTapCallback(position);
            }
        });
        holder.save_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapterCallback.onFavoriteTapCallback(position);
            }
        });


        View parent=(View)v.findViewById(R.id.parent_joburi);
        // parent_joburi is hidden only when posturi is exactly 1. The null checks allow the layout
        // to lack this view.
        if(p.posturi==1 && parent!=null )
            parent.setVisibility(View.GONE);
        else if(parent!=null)
            parent.setVisibility(View.VISIBLE);
        parent=(View)v.findViewById(R.id.parent_4);
        // Null, empty, or "not specified" / "negotiable" salary values hide the salary row. A real
        // value fills txt_4 and makes parent_4 visible again after a recycled row hid it.
        if(p.salariu!=null){
            if(p.salariu.length()==0 || p.salariu.equalsIgnoreCase("unspecified") || p.salariu.equalsIgnoreCase("nespecificat") || p.salariu.equalsIgnoreCase("Negociat in urma interviului")  || p.salariu.equalsIgnoreCase("Se va negocia in urma interviului") )

                parent.setVisibility(View.GONE);
            else{
                TextView pub=(TextView) v.findViewById(R.id.txt_4);
                pub.setText(p.salariu);
                parent.setVisibility(View.VISIBLE);
            }
        }else
            parent.setVisibility(View.GONE);

        // lastDate is taken from the item just above this position, so the header appears only
        // when the date prefix changes from the previous item in the list, whatever the bind order.
        lastDate=position>0 ? config.getDayMonthYearFromString(((AplicariResult) getItem(position-1)).data,true).substring(0,6) : "";
        // The header is set only when the six-character date prefix differs from the previous
        // item's prefix. The first row always shows one, because lastDate is empty there.
        if(!str.substring(0,6).equals(lastDate)){
            lastDate=str.substring(0,6);
            holder.txtDate.setText(lastDate);
            holder.txtDate.setVisibility(View.VISIBLE);
        }else{
            holder.txtDate.setVisibility(View.GONE);
        }

        // Setting even an empty listener makes the status block clickable, so taps on it are
        // consumed there instead of reaching the list row.
        holder.aplicat_layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
            }
        });
        // Sends the requestCode chosen during this bind, which identifies the pending or completed
        // requirement. Nothing happens when the item has no after_apply_data.
        holder.vezi_cerintele_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(p.after_apply_data!=null)
                    mAdapterCallback.onClickCerinte(position, p.after_apply_data.requestCode);
            }
        });

        // requestCode values set below follow the shown texts: 0 for the general requirements
        // list, 1 for the Romanian CV, 2 for the English CV, 3 for the mini-interview, 4 for the
        // cover letter, and -1 when no requirement link is shown.
        if(p.after_apply_data!=null){
            holder.aplicat_success_numar_cerinte_txt.setVisibility(View.VISIBLE);
            holder.vezi_cerintele_txt.setVisibility(View.VISIBLE);
            holder.vizualizare_angajator_txt.setVisibility(View.VISIBLE);
            holder.linie.setVisibility(View.VISIBLE);
            holder.linie2.setVisibility(View.VISIBLE);
            holder.space.setVisibility(View.GONE);
            if(p.after_apply_data.check_steps_after_apply != null && !p.after_apply_data.check_steps_after_apply.isEmpty()){
                // Zero steps after and before applying, with no external non-mailto link, means a
                // plain in-site application. Only the employer-view line stays visible.
                // check_steps_before_apply must be non-null here, since equals is called on it.
                if(p.after_apply_data.check_steps_after_apply.equals("0") && p.after_apply_data.check_steps_before_apply.equals("0") && (p.external_aplication == null || p.external_aplication.isEmpty() || p.external_aplication.startsWith("mailto")) ){ //aplicat fix pe site
                    holder.aplicat_success_numar_cerinte_txt.setVisibility(View.GONE);
                    holder.vezi_cerintele_txt.setVisibility(View.GONE);
                    holder.vizualizare_angajator_txt.setVisibility(View.VISIBLE);
                    holder.linie.setVisibility(View.VISIBLE);
                    holder.linie2.setVisibility(View.GONE);
                    holder.space.setVisibility(View.GONE);
                    p.after_apply_data.requestCode=-1;
                }else if(p.after_apply_data.check_steps_after_apply.equals("0") ){ //toate cerintele au fost indeplinite
                    // With nothing left to do and requirements that existed before applying, the
                    // row shows what was submitted. The cover letter takes priority over the
                    // mini-interview, and if neither was sent the requirement lines are hidden.
                    if(p.after_apply_data.check_steps_before_apply.equals("1")){ //exista cerinte
                        if(p.after_apply_data.getCoverLetterRequestState()==1){
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai ata\u0219at o scrisoare de inten\u021bie."));
                            holder.vezi_cerintele_txt.setText("Vezi scrisoare");
                            p.after_apply_data.requestCode=4;
                        }else if(p.after_apply_data.getMiniInterviewRequestState()==1){
                            holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai completat mini-interviul angajatorului."));
                            holder.vezi_cerintele_txt.setText("Vezi mini-interviu");
                            p.after_apply_data.requestCode=3;
                        }else{
                            holder.aplicat_success_numar_cerinte_txt.setVisibility(View.GONE);
                            holder.vezi_cerintele_txt.setVisibility(View.GONE);
                            holder.vizualizare_angajator_txt.setVisibility(View.VISIBLE);
                            holder.linie.setVisibility(View.VISIBLE);
                            holder.linie2.setVisibility(View.GONE);
                            holder.space.setVisibility(View.GONE);
                            p.after_apply_data.requestCode=-1;
                        }
                    }else{
                        // Nothing is left after applying and no requirements existed before, so
                        // the row reports that all requirements were met and links to the general
                        // list.
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai \u00eendeplinit toate cerin\u021bele angajatorului."));
                        holder.vezi_cerintele_txt.setText("Vezi cerinte\u021bele");
                        p.after_apply_data.requestCode=0;
                    }

                }else if(p.after_apply_data.check_steps_after_apply.equals("1") && p.after_apply_data.check_steps_before_apply.equals("1")){

                    // One step is left and requirements existed before applying, so the row shows
                    // the first pending one in this order: cover letter, mini-interview, English
                    // CV, Romanian CV. The CV checks are skipped when cv_request is "all", and
                    // cv_request must be non-null to reach them.
                    if(p.after_apply_data.getCoverLetterRequestState()==0){
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita s\u0103 ata\u0219ezi scrisoarea de inten\u021bie cerut\u0103 de angajator! Vei avea mai multe \u0219anse de a fi chemat la interviu."));
                        holder.vezi_cerintele_txt.setText("Ata\u0219eaz\u0103 scrisoare");
                        p.after_apply_data.requestCode=4;
                    }else if(p.after_apply_data.getMiniInterviewRequestState()==0){
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita s\u0103 completezi mini-interviul cerut de angajator! Vei avea mai multe \u0219anse de a fi chemat la interviu."));
                        holder.vezi_cerintele_txt.setText("Completeaz\u0103 mini-interviu");
                        p.after_apply_data.requestCode=3;
                    }else if(p.after_apply_data.getCVEnRequestState()==0 && !p.after_apply_data.cv_request.equals("all")){
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita s\u0103 completezi CV-ul \u00een englez\u0103 cerut de angajator! Vei avea mai multe \u0219anse de a fi chemat la interviu."));
                        holder.vezi_cerintele_txt.setText("Completeaz\u0103 CV");
                        p.after_apply_data.requestCode=2;
                    }else if(p.after_apply_data.getCVRoRequestState()==0 && !p.after_apply_data.cv_request.equals("all")){
                        holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Nu uita s\u0103 completezi CV-ul \u00een rom\u00e2n\u0103 cerut de angajator! Vei avea mai multe \u0219anse de a fi chemat la interviu."));
                        holder.vezi_cerintele_txt.setText("Completeaz\u0103 CV");
                        p.after_apply_data.requestCode=1;
                    }

                }else if(p.after_apply_data.check_steps_after_apply.equals("1")){ // doar o cerinta ramasa
                    // Exactly one step is left and no requirements existed before applying, so the
                    // row shows a generic "one requirement left" text.
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Mai ai o cerin\u021b\u0103 de la angajator!"));
                    holder.vezi_cerintele_txt.setText("Vezi cerinte\u021bele");
                    p.after_apply_data.requestCode=0;
                }else if(Integer.parseInt(p.after_apply_data.check_steps_after_apply)>1){//doar cerinte ramase
                    holder.aplicat_success_numar_cerinte_txt.setText(formatSuccesCerinteText("Ai "+p.after_apply_data.check_steps_after_apply+" cerin\u021be din partea angajatorului! Completeaz\u0103-le \u0219i vei avea mai multe \u0219anse de a fi chemat la interviu."));
                    holder.vezi_cerintele_txt.setText("Vezi cerinte\u021bele");
                    p.after_apply_data.requestCode=0;
                }else{
                    // Reached for values such as "-1" or "00" that are neither "0", "1" nor above
                    // 1; the requirement lines are hidden.
                    holder.aplicat_success_numar_cerinte_txt.setVisibility(View.GONE);
                    holder.vezi_cerintele_txt.setVisibility(View.GONE);
                    holder.vizualizare_angajator_txt.setVisibility(View.VISIBLE);
                    holder.linie.setVisibility(View.VISIBLE);
                    holder.linie2.setVisibility(View.GONE);
                    holder.space.setVisibility(View.GONE);
                    p.after_apply_data.requestCode=-1;
                }

            }else{
                // A null or empty after-apply count is treated as having nothing to show besides
                // the employer-view line.
                holder.aplicat_success_numar_cerinte_txt.setVisibility(View.GONE);
                holder.vezi_cerintele_txt.setVisibility(View.GONE);
                holder.vizualizare_angajator_txt.setVisibility(View.VISIBLE);
                holder.linie.setVisibility(View.VISIBLE);
                holder.linie2.setVisibility(View.GONE);
                holder.space.setVisibility(View.GONE);
                p.after_apply_data.requestCode=-1;
            }

        }else{
            // Without after_apply_data only the employer-view line is shown, and requestCode is
            // left untouched because there is no object to hold it.
            holder.aplicat_success_numar_cerinte_txt.setVisibility(View.GONE);
            holder.vezi_cerintele_txt.setVisibility(View.GONE);
            holder.vizualizare_angajator_txt.setVisibility(View.VISIBLE);
            holder.linie.setVisibility(View.VISIBLE);
            holder.linie2.setVisibility(View.GONE);
            holder.space.setVisibility(View.GONE);
            if(p.external_aplication!=null && !p.external_aplication.isEmpty() && !p.external_aplication.startsWith("mailto")){
                holder.linie.setVisibility(View.VISIBLE);
            }
        }




        return v;
    }

    /**
     * Wraps the text in grey font markup and appends a line break. The text is inserted without
     * escaping, so any markup inside it is interpreted by Html.fromHtml.
     */
    Spanned formatSuccesCerinteText(final String txt){
        return Html.fromHtml("<font color= \"#555555\">"+txt+" </font><br/>");
    }
}
