package com.selnovan.thumei.Activity.mine.bean;

/**
 * One star of the hotwords answer, read with Gson.
 */
public class StarInfo {
    private String word;
    private String img;
    private int _id;

    public String getWord() {
        return word;
    }

    public String getImg() {
        return img;
    }

    public int get_id() {
        return _id;
    }
}
