/*
 * Holds one row of the office_app_items table as a bean whose TableElement annotation names the
 * table, and whose accessor pairs each carry a ColumnElement annotation with their column name.
 * The Parent_ID column is reached through setParent_ID and getParent_ID. Fields are typed Object
 * so they accept whatever value type a row holds.
 */
package com.welrilor.officeshortcuts.welrilor.data;

import com.welrilor.officeshortcuts.welrilor.data.annotation.ColumnElement;
import com.welrilor.officeshortcuts.welrilor.data.annotation.TableElement;

@TableElement(orgTableName = "", tableName = "office_app_items")
public class OfficeAppItems {

    /**
     * Not set by either constructor; it stays null until setID is called, unlike the three fields
     * the argument constructor fills.
     */
    private Object iD;
    private Object parentID;
    private Object item;
    private Object description;

    public OfficeAppItems(Object parentID, Object item, Object description) {
        this.parentID = parentID;
        this.item = item;
        this.description = description;
    }

    public OfficeAppItems() {
    }

    @ColumnElement(columnName = "ID")
    public void setID(Object iD) {
        this.iD = iD;
    }

    @ColumnElement(columnName = "Parent_ID")
    public void setParent_ID(Object parentID) {
        this.parentID = parentID;
    }

    @ColumnElement(columnName = "Item")
    public void setItem(Object item) {
        this.item = item;
    }

    @ColumnElement(columnName = "Description")
    public void setDescription(Object description) {
        this.description = description;
    }

    @ColumnElement(columnName = "ID")
    public Object getID() {
        return iD;
    }

    @ColumnElement(columnName = "Parent_ID")
    public Object getParent_ID() {
        return parentID;
    }

    @ColumnElement(columnName = "Item")
    public Object getItem() {
        return item;
    }

    @ColumnElement(columnName = "Description")
    public Object getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Displays the description, not the item; a missing one shows as "null".
        return String.valueOf(description);
    }
}
