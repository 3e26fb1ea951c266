/*
 * Stores ad shortcut records in an SQLite table named "sci_ad" and reads them back, one
 * process-wide instance wrapping a DatabaseHelper through BaseDao. saveAd works as an upsert keyed
 * on the triple id, title and placement id: it checks for a matching row with hasAd, then updates
 * that row or inserts a new one. Each read method filters rows by placement id plus a status or
 * age condition and maps every row into a fresh AdShortcut. Every public method is synchronized on
 * the single instance, so calls made through this object run one at a time. deleteExpired and
 * getRecentAds both compare against the stored add time.
 */
package com.ralnorio.common.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnorio.common.entity.AdShortcut;
import com.ralnorio.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Its constructor is private, so the only way to obtain an instance is getInstance.
 */
public class ShortcutCache extends BaseDao<ShortcutCache> {

    private static final String TAG = "com.ralnorio.common.c.l";

    /**
     * Created lazily on the first getInstance call and shared by every later caller.
     */
    private static ShortcutCache instance = null;

    public static synchronized ShortcutCache getInstance(DatabaseHelper db) {

        // Only the first call's DatabaseHelper is used; later calls return the existing instance
        // and ignore their argument.
        if (instance == null) {
            instance = new ShortcutCache(db);
        }
        return instance;
    }

    private ShortcutCache(DatabaseHelper db) {
        super(db);
    }

