// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): a small working replacement over SQLite.
// Marks a Model subclass as stored in the named table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
