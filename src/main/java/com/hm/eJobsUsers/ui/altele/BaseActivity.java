/*
 * Base activity that adds one shared, lazily created progress dialog that subclasses show and
 * hide.
 */
package com.hm.eJobsUsers.ui.altele;

import android.app.Activity;
import android.app.ProgressDialog;

public class BaseActivity extends Activity {

    public ProgressDialog progress;

    /**
     * The dialog is built once on first use and reused afterward, so repeated calls only show the
     * same dialog again.
     */
    public void showloading(){
        ProgressDialog progress_loc = progress;
        if(progress_loc == null){
            progress_loc = new ProgressDialog(this);
            progress_loc.setTitle("WorkHub");
            progress_loc.setMessage("Loading");
        }
        progress = progress_loc;
        progress.show();

    }
    public void hideLoading(){
        ProgressDialog prog_loc = progress;
        // Does nothing if the dialog was never created or is already hidden.
        if(prog_loc != null && prog_loc.isShowing()){
          prog_loc.dismiss();
        }

    }


}
