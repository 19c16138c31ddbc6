/*
 * Builds SQL statements with ? placeholders and their bound parameter arrays. In parallel, it
 * builds literal strings (quoted values, filters, an update list) that can be sent to the HTTP
 * endpoint instead. One constructor appends WHERE clauses to a given query. The other two pass
 * each non-skipped key and value through buildQuery: one takes a single GParameters row, the other
 * takes a JSONArray of rows and keeps one parameter array per row. buildQuery grows shared fields
 * call by call, steered by two flags. filterColumnsCreated freezes the column and placeholder
 * lists after the first row. newFilterColumnsOrValues marks the first key of each row, so its
 * value opens a new group. The results are read through the getters once construction is done.
 */
package com.welrilor.officeshortcuts.welrilor.connection;

import com.welrilor.officeshortcuts.OfficeShortcuts;
import com.welrilor.officeshortcuts.welrilor.param.GParameters;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * GQueryBuilder class is method query builder to build the query statements
 */
public class GQueryBuilder {

    /**
     * For count, select and delete this holds "col = ? AND col = ? ". For insert and update it
     * holds "(col, col", and the closing parenthesis is added only in the query.
     */
    private String filterColumns;
    /**
     * This holds quoted values joined by ", ". For insert and update, rows are separated by "),
     * (".
     */
    private String filterValues;
    /**
     * This is the ON DUPLICATE KEY UPDATE assignment list, built only for update.
     */
    private String updateValues;
    /**
     * This holds "(?, ?" with no closing parenthesis; it is used by insert and update.
     */
    private String questionMarks;
    private String query;
    private String queryType;
    /**
     * This is the literal filter with values written in. Its form depends on the constructor and
     * query type.
     */
    private String filterColumnsAndValues;
    private String tableName;
    /**
     * This is the query with every "=" turned into LIKE; it is set only by count and select.
     */
    private String queryLike;
    /**
     * In the JSONArray constructor this becomes true after the first row, so later rows add only
     * values.
     */
    private boolean filterColumnsCreated;
    /**
     * This is true while buildQuery handles the first key of a row.
     */
    private boolean newFilterColumnsOrValues;
    /**
     * This is set by the single-row constructors and is null in the JSONArray constructor.
     */
    private final Object[] params;
    /**
     * This holds one parameter array per row. It is non-null only in the JSONArray constructor.
     */
    private final ArrayList<Object[]> paramsArray;
    
    /**
     * GQueryBuilder class constructor that builds queries from String statements 
     * @param query
     * @param params 
     */
    public GQueryBuilder(String query, GParameters params) {
        ArrayList<Object> tempList = new ArrayList<>();
        this.paramsArray = null;
        // With no parameters the query is kept as given, and filterColumnsAndValues stays null.
        if (params == null || params.getJSONObject().isEmpty()) {
            this.query = query;
        } else {
            this.filterColumnsAndValues = "";
            this.filterColumnsCreated = false;
            int i = 0;
            for (Object key : params.getJSONObject().keySet()) {
                // Keys with null or empty values are skipped, so they get neither a placeholder
                // nor a parameter.
                if (params.getJSONObject().get(key) != null && !params.getJSONObject().get(key).equals("")) {
                    tempList.add(params.getJSONObject().get(key));
                    if (i == 0) {
                        // For example, with "SELECT * FROM menu" and the keys Parent_ID=5 and
                        // Type=a, the query becomes "SELECT * FROM menu WHERE BINARY Parent_ID = ?
                        // AND Type = ?". The filter becomes "Parent_ID = 5 AND Type = a", with
                        // values unquoted. Placeholders and params come from the same key loop, so
                        // they stay in the same order.
                        query = query + " WHERE BINARY " + key + " = ?";
                        filterColumnsAndValues = filterColumnsAndValues + key + " = " + params.getJSONObject().get(key);
                    } else {
                        filterColumnsAndValues = filterColumnsAndValues + " AND " + key + " = " + params.getJSONObject().get(key);
                        query = query + " AND " + key + " = ?";
                    }
                    i++;
                }
            }
            this.query = query;
        }
        this.params = tempList.toArray();
    }
    
