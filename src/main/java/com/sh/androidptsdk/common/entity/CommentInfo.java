package com.sh.androidptsdk.common.entity;

/**
 * The "comment" entry of the dynamic config (extends.comment): the rating prompt's title.
 */
public class CommentInfo {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
