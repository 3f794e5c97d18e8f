/*
 * Turns each connectivity-change broadcast into one of six network codes and passes it to
 * DuskyApplication.dispatchNetworkType. getNetworkType checks for a connection first, then Wi-Fi,
 * then sorts mobile subtypes into 2G, 3G and 4G groups. Anything else falls through to 5,
 * including non-Wi-Fi, non-mobile types and unlisted mobile subtypes.
 */
package com.selnovan.thumei.Application.NetObserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selnovan.thumei.Application.DuskyApplication;

/**
 * @program: THUMEI
 * @description: 网络变化广播, 把网络类型交给Application分发
 * 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G, 5 未知
 **/
public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            DuskyApplication.getInstance().dispatchNetworkType(getNetworkType(context));
        }
    }

    private int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is not connected both give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // For example, an HSPAP connection returns 3 and LTE returns 4, while a mobile subtype
            // not listed here returns 5.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
            }
        }
        return 5;
    }
}
