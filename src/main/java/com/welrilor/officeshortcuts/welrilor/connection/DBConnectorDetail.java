/*
 * Holds the database settings as one process-wide instance. initialize copies seven keys from a
 * Properties object into it, and the getters are read later when connections are opened.
 */
package com.welrilor.officeshortcuts.welrilor.connection;

import java.util.Properties;

/**
 * Setters are private, so initialize is the only writer. Until it runs, every getter returns null.
 */
public class DBConnectorDetail {

  private String dbDriver;
  private String dbPassw;
  private String dbUser;
  private String dbConnection;
  private String dbWebConnection;
  private String dbPassEncConnection;
  private String dbPassDecConnection;

  /**
   * Keys missing from the properties leave their field null. A second call overwrites all seven
   * fields on the same instance that existing callers already hold.
   */
  public static void initialize(Properties properties) {
    DBConnectorDetail detail = DBConnectorDetailHolder.INSTANCE;
    detail.setDbDriver(properties.getProperty("db.driver"));
    detail.setDbUser(properties.getProperty("db.user"));
    detail.setDbPassw(properties.getProperty("db.passw"));
    detail.setDbConnection(properties.getProperty("db.connection"));
    detail.setDbWebConnection(properties.getProperty("db.connectionWeb"));
    detail.setDbPassEncConnection(properties.getProperty("db.connectionPassEnc"));
    detail.setDbPassDecConnection(properties.getProperty("db.connectionPassDec"));
  }

  public static DBConnectorDetail getInstance() {
    return DBConnectorDetailHolder.INSTANCE;
  }

  private DBConnectorDetail() {
  }
 
  public String getDbConnection() {
    return dbConnection;
  }

  private void setDbConnection(String dbConnection) {
    this.dbConnection = dbConnection;
  }

  public String getDbWebConnection() {
    return dbWebConnection;
  }

  private void setDbWebConnection(String dbWebConnection) {
    this.dbWebConnection = dbWebConnection;
  }

  public String getDbPassEncConnection() {
    return dbPassEncConnection;
  }

  private void setDbPassEncConnection(String dbPassEncConnection) {
    this.dbPassEncConnection = dbPassEncConnection;
  }

  public String getDbPassDecConnection() {
    return dbPassDecConnection;
  }

  private void setDbPassDecConnection(String dbPassDecConnection) {
    this.dbPassDecConnection = dbPassDecConnection;
  }

  public String getDbDriver() {
    return dbDriver;
  }

  private void setDbDriver(String dbDriver) {
    this.dbDriver = dbDriver;
  }

  public String getDbPassw() {
    return dbPassw;
  }

  private void setDbPassw(String dbPassw) {
    this.dbPassw = dbPassw;
  }

  public String getDbUser() {
    return dbUser;
  }

  private void setDbUser(String dbUser) {
    this.dbUser = dbUser;
  }

  /**
   * The holder class defers creating the single instance until getInstance or initialize first
   * touches it, and the JVM's class initialisation makes that creation thread-safe.
   */
  private static class DBConnectorDetailHolder {

    private static final DBConnectorDetail INSTANCE = new DBConnectorDetail();
  }

}
