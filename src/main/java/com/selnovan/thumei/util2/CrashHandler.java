/*
 * Records crashes to text files on external storage before letting the app die. init must run
 * before any crash: it remembers the previous default handler, installs this single shared
 * instance in its place, and keeps the application context that writeSystemInfo later reads. On an
 * uncaught exception the report is written first. The remembered handler then gets the exception,
 * or the process is killed if there was none.
 */
package com.selnovan.thumei.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Computed once when the class loads, from the external storage root.
     */
    private static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/imvideo/log/";

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            dumpCrashInfo(e);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        e.printStackTrace();

        // Handing on to the previous handler keeps its usual crash handling; without one, the
        // process is ended directly.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    private void dumpCrashInfo(Throwable e) throws IOException {
        // Nothing is written unless external storage reports mounted; the exception still reaches
        // the handlers afterwards.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
            return;
        }
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date(current));

        // The file name is crash, then the yyyyMMddHHmmss timestamp, then .txt.
        File file = new File(logDir + "crash" + time + ".txt");
        try {
            PrintWriter writer = new PrintWriter(
                    new BufferedWriter(new FileWriter(file)));
            writer.print(e.getMessage());
            writer.print("-----------------");
            writer.print(e.toString());
            writer.println(time);
            writeSystemInfo(writer);
            writer.println();
            e.printStackTrace(writer);
            writer.close();

        } catch (Exception ex) {
            Log.e("CrashHandler", "dump crash info failed");
        }

    }

    /**
     * Writes one line each: the app version as name_code, the OS as release_SDK level, then
     * manufacturer, model and CPU ABI.
     */
    private void writeSystemInfo(PrintWriter writer) throws PackageManager
            .NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        writer.print("App Version: ");
        writer.print(packageInfo.versionName);
        writer.print('_');
        writer.println(packageInfo.versionCode);
        //System info
        writer.print("OS Version: ");
        writer.print(Build.VERSION.RELEASE);
        writer.print("_");
        writer.println(Build.VERSION.SDK_INT);
        writer.print("Vendor: ");
        writer.println(Build.MANUFACTURER);
        writer.print("Model: ");
        writer.println(Build.MODEL);
        writer.print("CPU ABI: ");
        writer.println(Build.CPU_ABI);
    }
}
