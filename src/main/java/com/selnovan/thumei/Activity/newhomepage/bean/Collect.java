/*
 * Holds one saved collection: cover image URL, title, actors and id, plus a check flag. The
 * four-argument constructor does not set that flag, so it starts false.
 */
package com.selnovan.thumei.Activity.newhomepage.bean;

/**
 * One saved collection (a row of CollectionDao's table); check is the edit list's selection flag.
 */
public class Collect {
    private String imgurl;
    private String title;
    private String actors;
    private int _id;
    private boolean check;

    public Collect() {
    }

    /**
     * The parameter names differ from the fields: cover fills imgurl, actor fills actors and id
     * fills _id, while check stays false.
     */
    public Collect(String cover, String title, String actor, int id) {
        this.imgurl = cover;
        this.title = title;
        this.actors = actor;
        this._id = id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Only the selection state changes here; the stored fields are untouched.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
