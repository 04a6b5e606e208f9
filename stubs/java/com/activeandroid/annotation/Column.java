// Stand-in for the ActiveAndroid ORM (com.activeandroid, not served): a small working replacement over SQLite.
// Marks a field of a Model subclass as a stored column. A unique column gets the SQLite conflict
// clause onUniqueConflict, so with REPLACE a saved row replaces the row that holds the same value.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * SQLite conflict resolutions.
     */
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    /**
     * The column name; empty means the field name.
     */
    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
