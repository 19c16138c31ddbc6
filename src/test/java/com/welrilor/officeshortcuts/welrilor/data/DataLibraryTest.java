/*
 * Calls GDataAPI and GDataConnections directly after starting the activity, so statics such as
 * databaseURL, requestQueue and the connection settings are in place. Reads are checked against
 * the sample rows, and writes by querying the database with sql and query. Tests that cover both
 * routes set connectionType before start. Failure cases swap the endpoint address or the JDBC
 * settings and expect a connection dialog rather than an exception.
 */
package com.welrilor.officeshortcuts.welrilor.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.welrilor.officeshortcuts.AppTest;
import com.welrilor.officeshortcuts.OfficeShortcuts;
import com.welrilor.officeshortcuts.welrilor.connection.DBConnectorDetail;
import com.welrilor.officeshortcuts.welrilor.param.GParameters;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

/**
 * GDataAPI over the endpoint ("http") and straight over JDBC ("server"), each write checked in the
 * MariaDB database itself.
 */
public class DataLibraryTest extends AppTest {

    /**
     * Each value is turned to text, and a row missing the column throws NullPointerException.
     */
    private static List<String> column(JSONArray rows, String name) {
        List<String> values = new ArrayList<>();
        for (Object row : rows) {
            values.add(((JSONObject) row).get(name).toString());
        }
        return values;
    }

    @Test
    public void rowReadsReturnTheSampleRowsThroughTheEndpoint() {
        start();
        GDataAPI api = new GDataAPI();
        // Exact match on "1-10" returns its three direct rows, ordered by Description.
        assertEquals(asList("Bold", "Italic", "Paragraph"), column(api.retrieveCustomRows(
                "office_app_items", new GParameters("Parent_ID", "1-10"), "Description"), "Description"));
        assertEquals("Tab", api.retrieveCustomRow("office_app_items",
                new GParameters("Parent_ID", "1-16"), null).get("Item"));
        // The LIKE prefix "1-10%" also reaches the rows under Paragraph, giving five.
        assertEquals(asList("Align left", "Bold", "Center", "Italic", "Paragraph"), column(
                api.retrieveCustomRowsLike("office_app_items", new GParameters("Parent_ID", "1-10%"),
                        "Description"), "Description"));
        GParameters categories = new GParameters("Parent_ID", "1-10");
        // A second filter column narrows the match to the category row.
        categories.putJSONO("Item", "category");
        assertEquals(asList("Paragraph"), column(api.retrieveCustomRows("office_app_items",
                categories, "Description"), "Description"));
    }

    @Test
    public void writesOverTheEndpointReportWhatTheServerAnswered() {
        start();
        GDataConnections connections = new GDataConnections();
        GParameters quit = new GParameters("ID", "90");
        quit.putJSONO("Parent_ID", "1-10");
        quit.putJSONO("Item", "Ctrl+Q");
        quit.putJSONO("Description", "Quit");
        assertEquals(true, connections.insertData("office_app_items", quit, null));
        // Inserting the same ID twice is refused, and the call reports false.
        assertEquals(false, connections.insertData("office_app_items", quit, null));
        assertEquals(true, connections.updateData("office_app_items", quit, null));
        assertEquals(false, connections.updateData("no_such_table", quit, null));
        assertEquals(true, connections.deleteData("office_app_items", new GParameters("ID", "90"), null));
        assertEquals(false, connections.deleteData("no_such_table", new GParameters("ID", "90"), null));
    }

    @Test
    public void endpointWithABadAddressIsReportedWithoutACrash() {
        start();
        OfficeShortcuts.databaseURL = "no address";
        GDataConnections connections = new GDataConnections();
        // A bad address makes reads return null instead of throwing.
        assertNull(connections.retrieveRows("office_app", null, null));
        assertEquals(false, connections.deleteData("office_app", new GParameters("ID", "9"), null));
        // The connection dialog is posted to the UI thread, so it shows only after this.
        runTasks();
        assertEquals("Internet connection required", title(dialog()));
    }

    @Test
    public void deletingByTwoColumnsMatchesBoth() throws Exception {
        // Both routes run in one test. The row inserted for each is deleted within the same pass,
        // so the second insert does not collide.
        for (String route : asList("http", "server")) {
            OfficeShortcuts.connectionType = route;
            start();
            sql("INSERT INTO office_app_items VALUES (?, ?, ?, ?)", 90, "1-10", "Ctrl+Q", "Quit");
            GParameters otherParent = new GParameters("ID", "11");
            otherParent.putJSONO("Parent_ID", "1-16");
            GParameters quit = new GParameters("ID", "90");
            quit.putJSONO("Parent_ID", "1-10");
            // ID 11 exists but under "1-10", so deleting by ID 11 and Parent_ID "1-16" must remove
            // nothing. The query then finds 11, 12 and 13 under "1-10", 17 and 18 under "1-16",
            // and no 90.
            new GDataAPI().deleteData("office_app_items", otherParent);
            new GDataAPI().deleteData("office_app_items", quit);
            assertEquals(route, asList("11", "12", "13", "17", "18"), query("SELECT ID FROM office_app_items"
                    + " WHERE ID >= ? OR Parent_ID IN (?, ?) ORDER BY ID", 90, "1-10", "1-16"));
        }
    }