    /**
     * delete ad has expired
     */
    public final synchronized void deleteExpired() {
        try {
            // The cutoff is now minus 864,000,000 ms, which is 10 × 86,400,000 ms, or ten days.
            // For example, with now = 1,000,000,000,000 the cutoff is 999,136,000,000, and any row
            // whose add time is strictly below that is removed.
            final long expired = System.currentTimeMillis()
                    - 864000000L;
            String where = "shorcut_addtime < " + expired;
            // With no writable database the method returns without deleting anything; failures are
            // logged and printed rather than thrown, so callers never see an exception.
            if (getWritableDatabase() == null) {
                return;
            }
            getWritableDatabase().delete("sci_ad",
                    where, null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Returns 0 for a null entry and -1 when there is no writable database or any exception
     * occurs. Otherwise it returns SQLiteDatabase.update's affected row count for an existing row,
     * or insert's new row id, which is -1 if the insert fails.
     */
    public final synchronized long saveAd(final AdShortcut entry, String placementid) {
        if (entry == null)
            return 0L;

        try {
            if (getWritableDatabase() == null) {
                return -1L;
            }

            final ContentValues values = new ContentValues();
            values.put("id", entry.id);
            values.put("placementid", placementid);
            values.put("packagname", entry.packageName);
            values.put("shorcut_click", entry.clickTime);
            values.put("shorcut_statue", entry.status);
            values.put("shorcut_title", entry.title);
            values.put("showtime", entry.showTime);
            values.put("clicktimes", entry.clickTimes);
            values.put("jumpstatus", entry.jumpStatus);
            values.put("jumpurl", entry.jumpUrl);
            // The existence check uses the same three columns as the update's WHERE clause, so an
            // update targets exactly the rows hasAd found.
            final boolean exists = hasAd(entry.id, placementid, entry.title);

            if (exists) {
                String where = "id = ? AND shorcut_title = ? AND placementid = ?";
                // An update writes the add time the caller supplies on the entry, while an insert
                // stamps the current time. A row keeps its original age for the expiry and recency
                // filters only if the caller passes back the add time it read.
                values.put("shorcut_addtime", entry.addTime);
                return getWritableDatabase().update(
                        "sci_ad", values, where, new String[]{
                                String.valueOf(entry.id), String.valueOf(entry.title),
                                String.valueOf(placementid)});
            } else {
                values.put("shorcut_addtime", System.currentTimeMillis());
                return getWritableDatabase().insert(
                        "sci_ad", null, values);
            }
        } catch (Exception e) {
        }

        return -1L;
    }

    /**
     * Returns true when at least one row matches and closes the cursor on both paths. It has no
     * try block of its own; it is called only inside saveAd's try, so a query failure there
     * becomes saveAd's -1.
     */
    private synchronized boolean hasAd(String id, String placementid, String title) {
        final String sql = "SELECT id FROM sci_ad"
                + " WHERE id = ?"
                + " AND shorcut_title = ? AND " + "placementid = ?";
        final Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{
                String.valueOf(id), String.valueOf(title), String.valueOf(placementid)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * 获取展示最近短链广告 (最近8天)
     */
    public final synchronized List<AdShortcut> getRecentAds(String placementid) {
        // where
        final long time = System.currentTimeMillis() - 691200000L;
        // The cutoff is now minus 691,200,000 ms, or eight days. Only rows added strictly after it
        // are kept, and they are returned oldest first because of the ascending ORDER BY. The
        // cutoff is concatenated into the SQL as a number, while the placement id is bound as a
        // parameter.
        final String where = " WHERE "
                + "placementid = ?"
                + " AND shorcut_addtime > "
                + time;

        // sql
        final String sql = "SELECT * FROM sci_ad"
                + where + " ORDER BY shorcut_addtime";
        // The logged SQL shows the placeholder "?", not the placement id.
        Logger.debug(TAG, sql);

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(placementid)});
            // An empty result falls through and returns null rather than an empty list. Exceptions
            // and out-of-memory also return null, so callers must null-check.
            if (cursor != null && cursor.getCount() > 0) {
                List<AdShortcut> list = new ArrayList<>();
                // This mapping does not read the showtime column, so showTime stays as the
                // AdShortcut constructor left it, unlike the other three read methods.
                while (cursor.moveToNext()) {
                    AdShortcut entry = new AdShortcut();
                    entry.id = cursor.getString(cursor.getColumnIndex("id"));
                    entry.packageName = cursor.getString(cursor.getColumnIndex("packagname"));
                    entry.placementId = cursor.getString(cursor.getColumnIndex("placementid"));
                    entry.addTime = cursor.getLong(cursor.getColumnIndex("shorcut_addtime"));
                    entry.clickTime = cursor.getLong(cursor.getColumnIndex("shorcut_click"));
                    entry.title = cursor.getString(cursor.getColumnIndex("shorcut_title"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("shorcut_statue"));
                    entry.clickTimes = cursor.getInt(cursor.getColumnIndex("clicktimes"));
                    entry.jumpStatus = cursor.getInt(cursor.getColumnIndex("jumpstatus"));
                    entry.jumpUrl = cursor.getString(cursor.getColumnIndex("jumpurl"));
                    list.add(entry);
                }
                // The finally block closes the cursor again, which also covers the paths where an
                // exception escapes the loop.
                cursor.close();
                return list;
            }
        } catch (final OutOfMemoryError e) {
            // Any list built so far is discarded; the method requests garbage collection and
            // returns null.
            System.gc();
        } catch (final Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 返回所有展示过的广告
     */
    public final synchronized List<AdShortcut> getShownAds(String placementid) {
        // where
        final String where = " WHERE "
                + "placementid = ?"
                + " AND shorcut_statue = 1";

        // sql
        final String sql = "SELECT * FROM sci_ad"
                + where;

        Cursor cursor = null;
        try {
            // Only rows whose status column equals 1 are returned, in no specified order, since
            // the query has no ORDER BY.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(placementid)});
            // As in the other read methods, no matching rows and any failure both produce null.
            if (cursor != null && cursor.getCount() > 0) {
                List<AdShortcut> list = new ArrayList<AdShortcut>();

                while (cursor.moveToNext()) {
                    AdShortcut entry = new AdShortcut();
                    entry.id = cursor.getString(cursor.getColumnIndex("id"));
                    entry.packageName = cursor.getString(cursor.getColumnIndex("packagname"));
                    entry.placementId = cursor.getString(cursor.getColumnIndex("placementid"));
                    entry.addTime = cursor.getLong(cursor.getColumnIndex("shorcut_addtime"));
                    entry.clickTime = cursor.getLong(cursor.getColumnIndex("shorcut_click"));
                    entry.title = cursor.getString(cursor.getColumnIndex("shorcut_title"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("shorcut_statue"));
                    entry.clickTimes = cursor.getInt(cursor.getColumnIndex("clicktimes"));
                    entry.showTime = cursor.getLong(cursor.getColumnIndex("showtime"));
                    entry.jumpStatus = cursor.getInt(cursor.getColumnIndex("jumpstatus"));
                    entry.jumpUrl = cursor.getString(cursor.getColumnIndex("jumpurl"));
                    list.add(entry);
                }
                cursor.close();
                return list;
            }
        } catch (final OutOfMemoryError e) {
            // An out-of-memory error is swallowed here, garbage collection is requested, and the
            // caller receives null.
            System.gc();
        } catch (final Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 获取所有已经存到数据库的广告
     *
     */
    public final synchronized List<AdShortcut> getActiveAds(String placementid) {
        // where
        String where = " WHERE "
                + "placementid = ?"
                + " AND shorcut_statue != -1";

        // sql
        final String sql = "SELECT * FROM sci_ad"
                + where;

        Cursor cursor = null;
        try {
            // Rows with status -1 are excluded. Under SQL comparison rules a NULL status also
            // fails the != -1 test, so such rows are left out too.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(placementid)});
            // The result is null when nothing matches, never an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                List<AdShortcut> list = new ArrayList<AdShortcut>();
                while (cursor.moveToNext()) {
                    AdShortcut entry = new AdShortcut();
                    entry.id = cursor.getString(cursor.getColumnIndex("id"));
                    entry.packageName = cursor.getString(cursor.getColumnIndex("packagname"));
                    entry.placementId = cursor.getString(cursor.getColumnIndex("placementid"));
                    entry.addTime = cursor.getLong(cursor.getColumnIndex("shorcut_addtime"));
                    entry.clickTime = cursor.getLong(cursor.getColumnIndex("shorcut_click"));
                    entry.title = cursor.getString(cursor.getColumnIndex("shorcut_title"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("shorcut_statue"));
                    entry.clickTimes = cursor.getInt(cursor.getColumnIndex("clicktimes"));
                    entry.showTime = cursor.getLong(cursor.getColumnIndex("showtime"));
                    entry.jumpStatus = cursor.getInt(cursor.getColumnIndex("jumpstatus"));
                    entry.jumpUrl = cursor.getString(cursor.getColumnIndex("jumpurl"));
                    list.add(entry);
                }
                cursor.close();
                return list;
            }
        } catch (final OutOfMemoryError e) {
            // Out-of-memory and other exceptions both end in a null return, after the finally
            // block closes the cursor.
            System.gc();
        } catch (final Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 通过广告id获取已经存到数据库的广告
     */
    public final synchronized List<AdShortcut> getAdsByPlacementAndId(String placementid, String id) {
        // Matches on placement id and id only. saveAd also keys on title, so one id can have
        // several rows with different titles, and all of them are returned.
        String where = " WHERE "
                + "placementid = ?"
                + " AND id = ?";

        // sql
        String sql = "SELECT * FROM sci_ad"
                + where;

        Cursor cursor = null;
        try {
            // Both values pass through String.valueOf before binding, so they are always bound as
            // text.
            cursor = getReadableDatabase().rawQuery(sql, new String[]{
                    String.valueOf(placementid), String.valueOf(id)});
            // As with the other readers, no match returns null rather than an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                List<AdShortcut> list = new ArrayList<>();

                while (cursor.moveToNext()) {
                    AdShortcut entry = new AdShortcut();

                    entry.id = cursor.getString(cursor.getColumnIndex("id"));
                    entry.packageName = cursor.getString(cursor.getColumnIndex("packagname"));
                    entry.placementId = cursor.getString(cursor.getColumnIndex("placementid"));
                    entry.addTime = cursor.getLong(cursor.getColumnIndex("shorcut_addtime"));
                    entry.clickTime = cursor.getLong(cursor.getColumnIndex("shorcut_click"));
                    entry.title = cursor.getString(cursor.getColumnIndex("shorcut_title"));
                    entry.status = cursor.getInt(cursor.getColumnIndex("shorcut_statue"));
                    entry.clickTimes = cursor.getInt(cursor.getColumnIndex("clicktimes"));
                    entry.showTime = cursor.getLong(cursor.getColumnIndex("showtime"));
                    entry.jumpStatus = cursor.getInt(cursor.getColumnIndex("jumpstatus"));
                    entry.jumpUrl = cursor.getString(cursor.getColumnIndex("jumpurl"));
                    list.add(entry);
                }
                cursor.close();
                return list;
            }
        } catch (final OutOfMemoryError e) {
            // Garbage collection is requested and null returned, and the finally block still
            // closes the cursor.
            System.gc();
        } catch (final Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


}
