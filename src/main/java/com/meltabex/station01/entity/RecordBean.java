/*
 * Plain holder for one record entry: an id, the match id it belongs to, a title, image and video
 * strings, and created and updated time strings. Every accessor just reads or writes its field,
 * with no checks.
 */
package com.meltabex.station01.entity;




public final class RecordBean {

    public final String getCreated_at() {
        return this.created_at;
    }

    public final void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final int getMatch_id() {
        return this.match_id;
    }

    public final void setMatch_id(int match_id) {
        this.match_id = match_id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getUpdated_at() {
        return this.updated_at;
    }

    public final void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public final String getVideo() {
        return this.video;
    }

    public final void setVideo(String video) {
        this.video = video;
    }

    /**
     * Both timestamps are kept as unparsed strings, so any formatting or comparison is left to the
     * caller.
     */
    private String created_at;
    private int id;

    private String image;
    /**
     * match_id is a plain int and reads 0 when never set.
     */
    private int match_id;

    private String title;

    private String updated_at;

    private String video;

}
