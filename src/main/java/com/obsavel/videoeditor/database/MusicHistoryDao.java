/*
 * Keeps a history of used music tracks in the music_history table, one row per song_id. saveMusic
 * upserts a MusicInfo, using a song id derived from the file path when the track has none, and
 * creates the table when its first query fails. deleteMusicByPath removes rows by path, and
 * getMusicHistoryList pages rows newest first by last_time. toContentValues and fromCursor map
 * between MusicInfo fields and columns, and every method closes its database and cursor through
 * closeResources.
 */
package com.obsavel.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FloatRounder;
import com.obsavel.videoeditor.util.PathUtil;

import java.util.ArrayList;

public class MusicHistoryDao extends UserDatabase {


    public MusicHistoryDao(Context context) {
        super(context);
    }

    public void saveMusic(MusicInfo musicInfo) {
        SQLiteDatabase database = getReadableDatabase();
        // 没有songId时按路径生成，与保存的song_id一致
        String songId;
        // A songId of 0 means the track has no id. The key is then derived from the path with the
        // same call toContentValues uses, so the lookup and the update match the song_id actually
        // stored.
        if (musicInfo.songId == 0L) {
            songId = String.valueOf(PathUtil.getSongIdByPath(musicInfo.path));
        } else {
            songId = String.valueOf(musicInfo.songId);
        }
        String sql =
                String.format("select * from %s where song_id='%s'", "music_history", songId);
        Cursor c = null;
        try {
            try {
                c = database.rawQuery(sql, null);
            } catch (SQLiteException e) {
                // A failed query is treated as a missing table: create it from the schema text and
                // retry once.
                database.execSQL(VideoEditorPrefs.getProperty("music_history"));
                c = database.rawQuery(sql, null);
            }
            ContentValues contentValues = toContentValues(musicInfo);
            if (c.getCount() > 0) {
                //更新数据库记录
                c.moveToFirst();
                // The update rewrites every column from musicInfo, including last_time, so the
                // track's place in the history list follows whatever last_time the caller set.
                database.update("music_history", contentValues, " song_id = ? ",
                        new String[] { songId });
            } else {
                //插入新记录
                database.insert("music_history", null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(database, c);
        }
    }

    /**
     * Deletes every row with this path. The table is not created here; if it is missing, the query
     * fails and the error is only printed.
     */
    public void deleteMusicByPath(String path) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = null;
        try {
            c = database.rawQuery("select * from music_history where path=?",
                    new String[] { String.valueOf(path) });
            if (c.getCount() > 0) {
                c.moveToFirst();
                database.delete("music_history", " path = ? ",
                        new String[] { path });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(database, c);
        }
    }

    /**
     * start is the number of rows to skip and limit the number to return, in SQLite's offset,count
     * form: start 20 with limit 10 returns the 21st to 30th most recent entries. On error the list
     * holds whatever rows were read so far and is never null.
     */
    public ArrayList<MusicInfo> getMusicHistoryList(int start, int limit) {
        ArrayList<MusicInfo> list = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor c = null;
        try {
            database = getWritableDatabase();
            String sql =
                    String.format("select * from %s order by %s desc limit %d,%d", "music_history",
                            "last_time", start, limit);
            c = database.rawQuery(sql, null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                list.add(fromCursor(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(database, c);
        }
        return list;
    }

    private ContentValues toContentValues(MusicInfo musicInfo) {
        ContentValues values = new ContentValues();
        values.put("name", musicInfo.name);
        values.put("artist", musicInfo.artist);
        values.put("time", musicInfo.time);
        values.put("duration", musicInfo.duration);
        values.put("album_artist", musicInfo.albumArtist);
        values.put("express", musicInfo.express);
        values.put("music_name", musicInfo.musicName);
        values.put("music_express", musicInfo.musicExpress);
        if (musicInfo.songId == 0L) {
            values.put("song_id", PathUtil.getSongIdByPath(musicInfo.path));
        } else {
            values.put("song_id", musicInfo.songId);
        }
        values.put("album_id", musicInfo.albumId);
        values.put("path", musicInfo.path);
        values.put("type", musicInfo.type ? 1 : 0);
        // isplay is always saved as 0, so rows read back report isplay false whatever the
        // in-memory value was.
        values.put("isplay", 0);
        values.put("file_state", musicInfo.fileState);
        values.put("last_time", musicInfo.last_time);
        return values;
    }

    private MusicInfo fromCursor(Cursor c) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.name = c.getString(c.getColumnIndex("name"));
        musicInfo.artist = c.getString(c.getColumnIndex("artist"));
        musicInfo.time = c.getString(c.getColumnIndex("time"));
        musicInfo.duration = c.getInt(c.getColumnIndex("duration"));
        musicInfo.albumArtist = c.getString(c.getColumnIndex("album_artist"));
        musicInfo.express = c.getString(c.getColumnIndex("express"));
        musicInfo.musicName = c.getString(c.getColumnIndex("music_name"));
        musicInfo.musicExpress = c.getString(c.getColumnIndex("music_express"));
        // song_id is read as text and parsed only when FloatRounder.isNumeric accepts it;
        // otherwise the track gets songId 0.
        String songId = c.getString(c.getColumnIndex("song_id"));
        if (FloatRounder.isNumeric(songId)) {
            musicInfo.songId = Long.parseLong(songId);
        } else {
            musicInfo.songId = 0L;
        }
        musicInfo.albumId = c.getLong(c.getColumnIndex("album_id"));
        musicInfo.path = c.getString(c.getColumnIndex("path"));
        // type and isplay are stored as 1 or 0 and turned back into booleans here.
        musicInfo.type = c.getInt(c.getColumnIndex("type")) != 0;
        musicInfo.isplay = c.getInt(c.getColumnIndex("isplay")) != 0;
        musicInfo.fileState = c.getInt(c.getColumnIndex("file_state"));
        musicInfo.last_time = c.getLong(c.getColumnIndex("last_time"));
        return musicInfo;
    }

}
