/*
 * Shows a QR code image passed in by the caller as a Base64 string in the "qrb64" intent extra.
 * The close view finishes the activity.
 */
package com.hm.eJobsUsers.ui.altele;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.hm.eJobsUsers.R;
import com.uxcam.UXCam;

public class BarcodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_barcode);
        UXCam.startWithKey("App-key from UXCam");

        ImageView qrCodeImageview = (ImageView) findViewById(R.id.img_code);
        View closeView = (View) findViewById(R.id.logout);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String imgData = getIntent().getStringExtra("qrb64");
        // Flag 0 is Base64.DEFAULT. The decoded bytes must be an encoded image format that
        // BitmapFactory can read.
        byte[] byteArray = Base64.decode(imgData, 0);
        qrCodeImageview.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
    }

}
