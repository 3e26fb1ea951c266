// Stand-in for xUtils3's org.xutils.x: entry point to view injection, image binding and the SQLite ORM.
package org.xutils;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class x {
    private static Application app;
    private static final ViewInjector viewInjector = new ViewInjector();
    private static final ImageManager imageManager = new ImageManager();
    private static final Map<String, DbManager> dbs = new HashMap<>();

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    public static Application app() {
        return app;
    }

    public static ViewInjector view() {
        return viewInjector;
    }

    public static ImageManager image() {
        return imageManager;
    }

    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        DbManager db = dbs.get(config.getDbName());
        if (db == null) {
            db = new DbManager(app, config);
            dbs.put(config.getDbName(), db);
        }
        return db;
    }
}
