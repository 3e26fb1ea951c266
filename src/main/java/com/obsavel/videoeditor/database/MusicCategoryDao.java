/*
 * Stores each music-library category's version code in the music_category table, keyed by category
 * id. saveMusicCategory upserts the row and reports the code it replaced; if its first query
 * fails, it creates the table from the VideoEditorPrefs schema text and retries.
 * getMusicCategoryVerCode reads the stored code. Each call opens its own database handle and
 * releases it with closeResources.
 */
package com.obsavel.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.gsonentity.MusicCategory;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

/**
* @ClassName MusicCategoryDao
* @Description 音频库分类信息dao
*
*/
public class MusicCategoryDao extends UserDatabase {


    public MusicCategoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the previously stored ver_code and then overwrites it with the category's current
     * one, so a caller can compare old and new. Example: with 3 stored and a category at version
     * 5, this returns 3 and leaves 5 in the row. A first insert or any error returns 0.
     */
    public int saveMusicCategory(MusicCategory musicCategory) {
        SQLiteDatabase database = getReadableDatabase();
        String queryNewMaterialSql =
                String.format("select * from %s where _id='%s'", "music_category", musicCategory.getId());

        Cursor c = null;
        int is_new = 0;
        try {
            try {
                c = database.rawQuery(queryNewMaterialSql, null);
            } catch (SQLiteException e) {
                // A failed query is treated as a missing table: create it and query again, with a
                // second failure ending in the outer catch.
                database.execSQL(VideoEditorPrefs.getProperty("music_category"));
                c = database.rawQuery(queryNewMaterialSql, null);
            }
            ContentValues contentValues = toContentValues(musicCategory);
            if (c.getCount() > 0) {
                //更新数据库记录
                c.moveToFirst();
                // The old code must be taken from the cursor before update runs, since the update
                // replaces it.
                is_new = fromCursor(c).getVer_code();
                database.update("music_category", contentValues, " _id = ? ",
                        new String[] { "" + musicCategory.getId() });
                return is_new;
            } else {
                //插入新记录
                database.insert("music_category", null, contentValues);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeResources(database, c);
        }
    }

    /**
     * Returns 0 for an unknown id, a missing table or any error, the same value saveMusicCategory
     * gives for a newly inserted row.
     */
    public int getMusicCategoryVerCode(int id) {
        SQLiteDatabase database = null;
        Cursor c = null;
        try {
            database = getWritableDatabase();
            String queryMaterialSql = String.format("select * from %s where _id='%s'", "music_category", id);
            c = database.rawQuery(queryMaterialSql, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                return fromCursor(c).getVer_code();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeResources(database, c);
        }
        return 0;
    }

    /**
     * Only id and ver_code are persisted; no other MusicCategory field is stored.
     */
    private ContentValues toContentValues(MusicCategory musicCategory) {
        ContentValues values = new ContentValues();
        values.put("_id", musicCategory.getId());
        values.put("ver_code", musicCategory.getVer_code());
        return values;
    }

    private MusicCategory fromCursor(Cursor c) {
        MusicCategory musicCategory = new MusicCategory();
        musicCategory.setId(c.getInt(c.getColumnIndex("_id")));
        musicCategory.setVer_code(c.getInt(c.getColumnIndex("ver_code")));
        return musicCategory;
    }

}
