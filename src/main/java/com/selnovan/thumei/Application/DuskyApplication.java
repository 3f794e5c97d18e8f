/*
 * Process-wide Application that runs startup work, fans network-type changes out to observers, and
 * shows an interstitial ad after the user leaves the app. onCreate stores the singleton and then
 * runs its init steps in order. AppBootstrap gets this object as its AppCallback, so its toasts
 * and observer registration land here. Home-key and screen-off broadcasts set inBackground and
 * resuming most activities clears it. showInterstitial consumes that flag together with adReady,
 * which the ad listener sets on a successful load and clears on dismissal before loading again.
 */
package com.selnovan.thumei.Application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.Activity.qr.QrConfig;
import com.selnovan.thumei.Activity.qr.QrScan;
import com.selnovan.thumei.Application.AppContracts.AppCallback;
import com.selnovan.thumei.Application.NetObserver.NetStateObserver;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Source.db.CollectionDao;
import com.selnovan.thumei.broadcast.HomeWatcherReceiver;
import com.selnovan.thumei.broadcast.HomeWatcherReceiver.HomeKeyListener;
import com.selnovan.thumei.manager.AppContextManager;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.HashFileStore;
import com.selnovan.thumei.util.PrefsHelper;
import com.selnovan.thumei.util.StoragePaths;
import com.selnovan.thumei.util2.CrashHandler;
import com.flurry.android.FlurryAgent;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DuskyApplication extends Application implements AppCallback, HomeKeyListener {
    /**
     * Set at the start of onCreate; null before the application object is created.
     */
    protected static DuskyApplication instance = null;
    /**
     * -1 matches no code, so the first dispatched type other than -1 always notifies observers.
     */
    private int networkType = -1;
    private List<NetStateObserver> netObservers = new ArrayList<>();

    BlockingQueue<InMobiInterstitial> interstitialQueue = new LinkedBlockingQueue<InMobiInterstitial>();
    BlockingQueue<InMobiNative> nativeAdQueue = new LinkedBlockingQueue<InMobiNative>();

    private InMobiInterstitial interstitialAd;
    private boolean debugMode = false;
    private boolean adShowEnabled = false;
    private boolean adReady = false;

    private BroadcastReceiver screenReceiver;
    private HomeWatcherReceiver homeKeyReceiver = null;
    private AppBootstrap bootstrap;
    /**
     * Set after a home-key press or screen-off. Cleared by showInterstitial, or by resuming an
     * activity other than DetailPlayActivity2 and NewHomePageActivity.
     */
    private boolean inBackground = false;

    public static DuskyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ddm", "新创建，重新创建");
        // Assigned before any init step, so getInstance returns this object during those steps.
        instance = this;
        CrashHandler.getInstance().init(this);
        // initSdks must run before initInMobi and loadInterstitial, because they read stored
        // values through PrefsHelper, which is initialized inside it.
        initSdks();
        initPlaceholder();
        registerLifecycleCallbacks();
        initQrScanner();
        initFlurry();
        initInMobi();
        loadInterstitial();
        // Receivers are registered here and unregistered when NewHomePageActivity is destroyed; a
        // new NewHomePageActivity registers them again.
        initReceivers();
    }

    private void initReceivers() {
        registerHomeKeyReceiver(this);
        registerScreenReceiver();
    }

    private void initPlaceholder() {

    }

    private void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    private void initSdks() {
        initNoop();
        PrefsHelper.init();
        AppContextManager.getInstance().init(this);
        CollectionDao.init(this);
        // AppBootstrap.start calls addNetObserver on this object; netObservers is created by its
        // field initializer, so it already exists here.
        bootstrap = new AppBootstrap(this, this);
        bootstrap.start();
        HashFileStore.init(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        AppUtils.displayHeight = wm.getDefaultDisplay().getHeight();
        AppUtils.displayWidth = wm.getDefaultDisplay().getWidth();

        File qrFile = new File(StoragePaths.qrDir);
        // Creates the QR directory together with any missing parent directories.
        if (!qrFile.exists()) {
            qrFile.mkdirs();
        }
        // The APK downloads are written into this directory.
        new File(StoragePaths.downloadDir).mkdirs();
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i("ddm", "Application,onActivityCreated:" + activity.getClass().getSimpleName());
                // homeKeyReceiver is null only after a NewHomePageActivity was destroyed. The
                // receivers set up in onCreate are therefore not registered twice for the first
                // home activity.
                if (activity instanceof NewHomePageActivity && homeKeyReceiver == null) {
                    initReceivers();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.i("ddm", "Application,onActivityStarted:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i("ddm", "Application,onActivityResumed:" + activity.getClass().getSimpleName() + ",isAdReady:" + adReady);
                // Resuming any other activity counts as the user being back, so no interstitial
                // follows. Returning to DetailPlayActivity2 or NewHomePageActivity keeps the flag
                // for showInterstitial.
                if (!(activity instanceof DetailPlayActivity2) && !(activity instanceof NewHomePageActivity)) {
                    inBackground = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i("ddm", "Application,onActivityPaused:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i("ddm", "Application,onActivityStopped:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i("ddm", "Application,onActivitySaveInstanceState:" + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i("ddm", "activity" + activity.getClass().getSimpleName());
                if (activity instanceof NewHomePageActivity) {
                    Log.i("ddm", "NewHomePageActivity被销毁");
                    // Both receivers were registered on this Application, so they are unregistered
                    // on the same context.
                    unregisterHomeKeyReceiver(DuskyApplication.this);
                    unregisterScreenReceiver();
                }
            }
        });
    }

    private void initQrScanner() {
        // The color and slider arguments are resource ids such as R.color.basewhite, not resolved
        // color values.
        QrConfig config = new QrConfig.Builder(this)
                .setAngleSize(53)
                .setTitleText(getResources().getString(R.string.new_qr_tip2))
                .setTitleSize(18)
                .setTitleColor(R.color.basewhite)
                .setTipText(getResources().getString(R.string.new_qr_tip1))
                .setTipSize(14)
                .setSliderWidth(40)
                .setTipColor(R.color.basewhite)
                .setSliderRes(R.mipmap.capture_add_scanning)
                .setAngleColor(R.color.basewhite)
                .setMaskColor(R.color.black_80)
                .setSliderOffset(0.8f)
                .build();
        QrScan.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("ddm", "application,onTerminate");
        // The platform calls onTerminate only in emulated process environments, so this cleanup
        // may never run on a real device.
        bootstrap.stop();
        bootstrap = null;
    }

    @Override
    public void addNetObserver(NetStateObserver observer) {
        // Duplicates are ignored, so each observer is notified once per change.
        if (!netObservers.contains(observer))
            netObservers.add(observer);
    }

    @Override
    public void removeNetObserver(NetStateObserver observer) {
        if (netObservers != null && netObservers.contains(observer))
            netObservers.remove(observer);
    }

    public void dispatchNetworkType(int networkType) {
        // Observers hear only changes: dispatching 1, 1, 0 notifies for 1 and then for 0.
        // Observers must not add or remove observers from inside onNetStateChanged while this list
        // is being iterated.
        if (this.networkType != networkType) {
            this.networkType = networkType;
            if (netObservers != null && netObservers.size() > 0) {
                for (NetStateObserver observer : netObservers) {
                    observer.onNetStateChanged(networkType);
                }
            }
        }
    }


    @Override
    public void showToast(String message) {
        // Shows a short toast using the application context.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    public void initNoop() {

    }

    private void initInMobi() {
        String id = PrefsHelper.getString("SIDE_KEY");
        // A missing or empty SIDE_KEY falls back to the built-in account id; TextUtils.isEmpty
        // treats null as empty.
        if (TextUtils.isEmpty(id)) {
            InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID");
        } else {
            InMobiSdk.init(this, id);
        }
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
    }

    private void registerScreenReceiver() {
        Log.d("diss", "registerScreen");
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Only screen-off changes state, marking the app as left; the other actions are only
        // logged.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("diss", "onReceive");
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.d("diss", "screen on");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    inBackground = true;
                    Log.d("diss", "screen off");
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    Log.d("diss", "screen unlock");
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent
                        .getAction())) {
                    Log.i("diss", " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
                }
            }
        };
        Log.d("diss", "registerReceiver");
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        Log.d("diss", "unregisterScreen");
        // Nulling the field after unregistering makes repeated calls do nothing.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }


    private void registerHomeKeyReceiver(Context context) {
        Log.i("HomeReceiver", "registerHomeKeyReceiver");
        homeKeyReceiver = new HomeWatcherReceiver();
        // This object is set as the receiver's listener, so its home-key callback arrives in
        // onHomeKeyPressed.
        homeKeyReceiver.setHomeKeyListener(this);
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        Log.i("HomeReceiver", "unregisterHomeKeyReceiver");
        if (null != homeKeyReceiver) {
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    @Override
    public void onHomeKeyPressed() {
        Log.i("ddm", "backToHome:" + inBackground);
        // Marks the app as left, so the next showInterstitial may show an ad.
        inBackground = true;
    }

    /**
     * Shows the ad only if the user left the app (home key or screen off) without resuming a
     * tracked activity, and only once a load has succeeded. The flag is cleared here, so one
     * leave gives at most one interstitial.
     */
    public void showInterstitial() {
        if (inBackground) {
            inBackground = false;
            if (adReady) {
                interstitialAd.show();
            }
        }
    }

    private void loadInterstitial() {
        Log.i("guangg", "setupInterstitial");
        Long defaultInterstitialId = 1475973082314L;
        String interstitialId = PrefsHelper.getString("INTERSTITIAL_ID");
        // An empty stored INTERSTITIAL_ID selects the default id. A non-empty one must parse as a
        // long, or Long.valueOf throws NumberFormatException.
        Long loadID = !TextUtils.isEmpty(interstitialId) ? Long.valueOf(interstitialId) : defaultInterstitialId;
        interstitialAd = new InMobiInterstitial(this, loadID, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial interstitialAd,
                                                  Map<Object, Object> rewards) {
                Log.d("guangg", "onAdRewardActionCompleted " + rewards.size());
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial interstitialAd) {
                Log.d("guangg", "onAdLoadSuccessful");
                Log.d("guangg", "是否显示:" + adShowEnabled);
                // A success counts only when the SDK also reports isReady; otherwise adReady stays
                // false.
                if (interstitialAd.isReady()) {
                    adReady = true;
                } else {
                    Log.d("guangg", "onAdLoadSuccessful inMobiInterstitial not ready");
                }
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial interstitialAd,
                                       InMobiAdRequestStatus requestStatus) {
                // A failed load only logs, and adReady keeps its false value from before the load.
                Log.d("guangg", "Unable to load interstitial ad (error message: " +
                        requestStatus.getMessage());

            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial interstitialAd) {
                Log.d("guangg", "onAdDisplayFailed FAILED");

            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial interstitialAd) {
                Log.d("guangg", "onAdWillDisplay " + interstitialAd);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial interstitialAd) {
                Log.d("guangg", "onAdDisplayed " + interstitialAd);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial interstitialAd) {
                Log.d("guangg", "onAdDismissed " + interstitialAd);
                // Clearing adReady before reloading keeps showInterstitial away from the dismissed
                // ad. loadInterstitial replaces interstitialAd with a new instance.
                adReady = false;
                loadInterstitial();
            }

            @Override
            public void onAdInteraction(InMobiInterstitial ad,
                                        Map<Object, Object> params) {
                Log.d("guangg", "onAdInteraction " + ad);
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial ad) {
                Log.d("guangg", "onUserWillLeaveApplication " + ad);
            }

            @Override
            public void onAdReceived(InMobiInterstitial ad) {
                Log.d("guangg", "onAdReceived");
            }

        });
        // Readiness is reported later through the listener's onAdLoadSucceeded, not by this call.
        interstitialAd.load();
    }

}
