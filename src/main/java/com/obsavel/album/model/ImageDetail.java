package com.obsavel.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "imageDetailInfo")
public class ImageDetail implements Parcelable {

    //<editor-fold desc="字段">
    // 图片ID
    @Column(name = "dbId", isId = true, autoGen = true)
    public int dbId;
    @Column(name = "id")
    public int id;
    // 文件绝对路径
    @Column(name = "path")
    public String path;
    @Column(name = "md5Path")
    public String md5Path;
    // 图片顺序
    public int position;
    // 图片时间
    @Column(name = "time")
    public long time;
    // 图片时间
    @Column(name = "date")
    public String date;
    // 图片最后修改时间
    @Column(name = "time_modified")
    public long timeModified;
    // 图片名称
    @Column(name = "name")
    public String name;
    // 所属日期组
    @Column(name = "section")
    public int section = 0;
    // 媒体类型
    @Column(name = "mediatype")
    public int mediaType;
    // 添加时间
    @Column(name = "addTime")
    public long addTime;
    // 图片类型
    @Column(name = "imageType")
    public int imageType;
    // 是否删除
    @Column(name = "isDelete")
    public int isDeleted;
    // 文件大小
    @Column(name = "size")
    public long size;
    // 最喜欢时间
    @Column(name = "favouriteTime")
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
