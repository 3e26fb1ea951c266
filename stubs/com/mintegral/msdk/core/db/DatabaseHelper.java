// Stand-in for the Mintegral SDK's database helper.
package com.mintegral.msdk.core.db;

import android.content.Context;

public class DatabaseHelper {
    private static final DatabaseHelper instance = new DatabaseHelper();

    public static DatabaseHelper getInstance(Context context) {
        return instance;
    }
}
