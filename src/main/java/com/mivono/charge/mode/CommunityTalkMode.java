/*
 * Carries one comment as thirteen independent fields, each with a plain getter and setter; the
 * class links no comments together, so any threading by root, to_comment_id or level is done by
 * whoever reads the fields.
 */
package com.mivono.charge.mode;

/**
 * One comment under a community post. level 0 is a comment on the post itself; other
 * levels are replies to to_nick_name.
 */
public class CommunityTalkMode extends Mode {
    private String nick_name;
    private String addtime;
    private String comment_id;
    private String content;
    private String content_id;
    /**
     * An int flag rather than a boolean, so any value the setter gets is kept; it is 0 until set.
     */
    private int is_owner_comment;
    /**
     * Defaults to 0 when never set, so an unset level cannot be told apart from a level-0 comment.
     */
    private int level;
    private String root;
    private String to_user_id;
    private String user_id;
    /**
     * Together with to_user_id and to_comment_id it names the target of a reply; all three are
     * independent strings, each null unless set.
     */
    private String to_nick_name;
    private String to_comment_id;
    /**
     * A second time string beside addtime; the two are kept separately and neither is derived from
     * the other.
     */
    private String time;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public int getIs_owner_comment() {
        return is_owner_comment;
    }

    public void setIs_owner_comment(int is_owner_comment) {
        this.is_owner_comment = is_owner_comment;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTo_nick_name() {
        return to_nick_name;
    }

    public void setTo_nick_name(String to_nick_name) {
        this.to_nick_name = to_nick_name;
    }

    public String getTo_comment_id() {
        return to_comment_id;
    }

    public void setTo_comment_id(String to_comment_id) {
        this.to_comment_id = to_comment_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
