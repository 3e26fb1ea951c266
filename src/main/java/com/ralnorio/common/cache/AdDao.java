/*
 * Caches ad records in the SQLite table "ad", where rows are identified by ad id and placement id
 * and grouped by an integer tab. One shared instance is created lazily from the first
 * DatabaseHelper given to getInstance. saveAd turns an AdModel into column values and, depending
 * on what hasAd finds, either updates or inserts a row; queryAds and queryAd read rows back into
 * AdModel objects using the same column names. Every public method except queryAd is synchronized
 * on the instance, so writes and most reads through it run one at a time. Most failures are
 * swallowed, and callers see -1, null or no change.
 */
package com.ralnorio.common.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnorio.common.entity.AdModel;
import com.ralnorio.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存的Ad操作逻辑
 */
public class AdDao extends BaseDao<AdDao> {

	/**
	 * Log tag, used only in the error path of deleteByIdAndTab.
	 */
	private static final String TAG = "com.ralnorio.common.c.a";

	/**
	 * Set once by getInstance and never reset, so every caller shares this object and its helper.
	 */
	private static AdDao instance = null;

	private AdDao(DatabaseHelper helper) {
		super(helper);
	}

	/**
	 * Gets the instance.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return the instance
	 */
	public static synchronized AdDao getInstance(DatabaseHelper ctx) {
		// Only the helper from the first call is kept; later calls get the existing instance
		// whatever helper they pass.
		if (instance == null) {
			instance = new AdDao(ctx);
		}
		return instance;
	}

