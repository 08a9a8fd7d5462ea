// Stand-in for LitePal's org.litepal.annotation.Column: the column constraints the entities declare,
// read when LitePal creates a table.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean nullable() default true;

    String defaultValue() default "";
}
