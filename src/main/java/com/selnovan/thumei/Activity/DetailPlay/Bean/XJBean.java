/*
 * One episode grid entry: label text, URL and selection flag.
 */
package com.selnovan.thumei.Activity.DetailPlay.Bean;

public class XJBean {

    public String jishu;
    public String playurl;
    public boolean isCheck;
}
