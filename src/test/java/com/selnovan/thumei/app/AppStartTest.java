/*
 * Checks app start and app-wide behaviour with DeviceApp as the application. DeviceApp seeds
 * ANDROID_ID, sends uncaught exceptions into a static list and hands an interstitial ad before the
 * real onCreate runs. The tests read what start-up stored in the dusky preferences and in files.
 * They follow RootActivity's and NewWelcome's routing through the intents those activities start,
 * and send connectivity broadcasts while counting toasts. They also replay leave-and-return cycles
 * on the home page against InMobiInterstitial.dismissShown, and crash a thread to find its log
 * file.
 */
package com.selnovan.thumei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.InMobiInterstitial;
import com.selnovan.thumei.Activity.RootActivity;
import com.selnovan.thumei.Activity.mine.activity.GestureLoginActivity;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.Activity.newhomepage.NewWelcome;
import com.selnovan.thumei.Activity.qr.ConfigHolder;
import com.selnovan.thumei.Application.DuskyApplication;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.PrefsHelper;
import com.selnovan.thumei.util2.CrashHandler;

import apiserver.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1-6: app start, launcher, welcome, network toast, leaving the app, crash log. */
@Config(application = AppStartTest.DeviceApp.class)
public class AppStartTest extends AppTest {

    /** The real app on a device that has an ANDROID_ID, a crash handler and an ad to serve. */
    public static class DeviceApp extends DuskyApplication {
        /**
         * Static so that the crash test can read it. It collects every throwable the default
         * handler receives, and in this document only the crash test clears it.
         */
        static final List<Throwable> passedOn = new ArrayList<>();

