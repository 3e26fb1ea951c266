/*
 * Keeps a per-material record in the material_music_history table, holding only an id and an
 * is_new flag. saveMaterial looks up the row by id, then updates or inserts it; if the lookup
 * fails, it first creates the table from the schema text stored under the same key in
 * VideoEditorPrefs. getMaterial reads one row back. Both open the database through UserDatabase
 * and release it and the cursor in closeResources.
 */
package com.obsavel.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

public class MaterialMusicHistoryDao extends UserDatabase {


    public MaterialMusicHistoryDao(Context context) {
        super(context);
    }

    /**
     * Returns the is_new value the row held before this call, or 0 when the row is new or anything
     * fails. Since toContentValues always writes is_new 0, a row stored with is_new 1 yields 1 on
     * the first call and 0 on every later one.
     */
    public int saveMaterial(Material material) {
        SQLiteDatabase database = getReadableDatabase();
        String queryNewMaterialSql =
                String.format("select * from %s where _id='%s'", "material_music_history", material.getId());

        //判断是否新特效
        Cursor c = null;
        int is_new = 0;
        try {
            try {
                c = database.rawQuery(queryNewMaterialSql, null);
            } catch (SQLiteException e) {
                // A failed query is taken to mean the table is missing, so the table is created
                // and the query run again. A second failure goes to the outer catch and returns 0.
                database.execSQL(VideoEditorPrefs.getProperty("material_music_history"));
                c = database.rawQuery(queryNewMaterialSql, null);
            }
            ContentValues contentValues = toContentValues(material);
            if (c.getCount() > 0) {
                //更新数据库记录
                c.moveToFirst();
                // The old flag has to be read from the cursor before update runs, because the
                // update overwrites it with 0.
                is_new = fromCursor(c).getIs_new();
                database.update("material_music_history", contentValues, " _id = ? ",
                        new String[] { "" + material.getId() });
                return is_new;
            } else {
                //插入新记录
                database.insert("material_music_history", null, contentValues);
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
     * Returns null both when no row matches and on error. This lookup does not create the table,
     * so a missing table also gives null.
     */
    public Material getMaterial(int materialId) {
        SQLiteDatabase database = null;
        Cursor c = null;
        try {
            database = getWritableDatabase();
            String queryMaterialSql = String.format("select * from %s where _id='%s'", "material_music_history", materialId);
            c = database.rawQuery(queryMaterialSql, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                return fromCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeResources(database, c);
        }
        return null;
    }

    private ContentValues toContentValues(Material material) {
        ContentValues values = new ContentValues();
        values.put("_id", material.getId());
        // is_new is never copied from the Material, so any save marks the record as no longer new.
        values.put("is_new", 0);
        return values;
    }

    private Material fromCursor(Cursor c) {
        Material material = new Material();
        material.setId(c.getInt(c.getColumnIndex("_id")));
        material.setIs_new(c.getInt(c.getColumnIndex("is_new")));
        return material;
    }

}
