/*
 * Sends database commands to a PHP endpoint as HTTP POST requests and interprets the replies.
 * Every method builds a form body of the shape command={JSON with query, operation, in, and
 * sometimes val and upval} by plain string concatenation. getPHPData, insertData, updateData and
 * deleteData block on HttpURLConnection and read only the first line of the reply: getPHPData
 * parses it as a JSON array of rows, and the other three compare it to fixed success texts.
 * getPHPDataQueue instead queues an asynchronous request on the shared
 * OfficeShortcuts.requestQueue and compares a returned total with an expected count. On failure
 * the shared OfficeShortcuts.progress2 dialog is dismissed and a connection message is shown, so
 * that dialog must already exist before any call.
 */
package com.welrilor.officeshortcuts.welrilor.connection;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welrilor.officeshortcuts.OfficeShortcuts;
import com.welrilor.officeshortcuts.welrilor.dialog.GMessageDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * GHTTPConnect this class connect to the web server to retrieve data from the
 * database
 */
public class GHTTPConnect {
    /**
     * getPHPData connects to the PHP script to retrieve data
     *
     * @param selectQuery
     * @param table
     * @param columnsAndValues
     * @param databaseURL
     * @param printInfo
     * @return JSONArray
     */
    public static JSONArray getPHPData(String selectQuery, String table, String columnsAndValues, String databaseURL, boolean printInfo) {
        // conn stays null only if building the URL or opening the connection throws. If
        // getOutputStream or write fails instead, conn is already set, and the method still goes
        // on to try reading a reply.
        HttpURLConnection conn = null;
        JSONArray dataJSONArray = null;
        try {
            URL url = new URL(databaseURL);
            String agent = "Applet";
            // Arguments are pasted into the JSON text unescaped, so they must not contain double
            // quotes or backslashes. For example, select, menu and Parent_ID = '5' give
            // command={"query":"select","operation":"menu","in":"Parent_ID = '5'"}.
            String command = "command={\"query\":\"" + selectQuery + "\",\"operation\":\"" + table + "\",\"in\":\"" + columnsAndValues + "\"}";
            String type = "application/x-www-form-urlencoded";

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", agent);
            conn.setRequestProperty("Content-Type", type);
            // The length is a character count. It matches the bytes written by getBytes only while
            // every character is one byte in the platform charset.
            conn.setRequestProperty("Content-Length", "" + command.length());
            OutputStream out = conn.getOutputStream();
            out.write(command.getBytes());
        } catch (IOException ex) {
            OfficeShortcuts.progress2.dismiss();
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Any failure while sending means a null result; the caller must null-check.
        if (conn == null) {
            return dataJSONArray;
        }

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            
            // Only the first line is read, so the server must return the whole array on one line.
            // A missing line becomes an empty string. A byte-order mark is removed, both as the
            // single code point and as three separate characters.
            String phpJSON = Objects.toString(in.readLine(), "")
                    .replace("\ufeff", "")
                    .replace("\u00ef\u00bb\u00bf", "");
            
            // A reply starting with "{" is taken as an error object from the server. It is only
            // printed, and the method returns null.
            if (!phpJSON.startsWith("{")) {
                try {
                    dataJSONArray = (JSONArray) new JSONParser().parse(phpJSON);
                } catch (ParseException ex) {
                    OfficeShortcuts.progress2.dismiss();
                    new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
                    System.out.println("Error message : " + phpJSON);
                    Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
                }
                
                // Each row is printed again only when printInfo is set. It is re-serialized and
                // parsed to read its keys and values, and the returned array is not changed.
                if (dataJSONArray != null) {
                    for (Object json : dataJSONArray) {
                        
                        JSONObject conjson = null;
                        try {
                            conjson = (JSONObject) new JSONParser().parse(json.toString());
                        } catch (ParseException ex) {
                            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                        if (conjson != null && printInfo) {
                            System.out.println("keySet() " + conjson.keySet());
                            System.out.println("values() " + conjson.values());
                        }
                    }
                }
            } else {
                System.out.println("Error message : " + phpJSON);
            }
        } catch (IOException ex) {
            OfficeShortcuts.progress2.dismiss();
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        // The result is null on any failure or error reply; otherwise it is the parsed array of
        // row objects.
        return dataJSONArray;
    }

    /**
     * getPHPDataQueue use PHP script to retrieve data using Volley
     *
     * @param selectQuery
     * @param table
     * @param columnsAndValues
     * @param databaseURL
     * @param compareSize
     * @param printInfo
     */
    public static void getPHPDataQueue(String selectQuery, String table, String columnsAndValues, String databaseURL, int compareSize, final boolean printInfo) {
        // The command has the same format as in getPHPData. compareSize, table and
        // columnsAndValues are captured by the listener, which runs later on Volley's delivery
        // thread.
        String command = "command={\"query\":\"" + selectQuery + "\",\"operation\":\"" + table + "\",\"in\":\"" + columnsAndValues + "\"}";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, databaseURL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject j = null;
                try {
                    // This strips everything up to the last "[" and from a "]" to the end of the
                    // line, so a one-row array becomes a single object. For example,
                    // [{"Total":"12"}] becomes {"Total":"12"}.
                    response = response.replaceAll(".*\\[|\\].*", "");
                    j = (JSONObject) new JSONParser().parse(response);
                    // A total that differs from the caller's expected count is what signals that
                    // an update is available.
                    if (Integer.valueOf(j.get("Total").toString()) != compareSize) {
                        // For the office_app table the general app update is offered with no
                        // filter. Any other table is treated as a submenu, identified by its
                        // parent.
                        if (table.equals("office_app")) {
                            OfficeShortcuts.showUpdateDialog(OfficeShortcuts.staticOfficeShortcuts, "Update", "Update is available, would you like to update?", null);
                        }
                        else {
                            // This recovers the parent ID from either filter form. Parent_ID = '7'
                            // gives 7, and Parent_ID LIKE '7%25' loses its quotes, the encoded
                            // percent and the prefix, which also gives 7.
                            String parentID = columnsAndValues.replace("Parent_ID = '", "").replace("'", "")
                                    .replace("%25", "").replace("Parent_ID LIKE", "").trim();
                            // The prompt is shown only if the local submenu store already has rows
                            // with that parent. It names the first row's Description.
                            JSONArray items = OfficeShortcuts.subMenuDB.getData("Parent_ID", parentID, null);
                            if (!items.isEmpty()) {
                                OfficeShortcuts.showUpdateDialog(OfficeShortcuts.staticOfficeShortcuts, "Update", "There is a update on " + ((JSONObject)items.get(0)).get("Description"), columnsAndValues);
                            }
                        }
                    }
                } catch (ParseException e) {
                    // If parsing fails, j stays null, so the printInfo output below shows "null"
                    // next to the raw response.
                    OfficeShortcuts.progress2.dismiss();
                    e.printStackTrace();
                }
                if (printInfo) {
                    OfficeShortcuts.showConnectionDialogTitle("Data Count", response + " " + j);
                    System.out.println(response + " " + j);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Without printInfo, a failed request is silent and no dialog is dismissed.
                if (printInfo) {
                    OfficeShortcuts.showConnectionDialogTitle("Data Count Error", error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are Volley's default ones.
                return super.getHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The raw command bytes are sent as the body, so Volley's own parameter encoding
                // plays no part.
                return command.getBytes();
            }
        };
        // The method returns at once; the outcome is handled only in the listeners above.
        OfficeShortcuts.requestQueue.add(stringRequest);
    }

    /**
     * insertData inserts new data to MySQL Database
     *
     * @param table
     * @param columns
     * @param values
     * @param databaseURL
     * @return boolean successful or unsuccessful
     */
    public static boolean insertData(String table, String columns, String values, String databaseURL){
        // This follows the same send-then-read pattern as getPHPData, but returns a flag instead
        // of rows.
        HttpURLConnection conn = null;
        
        try {
            URL url = new URL(databaseURL);
            String agent = "Applet";
            // The val key carries the values. For example, table t, columns (A, B) and values '1',
            // '2' give "in":"(A, B","val":"'1', '2'".
            String command = "command={\"query\":\"" + "insert" + "\",\"operation\":\"" + table + "\",\"in\":\"" + columns + "\",\"val\":\"" + values + "\"}";
            String type = "application/x-www-form-urlencoded";
            
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", agent);
            conn.setRequestProperty("Content-Type", type);
            conn.setRequestProperty("Content-Length", "" + command.length());
            OutputStream out = conn.getOutputStream();
            out.write(command.getBytes());
        } catch (IOException ex) {
            OfficeShortcuts.progress2.dismiss();
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        boolean succesful = false;
        if (conn == null) {
            return succesful;
        }
        
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Success requires the first line to equal this exact text, including the leading
            // byte-order mark and the spelling "succesful". Any other reply, including none,
            // returns false without showing a dialog.
            succesful = "\uFEFFInsert/Update succesful".equals(in.readLine());
        } catch (IOException ex) {
            OfficeShortcuts.progress2.dismiss();
            succesful = false;
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        return succesful;
    }

    /**
     * updateData update an existing MySQL database
     *
     * @param table
     * @param columns
     * @param values
     * @param UpdateValues
     * @param databaseURL
     * @return boolean successful or unsuccessful
     */
    public static boolean updateData(String table, String columns, String values, String UpdateValues, String databaseURL){
        HttpURLConnection conn = null;
        
        try {
            URL url = new URL(databaseURL);
            String agent = "Applet";
            // The upval key adds the ON DUPLICATE KEY UPDATE list on top of the insert fields.
            String command = "command={\"query\":\"" + "update" + "\",\"operation\":\"" + table + "\",\"in\":\"" + columns + "\",\"val\":\"" + values + "\",\"upval\":\"" + UpdateValues + "\"}";
            String type = "application/x-www-form-urlencoded";
            
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", agent);
            conn.setRequestProperty("Content-Type", type);
            conn.setRequestProperty("Content-Length", "" + command.length());
            OutputStream out = conn.getOutputStream();
            out.write(command.getBytes());
        } catch (IOException ex) {
            OfficeShortcuts.progress2.dismiss();
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        boolean succesful = false;
        if (conn == null) {
            return succesful;
        }
        
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Updates are confirmed by the same text as inserts.
            succesful = "\uFEFFInsert/Update succesful".equals(in.readLine());
        } catch (IOException ex) {
            OfficeShortcuts.progress2.dismiss();
            succesful = false;
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        return succesful;
    }

    /**
     * deleteData delete data from MySQL database
     *
     * @param table
     * @param columnsAndValues
     * @param databaseURL
     * @return boolean successful or unsuccessful
     */
    public static boolean deleteData(String table, String columnsAndValues, String databaseURL){
        HttpURLConnection conn = null;
        
        try {
            URL url = new URL(databaseURL);
            String agent = "Applet";
            // Delete sends only the filter, with no val field.
            String command = "command={\"query\":\"" + "delete" + "\",\"operation\":\"" + table + "\",\"in\":\"" + columnsAndValues + "\"}";
            String type = "application/x-www-form-urlencoded";
            
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", agent);
            conn.setRequestProperty("Content-Type", type);
            conn.setRequestProperty("Content-Length", "" + command.length());
            OutputStream out = conn.getOutputStream();
            out.write(command.getBytes());
        } catch (IOException e) {
            // Unlike the other send blocks, this catch does not log the exception.
            OfficeShortcuts.progress2.dismiss();
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
        }
        
        boolean succesful = false;
        if (conn == null) {
            return succesful;
        }
        
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Deletes are confirmed by their own text, with the same byte-order-mark prefix.
            succesful = "\uFEFFDeletion succesful".equals(in.readLine());
        } catch (IOException ex) {
            OfficeShortcuts.progress2.dismiss();
            succesful = false;
            new GMessageDialog().showMessageDialog("Internet connection required", "Connection timed out");
            Logger.getLogger(GHTTPConnect.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        return succesful;
    }
}
