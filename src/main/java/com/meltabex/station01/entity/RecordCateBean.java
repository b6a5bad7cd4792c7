/*
 * Holds one record category: a cate key, a display name and an int type.
 */
package com.meltabex.station01.entity;




public final class RecordCateBean {

    public final String getCate() {
        return this.cate;
    }

    public final void setCate(String cate) {
        this.cate = cate;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    private String cate;

    private String name;
    /**
     * type starts at 1, not 0, so an object that never receives a type still reads as 1.
     */
    private int type = 1;

}
