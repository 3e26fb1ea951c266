// Stand-in for xUtils3's org.xutils.ViewInjector: sets the @ContentView layout and fills @ViewInject fields
// by findViewById.
package org.xutils;

import android.app.Activity;
import android.view.View;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public final class ViewInjector {

    public void inject(Activity activity) {
        int layout = layoutOf(activity.getClass());
        if (layout != 0) {
            activity.setContentView(layout);
        }
        injectFields(activity, activity.getWindow().getDecorView());
    }

    public void inject(Object handler, View view) {
        injectFields(handler, view);
    }

    private static int layoutOf(Class<?> type) {
        for (Class<?> c = type; isOwn(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView.value();
            }
        }
        return 0;
    }

    private static void injectFields(Object handler, View root) {
        for (Class<?> c = handler.getClass(); isOwn(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                int id = viewInject != null ? viewInject.value() : 0;
                if (id == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private static boolean isOwn(Class<?> c) {
        return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
    }
}
