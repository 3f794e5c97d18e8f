/*
 * Plain data holder for one advertisement entry: an id, cover, publisher, time, message, title,
 * url and a pinfen value, each read and written through getters and setters. The url is the only
 * field fixed at construction, so the two constructors decide it. isEmpty looks only at title and
 * url.
 */
package com.selnovan.thumei.Source.advertisement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Task {
    @Nullable
    private String title;

    @NonNull
    private String id;

    @Nullable
    private String publisher;

    @Nullable
    private String time;

    @Nullable
    private String msg;

    @Nullable
    private String cover;

    @Nullable
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getPublisher() {
        return publisher;
    }

    @Nullable
    public String getTime() {
        return time;
    }

    @Nullable
    public String getMsg() {
        return msg;
    }

    /**
     * Final with no setter, so the value chosen by the constructor is permanent: "" from the
     * no-arg constructor, or whatever the full constructor receives.
     */
    @Nullable
    private final String url;

    @Nullable
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getCover() {
        return cover;
    }



    public Task(@NonNull String id, String cover, String publisher, String time, String msg, String title, String url) {
        this.id = id;
        this.cover = cover;
        this.publisher = publisher;
        this.time = time;
        this.msg = msg;
        this.title = title;
        this.url = url;
    }

    /**
     * Every other field starts null and url is "", so isEmpty returns true until a non-empty title
     * is set.
     */
    public Task() {
        url = "";
    }

    /**
     * True only when both are null or "", e.g. title "" with url null gives true, while title "a"
     * gives false whatever url is; all other fields are ignored.
     */
    public boolean isEmpty() {
        return (title == null || title.equals("")) &&
                (url == null || url.equals(""));
    }

    @Override
    public String toString() {
        return "Task with msg " + msg;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setCover(@Nullable String cover) {
        this.cover = cover;
    }

    public void setPublisher(@Nullable String publisher) {
        this.publisher = publisher;
    }

    public void setTime(@Nullable String time) {
        this.time = time;
    }

    public void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }


    /**
     * Not touched by either constructor, so it stays null until setPinfen is called.
     */
    private String pinfen;

    public String getPinfen() {
        return pinfen;
    }

    public void setPinfen(String pinfen) {
        this.pinfen = pinfen;
    }
}
