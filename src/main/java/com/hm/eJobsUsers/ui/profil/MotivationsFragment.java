/*
 * Single-choice list of reasons. The caller must set motivations and listenerz before the view is
 * built. Tapping a row records its index and text and redraws the list so that only that row is
 * checked, and the confirm control pops this screen and sends the chosen text. The add control
 * opens a MotivationTextFragment instead, whose answer also pops this list and reaches the same
 * listenerz, so the caller receives one string from either path.
 */
package com.hm.eJobsUsers.ui.profil;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;

import java.util.ArrayList;

public class MotivationsFragment extends BaseFragment {

    /**
     * Must be non-null before the view is built, because the adapter's getCount and getView read
     * it directly.
     */
    public ArrayList<String> motivations;
    View rootView;
    public ResponseListenersMot listenerz;
    /**
     * A selection of -1 means no row is chosen, so getView draws every row unchecked;
     * selectedString stays empty until a row is tapped.
     */
    int selection;
    String selectedString;

    public MotivationsFragment(){
        selection =-1;
        selectedString = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_motivations, null);

        View button_close = rootView.findViewById(R.id.int_close);
        TextView txt = (TextView) rootView.findViewById(R.id.int_title);
        final ListView list = (ListView) rootView.findViewById(R.id.int_list);

        // Resource 0 does no harm here because getCount and getView are overridden to draw from
        // motivations, not from the adapter's own empty item list.
        list.setAdapter(new SimpleAdapter(GlobalSingleton.context, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping row 2 sets selection to 2 and selectedString to
                // motivations.get(2), and the refresh that follows redraws the visible rows so
                // that only row 2 shows the "on" check.
                selection = position;
                selectedString = motivations.get(position);
                ((ArrayAdapter)list.getAdapter()).notifyDataSetChanged();
            }
        });

        final View addWord = rootView.findViewById(R.id.int_add);

        final View motivate = rootView.findViewById(R.id.int_motivate);

        txt.setTypeface(TypeFaces.getOpenSansSBold());

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSingleton.context.onBackPressed();
            }
        });

        motivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string is sent when the user confirms without choosing a row. The list is
                // popped first, as popping cancels every pending request.
                GlobalSingleton.context.onBackPressed();
                listenerz.didReceiveResponse(selectedString);
            }
        });

        addWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MotivationTextFragment fragx = new MotivationTextFragment();
                fragx.text1 = "Motiveaz\u0103 absen\u021ba la interviul programat (op\u0163ional):";
                fragx.text2 = "Informatiile adaugate aici vor fi vizibile angajatorului";
                fragx.willShowCheck = true;

                fragx.listenerz = new MotivationTextFragment.ResponseListenersTxt() {
                    @Override
                    public void didReceiveResponse(String response) {
                        // Together with the child's own back press this pops twice, closing both
                        // the prompt and this list, before the response starts its request.
                        GlobalSingleton.context.onBackPressed();
                        listenerz.didReceiveResponse(response);
                    }
                };

                // addFragment comes from BaseFragment and pushes the prompt on top of this list,
                // so the back presses remove the prompt first and then this list.
                addFragment(fragx);
            }
        });

        return rootView;
    }

    class SimpleAdapter extends ArrayAdapter<String> {
        public SimpleAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return motivations.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the icon and typeface are set in both branches; otherwise a
            // reused view would keep another row's check state.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.cell_simple_interviu, null);
            }

            ImageView check = (ImageView)convertView.findViewById(R.id.int_check);
            TextView txt = (TextView)convertView.findViewById(R.id.int_txt);

            if(selection == position){
                check.setImageResource(R.drawable.interviu_check_on);
                txt.setTypeface(TypeFaces.getOpenSansSBold());
            } else {
                check.setImageResource(R.drawable.interviu_check_off);
                txt.setTypeface(TypeFaces.getOpenSans());
            }

            txt.setText(motivations.get(position));

            return convertView;
        }
    }

    /**
     * Receives the chosen row text, an empty string if no row was chosen, or the text typed into
     * the prompt.
     */
    public interface ResponseListenersMot {
        void didReceiveResponse(String response);
    }

}
