/*
 * Holds one dated moments entry as a row of the xUtils table "momentsInfo" and as a Parcelable.
 * The parcel carries the seven Column fields, written and read in one fixed order. index and
 * imageList travel neither way and are only set in memory.
 */
package com.obsavel.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "momentsInfo")
public class MomentsInfo implements Parcelable {

    //<editor-fold desc="字段">
    //主键
    @Column(name = "dbId", isId = true, autoGen = true)
    public int dbId;

    // 标题日期
    @Column(name = "dateStr")
    public String dateStr;

    // 图片路径
    @Column(name = "imagePath")
    public String imagePath;

    // 图片数量
    @Column(name = "pictureCount")
    public int pictureCount;
    // 删除状态
    @Column(name = "isDeleted")
    public int isDeleted;

    // 是否为草稿
    @Column(name = "isDraft")
    public int isDraft;
    // 草稿保存路径
    @Column(name = "draftPath")
    public String draftPath;

    /**
     * Not a column and not parcelled, so it is reset to 0 on load or unparcel.
     */
    public int index;
    // 图片列表数据
    public List<ImageDetail> imageList;

    //</editor-fold>

    public static final Creator<MomentsInfo> CREATOR = new Creator<MomentsInfo>() {

        @Override
        public MomentsInfo createFromParcel(Parcel source) {
            return new MomentsInfo(source);
        }

        @Override
        public MomentsInfo[] newArray(int size) {
            return new MomentsInfo[size];
        }
    };

    public MomentsInfo() {
    }

    //<editor-fold desc="构造器">
    public MomentsInfo(Parcel source) {
        // Reads must follow writeToParcel exactly: int, three strings interleaved as written, then
        // ints and draftPath last.
        dbId = source.readInt();
        dateStr = source.readString();
        imagePath = source.readString();
        pictureCount = source.readInt();
        isDeleted = source.readInt();
        isDraft = source.readInt();
        draftPath = source.readString();
    }

    //</editor-fold>

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dbId);
        dest.writeString(dateStr);
        dest.writeString(imagePath);
        dest.writeInt(pictureCount);
        dest.writeInt(isDeleted);
        dest.writeInt(isDraft);
        dest.writeString(draftPath);
    }

}
