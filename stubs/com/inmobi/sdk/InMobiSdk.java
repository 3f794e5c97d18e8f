// Stand-in for the InMobi SDK entry point: init keeps the context and account id, setLogLevel the
// log level. No network is reached; see com.inmobi.ads for the ad stand-ins.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    public enum LogLevel { NONE, DEBUG }

    private static Context context;
    private static String accountId;
    private static LogLevel logLevel = LogLevel.NONE;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.context = context.getApplicationContext();
        InMobiSdk.accountId = accountId;
    }

    public static void setLogLevel(LogLevel logLevel) {
        InMobiSdk.logLevel = logLevel;
    }
}
