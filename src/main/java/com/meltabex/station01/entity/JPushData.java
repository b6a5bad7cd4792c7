package com.meltabex.station01.entity;

/** A match push's payload, as far as the push routing reads it: the anchor (member_id) whose room it names, if any. */
public class JPushData {
    private String member_id;

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
}
