/*
 * An immutable pair of ids, fixed at construction and read back through getters. Neither id is
 * checked for null or emptiness.
 */
package com.mivono.charge.events;

/**
 * Posted when a comment under a community post is long-pressed, to delete it: the post's id and
 * the comment's id.
 */
public class TalkDelEvent {
    private String content_id;
    private String comment_id;

    public TalkDelEvent(String content_id, String comment_id) {
        this.content_id = content_id;
        this.comment_id = comment_id;
    }

    public String getContent_id() {
        return content_id;
    }

    public String getComment_id() {
        return comment_id;
    }
}