    /**
     * GQueryBuilder constructor that builds queries from given gather statements
     * @param queryType
     * @param tableName
     * @param params
     * @param orderColumn 
     */
    public GQueryBuilder(String queryType, String tableName, GParameters params, String orderColumn) {
        this.queryType = queryType;
        this.tableName = tableName;
        ArrayList<Object> tempList = new ArrayList<>();
        this.paramsArray = null;
        // Empty parameters add no filter, and the query falls through to the plain SELECT below.
        if (params == null || params.getJSONObject() == null || params.getJSONObject().isEmpty()) {
        } else {
            this.filterColumnsAndValues = null;
            this.filterColumnsCreated = false;
            this.newFilterColumnsOrValues = true;
            for (Object key : params.getJSONObject().keySet()) {
                if (params.getJSONObject().get(key) != null && !params.getJSONObject().get(key).equals("")) {
                    // The parameter is kept unencoded, while buildQuery may URL-encode the copy it
                    // writes into the literal strings.
                    tempList.add(params.getJSONObject().get(key).toString());
                    buildQuery(key, params.getJSONObject().get(key).toString(), orderColumn);
                    this.newFilterColumnsOrValues = false;
                }
            }
        }
        // query is still null only if no key reached buildQuery or queryType matched no case. Then
        // a plain SELECT is used whatever queryType is.
        if (this.query == null) {
            if (orderColumn != null) {
                String orderString = getOrderColumns(orderColumn);
                this.query = "SELECT * FROM " + tableName + orderString;
            } else {
                this.query = "SELECT * FROM " + tableName;
            }
        }
        this.params = tempList.toArray();
    }
    
    /**
     * GQueryBuilder constructor which makes queries from JSONArray of GParameters
     * @param queryType
     * @param tableName
     * @param params
     * @param orderColumn 
     */
    public GQueryBuilder(String queryType, String tableName, JSONArray params, String orderColumn) {
        this.queryType = queryType;
        this.tableName = tableName;
        // params is left null here; callers must use getParamsArray.
        this.params = null;
        this.paramsArray = new ArrayList<>();
        if (params == null || params.isEmpty()) {
        } else {
            String tempFilterColumnsAndValues = "";
            this.filterColumnsCreated = false;
            for (int i = 0; params.size() > i; i++) {
                ArrayList<Object> tempList = new ArrayList<>();
                JSONObject tempObject = (JSONObject) params.get(i);
                this.newFilterColumnsOrValues = true;
                for (Object key : tempObject.keySet()) {
                    // Null values are bound as empty strings rather than skipped. This keeps each
                    // row's parameter count equal to its key count.
                    tempList.add(tempObject.get(key) != null ? tempObject.get(key).toString() : "");
                    buildQuery(key, tempObject.get(key), orderColumn);
                    tempFilterColumnsAndValues = filterColumnsAndValues;
                    this.newFilterColumnsOrValues = false;
                }
                paramsArray.add(tempList.toArray());
                // Rows after the first must have the first row's keys, since only the first row's
                // columns and placeholders are kept. For example, insert rows {A:1,B:2} and
                // {A:3,B:4} give "(A, B", "(?, ?" and filterValues "'1', '2'), ('3', '4'".
                this.filterColumnsCreated = true;
            }
            filterColumnsAndValues = tempFilterColumnsAndValues;
        }
        if (this.query == null) {
            if (orderColumn != null) {
                String orderString = getOrderColumns(orderColumn);
                this.query = "SELECT * FROM " + tableName + orderString;
            } else {
                this.query = "SELECT * FROM " + tableName;
            }
        }
    }
    
