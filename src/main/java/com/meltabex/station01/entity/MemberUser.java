/*
 * Plain holder for a member's face, member_id, nickname and username, with one getter and one
 * setter per field and no checks; NewsBean keeps one of these in its memberid field.
 */
package com.meltabex.station01.entity;

/**
 * 用户类
 */
public final class MemberUser {

    private String face;
    private String member_id;
    private String nickname;
    private String username;

    /**
     * Leaves all four fields null until the setters run.
     */
    public MemberUser() {
    }

    public final String getFace() {
        return face;
    }

    public final void setFace(String face) {
        this.face = face;
    }

    public final String getMember_id() {
        return member_id;
    }

    public final void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
