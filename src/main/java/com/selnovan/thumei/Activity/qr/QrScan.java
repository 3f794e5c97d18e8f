/*
 * Entry point for scanning. init stores one QrConfig in ConfigHolder for the process. scan stores
 * the caller's ResultHandler there, replacing any earlier one, then starts CaptureActivity.
 */
package com.selnovan.thumei.Activity.qr;

import android.content.Context;
import android.util.Log;

import com.selnovan.thumei.Activity.qr.ui.CaptureActivity;

public class QrScan {
    private static QrScan instance;
    private static final String TAG = QrScan.class.getSimpleName();

    private QrConfig config;

    public static QrScan getInstance() {
        if (instance == null) {
            synchronized (QrScan.class) {
                if (instance == null) {
                    instance = new QrScan();
                }
            }
        }
        return instance;
    }

    /**
     * Null is rejected. A second call with any config only logs a warning and keeps the first, so
     * the configuration is set once.
     */
    public void init(QrConfig config) {
        if (config == null) {
            throw new IllegalArgumentException(
                    "QrScan configuration can not be initialized with null");
        }
        if (this.config == null) {
            this.config = config;
            ConfigHolder.getInstance().setConfig(config);
        } else {
            Log.w(TAG, "Try to initialize QrScan which had already been initialized before. "
                    + "To re-init QrScan with new configuration call QrScan.destroy() at first.");
        }
    }

    public void scan(Context context,ResultHandler handler) {
        ConfigHolder.getInstance().setHandler(handler);
        CaptureActivity.start(context);
    }
}
