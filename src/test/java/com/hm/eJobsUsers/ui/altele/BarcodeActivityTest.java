/*
 * Feeds the QR viewer a Base64 PNG through its intent, then checks the decoded image and that the
 * exit view finishes the activity.
 */
package com.hm.eJobsUsers.ui.altele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** The QR viewer shows the image it is given and closes on its exit view. */
public class BarcodeActivityTest extends AppTestBase {

    @Test
    public void showsTheQrImageAndClosesOnExit() {
        // The image is a white 21×21 bitmap with one black pixel at (3, 3); a matching width and
        // that pixel show that the displayed image is the one sent.
        Bitmap qr = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        qr.eraseColor(Color.WHITE);
        qr.setPixel(3, 3, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the black pixel survives compression exactly.
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class)
                .putExtra("qrb64", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));

        // setup runs the activity through create, start and resume, so the image view already
        // holds the image before the checks.
        BarcodeActivity viewer = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.img_code)).getDrawable()).getBitmap();
        assertEquals(21, shown.getWidth());
        assertEquals(Color.BLACK, shown.getPixel(3, 3));
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.logout).performClick();
        assertTrue(viewer.isFinishing());
    }
}
