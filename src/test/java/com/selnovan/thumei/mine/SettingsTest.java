/*
 * Covers the settings screen: the no-Wi-Fi switches, the image cache size and clearing, the
 * version line with its in-app update, logout, and the privacy pattern switch with its
 * bottom-sheet dialogs. Tests set PrefsHelper flags and files before building SetActivity, since
 * the screen picks rows and actions from that state. They then check preferences, view visibility,
 * dialogs and started intents. The update test reaches ApiServer and lets a download run to its
 * end.
 */
package com.selnovan.thumei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.selnovan.thumei.Activity.mine.activity.CreateGestureActivity;
import com.selnovan.thumei.Activity.mine.activity.PersonInfoAc;
import com.selnovan.thumei.Activity.mine.activity.SetActivity;
import com.selnovan.thumei.Activity.mine.dialog.PersonMenuDialog;
import com.selnovan.thumei.Activity.mine.dialog.PrivacyDialog;
import com.selnovan.thumei.Application.config.AppConfig;
import com.selnovan.thumei.R;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.HashFileStore;
import com.selnovan.thumei.util.PrefsHelper;
import com.selnovan.thumei.util.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;

/** Jobs 26 (SetActivity) and 34 (PersonMenuDialog, PrivacyDialog). */
public class SettingsTest extends AppTest {

    private static String text(SetActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 34: PersonMenuDialog and PrivacyDialog show at the bottom, screen wide. */
    private static void assertBottomSheet(Dialog d) {
        assertTrue(d.isShowing());
        assertEquals(Gravity.BOTTOM, d.getWindow().getAttributes().gravity);
        // The dialog must be showing before its window attributes are read, and its width must
        // equal AppConfig.screenWidth exactly.
        assertEquals(AppConfig.screenWidth, d.getWindow().getAttributes().width);
    }

    // Job 26: no-wifi switches, cache size and cleaning, version name.
    @Test
    public void switchesCacheVersion() throws Exception {
        // A 2048-byte file is written into image_manager_disk_cache under the app cache directory
        // before the screen opens, so the size shown is 2048 / 1024 = 2.0 KB.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img"))) {
            out.write(new byte[2048]);
        }
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        // One click on each switch leaves both no-Wi-Fi flags off, so each must start on.
        a.findViewById(R.id.set_nowifiplay_sw).performClick();
        a.findViewById(R.id.set_nowifitip_sw).performClick();
        assertFalse(PrefsHelper.isNoWifi());
        assertFalse(PrefsHelper.isNoWifiTip());
        assertEquals("1.0", text(a, R.id.set_versioncode));

        assertEquals("2.0 KB", text(a, R.id.set_cachesize));
        a.findViewById(R.id.set_clean_cache).performClick();
        // Cleaning ends after a delay; 1.5 s of looper time brings the toast and the new size,
        // written 0.0B with no space, unlike the KB value.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0B", text(a, R.id.set_cachesize));
        assertFalse(new File(cache, "img").exists());
        // A second clean with the folder empty gives the nothing-to-clean toast instead.
        a.findViewById(R.id.set_clean_cache).performClick();
        assertEquals("暂无缓存可清除", ShadowToast.getTextOfLatestToast());
    }

    // Job 26: update check -> dialog -> download with progress -> unsigned APK deleted, toast.
    @Test
    public void updateDownloadRejectsWrongSignature() {
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Without the storage permission, the version row only opens a message dialog; the real
        // check runs after the grant below.
        a.findViewById(R.id.set_version_lin).performClick();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("请先在系统设置中允许存储权限，再检查更新", msg.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.set_version_lin).performClick();
        // The wait also requires isShowing, so an earlier dialog that is no longer shown does not
        // satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ApiServer.requests.toString().contains("app.example/api2/appupdate"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Unlike the home page path, the finished download here ends with a failure toast, the
        // file removed and no installer intent.
        waitFor(a::isFinishing);
        assertEquals("100/100", ((TextView) progress.findViewById(R.id.dialog_prgtxt)).getText().toString());
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StoragePaths.downloadDir, "thumei-1.1.apk").exists());
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
    }

    // Job 26: logout straight when reset, else through the menu dialog.
    @Test
    public void logout() {
        // With reset set, logout happens at once without a dialog and clears the nickname to an
        // empty string.
        PrefsHelper.setLogin(true);
        PrefsHelper.setReset(true);
        PrefsHelper.putString("NICKNAME", "n");
        SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
        a.findViewById(R.id.set_logout).performClick();
        assertFalse(PrefsHelper.isLogin());
        assertEquals("", PrefsHelper.getString("NICKNAME"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.set_logout).getVisibility());
        // A null latest dialog shows that this first logout opened no dialog at all.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        PrefsHelper.setLogin(true);
        // Without reset, the same button opens the menu dialog. TOKENID is seeded so that the -1
        // after logout shows it was cleared.
        PrefsHelper.setReset(false);
        PrefsHelper.putInt("TOKENID", 1001);
        a = Robolectric.buildActivity(SetActivity.class).setup().get();
        a.findViewById(R.id.set_logout).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof PersonMenuDialog);
        assertBottomSheet(menu);
        // Choosing settings opens the profile editor and closes the menu; the next logout click
        // shows the same dialog object again.
        menu.findViewById(R.id.person_dialog_set).performClick();
        assertEquals(PersonInfoAc.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isShowing());
        a.findViewById(R.id.set_logout).performClick();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.person_dialog_logout).performClick();
        assertFalse(menu.isShowing());
        assertFalse(PrefsHelper.isLogin());
        assertEquals(-1, PrefsHelper.getInt("TOKENID"));
    }

    // Job 26: privacy switch with and without a pattern, hidden rows, change-pattern row.
    @Test
    public void privacySwitch() {
        // Login and reset are set first, and the privacy row is expected to be visible under them.
        PrefsHelper.setLogin(true);
        PrefsHelper.setReset(true);
        ActivityController<SetActivity> c = Robolectric.buildActivity(SetActivity.class).setup();
        SetActivity a = c.get();
        View sw = a.findViewById(R.id.set_privacy_sw);
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_privacy_rel).getVisibility());
        sw.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PrivacyDialog);
        assertBottomSheet(d);
        // The person_dialog_logout button in the privacy dialog closes it and leaves the switch
        // unchecked.
        d.findViewById(R.id.person_dialog_logout).performClick();
        assertFalse(d.isShowing());
        assertFalse(((Checkable) sw).isChecked());

        sw.performClick();
        assertTrue(d.isShowing());
        // With no pattern stored, the set button opens pattern creation. The test then writes a
        // hash and the accepted flag itself instead of drawing a pattern.
        d.findViewById(R.id.person_dialog_set).performClick();
        assertEquals(CreateGestureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        HashFileStore.writeBytes("GesturePassword", new byte[]{1, 2, 3});
        PrefsHelper.setPrivacyAccepted(true);
        // A pause and resume on the same controller brings up the change-pattern row, so the
        // screen picks up the new pattern on resume.
        c.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_changedprivacy_lin).getVisibility());

        // With a pattern stored, each click flips the accepted flag and hides or shows the
        // change-pattern row and the divider with it.
        sw.performClick();
        assertFalse(PrefsHelper.isPrivacyAccepted());
        assertEquals(View.GONE, a.findViewById(R.id.set_changedprivacy_lin).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.set_privacy_rel_line).getVisibility());
        sw.performClick();
        assertTrue(PrefsHelper.isPrivacyAccepted());
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_privacy_rel_line).getVisibility());
        a.findViewById(R.id.set_changedprivacy_lin).performClick();
        assertEquals(CreateGestureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
