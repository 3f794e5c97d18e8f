/*
 * Runs as a bound, sticky service with a local broadcast receiver that takes command intents
 * carrying a serializable HashMap under "CMD" and routes each one by its "part" entry to a
 * resources, music or update handler. The receiver is registered in onCreate and unregistered in
 * onDestroy, which also cancels the timer. An update command stores a VersionModel in
 * latestVersion and starts a background thread that has ApkDownloader download and install the
 * APK.
 */
package com.selnovan.thumei.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.selnovan.thumei.Application.Bean.VersionModel;
import com.selnovan.thumei.R;
import com.selnovan.thumei.download.ApkDownloader;
import com.selnovan.thumei.util.ReceiverConstants;

import java.util.HashMap;
import java.util.Timer;

public class DuskyService extends Service {

    private final IBinder binder = new LocalBinder();
    public BroadcastReceiver commandReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read with an unchecked cast; when an intent has no CMD extra the result
            // is null and the check below drops the intent.
            HashMap<String,Object> CMD=(HashMap<String,Object>)intent.getSerializableExtra("CMD");
            if(CMD!=null){
                String part=(String)CMD.get("part");
                // A part value that matches no case falls through the switch and has no effect.
                if(!part.equals(""))
                {
                    switch (part){
                        case "Resources":
                            handleResources(CMD);
                            break;
                        case "Music":
                            handleMusic(CMD);
                            break;
                        case "Update":
                            startUpdate(CMD);
                            break;
                    }
                }
            }
        }
    };
    private Timer timer = new Timer();
    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter(ReceiverConstants.receiverTag);
        // Only the app's own screens send these commands, so other apps cannot reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        timer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println("调用者退出了");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // recreation runs onCreate again, which registers the command receiver once more.
        return START_STICKY;
    }

    private void handleResources(HashMap<String,Object> CMD){
        if(CMD!=null){
            String type=(String)CMD.get("type");
            switch (type)
            {
                case "LoadResources":
                    break;
            }
        }
    }

    private void handleMusic(HashMap<String,Object> CMD ){
        if(CMD!=null){
            String type=(String)CMD.get("type");
            switch (type)
            {
                case "Play":
                    String filename=(String)CMD.get("filename");
                    boolean isLooping=(Boolean)CMD.get("looping");
                    break;
                case "Stop":

                    break;
                case "Resume":
                    break;
                case "Pause":
                    break;
            }
        }
    }

    /**
     * Returned from onBind; it declares no members, so a bound client gets only the binder object.
     */
    public class LocalBinder extends Binder {

    }


    /**
     * This value persists across calls: a command whose type is not "update" leaves it as it was,
     * and the download below still starts if an earlier update set it.
     */
    VersionModel latestVersion;
    public void startUpdate(HashMap<String,Object> CMD){
        if(CMD!=null){
            String type=(String)CMD.get("type");
            switch (type)
            {
                case "update":
                    latestVersion=(VersionModel)CMD.get("VersionModel");
                    break;
            }
        }
        if(latestVersion!=null) {
            // The download runs on its own thread so that onReceive, which LocalBroadcastManager
            // delivers on the main thread, is not blocked; getSize must hold a decimal integer
            // string for parseInt.
            new Thread() {
                public void run() {
                    new ApkDownloader().downloadAndInstall(latestVersion.getUrl(),
                            getResources().getString(R.string.app_name),
                            Integer.parseInt(latestVersion.getSize()), DuskyService.this);
                }


            }.start();
        }
    }



}
