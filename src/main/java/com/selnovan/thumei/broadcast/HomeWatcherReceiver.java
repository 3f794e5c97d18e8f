/*
 * Calls its listener when a close-system-dialogs broadcast carries the reason "homekey"; other
 * reasons and actions are ignored.
 */
package com.selnovan.thumei.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to the close-system-dialogs broadcast and reports the home key to its listener.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * Stays null until setHomeKeyListener is called, and home presses received before then are
     * dropped.
     */
    private HomeKeyListener homeKeyListener;

    public interface HomeKeyListener {
        void onHomeKeyPressed();
    }

    public void setHomeKeyListener(HomeKeyListener listener) {
        this.homeKeyListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Comparing from the constant's side means a missing reason extra gives false instead
            // of throwing.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) && homeKeyListener != null) {
                homeKeyListener.onHomeKeyPressed();
            }
        }
    }
}
