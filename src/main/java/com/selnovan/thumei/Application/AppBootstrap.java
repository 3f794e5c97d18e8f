/*
 * Starts app-wide background work when the application is created. It registers for connectivity
 * broadcasts, binds the background service, and subscribes to network-state changes through the
 * AppCallback. It also records screen size, launch count and device ids in the private "dusky"
 * preferences, mirrored in AppConfig fields. stop undoes the receiver, the binding and the
 * observer registration made by start. Network type codes reaching onNetStateChanged become a
 * toast through the same callback.
 */
package com.selnovan.thumei.Application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selnovan.thumei.Application.AppContracts.AppCallback;
import com.selnovan.thumei.Application.NetObserver.NetReceiver;
import com.selnovan.thumei.Application.NetObserver.NetStateObserver;
import com.selnovan.thumei.Application.config.AppConfig;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Service.DuskyService;
import com.selnovan.thumei.util.InstallationId;

/**
 * App启动时引导程序,包括网络变化监听,service
 */
public class AppBootstrap implements NetStateObserver {
    private NetReceiver netReceiver;
    private DuskyService duskyService;
    private AppCallback callback;
    private Application application;

    public AppBootstrap(Application appContext, AppCallback callback) {
        this.application = appContext;
        this.callback = callback;
    }

    /**
     * The save steps at the end must run in this order. saveScreenMetrics stores the current size
     * before incrementLaunchCount reloads AppConfig from the preferences. saveDuskyId then
     * receives the id that reload put in AppConfig.duskyId, and saveAndroidId refreshes the id
     * last.
     */
    public void start() {
        // register netReceiver
        netReceiver = new NetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // netReceiver is only set here, so stop skips unregistering while it is null.
        application.registerReceiver(netReceiver, intentFilter);

        Intent intent = new Intent(application, DuskyService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        application.bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        // Registering this object lets every network type change passed to the callback's
        // observers reach onNetStateChanged.
        callback.addNetObserver(this);

        //保存屏幕参数
        saveScreenMetrics();
        //统计app打开次数
        incrementLaunchCount();
        //产生唯一id
        saveDuskyId();
        //保存ANDROID_ID
        saveAndroidId();
    }

    public void stop() {
        //反注册
        application.unbindService(serviceConnection);
        if (netReceiver != null) {
            application.unregisterReceiver(netReceiver);
        }
        callback.removeNetObserver(this);
    }

    public void saveScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;
        SharedPreferences sp = application.getSharedPreferences("dusky", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ScreenWidth", AppConfig.screenWidth);
        editor.putInt("ScreenHight", AppConfig.screenHeight);
        // commit writes synchronously, so the values are stored before start continues. The
        // "ScreenHight" key must match the one read in incrementLaunchCount.
        editor.commit();
    }

    public void saveAndroidId() {
        // ANDROID_ID is re-read from the system on every start and replaces whatever
        // incrementLaunchCount loaded.
        AppConfig.androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences sp = application.getSharedPreferences("dusky", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ANDROID_ID", AppConfig.androidId);
        editor.commit();
    }

    public void saveDuskyId() {
        // Whatever InstallationId returns is written back under Dusky_ID, so later launches load
        // it in incrementLaunchCount.
        AppConfig.duskyId = InstallationId.getInstallationId(application, AppConfig.duskyId);
        SharedPreferences sp = application.getSharedPreferences("dusky", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Dusky_ID", AppConfig.duskyId);
        editor.commit();
    }

    public int incrementLaunchCount() {
        SharedPreferences sp = application.getSharedPreferences("dusky", Context.MODE_PRIVATE);
        // A missing key counts as 0, so the first launch stores and returns 1.
        int launch_count = sp.getInt("count", 0);
        // Overwrites AppConfig with stored values. On first launch ANDROID_ID comes back empty and
        // Dusky_ID null, so saveDuskyId creates the installation id.
        AppConfig.screenWidth = sp.getInt("ScreenWidth", 0);
        AppConfig.screenHeight = sp.getInt("ScreenHight", 0);
        AppConfig.androidId = sp.getString("ANDROID_ID", "");
        AppConfig.duskyId = sp.getString("Dusky_ID", null);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("count", launch_count + 1);
        editor.commit();
        return launch_count + 1;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            duskyService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

    };

    @Override
    public void onNetStateChanged(int networkType) {
        // Codes 0 to 5 each pick a string resource. Any other code leaves tip empty, and no toast
        // is shown.
        String tip = "";
        switch (networkType) {
            case 0:
                tip = application.getString(R.string.internet_no);
                break;
            case 1:
                tip = application.getString(R.string.internet_wifi);
                break;
            case 2:
                tip = application.getString(R.string.internet_two);
                break;
            case 3:
                tip = application.getString(R.string.internet_three);
                break;
            case 4:
                tip = application.getString(R.string.internet_four);
                break;
            case 5:
                tip = application.getString(R.string.internet_unkonwn);
                break;
        }
        if (!tip.equals("")) {
            callback.showToast(tip);
        }
    }
}
