package com.selnovan.thumei.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.selnovan.thumei.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Base of the job tests: the app (DuskyApplication) under Robolectric, with the API server
 * stand-in on loopback and the JVM pointed at it; ads answer "no fill" unless a test hands one in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void pointAtServer() {
        ApiServer.pointJvmAtMe();
        ApiServer.reset();
        // StoragePaths and FileProvider fix the external storage folder once per run, when first
        // used: every test's external storage is that folder, mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(StoragePaths.downloadDir).getParentFile().getParentFile().toPath());
    }

    @After
    public void clearHooks() {
        InMobiNative.handAd(null);
        InMobiInterstitial.handAd(false);
        InMobiBanner.handAd(false);
        // The app installs its crash handler at every start; don't let them chain across tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs what the main looper has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers come on OkHttp's threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
