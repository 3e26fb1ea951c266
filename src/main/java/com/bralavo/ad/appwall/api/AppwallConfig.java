/*
 * Holds ten int settings for the app-wall screen and carries them through a Parcel, so they can
 * travel in an Intent extra to the activity and on into each tab's arguments. Each value is used
 * as an Android resource id. The activity treats a value of 1 or less (0 for the underline color)
 * as unset and falls back to its own resources.
 */
package com.bralavo.ad.appwall.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：App墙自定义页面配置。
 *
 *
 */
public class AppwallConfig implements Parcelable {
	private int titleBackgroundColor;
	private int tabBackgroundColor;
	private int tabTextColor;
	private int titleColor;
    private int backRes;
    private int downloadColor;

    private int titleText;
    private int tabTextColorNormal;
    private int underLineColor;
    /**
     * Has no setter here; it only gets a value from a parcel and is read back through
     * getmOrientation.
     */
    private int reserved;
	
	public int getmTitleBackgroundColor() {
		return titleBackgroundColor;
	}
	public void setmTitleBackgroundColor(int mTitleTextColor) {
		this.titleBackgroundColor = mTitleTextColor;
	}
	public int getmTabBackgroundColor() {
		return tabBackgroundColor;
	}
	public void setmTabBackgroundColor(int mTabTextColor) {
		this.tabBackgroundColor = mTabTextColor;
	}
	public int getmTabTextColor() {
		return tabTextColor;
	}
	public void setmTabTextColor(int mTabTextColor) {
		this.tabTextColor = mTabTextColor;
	}

    public int getmTitleColor() {
        return titleColor;
    }

    public void setmTitleColor(int mTitleColor) {
        this.titleColor = mTitleColor;
    }
    public int getmBackRes() {
        return backRes;
    }

    public void setmBackRes(int mBackRes) {
        this.backRes = mBackRes;
    }
    public int getmDownloadColor() {
        return downloadColor;
    }

    public void setmDownloadColor(int mDownloadColor) {
        this.downloadColor = mDownloadColor;
    }
	/**
	 * Writes the ten fields in a fixed order that createFromParcel reads back one by one; adding,
	 * removing or reordering a field on one side alone shifts every later value into the wrong
	 * field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(titleColor);
        out.writeInt(titleText);
        out.writeInt(backRes);
        out.writeInt(downloadColor);
		out.writeInt(titleBackgroundColor);
		out.writeInt(tabBackgroundColor);
        out.writeInt(reserved);
		out.writeInt(tabTextColor);
        out.writeInt(tabTextColorNormal);
        out.writeInt(underLineColor);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<AppwallConfig> CREATOR = new Creator<AppwallConfig>() {
		  
        @Override
        public AppwallConfig createFromParcel(Parcel source) {
        	// Starts from a fresh object with every field 0, then fills each field in the same
        	// order writeToParcel wrote it.
        	AppwallConfig be = new AppwallConfig();
        	be.titleColor = source.readInt();
            be.titleText = source.readInt();
            be.backRes = source.readInt();
            be.downloadColor = source.readInt();
        	be.titleBackgroundColor = source.readInt();
        	be.tabBackgroundColor = source.readInt();
            be.reserved = source.readInt();
        	be.tabTextColor = source.readInt();
            be.tabTextColorNormal = source.readInt();
            be.underLineColor = source.readInt();
            return be;
        }

        @Override
        public AppwallConfig[] newArray(int size) {
            return new AppwallConfig[size];  
        }  
    };

    public int getmTitleText() {
        return titleText;
    }

    public void setmTitleText(int mTitleText) {
        this.titleText = mTitleText;
    }

    public int getmTabTextColorNormal() {
        return tabTextColorNormal;
    }

    public void setmTabTextColorNormal(int mTabTextColorNormal) {
        this.tabTextColorNormal = mTabTextColorNormal;
    }

    public int getmUnderLineColor() {
        return underLineColor;
    }

    public void setmUnderLineColor(int mUnderLineColor) {
        this.underLineColor = mUnderLineColor;
    }

    /**
     * Returns the reserved field, the seventh value in the parcel order; with no setter it stays 0
     * unless the object came from a parcel carrying a value there.
     */
    public int getmOrientation() {
        return reserved;
    }
}
