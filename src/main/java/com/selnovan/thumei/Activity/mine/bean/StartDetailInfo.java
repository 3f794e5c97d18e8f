package com.selnovan.thumei.Activity.mine.bean;

/**
 * One title of an actor's search answer, read with Gson.
 */
public class StartDetailInfo {
    private String title;
    private int id;
    private String cover;

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }
}
