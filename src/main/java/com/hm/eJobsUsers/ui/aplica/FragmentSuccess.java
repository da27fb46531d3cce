/*
 * Success screen that shows the job name and company in bold, then waits three seconds. After the
 * wait it reports success to the parent screen and pops fragments, but only when the parent is
 * AplicaFragment or MiniinterviuFragment.
 */
package com.hm.eJobsUsers.ui.aplica;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.R;
import com.hm.eJobsUsers.data.GlobalSingleton;
import com.hm.eJobsUsers.ui.BaseFragment;

public class FragmentSuccess extends BaseFragment implements View.OnClickListener {

    /**
     * jobName and jobCompany are set by a same-package caller before onCreateView, which builds
     * spans from them.
     */
    String jobName;
    String jobCompany;
    /**
     * Screen to notify after the delay. Only the two apply-screen types are acted on.
     */
    Object parent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_aplica_success, null);
        root.setOnClickListener(this);
        setTextViewText(root);


        // A Handler made without arguments posts to the creating thread's looper. The 3000 ms task
        // is not cancelled when the fragment goes away, so it checks isAdded first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (isAdded() == false) {return;}
                //merge înapoi la detalii job
                MainActivity context = GlobalSingleton.context;

                if (parent != null) {
                    if (parent instanceof AplicaFragment) {
                        ((AplicaFragment) parent).didAplicaWithSuccess();
                        // From AplicaFragment, two fragments are popped (this one and the apply
                        // screen). From MiniinterviuFragment, whose didAplicaWithSuccess already
                        // went back once (this screen), two more: the mini-interview and the apply
                        // screen. If parent is null or of another type, nothing is popped.
                        context.removelastFragments(2);
                    } else if ( parent instanceof MiniinterviuFragment) {
                        ((MiniinterviuFragment) parent).didAplicaWithSuccess();
                        context.removelastFragments(2);
                    }

                }
            }
        }, 3000);


        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends to whatever text the layout already holds, building "<intro> <job> pentru <company>"
     * with the job and company bolded over their full length.
     */
    void setTextViewText(View root) {
        TextView txt = root.findViewById(R.id.txt_aplicare_success);
        SpannableString jobNameText = new SpannableString(jobName);
        jobNameText.setSpan(new StyleSpan(Typeface.BOLD), 0, jobNameText.length(), 0);
        SpannableString jobCompanyText = new SpannableString(jobCompany);
        jobCompanyText.setSpan(new StyleSpan(Typeface.BOLD), 0, jobCompanyText.length(), 0);

        txt.append("Ai aplicat cu succes la jobul de ");
        txt.append(jobNameText);
        txt.append(" pentru ");
        txt.append(jobCompanyText);
    }

    @Override
    public void onClick(View view) {}




}
