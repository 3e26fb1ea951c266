/*
 * Stores download records in the filedownlog table, keyed by material id, and reads them back as
 * SiteInfoBean or Material objects. Each method opens a database handle from the inherited
 * userDatabase and closes it in its finally block, so no connection is held between calls; every
 * method except getNextSort is synchronized and wraps its work in a transaction. saveDownload
 * writes a whole record, updateDownload rewrites only the progress columns, and loadAllDownloads
 * also rebuilds the application's shared list of material ids. getMaterialsByType and getNextSort
 * read only rows whose downstate is 3, using material_sort for ordering and for the next value.
 */
package com.obsavel.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 存储下载信息
 */
public class FileDownloadDao extends DatabaseManager {

    /**
     * All database access in this class goes through the userDatabase created by the superclass
     * constructor.
     */
    public FileDownloadDao(Context context) {
        super(context);
    }

    /**
     * 加载所有下载任务信息
     *
     * @return loaded downloads
     */
    public synchronized Hashtable<Integer, SiteInfoBean> loadAllDownloads() {
        // Results are keyed by materialID, so a later row with the same id replaces an earlier
        // entry in this table.
        Hashtable<Integer, SiteInfoBean> downloads = new Hashtable<Integer, SiteInfoBean>();
        // The shared id list is cleared first so that it ends up holding only the ids read here;
        // if the query fails before any row is read, the list stays empty.
        VideoEditorApplication.getInstance().getDownloadMaterialIds().clear();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // A writable handle is opened and the read is wrapped in a transaction, which is
            // committed below once every row has been copied.
            db = userDatabase.getWritableDatabase();
            db.beginTransaction();
            // The order of this array fixes the indexes used below: index 0 is downpath and index
            // 21 is log_id. Adding or moving a column means renumbering every getX call.
            String[] params = {"downpath",
                    "savepath",
                    "icon",
                    "savename",
                    "material_name",
                    "material_id",
                    "music_id",
                    "material_type",
                    "material_vercode",
                    "material_price",
                    "material_paper",
                    "material_detail",
                    "material_pub_time",
                    "material_is_new",
                    "material_pic",
                    "material_sort",
                    "filesize",
                    "downlength",
                    "downstate",
                    "downstateheader",
                    "is_first_url",
                    "log_id"};
            // No selection, grouping or ordering is given, so every row is returned in the order
            // the table yields them.
            cursor = db.query("filedownlog", params, null, null, null, null, null, null);

            int count = cursor.getCount();
            // moveToFirst is called even when count is zero; the loop then runs no times and an
            // empty table is returned.
            cursor.moveToFirst();
            SiteInfoBean download;
            for (int i = 0; i < count; i++) {
                download = new SiteInfoBean();
                download.zipUrl = cursor.getString(0);
                download.sFilePath = cursor.getString(1);
                download.materialIcon = cursor.getString(2);
                download.sFileName = cursor.getString(3);
                download.materialName = cursor.getString(4);
                download.materialID = cursor.getInt(5);
                download.musicID = cursor.getInt(6);
                download.materialType = cursor.getInt(7);
                download.materialVerCode = cursor.getInt(8);
                // The price is read as a double here, while getMaterialsByType reads the same
                // column as a float.
                download.materialPrice = cursor.getDouble(9);
                download.materialPaper = cursor.getString(10);
                download.materialDetail = cursor.getString(11);
                download.materialPubTime = cursor.getString(12);
                download.materialIsNew = cursor.getInt(13);
                download.materialPic = cursor.getString(14);
                download.materialSort = cursor.getInt(15);
                download.fileSize = cursor.getInt(16);
                download.downloadLength = cursor.getInt(17);
                download.state = cursor.getInt(18);
                download.downloadstateHeader = cursor.getInt(19);
                download.isFirstUrl = cursor.getInt(20);
                download.logId = cursor.getString(21);
                // states 0 and -1 are reset to state 1
                if (download.state == 0 || download.state == -1) {
                    download.state = 1;
                }
                // The record is stored before the id check, so the table keeps the last row seen
                // for each material id.
                downloads.put(download.materialID, download);
                // The contains check keeps the id list free of duplicates; for example, two rows
                // with material id 12 add 12 only once.
                if(!VideoEditorApplication.getInstance().getDownloadMaterialIds().contains(download.materialID)){
                    VideoEditorApplication.getInstance().getDownloadMaterialIds().add(download.materialID);
                }
                cursor.moveToNext();
            }
            // The cursor is closed and the transaction committed before returning; the finally
            // block then finds the cursor closed and no transaction open, and only closes the
            // database.
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            return downloads;
        } catch (Exception e) {
            // Any failure is printed and the method falls through to return null, so callers must
            // handle null as well as an empty table.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                // This is true only when the try block stopped before endTransaction; ending the
                // transaction here, before close, keeps the handle from being closed with a
                // transaction still open.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return null;
    }


