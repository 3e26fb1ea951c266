// Stand-in for xUtils3's @Column under its ProGuard name; a = column name, c = generated id column (read by org.xutils.DbManager).
package org.a.d.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface a_2 {
    String a();

    boolean c() default false;
}
