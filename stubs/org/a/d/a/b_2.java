// Stand-in for xUtils3's @Table under its ProGuard name; a = table name (read by org.xutils.DbManager).
package org.a.d.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface b_2 {
    String a();
}
