/*
 * Runtime annotation naming the column a getter's value is stored under.
 */
package com.welrilor.officeshortcuts.welrilor.data.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnElement {
    String columnName();
}