    /**
     * Selects type of query to build
     * @param column
     * @param value
     * @param orderColumn 
     */
    private void buildQuery(Object column, Object value, String orderColumn) {
        // Column names are only trimmed; they go into the SQL text as given.
        if (column != null) {
            column = column.toString().trim();
        }
        
        if (value != null) {
            value = value.toString().trim();
            // Only the http connection type escapes values: quotes are doubled, then the value is
            // URL-encoded as UTF-8. For example, O'Neil 5% becomes O''Neil 5% and then
            // O%27%27Neil+5%25.
            if (OfficeShortcuts.connectionType.equals("http")) {
                value = value.toString().replace("'", "''");
                
                try {
                    value = URLEncoder.encode(value.toString(), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                }
            }
        }
        
        // Any queryType not listed leaves the fields and query unchanged.
        switch (queryType) {
            case "count":
                // Placeholders grow only during the first row. Later rows find
                // filterColumnsCreated set and leave them alone.
                if (filterColumns == null || filterColumnsCreated) {
                    if (!filterColumnsCreated) {
                        filterColumns = column + " = ? ";
                    }
                } else {
                    filterColumns = filterColumns + "AND " + column + " = ? ";
                }
                
                // The first key of the first row starts the filter. The first key of each later
                // row opens an OR group, and other keys are added with AND. For example, rows
                // {A:1,B:2} and {A:3,B:4} give "A = '1' AND B = '2' OR A = '3' AND B = '4'".
                if (filterValues == null || newFilterColumnsOrValues) {
                    if (filterValues != null && newFilterColumnsOrValues) {
                        filterColumnsAndValues = filterColumnsAndValues + " OR " + column + " = '" + value + "'";
                        filterValues = filterValues + ", '" + value + "'";
                    } else {
                        filterColumnsAndValues = column + " = '" + value + "'";
                        filterValues = "'" + value + "'";
                    }
                } else {
                    filterColumnsAndValues = filterColumnsAndValues + " AND " + column + " = '" + value + "'";
                    filterValues = filterValues + ", '" + value + "'";
                }
                
                // query and queryLike are rebuilt in full on every call, so the last call leaves
                // the complete statement.
                if (orderColumn != null) {
                    String orderString = getOrderColumns(orderColumn);
                    this.query = "SELECT count(*) FROM " + tableName + " WHERE BINARY " + filterColumns + orderString;
                    this.queryLike = "SELECT count(*) FROM " + tableName + " WHERE BINARY " + filterColumns.replace("=", "LIKE") + orderString;
                    // The order clause must stay last, behind the keys added after it.
                    filterColumnsAndValues = filterColumnsAndValues.replace(orderString, "") + orderString;
                } else {
                    this.query = "SELECT count(*) FROM " + tableName + " WHERE BINARY " + filterColumns;
                    this.queryLike = "SELECT count(*) FROM " + tableName + " WHERE BINARY " + filterColumns.replace("=", "LIKE");
                }
                
                break;
            case "select":
                // Select builds up the same way as count; only the selected columns differ.
                if (filterColumns == null || filterColumnsCreated) {
                    if (!filterColumnsCreated) {
                        filterColumns = column + " = ? ";
                    }
                } else {
                    filterColumns = filterColumns + "AND " + column + " = ? ";
                }
                
                if (filterValues == null || newFilterColumnsOrValues) {
                    if (filterValues != null && newFilterColumnsOrValues) {
                        filterColumnsAndValues = filterColumnsAndValues + " OR " + column + " = '" + value + "'";
                        filterValues = filterValues + ", '" + value + "'";
                    } else {
                        filterColumnsAndValues = column + " = '" + value + "'";
                        filterValues = "'" + value + "'";
                    }
                } else {
                    filterColumnsAndValues = filterColumnsAndValues + " AND " + column + " = '" + value + "'";
                    filterValues = filterValues + ", '" + value + "'";
                }
                
                if (orderColumn != null) {
                    String orderString = getOrderColumns(orderColumn);
                    this.query = "SELECT * FROM " + tableName + " WHERE BINARY " + filterColumns + orderString;
                    this.queryLike = "SELECT * FROM " + tableName + " WHERE BINARY " + filterColumns.replace("=", "LIKE") + orderString;
                    // The order clause must stay last, behind the keys added after it.
                    filterColumnsAndValues = filterColumnsAndValues.replace(orderString, "") + orderString;
                } else {
                    this.query = "SELECT * FROM " + tableName + " WHERE BINARY " + filterColumns;
                    this.queryLike = "SELECT * FROM " + tableName + " WHERE BINARY " + filterColumns.replace("=", "LIKE");
                }
                
                break;
            case "insert":
                // The column list is left open here. The query string closes it, so later columns
                // can still be appended.
                if (filterColumns == null || filterColumnsCreated) {
                    if (!filterColumnsCreated) {
                        filterColumns = "(" + column;
                    }
                } else {
                    filterColumns = filterColumns + ", " + column;
                }
                
                // The value list is not used in the query. It is kept for getFilterValues, with
                // each new row opened by "), (".
                if (filterValues == null || newFilterColumnsOrValues) {
                    if (filterValues != null && newFilterColumnsOrValues) {
                        filterValues = filterValues + "), ('" + value + "'";
                    } else {
                        filterValues = "'" + value + "'";
                    }
                } else {
                    filterValues = filterValues + ", '" + value + "'";
                }
                
                if (questionMarks == null || filterColumnsCreated) {
                    if (!filterColumnsCreated) {
                        questionMarks = "(?";
                    }
                } else {
                    questionMarks = questionMarks + ", ?";
                }
                
                // For example, columns A and B give "INSERT INTO t (A, B) VALUES (?, ?)".
                this.query = "INSERT INTO " + tableName + " " + filterColumns + ") VALUES " + questionMarks + ")";
                
                break;
            case "update":
                // ID and Invoice_no are kept out of the update list, so a duplicate-key hit never
                // overwrites them. They are still inserted like any other column.
                if (column != null && !column.toString().equals("ID") && !column.toString().equals("Invoice_no")) {
                    if (updateValues == null || filterColumnsCreated) {
                        if (!filterColumnsCreated) {
                            updateValues = column + " = VALUES(" + column + ")";
                        }
                    } else {
                        updateValues = updateValues + ", " + column + " = VALUES(" + column + ")";
                    }
                }
                
                // Null values become empty strings here, so no literal null text reaches the value
                // list.
                if (value == null) {
                    value = "";
                }
                
                if (filterColumns == null || filterColumnsCreated) {
                    if (!filterColumnsCreated) {
                        filterColumns = "(" + column;
                    }
                } else {
                    filterColumns = filterColumns + ", " + column;
                }
                
                if (filterValues == null || newFilterColumnsOrValues) {
                    if (filterValues != null && newFilterColumnsOrValues) {
                        filterValues = filterValues + "), ('" + value + "'";
                    } else {
                        filterValues = "'" + value + "'";
                    }
                } else {
                    filterValues = filterValues + ", '" + value + "'";
                }
                
                if (questionMarks == null || filterColumnsCreated) {
                    if (!filterColumnsCreated) {
                        questionMarks = "(?";
                    }
                } else {
                    questionMarks = questionMarks + ", ?";
                }
                
                // For example, the columns ID and Name give "INSERT INTO t (ID, Name) VALUES (?,
                // ?) ON DUPLICATE KEY UPDATE Name = VALUES(Name)".
                this.query = "INSERT INTO " + tableName + " " + filterColumns + ") VALUES " + questionMarks + ") ON DUPLICATE KEY UPDATE " + updateValues;
                
                break;
            case "delete":
                // Delete uses the same AND-joined placeholder list as select.
                if (filterColumns == null || filterColumnsCreated) {
                    if (!filterColumnsCreated) {
                        filterColumns = column + " = ? ";
                    }
                } else {
                    filterColumns = filterColumns + "AND " + column + " = ? ";
                }
                
                // The literal filter uses IN lists and leaves the last one open. For example,
                // single-key rows {ID:1} and {ID:2} give "ID IN ('1', '2'". A second key in the
                // same row closes the list and opens a new one.
                if (filterColumnsAndValues == null || newFilterColumnsOrValues) {
                    if (filterColumnsAndValues != null && newFilterColumnsOrValues) {
                        filterColumnsAndValues = filterColumnsAndValues + ", '" + value + "'";
                    } else {
                        filterColumnsAndValues = column + " IN ('" + value + "'";
                    }
                } else {
                    filterColumnsAndValues = filterColumnsAndValues + ") AND " + column + " IN ('" + value + "'";
                }
                
                // Unlike select, the order argument is ignored here.
                this.query = "DELETE FROM " + tableName + " WHERE BINARY " + filterColumns;
                
                break;
        }
    }
    
    /**
     * getOrderColumns returns the order of the method columns
     * @param orderColumn
     * @return String
     */
    private String getOrderColumns(String orderColumn) {
        // Each comma-separated part keeps its ASC or DESC suffix, and its column name is
        // backquoted. Columns other than Sequence and Reference_No are ordered first by their
        // numeric cast and then by their text. For example, "Name DESC, Sequence" gives " ORDER BY
        // CAST(Name AS UNSIGNED), `Name` DESC, `Sequence`".
        String[] parts = orderColumn.split(",");
        String orderString = null;
        for (String part : parts) {
            String columnOnly;
            String columnPart = part.trim();
            if (columnPart.endsWith(" DESC")) {
                columnOnly = columnPart.replace("DESC", "").trim();
                columnPart = "`" + columnOnly + "` DESC";
            } else if (columnPart.endsWith(" ASC")) {
                columnOnly = columnPart.replace("ASC", "").trim();
                columnPart = "`" + columnOnly + "` ASC";
            } else {
                columnOnly = columnPart;
                columnPart = "`" + columnPart + "`";
            }
            
            if (orderString != null) {
                if (!columnOnly.equals("Sequence") && !columnOnly.equals("Reference_No")) {
                    orderString = orderString + ", CAST(" + columnOnly + " AS UNSIGNED), " + columnPart;
                } else {
                    orderString = orderString + ", " + columnPart;
                }
            } else {
                if (!columnOnly.equals("Sequence") && !columnOnly.equals("Reference_No")) {
                    orderString = " ORDER BY CAST(" + columnOnly + " AS UNSIGNED), " + columnPart;
                } else {
                    orderString = " ORDER BY " + columnPart;
                }
            }
        }
        // The result starts with a space, so it can be appended straight after a table name or a
        // filter.
        return orderString;
    }
    
    public Object[] getParams() {
        return params;
    }
    
    public ArrayList<Object[]> getParamsArray() {
        return paramsArray;
    }
    
    public String getQuery() {
        return query;
    }
    
    /**
     * This is null unless queryType was count or select and at least one key was processed.
     */
    public String getQueryLike() {
        return queryLike;
    }
    
    public String getFilterColumns() {
        return filterColumns;
    }
    
    /**
     * This is the literal value list, passed to the endpoint as val.
     */
    public String getFilterValues() {
        return filterValues;
    }
    
    public String getUpdateValues() {
        return updateValues;
    }
    
    /**
     * This is null when the first constructor had no parameters, or when the other constructors
     * processed no key.
     */
    public String getFilterColumnsAndValues() {
        return filterColumnsAndValues;
    }
}
