package com.selnovan.thumei.Design.vsView;

/**
 * @program: THUMEI
 * @description: 通知提示项目
 **/
public class NoticeItem {
    /**
     * Text that NoticeAdapter.bindView puts into the ad_title view.
     */
    private String title;

    public String getTitle() {
        return title;
    }

}
