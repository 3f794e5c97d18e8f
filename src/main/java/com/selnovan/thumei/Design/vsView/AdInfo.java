/*
 * Exposes a title and url through getters only, and nothing in this class assigns them.
 */
package com.selnovan.thumei.Design.vsView;

public class AdInfo {
    private String title,url;
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