    @Test
    public void serverRouteLoadsAProgramPageWithCategories() {
        OfficeShortcuts.connectionType = "server";
        start();
        tap("Word");
        assertEquals(asList("Tables", "Formatting", "Ctrl+B Bold", "Ctrl+I Italic", "Paragraph",
                "Ctrl+E Center", "Ctrl+L Align left", "Ctrl+P Print", "Ctrl+S Save"), rows());
        // Counts rows whose Parent_ID is exactly "1", returned under the column name "count(*)".
        assertEquals(asList("4"), column(new GDataAPI().retrieveCountQueue("office_app_items",
                new GParameters("Parent_ID", "1"), 0), "count(*)"));
    }

    @Test
    public void serverRouteCountsRowsByPrefix() {
        OfficeShortcuts.connectionType = "server";
        start();
        // The same prefix as the earlier LIKE read, so the count matches its five rows.
        assertEquals(asList("5"), column(new GDataAPI().retrieveCountQueueLike("office_app_items",
                new GParameters("Parent_ID", "1-10%"), 0), "count(*)"));
    }

    @Test
    public void objectCallsOverTheEndpoint() throws Exception {
        objectCalls("http");
    }

    @Test
    public void objectCallsOverJdbc() throws Exception {
        objectCalls("server");
    }

    private void objectCalls(String route) throws Exception {
        OfficeShortcuts.connectionType = route;
        start();
        GDataAPI api = new GDataAPI();

        OfficeAppItems quit = new OfficeAppItems("1-10", "Ctrl+Q", "Quit");
        quit.setID(90);
        // The object is not stored yet, so the lookup by its ID finds nothing.
        assertNull(api.retrieveObjectData(quit, null));
        api.insertObjectData(quit);
        assertEquals(asList("1-10|Ctrl+Q|Quit"),
                query("SELECT CONCAT_WS('|', Parent_ID, Item, Description) FROM office_app_items WHERE ID = ?", 90));
        assertEquals(quit, api.retrieveObjectData(quit, null));

        OfficeApp outlook = new OfficeApp("Outlook", "outlook");
        outlook.setID(9);
        OfficeApp access = new OfficeApp("Access", "access");
        access.setID(10);
        api.insertObjectsData(new OfficeApp[] {outlook, access});
        assertEquals(asList("Outlook", "Access"), query("SELECT Item FROM office_app WHERE ID >= ? ORDER BY ID", 9));

        quit.setDescription("Quit the program");
        outlook.setItem("Outlook Mail");
        api.updateObjectsData(new OfficeAppItems[] {quit});
        api.updateObjectsData(new OfficeApp[] {outlook});
        assertEquals(asList("Quit the program"), query("SELECT Description FROM office_app_items WHERE ID = ?", 90));
        assertEquals(asList("Outlook Mail", "Access"), query("SELECT Item FROM office_app WHERE ID >= ? ORDER BY ID", 9));

        List<Object> fields = new ArrayList<>();
        // Each column description carries its name under "Field", in table order.
        for (Object field : new GDataConnections().retrieveColumns("office_app")) {
            fields.add(GParameters.parseJSONO(field).get("Field"));
        }
        assertEquals(asList("ID", "Item", "Image"), fields);

        api.deleteData(quit);
        api.deleteData(outlook);
        assertEquals(asList("11", "12", "13"),
                query("SELECT ID FROM office_app_items WHERE Parent_ID = ? ORDER BY ID", "1-10"));
        // Access is left in place, and restore deletes it after the test.
        assertEquals(asList("Access"), query("SELECT Item FROM office_app WHERE ID >= ?", 9));
    }

    @Test
    public void lostConnectionIsReopenedThroughConnectToDatabase() throws Exception {
        OfficeShortcuts.connectionType = "server";
        start();
        Connection lost = OfficeShortcuts.getConnection();
        // The closed connection is not null, so getConnection alone would return it; the read
        // below must reconnect.
        lost.close();
        assertEquals(3, new GDataAPI().retrieveCustomRows("office_app", null, "Item").size());
        assertNotSame(lost, OfficeShortcuts.getConnection());
        assertFalse(OfficeShortcuts.getConnection().isClosed());
    }

    @Test
    public void connectToDatabaseFailsWhenTheDatabaseCannotBeReached() {
        start();
        Properties unreachable = new Properties();
        unreachable.setProperty("db.driver", "com.mysql.cj.jdbc.Driver");
        unreachable.setProperty("db.connection", "jdbc:mysql://127.0.0.1:1/officeshortcuts");
        // Points JDBC at port 1 of the local host, where the test expects no database. The next
        // start calls onCreate, which initializes DBConnectorDetail again from
        // settings.properties, so later tests are unaffected.
        DBConnectorDetail.initialize(unreachable);
        assertFalse(OfficeShortcuts.connectToDatabase());
        runTasks();
        assertEquals("Internet connection required", title(dialog()));
    }
}
