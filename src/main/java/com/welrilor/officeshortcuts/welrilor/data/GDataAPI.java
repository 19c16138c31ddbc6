/*
 * Maps annotated data classes onto table rows: a class's TableElement supplies the table name, and
 * public getters and setters marked with ColumnElement supply column names. Lookups read getter
 * values into a GParameters filter and fetch one row through a GDataConnections instance, in some
 * cases writing key columns back through setters. Inserts, batch updates and deletes build their
 * parameters the same way. Every call overwrites the shared fields tableAnnotation,
 * columnAnnotation, params and retrievedRow, so getObjectParams reports only the row from the
 * latest lookup that queried. Reflection failures are logged and returned as null or false.
 */
package com.welrilor.officeshortcuts.welrilor.data;

import com.welrilor.officeshortcuts.welrilor.data.annotation.ColumnElement;
import com.welrilor.officeshortcuts.welrilor.data.annotation.TableElement;
import com.welrilor.officeshortcuts.welrilor.param.GParameters;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GDataAPI {
    private GDataConnections dataConnection;
    /**
     * These fields are scratch state reset by each call rather than passed as arguments;
     * insertObjectData depends on retrieveObjectData replacing params.
     */
    private TableElement tableAnnotation;
    private ColumnElement columnAnnotation;
    private GParameters params;
    private JSONObject retrievedRow;

    /**
     * Each instance creates and keeps its own GDataConnections.
     */
    public GDataAPI() {
        this.dataConnection = new GDataConnections();
    }
    
    /**
     * These wrappers forward their arguments unchanged; the reflection methods below reach the
     * database through retrieveCustomRow and the same connection.
     */
    public JSONArray retrieveCountQueue(String psTableName, GParameters params, int pnSize) {
        return dataConnection.retrieveCountQueue(psTableName, params, pnSize);
    }
    
    public JSONArray retrieveCountQueueLike(String psTableName, GParameters params, int pnSize) {
        return dataConnection.retrieveCountQueueLike(psTableName, params, pnSize);
    }
    
    public JSONArray retrieveRowsWithCustomQuery(String psTableName, String query, GParameters params) {
        return dataConnection.retrieveRowsWithCustomQuery(psTableName, query, params);
    }
    
    public JSONObject retrieveRowWithCustomQuery(String psTableName, String query, GParameters params) {
        return dataConnection.retrieveRowWithCustomQuery(psTableName, query, params);
    }

    public JSONArray retrieveCustomRows(String psTableName, GParameters params, String pcSortColumn) {
        return dataConnection.retrieveRows(psTableName, params, pcSortColumn);
    }
    public JSONArray retrieveCustomRowsLike(String psTableName, GParameters params, String pcSortColumn) {
        return dataConnection.retrieveRowsLike(psTableName, params, pcSortColumn);
    }
    public JSONObject retrieveCustomRow(String psTableName, GParameters params, String pcSortColumn) {
        return dataConnection.retrieveRow(psTableName, params, pcSortColumn);
    }
    
    /**
     * Looks up one row by the value of getValue, filtering on the column named by getValue's
     * ColumnElement. On a match it writes that row's columns for setID and setValue back into data
     * and returns it. A null or blank value such as "  " skips the query and returns null, as does
     * no match. A missing public getValue, setID(Object) or setValue(Object) is logged and gives
     * null, but a missing ColumnElement on one of them throws an uncaught NullPointerException.
     */
    public <T> Object retrieveElementData(T data, String pcSortColumn){
        try {
            tableAnnotation = data.getClass().getAnnotation(TableElement.class);
            this.params = new GParameters(new JSONObject());
            
            Method method;
            Object value;
            
            method = data.getClass().getMethod("getValue");
            value = method.invoke(data);
            if(value != null && !value.toString().trim().equals("")){
                params.putJSONO(method.getAnnotation(ColumnElement.class).columnName(), value);
                
                retrievedRow = retrieveCustomRow(tableAnnotation.tableName(), params, pcSortColumn);
                if(retrievedRow != null && !retrievedRow.isEmpty()){
                    // Each setter's column name is read from the setter's own annotation.
                    method = data.getClass().getMethod("setID", Object.class);
                    method.invoke(data, retrievedRow.get(method.getAnnotation(ColumnElement.class).columnName()));
                    
                    method = data.getClass().getMethod("setValue", Object.class);
                    method.invoke(data, retrievedRow.get(method.getAnnotation(ColumnElement.class).columnName()));
                    
                    return data;
                }
            }
            return null;
            
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException ex) {
            Logger.getLogger(GDataAPI.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Filters on every annotated getter whose column ends in ID and holds a non-blank value, then
     * queries the table named by orgTableName. Each ID-suffixed column of the found row is passed
     * to the matching annotated setter. Example: getters giving ID = 7 and Org_ID = null build the
     * filter {ID: 7}, and a found row {ID: 7, Org_ID: 3} sets Org_ID to 3; a column absent from
     * the row passes null.
     */
    public <T> Object retrieveOrgElementData(T data, String pcSortColumn){
        try {
            tableAnnotation = data.getClass().getAnnotation(TableElement.class);
            this.params = new GParameters(new JSONObject());
            
            Object ID;
            
            for (Method method : data.getClass().getMethods()) {
                if((columnAnnotation  = method.getAnnotation(ColumnElement.class)) != null){
                    if(method.getName().startsWith("get") && columnAnnotation.columnName().endsWith("ID")){
                        ID = method.invoke(data);
                        if(ID != null && !ID.toString().trim().equals("")){
                            params.putJSONO(columnAnnotation.columnName(), ID);
                        }
                    }
                }
            }
            // If no getter gave an ID there is nothing to look up: a query with no filter would
            // match any row.
            retrievedRow = params.getJSONObject().isEmpty() ? null : retrieveCustomRow(tableAnnotation.orgTableName(), params, pcSortColumn);
            if(retrievedRow != null && !retrievedRow.isEmpty()){
                for (Method method : data.getClass().getMethods()) {
                    if((columnAnnotation  = method.getAnnotation(ColumnElement.class)) != null){
                        if(method.getName().startsWith("set") && columnAnnotation.columnName().endsWith("ID")){
                            method.invoke(data, retrievedRow.get(columnAnnotation.columnName()));
                        }
                    }
                }
                return data;
            }
            return null;
            
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(GDataAPI.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Checks that a row exists: every non-blank annotated getter value joins the filter, and data
     * comes back unchanged on a match, otherwise null. The row itself is kept only in
     * retrievedRow. If all getters are null or blank, no query runs and retrievedRow keeps the
     * previous call's row.
     */
    public <T> Object retrieveObjectData(T data, String pcSortColumn){
        try {
            tableAnnotation = data.getClass().getAnnotation(TableElement.class);
            this.params = new GParameters(new JSONObject());
            
            Object value;
            
            for (Method method : data.getClass().getMethods()) {
                columnAnnotation = method.getAnnotation(ColumnElement.class);
                if(columnAnnotation != null){
                    if(method.getName().startsWith("get")){
                        value = method.invoke(data);
                        if(value != null && !value.toString().trim().equals("")){
                            params.putJSONO(columnAnnotation.columnName(), value);
                        }
                    }
                }
            }
            if(!params.getJSONObject().isEmpty()){
                retrievedRow = retrieveCustomRow(tableAnnotation.tableName(), params, pcSortColumn);
                if(retrievedRow != null && !retrievedRow.isEmpty()){
                    return data;
                }
            }
            return null;
            
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(GDataAPI.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Inserts only when retrieveObjectData finds no matching row, so repeating a call does not
     * duplicate rows. Returns false when a getter could not be read.
     */
    public <T> boolean insertObjectData(T data){
        try {
            tableAnnotation = data.getClass().getAnnotation(TableElement.class);
            this.params = new GParameters(new JSONObject());
            
            // retrieveObjectData replaces this.params with its filter, so the loop below adds to
            // that map; because it puts every annotated getter, nulls included, the map ends
            // holding all of them anyway.
            if(retrieveObjectData(data, null) == null){
                for (Method method : data.getClass().getMethods()) {
                    columnAnnotation = method.getAnnotation(ColumnElement.class);
                    if(columnAnnotation != null){
                        if(method.getName().startsWith("get")){
                            params.putJSONO(columnAnnotation.columnName(), method.invoke(data));
                        }
                    }
                }
                dataConnection.insertData(tableAnnotation.tableName(), params, null);
            }
            
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(GDataAPI.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        
        return true;
    }
    
    /**
     * Collects one row per element and sends them in a single insert. The table name comes from
     * the last element handled, so all elements should share a class. An empty array sends
     * nothing, and a getter that could not be read sends nothing and returns false.
     */
    public <T> boolean insertObjectsData(T[] dataList){
        // Without this return the loop never runs, and the insert would use whatever
        // tableAnnotation an earlier call left, or null.
        if (dataList.length == 0) {
            return true;
        }
        JSONArray tempArray = new JSONArray();
        for (T data : dataList) {
            try {
                tableAnnotation = data.getClass().getAnnotation(TableElement.class);
                this.params = new GParameters(new JSONObject());
                
                for (Method method : data.getClass().getMethods()) {
                    columnAnnotation = method.getAnnotation(ColumnElement.class);
                    if(columnAnnotation != null){
                        if(method.getName().startsWith("get")){
                            if(method.getName().equals("getID")){
                                // ID is sent only when getID returns something other than null or
                                // "", so rows in one batch can carry different column sets; getID
                                // is invoked up to three times.
                                if(method.invoke(data) != null && !method.invoke(data).equals(""))
                                    params.putJSONO(columnAnnotation.columnName(), method.invoke(data));
                            } else if(!method.getName().equals("getID")){
                                params.putJSONO(columnAnnotation.columnName(), method.invoke(data));
                            }
                        }
                    }
                }
                tempArray.add(params.getJSONObject());
                
            } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Logger.getLogger(GDataAPI.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        dataConnection.insertData(tableAnnotation.tableName(), tempArray, null);
        return true;
    }
    
    /**
     * Sends every annotated getter, nulls and ID included, as one batch update; as with inserts
     * the table comes from the last element, an empty array sends nothing and a getter that could
     * not be read sends nothing and returns false.
     */
    public <T> boolean updateObjectsData(T[] dataList){
        if (dataList.length == 0) {
            return true;
        }
        JSONArray tempArray = new JSONArray();
        for (T data : dataList) {
            try {
                tableAnnotation = data.getClass().getAnnotation(TableElement.class);
                this.params = new GParameters(new JSONObject());
                
                for (Method method : data.getClass().getMethods()) {
                    columnAnnotation = method.getAnnotation(ColumnElement.class);
                    if(columnAnnotation != null){
                        if(method.getName().startsWith("get")){
                            params.putJSONO(columnAnnotation.columnName(), method.invoke(data));
                        }
                    }
                }
                tempArray.add(params.getJSONObject());
                
            } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Logger.getLogger(GDataAPI.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        dataConnection.updateData(tableAnnotation.tableName(), tempArray, null);
        return true;
    }
    
    /**
     * Returns what GDataConnections.deleteData returns, or null if a getter could not be read; if
     * no getter maps to column ID, an empty filter is sent.
     */
    public <T> Object deleteData(T data) {
        try {
            tableAnnotation = data.getClass().getAnnotation(TableElement.class);
            this.params = new GParameters(new JSONObject());
            
            for (Method method : data.getClass().getMethods()) {
                columnAnnotation = method.getAnnotation(ColumnElement.class);
                // Only the key column "ID" filters the delete: a second column such as Parent_ID
                // would join the builder's single IN list and delete other rows.
                if(columnAnnotation != null && method.getName().startsWith("get") && columnAnnotation.columnName().equals("ID")){
                    params.putJSONO(columnAnnotation.columnName(), method.invoke(data));
                }
            }
            
            return dataConnection.deleteData(tableAnnotation.tableName(), params, null);
            
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(GDataAPI.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * These overloads pass a caller-built filter straight through, with null as the third
     * argument.
     */
    public Object deleteData(String psTable, GParameters psParams) {
        return dataConnection.deleteData(psTable, psParams, null);        
    }
    
    public Object deleteData(String psTable, JSONArray psParams) {
        return dataConnection.deleteData(psTable, psParams, null);        
    }
    
    /**
     * Holds the row from the most recent lookup that queried; it may be null, empty or left by an
     * earlier call.
     */
    public JSONObject getObjectParams () {
        return retrievedRow;
    }
    
}
