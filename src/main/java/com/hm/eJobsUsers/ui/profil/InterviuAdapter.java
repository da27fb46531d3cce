/*
 * Builds one list row per interview. Each row's status string picks a numbered case, and that case
 * sets the headline label and its colour, an optional row showing observations, motivation or
 * feedback with an icon, and up to two action buttons. Button clicks and reaching the end of the
 * list are reported to the parent fragment through InterviuCellButtonClick. Rows are recycled
 * through a view holder kept in each row's tag. The date string is split at 'T' into a Romanian
 * day-and-month label and an HH:mm time.
 */
package com.hm.eJobsUsers.ui.profil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.networking.VolleySingleton;
import com.hm.eJobsUsers.ui.BaseFragment;
import com.hm.eJobsUsers.ui.salvate.BaseAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class InterviuAdapter extends BaseAdapter {
    public boolean saved = false;
    public InterviuCellButtonClick mAdapterCallback;
    public joburiListeners listeners;
    private  BaseFragment currentFragment;
    public ImageLoader mImageLoader;

    /**
     * The parent fragment serves as both the button callback and the current fragment. The image
     * loader comes from the app-wide Volley singleton.
     */
    public InterviuAdapter(Context context, int textViewResourceId, ArrayList objects, AplicariFragment parent) {
        super(context, textViewResourceId, objects);
        mImageLoader = VolleySingleton.getInstance(context).getImageLoader();
        this.mAdapterCallback = parent;
        currentFragment=parent;
    }

    public void setListeners(joburiListeners fragListeners){
        this.listeners = fragListeners;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated and looked up only once. On later calls the holder stored in the
        // row's tag is reused, so convertView must be a row this adapter created.
        View row = convertView;
        viewHolderEx holder = null;
        if(row == null) {
            row = View.inflate(getContext(), R.layout.cell_intrviu, null);
            holder = new viewHolderEx();

            holder.layoutBtns = (LinearLayout) row.findViewById(R.id.parent_btns);
            holder.layoutParentObs=(LinearLayout)row.findViewById(R.id.parent_obs);
            holder.layoutBarBtns = (View) row.findViewById(R.id.bar_btns);

            holder.txt_aplicari_data=(TextView)row.findViewById(R.id.txt_aplicari_data);
            holder.parent_date=row.findViewById(R.id.parent_aplicare_data);

            holder.txt1 = (TextView) row.findViewById(R.id.intv_txt1);
            holder.txt2 = (TextView) row.findViewById(R.id.intv_txt2);
            holder.txt3 = (TextView) row.findViewById(R.id.intv_txt3);
            holder.txt4 = (TextView) row.findViewById(R.id.intv_txt4);
            holder.txt5 = (TextView) row.findViewById(R.id.intv_txt5);
            holder.txt6 = (TextView) row.findViewById(R.id.intv_txt6);

            holder.img1 = (ImageView) row.findViewById(R.id.intv_img1);
            holder.img2=(ImageView)row.findViewById(R.id.intv_img2);
            holder.img3=(ImageView)row.findViewById(R.id.intv_img3);

            row.setTag(holder);
        } else {
            holder = (viewHolderEx) row.getTag();
        }

        InterviuContainer intrviu = (InterviuContainer) getItem(position);

        holder=(viewHolderEx)row.getTag();
        // A recycled row may still have parts hidden for an earlier item. Every part is made
        // visible again here, and the status rules below then hide what this item does not need.
        holder.txt_aplicari_data.setVisibility(View.VISIBLE);
        holder.parent_date.setVisibility(View.VISIBLE);
        holder.txt1.setVisibility(View.VISIBLE);
        holder.txt2.setVisibility(View.VISIBLE);

        holder.txt3.setVisibility(View.VISIBLE);
        holder.txt4.setVisibility(View.VISIBLE);
        holder.txt5.setVisibility(View.VISIBLE);
        holder.txt6.setVisibility(View.VISIBLE);

        holder.img1.setVisibility(View.VISIBLE);
        holder.img2.setVisibility(View.VISIBLE);
        holder.img3.setVisibility(View.VISIBLE);

        holder.layoutBtns.setVisibility(View.VISIBLE);
        holder.layoutBarBtns.setVisibility(View.VISIBLE);
        holder.layoutParentObs.setVisibility(View.VISIBLE);

        holder.txt1.setTypeface(TypeFaces.getOpenSansSBold());
        holder.txt2.setTypeface(TypeFaces.getOpenSansBold());
        holder.txt3.setTypeface(TypeFaces.getOpenSansBold());
        holder.txt4.setTypeface(TypeFaces.getOpenSans());
        holder.txt5.setTypeface(TypeFaces.getOpenSansBold());
        holder.txt6.setTypeface(TypeFaces.getOpenSansSBold());

        // -1 means no status case matched. The label stays empty, STATUS_2 stays null so the
        // observations row is hidden, and both button ids stay 0 so the whole button bar is
        // hidden. A null status makes the String switch throw NullPointerException.
        int STATUS_TYPE=-1;

        String STATUS_1="";
        // null hides the observations row
        String STATUS_2=null;

        // col1 colours the observations text and col2 colours the status label. An id of 0 in
        // ivBtn1 or ivBtn2 means that button is not shown.
        int iv1=R.drawable.vezi_interviu_orange;
        int col1=Color.BLACK;
        int col2=Color.BLACK;

        int ivBtn1=0;
        int ivBtn2=0;

        // Maps the server status string to an internal case number. Any status not listed leaves
        // STATUS_TYPE at -1.
        switch(intrviu.status){
            case "scheduled":
                STATUS_TYPE=0;
                break;
            case "confirmed":
                STATUS_TYPE=1;
                break;
            case "candidate_not_present":
                STATUS_TYPE=5;
                break;
            case "canceled_by_aplicant":
                STATUS_TYPE=2;
                break;
            case "canceled_by_employer":
                STATUS_TYPE=3;
                break;
            case "canceled_by_both":
                STATUS_TYPE=4;
                break;
            case "candidate_present":
                STATUS_TYPE=6;
                break;
        }

        // Each case sets the label, the colours, and which buttons appear with what action.
        // Listeners are attached only to buttons that end up visible, which replaces listeners
        // left over from a recycled row.
        switch (STATUS_TYPE){
            case 0:
                STATUS_1="Programat";
                STATUS_1=STATUS_1.toUpperCase();
                col2=Color.parseColor("#f2653c");
                if(intrviu.observations!=null) {
                    STATUS_2 = "Vezi observatiile angajatorului";
                    col1=Color.parseColor("#f2653c");

                    iv1=R.drawable.vezi_interviu_orange;
                }
                else {
                    iv1=0;
                }

                // For a scheduled interview, the left button cancels and the right button
                // confirms.
                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterCallback.onAnulezaClick(intrviu);
                    }
                });

                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterCallback.onConfirmaClick(intrviu);
                    }
                });

                ivBtn1=R.drawable.interviu_anuleaza;
                ivBtn2=R.drawable.interviu_confirma;
                break;
            case 1:
                STATUS_1="Confirmat";
                STATUS_1=STATUS_1.toUpperCase();
                col2=Color.parseColor("#36d269");;

                if(intrviu.observations!=null) {
                    STATUS_2 = "Vezi observa\u021biile angajatorului";
                    col1=Color.parseColor("#f2653c");
                    iv1=R.drawable.vezi_interviu_orange;
                }
                else {
                    iv1=0;
                }

                ivBtn1=0;
                // For a confirmed interview, only the right button appears, and it cancels. The
                // left button is hidden because ivBtn1 is 0.
                holder.img3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapterCallback.onAnulezaClick(intrviu);
                    }
                });
                ivBtn2=R.drawable.interviu_anuleaza;
                break;
            case 2:
                STATUS_1="Anulat de candidat";
                STATUS_1=STATUS_1.toUpperCase();
                col2=Color.parseColor("#ef253d");;
                col1=Color.parseColor("#ef253d");
                // For a cancellation by the candidate, both texts are red. The observations row
                // appears only if a motivation exists.
                if(intrviu.motivation!=null) {
                    STATUS_2 = "Vezi motiva\u021bia ta";
                    iv1=R.drawable.vezi_interviu_rosu;
                }
                iv1=R.drawable.vezi_interviu_rosu;
                break;
            case 3:
                STATUS_1="Anulat de Angajator";
                STATUS_1=STATUS_1.toUpperCase();
                col2=Color.parseColor("#ef253d");;
                // The employer's motivation row appears only when a motivation is present.
                // Otherwise STATUS_2 stays null and the row is hidden.
                if(intrviu.motivation!=null) {
                    STATUS_2 = "Vezi motiva\u021bia angajatorului";
                    col1=Color.parseColor("#ef253d");
                    iv1=R.drawable.vezi_interviu_rosu;
                }
                else {
                    iv1=0;
                }

                break;
            case 4:
                // For a cancellation by both sides, no observations text and no buttons are set,
                // so the row shows only the red label.
                STATUS_1="Anulat de comun acord";
                STATUS_1=STATUS_1.toUpperCase();
                col2=Color.parseColor("#ef253d");;
                col1=Color.parseColor("#ef253d");
                break;
            case 5:
                STATUS_1="Candidat neprezentat";
                STATUS_1=STATUS_1.toUpperCase();
                col2=Color.parseColor("#ef253d");
                col1=Color.parseColor("#ef253d");

                // When the candidate did not show up and has given no motivation, the right button
                // asks for one through onMotiveazaClick. Once a motivation exists, it is offered
                // for viewing instead and no button appears.
                if(intrviu.motivation!=null) {
                    STATUS_2 = "Vezi motiva\u021bia ta";
                    iv1=R.drawable.vezi_interviu_rosu;
                }
                else {
                    iv1=0;

                    holder.img3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapterCallback.onMotiveazaClick(intrviu);
                        }
                    });
                    ivBtn2=R.drawable.interviu_motiveza;
                }

                break;
            case 6:
                STATUS_1="A avut loc";
                STATUS_1=STATUS_1.toUpperCase();
                col2=Color.parseColor("#36d269");;

                // For an interview that took place, the green feedback row appears only when
                // feedback exists.
                if(intrviu.feedback!=null) {
                    STATUS_2 = "Vezi feedback-ul angajatorului";
                    col1=Color.parseColor("#36d269");
                    iv1=R.drawable.vezi_interviu_verde;
                }
                else{
                    col2=Color.parseColor("#36d269");;
                    iv1=0;
                }
                break;
        }
        String data1="";
        String data2="";

        holder.txt1.setText(STATUS_1);
        holder.txt1.setTextColor(col2);
        // Both helpers parse the same date string, so intrviu.date must not be null, or split
        // throws. A string without exactly one 'T' gives empty texts.
        data1=extractDate(intrviu.date);
        data2=extractTime(intrviu.date);

        holder.txt2.setText(data1);
        holder.txt3.setText(data2);

        holder.txt_aplicari_data.setText(data1);

        boolean tst=intrviu.willShowDate;
        tst=false;

        if(tst==true){
            holder.parent_date.setVisibility(View.GONE);
        }
        else{
            holder.parent_date.setVisibility(View.GONE);
        }

        // "-" stands in for a missing company or job name, so the field is never left blank.
        if(intrviu.company_name!=null){
            holder.txt4.setText(intrviu.company_name);
        }
        else{
            holder.txt4.setText("-");
        }

        if(intrviu.job_name!=null){
            holder.txt5.setText(intrviu.job_name);
        }
        else{
            holder.txt5.setText("-");
        }

        // The observations row is shown only when a status case set STATUS_2, and it uses that
        // case's colour and icon.
        if(STATUS_2!=null){
            holder.txt6.setText(STATUS_2);
            holder.txt6.setTextColor(col1);
            holder.img1.setImageResource(iv1);
        }
        else{
            holder.layoutParentObs.setVisibility(View.GONE);

        }

        // If at least one button is set, the bar stays visible. A missing button is made
        // INVISIBLE, not GONE, so it keeps its space and the other button keeps its position. With
        // no buttons, the bar and its separator are both removed.
        if(ivBtn1!=0||ivBtn2!=0){
            if(ivBtn1!=0){
                holder.img2.setImageResource(ivBtn1);
            }
            else{
                holder.img2.setVisibility(View.INVISIBLE);
            }

            if(ivBtn2!=0){
                holder.img3.setImageResource(ivBtn2);
                holder.img3.setVisibility(View.VISIBLE);
            }
            else{
                holder.img3.setVisibility(View.INVISIBLE);
            }
        }
        else{
            holder.layoutBarBtns.setVisibility(View.GONE);
            holder.layoutBtns.setVisibility(View.GONE);
        }

        // This fires each time the last position is bound, so it can fire again when that row is
        // rebound after scrolling.
        if (position == getCount() - 1) {
            mAdapterCallback.onLastElement(position);
        }

        return row;
    }

    /**
     * Turns the part before 'T' into "day Month". For example, "YYYY-03-07" gives month "3" and
     * day "7", so the result is "7 Martie", with the year appended only when it differs from the
     * current year.
     */
    private String extractDate(String source){
        String[] parts = source.split("T");
        String day="";
        if(parts.length==2){

            String part1=parts[0];

            String currentYear=""+ Calendar.getInstance().get(Calendar.YEAR);
            // The date part must have at least three '-' separated fields, or indexing throws
            // ArrayIndexOutOfBoundsException. A month outside 1 to 12 leaves the month name empty.
            String year=part1.split("-")[0];
            String month=part1.split("-")[1];
            String _day=part1.split("-")[2];

            if(month.startsWith("0")){
                month=month.substring(1);
            }

            if(_day.startsWith("0")){
                _day=_day.substring(1);
            }

            int monthValue=Integer.parseInt(month);
            int dayValue=Integer.parseInt(_day);

            String monthFin="";

            switch(monthValue){
                case 1:
                    monthFin="Ianuarie";
                    break;
                case 2:
                    monthFin="Februarie";
                    break;
                case 3:
                    monthFin="Martie";
                    break;
                case 4:
                    monthFin="Aprilie";
                    break;
                case 5:
                    monthFin="Mai";
                    break;
                case 6:
                    monthFin="Iunie";
                    break;
                case 7:
                    monthFin="Iulie";
                    break;
                case 8:
                    monthFin="August";
                    break;
                case 9:
                    monthFin="Septembrie";
                    break;
                case 10:
                    monthFin="Octombrie";
                    break;
                case 11:
                    monthFin="Noiembrie";
                    break;
                case 12:
                    monthFin="Decembrie";
                    break;
            }

            day=dayValue+" "+monthFin;
            if(!currentYear.equalsIgnoreCase(year)){
                day=day+" "+year;
            }
        }
        return day;
    }

    /**
     * Takes the part after 'T' and drops any "+" offset. For example, "14:30:00+02:00" becomes
     * "14:30:00", which is then reformatted to "14:30".
     */
    private String extractTime(String source){
        String[] parts = source.split("T");
        String value="";

        if(parts.length==2) {
            String part1=parts[1];

            String[] parts2 = part1.split("\\+");
            value=parts2[0];
            // The input is parsed with a fixed English locale so the digits parse the same on any
            // device, and the output uses the device locale. A time without seconds, such as
            // "14:30", fails to parse, and the method then returns an empty string after printing
            // the stack trace.
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());

            try {
                value = outputFormat.format(inputFormat.parse(value));
                return value;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Holds the row's child views so getView does not repeat findViewById on recycled rows.
     */
    class viewHolderEx {
        LinearLayout layoutParentObs;
        LinearLayout layoutBtns;
        View layoutBarBtns;
        TextView txt_aplicari_data;
        View parent_date;
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
        TextView txt5;
        TextView txt6;
        ImageView img1;
        ImageView img2;
        ImageView img3;
    }

    /**
     * A single delete callback, set through setListeners.
     */
    public interface joburiListeners {
        void onDelete(int pos);
    }
}
