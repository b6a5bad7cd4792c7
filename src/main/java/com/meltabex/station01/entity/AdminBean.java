package com.meltabex.station01.entity;

/**
 * Whether the current user manages the chat that a message row is shown in. Message views
 * read it when building their pop-up menu; a missing bean counts as not an admin.
 */
public class AdminBean {

    private boolean isAdmin;

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
