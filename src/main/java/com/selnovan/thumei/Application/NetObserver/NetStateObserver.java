package com.selnovan.thumei.Application.NetObserver;

/**
 * @program: THUMEI
 * @description: 网络状态观察接口
 **/

public interface NetStateObserver {
    /**
     * Receives the new network state as an int code.
     */
    void onNetStateChanged(int state);
}