        @Override
        public void onCreate() {
            // Written before super.onCreate so that start-up finds this ANDROID_ID; job 1 expects
            // it back in the dusky preferences.
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            // Installed before super.onCreate, so anything start-up installs afterwards sees this
            // one as the current default. Job 6 expects a thread's uncaught exception to end up
            // here after its crash log is written.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
            // Handed before start-up so the ad requested at start can be ready; job 5 depends on
            // it.
            InMobiInterstitial.handAd(true);
            super.onCreate();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test // job 1
    public void appStartSavesDeviceFactsAndRegistersReceivers() throws Exception {
        SharedPreferences dusky = app.getSharedPreferences("dusky", 0);
        // Robolectric builds a fresh application for each test, so onCreate has run exactly once
        // and count must be 1. Note the stored key is spelled ScreenHight.
        assertEquals(1, dusky.getInt("count", 0));
        assertTrue(dusky.getInt("ScreenWidth", 0) > 0 && dusky.getInt("ScreenHight", 0) > 0);
        assertEquals("a1b2c3d4", dusky.getString("ANDROID_ID", null));
        // The installation id is read straight from the INSTALLATION file. Its 36 characters are
        // the length of a standard dashed UUID string (32 hex digits plus 4 dashes), and the same
        // text must be stored as Dusky_ID.
        String id = new String(Files.readAllBytes(new File(app.getFilesDir(), "INSTALLATION").toPath()));
        assertEquals(36, id.length());
        assertEquals(id, dusky.getString("Dusky_ID", null));

        ShadowApplication sa = shadowOf(app);
        // Start-up must bind exactly one service and register the three receivers below. Job 5
        // expects the system-dialog and screen-off receivers to be gone once a home page is
        // destroyed.
        assertEquals(1, sa.getBoundServiceConnections().size());
        assertTrue(sa.hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(sa.hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
        assertTrue(sa.hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        assertTrue(new File(app.getCacheDir(), "password").isDirectory());
        assertEquals("扫一扫", ConfigHolder.getInstance().getTitleText(app.getResources()));
    }

    @Test // job 2: both privacy and reset -> gesture login, else home
    public void rootActivityRoutes() {
        // With privacy accepted and reset not set, RootActivity is expected to start the home page
        // and finish itself.
        PrefsHelper.setPrivacyAccepted(true);
        ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class).setup();
        assertEquals(NewHomePageActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());

        // Privacy is still accepted from the first launch, so this second launch has both flags
        // set and must route to gesture login.
        PrefsHelper.setReset(true);
        c = Robolectric.buildActivity(RootActivity.class).setup();
        assertEquals(GestureLoginActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test // job 3
    public void welcomeOpensHomeAfterFiveSeconds() {
        NewWelcome w = Robolectric.buildActivity(NewWelcome.class).setup().get();
        ViewGroup shown = (ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("视频", ((TextView) shown.getChildAt(1)).getText().toString());
        // 4900 ms stays short of five seconds, so nothing may have started yet. The next 200 ms
        // brings the total to 5100 ms, past the 5000 ms mark, and the home page must then have
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(w).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(NewHomePageActivity.class.getName(),
                shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    /**
     * Sets the active network, broadcasts a connectivity change and returns the running toast
     * count joined to the latest toast text, so each assertion shows both whether a new toast
     * appeared and what it said. For example, a repeated WiFi change returns 1当前为WiFi网络 again
     * because the count stayed at 1.
     */
    private String netChange(NetworkInfo info) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return ShadowToast.shownToastCount() + ShadowToast.getTextOfLatestToast();
    }

    /**
     * The network is always reported as available; only its type, subtype and connected state
     * vary.
     */
    private static NetworkInfo net(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(null, type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test // job 4: each network type toasts once; the same type again stays quiet
    public void networkChangeToasts() {
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // Across eight calls the count rises from 1 to 6. The repeated WiFi call and the repeated
        // no-connection call add no toast. EDGE, HSPA, LTE and NR each add one, with NR getting
        // the unknown-network text. A null active network must count as the same state as a
        // disconnected one.
        assertEquals("1当前为WiFi网络", netChange(net(ConnectivityManager.TYPE_WIFI, 0, true)));
        assertEquals("1当前为WiFi网络", netChange(net(ConnectivityManager.TYPE_WIFI, 0, true)));
        assertEquals("2当前为2G网络", netChange(net(mobile, TelephonyManager.NETWORK_TYPE_EDGE, true)));
        assertEquals("3当前为3G网络", netChange(net(mobile, TelephonyManager.NETWORK_TYPE_HSPA, true)));
        assertEquals("4当前为4G网络", netChange(net(mobile, TelephonyManager.NETWORK_TYPE_LTE, true)));
        assertEquals("5当前为未知网络", netChange(net(mobile, TelephonyManager.NETWORK_TYPE_NR, true)));
        assertEquals("6当前无网络连接", netChange(net(mobile, TelephonyManager.NETWORK_TYPE_LTE, false)));
        assertEquals("6当前无网络连接", netChange(null));
    }

    @Test // job 5: home key or screen off, then back on the home page -> interstitial
    public void leavingTheAppShowsInterstitialOnReturn() {
        idle(); // the ad asked for at start is ready
        ApiServer.setFailing("*", 0); // the home page's content doesn't matter here
        ActivityController<NewHomePageActivity> home = Robolectric.buildActivity(NewHomePageActivity.class).setup();
        assertFalse(InMobiInterstitial.dismissShown());

        // Screen-off counts as leaving; the full pause-to-resume cycle is what brings the home
        // page back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        home.pause().stop().restart().start().resume();
        assertTrue(InMobiInterstitial.dismissShown()); // dismissing asks for the next ad
        idle();
        home.pause().stop().restart().start().resume(); // not away since: no second one
        assertFalse(InMobiInterstitial.dismissShown());

        Robolectric.buildActivity(NewWelcome.class).setup(); // another screen resumed: not away
        // recentapps is also a close-system-dialogs broadcast, but no interstitial is expected for
        // it here; only reason homekey below produces one.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        home.pause().stop().restart().start().resume();
        assertFalse(InMobiInterstitial.dismissShown());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        home.pause().stop().restart().start().resume();
        assertTrue(InMobiInterstitial.dismissShown());

        // Destroying the home page must unregister both receivers that track leaving.
        home.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

        home = Robolectric.buildActivity(NewHomePageActivity.class).setup(); // a new home page tracks leaving again
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        home.pause().stop().restart().start().resume();
        assertTrue(InMobiInterstitial.dismissShown());
    }

    @Test // job 6
    public void crashIsLoggedThenPassedOn() throws Exception {
        // passedOn is static and can hold throwables from earlier tests in the same JVM, so it is
        // emptied before this crash.
        DeviceApp.passedOn.clear();
        // nanoTime makes the message unique, so a crash log left by an earlier run in the same
        // directory can't match.
        String boom = "boom" + System.nanoTime();
        Thread t = new Thread(() -> {
            throw new IllegalStateException(boom);
        });
        t.start();
        // join returns only after the thread has died, and its uncaught exception is handled
        // before that, so passedOn can be read straight away.
        t.join();
        assertEquals(boom, DeviceApp.passedOn.get(0).getMessage());
        // the handler keeps the external storage path of the test that loaded its class
        Field logDir = CrashHandler.class.getDeclaredField("logDir");
        logDir.setAccessible(true);
        String text = "";
        // Every file whose name starts with crash is read. The last one whose text begins with the
        // message, the dashes and the exception line is kept; any other file leaves text
        // unchanged.
        for (File log : new File((String) logDir.get(null)).listFiles((d, n) -> n.startsWith("crash"))) {
            String s = new String(Files.readAllBytes(log.toPath()));
            text = s.startsWith(boom + "-----------------java.lang.IllegalStateException: " + boom) ? s : text;
        }
        // text doubles as the failure message, so a mismatch prints the log that was found.
        assertTrue(text, text.contains("App Version: 1.0_1"));
    }
}
