/*
 * Plain data holder whose setters store values as given, with no checks or copies; only title and
 * description can be read back.
 */
package com.zalvovel.model;

/**
 * Mutable holder for one feed's fields; each field stays null until its setter is called.
 */
public class FeedInfo {
    private String url;
    private String title;
    private String description;
    private String author;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
