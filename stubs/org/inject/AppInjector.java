// Stand-in for an alias of xUtils3's org.xutils.x (view injection only); hands on to org.xutils.x.
package org.inject;

import org.xutils.ViewInjector;
import org.xutils.x;

public final class AppInjector {
    public static ViewInjector getViewInjector() {
        return x.view();
    }
}
