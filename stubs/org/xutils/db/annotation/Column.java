// Stand-in for xUtils3's @org.xutils.db.annotation.Column: name = column name, isId = the id column,
// autoGen = its value is generated (read by org.xutils.DbManager).
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    boolean autoGen() default false;
}
