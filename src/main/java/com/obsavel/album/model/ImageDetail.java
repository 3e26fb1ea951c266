package com.obsavel.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.a.d.a.a_2;
import org.a.d.a.b_2;

@b_2(a = "imageDetailInfo")
public class ImageDetail implements Parcelable {

    //<editor-fold desc="字段">
    // 图片ID
    @a_2(a = "dbId", c = true)
    public int dbId;
    @a_2(a = "id")
    public int id;
    // 文件绝对路径
    @a_2(a = "path")
    public String path;
    @a_2(a = "md5Path")
    public String md5Path;
    // 图片顺序
    public int position;
    // 图片时间
    @a_2(a = "time")
    public long time;
    // 图片时间
    @a_2(a = "date")
    public String date;
    // 图片最后修改时间
    @a_2(a = "time_modified")
    public long timeModified;
    // 图片名称
    @a_2(a = "name")
    public String name;
    // 所属日期组
    @a_2(a = "section")
    public int section = 0;
    // 媒体类型
    @a_2(a = "mediatype")
    public int mediaType;
    // 添加时间
    @a_2(a = "addTime")
    public long addTime;
    // 图片类型
    @a_2(a = "imageType")
    public int imageType;
    // 是否删除
    @a_2(a = "isDelete")
    public int isDeleted;
    // 文件大小
    @a_2(a = "size")
    public long size;
    // 最喜欢时间
    @a_2(a = "favouriteTime")
    public long favouriteTime;
    // 选中标记 (0 = 未选中)
    public long rank;
    // 拍摄时间
    public long takenTime;
    // 已归入某个时刻
    public int momentFlag;
    // 所属相册名
    public String bucketName;
    //</editor-fold>

    public static final Creator<ImageDetail> CREATOR = new Creator<ImageDetail>() {

        @Override
        public ImageDetail createFromParcel(Parcel source) {
            return new ImageDetail(source);
        }

        @Override
        public ImageDetail[] newArray(int size) {
            return new ImageDetail[size];
        }
    };

    public ImageDetail() {
    }

    //<editor-fold desc="构造器">
    public ImageDetail(Parcel source) {
        id = source.readInt();
        path = source.readString();
        md5Path = source.readString();
        position = source.readInt();
        time = source.readLong();
        date = source.readString();
        timeModified = source.readLong();
        name = source.readString();
        section = source.readInt();
        mediaType = source.readInt();
        addTime = source.readLong();
        imageType = source.readInt();
        isDeleted = source.readInt();
        size = source.readLong();
        favouriteTime = source.readLong();
        dbId = source.readInt();
        rank = source.readLong();
    }
    //</editor-fold>

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(md5Path);
        dest.writeInt(position);
        dest.writeLong(time);
        dest.writeString(date);
        dest.writeLong(timeModified);
        dest.writeString(name);
        dest.writeInt(section);
        dest.writeInt(mediaType);
        dest.writeLong(addTime);
        dest.writeInt(imageType);
        dest.writeInt(isDeleted);
        dest.writeLong(size);
        dest.writeLong(favouriteTime);
        dest.writeInt(dbId);
        dest.writeLong(rank);
    }

}
