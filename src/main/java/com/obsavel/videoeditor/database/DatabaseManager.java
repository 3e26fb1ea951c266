/*
 * Base class whose constructor gives each subclass a UserDatabase built from the supplied context.
 */
package com.obsavel.videoeditor.database;

import android.content.Context;

public class DatabaseManager {
    public UserDatabase userDatabase;

    /**
     * 构造时，给userDatabase一个初始化
     *
     * @param context 上下文
     */
    public DatabaseManager(Context context) {
        userDatabase = new UserDatabase(context);
    }
}
