/*
 * Describes one media folder both as a row of the xUtils table "imageInfo" and as a Parcelable.
 * Only fields marked Column are stored in the table. writeToParcel and the Parcel constructor must
 * list the same fields in the same order, and CREATOR rebuilds objects through that constructor.
 */
package com.obsavel.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "imageInfo")
public class ImageInfo implements Parcelable {

    //<editor-fold desc="字段">
    // 文件夹ID
    @Column(name = "dbId", isId = true, autoGen = true)
    public int dbId;
    /**
     * Separate from dbId, which the database fills in on insert because it is autoGen.
     */
    @Column(name = "id")
    public int id;
    // 映像目录
    @Column(name = "displayName")
    public String displayName;
    // 映像路径
    @Column(name = "path")
    public String path;
    // 映像目录绝对路径
    @Column(name = "abs_path")
    public String absPath;
    // 映像目录中的图片/视频数量
    @Column(name = "pictureCount")
    public int pictureCount = 0;
    // 类型
    @Column(name = "type")
    public int type;
    // 更改时间
    @Column(name = "modifyTime")
    public long modifyTime;
    /**
     * Neither a column nor parcelled, so this list comes back null after a database load or a
     * parcel round trip.
     */
    public List<ImageDetail> images;
    public int index;

    /**
     * These four have no Column, so the table does not keep them; only the parcel carries them.
     */
    public int hidden;
    public int locked;
    public int sortOrder;
    public long sizeBytes;
    //</editor-fold>

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {

        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public ImageInfo() {
    }

    //<editor-fold desc="构造器">
    public ImageInfo(Parcel source) {
        // 以下数据请按顺序读出
        dbId = source.readInt();
        id = source.readInt();
        displayName = source.readString();
        path = source.readString();
        absPath = source.readString();
        pictureCount = source.readInt();
        type = source.readInt();
        modifyTime = source.readLong();
        hidden = source.readInt();
        locked = source.readInt();
        sortOrder = source.readInt();
        sizeBytes = source.readLong();
    }
    //</editor-fold>

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must match the read at the same position with the same type, so a new field
        // is added to both methods at the same position.
        dest.writeInt(dbId);
        dest.writeInt(id);
        dest.writeString(displayName);
        dest.writeString(path);
        dest.writeString(absPath);
        dest.writeInt(pictureCount);
        dest.writeInt(type);
        dest.writeLong(modifyTime);
        dest.writeInt(hidden);
        dest.writeInt(locked);
        dest.writeInt(sortOrder);
        dest.writeLong(sizeBytes);
    }

}
