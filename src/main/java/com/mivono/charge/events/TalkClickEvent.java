/*
 * An immutable event: its three values are fixed in the constructor and only read back, so a
 * subscriber sees exactly what the poster passed. None of them is checked, so any may be null.
 */
package com.mivono.charge.events;

/**
 * Posted when a comment under a community post is tapped, to reply to it: the post's id, the id of
 * the comment replied to and the nickname of its writer.
 */
public class TalkClickEvent {
    private String content_id;
    private String to_comment_id;
    private String nickname;

    public TalkClickEvent(String content_id, String to_comment_id, String nickname) {
        this.content_id = content_id;
        this.to_comment_id = to_comment_id;
        this.nickname = nickname;
    }

    public String getContent_id() {
        return content_id;
    }

    public String getTo_comment_id() {
        return to_comment_id;
    }

    public String getNickname() {
        return nickname;
    }
}
