/*
 * Response wrapper whose data is an AppChatStatusBean holding an int status, a notice string and
 * an int channels. Only the inner bean implements Parcelable, so it can be written into a Parcel
 * and rebuilt through CREATOR, while the outer wrapper cannot. A bean made with the no-argument
 * constructor starts with status 0 and channels -1. A bean rebuilt from a Parcel takes whatever
 * values were written.
 */
package com.meltabex.station01.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppChatStatusData extends BaseResData{

    private AppChatStatusBean data;

    public AppChatStatusBean getData() {
        return data;
    }

    public void setData(AppChatStatusBean data) {
        this.data = data;
    }

    public static class AppChatStatusBean implements Parcelable {

        private int status=0;
        private String notice;
        private int channels=-1;

        public int getChannels() {
            return channels;
        }

        public String getNotice() {
            return notice;
        }

        public int getStatus() {
            return status;
        }

        public void setChannels(int channels) {
            this.channels = channels;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setStatus(int status) {
            this.status = status;
        }


        @Override
        public int describeContents() {
            // Zero flags no special contents such as file descriptors, since the bean writes only
            // two ints and a string.
            return 0;
        }

        /**
         * Status, notice and channels are written, so a copy rebuilt through CREATOR keeps all
         * three values.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.status);
            dest.writeString(this.notice);
            dest.writeInt(this.channels);
        }

        public AppChatStatusBean() {
        }

        /**
         * Reads must follow the exact order of writeToParcel: status, then notice, then channels.
         */
        public AppChatStatusBean(Parcel in) {
            this.status = in.readInt();
            this.notice = in.readString();
            this.channels = in.readInt();
        }

        /**
         * Android looks up this static CREATOR field to rebuild beans. createFromParcel delegates
         * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
         */
        public static final Creator<AppChatStatusBean> CREATOR = new Creator<AppChatStatusBean>() {
            @Override
            public AppChatStatusBean createFromParcel(Parcel source) {
                return new AppChatStatusBean(source);
            }

            @Override
            public AppChatStatusBean[] newArray(int size) {
                return new AppChatStatusBean[size];
            }
        };
    }
}
