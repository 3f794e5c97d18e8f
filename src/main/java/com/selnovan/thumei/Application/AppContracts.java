/*
 * Callback through which AppBootstrap shows toasts and subscribes or unsubscribes itself for
 * network-state changes.
 */
package com.selnovan.thumei.Application;

import com.selnovan.thumei.Application.NetObserver.NetStateObserver;

public interface AppContracts {
    interface AppCallback {
        void showToast(String msg);

        void addNetObserver(NetStateObserver observer);

        void removeNetObserver(NetStateObserver observer);
    }
}
