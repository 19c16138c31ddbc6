/*
 * Opens JDBC connections from the shared connection settings and runs parameterised SQL, turning
 * query rows into JSON objects keyed by column name. Query and update helpers share one recovery
 * path: if the exception text matches one of three driver messages about a dropped link, they ask
 * OfficeShortcuts to reconnect, fetch its new connection and rerun themselves on it. Any other
 * failure is logged, and the helper returns null for reads or 0 for writes, so callers must check
 * the result instead of catching an exception. Each statement a helper opens is closed in its
 * finally block.
 */
package com.welrilor.officeshortcuts.welrilor.connection;

import com.welrilor.officeshortcuts.OfficeShortcuts;
import com.welrilor.officeshortcuts.welrilor.dialog.GMessageDialog;
import com.welrilor.officeshortcuts.welrilor.exception.ApplicationRuntimeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DBConnect {
  
  /**
   * DBConnectorDetail.initialize must have run first, or the driver name and URL read here are
   * null. On a missing driver class or a refused connection, a dialog is shown first and an
   * unchecked exception is thrown after it, so the caller gets no null.
   */
  public static Connection getConnection() {
    try {
      DBConnectorDetail connectorDetail = DBConnectorDetail.getInstance();
      Class.forName(connectorDetail.getDbDriver());
      System.out.println(connectorDetail.getDbDriver());
      System.out.println(connectorDetail.getDbConnection());
      return DriverManager.getConnection(connectorDetail.getDbConnection(), connectorDetail
          .getDbUser(), connectorDetail.getDbPassw());
    } catch (ClassNotFoundException | SQLException ex) {
      new GMessageDialog()
        .showMessageDialog("Internet connection required",
          "Failed to create the connection to the database.");
      throw new ApplicationRuntimeException("Failed to create the connection to the database.",
          ex);
    }
  }
  
  /**
   * Returns only the first row, or null when the query fails or finds no rows; rows after the
   * first are fetched and dropped.
   */
  public static JSONObject getResult(Connection conn, String query, Object... paramsToSet) {
    JSONArray resultSet = getResultSet(conn, query, paramsToSet);
    return resultSet != null && !resultSet.isEmpty() ? (JSONObject) resultSet.get(0) : null;
  }
  
  public static JSONArray getResultSet(Connection conn, String query, Object... paramsToSet) {
    PreparedStatement pstmtSelectQuery = null;
    JSONArray resultSet = null;
    try {
      pstmtSelectQuery = conn.prepareStatement(query);
      DBConnect.setParameters(pstmtSelectQuery, paramsToSet);
      ResultSet rsSelectQuery = pstmtSelectQuery.executeQuery();
      // Column names are read once from the metadata, then used as keys for every row; two columns
      // with the same name leave only the later value in each row object.
      ArrayList<String> columnNames = new ArrayList<>();
      ResultSetMetaData meta = rsSelectQuery.getMetaData();
      int columnCount = meta.getColumnCount();
      for (int colIndex = 1; colIndex <= columnCount; colIndex++) {
        columnNames.add(meta.getColumnName(colIndex));
      }
      resultSet = new JSONArray();
      while (rsSelectQuery.next()) {
        JSONObject resultItem = new JSONObject();
        for (String colName : columnNames) {
          resultItem.put(colName, rsSelectQuery.getObject(colName));
        }
        resultSet.add(resultItem);
      }
    } catch (SQLException | IndexOutOfBoundsException ex) {
      boolean connected = false;
      // Only these driver messages count as a dropped link; any other error is logged and ends
      // with a null result.
      if (ex.toString().contains("Communications link failure")
          || ex.toString().contains("No operations allowed after connection closed")
          || ex.toString().contains("Could not retrieve transation read-only status server")) {
        connected = OfficeShortcuts.connectToDatabase();
      }
      if (connected) {
        conn = OfficeShortcuts.getConnection();
        // The retry uses the connection OfficeShortcuts now holds, not the one passed in, and its
        // result replaces the null set so far.
        resultSet = getResultSet(conn, query, paramsToSet);
      } else {
        Logger.getLogger("DBConnect").log(Level.SEVERE, null, ex);
      }
    } finally {
      closeDBCloseable(pstmtSelectQuery);
    }
    return resultSet;
  }
  
  /**
   * Builds one placeholder per item and binds the items in list order, starting at index 1. For
   * example, with items a, b and c the text becomes primaryQuery + " (?,?,?) ". The caller owns
   * the returned statement and must close it.
   */
  public static PreparedStatement createAndPopulateINQueryStatement(Connection conn,
      String primaryQuery, ArrayList<String> itemList) throws SQLException {
    String query = primaryQuery.concat(" (");
    
    // Extend the ? to match quantity of values to be inserted
    for (String item : itemList) {
      query = query.concat("?,");
    }
    
    // The substring drops the trailing comma left by the loop before the closing parenthesis is
    // added.
    PreparedStatement inQueryStmt =
        conn.prepareStatement(query.substring(0, query.length() - 1).concat(") "));
    
    // Insert ? in the primary query with actual values
    int parameterCount = 1;
    for (String item : itemList) {
      inQueryStmt.setString(parameterCount, item);
      parameterCount += 1;
    }
    return inQueryStmt;
  }
  
  public static JSONArray getTableColumnNames(Connection conn, String tableName, String query) {
    PreparedStatement tableStatment = null;
    JSONArray tableColumns = null;
    try {
      String tableSelect;
      // With no table name, the caller's query is run with LIMIT 1, and only its column names are
      // used. With a name, DESC returns one row per table column.
      if (tableName == null || tableName.equals("")) {
        tableSelect = query + " LIMIT 1";
      } else {
        tableSelect = "DESC " + tableName;
      }
      tableStatment = conn.prepareStatement(tableSelect);
      ResultSet rsTableStatement = tableStatment.executeQuery();
      ResultSetMetaData tableMeta = rsTableStatement.getMetaData();
      int columnCount = tableMeta.getColumnCount();
      tableColumns = new JSONArray();
      for (int colIndex = 1; colIndex <= columnCount; colIndex++) {
        if (tableName == null || tableName.equals("")) {
          // Elements are JSON text strings such as {"Field" : "id"}, not JSONObject instances, so
          // readers must parse them.
          tableColumns
                  .add("{\"" + "Field" + "\" : \"" + tableMeta.getColumnName(colIndex) + "\"}");
        } else {
          while (rsTableStatement.next()) {
            tableColumns.add("{\"" + tableMeta.getColumnLabel(colIndex) + "\" : \""
                    + rsTableStatement.getObject(tableMeta.getColumnLabel(colIndex)) + "\"}");
          }
        }
      }
    } catch (SQLException ex) {
      boolean connected = false;
      try {
        if (ex.toString().contains("Communications link failure")
                || ex.toString().contains("No operations allowed after connection closed")
                || ex.toString()
                        .contains("Could not retrieve transation read-only status server")) {
          connected = OfficeShortcuts.connectToDatabase();
        }
        if (connected) {
          conn = OfficeShortcuts.getConnection();
          tableColumns = DBConnect.getTableColumnNames(conn, tableName, query);
        } else {
          // A failure that is not a dropped link is sent to the catch below only so that it gets
          // logged; the method then returns whatever it had built, which may be null.
          throw new Exception();
        }
      } catch (Exception ex1) {
        Logger.getLogger("DBConnect").log(Level.SEVERE, null, ex1);
      }
    } finally {
      closeDBCloseable(tableStatment);
    }
    return tableColumns;
  }
  
  /**
   * Returns the affected row count, or 0 when the statement fails and no reconnect succeeds, so a
   * failure and a statement that matched no rows look the same.
   */
  public static int updateData(Connection conn, String updateDML, Object... paramsToSet) {
    int rowCount = 0;
    PreparedStatement updateStatement = null;
    try {
      updateStatement = conn.prepareStatement(updateDML);
      DBConnect.setParameters(updateStatement, paramsToSet);
      rowCount = updateStatement.executeUpdate();
    } catch (SQLException | IndexOutOfBoundsException ex) {
      boolean connected = false;
      if (ex.toString().contains("Communications link failure")
              || ex.toString().contains("No operations allowed after connection closed")
              || ex.toString().contains("Could not retrieve transation read-only status server")) {
        connected = OfficeShortcuts.connectToDatabase();
      }
      if (connected) {
        conn = OfficeShortcuts.getConnection();
        rowCount = updateData(conn, updateDML, paramsToSet);
      } else {
        Logger.getLogger(OfficeShortcuts.class.getName()).log(Level.SEVERE, null, ex);
      }
    } finally {
      closeDBCloseable(updateStatement);
    }
    return rowCount;
  }
  
  public static int insertData(Connection conn, String insertDML, Object... paramsToSet) {
    return updateData(conn, insertDML, paramsToSet);
  }
  
  /**
   * Each parameter array runs as its own statement with no shared transaction, so one failed row
   * adds 0 and the loop goes on. For example, three arrays that affect 1, 0 and 1 rows return 2.
   */
  public static int insertData(Connection conn, String insertDML, ArrayList<Object[]> paramsToSet) {
    int rows = 0;
    for (Object[] parms : paramsToSet) {
      rows += updateData(conn, insertDML, parms);
    }
    return rows;
  }
  
  public static int deleteData(Connection conn, String deleteDML, Object... paramsToSet) {
    return updateData(conn, deleteDML, paramsToSet);
  }
  
  public static int deleteData(Connection conn, String deleteDML, ArrayList<Object[]> paramsToSet) {
    int rows = 0;
    for (Object[] parms : paramsToSet) {
      rows += updateData(conn, deleteDML, parms);
    }
    return rows;
  }
  
  private static void setParameters(PreparedStatement pstmt, Object... paramsToSet)
      throws SQLException {
    // Parameter indices are 1-based in JDBC, so the first value goes to index 1. A null or empty
    // array binds nothing.
    if (paramsToSet != null && paramsToSet.length != 0) {
      int parameterIndex = 0;
      for (Object param : paramsToSet) {
        parameterIndex += 1;
        // Any java.util.Date, including its java.sql subclasses, is bound as a Timestamp from its
        // millisecond value, so the time of day is kept.
        if (param instanceof Date) {
          pstmt.setTimestamp(parameterIndex, new Timestamp(((Date) param).getTime()));
        } else {
          pstmt.setObject(parameterIndex, param);
        }
      }
    }
  }
  
  private static String getParameterString(Object... parameters) {
    StringBuilder parameterBuilder = new StringBuilder("Paramaters ");
    if (parameters == null) {
      parameterBuilder.append("null");
    } else {
      parameterBuilder.append("{");
      int parameterCount = 0;
      for (Object parameter : parameters) {
        parameterCount += 1;
        parameterBuilder.append(parameterCount);
        parameterBuilder.append(":");
        if (parameter instanceof String || parameter == null) {
          parameterBuilder.append(parameter);
        } else {
          parameter.toString();
        }
        parameterBuilder.append("; ");
      }
      parameterBuilder.deleteCharAt(parameterBuilder.lastIndexOf("; "));
      parameterBuilder.append("}");
    }
    return parameterBuilder.toString();
  }
  
  /**
   * A null argument throws inside the try and is swallowed like any other close failure.
   */
  public static void closeDBCloseable(AutoCloseable closeable) {
    try {
      closeable.close();
    } catch (Exception ignore) {
      // Failures on close are ignored.
    }
  }
  
}
