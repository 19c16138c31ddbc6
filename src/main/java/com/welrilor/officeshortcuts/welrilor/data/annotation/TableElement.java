/*
 * Runtime annotation pairing two table names, orgTableName and tableName, read through reflection.
 */
package com.welrilor.officeshortcuts.welrilor.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TableElement {
    String orgTableName();
    String tableName();
}
