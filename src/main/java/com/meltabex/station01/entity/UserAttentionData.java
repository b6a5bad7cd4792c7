/*
 * Response wrapper whose data is a UserAttentionEntity: a list of TVUser entries with a count and
 * a next value.
 */
package com.meltabex.station01.entity;

import com.meltabex.station01.entity.live.TVUser;

import java.util.List;

/**
 * @description: 我的关注数据
 */
public class UserAttentionData extends BaseResData {

    private UserAttentionEntity data;

    public UserAttentionEntity getData() {
        return data;
    }

    public void setData(UserAttentionEntity data) {
        this.data = data;
    }

    /**
     * count and next are ints that read 0 when never set. The list stays null until setList runs
     * and is returned without copying.
     */
    public static class UserAttentionEntity {

        private int count;
        private int next;
        private List<TVUser> list;

        public int getCount() {
            return count;
        }

        public List<TVUser> getList() {
            return list;
        }

        public int getNext() {
            return next;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setList(List<TVUser> list) {
            this.list = list;
        }

        public void setNext(int next) {
            this.next = next;
        }
    }
}
