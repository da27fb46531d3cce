/*
 * Free-text prompt screen. Before the fragment is shown, the caller fills text1 (the label) and
 * text2 (the field hint) and sets listenerz, and onCreateView copies these into the inflated
 * layout. Both close controls pop the back stack and call nothing. OK reads the field, pops, and
 * then hands the text to listenerz.
 */
package com.hm.eJobsUsers.ui.profil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.addons.TypeFaces;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;

public class MotivationTextFragment extends BaseFragment {

    public String text1;
    public String text2;
    View rootView;
    public ResponseListenersTxt listenerz;

    public boolean willShowCheck;

    /**
     * These defaults mean setText and setHint never receive null when the caller leaves the texts
     * unset.
     */
    public MotivationTextFragment() {
        text1 = "";
        text2 = "";
        willShowCheck = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_motivations_text, null);

        View button_close = rootView.findViewById(R.id.int_close);
        final TextView txt = (TextView) rootView.findViewById(R.id.t1);
        final TextView textFieldText = (TextView) rootView.findViewById(R.id.t2);
        TextView txtClose = (TextView) rootView.findViewById(R.id.t3);
        TextView txtOK = (TextView) rootView.findViewById(R.id.t4);
        rootView.findViewById(R.id.i1);

        // The fields are read only here, so changes made after onCreateView do not reach a view
        // that is already built.
        txt.setText(text1);
        textFieldText.setHint(text2);

        txt.setTypeface(TypeFaces.getOpenSans());
        textFieldText.setTypeface(TypeFaces.getOpenSans());

        txtClose.setTypeface(TypeFaces.getMontSerratBold());
        txtOK.setTypeface(TypeFaces.getMontSerratBold());

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSingleton.context.onBackPressed();
            }
        });
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSingleton.context.onBackPressed();
            }
        });
        // listenerz must be set before OK is tapped, or this throws. The prompt is popped before
        // the response is delivered; popping it cancels only the prompt's own requests
        // (BaseFragment.onDestroy), not the one the response starts.
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field still calls the listener, with an empty string.
                String text = textFieldText.getText().toString();
                GlobalSingleton.context.onBackPressed();
                listenerz.didReceiveResponse(text);
            }
        });

        // The mode is set on the window of GlobalSingleton.context, so it applies to the whole
        // activity and not just this fragment.
        GlobalSingleton.context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        txt.setImeOptions(EditorInfo.IME_ACTION_DONE);

        return rootView;
    }

    public interface ResponseListenersTxt {
        void didReceiveResponse(String response);
    }

}
