// Stand-in for the Bralavo/MP ad SDK's shared database helper instance.
package com.ralnorio.common.cache;

import android.content.Context;

public class DatabaseHelper2 extends DatabaseHelper {
    private static DatabaseHelper2 instance;

    private DatabaseHelper2(Context context) {
        super(context);
    }

    public static synchronized DatabaseHelper2 getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper2(context.getApplicationContext());
        }
        return instance;
    }
}
