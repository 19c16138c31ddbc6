/*
 * Holds one row of the office_app table as a bean whose TableElement annotation names the table,
 * and whose getters and setters each carry a ColumnElement annotation naming their column. Fields
 * are typed Object, so any value type a row holds can be stored.
 */
package com.welrilor.officeshortcuts.welrilor.data;

import com.welrilor.officeshortcuts.welrilor.data.annotation.ColumnElement;
import com.welrilor.officeshortcuts.welrilor.data.annotation.TableElement;

@TableElement(orgTableName = "", tableName = "office_app")
public class OfficeApp {

    /**
     * Not set by either constructor; it stays null until setID is called.
     */
    private Object iD;
    private Object item;
    private Object image;

    public OfficeApp(Object item, Object image) {
        this.item = item;
        this.image = image;
    }

    public OfficeApp() {
    }

    @ColumnElement(columnName = "ID")
    public void setID(Object iD) {
        this.iD = iD;
    }

    @ColumnElement(columnName = "Item")
    public void setItem(Object item) {
        this.item = item;
    }

    @ColumnElement(columnName = "Image")
    public void setImage(Object image) {
        this.image = image;
    }

    @ColumnElement(columnName = "ID")
    public Object getID() {
        return iD;
    }

    @ColumnElement(columnName = "Item")
    public Object getItem() {
        return item;
    }

    @ColumnElement(columnName = "Image")
    public Object getImage() {
        return image;
    }

    @Override
    public String toString() {
        // An item not yet set, for example on an instance created with the no-argument
        // constructor, shows as "null".
        return String.valueOf(item);
    }
}
