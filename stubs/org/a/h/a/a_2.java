// Stand-in for xUtils3's @ContentView under its ProGuard name; a = layout of the Activity (read by org.xutils.ViewInjector).
package org.a.h.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface a_2 {
    int a();
}
