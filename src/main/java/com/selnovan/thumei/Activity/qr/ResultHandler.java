package com.selnovan.thumei.Activity.qr;

import android.content.Context;

/**
 * 扫描结果接口
 */
public interface ResultHandler {
    /**
     * 处理扫描结果
     * @param context
     *      上下文
     * @param result
     *      扫描结果
     */
    void handle(Context context, String result);
}