	/**
	 * 通过主键删除广告对象
	 * 
	 * @param adId
	 *            the ad id
	 */
	public final synchronized void deleteById(String adId, String plId) {
		// Removes rows matching both id and placement; if the writable database is null nothing
		// happens, and any exception is ignored without logging.
		try {
			String whereClause = "id = ? AND placementid = ?";

			if (getWritableDatabase() != null) {
				getWritableDatabase().delete("ad",
						whereClause, new String[] { String.valueOf(adId), String.valueOf(plId) });
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 通过主键和tab删除广告
	 * 
	 * @param adId
	 * @param tab
	 * @param plId
	 */
	public final synchronized void deleteByIdAndTab(String adId, int tab, String plId) {
		try {
			// tab is an int, so it is written into the SQL text while the two string keys are
			// bound as ? arguments; for tab 3 the clause is "id = ? AND tab = 3 AND placementid =
			// ?".
			String whereClause = "id = ? AND tab = " + tab + " AND placementid = ?";

			if (getWritableDatabase() != null) {
				getWritableDatabase().delete("ad",
						whereClause, new String[] { String.valueOf(adId), String.valueOf(plId) });
			}
		} catch (Exception e) {
			// Unlike the other two deletes, a failure here is printed and logged.
			e.printStackTrace();
			Logger.error(TAG, e.getMessage());
		}
	}

	/**
	 * Delete by tab.
	 * 
	 * @param tab
	 *            the tab
	 */
	public final synchronized void deleteByTab(int tab, String plId) {
		try {
			// Clears every cached ad of one tab in one placement; for tab 1 and placement "p" it
			// removes all rows with tab = 1 and placementid = 'p'. Errors are ignored.
			String whereClause = "tab = " + tab + " AND placementid = ?";

			if (getWritableDatabase() != null) {
				getWritableDatabase().delete("ad",
						whereClause, new String[] { String.valueOf(plId) });
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 保存广告对象
	 * 
	 * @param model
	 *            the model
	 * @return -1 保存ad出现异常或数据库不可用<br />
	 *         0 ad为空<br />
	 *         否则返回insert的行id或update影响的行数
	 */
	public final synchronized long saveAd(AdModel model, String plId) {
		// A null model returns 0 without touching the database; an update that matches no row also
		// returns 0.
		if (null == model) {
			return 0;
		}

		try {

			// An unavailable database returns -1, the same value returned after an exception.
			if (getWritableDatabase() == null) {
				return -1;
			}
			// These column names must stay in step with the names read back in queryAds and
			// queryAd.
			ContentValues contentValues = new ContentValues();

			contentValues.put("id", model.getId());
			contentValues.put("placementid", plId);
			contentValues.put("tab", model.getTab());
			contentValues.put("package_name", model.getPackageName());
			contentValues.put("title", model.getTitle());
			contentValues.put("body", model.getBody());
			contentValues.put("app_size", model.getAppSize());
			contentValues.put("image_size", model.getImageSize());
			contentValues.put("icon_a", model.getIconUrl());
			contentValues.put("image_a", model.getImageUrl());
			contentValues.put("impression_url", model.getImpressionUrl());
			contentValues.put("n_url", model.getNoticeUrl());
			contentValues.put("click_url", model.getClickUrl());
			contentValues.put("only_im", model.getOnlyImpressionUrl());
			contentValues.put("ts", model.getTimestamp());
			contentValues.put("cltype", model.getCacheLifeType());
			contentValues.put("lktype", model.getLinkType());
			contentValues.put("star", model.getRating());
			contentValues.put("uct", model.getUct());
			contentValues.put("pct", model.getPct());
			// The boolean is stored by SQLite as 1 or 0, and the readers map 1 back to true.
			contentValues.put("ifpc", model.isIfpc());
			contentValues.put("ads_id", model.getAdsId());
			contentValues.put("cta", model.getCta());
			contentValues.put("ica", model.getIca());
			contentValues.put("ts", model.getTimestamp());
			contentValues.put("offer_type", model.getOfferType());
			contentValues.put("imua", model.getImua());
			contentValues.put("clua", model.getClua());
			contentValues.put("dl_st_track", model.getDownloadStartTrack());
			contentValues.put("dl_ed_track", model.getDownloadEndTrack());
			contentValues.put("il_track", model.getInstallTrack());
            contentValues.put("rip", model.getRip());
            contentValues.put("rua", model.getRua());


			// The existence check matches id, tab, placement and ads_id, but the update below
			// matches only id and placement. So a row with the same id and placement but a
			// different tab or ads_id leads to an insert, not an update.
			boolean hasSpace = hasAd(model.getId(), model.getTab(), plId,
					model.getAdsId());

			long ret = 0;
			if (hasSpace) {
				String whereClause = "id = ? AND placementid = ?";
				// ret is the number of rows the update changed.
				ret = getWritableDatabase().update("ad",
						contentValues, whereClause,
						new String[] { String.valueOf(model.getId()), String.valueOf(plId) });
			} else {
				// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
				ret = getWritableDatabase().insert("ad", null,
						contentValues);
			}
			return ret;
		} catch (Exception e) {
			// 保存失败，返回-1
		}

		// Reached only after an exception inside the try block.
		return -1;
	}

	/**
	 * Returns true when at least one row matches all four keys, and closes the cursor on both
	 * paths. It has no try block of its own, so a query error or a null database throws into
	 * saveAd's catch, and saveAd then returns -1.
	 */
	private synchronized boolean hasAd(String id, int tab, String plId,
			int ad_ids) {
		// tab and ad_ids are concatenated as ints; for tab 2 and ad_ids 7 the query ends "tab=2
		// AND placementid = ? AND ads_id = 7".
		String sql = "SELECT id FROM ad WHERE id=? AND tab=" + tab
				+ " AND placementid = ? AND ads_id = " + ad_ids;

		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(id), String.valueOf(plId) });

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
	 * Query ads.
	 * 
	 * @param maxRequest 最大条数，小于等于0时不限制
	 * @param tab the tab
	 * @param plId the placementId
	 * @return the list< ad model>，无结果或出错时为null
	 */
	public final synchronized List<AdModel> queryAds(int maxRequest, int tab,
			String plId) {
		String whereCause = "";
		List<AdModel> models = null;

		// With maxRequest 5 and tab 2 the query becomes "SELECT * FROM ad WHERE tab = 2 AND
		// placementid = ? LIMIT 5"; a maxRequest of 0 or less adds no LIMIT.
		whereCause = " WHERE tab = " + tab + " AND placementid = ?";

		// 请求list的个数大于0
		if (maxRequest > 0) {
			whereCause += " LIMIT " + maxRequest;
		}
		String sql = "SELECT * FROM ad" + whereCause;

		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql,
					new String[] { String.valueOf(plId) });

			// models stays null when no rows match, so callers get null rather than an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				models = new ArrayList<AdModel>();

				while (cursor.moveToNext()) {

					AdModel model = new AdModel();
					model.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					model.setTab(cursor.getInt(cursor
							.getColumnIndex("tab")));
					model.setPackageName(cursor.getString(cursor
							.getColumnIndex("package_name")));
					model.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					model.setBody(cursor.getString(cursor
							.getColumnIndex("body")));
					model.setAppSize(cursor.getString(cursor
							.getColumnIndex("app_size")));
					model.setImageSize(cursor.getString(cursor
							.getColumnIndex("image_size")));
					model.setIconUrl(cursor.getString(cursor
							.getColumnIndex("icon_a")));
					model.setImageUrl(cursor.getString(cursor
							.getColumnIndex("image_a")));
					model.setImpressionUrl(cursor.getString(cursor
							.getColumnIndex("impression_url")));
					model.setNoticeUrl(cursor.getString(cursor
							.getColumnIndex("n_url")));
					model.setClickUrl(cursor.getString(cursor
							.getColumnIndex("click_url")));
					model.setOnlyImpressionUrl(cursor.getString(cursor
							.getColumnIndex("only_im")));
					// ifpc is stored as an integer, and only 1 maps to true.
					model.setIfpc((cursor.getInt(cursor
							.getColumnIndex("ifpc")) == 1 ? true
							: false));
					model.setLinkType(cursor.getInt(cursor
							.getColumnIndex("lktype")));
					model.setCacheLifeType(cursor.getString(cursor
							.getColumnIndex("cltype")));
					// star is read as text and parsed; a null or non-numeric value throws, and the
					// method then returns null even if earlier rows were read.
					model.setRating(Double.parseDouble(cursor
							.getString(cursor.getColumnIndex("star"))));
					model.setUct(cursor.getInt(cursor
							.getColumnIndex("uct")));
					model.setPct(cursor.getInt(cursor
							.getColumnIndex("pct")));
					model.setTimestamp(cursor.getLong(cursor
							.getColumnIndex("ts")));
					model.setCta(cursor.getString(cursor
							.getColumnIndex("cta")));
					model.setIca(cursor.getInt(cursor
							.getColumnIndex("ica")));
					model.setOfferType(cursor.getInt(cursor
							.getColumnIndex("offer_type")));
					model.setImua(cursor.getInt(cursor
							.getColumnIndex("imua")));
					model.setClua(cursor.getInt(cursor
							.getColumnIndex("clua")));
					model.setDownloadStartTrack(cursor.getString(cursor
							.getColumnIndex("dl_st_track")));
					model.setDownloadEndTrack(cursor.getString(cursor
							.getColumnIndex("dl_ed_track")));
					model.setInstallTrack(cursor.getString(cursor
							.getColumnIndex("il_track")));
                    model.setRip(cursor.getString(cursor
                            .getColumnIndex("rip")));
                    model.setRua(cursor.getString(cursor
                            .getColumnIndex("rua")));

					models.add(model);

				}

				cursor.close();
			}
			// The return runs inside try, so the finally block still closes the cursor.
			return models;

		} catch (Exception e) {

		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError triggers a GC request, and the method then falls through to
			// return null.
			System.gc();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Returns the first row matching placement and id, or null when there is none or on error.
	 * Unlike the other queries it is not synchronized, and it does not read imua, clua or the
	 * three track columns.
	 */
	public final AdModel queryAd(String adId, String mPlacementId) {
		AdModel model = null;

		Cursor cursor = null;
		try {

			String sql = "SELECT * FROM ad where placementid =? and id = ?";
			cursor = getReadableDatabase().rawQuery(sql,
					new String[] { String.valueOf(mPlacementId), String.valueOf(adId) });

			// If rawQuery returned null, this call throws; the catch then returns the still-null
			// model.
			while (cursor.moveToNext()) {
				if (cursor != null && cursor.getCount() > 0) {
					model = new AdModel();

					model.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					model.setTab(cursor.getInt(cursor
							.getColumnIndex("tab")));
					model.setPackageName(cursor.getString(cursor
							.getColumnIndex("package_name")));
					model.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					model.setBody(cursor.getString(cursor
							.getColumnIndex("body")));
					model.setAppSize(cursor.getString(cursor
							.getColumnIndex("app_size")));
					model.setImageSize(cursor.getString(cursor
							.getColumnIndex("image_size")));
					model.setIconUrl(cursor.getString(cursor
							.getColumnIndex("icon_a")));
					model.setImageUrl(cursor.getString(cursor
							.getColumnIndex("image_a")));
					model.setImpressionUrl(cursor.getString(cursor
							.getColumnIndex("impression_url")));
					model.setNoticeUrl(cursor.getString(cursor
							.getColumnIndex("n_url")));
					model.setClickUrl(cursor.getString(cursor
							.getColumnIndex("click_url")));
					model.setOnlyImpressionUrl(cursor.getString(cursor
							.getColumnIndex("only_im")));
					model.setIfpc((cursor.getInt(cursor
							.getColumnIndex("ifpc")) == 1 ? true : false));
					model.setLinkType(cursor.getInt(cursor
							.getColumnIndex("lktype")));
					model.setCacheLifeType(cursor.getString(cursor
							.getColumnIndex("cltype")));
					// As in queryAds, a rating that cannot be parsed throws, and the method then
					// returns null.
					model.setRating(Double.parseDouble(cursor
							.getString(cursor.getColumnIndex("star"))));
					model.setUct(cursor.getInt(cursor.getColumnIndex("uct")));
					model.setPct(cursor.getInt(cursor.getColumnIndex("pct")));
					model.setTimestamp(cursor.getLong(cursor
							.getColumnIndex("ts")));
					model.setCta(cursor.getString(cursor
							.getColumnIndex("cta")));
					model.setIca(cursor.getInt(cursor.getColumnIndex("ica")));
					model.setOfferType(cursor
							.getInt(cursor.getColumnIndex("offer_type")));
                    model.setRip(cursor.getString(cursor
                            .getColumnIndex("rip")));
                    model.setRua(cursor.getString(cursor
                            .getColumnIndex("rua")));
					// 只取第一条匹配记录
					break;
				}
			}
			return model;

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return model;
	}

}
