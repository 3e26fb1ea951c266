/*
 * Base class that holds one DatabaseHelper and hands out its readable and writable databases to
 * subclasses such as AdDao and PackageCacheDao.
 */
package com.ralnorio.common.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作基类
 * 
 */
public class BaseDao<T> {

    /**
     * The helper.
     */
    protected DatabaseHelper helper = null;

    /**
     * 
     * 描述：DatabaseHelper帮助类
     * 
     * @param ctx
     *            the ctx
     */
    public BaseDao(DatabaseHelper ctx) {
        // Any later database access goes through this helper, so a null helper fails on the first
        // access.
        helper = ctx;
    }

    /**
     * 获取可读的sqlite数据库。
     * 
     */
    protected final synchronized SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDb();

    }

    /**
     * 获取可写的sqlite数据库。
     * 
     */
    protected final synchronized SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDb();

    }
}
