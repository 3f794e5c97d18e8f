package com.selnovan.thumei.Activity.newhomepage.bean;

/**
 * One related video from the "relations" list, parsed with Gson. plog is its plot.
 */
public class AboutInfo {

    private String title;
    private String plog;
    private String cover;
    private int id;

    public String getTitle() {
        return title;
    }

    public String getPlog() {
        return plog;
    }

    public String getCover() {
        return cover;
    }

    public int getId() {
        return id;
    }
}
