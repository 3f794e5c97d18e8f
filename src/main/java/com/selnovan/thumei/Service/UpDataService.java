/*
 * Downloads an APK whose URL arrives in the "INUPDATEURL" extra of the start intent, then opens
 * the system installer for it. onStartCommand creates the OkHttp client lazily and enqueues the
 * request. The response callback streams the body into a file under StoragePaths.downloadDir that
 * is named after the last path segment of the URL. The callback then sends the Handler message 354
 * with the file path, or message 356 on failure, and the Handler starts the install activity or
 * shows an error toast.
 */
package com.selnovan.thumei.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnovan.thumei.Application.DuskyApplication;
import com.selnovan.thumei.R;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.StoragePaths;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpDataService extends Service {
    private OkHttpClient httpClient;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The URL starts empty, so a null intent (which a restarted service can receive) or a
        // missing extra skips the download through the isEmpty check, which also accepts null.
        String url = "";
        if (intent != null) {
            url = intent.getStringExtra("INUPDATEURL");
        }
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        if (!TextUtils.isEmpty(url)) {
            downloadApk(url);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    // 354: download finished, 356: download failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 354:
                    String absolutePath = (String) msg.obj;
                    installApk(DuskyApplication.getInstance(), absolutePath);
                    break;
                case 356:
                    AppUtils.showToast(getString(R.string.update_error1));
                    break;
            }
        }
    };

    private void downloadApk(final String url) {
        Request httpRequest = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Response httpResponse) throws IOException {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                byte[] buf = new byte[2048];
                int len = 0;
                try {
                    inputStream = httpResponse.body().byteStream();
                    // The status is checked after the body stream is taken, so the finally block
                    // still closes that stream when a non-success code is turned into failure
                    // message 356.
                    if (!httpResponse.isSuccessful()) {
                        throw new IOException("HTTP " + httpResponse.code());
                    }
                    String fileName = fileNameFromUrl(url);
                    File file = new File(StoragePaths.downloadDir, fileName);
                    // A file left from an earlier download with the same name is deleted first, so
                    // the new download replaces it.
                    if (file.exists()) {
                        file.delete();
                    }
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    fileOutputStream = new FileOutputStream(file);
                    // Copies the body in 2048-byte chunks until read returns -1 at the end of the
                    // stream; len holds the byte count of each chunk.
                    while ((len = bufferedInputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                    }
                    fileOutputStream.flush();
                    Message message = new Message();
                    message.what = 354;
                    message.obj = file.getAbsolutePath();
                    handler.sendMessage(message);
                } catch (IOException e) {
                    handler.sendEmptyMessage(356);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Request httpRequest, IOException e) {
                handler.sendEmptyMessage(356);
            }
        });

    }

    /**
     * Returns the text after the last slash, for example "a/b/c.apk" gives "c.apk". A string with
     * no slash is returned whole, and one that ends in a slash gives an empty name.
     */
    private String fileNameFromUrl(String url) {
        String fileName = url;
        int i = fileName.lastIndexOf("/");
        if (i >= 0) {
            fileName = fileName.substring(i + 1, fileName.length());
        }
        return fileName;
    }

    /**
     * Opens an ACTION_VIEW intent on a file URI with the APK MIME type. The caller passes the
     * application instance, which is not an activity, so the activity has to be started in a new
     * task.
     */
    public void installApk(Context context, String absolutePath) {
        Intent intent = new Intent();
        File apkFile = new File(absolutePath);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");// 设置文件类型
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 注意，必须添加这个标记，否则启动会失败
        context.startActivity(intent);
    }
}
