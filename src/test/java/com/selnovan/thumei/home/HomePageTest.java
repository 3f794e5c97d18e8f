/*
 * Drives NewHomePageActivity under Robolectric against the test ApiServer. Each test switches host
 * failures and response data during the run to steer the page into its fallback, error, update and
 * exit paths. Each test builds the activity, then waits on view state, toasts, dialogs or started
 * intents before asserting, because loading and downloads finish asynchronously. Settings made
 * with setFailing or data() stay in force for every later activity in the same test, so the order
 * of steps within a test matters.
 */
package com.selnovan.thumei.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.Activity.newhomepage.fragment.HotListFragment;
import com.selnovan.thumei.Activity.newhomepage.fragment.NormalFragment;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Service.DuskyService;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.PrefsHelper;
import com.selnovan.thumei.util.StoragePaths;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;

/** Jobs 7, 13, 14: the home page's load, its update check at start and the back key. */
public class HomePageTest extends AppTest {

    /**
     * setup() runs the activity through create, start and resume, so its load and update check
     * have already begun when the caller gets it.
     */
    private static NewHomePageActivity home() {
        return Robolectric.buildActivity(NewHomePageActivity.class).setup().get();
    }

    private static TabLayout tabs(NewHomePageActivity home) {
        return home.findViewById(R.id.tabs);
    }

    /** Job 7: visitor login, list then index, the hot tab first, a tab per category; ad config saved on destroy. */
    @Test
    public void homeLoadsTabs() {
        ActivityController<NewHomePageActivity> c = Robolectric.buildActivity(NewHomePageActivity.class).setup();
        NewHomePageActivity home = c.get();
        // Waits for more than the single hot tab and for the visitor login together, so the token
        // and nickname asserts below read stored values rather than defaults.
        waitFor(() -> tabs(home).getTabCount() > 1 && PrefsHelper.isLogin());
        assertTrue(PrefsHelper.getInt("TOKENID") > 0);
        assertTrue(PrefsHelper.getString("NICKNAME").length() > 0);
        // Five tabs are the hot tab plus one per category, indexed 0 to 4 by the adapter, which is
        // why item 4 is checked as the last NormalFragment.
        assertEquals(5, tabs(home).getTabCount());
        assertEquals("热门", tabs(home).getTabAt(0).getText());
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter();
        assertTrue(pages.getItem(0) instanceof HotListFragment && pages.getItem(4) instanceof NormalFragment);
        // the hot list: the banner of 5 tasks, then the first page
        UltraViewPager banner = home.findViewById(R.id.new_banner_viewpager);
        assertEquals(5, banner.getAdapter().getCount());
        // Pause, stop and destroy run in order on the same controller, as in a real teardown,
        // before the stored ad preferences are read.
        c.pause().stop().destroy();
        assertEquals("1499785644261", PrefsHelper.getString("NATIVE_ID"));
        assertFalse(PrefsHelper.getBoolean("hplunbonative"));
    }

