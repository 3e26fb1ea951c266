/*
 * Keeps one row per package name with its cache time in the table "cachedao". Like AdDao, it is a
 * lazily created singleton bound to the first DatabaseHelper passed to getInstance. savePackage
 * uses hasPackage to choose between update and insert, and getCachedPackages lists every stored
 * name. Every query here, including reads, goes through the writable database.
 */
package com.ralnorio.common.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnorio.common.model.BaseModel;
import com.ralnorio.common.model.PackageCacheModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存数据库操作
 */
public final class PackageCacheDao extends BaseDao<BaseModel> {

	private static PackageCacheDao instance = null;

	private PackageCacheDao(DatabaseHelper helper) {
		super(helper);
	}

	/**
	 * Gets the instance.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return the instance
	 */
	public static synchronized PackageCacheDao getInstance(DatabaseHelper ctx) {
		if (instance == null) {
			instance = new PackageCacheDao(ctx);
		}
		return instance;
	}

	/**
	 * 获取已缓存的包名列表
	 */
	public final synchronized List<String> getCachedPackages() {
		// The result is never null: on error it holds whatever names were read before the failure,
		// and it may be empty.
		List<String> pkgnames = new ArrayList<String>();

		String sql = "SELECT * FROM cachedao";

		Cursor cursor = null;
		try {
			cursor = getWritableDatabase().rawQuery(sql, null);

			while (cursor.moveToNext()) {
				String pkgname = cursor.getString(cursor
						.getColumnIndex("pkgname"));
				pkgnames.add(pkgname);
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return pkgnames;
	}

	/**
	 * 通过主键值，保存package包名
	 * 
	 * @param pkg
	 *            PackageCacheModel
	 * @return String
	 */
	public final synchronized String savePackage(PackageCacheModel pkg) {
		// There is no try block, so a null pkg or a failed update or insert throws to the caller.
		ContentValues values = new ContentValues();

		values.put("pkgname", pkg.getPackageName());
		values.put("cachetime", pkg.getCacheTime());

		// Rows are matched by package name alone, so saving the same name again only refreshes its
		// cachetime.
		if (hasPackage(pkg.getPackageName())) {
			String where = "pkgname = ?";
			getWritableDatabase().update("cachedao", values,
					where, new String[] { String.valueOf(pkg.getPackageName()) });
		} else {
			getWritableDatabase().insert("cachedao", null, values);
		}

		// Returns the name whether or not a row was actually written.
		return pkg.getPackageName();
	}

	/**
	 * 判断package包名是否已存储
	 * 
	 * @param pkgName
	 *            String
	 * @return boolean 是否存在
	 */
	private synchronized boolean hasPackage(String pkgName) {
		// A query error is printed and reported as false, so savePackage then attempts an insert.
		Cursor cursor = null;
		try {
			String sql = "SELECT pkgname FROM cachedao WHERE pkgname=?";

			cursor = getWritableDatabase().rawQuery(sql,
					new String[] { String.valueOf(pkgName) });

			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

}