    /**
     * 存储任务信息
     *
     * @param download 下载文件信息
     */

    public synchronized void saveDownload(SiteInfoBean download) {
        SQLiteDatabase db = null;
        try {
            db = userDatabase.getReadableDatabase();
            db.beginTransaction();
            // Every field of the bean is copied, including item_list, so the stored row reflects
            // the bean's full state at this moment.
            ContentValues values = new ContentValues();
            values.put("downpath", download.zipUrl);
            values.put("savepath", download.sFilePath);
            values.put("icon", download.materialIcon);
            values.put("savename", download.sFileName);
            values.put("material_name", download.materialName);
            values.put("material_id", download.materialID);
            values.put("music_id", download.musicID);
            values.put("material_type", download.materialType);
            values.put("material_vercode", download.materialVerCode);
            values.put("material_price", download.materialPrice);
            values.put("material_paper", download.materialPaper);
            values.put("material_detail", download.materialDetail);
            values.put("material_pub_time", download.materialPubTime);
            values.put("material_is_new", download.materialIsNew);
            values.put("material_pic", download.materialPic);
            values.put("material_sort", download.materialSort);
            values.put("item_list", download.itemList);
            values.put("filesize", download.fileSize);
            values.put("downlength", download.downloadLength);
            values.put("downstate", download.state);
            values.put("downstateheader", download.downloadstateHeader);
            values.put("is_first_url", download.isFirstUrl);
            values.put("log_id", download.logId);
            // This is insert-or-replace: a row that clashes on a unique key is removed and this
            // one inserted, so one call both creates new records and overwrites existing ones. The
            // nullColumnHack argument matters only for empty values, which never happens here.
            db.replace("filedownlog", "material_id", values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // Errors are only printed, so the caller gets no sign that the save failed.
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * 更新任务信息，主要用于更新下载的完成度
     *
     * @param download 下载文件信息
     */
    public synchronized void updateDownload(SiteInfoBean download) {
        SQLiteDatabase db = null;
        try {
            db = userDatabase.getReadableDatabase();
            db.beginTransaction();
            // The array order must match the placeholders: the first seven values fill the set
            // list, and the last one, materialID, fills the where clause. An id with no row
            // updates nothing and raises no error.
            db.execSQL("update filedownlog set downlength=?, filesize=?, downstate=?,is_first_url=?,log_id=?, material_sort=? ,downstateheader=? where material_id=?",
                    new Object[]{download.downloadLength, download.fileSize, download.state, download.isFirstUrl
                            , download.logId, download.materialSort,download.downloadstateHeader, download.materialID});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 获取任务下载信息
     *
     * @param MaterialId 素材Id
     * @return site info bean
     */
    public synchronized SiteInfoBean getDownload(int MaterialId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = userDatabase.getWritableDatabase();
            db.beginTransaction();
            // Fewer columns are read than in loadAllDownloads, so the indexes differ: filesize is
            // 9 here, not 16. Price, paper, detail, publish time, is_new, pic and sort are not
            // read into the bean.
            String[] params = {"downpath", "savepath", "icon", "savename", "material_name", "material_id",
                    "music_id", "material_type", "material_vercode", "filesize", "downlength", "downstate", "downstateheader", "is_first_url",
                    "log_id"};
            cursor = db.query("filedownlog", params,
                    "material_id = ?",
                    new String[]{String.valueOf(MaterialId)}, null, null, null, null);
            Logger.logError("FileDownLoadDB","cursor.getCount()"+cursor.getCount());
            // When no row matches, the empty transaction is committed and null is returned, the
            // same value returned on an error.
            if (cursor.getCount() == 0) {
                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                return null;
            }

            SiteInfoBean download = new SiteInfoBean();
            // Only the first row is read if several rows match the id.
            cursor.moveToFirst();
            download.zipUrl = cursor.getString(0);
            download.sFilePath = cursor.getString(1);
            download.materialIcon = cursor.getString(2);
            download.sFileName = cursor.getString(3);
            download.materialName = cursor.getString(4);
            download.materialID = cursor.getInt(5);
            download.musicID = cursor.getInt(6);
            download.materialType = cursor.getInt(7);
            download.materialVerCode = cursor.getInt(8);
            download.fileSize = cursor.getInt(9);
            download.downloadLength = cursor.getInt(10);
            download.state = cursor.getInt(11);
            download.downloadstateHeader = cursor.getInt(12);
            download.isFirstUrl = cursor.getInt(13);
            download.logId = cursor.getString(14);
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            return download;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 删除下载好的任务信息
     *
     * @param materialId 素材Id
     */
    public synchronized void deleteDownload(int materialId) {
        SQLiteDatabase db = null;
        try {
            db = userDatabase.getReadableDatabase();
            db.beginTransaction();
            // Deleting an id that has no row is not an error, and any exception is swallowed
            // without logging.
            db.execSQL("delete from filedownlog where material_id=?", new Object[]{materialId});
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // ignored
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public synchronized List<Material> getMaterialsByType(int nMaterialsType) {
        SQLiteDatabase db = null;
        try {
            // The list is created inside try, so an error discards any rows already collected and
            // the method returns null.
            List<Material> themeBeans = new ArrayList<Material>();
            db = userDatabase.getWritableDatabase();
            db.beginTransaction();
            // Selection arguments must be strings, so the type is converted; downstate is fixed to
            // 3, so only rows in that state are returned.
            String searchArgs = nMaterialsType + "";
            String downloadState = "3";
            String[] params = {"material_sort",
                    "material_id",
                    "music_id",
                    "icon",
                    "material_name",
                    "material_type",
                    "material_vercode",
                    "material_price",
                    "material_pub_time",
                    "material_is_new",
                    "material_paper",
                    "material_detail",
                    "material_pic",
                    "savepath",
            };

            // Rows come back by material_sort, highest first. getNextSort returns the current
            // maximum plus one, so a row stored with that value would appear first.
            Cursor cursor = db.query("filedownlog", params,
                    "material_type=? and downstate=? ", new String[]{searchArgs,downloadState}, null, null, "material_sort desc", null);

            // As in loadAllDownloads, a zero count skips the loop and an empty list is returned.
            int count = cursor.getCount();
            cursor.moveToFirst();
            Material material;
            for (int i = 0; i < count; i++) {
                material = new Material();
                material.setMaterial_sort(cursor.getInt(0));
                material.setId(cursor.getInt(1));
                material.setMusic_id(cursor.getInt(2));
                material.setMaterial_icon(cursor.getString(3));
                material.setMaterial_name(cursor.getString(4));
                material.setMaterial_type(cursor.getInt(5));
                material.setVer_code(cursor.getInt(6));
                material.setPrice(cursor.getFloat(7));
                material.setPub_time(cursor.getString(8));
                material.setIs_new(cursor.getInt(9));
                material.setMaterial_paper(cursor.getString(10));
                material.setMaterial_detail(cursor.getString(11));
                material.setMaterial_pic(cursor.getString(12));
                // The save path is built rather than stored: a savepath of base and id 12 give
                // base/12material/audio.mp3, using the platform separator.
                material.setSave_path(cursor.getString(13)+File.separator+material.getId() + "material"+File.separator+"audio.mp3");

                themeBeans.add(material);
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();

            return themeBeans;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, addLogIdColumn is called with the still-open handle before the finally
            // block closes it, and the method then returns null.
            userDatabase.addLogIdColumn(db);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * Unlike the other methods, this one is not synchronized and uses no transaction.
     */
    public int getNextSort(int nMaterialsType) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = userDatabase.getWritableDatabase();
            String downloadState = "3";
            // max over no rows gives SQL NULL, which Android's SQLite cursor reads as 0, so an
            // empty set yields 1. For example, existing sorts 3 and 7 yield 8.
            String selectMaxId="select max(material_sort) from filedownlog where material_type=? and downstate=?";
            cursor = db.rawQuery(selectMaxId, new String[]{nMaterialsType+"",downloadState});
            cursor.moveToFirst();
            // The cursor is closed in the finally block even though the value is returned from
            // here.
            return cursor.getInt(0) + 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The close is wrapped in its own try so that a failure there does not stop the
                // database from being closed.
                try{
                    cursor.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (db != null) {
                db.close();
            }
        }
        // An error returns 0, which differs from the 1 returned for an empty set, so callers can
        // tell the two cases apart.
        return 0;
    }
}
