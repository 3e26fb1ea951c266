/*
 * SQLite helper for a database named "uniplayer" at schema version 2, with tables for a video info
 * cache, a private list, likes and an installation id. One writable handle is kept in db:
 * openDatabase creates it only when it is absent, and closeDatabase closes it and sets it back to
 * null. The installation read and write each open, use and close that handle within a single call.
 * The installation id is stored as a row of a table whose text column has the same name as the
 * table.
 */
package com.obsavel.videoeditor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    Context context = null;
    /**
     * Shared handle used by the installation methods; it is null whenever the database is closed.
     */
    public SQLiteDatabase db = null;

    public AppDatabaseHelper(Context context) {
        super(context, "uniplayer", null, 2);
        this.context = context;
    }

    /**
     * Reuses an existing handle, so a second call while the database is open does nothing.
     */
    public void openDatabase() {
        if (db == null) {
            this.db = this.getWritableDatabase();
        }
    }

    public void closeDatabase() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public final String likesTableName = "table_likes";

    @Override
    public void  onCreate(SQLiteDatabase db) {
        /**
         * 创建视频信息缓存表
         */
        db.execSQL("CREATE TABLE  IF NOT EXISTS videoInfoCache"
                + "(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,"
                + "video_duration TEXT,video_scale TEXT,thumbnail_url TEXT,video_framerate TEXT,video_bitrate TEXT)");
        /**
         * 创建private list缓存表
         */
        db.execSQL(
                "CREATE TABLE  IF NOT EXISTS privateList" + "(_id INTEGER PRIMARY KEY autoincrement,video_name INTEGER,video_size INTEGER,"
                        + "video_namereal TEXT,video_path TEXT,thumbnail_url TEXT,mime_type TEXT)");
        db.execSQL(createLikesTableSql());
        db.execSQL(createInstallationTableSql());

    }

    /**
     * Any version change drops the video cache, private list and likes tables, then runs the
     * installation CREATE statement.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists videoInfoCache");
        db.execSQL("drop table if exists privateList");
        db.execSQL(dropLikesTableSql());
        db.execSQL(createInstallationTableSql());
    }


    public final String installationTableName = "installation";

    /**
     * A null id returns before the database is opened. Otherwise the table is dropped and
     * recreated before the insert, so after a successful save it holds one row with the latest id.
     * Errors are printed and swallowed, and the handle is closed in the finally block.
     */
    public void saveInstallationId(String installationId) {
        if (installationId == null) {
            return;
        }
        openDatabase();
        try {

            db.execSQL(dropInstallationTableSql());
            db.execSQL(createInstallationTableSql());
            ContentValues cv = new ContentValues();
            // The key is installationTableName because createInstallationTableSql names the text
            // column after the table.
            cv.put(installationTableName, installationId);
            db.insert(installationTableName, null, cv);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * The loop returns on its first row, so the result is the first row's value. It is null when
     * the table is empty or the query throws, for example when the table does not exist. The
     * finally block closes the cursor and the handle even after the early return.
     */
    public String getInstallationId() {
        openDatabase();
        Cursor cursor = null;
        String installationId = null;
        try {
            cursor = db.query(installationTableName, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                installationId = cursor.getString(cursor.getColumnIndex(installationTableName));
                return installationId;
            }
            return null;
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
    }

    private String dropLikesTableSql() {
        return "drop table if exists " + likesTableName;
    }

    /**
     * Builds "create table table_likes(id integer primary key autoincrement,videourl
     * text,likestate integer,userid text,videoowner text)" with no IF NOT EXISTS clause.
     */
    private String createLikesTableSql() {
        String sql = "create table " + likesTableName;
        sql += "(";
        sql += "id integer primary key autoincrement,";
        sql += "videourl text,";
        sql += "likestate integer,";
        sql += "userid text,";
        sql += "videoowner text";
        sql += ")";
        return sql;
    }

    private String dropInstallationTableSql() {
        return "drop table if exists " + installationTableName;
    }

    /**
     * Builds "create table installation(id integer primary key autoincrement,installation text)".
     */
    private String createInstallationTableSql() {
        String sql = "create table " + installationTableName;
        sql += "(";
        sql += "id integer primary key autoincrement,";
        sql += installationTableName + " text";
        sql += ")";
        return sql;
    }
}
