package com.selnovan.thumei.Activity.DetailPlay.Bean;

/**
 * The "result" object of the detail response, parsed with Gson. requestDetail also fills one by
 * hand as the placeholder for a failed load.
 */
public class DetailInfo {

    private String actor;
    private String content;
    private String cover;
    private String diretor;
    private int id;
    private String source;
    private String title;

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDiretor(String diretor) {
        this.diretor = diretor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
