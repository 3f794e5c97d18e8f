/*
 * Downloads a URL synchronously with OkHttp into external storage as name.apk, then hands the file
 * to the package installer. Progress, start and errors are reported through one DownloadNotifier
 * under a single notification id. The length argument is the expected size: 0 stops right after
 * the start notice, and fewer received bytes give an error instead of an install. call.execute
 * blocks, so this must not run on the main thread. A new client and call map are created on each
 * call.
 */
package com.selnovan.thumei.download;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.selnovan.thumei.util.DownloadNotifier;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ApkDownloader {
    private OkHttpClient client;
    /**
     * Maps each url to its in-flight Call; an entry is added before execute and removed after a
     * completed copy loop.
     */
    private HashMap<String,Call> calls;

    /**
     * 开始下载
     */
    public void downloadAndInstall(String url, final String name, int length, Context context) {
        DownloadNotifier notifier = new DownloadNotifier(context, name, length);
        // The start notification appears even when length is 0 and nothing is downloaded.
        notifier.showStart(1842932843);
        if (length == 0) {
            return;
        }
        calls = new HashMap<>();
        client = new OkHttpClient.Builder().build();
        // When storage is not mounted the method ends silently after the start notification.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            final Call call = client.newCall(request);
            calls.put(url,call);
            InputStream fin = null;
            FileOutputStream fout = null;
            try {
                Response response = call.execute();
                // A non-2xx response is closed and turned into an IOException, so the catch block
                // shows the network error.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                String target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name + ".apk";
                File file = new File(target);
                // Deleted first because the stream below opens in append mode; otherwise old bytes
                // would sit before the new ones.
                if (file.exists()) {
                    file.delete();
                }
                fin = response.body().byteStream();
                fout = new FileOutputStream(file, true);
                BufferedInputStream bin = new BufferedInputStream(fin);
                int count = 0;
                int bytesRead = 0;
                int total = length;
                byte[] buffer = new byte[2048];
                while ((count = bin.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                    bytesRead += count;
                    // Reports the running total, e.g. after two full 2048-byte reads it passes
                    // 4096.
                    notifier.updateProgress(1842932843, bytesRead);
                }
                calls.remove(url);
                StreamUtils.close(fin, fout);
                // Example: with length 5000 and only 4096 bytes received, the permission error is
                // shown and no install starts.
                if (bytesRead >= total) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //care for version
                        Uri apkUri = FileProvider.getUriForFile(context, "tmeihu.com.empty.provider", new File(target));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    context.startActivity(intent);
                } else {
                    notifier.showError(1842932843, "錯誤，請開啟應用相關權限!");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Either stream may still be null here, depending on where the failure happened.
                StreamUtils.close(fin, fout);
                notifier.showError(1842932843, "錯誤，請檢查網絡！");
            }
        }
    }
}
