/*
 * Shows a QR code for the URL passed in the codeurl extra and offers to share it. onCreate shows a
 * progress dialog while a background thread encodes the code at two thirds of the screen width and
 * draws the app icon over its centre. That thread hands the result to AppUtils.saveShareImage and
 * posts it to the ImageView. onShare sends the share.jpg file under StoragePaths.qrDir, and
 * dialogShowing tracks the share dialog for the back key.
 */
package com.selnovan.thumei.Activity.qr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnovan.thumei.R;
import com.selnovan.thumei.Activity.qr.dialog.ShareDialog;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.StoragePaths;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowQRActivity extends AppCompatActivity implements ShareDialog.Builder.ShareActions {

    private ImageView codeImage;
    private ImageView backButton;
    private ImageView moreButton;
    private ProgressDialog progressDialog;
    private ShareDialog shareDialog;
    /**
     * Fallback used when the intent's codeurl extra is missing or empty.
     */
    private String url = "http://www.baidu.com";
    private boolean dialogShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_qr_activity);
        readUrlFromIntent();
        bindViews();
        bindListeners();
        startLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the share dialog is open, back closes it and is consumed; otherwise the default
        // handling finishes the Activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && dialogShowing) {
            dialogShowing = false;
            shareDialog.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从Intent中读取URL
     */
    private void readUrlFromIntent() {

        String url = getIntent().getStringExtra("codeurl");
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }

    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        codeImage = (ImageView) findViewById(R.id.qr_code_img);
        backButton = (ImageView) findViewById(R.id.qr_back);
        moreButton = (ImageView) findViewById(R.id.qr_more);
        progressDialog = new ProgressDialog(ShowQRActivity.this);
        progressDialog.setMessage(getString(R.string.qr_create));
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowQRActivity.this.finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShowing = true;
                ShareDialog.Builder builder = new ShareDialog.Builder(ShowQRActivity.this);
                builder.setShareActions(ShowQRActivity.this);
                // The dialog is built only on the first click and shown again afterwards; builders
                // created on later clicks are not used.
                if (shareDialog == null) {
                    shareDialog = builder.build();
                } else {
                    shareDialog.show();
                }
            }
        });
    }

    /**
     * 开始并显示加载
     */
    private void startLoading() {
        progressDialog.show();
        generateQrInBackground();
    }

    /**
     * 加载二维码图片
     *
     * @param url
     * @param qrCodeView
     */
    private void loadQrCode(String url, ImageView qrCodeView) {
        Log.i("qrcode", "url:" + url);
        try {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            // Integer division runs first: a 1080-pixel-wide screen gives 1080 / 3 * 2 = 720, and
            // a 1000-pixel one gives 333 * 2 = 666.
            final Bitmap bitmap = encodeQrCode(url, metric.widthPixels / 3 * 2,
                    BitmapFactory.decodeResource(getResources(), R.drawable.appicon));
            // Runs on the worker thread, so the ImageView is touched only through runOnUiThread. A
            // null bitmap or any exception leaves the view empty.
            if (bitmap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        codeImage.setImageBitmap(bitmap);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    /**
     * 生成Bitmap
     *
     * @param url    连接
     * @param size   内容长宽
     * @param logo   覆盖logo Bitmap
     * @return 带图Bitmap
     */
    @Nullable
    public static Bitmap encodeQrCode(String url, int size, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps a code decodable with about 30% of it damaged. That leaves room for a
            // square logo one fifth of the width wide, about 4% of the area.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Quiet zone of 2 modules; QRCodeWriter fits the modules into a size by size matrix.
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
            // Row-major buffer: pixel (x, y) sits at y * size + x, so a 720-pixel code needs
            // 518,400 ints.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * size + x] = Color.BLACK;
                    } else {
                        pixels[y * size + x] = Color.WHITE;
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            if (logo != null) {
                bitmap = overlayLogo(bitmap, logo);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();


        }
        // Only a WriterException from encode leads here; other exceptions go to the caller.
        return null;
    }

    /**
     *生成带图Bitmap
     *
     * @param qrCode The source Bitmap
     * @param logo   The logo
     * @return The output Bitmap
     */
    private static Bitmap overlayLogo(Bitmap qrCode, Bitmap logo) {
        // Null and zero-size inputs short-circuit. No code or a zero-size code gives null, and no
        // logo or a zero-size logo returns the code unchanged.
        if (qrCode == null)
            return null;
        else if (logo == null)
            return qrCode;
        else {
            int qrWidth = qrCode.getWidth(), qrHeight = qrCode.getHeight();
            int logoWidth = logo.getWidth(), logoHeight = logo.getHeight();
            if (qrWidth != 0 && qrHeight != 0) {
                // 无效的logo尺寸时返回原二维码
                if (logoWidth == 0 || logoHeight == 0) {
                    return qrCode;
                }
                // Scales the logo to a fifth of the code width: a 720 code and a 192 logo give 720
                // / 5 / 192 = 0.75, drawing it 144 pixels wide. The height uses the same factor.
                float scale = 1.0f * qrWidth / 5.0f / logoWidth;

                Bitmap output = Bitmap.createBitmap(qrWidth, qrHeight,
                        Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(output);
                    canvas.drawBitmap(qrCode, 0f, 0f, null);
                    // Scaling about the centre keeps the logo centred: drawn at its unscaled
                    // centred offset, its centre sits on the pivot, which scaling does not move.
                    canvas.scale(scale, scale, qrWidth / 2, qrHeight / 2);
                    canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                } catch (Exception e) {
                    output = null;
                    e.getStackTrace();
                }

                if (output != null) {
                    // Each composed code is passed to AppUtils.saveShareImage here, on the worker
                    // thread, before it reaches the ImageView.
                    AppUtils.saveShareImage(output, false);
                }
                return output;
            } else {
                return null;
            }
        }
    }

    /**
     * 在线程中生成二维码
     */
    private void generateQrInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadQrCode(url, codeImage);
                // Posted after loadQrCode's image update, so the image is set before the dialog
                // closes. loadQrCode catches its own exceptions, so this also runs on failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * 分享图片
     */
    private void shareImage() {
        final File file = new File(StoragePaths.qrDir + "/share.jpg");


        // Without the file on disk, a share-error toast is shown instead of the chooser.
        if (file.exists()) {

            Uri bmpUri = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getString(R.string.qr_share)));
        } else {
            AppUtils.showToast(getString(R.string.qr_shareerror));
        }
    }

    /**
     * Clears dialogShowing with the dismissal, so the next back key gets default handling.
     */
    @Override
    public void onShare() {
        if (shareDialog != null) {
            dialogShowing = false;
            shareDialog.dismiss();
        }
        shareImage();
    }

    @Override
    public void onSave() {
        if (shareDialog != null) {
            dialogShowing = false;
            shareDialog.dismiss();
        }

        // Writes nothing itself; it only closes the dialog and reports the path that shareImage
        // sends.
        AppUtils.showToast("已保存到:" + StoragePaths.qrDir + "/share.jpg");
    }
}
