// Stand-in for xUtils3's @ViewInject under its ProGuard name; a = id of the view put into the field (read by org.xutils.ViewInjector).
package org.a.h.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface c_2 {
    int a();
}
