/*
 * Copies values from a JSON row into a Java object through reflection: each set method scans the
 * public methods of the object in the object field and invokes the matches, passing either the
 * row's value under the method's ColumnElement column name or a given string. createDataObject
 * records the row and resets object to null. object must therefore be assigned an instance before
 * any set method runs, or getClass throws NullPointerException. Reflection failures inside the
 * loops are ignored, so one setter that rejects its value does not stop the others.
 */
package com.welrilor.officeshortcuts.welrilor.data;

import com.welrilor.officeshortcuts.welrilor.data.annotation.ColumnElement;
import com.welrilor.officeshortcuts.welrilor.data.annotation.TableElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class GCreateDataObject {
    /**
     * Holds the row the set methods read from; json-simple's JSONObject is a HashMap, so a column
     * missing from the row yields null.
     */
    public JSONObject dataRow;
    public Object object;

    public void createDataObject(JSONObject dataRow, String list){
        this.dataRow = dataRow;
        try {
            object = null;
            Class retrievedClass = Class.forName("za.co.welrilor.data.Employees");
            TableElement table = (TableElement) retrievedClass.getAnnotation(TableElement.class);
            if(table.tableName().equals(list)){

            }
        } catch (ClassNotFoundException classNotFoundException) {
            Logger.getLogger(GCreateDataObject.class.getName()).log(Level.SEVERE, null, classNotFoundException);
        }
    }

    public void setData() {
        Method[] methods = object.getClass().getMethods();
        // getMethods returns methods in no fixed order, so setters run in no set order and must
        // not depend on one another.
        for (Method method : methods) {
            ColumnElement column = method.getAnnotation(ColumnElement.class);
            if(column != null) {
                if (method.getName().startsWith("set")) {
                    try {
                        // A missing column passes null; a setter taking a primitive then throws
                        // IllegalArgumentException, which is dropped, and that field keeps its
                        // value.
                        method.invoke(object, dataRow.get(column.columnName()));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    }
                }
            }
        }
    }

    public void setToString(String property){
        Method[] methods = object.getClass().getMethods();
        for (Method method : methods) {
            // This is a prefix match, so every public method whose name begins with setToString is
            // tried with the string, and those whose parameters don't fit fail silently.
            if (method.getName().startsWith("setToString")) {
                try {
                    method.invoke(object, property);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                }
            }
        }
    }
    
    public void setDataSkipID() {
        Method[] methods = object.getClass().getMethods();
        for (Method method : methods) {
            ColumnElement column = method.getAnnotation(ColumnElement.class);
            if(column != null){
                if (method.getName().startsWith("set")) {
                    if(!method.getName().equals("setID")){
                        try {
                            method.invoke(object, dataRow.get(column.columnName()));
                        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                        }
                    }
                }
            }
        }
    }
    
    public void setDataSkipMethods(ArrayList<String> methods2Skip) {
        Method[] methods = object.getClass().getMethods();
        for (Method method : methods) {
            ColumnElement column = method.getAnnotation(ColumnElement.class);
            if(column != null){
                if (method.getName().startsWith("set")) {
                    // The unbraced if governs the try below; passing a list holding "setID" makes
                    // this behave like setDataSkipID.
                    if(!methods2Skip.contains(method.getName()))
                    try {
                        method.invoke(object, dataRow.get(column.columnName()));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    }
                }
            }
        }
    }
    
    public void setDatatPerMethod(HashMap<String, String> properties){
        // Each key must be an exact method name such as "setName", and its string is the only
        // argument; keys matching no method are ignored.
        for (String property : properties.keySet()) {
            Method[] methods = object.getClass().getMethods();
            for (Method method : methods) {
                if(method.getName().equals(property)){
                    try {
                        method.invoke(object, properties.get(property));
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    }
                }
            }
        }
    }

    public Object getObject() {
        return object;
    }
}
