/*
 * Base class for the user-data DAOs: it opens the SQLite file in the workspace database directory,
 * builds or upgrades its schema and releases handles. openDatabase opens or creates the file on
 * every call and keeps the newest handle in a field; getReadableDatabase and getWritableDatabase
 * both go through it. createTables builds the schema from scratch and upgradeDatabase applies
 * version steps. Each closes the database it is given and records a schema version through
 * FileUtil.saveDbVersion.
 */
package com.obsavel.videoeditor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;

public class UserDatabase {
    /**
     * File that saveDbVersion records the schema version in; it ends in .dat, unlike the .db file
     * that openDatabase opens.
     */
    public static final String DB_PATH = GalleryPaths.getWorkspaceDatabaseDir() + "VideoShowUserDB.dat";
    private SQLiteDatabase database;
    private Context context;

    /**
     * Returns null if opening throws; callers that use the result directly then fail inside their
     * own try blocks.
     */
    public SQLiteDatabase openDatabase() {

        try {
            String databaseFilename = null;
            File dirFile = null;
            databaseFilename = GalleryPaths.getWorkspaceDatabaseDir() + "VideoShowUserDB.db";
            dirFile = new File(databaseFilename);
            if (dirFile != null) {
                database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            }
            return database;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SQLiteDatabase getReadableDatabase() {
        return openDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return openDatabase();
    }

    public UserDatabase(Context context) {
        this.context = context;
    }

    /**
     * Creates the current schema and records it as version 6. The material_music_history table is
     * not made here; its DAO creates it on demand.
     */
    public void createTables(SQLiteDatabase db) {
        if (null == db) {
            return;
        }
        //文件下载表
        createFileDownLogTable(db);

        //草稿箱——工程文件表
        createDrafboxTables(db);

        //历史音乐表
        db.execSQL(VideoEditorPrefs.getProperty("music_history"));

        //音乐库分类
        db.execSQL(VideoEditorPrefs.getProperty("music_category"));

        db.close();
        FileUtil.saveDbVersion(DB_PATH, 0x6);
    }

    /**
     * Runs each step whose threshold is at or above editingVersion, in order, then stores
     * diskVersion. Example: editingVersion 3 with diskVersion 6 adds log_id, creates
     * music_category and adds music_id, skipping the first three steps. Nothing is done when
     * editingVersion is already at least diskVersion.
     */
    public void upgradeDatabase(SQLiteDatabase db, int editingVersion, int diskVersion) {
        if (null == db) {
            return;
        }
        if (editingVersion >= diskVersion) {
            return;
        }
        //文件下载表
        if (editingVersion <= 0x0) {
            createFileDownLogTable(db);
        }

        //草稿箱——工程文件表
        if (editingVersion <= 0x1) {
            createDrafboxTables(db);
        }

        //历史音乐表
        if (editingVersion <= 0x2) {
            db.execSQL(VideoEditorPrefs.getProperty("music_history"));
        }

        //文件下载表增加log_id
        if (editingVersion <= 0x3) {
            addLogIdColumn(db);
        }

        //音乐库分类
        if (editingVersion <= 0x4) {
            db.execSQL(VideoEditorPrefs.getProperty("music_category"));
        }

        //文件下载表增加音乐id
        if (editingVersion <= 0x5) {
            addMusicIdColumn(db);
        }

        db.close();
        FileUtil.saveDbVersion(DB_PATH, diskVersion);
    }

    /**
     * createFileDownLogTable already defines log_id, so this alter fails on a table created in the
     * same upgrade; the error is caught and only printed.
     */
    public void addLogIdColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table filedownlog add log_id varchar(50) default ''");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like addLogIdColumn, this fails harmlessly when filedownlog was created with music_id
     * already present.
     */
    public void addMusicIdColumn(SQLiteDatabase db) {
        try {
            db.execSQL("alter table filedownlog add music_id integer default '0'");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createFileDownLogTable(SQLiteDatabase db) {
        if (null == db) {
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog ("
                + "material_id INTEGER PRIMARY KEY not null, music_id INTEGER,downpath VARCHAR(256), savepath VARCHAR(256), log_id VARCHAR(50), icon VARCHAR(256),"
                + "savename VARCHAR(256), material_name VARCHAR(256), material_type INTEGER,"
                + "material_vercode INTEGER,material_price DOUBLE,material_paper VARCHAR(256),material_detail VARCHAR(2000),material_pub_time VARCHAR(100),material_is_new INTEGER,material_pic VARCHAR(256),material_sort INTEGER,item_list VARCHAR(3000),is_first_url INTEGER,"
                + "filesize INTEGER, downlength INTEGER, "
                + "downstate INTEGER,downstateheader INTEGER)");
    }

    public void createDrafboxTables(SQLiteDatabase db) {
        if (null == db) {
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS drafbox_prj ("
                + "draf_id INTEGER primary key autoincrement," + " file_path VARCHAR(256), editor_time BIGINT(30),"
                + "show_pic_path VARCHAR(256), show_time BIGINT(30))");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_drafboxprj_showtime on drafbox_prj (show_time)");
    }

    /**
     * Locks on this object while releasing. endTransaction is attempted and any error from it
     * ignored, then the database and the cursor are each closed in their own try, so a failure in
     * one does not skip the other.
     */
    protected void closeResources(SQLiteDatabase db, Cursor cursor) {
        synchronized (this) {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                }
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
