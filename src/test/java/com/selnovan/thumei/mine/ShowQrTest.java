/*
 * Checks that ShowQRActivity draws a QR code that decodes back to its URL, with the app icon over
 * its centre, and that its more-menu dialog shares and saves that image. code() idles the main
 * looper until the image view holds a bitmap, and decode() feeds that bitmap's pixels to ZXing.
 * The test first launches with no extra to check the fallback URL, then with a codeurl extra, and
 * drives the share and save buttons of the same dialog in turn. Native graphics mode is needed so
 * that bitmaps carry real drawn pixels to decode and compare.
 */
package com.selnovan.thumei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnovan.thumei.Activity.qr.ShowQRActivity;
import com.selnovan.thumei.R;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 31: ShowQRActivity shows the url's QR code with the app icon, and shares or saves it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowQrTest extends AppTest {

    /** Waits for the code image and returns it. */
    public static Bitmap code(Activity a) {
        ImageView img = a.findViewById(R.id.qr_code_img);
        // The code may not be set when setup() returns, so this polls until the drawable is a
        // BitmapDrawable; the cast below would fail on anything else.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    public static String decode(Bitmap b) throws Exception {
        // Copies every pixel as a packed ARGB int with a row stride equal to the width, the layout
        // RGBLuminanceSource takes.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white; QRCodeReader throws when it finds
        // no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void qrCodeShareAndSave() throws Exception {
        // With no codeurl extra the activity falls back to a built-in URL.
        assertEquals("http://www.baidu.com", decode(code(Robolectric.buildActivity(ShowQRActivity.class).setup().get())));

        Intent in = new Intent().putExtra("codeurl", "http://app.example/download/thumei-1.1.apk");
        in.setClassName("com.selnovan.thumei", ShowQRActivity.class.getName());
        ShowQRActivity a = Robolectric.buildActivity(ShowQRActivity.class, in).setup().get();
        Bitmap b = code(a);
        assertEquals("http://app.example/download/thumei-1.1.apk", decode(b));
        Bitmap icon = BitmapFactory.decodeResource(a.getResources(), R.drawable.appicon);
        // The centre pixel of the code must equal the icon's centre pixel, so the icon is drawn
        // over the middle, while the decode above still succeeds.
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));

        a.findViewById(R.id.qr_more).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The share button is expected to start a chooser wrapping an ACTION_SEND whose
        // EXTRA_STREAM is the image file.
        d.findViewById(R.id.share_dialog_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The URI's path is read as a file path, so it must be a file URI for share.jpg in the QR
        // folder, already written with some bytes.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(StoragePaths.qrDir, "share.jpg"), shared);
        assertTrue(shared.length() > 0);

        a.findViewById(R.id.qr_more).performClick();
        // The earlier dialog object is reused; pressing more again must leave it showing.
        assertTrue(d.isShowing());
        d.findViewById(R.id.share_dialog_save).performClick();
        // Saving reports in a toast the same share.jpg path under the QR folder.
        assertEquals("已保存到:" + StoragePaths.qrDir + "/share.jpg", ShadowToast.getTextOfLatestToast());
    }
}
