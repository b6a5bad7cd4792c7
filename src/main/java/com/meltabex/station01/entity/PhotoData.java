/*
 * Holds one picked media item, image or video, with its Uri, path, size, dimensions, duration and
 * the picker's selection state, and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the same fields in the same order, and CREATOR is
 * the hook Android uses to rebuild instances. clickIndex is not part of the parcel.
 */
package com.meltabex.station01.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoData implements Parcelable {
    /**
     * 资源名
     */
    private String name;
    /**
     * 资源Uri
     */
    private Uri uri;
    /**
     * 资源路径
     */
    private String path;
    /**
     * 资源创建时间
     */
    private long time;
    /**
     * 资源的宽度
     */
    private int width;
    /**
     * 资源的高度
     */
    private int height;
    /**
     * 资源类型
     */
    private String type;
    /**
     * 资源大小
     */
    private long size;
    /**
     * 资源时长
     */
    private long duration;
    /**
     * 是否选中了当前资源
     */
    private boolean selected;
    /**
     * 是否选中原图按钮
     */
    private boolean selectedOriginal;
    /**
     * 点击列表的位置
     */
    private int clickIndex = 0;
    /**
     * 压缩后的地址
     */
    private String compressPath;

    /**
     * 压缩前的地址
     */
    private String pressPath;

    /**
     * 旋转角度
     */
    private int orientation = 0;

    /**
     * Leaves every field at its default: null references, zero numbers and false flags, with
     * clickIndex and orientation at 0.
     */
    public PhotoData() {
    }

    /**
     * Argument order (size, duration, then type) differs from the field order, so callers must
     * follow this signature. Both selection flags start false, and compressPath, pressPath,
     * clickIndex and orientation keep their defaults until their setters run.
     */
    public PhotoData(String name, Uri uri, String path, long time, int width, int height, long size, long duration, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.time = time;
        this.width = width;
        this.height = height;
        this.type = type;
        this.size = size;
        this.duration = duration;
        this.selected = false;
        this.selectedOriginal = false;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isSelectedOriginal() {
        return selectedOriginal;
    }

    public int getClickIndex() {
        return clickIndex;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedOriginal(boolean selectedOriginal) {
        this.selectedOriginal = selectedOriginal;
    }

    public void setClickIndex(int clickIndex) {
        this.clickIndex = clickIndex;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getPressPath() {
        return pressPath;
    }

    public void setPressPath(String pressPath) {
        this.pressPath = pressPath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one list must be
     * mirrored in the other, or every later value is read from the wrong offset.
     */
    public PhotoData(Parcel in) {
        // The Uri class loader is passed so the nested Parcelable can be rebuilt.
        uri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        path = in.readString();
        type = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
        time = in.readLong();
        // Each flag travels as one byte, and any non-zero byte reads back as true.
        selected = in.readByte() != 0;
        selectedOriginal = in.readByte() != 0;
        pressPath = in.readString();
        compressPath = in.readString();
        // clickIndex is not read here, so an unparceled copy has 0 there.
        orientation = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild PhotoData objects from a
     * Parcel, so it must stay public static final.
     */
    public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
        @Override
        public PhotoData createFromParcel(Parcel in) {
            return new PhotoData(in);
        }

        @Override
        public PhotoData[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new PhotoData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Uri goes first as a nested Parcelable, with flags passed on; a null uri is written
        // as a null marker and reads back as null.
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeLong(time);
        // true becomes byte 1 and false becomes byte 0, matching the != 0 test on read.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (selectedOriginal ? 1 : 0));
        dest.writeString(pressPath);
        dest.writeString(compressPath);
        dest.writeInt(orientation);
    }


}
