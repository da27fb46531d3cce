/*
 * Binds each saved search (SavedSearchResult) to a list row, turns its stored filter ids into
 * readable labels from the app-wide lookup tables, and lets the row expand or collapse with a
 * height animation and toggle email alerts. Rows are recycled through a ViewHolder kept in the
 * view tag, and every per-row listener is attached again on each bind. The expand animation writes
 * the model's currentHeight and calls notifyDataSetChanged each frame, so getView applies that
 * height again on every redraw. Toggling the switch updates the model at once and posts the new
 * alert state to the server.
 */
package com.hm.eJobsUsers.ui.salvate;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.data.NomenclatorResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CautariAdapter extends  BaseAdapter {
    /**
     * Receives row and creion taps; it must be set before a row can be tapped, since the click
     * handlers call it without a null check.
     */
    private cautariListeners listeners;

    public void setListeners(cautariListeners listeners) {
        this.listeners = listeners;
    }

    public CautariAdapter(Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
    }
    /**
     * Lookup tables copied from GlobalSingleton's nomenclatoare when a ViewHolder is created; they
     * are filled before first use because getView builds the holder before it calls selectItemsUI.
     */
    NomenclatorResult orase;
    NomenclatorResult departamente;
    NomenclatorResult industrii;
    NomenclatorResult nivel;
    NomenclatorResult nivelstudii;
    NomenclatorResult tipjob;
    /**
     * Selected ids of the row being bound. getView overwrites all six through setSelectedArrays
     * for each row and reads them at once, so they only hold the filters of the last bound row.
     */
    public ArrayList<String> arr_selected_orase;
    public ArrayList<String> arr_selected_departamente;
    public ArrayList<String> arr_selected_industrii;
    public ArrayList<String> arr_selected_nivel;
    public ArrayList<String> arr_selected_tipjob;
    public ArrayList<String> arr_selected_nivel_studii;


    /**
     * The argument order differs from the field order: niv2 goes to the study-level list, and tpj,
     * passed last, goes to the job-type list.
     */
    public void setSelectedArrays(ArrayList<String> oras, ArrayList<String> dep, ArrayList<String> ind, ArrayList<String> niv, ArrayList<String> niv2, ArrayList<String> tpj) {
        arr_selected_orase = oras;
        arr_selected_departamente = dep;
        arr_selected_industrii = ind;
        arr_selected_nivel = niv;
        arr_selected_tipjob = tpj;
        arr_selected_nivel_studii = niv2;

    }
    /**
     * Callbacks keyed by adapter position: onClick for a tap on the whole row, onEdit for a tap on
     * the creion view.
     */
    public interface cautariListeners {
        public void onClick(int pozitie);
        public void onEdit(int pozitie);
    }

    class ViewHolder {
        View creion;
        TextView titlu, content;
        TextView txt_orase;
        TextView txt_departamente;
        TextView txt_industrii;
        TextView txt_nivel, txt_nivels;

        /**
         * Besides caching the row's views, the constructor reloads the adapter's six lookup table
         * fields from GlobalSingleton, so each newly inflated row refreshes them.
         */
        public ViewHolder(View creion, TextView titlu, TextView content, TextView txt_orase, TextView txt_departamente, TextView txt_nivel, TextView industrii, TextView tnivels) {
            this.creion = creion;
            this.titlu = titlu;
            this.content = content;
            this.txt_orase = txt_orase;
            this.txt_departamente = txt_departamente;
            this.txt_industrii = industrii;
            this.txt_nivel = txt_nivel;
            this.txt_nivels = tnivels;

            orase = GlobalSingleton.getInstance().getNomenclatoare().orase;
            departamente = GlobalSingleton.getInstance().getNomenclatoare().departamente;
            CautariAdapter.this.industrii = GlobalSingleton.getInstance().getNomenclatoare().industrii;
            nivel = GlobalSingleton.getInstance().getNomenclatoare().nivelcariera;
            tipjob = GlobalSingleton.getInstance().getNomenclatoare().tipjob;
            nivelstudii = GlobalSingleton.getInstance().getNomenclatoare().nivelstudii;

        }
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A row is inflated only when there is no recycled view; its holder is stored in the tag
        // so later binds skip the findViewById calls.
        if (view == null) {
            view = View.inflate(getContext(), resourceId, null);
            ViewHolder holder = new ViewHolder(view.findViewById(R.id.creion), (TextView) view.findViewById(R.id.titlu), (TextView) view.findViewById(R.id.txt_cautare_tipjob), (TextView) view.findViewById(R.id.txt_cautare_oras), (TextView) view.findViewById(R.id.txt_cautare_departament), (TextView) view.findViewById(R.id.txt_cautare_nivel), (TextView) view.findViewById(R.id.txt_cautare_industrii), (TextView) view.findViewById(R.id.txt_cautare_studii));
            view.setTag(holder);
        }
        final SavedSearchResult rez = (SavedSearchResult) getItem(position);

        // Null filter arrays in the model become empty lists, which selectItemsUI shows as the
        // bold "toate ..." fallback text.
        setSelectedArrays(getArrayListFromStringArray(rez.oras), getArrayListFromStringArray(rez.departament), getArrayListFromStringArray(rez.industrii), getArrayListFromStringArray(rez.nivel_cariera), getArrayListFromStringArray(rez.nivel_studii), getArrayListFromStringArray(rez.job_type));
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.creion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.onEdit(position);
            }
        });
        // A null or empty query is shown as "-".
        holder.titlu.setText(rez.q);
        if (rez.q != null) {
            if (rez.q.length() == 0) {
                holder.titlu.setText("-");
            }
        }else {
            holder.titlu.setText("-");
        }
        holder.titlu.setTypeface(TypeFaces.getOpenSansBold());


        // Each line gets a prefix followed by the bold labels of the matching ids, or the bold
        // fallback text when no id matches the lookup table.
        selectItemsUI(tipjob, arr_selected_tipjob, "tip job:", holder.content, "toate tipurile de job");
        selectItemsUI(orase, arr_selected_orase, "în:", holder.txt_orase, "toate orașele");
        selectItemsUI(departamente, arr_selected_departamente, "departamente:", holder.txt_departamente, "toate departamentele");
        selectItemsUI(industrii, arr_selected_industrii, "industrii:", holder.txt_industrii, "toate industriile");
        selectItemsUI(nivel, arr_selected_nivel, "nivel:", holder.txt_nivel, "toate nivelurile");
        selectItemsUI(nivelstudii, arr_selected_nivel_studii, "nivel studii:", holder.txt_nivels, "toate nivelurile");

        final ImageView minimize = view.findViewById(R.id.minimize);
        final SavedSearchResult r = (SavedSearchResult) getItem(position);

        // The height comes from the model, not the view, so a recycled row takes the correct
        // expanded, collapsed or mid-animation height.
        setHeightFixed(view.findViewById(R.id.ll), r.currentHeight);
        // The arrow follows rez.expanded, which animateHeight flips at the start of the animation,
        // so the icon changes on the first redrawn frame.
        if (!rez.expanded) {
            minimize.setImageResource(R.drawable.arrow_down);
        }else {
            minimize.setImageResource(R.drawable.arrow_up);
        }
        final View finalView = view;
        minimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up again by position when the tap happens.
                final SavedSearchResult rez = (SavedSearchResult) getItem(position);
                finalView.startAnimation(animateHeight(rez));
            }
        });

        // notific in email
        final SwitchCompat compoundButton = view.findViewById(R.id.switch1);
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire setAlerta and send a server request.
        compoundButton.setOnCheckedChangeListener(null);
        final TextView bottom = view.findViewById(R.id.bottom);
        if (rez.alerta == 1) {
            compoundButton.setChecked(true);
            bottom.setText(Html.fromHtml("Notificările pe email sunt <b>active</b>"));
        } else {
            compoundButton.setChecked(false);
            bottom.setText(Html.fromHtml("Notificările pe email sunt <b>inactive</b>"));
        }
        compoundButton.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean b) {
                if (b) {
                    bottom.setText(Html.fromHtml("Notificările pe email sunt <b>active</b>"));
                } else {
                    bottom.setText(Html.fromHtml("Notificările pe email sunt <b>inactive</b>"));
                }
                // This runs only for user toggles after the state above is restored; it updates
                // the label and then sends the new state.
                setAlerta(rez, b);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listeners.onClick(position);
            }
        });
        return view;

    }

    /**
     * Sets rez.alerta to 1 or 0 before the request returns and sends idsearch as a string and
     * alerta as a number. The response and failure callbacks are empty, so the model keeps the new
     * value whatever the server answers.
     */
    private void setAlerta(SavedSearchResult rez, boolean b) {
        int alerta = b ? 1 : 0;
        rez.alerta = alerta;
        JSONObject params = new JSONObject();
        try
        {
            params.put("idsearch", rez.id+"");
            params.put("alerta", alerta);
        } catch (JSONException ex) {}
        String url = "https://www.jobportal.example/RPC/apijson.php?c=user&f=setAlertSearch";
        GlobalSingleton.getInstance().startSimpleRequest(url, params, new GlobalSingleton.simpleJsonReqDelegate() {
            @Override
            public void receivedJSON(JSONObject obj) {

            }
            @Override
            public void onFailed() {

            }
        });

    }

    /**
     * Builds a 300 ms animation from the current height to expandHeight or collapsedHeigth and
     * flips rez.expanded at once. Each frame sets currentHeight to from + dif * t, truncated to
     * int, and redraws the list. For example, from 100 to 400 gives dif 300 and a height of 250 at
     * t 0.5. A second tap partway through starts from the height reached so far.
     */
    private Animation animateHeight(final SavedSearchResult rez) {
        final int from;
        final int to;
        if (rez.expanded == false) {
            to = rez.expandHeight;
            rez.expanded = true;
            from = rez.currentHeight;
        } else {
            rez.expanded = false;
            from =  rez.currentHeight;
            to = rez.collapsedHeigth;

        }
        final int dif = to - from;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                rez.currentHeight = (int)(from + dif*interpolatedTime);
                notifyDataSetChanged();
            }

        };
        a.setDuration(300);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        return a;
    }

    /**
     * The view's layout params must be RelativeLayout.LayoutParams, so it has to sit inside a
     * RelativeLayout; otherwise the cast throws ClassCastException.
     */
    private void setHeightFixed(View viewById, int height) {
        RelativeLayout.LayoutParams v = (RelativeLayout.LayoutParams)viewById.getLayoutParams();
        v.height = height;
        viewById.setLayoutParams(v);
    }

    /**
     * Applies the height and then asks the list to redraw, so getView runs again for visible rows.
     */
    private void setHeight(View viewById, int position, int height) {
        setHeightFixed(viewById, height);
        notifyDataSetChanged();
    }


    /**
     * Walks the lookup items in table order and, for each one, looks for a case-insensitive id
     * match among the selected ids. Labels therefore follow table order, and a repeated id yields
     * one label. For example, items 1→A and 2→B with selection [2, 1] give "A, B". Ids missing
     * from the table are skipped. If nothing matches, the fallback text is shown. orase.ro must be
     * non-null.
     */
    private void selectItemsUI(NomenclatorResult orase, ArrayList<String> arr_selected_orase, String textResult, TextView textview, String  optiunePtToate) {
        StringBuilder stringBuilder = new StringBuilder(100);
        boolean verificat = false;
        for (NomenclatorResult.NomenclatorItem item : orase.ro) {
            for (final String id : arr_selected_orase) {
                if (item.id.equalsIgnoreCase(id)) {
                    stringBuilder.append(item.label+", ");
                    verificat = true;
                    break;
                }
            }
        }
        // The TextView is reused across rows, so it is cleared first; append keeps the bold span
        // of the text that follows.
        textview.setText("");
        textview.append(textResult+" ");
        if (!verificat) {
            SpannableString ss1 =  new SpannableString(optiunePtToate);
            ss1.setSpan(new StyleSpan(Typeface.BOLD), 0, ss1.length(), 0);
            textview.append(ss1);
        }else{
            SpannableString s = new SpannableString(getStringWithoutLastChar(stringBuilder.toString()));
            s.setSpan(new StyleSpan(Typeface.BOLD),0,s.length(),0);
            textview.append(s);
        }
    }

    /**
     * Drops the last two characters, which are the trailing ", " added after each label. It is
     * only called when at least one label was appended, so the string has at least two characters.
     */
    private String getStringWithoutLastChar(String s) {
        int n = s.length();
        return s.substring(0,n-2);
    }

    /**
     * Returns an empty list for null and otherwise a mutable ArrayList copied from the array.
     */
    private ArrayList<String> getArrayListFromStringArray(String[] p) {
        if (p == null) {
            ArrayList<String> palt = new ArrayList<>();
            return palt;
        }
        List<String> stringList = Arrays.asList(p);
        ArrayList<String> stringArrayList = new ArrayList<>(stringList);
        return stringArrayList;
    }
}
