// Stand-in for the host app's module annotation: marks a class as a module behind an api.
package com.norlelor.annotation.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Module {
    Class<?> api();

    boolean v2() default false;

    String value();
}