    /** Job 7: primary host down -> api2. host; both down or 500 -> error layout and toast; reload retries. */
    @Test
    public void homeFallsBackThenShowsErrorAndReloads() {
        // Code 0 on the primary host makes the page reach the api2. host instead, which the
        // request log then shows.
        ApiServer.setFailing("videoapi.example", 0);
        NewHomePageActivity home = home();
        waitFor(() -> tabs(home).getTabCount() > 1 && PrefsHelper.isLogin());
        assertTrue(ApiServer.requests.toString().contains("api2.videoapi.example/api2/index"));

        // A second activity is built while both hosts fail; the first one stays alive but is no
        // longer asserted on.
        ApiServer.setFailing("api2.videoapi.example", 0);
        NewHomePageActivity down = home();
        View err = down.findViewById(R.id.err);
        // The err view is captured once, so the wait and every later visibility check watch the
        // same view of this activity.
        waitFor(() -> err.getVisibility() == View.VISIBLE);
        assertEquals(down.getString(R.string.homepage_error3), ShadowToast.getTextOfLatestToast());

        // -1 lifts the host failure while the list path answers 500, so the reload reaches the
        // server but still fails. The toast count taken beforehand proves the reload actually ran.
        ApiServer.setFailing("videoapi.example", -1);
        ApiServer.setFailing("/api2/list", 500);
        int toasts = ShadowToast.shownToastCount();
        down.findViewById(R.id.reload).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(View.VISIBLE, err.getVisibility());

        // Once the list path is cleared, the same reload button builds the tabs and hides the
        // error layout again.
        ApiServer.setFailing("/api2/list", -1);
        down.findViewById(R.id.reload).performClick();
        waitFor(() -> tabs(down).getTabCount() > 1);
        assertEquals(View.GONE, err.getVisibility());

        // an index without its ad settings, then an empty list: the error layout, not a lasting load
        ApiServer.data().add("ad", new JsonObject());
        NewHomePageActivity badIndex = home();
        waitFor(() -> badIndex.findViewById(R.id.err).getVisibility() == View.VISIBLE);
        // The empty ad object from the step before is still in place, so this activity gets both
        // the bad index and an empty title list.
        ApiServer.data().add("titles", new JsonArray());
        NewHomePageActivity empty = home();
        waitFor(() -> empty.findViewById(R.id.err).getVisibility() == View.VISIBLE);
        // The most recent dialog must be closed by now, so no dialog is left over the error
        // layout.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 13: write permission granted -> appupdate -> dialog; coercive 1 downloads with progress and starts the installer. */
    @Test
    public void updateAtStartDownloadsAndInstalls() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity starts, so the start-up check goes
        // straight to the update request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewHomePageActivity home = home();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the progress dialog opened by the positive button exist
        // before it is looked up.
        idle();
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prgtxt);
        // The activity finishing marks the end of the download, and only then is the progress text
        // read, expecting the full 100 of 100.
        waitFor(home::isFinishing);
        assertEquals("100/100", progress.getText().toString());
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must be non-empty in the download directory, not merely created.
        assertTrue(new File(StoragePaths.downloadDir, "thumei-1.1.apk").length() > 0);
    }

    /** Job 13: permission refused -> toast; coercive 2 -> browser; any other -> DuskyService downloads and installs. */
    @Test
    public void updateBranches() {
        NewHomePageActivity home = home();
        // Without the permission, the start-up check asks for it. That request is taken off the
        // queue so later getNextStartedActivity calls see only the browser or installer intents.
        shadowOf(home).getNextStartedActivity(); // the permission request
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result is fed straight into the handler, with the same request code each time,
        // rather than through a system prompt.
        home.onRequestPermissionsResult(1111, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.homepage_writepermission), ShadowToast.getTextOfLatestToast());

        // The served version data is changed before the grant, so the check that the grant
        // triggers sees coercive 2.
        ApiServer.data().getAsJsonObject("version").addProperty("coercive", "2");
        home.onRequestPermissionsResult(1111, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/download/thumei-1.1.apk", browser.getDataString());

        // The service is created before the update is accepted so the download branch that uses it
        // can run, and it is destroyed at the end.
        ServiceController<DuskyService> service = Robolectric.buildService(DuskyService.class).create();
        ApiServer.data().getAsJsonObject("version").addProperty("coercive", "0");
        // The browser-branch dialog is dismissed first, so the wait below can only match a dialog
        // opened by this third check.
        ShadowDialog.getLatestDialog().dismiss();
        home.onRequestPermissionsResult(1111, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent queued, so the next line can still take it and read its type.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(home).getNextStartedActivity().getType());
        service.destroy();
    }

    /** Job 14: one back press toasts; a second one within 2 s exits. */
    @Test
    public void backTwiceExits() {
        NewHomePageActivity home = home();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly with one reused event. The two presses run back to back,
        // well inside the two-second window.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.homepage_tuichu), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
