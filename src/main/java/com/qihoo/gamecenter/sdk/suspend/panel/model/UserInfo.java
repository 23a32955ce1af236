/*
 * Plain holder for the panel's user. Only the nickname and the two avatar fields have getters; the
 * remaining fields can only be set.
 */
package com.qihoo.gamecenter.sdk.suspend.panel.model;

/**
 * The user shown on the floating panel.
 */
public class UserInfo {
    private String qid;
    private String nick;
    private String avatar;
    private String avatarLarge;
    private String wordScore;
    private String wordInvite;
    private String mobile;

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public void setWordScore(String wordScore) {
        this.wordScore = wordScore;
    }

    public void setWordInvite(String wordInvite) {
        this.wordInvite = wordInvite;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
