// Stand-in for an alias of xUtils3's org.xutils.x (init only); hands on to org.xutils.x.
package org.framework;

import android.app.Application;

import org.xutils.x;

public final class AppInjector {
    public static class Setup {
        public static void init(Application app) {
            x.Ext.init(app);
        }
    }
}
