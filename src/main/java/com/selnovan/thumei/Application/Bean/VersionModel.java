package com.selnovan.thumei.Application.Bean;

import java.io.Serializable;

/**
 * The "d" object of the appupdate answer, parsed by Gson (field names are the JSON keys).
 * Serializable because it travels to DuskyService inside the update broadcast.
 */
public class VersionModel implements Serializable {
    private String update;
    private String version;
    private String url;
    private String news;
    private String direct_install_url;
    private String coercive;
    private String size;

    public String getUpdate() {
        return update;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getNews() {
        return news;
    }

    public String getDirect_install_url() {
        return direct_install_url;
    }

    public String getCoercive() {
        return coercive;
    }

    public String getSize() {
        return size;
    }
}
