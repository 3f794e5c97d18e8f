/*
 * Tests the two update download paths. DuskyService, once created, handles a local
 * "DuskyServiceReceiver" broadcast whose CMD map has part "Update": it downloads the APK to a
 * fixed name at the external storage root, posts progress and finish notifications, and starts the
 * installer through a content URI. UpDataService, started with an INUPDATEURL extra, downloads
 * into StoragePaths.downloadDir and starts the installer with a file URI. broadcast() builds the
 * message as the app sends it, title() reads the posted notification, and apkSize() gives the byte
 * count the server really serves.
 */
package com.selnovan.thumei.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.selnovan.thumei.Application.Bean.VersionModel;
import com.selnovan.thumei.Service.DuskyService;
import com.selnovan.thumei.Service.UpDataService;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.DownloadNotifier;
import com.selnovan.thumei.util.GsonUtils;
import com.selnovan.thumei.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import apiserver.ApiServer;

/** Jobs 32 (DuskyService update broadcast -> ApkDownloader) and 33 (UpDataService). */
public class UpdateServicesTest extends AppTest {

    private static final String APK = "http://app.example/download/thumei-1.1.apk";
    /**
     * Notification id under which the tests expect the download notification.
     */
    private static final int ID = 1842932843;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists posted notifications by id, which title() reads.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The update broadcast as the home and settings screens send it. */
    private void broadcast(String part, int size) {
        // The map travels as a Serializable extra holding the part, its type and a VersionModel
        // parsed by Gson from lenient JSON, with the size given as a string.
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("part", part);
        // Only the "Update" part gets type "update"; any other part is sent as "LoadResources".
        cmd.put("type", part.equals("Update") ? "update" : "LoadResources");
        cmd.put("VersionModel", GsonUtils.fromJson("{url:'" + APK + "',size:'" + size + "'}", VersionModel.class));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("DuskyServiceReceiver").putExtra("CMD", cmd));
        // Runs the receiver, which is delivered on the main looper.
        idle();
    }

    private String title() {
        Notification n = shadowOf(notifications).getNotification(ID);
        // Null when nothing has been posted under ID.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static int apkSize() throws Exception {
        // Fetches the whole APK so the tests compare lengths against what the server actually
        // returns.
        try (InputStream in = new URL(APK).openStream()) {
            return in.readAllBytes().length;
        }
    }

    // Job 32: "Update" -> the APK downloaded with a progress notification, then the installer.
    @Test
    public void updateBroadcastDownloadsAndInstalls_job32() throws Exception {
        // Only create() is called; the broadcast is handled without a start command.
        ServiceController<DuskyService> service = Robolectric.buildService(DuskyService.class).create();
        int size = apkSize();
        broadcast("Update", size);
        // Peeking leaves the intent queued for the getNextStartedActivity call below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The Chinese file name appears percent-encoded as UTF-8 in the content URI.
        assertEquals("content://tmeihu.com.empty.provider/external/%E8%A7%86%E9%A2%91.apk", install.getData().toString());
        assertEquals(size, new File(Environment.getExternalStorageDirectory(), "视频.apk").length());
        assertEquals("下载完成", title());
        assertEquals("正在准备安装…", shadowOf(notifications).getNotification(ID).extras.getString(Notification.EXTRA_TEXT));

        // a large APK: 25 of 30 MB
        DownloadNotifier notifier = new DownloadNotifier(app, "视频", 30 << 20);
        notifier.showStart(ID);
        notifier.updateProgress(ID, 25 << 20);
        assertEquals("下载83%(30.0M)", shadowOf(notifications).getNotification(ID).extras.getString(Notification.EXTRA_TEXT));
        service.destroy();
    }

    // Job 32: other parts do nothing; a network failure and a short download show their error texts.
    @Test
    public void updateErrorsAndOtherParts_job32() throws Exception {
        ServiceController<DuskyService> service = Robolectric.buildService(DuskyService.class).create();
        int size = apkSize();
        broadcast("Resources", size);
        // A non-Update part downloads nothing, so no notification is posted.
        assertNull(title());

        ApiServer.setFailing("app.example", 0);
        // With the server failing this host, the download ends with the network error title.
        broadcast("Update", size);
        waitFor(() -> "錯誤，請檢查網絡！".equals(title()));

        ApiServer.setFailing("app.example", -1);
        // Announcing one byte more than the server sends makes the download come up short; that
        // shows the other error title and starts no installer.
        broadcast("Update", size + 1);
        waitFor(() -> "錯誤，請開啟應用相關權限!".equals(title()));
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }

    // Job 33: started with INUPDATEURL -> the APK downloaded -> the installer started.
    @Test
    public void upDataServiceDownloadsAndInstalls_job33() throws Exception {
        // startCommand delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(UpDataService.class, new Intent().putExtra("INUPDATEURL", APK)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        File apk = new File(StoragePaths.downloadDir, "thumei-1.1.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A file URI here, unlike the content URI that DuskyService uses.
        assertEquals("file://" + apk.getAbsolutePath(), install.getData().toString());
        assertEquals(apkSize(), apk.length());
        // The installer is started from a service, not an activity, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
