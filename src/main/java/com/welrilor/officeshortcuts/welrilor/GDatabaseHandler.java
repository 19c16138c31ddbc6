/*
 * Keeps one SQLite table whose columns come from a JSONObject of names, and moves rows in and out
 * as json-simple objects. Every value is written through toString and read back as text. onCreate
 * builds the table from params, and onUpgrade drops the table and builds it again. The insert
 * methods copy each key and value into ContentValues, and the read methods turn each cursor row
 * into a JSONObject keyed by column name. Table and column names are pasted into the SQL text,
 * while compared values are bound as ? arguments.
 */
package com.welrilor.officeshortcuts.welrilor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GDatabaseHandler extends SQLiteOpenHelper {

    private String tableName;
    /**
     * This is passed to the helper; raising it makes onUpgrade run on the next open, which
     * discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private final JSONObject params;

    public GDatabaseHandler(Context context, String dataBaseName, String tableName, JSONObject params) {
        super(context, dataBaseName, null, DATABASE_VERSION);

        this.tableName = tableName;
        this.params = params;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // params must map "ID" to the key column name and "Item1" to "Item{size-1}" to the other
        // names; the first pass writes the head and never reads "Item0". With {ID: "ID", Item1:
        // "name", Item2: "phone"} (size 3) the result is "CREATE TABLE t(ID PRIMARY KEY, name
        // TEXT, phone TEXT)", with no type on the key column.
        String TABLE_CREATE_QUERY = null;

        for (int i = 0; params.size() > i; i++) {
            if(TABLE_CREATE_QUERY != null) {
                TABLE_CREATE_QUERY = TABLE_CREATE_QUERY + ", "+params.get("Item"+i)+" TEXT";
            }
            else {
                TABLE_CREATE_QUERY = "CREATE TABLE "+tableName+"("+params.get("ID")+" PRIMARY KEY";
            }
        }

        TABLE_CREATE_QUERY = TABLE_CREATE_QUERY + ")";

        sqLiteDatabase.execSQL(TABLE_CREATE_QUERY);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The table is rebuilt from the current params after the drop, so all rows are lost rather
        // than migrated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);

        onCreate(sqLiteDatabase);
    }

    //ADD A SINGLE ITEM
    //TODO: CHECK IF ALL THE THINGS IN JSONObject MATCHES TABLE COLUMNS
    public void addData(JSONObject addObj) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Each key must name a column; JSON null is stored as SQL NULL and anything else as its
        // toString text, so a number such as 42 becomes "42".
        for(Object key : addObj.keySet())
            values.put(key.toString(), addObj.get(key) != null ? addObj.get(key).toString() : null);

        // Inserting Row
        db.insert(tableName, null, values);
        db.close(); // Closing database connection
    }

    //ADD BATCH ITEMS
    //TODO: CHECK IF ALL THE THINGS IN JSONObject MATCHES TABLE COLUMNS
    public void addData(JSONArray addListObj) {

        // Every element is cast to JSONObject, so a non-object element throws ClassCastException;
        // rows before it are already inserted, because each element gets its own insert and close.
        for (Object addObj : addListObj) {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = this.getWritableDatabase();

            for(Object key : ((JSONObject) addObj).keySet())
                values.put(key.toString(), ((JSONObject) addObj).get(key) != null ? ((JSONObject) addObj).get(key).toString() : null);

            // Inserting Row
            db.insert(tableName, null, values);
            db.close(); // Closing database connection
        }
    }

    //ADD ONE ITEM WITH USER-INSERTED ID
    public void addDataWithID(JSONObject addObj, String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // This assumes the key column is literally named "ID"; an "ID" key inside addObj is put
        // later and replaces this value.
        values.put("ID", id);

        for(Object key : addObj.keySet())
            values.put(key.toString(), addObj.get(key) != null ? addObj.get(key).toString() : null);

        // Inserting Row
        db.insert(tableName, null, values);
        db.close(); // Closing database connection
    }


    //GET DATA BASED ON COLUMN AND VALUE, OPTIONALLY ORDERED
    public JSONArray getData(String column, String keyID, String order) {

        JSONArray list = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();

        // column and order go into the SQL text unchanged, so they must be a column name and ORDER
        // BY terms; only keyID is bound.
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + column + " = ?";

        if (order != null) {
            selectQuery += " ORDER BY " + order;
        }

        Cursor cursor = db.rawQuery(selectQuery, new String[]{keyID});

        // moveToFirst is false on an empty result, which gives an empty array; SQL NULL values
        // come back as null from getString.
        if (cursor.moveToFirst()) {
            do {
                JSONObject obj = new JSONObject();

                for (int i = 0; cursor.getColumnCount() > i; i++)
                    obj.put(cursor.getColumnName(i), cursor.getString(i));

                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    //GET ALL ITEM
    public JSONArray getAllItem(String order) {
        JSONArray objList = new JSONArray();

        // The per-row conversion is the same as in getData, but without a WHERE clause; order is
        // appended as raw SQL.
        String selectQuery = "SELECT  * FROM " + tableName;

        if(order != null) {
            selectQuery = selectQuery + " order by "+order;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                JSONObject obj = new JSONObject();

                for (int i = 0; cursor.getColumnCount() > i; i++) {
                    obj.put(cursor.getColumnName(i), cursor.getString(i));
                }

                objList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objList;
    }

    //UPDATE A ROW BY PASSING AN OBJECT
    //TODO: THIS NEEDS TO BE FIXED
    public int updateData(JSONObject updateObj){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        for(Object key : updateObj.keySet())
            values.put(key.toString(), updateObj.get(key) != null ? updateObj.get(key).toString() : null);

        return 0;
    }

    //UPDATE ROWS BY PASSING A JSONArray
    public int updateData(JSONArray UpdateObjArr) {
        int NO_OF_EFFECTED_ROWS = 0;

        for (Object updateObj : UpdateObjArr) {
            ContentValues values = new ContentValues();
            SQLiteDatabase db = this.getWritableDatabase();

            JSONObject obj = (JSONObject) updateObj;

            for(Object key : obj.keySet())
                values.put(key.toString(), obj.get(key) != null ? obj.get(key).toString() : null);

            // The counts of all rows are summed; an object without "ID" matches on the text
            // "null".
            NO_OF_EFFECTED_ROWS += db.update(tableName, values, "ID = ?", new String[]{String.valueOf(obj.get("ID"))});
        }
        return NO_OF_EFFECTED_ROWS;
    }

    //UPDATE ONE ROW COLUMNS VALUE
    public int updateDataID(String column, String keyID, String value) {
        SQLiteDatabase db  =this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the "ID" column is rewritten, for every row where column equals keyID.
        values.put("ID", value);

        // Returns how many rows were changed, which is 0 when nothing matches.
        return db.update(tableName, values, column + " = ?", new String[]{keyID});
    }


    //REMOVE SINGLE CONTACT BY GROUP
    public void deleteContact(String column, String keyID) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every row where column equals keyID, not just one.
        db.delete(tableName, column + " = ?", new String[]{keyID});
    }

    //DELETE GROUP DATA
    public void deleteGroup(String column, String groupID) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(tableName, column + " = ?", new String[]{groupID});
    }

    //GET COUNT FOR CHECKING
    public int getCount() {
        // The count is the number of rows in the cursor, found by selecting every row.
        String countQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }


    //REMOVE ALL
    public void removeAll() {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null WHERE clause deletes every row but keeps the table.
        db.delete(tableName, null, null);
    }
}
