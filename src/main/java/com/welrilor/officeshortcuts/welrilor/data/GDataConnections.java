/*
 * Sends table reads and writes either to a direct database connection or to an HTTP endpoint,
 * depending on the connection type string read from OfficeShortcuts when the object is built. Most
 * methods first build a GQueryBuilder from the table, filters and extras. In "server" mode the
 * built SQL and bound parameters go to DBConnect on OfficeShortcuts.getConnection(). In "http"
 * mode an action name, the table and the builder's filter text go to GHTTPConnect along with
 * OfficeShortcuts.databaseURL. Read methods catch and log only IndexOutOfBoundsException, while
 * write methods catch nothing; overloads taking a JSONArray instead of GParameters differ only in
 * using getParamsArray on the server path.
 */
package com.welrilor.officeshortcuts.welrilor.data;

import com.welrilor.officeshortcuts.OfficeShortcuts;
import com.welrilor.officeshortcuts.welrilor.connection.DBConnect;
import com.welrilor.officeshortcuts.welrilor.connection.GHTTPConnect;
import com.welrilor.officeshortcuts.welrilor.connection.GQueryBuilder;
import com.welrilor.officeshortcuts.welrilor.param.GParameters;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GDataConnections {

    /**
     * Captured once in the constructor, so later changes to OfficeShortcuts.connectionType do not
     * affect an existing instance; every method switches on it, and a null value would make those
     * switches throw NullPointerException.
     */
    private final String connectionType;

    public GDataConnections() {
        connectionType = OfficeShortcuts.connectionType;
    }

    /**
     * Counts rows matching the filters. The compareSize argument is passed only to the HTTP queue
     * call.
     */
    public JSONArray retrieveCountQueue(String table, GParameters parameters,
            int compareSize) {
        // Returned unchanged when the type matches neither case or the call throws
        // IndexOutOfBoundsException, so callers must be ready for null.
        JSONArray results = null;
        // The builder gets action "count" and no extras; the same builder supplies SQL and
        // parameters for the server path and filter text for the HTTP path.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("count", table,
                parameters, null);
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getResultSet(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                    break;
                case "http":
                    GHTTPConnect.getPHPDataQueue("count", table,
                            gQueryBuilder.getFilterColumnsAndValues(),
                            OfficeShortcuts.databaseURL, compareSize, false);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            // Only IndexOutOfBoundsException is logged here, at SEVERE with no message; any other
            // unchecked exception from DBConnect or GHTTPConnect reaches the caller.
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    /**
     * Same as retrieveCountQueue, but the filter uses LIKE.
     */
    public JSONArray retrieveCountQueueLike(String table,
            GParameters parameters, int compareSize) {
        JSONArray results = null;
        GQueryBuilder gQueryBuilder = new GQueryBuilder("count", table,
                parameters, null);
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getResultSet(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQueryLike(), gQueryBuilder.getParams());
                    break;
                case "http":
                    GHTTPConnect.getPHPDataQueue("count", table,
                            gQueryBuilder.getFilterColumnsAndValues().
                            replace("=", "LIKE"),
                            OfficeShortcuts.databaseURL, compareSize, false);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    /**
     * Needs no GQueryBuilder because only the table name is sent, with a null third argument on
     * both paths.
     */
    public JSONArray retrieveColumns(String table) {
        JSONArray results = null;
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getTableColumnNames(
                            OfficeShortcuts.getConnection(), table, null);
                    break;
                case "http":
                    results = GHTTPConnect.getPHPData("columns", table, null,
                            OfficeShortcuts.databaseURL, false);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    public JSONObject retrieveRowWithCustomQuery(String table, String query,
            GParameters parameters) {
        JSONObject results = null;
        // This constructor wraps the caller's own SQL and parameters instead of generating a
        // statement from a table.
        GQueryBuilder gQueryBuilder = new GQueryBuilder(query, parameters);
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getResult(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                    break;
                case "http":
                    results = (JSONObject) GHTTPConnect.getPHPData("select",
                            table, gQueryBuilder.getFilterColumnsAndValues(),
                            OfficeShortcuts.databaseURL, false).get(0);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    /**
     * Same flow as retrieveRowWithCustomQuery, but the whole array of rows is returned rather than
     * the first one.
     */
    public JSONArray retrieveRowsWithCustomQuery(String table, String query,
            GParameters parameters) {
        JSONArray results = null;
        GQueryBuilder gQueryBuilder = new GQueryBuilder(query, parameters);
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getResultSet(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                    break;
                case "http":
                    results = GHTTPConnect.getPHPData("select",
                            table, gQueryBuilder.getFilterColumnsAndValues(),
                            OfficeShortcuts.databaseURL, false);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    public JSONArray retrieveRows(String table, GParameters parameters,
            String extras) {
        JSONArray results = null;
        // Action "select" with the caller's extras passed straight through to the builder.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("select", table,
                parameters, extras);
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getResultSet(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                    break;
                case "http":
                    results = GHTTPConnect.getPHPData("select", table,
                            gQueryBuilder.getFilterColumnsAndValues(),
                            OfficeShortcuts.databaseURL, false);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    public JSONArray retrieveRowsLike(String table, GParameters parameters,
            String extras) {
        JSONArray results = null;
        // Builds the same "select" as retrieveRows; only the query variant on the server path and
        // the filter text on the HTTP path change to LIKE.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("select", table,
                parameters, extras);
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getResultSet(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQueryLike(),
                            gQueryBuilder.getParams());
                    break;
                case "http":
                    results = GHTTPConnect.getPHPData("select", table,
                            gQueryBuilder.getFilterColumnsAndValues().
                            replace("=", "LIKE"),
                            OfficeShortcuts.databaseURL, false);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    /**
     * Runs a builder the caller has already configured; the table argument is used only on the
     * HTTP path.
     */
    public JSONArray retrieveRows(String table, GQueryBuilder gQueryBuilder) {
        JSONArray results = null;
        try {
            switch (connectionType) {
                case "server":
                    results = DBConnect.getResultSet(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                    break;
                case "http":
                    results = GHTTPConnect.getPHPData("select", table,
                            gQueryBuilder.getFilterColumnsAndValues(),
                            OfficeShortcuts.databaseURL, false);
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return results;
    }

    public JSONObject retrieveRow(String table, GParameters parameters,
            String extras) {
        JSONObject result = null;
        GQueryBuilder gQueryBuilder = new GQueryBuilder("select", table,
                parameters, extras);
        try {
            switch (connectionType) {
                case "server":
                    result = DBConnect.getResult(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                    break;
                case "http":
                    // The "select1" action asks the HTTP side for a single row; checking for null
                    // and empty before get(0) makes no match yield null without an exception, and
                    // GParameters.parseJSONO turns the first element into a JSONObject.
                    JSONArray results = GHTTPConnect.getPHPData("select1", table,
                            gQueryBuilder.getFilterColumnsAndValues(),
                            OfficeShortcuts.databaseURL, false);
                    if (results != null && !results.isEmpty()) {
                        result = GParameters.parseJSONO(results.get(0));
                    }
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Same as the other retrieveRow, but with a caller-built GQueryBuilder.
     */
    public JSONObject retrieveRow(String table, GQueryBuilder gQueryBuilder) {
        JSONObject result = null;
        try {
            switch (connectionType) {
                case "server":
                    result = DBConnect.getResult(
                            OfficeShortcuts.getConnection(),
                            gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                    break;
                case "http":
                    JSONArray results = GHTTPConnect.getPHPData("select1", table,
                            gQueryBuilder.getFilterColumnsAndValues(),
                            OfficeShortcuts.databaseURL, false);
                    if (results != null && !results.isEmpty()) {
                        result = GParameters.parseJSONO(results.get(0));
                    }
                    break;
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(GDataConnections.class.getName()).
                    log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public Object insertData(String table, GParameters parameters,
            String extras) {
        // Declared without an initializer, so the default branch must assign null for the variable
        // to be definitely assigned; unlike the read methods there is no try/catch, so every
        // exception propagates.
        Object result;
        GQueryBuilder gQueryBuilder = new GQueryBuilder("insert", table,
                parameters, extras);
        switch (connectionType) {
            case "server":
                result = DBConnect.insertData(
                        OfficeShortcuts.getConnection(),
                        gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                break;
            case "http":
                // The column text gets ")" appended and the values text is wrapped in parentheses,
                // so a values string v is sent as "(v)".
                result = GHTTPConnect.insertData(table,
                        gQueryBuilder.getFilterColumns() + ")",
                        "(" + gQueryBuilder.getFilterValues() + ")",
                        OfficeShortcuts.databaseURL);
                break;
            default:
                result = null;
        }
        return result;
    }

    public Object insertData(String table, JSONArray parameters,
            String extras) {
        Object result;
        // The JSONArray form of the parameters goes into the builder, and getParamsArray supplies
        // the bound values on the server path.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("insert", table,
                parameters, extras);
        switch (connectionType) {
            case "server":
                result = DBConnect.insertData(
                        OfficeShortcuts.getConnection(),
                        gQueryBuilder.getQuery(), gQueryBuilder.getParamsArray());
                break;
            case "http":
                result = GHTTPConnect.insertData(table,
                        gQueryBuilder.getFilterColumns() + ")",
                        "(" + gQueryBuilder.getFilterValues() + ")",
                        OfficeShortcuts.databaseURL);
                break;
            default:
                result = null;
        }
        return result;
    }

    public Object updateData(String table, GParameters parameters,
            String extras) {
        Object result;
        // The server branch executes the built update statement through DBConnect.insertData; the
        // HTTP branch also sends the builder's getUpdateValues text.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("update", table,
                parameters, extras);
        switch (connectionType) {
            case "server":
                result = DBConnect.insertData(
                        OfficeShortcuts.getConnection(),
                        gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                break;
            case "http":
                result = GHTTPConnect.updateData(table,
                        gQueryBuilder.getFilterColumns() + ")",
                        "(" + gQueryBuilder.getFilterValues() + ")",
                        gQueryBuilder.getUpdateValues(),
                        OfficeShortcuts.databaseURL);
                break;
            default:
                result = null;
        }
        return result;
    }

    public Object updateData(String table, JSONArray parameters,
            String extras) {
        Object result;
        // Same as the GParameters updateData, except the server path binds getParamsArray.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("update", table,
                parameters, extras);
        switch (connectionType) {
            case "server":
                result = DBConnect.insertData(
                        OfficeShortcuts.getConnection(),
                        gQueryBuilder.getQuery(), gQueryBuilder.getParamsArray());
                break;
            case "http":
                result = GHTTPConnect.updateData(table,
                        gQueryBuilder.getFilterColumns() + ")",
                        "(" + gQueryBuilder.getFilterValues() + ")",
                        gQueryBuilder.getUpdateValues(),
                        OfficeShortcuts.databaseURL);
                break;
            default:
                result = null;
        }
        return result;
    }

    public Object deleteData(String table, GParameters parameters,
            String extras) {
        Object result;
        // On the HTTP path the filter text identifies the rows to delete and gets ")" appended
        // before sending.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("delete", table,
                parameters, extras);
        switch (connectionType) {
            case "server":
                result = DBConnect.deleteData(
                        OfficeShortcuts.getConnection(),
                        gQueryBuilder.getQuery(), gQueryBuilder.getParams());
                break;
            case "http":
                result = GHTTPConnect.deleteData(table,
                        (gQueryBuilder.getFilterColumnsAndValues() + ")"),
                        OfficeShortcuts.databaseURL);
                break;
            default:
                result = null;
        }
        return result;
    }

    public Object deleteData(String table, JSONArray parameters,
            String extras) {
        Object result;
        // Same as the GParameters deleteData, except the server path binds getParamsArray.
        GQueryBuilder gQueryBuilder = new GQueryBuilder("delete", table,
                parameters, extras);
        switch (connectionType) {
            case "server":
                result = DBConnect.deleteData(
                        OfficeShortcuts.getConnection(),
                        gQueryBuilder.getQuery(), gQueryBuilder.getParamsArray());
                break;
            case "http":
                result = GHTTPConnect.deleteData(table,
                        (gQueryBuilder.getFilterColumnsAndValues() + ")"),
                        OfficeShortcuts.databaseURL);
                break;
            default:
                result = null;
        }
        return result;
    }

}
