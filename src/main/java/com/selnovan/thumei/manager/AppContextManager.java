package com.selnovan.thumei.manager;

import android.content.Context;

/**
 * Holds the application context, set once at start by the application.
 */
public class AppContextManager {
    private static AppContextManager instance = new AppContextManager();

    private Context context;

    private AppContextManager() {
    }

    public static AppContextManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
