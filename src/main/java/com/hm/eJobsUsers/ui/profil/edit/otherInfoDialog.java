/*
 * Reuses one dialog layout for several extra CV sections, such as certifications, awards,
 * projects, volunteering and hobbies. changeDialogType first calls showAll to restore the default
 * layout, then sets a title and hides rows according to a type code from 1 to 9. Each label is
 * written in Romanian and then overwritten in English when limba equals "en" in any case. Both
 * methods look views up with findViewById, so they need the dialog's content view to be set
 * already.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.eJobsUsers.R;

public class otherInfoDialog extends Dialog {

    private int dialogType = -1;
    /**
     * The language code that decides every label, checked case-insensitively against "en"; it must
     * not be null, because equalsIgnoreCase is called on it.
     */
    private String limba;

    public otherInfoDialog(Context context, String l) {
        super(context);
        this.limba = l;
    }

    public int getDialogType(){
        return dialogType;
    }

    /**
     * On a Dialog, findViewById returns null until a content view is set, and t, rl1, rl2, ll2 and
     * bd1 are used without null checks.
     */
    public void changeDialogType(int type){
        TextView t = (TextView) findViewById(R.id.titluv);
        TextView txtup = (TextView) findViewById(R.id.txtup2);
        EditText txt1 = (EditText) findViewById(R.id.txt1v);
        EditText txt2 = (EditText) findViewById(R.id.txt2v);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll1v);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2v);
        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl1v);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl2v);
        Button bd1 = (Button) findViewById(R.id.btn_date1new);
        Button bd2 = (Button) findViewById(R.id.btn_date2);

        // Restoring everything first stops hides from an earlier type from carrying over; for
        // example, switching from type 8 to type 1 makes rl1 and rl2 visible again.
        showAll();

        // A type outside 1 to 9 matches no case, so only showAll's defaults apply and the title
        // keeps its previous text.
        switch(type){
            case 1:{
                t.setText("Certificări");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Certifications");
                }

            }break;
            // Awards take a single date: rl2 and ll2 are hidden, the picker label asks for a date,
            // and bd1 is relabelled as one date.
            case 2:{
                t.setText("Premii și distincții");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Awards and distinctions");
                }
                // txtup is set inside try blocks, so if that view is absent the exception is
                // swallowed and only the label change is skipped.
                try{
                    txtup.setText("Alege data");
                    if(limba.equalsIgnoreCase("en")){
                        txtup.setText("Pick Date");
                    }
                }catch(Exception e){

                }
                rl2.setVisibility(View.GONE);

                bd1.setText("Dată");
                if(limba.equalsIgnoreCase("en")){
                    bd1.setText("Date");
                }

                ll2.setVisibility(View.GONE);
            }break;
            case 3:{
                t.setText("Proiecte");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Projects");
                }
            }break;
            case 4:{
                t.setText("Voluntariat");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Volunteer");
                }
            }break;
            case 5:{
                t.setText("Conferințe");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Meetings");
                }
            }break;
            // Published works hide the same rows as awards but leave bd1's text unchanged.
            case 6:{
                t.setText("Lucrari publicate");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Published Works");
                }
                try{
                    txtup.setText("Alege data");
                    if(limba.equalsIgnoreCase("en")){
                        txtup.setText("Pick Date");
                    }
                }catch(Exception e){

                }
                rl2.setVisibility(View.GONE);

                ll2.setVisibility(View.GONE);

            }break;
            // Trainings keep both date rows and the period label and hide only ll2.
            case 7:{
                t.setText("Training-uri");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Trainings");
                }

                ll2.setVisibility(View.GONE);

            }break;
            // Hobbies hide every date row and swap the ll1 to ll3 block for ll4, the only type
            // that shows ll4.
            case 8:{
                t.setText("Hobby-uri");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Hobbies");
                }

                ll2.setVisibility(View.GONE);
                rl1.setVisibility(View.GONE);
                rl2.setVisibility(View.GONE);
                try{
                    findViewById(R.id.ll1).setVisibility(View.GONE);
                    findViewById(R.id.ll2).setVisibility(View.GONE);
                    findViewById(R.id.ll3).setVisibility(View.GONE);
                    findViewById(R.id.ll4).setVisibility(View.VISIBLE);
                }catch(Exception e){

                }
            }break;
            // Qualifications match awards except for txtup, which keeps the period text that
            // showAll set.
            case 9:{
                t.setText("Calificări");
                if(limba.equalsIgnoreCase("en")){
                    t.setText("Qualifications");
                }
                rl2.setVisibility(View.GONE);

                bd1.setText("Dată");
                if(limba.equalsIgnoreCase("en")){
                    bd1.setText("Date");
                }

                ll2.setVisibility(View.GONE);
            }break;
        }
    }

    /**
     * Resets the layout to the full form: ll1 to ll3 visible, ll4 hidden, all rows shown and the
     * picker label set to the period text; bd1's text is not reset.
     */
    private void showAll(){
        // These ids are wrapped in try because a missing view would throw here; failures are
        // ignored.
        try{
            findViewById(R.id.ll1).setVisibility(View.VISIBLE);
            findViewById(R.id.ll2).setVisibility(View.VISIBLE);
            findViewById(R.id.ll3).setVisibility(View.VISIBLE);
            findViewById(R.id.ll4).setVisibility(View.GONE);
        }catch(Exception e){

        }

        TextView t = (TextView) findViewById(R.id.titluv);
        TextView txtup = (TextView) findViewById(R.id.txtup2);
        EditText txt1 = (EditText) findViewById(R.id.txt1v);
        EditText txt2 = (EditText) findViewById(R.id.txt2v);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll1v);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll2v);
        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl1v);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.rl2v);
        Button bd1 = (Button) findViewById(R.id.btn_date1new);
        Button bd2 = (Button) findViewById(R.id.btn_date2);

        t.setVisibility(View.VISIBLE);
        txt1.setVisibility(View.VISIBLE);
        txt2.setVisibility(View.VISIBLE);
        ll.setVisibility(View.VISIBLE);
        ll2.setVisibility(View.VISIBLE);
        rl1.setVisibility(View.VISIBLE);
        rl2.setVisibility(View.VISIBLE);
        try{
            txtup.setText("Alege perioada");
            if(limba.equalsIgnoreCase("en")){
                txtup.setText("Pick TimeFrame");
            }
        }catch(Exception e){

        }
    }
}
