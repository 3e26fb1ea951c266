// Stand-in for the Bralavo/MP ad SDK's SQLite helper: holds the "ad" (cached campaigns) and "cachedao" (cached packages) tables.
package com.ralnorio.common.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    protected DatabaseHelper(Context context) {
        super(context, "bralavo_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ad (id TEXT, placementid TEXT, tab INTEGER, package_name TEXT, title TEXT, body TEXT,"
                + " app_size TEXT, image_size TEXT, icon_a TEXT, image_a TEXT, impression_url TEXT, n_url TEXT, click_url TEXT,"
                + " only_im TEXT, ts INTEGER, cltype TEXT, lktype INTEGER, star REAL, uct INTEGER, pct INTEGER, ifpc INTEGER,"
                + " ads_id INTEGER, cta TEXT, ica INTEGER, offer_type INTEGER, imua INTEGER, clua INTEGER, dl_st_track TEXT,"
                + " dl_ed_track TEXT, il_track TEXT, rip TEXT, rua TEXT)");
        db.execSQL("CREATE TABLE cachedao (pkgname TEXT, cachetime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }
}
